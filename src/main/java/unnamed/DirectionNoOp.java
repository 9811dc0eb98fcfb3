/*
 * Function0 whose perform does nothing; its single INSTANCE is what DirectionAction's observer
 * gets as its chained step.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DirectionNoOp extends Lambda implements Function0 {
    public static final DirectionNoOp INSTANCE = new DirectionNoOp();

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public void perform() {
    }

    public DirectionNoOp() {
        super(0);
    }
}
