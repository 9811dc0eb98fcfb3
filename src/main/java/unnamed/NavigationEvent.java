package unnamed;

import java.io.Serializable;

/**
 * Sent to the main screen in its "event" extra: action 2 goes back to the main page, action 3 also
 * reloads the dispatch info. clearTop tells whether the sender brought back the existing main screen.
 */
public class NavigationEvent implements Serializable {
    private final int action;
    private final boolean clearTop;

    public NavigationEvent(int action) {
        this(action, true);
    }

    public NavigationEvent(int action, boolean clearTop) {
        this.action = action;
        this.clearTop = clearTop;
    }

    public int getAction() {
        return action;
    }
}
