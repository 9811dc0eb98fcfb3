/*
 * Function0 whose perform does nothing; its single INSTANCE is the chained step for
 * GeocodeDetailAction's observer.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class GeocodeDetailNoOp extends Lambda implements Function0 {
    public static final GeocodeDetailNoOp INSTANCE = new GeocodeDetailNoOp();

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public void perform() {
    }

    public GeocodeDetailNoOp() {
        super(0);
    }
}
