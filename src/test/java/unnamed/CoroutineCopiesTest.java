/*
 * Runs the project's coroutine helpers from Java and checks that their results match
 * kotlinx.coroutines behaviour. Covered are first and firstOrNull on flows, a lambda-backed flow
 * and an emit reference, a Mutex factory, a blocking coroutine, a runnable task with its context
 * callback, and a Handler made from a Looper. Suspending calls receive their Continuation as an
 * explicit last argument, which is how Kotlin suspend functions appear from Java.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.scheduling.TaskContext;
import kotlinx.coroutines.sync.Mutex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoroutineCopiesTest {

    /**
     * Adapts a one-argument suspending call to runBlocking's two-argument block by ignoring the
     * scope. runBlocking returns the block's result or rethrows its exception, which is how the
     * empty-flow case reaches the catch below.
     */
    private static Object run(kotlin.jvm.functions.Function1<Continuation<? super Object>, Object> block) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> block.invoke(continuation));
    }

    @Test
    public void firstAndFirstOrNullTakeTheFirstMatchingElementAndAnEmptyFlowHasNone() throws Exception {
        Flow<Integer> numbers = FlowKt.flowOf(3, 8, 13);
        assertEquals(3, run(c -> FlowReduceKtKt.first(numbers, c)));
        assertEquals(8, run(c -> FlowReduceKtKt.firstOrNull(numbers, (value, k) -> value > 5, c)));
        assertNull(run(c -> FlowReduceKtKt.firstOrNull(numbers, (value, k) -> value > 20, c)));
        // A null first element is returned as null rather than skipped, so an element that is null
        // differs from no element at all.
        assertNull(run(c -> FlowReduceKtKt.first(FlowKt.flowOf((Object) null, 1), c)));
        // An empty flow must throw NoSuchElementException with this message. Reaching the
        // AssertionError means nothing was thrown.
        try {
            run(c -> FlowReduceKtKt.first(FlowKt.emptyFlow(), c));
            throw new AssertionError("no element");
        } catch (NoSuchElementException expected) {
            assertEquals("Expected at least one element", expected.getMessage());
        }
    }

    @Test
    public void aLambdaFlowAndTheEmitReferenceEmitIntoACollector() throws Exception {
        LambdaFlow<String> flow = new LambdaFlow<>((collector, c) -> collector.emit("lambda", c));
        assertEquals("lambda", run(c -> FlowReduceKtKt.first(flow, c)));

        List<Object> received = new ArrayList<>();
        FlowCollector<Object> collector = (value, c) -> {
            received.add(value);
            return Unit.INSTANCE;
        };
        // emitFunction takes the collector, the value and the continuation as plain arguments and
        // delivers the value to the collector's emit.
        run(c -> FlowEmitterRef.emitFunction.invoke(collector, "emitted", c));
        assertEquals(List.of("emitted"), received);
    }

    @Test
    public void mutexesBlockingCoroutinesTasksAndHandlersWorkAsTheLibrarysOwn() throws Exception {
        // An unlocked mutex can be taken once. The second tryLock fails because a coroutine Mutex
        // is not reentrant.
        Mutex free = MutexKtKt.Mutex(false);
        assertTrue(free.tryLock(null));
        assertFalse(free.tryLock(null));

        // Starts the block on the default dispatcher and joins on the current thread, which
        // returns the block's value 42.
        BlockingCoroutine<Object> coroutine = new BlockingCoroutine<>(Dispatchers.getDefault(), Thread.currentThread(), null);
        coroutine.start(CoroutineStart.DEFAULT, coroutine, (receiver, c) -> 42);
        assertEquals(42, coroutine.joinBlocking());

        AtomicBoolean ran = new AtomicBoolean();
        AtomicBoolean notified = new AtomicBoolean();
        // afterTask sets notified. Both flags being true shows that run executes the runnable and
        // then calls the context's afterTask.
        TaskContext context = new TaskContext() {
            @Override
            public int getTaskMode() {
                return 0;
            }

            @Override
            public void afterTask() {
                notified.set(true);
            }
        };
        new RunnableTask(() -> ran.set(true), 0, context).run();
        assertTrue(ran.get() && notified.get());

        // The boolean is the async flag. Posted work still runs only when the main looper is
        // idled.
        Handler handler = HandlerCompat.asHandler(Looper.getMainLooper(), true);
        AtomicBoolean posted = new AtomicBoolean();
        handler.post(() -> posted.set(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted.get());
    }
}
