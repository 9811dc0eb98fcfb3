@file:Suppress(
    "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE",
    "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE",
)
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.MutexImpl

@JvmField
internal val unlockFail = Symbol("UNLOCK_FAIL")

/**
 * EmptyLocked and EmptyUnlocked below wrap these shared LOCKED and UNLOCKED markers.
 */
@Suppress("PrivatePropertyName")
@JvmField
internal val LOCKED = Symbol("LOCKED")

@Suppress("PrivatePropertyName")
@JvmField
internal val UNLOCKED: Symbol = Symbol("UNLOCKED")

/** The empty lock state. */
@JvmField
internal val EmptyLocked: Empty = Empty(LOCKED)

/** The empty unlocked state. */
@JvmField
internal val EmptyUnlocked: Empty = Empty(
    UNLOCKED
)

/**
 * Creates a new [Mutex] instance, initially locked when [locked] is `true`.
 */
@Suppress("FunctionName")
fun Mutex(locked: Boolean = false): Mutex =
    MutexImpl(locked)

/** The lock state of an empty mutex: its owner marker. */
class Empty(@JvmField val locked: Any)
