/*
 * Runs a coroutine to completion while holding the calling thread. joinBlocking loops, processing
 * events from the optional event loop and parking the thread, and afterCompletion unparks that
 * thread from whichever other thread finishes the coroutine. When a time source is set, it takes
 * over parking, unparking and thread registration; otherwise LockSupport is used. joinBlocking
 * must be called on blockedThread, and it returns the final state or rethrows its failure.
 */
@file:Suppress(
    "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE",
    "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE",
)
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import java.util.concurrent.locks.LockSupport
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.EventLoop
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.timeSource
import kotlinx.coroutines.unboxState
import kotlin.coroutines.CoroutineContext

class BlockingCoroutine<T>(
    parentContext: CoroutineContext,
    private val blockedThread: Thread,
    private val eventLoop: EventLoop?
) : AbstractCoroutine<T>(parentContext, true) {
    override val isScopedCoroutine: Boolean get() = true
    override fun afterCompletion(state: Any?) {
        // wake up blocked thread
        if (Thread.currentThread() != blockedThread) {
            val source = timeSource
            if (source !== null) source.unpark(blockedThread) else LockSupport.unpark(blockedThread)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun joinBlocking(): T {
        timeSource?.registerTimeLoopThread()
        try {
            eventLoop?.incrementUseCount()
            try {
                while (true) {
                    // Thread.interrupted clears the flag, and the coroutine is cancelled with the
                    // same exception that is then thrown.
                    if (Thread.interrupted()) throw InterruptedException().also { cancelCoroutine(it) }
                    val parkNanos = eventLoop?.processNextEvent() ?: Long.MAX_VALUE
                    // completion is checked before parking
                    if (isCompleted) break
                    val source = timeSource
                    if (source !== null) source.parkNanos(this, parkNanos) else LockSupport.parkNanos(this, parkNanos)
                }
            } finally {
                eventLoop?.decrementUseCount()
            }
        } finally {
            timeSource?.unregisterTimeLoopThread()
        }
        // now return result
        val state = this.state.unboxState()
        (state as? CompletedExceptionally)?.let { throw it.cause }
        return state as T
    }
}
