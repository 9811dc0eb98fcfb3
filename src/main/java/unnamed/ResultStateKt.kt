/*
 * Converts between Result values and the completion states kotlinx stores internally, where a
 * failure is wrapped in CompletedExceptionally and any other state is the plain value. When
 * stack-trace recovery is enabled and the continuation is a stack frame, the failure's trace is
 * rebuilt against that frame.
 */
@file:Suppress(
    "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE",
    "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE",
)
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CompletedWithCancellation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.recoverStackTrace

@Suppress("UNCHECKED_CAST")
fun <T> recoverResult(state: Any?, uCont: Continuation<T>): Result<T> =
    if (state is CompletedExceptionally) {
        val cause = state.cause
        Result.failure(
            if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverFromStackFrame(cause, uCont) else cause
        )
    } else {
        // The cast is unchecked, so a state of the wrong type fails only where the value is used.
        Result.success(state as T)
    }

/**
 * With onCancellation, a success is wrapped in CompletedWithCancellation so the callback travels
 * with the value; without it, the value is stored bare.
 */
fun <T> Result<T>.toState(onCancellation: ((cause: Throwable) -> Unit)? = null): Any? =
    fold(
        onSuccess = { if (onCancellation != null) CompletedWithCancellation(it, onCancellation) else it },
        onFailure = { CompletedExceptionally(it) }
    )

fun <T> Result<T>.toState(caller: CancellableContinuation<*>): Any? =
    fold(
        onSuccess = { it },
        onFailure = {
            CompletedExceptionally(
                if (RECOVER_STACK_TRACES && caller is CoroutineStackFrame) recoverFromStackFrame(it, caller) else it
            )
        }
    )

/** kotlinx keeps its frame recovery private; its internal recoverStackTrace does the same for a frame. */
private fun recoverFromStackFrame(exception: Throwable, frame: CoroutineStackFrame): Throwable =
    recoverStackTrace(exception, frame as Continuation<*>)
