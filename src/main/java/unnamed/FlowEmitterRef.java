/*
 * Builds one static Function3 that forwards a collector, a value and a continuation to
 * FlowCollector.emit, so emit can be passed around as a function value. The nested reference class
 * records the name and JVM signature of emit as reference metadata, and its untyped invoke casts
 * the arguments before delegating to the typed one.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowEmitterRef {
    public static final Function3<FlowCollector<Object>, Object, Continuation<? super Unit>, Object> emitFunction;

    static {
        // function reference to FlowCollector.emit
        final class EmitReference extends FunctionReferenceImpl implements Function3 {
            public final Object invoke(FlowCollector<Object> collector, Object value, Continuation<? super Unit> continuation) {
                return collector.emit(value, continuation);
            }

            public EmitReference() {
                super(3, FlowCollector.class, "emit",
                        "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);
            }

            @Override
            public Object invoke(Object collector, Object value, Object continuation) {
                // Throws ClassCastException if the first argument is not a FlowCollector or the
                // third not a Continuation.
                return invoke((FlowCollector) collector, value, (Continuation) continuation);
            }
        }
        EmitReference reference = new EmitReference();
        emitFunction = (Function3) reference;
    }
}
