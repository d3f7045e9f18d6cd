/*
 * Exercises the folder video list screen against an in-memory media table registered under the
 * "media" authority. Each test starts from four videos, only two of which lie directly in
 * /sdcard/movies. It opens the list for that folder and reads results from the screen's videos
 * field and recycler view. The tests cover refresh, case-insensitive search, the write-settings
 * check before playback, sharing a row, the use-by-default setting and the double-Back exit.
 * Write-settings access is switched through the app-ops shadow, so one test can take both the
 * denied and the allowed branch.
 */
package drarelia.video.saxdownload;

import static drarelia.video.saxdownload.HomeTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.VideoPlayer.VideoPlayerActivity;
import drarelia.video.saxdownload.activity.SettingsActivity;
import drarelia.video.saxdownload.activity.VideoActivity;
import drarelia.video.saxdownload.model.Video;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    /**
     * One application context serves the resolver inserts, the app-ops shadow and the
     * HistoryRecorder reads, so all of them see the same state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Stands in for Android's media provider: the videos table, queried as the caller asks.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * A null path gives an in-memory database, so each provider instance starts empty and
         * nothing carries over between tests.
         */
        private final SQLiteDatabase database = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            database.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The URI is ignored, so every video URI the screen queries reaches this one table;
            // projection, selection and sort order pass through unchanged, leaving the folder
            // filtering to the screen's own selection.
            return database.query("video", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert reports a failed row, such as a duplicate _id, by returning -1
            // rather than throwing, and the given URI comes back either way.
            database.insert("video", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private VideoActivity screen;

    private void addVideo(long id, String data, String title) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("_data", data);
        values.put("title", title);
        // Goes through the resolver, so the row only lands once the provider has been registered
        // in the setup method.
        context.getContentResolver().insert(Uri.parse("content://media/external/video/media"), values);
    }

    private void allowWriteSettings(boolean allowed) {
        // Sets the WRITE_SETTINGS app-op for this app's uid and package; the search test flips it
        // between the two modes to drive the screen's check before playback.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Before
    public void startWithAFolder() {
        // The provider has to be registered before the first insert, or the resolver has nowhere
        // to deliver the rows.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Only beach and city are direct children of /sdcard/movies: party sits in another folder
        // and dog in a subfolder, so the list must exclude nested paths as well as other folders.
        addVideo(1, "/sdcard/movies/beach.mp4", "beach");
        addVideo(2, "/sdcard/movies/city.mp4", "city");
        addVideo(3, "/sdcard/camera/party.mp4", "party");
        addVideo(4, "/sdcard/movies/old/dog.mp4", "dog");
        Intent intent = new Intent(context, VideoActivity.class).putExtra("folder_path", "/sdcard/movies").putExtra("folder_name", "movies");
        // setup() drives the screen to resumed, so its list is already loaded when each test
        // begins.
        screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().visible().get();
    }

    /**
     * Keeps the order of the screen's videos list, so assertions check which rows are shown and in
     * what order.
     */
    private List<String> titles() {
        List<String> titles = new java.util.ArrayList<>();
        for (Video video : screen.videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    @Test
    public void listsTheFolderVideosUnderTheCapitalisedFolderName() {
        // The folder name extra "movies" is shown with its first letter upper-cased.
        assertEquals("Movies", screen.getTitle().toString());
        assertEquals(java.util.Arrays.asList("beach", "city"), titles());
        assertEquals(2, screen.videoRecyclerView.getAdapter().getItemCount());

        addVideo(5, "/sdcard/movies/zoo.mp4", "zoo");
        // onOptionsItemSelected only needs an item carrying the refresh id; to include zoo, the
        // screen has to query the provider again.
        screen.onOptionsItemSelected(new MenuBuilder(screen).add(0, R.id.refresh, 0, "Refresh"));
        assertEquals(java.util.Arrays.asList("beach", "city", "zoo"), titles());
        assertEquals(3, screen.videoRecyclerView.getAdapter().getItemCount());
    }

    @Test
    public void searchNarrowsTheRowsAndATapPlaysThatVideoOnceWritingSettingsIsAllowed() {
        MenuBuilder menu = new MenuBuilder(screen);
        // The search view exists only after the options menu is inflated into a real menu.
        screen.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // "CIT" matching "city" shows that the filter ignores case; false only changes the query
        // text and submits nothing.
        search.setQuery("CIT", false);
        assertEquals(java.util.Arrays.asList("city"), titles());
        RecyclerView rows = screen.videoRecyclerView;
        // Rows become children only after a measure and layout pass; 0 is an unspecified measure
        // spec, then a fixed 1000-pixel box is laid out.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(1, rows.getChildCount());

        // With writing settings denied, a tap opens the system page for granting that access
        // instead of the player.
        allowWriteSettings(false);
        rows.getChildAt(0).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());

        allowWriteSettings(true);
        rows.getChildAt(0).performClick();
        started = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        Bundle info = started.getBundleExtra("video_info");
        // The player receives a list and an index into it; whichever list is sent, the index has
        // to select city from it.
        List<Video> list = (List<Video>) info.getSerializable("video_list");
        assertEquals("city", list.get(info.getInt("video_index")).getTitle());

        // Clearing the query brings back the full folder list.
        search.setQuery("", false);
        assertEquals(java.util.Arrays.asList("beach", "city"), titles());

        search.setQuery("CIT", false);
        // A swipe refresh reloads the folder and drops the filter, even though the query text is
        // still in the search box.
        screen.onRefresh();
        assertEquals(java.util.Arrays.asList("beach", "city"), titles());
    }

    @Test
    public void shareSendsTheVideoAndSettingsTogglesUseByDefault() {
        RecyclerView rows = screen.videoRecyclerView;
        // Row 1 is city, whose provider id 2 becomes the last segment of the shared content URI.
        rows.getChildAt(1).findViewById(R.id.video_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://media/external/video/media/2"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        screen.onOptionsItemSelected(new MenuBuilder(screen).add(0, R.id.nav_setting, 0, "Settings"));
        Intent settingsIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());
        // Built from the very intent the screen started, so the settings screen opens just as the
        // app would open it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        CheckBox useByDefault = settings.findViewById(R.id.use_by_default);
        // Each click flips both the checkbox and the stored flag, which is read back through the
        // same context.
        useByDefault.performClick();
        assertTrue(HistoryRecorder.isUseByDefault(context));
        useByDefault.performClick();
        assertFalse(HistoryRecorder.isUseByDefault(context));
    }

    @Test
    public void backLeavesOnlyWhenPressedTwice() {
        // The first Back only arms the exit; only a second press finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
