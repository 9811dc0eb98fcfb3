/*
 * Function0 whose perform does nothing; its single INSTANCE is the chained step used by
 * DetailAction's observer.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DetailNoOp extends Lambda implements Function0 {
    public static final DetailNoOp INSTANCE = new DetailNoOp();

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public void perform() {
    }

    public DetailNoOp() {
        super(0);
    }
}
