/*
 * Builds Handlers that can post asynchronous messages, choosing by API level between the static
 * createAsync factory, a hidden three-argument constructor and a plain Handler. Loading the object
 * also builds a main-thread HandlerContext once from such a handler.
 */
@file:Suppress(
    "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE",
    "EXPOSED_PARAMETER_TYPE", "EXPOSED_PROPERTY_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE",
)
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.android.HandlerContext

object HandlerCompat {
    init {
        // creates the main-thread dispatcher once; a failure is ignored
        runCatching { HandlerContext(asHandler(Looper.getMainLooper(), true)) }
    }

    @JvmStatic
    @VisibleForTesting
    fun asHandler(looper: Looper, async: Boolean): Handler {
        // When async is false or the API level is below 16, the result is the ordinary synchronous
        // Handler(looper).
        return if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // createAsync is static, so invoke is given a null receiver.
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            } else {
                try {
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    // The arguments are the looper, no callback, and async set to true.
                    constructor.newInstance(looper, null, true)
                } catch (ignored: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async constructor.
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }

    @JvmField
    @Volatile var choreographer: Choreographer? = null
}
