package unnamed;

import kotlinx.coroutines.DebugStringsKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Dispatcher whose string form names it as the main dispatcher or its immediate variant
 * when it is one of them.
 */
public abstract  class MainDispatcher extends MainCoroutineDispatcher {

    /**
     * Returns the immediate variant of this dispatcher.
     */
    public abstract  MainCoroutineDispatcher getImmediate();

    /**
     * Returns "Dispatchers.Main" or "Dispatchers.Main.immediate" when this instance is one of them, otherwise null.
     */
    public final   String getDispatcherName() {
        MainCoroutineDispatcher main = Dispatchers.getMain();
        if (this == main) {
            return "Dispatchers.Main";
        } else {
            MainCoroutineDispatcher immediate = null;

            // getImmediate may throw UnsupportedOperationException. It is swallowed and immediate
            // stays null, so the identity check below fails and the name is null.
            try {
                immediate = main.getImmediate();
            } catch (UnsupportedOperationException e) {
            }

            if (this == immediate) {
                return "Dispatchers.Main.immediate";
            }

            return null;
        }
    }

    @Override
    public   String toString() {
        String dispatcherName = this.getDispatcherName();
        // Any other instance prints as its simple class name, then '@', then its hex address.
        return dispatcherName != null ? dispatcherName : DebugStringsKt.getClassSimpleName(this) + '@' + DebugStringsKt.getHexAddress(this);
    }
}
