package unnamed;

/**
 * Receives the values emitted by an upstream flow.
 */
public interface FlowCollector<T> {

    /**
     * Collects the value emitted by the upstream.
     */
    public abstract Object emit(T value, ce0<? super sc0> continuation);
}
