package unnamed;

import android.content.Context;

/** View measurements. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The side padding that puts the first and last of count evenly spaced nodes under the middles
     * of count equal labels across the screen: half a label's width; 0 for fewer than 2.
     */
    public static int paddingRadio(Context context, int count) {
        if (count < 2) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels / count / 2;
    }
}
