package unnamed;

import java.io.Serializable;

/**
 * Sent to the main screen in its "event" extra: action 2 goes back to the main page, action 3 also
 * reloads the dispatch info. Senders tell whether they bring back the existing main screen
 * (clearTop), which the main screen does not need.
 */
public class NavigationEvent implements Serializable {
    private final int action;

    public NavigationEvent(int action) {
        this(action, true);
    }

    public NavigationEvent(int action, boolean clearTop) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
