package drarelia.video.saxdownload;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's history, kept in shared preferences by video id: the saved position, whether the
 * video was played, and the "Use by default" choice of the resume prompt.
 */
public class HistoryRecorder {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("history", Context.MODE_PRIVATE);
    }

    public static void savePosition(Context context, long position, String id) {
        preferences(context).edit().putLong("position_" + id, position).apply();
    }

    // -1 when no position is saved for the video.
    public static long getSavedPosition(Context context, String id) {
        return preferences(context).getLong("position_" + id, -1);
    }

    public static void setPlayed(Context context, boolean played, String id) {
        preferences(context).edit().putBoolean("played_" + id, played).apply();
    }

    public static boolean isUseByDefault(Context context) {
        return preferences(context).getBoolean("use_by_default", false);
    }

    public static void setUseByDefault(Context context, boolean useByDefault) {
        preferences(context).edit().putBoolean("use_by_default", useByDefault).apply();
    }
}
