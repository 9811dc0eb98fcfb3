package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.TranslateAnimation;

/** Slides a panel into view from below, or out of view downwards. */
public final class PanelAnimator {
    public static final long DURATION_MS = 250;

    private PanelAnimator() {
    }

    /** Shows view, sliding panel up from below its own height. */
    public static void slideUp(Context context, View view, View panel) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, panel.getHeight(), 0);
        animation.setDuration(DURATION_MS);
        panel.startAnimation(animation);
    }

    /** Slides panel down out of view, then hides view. */
    public static void slideDown(Context context, View view, View panel) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, panel.getHeight());
        animation.setDuration(DURATION_MS);
        panel.startAnimation(animation);
        view.setVisibility(View.GONE);
    }
}
