package unnamed

@JvmField
internal val unlockFail = Marker("UNLOCK_FAIL")

/**
 * EmptyLocked and EmptyUnlocked below wrap these shared LOCKED and UNLOCKED markers.
 */
@Suppress("PrivatePropertyName")
@JvmField
internal val LOCKED = Marker("LOCKED")

@Suppress("PrivatePropertyName")
@JvmField
internal val UNLOCKED: Marker = Marker("UNLOCKED")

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
