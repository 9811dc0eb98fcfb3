package unnamed;

/** The booking screen's toolbar arrow: 0 show it, 1 it was tapped (go back). */
public class ToolbarNavigationEvent {
    private final int action;

    public ToolbarNavigationEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
