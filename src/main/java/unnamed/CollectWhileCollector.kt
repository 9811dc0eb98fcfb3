@file:Suppress(
    "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE",
    "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE",
)
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.InternalCoroutinesApi

/**
 * Collector that stores the first value matching [predicate] into [target] and then aborts the flow.
 */
class CollectWhileCollector<T>(
    private val predicate: suspend (T) -> Boolean,
    private val target: Ref.ObjectRef<T?>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if (predicate(value)) {
            target.element = value
            // Throwing stops the upstream flow at the first match, and firstOrNull catches it by
            // owner.
            throw AbortFlowException(this)
        }
    }
}
