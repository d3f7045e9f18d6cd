/*
 * Keeps a persistent load counter and a JSON-encoded string list in a private shared-preferences
 * file, which is opened when the application starts and shared with all the static helpers through
 * static fields.
 */
package drarelia.video.saxdownload.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

@SuppressLint("CommitPrefEdits")
public class PreferenceManager extends Application
{
   
    /**
     * Assigned only in onCreate, so the static helpers rely on the application having been created
     * first.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    public static int getLoadCount()
    {
        return preferences.getInt("loadcount", 0);
    }


    public static void setLoadCount(int count)
    {
        // commit writes synchronously before returning.
        editor.putInt("loadcount", count).commit();
    }

    public static ArrayList<String> getStoredList()
    {
        // With nothing saved, Gson gets the empty default string and returns null rather than an
        // empty list.
        return new Gson().fromJson( preferences.getString("myd", ""),new TypeToken<ArrayList<String>>(){}.getType());
    }

    // Returns true on every fourth call and resets the counter.
    public static boolean shouldShowInterstitial(Context context)
    {
        // Because the counter lives in preferences, the cycle continues across app restarts.
        int count = getLoadCount();
        if (count == 3)
        {
            setLoadCount(0);
            return true;
        }
        else
        {
            setLoadCount(count + 1);
        }
        return false;
    }

    public static void saveList(ArrayList<String> list)
    {
        editor.putString("myd", new Gson().toJson(list)).commit();
    }

  
    

    @Override
    public void onCreate()
    {
        super.onCreate();
        preferences = getSharedPreferences("news", MODE_PRIVATE);
        // Both setters reuse this single editor and commit their own change.
        editor = preferences.edit();
    }
}
