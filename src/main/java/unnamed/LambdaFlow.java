/*
 * Builds a coroutine Flow from a suspending block. collectSafely, which AbstractFlow calls on
 * collection, runs the block directly against the collector and continuation.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.AbstractFlow;
import kotlinx.coroutines.flow.FlowCollector;

public final class LambdaFlow<T> extends AbstractFlow<T> {
    /**
     * Stored with widened generics so it can be invoked with the exact collector and continuation
     * types that collectSafely receives.
     */
    public final Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object> block;

    public LambdaFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> block) {
        this.block = (Function2<FlowCollector<? super T>, Continuation<? super Unit>, Object>) (Function2) block;
    }

    @Override
    public Object collectSafely(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        Object result = this.block.invoke(collector, continuation);
        // If the block suspended, the COROUTINE_SUSPENDED marker must be passed up so the caller
        // suspends too; any other return value is replaced by Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
