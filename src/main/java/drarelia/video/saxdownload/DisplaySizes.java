package drarelia.video.saxdownload;

import android.content.Context;

/**
 * The screen's size in pixels, for the player's scale modes.
 */
public class DisplaySizes {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
