/*
 * Function0 whose perform does nothing; its single INSTANCE is the chained step given to
 * DistanceMatrixAction's observer.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DistanceMatrixNoOp extends Lambda implements Function0 {
    public static final DistanceMatrixNoOp INSTANCE = new DistanceMatrixNoOp();

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public void perform() {
    }

    public DistanceMatrixNoOp() {
        super(0);
    }
}
