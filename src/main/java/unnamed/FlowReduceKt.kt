@file:Suppress(
    "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE",
    "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE",
)
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import java.util.NoSuchElementException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.internal.NULL
import kotlinx.coroutines.flow.internal.checkOwnership
import kotlinx.coroutines.InternalCoroutinesApi

/**
 * Returns the first element.
 * Throws [NoSuchElementException] if this flow is empty.
 */
public suspend fun <T> Flow<T>.first(): T {
    // NULL marks that no element has been received yet, so a null element is still returned.
    val result = Ref.ObjectRef<Any?>()
    result.element = NULL
    val collector = object : FlowCollector<T> {
        override suspend fun emit(value: T) {
            result.element = value
            // Throwing stops collection right after the first value, and the collector is passed
            // along so the exception can be matched to it.
            throw AbortFlowException(this)
        }
    }
    try {
        collect(collector)
    } catch (e: AbortFlowException) {
        e.checkOwnership(collector)
    }
    // Still NULL means emit never ran, so the flow was empty.
    if (result.element === NULL) {
        throw NoSuchElementException("Expected at least one element")
    }
    @Suppress("UNCHECKED_CAST")
    return result.element as T
}

/**
 * Returns the first element matching the given [predicate], or `null` if element was not found.
 */
suspend fun <T> Flow<T>.firstOrNull(predicate: suspend (T) -> Boolean): T? {
    val result = Ref.ObjectRef<T?>()
    // Stays null when no element matches or the flow is empty.
    result.element = null
    val collector = CollectWhileCollector(predicate, result)
    try {
        collect(collector)
    } catch (e: AbortFlowException) {
        e.checkOwnership(collector)
    }
    return result.element
}
