package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Receives the values emitted by an upstream flow.
 */
public interface FlowCollector<T> {

    /**
     * Collects the value emitted by the upstream.
     */
    public abstract Object emit(T value, Continuation<? super Unit> continuation);
}
