/*
 * Drives the video player screen under Robolectric, with ShadowMediaPlayer answering for media
 * that is registered by URI with a duration. Each test starts the player either with a bundled
 * list and index, as the list screen sends it, or with a bare view URI. It then creates the
 * surface by hand and runs the main looper so the prepare callbacks arrive. The tests cover
 * wrap-around navigation, completion, saved positions and the resume prompt, swipe gestures, scale
 * modes, rotation, Back, pausing on calls, a failed load and the phone-permission request. Saved
 * positions and the use-by-default flag are read and set through HistoryRecorder.
 */
package drarelia.video.saxdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.VideoPlayer.VideoPlayerActivity;
import drarelia.video.saxdownload.model.Video;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Durations and positions are in milliseconds, as MediaPlayer reports them.
     */
    private static final int MINUTE = 60000;
    private final Context context = RuntimeEnvironment.getApplication();

    private void addMedia(Uri uri, int duration) {
        // The second MediaInfo argument is the preparation delay, so with 0, prepare completes as
        // soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    // Starts the player as VideoActivity does, with the first of two videos, and creates its surface.
    private VideoPlayerActivity play(int duration) {
        // Two entries give Previous and Next somewhere to go; the ids double as the string keys
        // that saved positions are stored under, such as "1".
        ArrayList<Video> videos = new ArrayList<>(Arrays.asList(new Video(1, "/sdcard/movies/a.mp4", "a"), new Video(2, "/sdcard/movies/b.mp4", "b")));
        for (Video video : videos) {
            // The player opens these entries by file URI, so media must be registered under that
            // same URI, or the load fails as in the unloadable-video test.
            addMedia(Uri.fromFile(new File(video.getData())), duration);
        }
        Bundle info = new Bundle();
        info.putInt("video_index", 0);
        info.putSerializable("video_list", videos);
        // The list travels in a bundle under "video_info" with the same keys that VideoListTest
        // reads back from the started intent.
        return start(new Intent(context, VideoPlayerActivity.class).putExtra("video_info", info)).get();
    }

    private static ActivityController<VideoPlayerActivity> start(Intent intent) {
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // The surface callback is not reached on its own here, so the test invokes it by hand
        // before running the looper.
        screen.get().surfaceCreated(screen.get().surfaceView.getHolder());
        idle();
        return screen;
    }

    // Runs what the player posted: MediaPlayer reports prepare() through the main looper.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(VideoPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.controller_title)).getText().toString();
    }

    @Test
    public void playsTheListWrappingAroundAndCompletionPlaysTheNext() {
        VideoPlayerActivity player = play(MINUTE);
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(View.GONE, player.loadingView.getVisibility());
        assertEquals(View.VISIBLE, player.controller.getVisibility());
        assertEquals("a", title(player));

        // Previous from index 0 wraps to the last entry, b, and Next from the last entry wraps
        // back to a.
        player.findViewById(R.id.controller_previous).performClick();
        idle();
        assertEquals("b", title(player));
        player.findViewById(R.id.controller_next).performClick();
        idle();
        assertEquals("a", title(player));

        // Seeking to 30000 ms and then completing stores that position under "1" and moves on to
        // index 1, within a 100 ms tolerance.
        player.mediaPlayer.seekTo(MINUTE / 2);
        idle();
        shadowOf(player.mediaPlayer).invokeCompletionListener();
        idle();
        assertEquals(MINUTE / 2, HistoryRecorder.getSavedPosition(context, "1"), 100);
        assertEquals(1, player.currentIndex);
        assertEquals("b", title(player));
        assertTrue(player.mediaPlayer.isPlaying());

        // The same button pauses playback that is running.
        player.findViewById(R.id.controller_play_pause).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
    }

    @Test
    public void resumePromptOnlyForLongVideosWithASavedPositionUnlessUseByDefault() {
        // Five minutes are saved for video 1; the prompt threshold lies above 29 minutes and at or
        // below 30 minutes of length.
        HistoryRecorder.savePosition(context, 5 * MINUTE, "1");
        play(29 * MINUTE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        VideoPlayerActivity player = play(30 * MINUTE);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you wish to resume from where you stopped?", shadowOf(prompt).getMessage());
        // Playback waits while the prompt is open, and the positive button seeks to the saved
        // 300000 ms before starting.
        assertFalse(player.mediaPlayer.isPlaying());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5 * MINUTE, player.mediaPlayer.getCurrentPosition(), 100);
        assertTrue(player.mediaPlayer.isPlaying());

        // reset() clears the latest dialog, so the null check below can only see a dialog raised
        // by the third play.
        ShadowAlertDialog.reset();
        // With use-by-default set, the saved position is applied without asking, and playback
        // starts at once.
        HistoryRecorder.setUseByDefault(context, true);
        player = play(30 * MINUTE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(player.mediaPlayer.isPlaying());
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // A vertical swipe over half the surface's height, on its right or left half.
    private static void swipe(View surface, boolean rightHalf, boolean up) {
        // On a surface 1000 pixels high, an upward swipe runs from y=750 to y=250, which is half
        // the height, as is the downward one from 250 to 750.
        float x = surface.getWidth() * (rightHalf ? 0.75f : 0.25f);
        float from = surface.getHeight() * (up ? 0.75f : 0.25f);
        touch(surface, MotionEvent.ACTION_DOWN, x, from);
        touch(surface, MotionEvent.ACTION_MOVE, x, surface.getHeight() - from);
        touch(surface, MotionEvent.ACTION_UP, x, surface.getHeight() - from);
    }

    @Test
    public void controllerSwipesScalesRotatesAndCloses() {
        VideoPlayerActivity player = play(MINUTE);
        View surface = player.surfaceView;
        AudioManager audio = context.getSystemService(AudioManager.class);
        // Volume starts at 0, so an upward half-height swipe on the right half has to end at half
        // the maximum, rounded.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        swipe(surface, true, true);
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A downward half-height swipe on the left half ends with the window brightness at 0.01.
        swipe(surface, false, false);
        assertEquals(0.01f, player.getWindow().getAttributes().screenBrightness, 0.001f);
        // A tap without movement hides the controller, which was shown after preparing.
        touch(surface, MotionEvent.ACTION_DOWN, 10, 10);
        touch(surface, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, player.controller.getVisibility());

        // More than one audio track makes the track button appear.
        player.controller.setAudioTrackCount(2);
        assertEquals(View.VISIBLE, player.findViewById(R.id.controller_audio_track).getVisibility());

        // For a 2:1 video, Stretch fills the screen exactly, Crop keeps 2:1 while covering both
        // screen sides, and Fit Screen keeps 2:1 within both.
        player.videoWidth = 200;
        player.videoHeight = 100;
        int screenWidth = DisplaySizes.getScreenWidth(player);
        int screenHeight = DisplaySizes.getScreenHeight(player);
        TextView scale = player.findViewById(R.id.controller_scale);
        // The LayoutParams object is read only once, so these checks rely on the player changing
        // that same object in place.
        ViewGroup.LayoutParams size = surface.getLayoutParams();
        scale.performClick();
        assertEquals("Stretch", scale.getText().toString());
        assertEquals(screenWidth, size.width);
        assertEquals(screenHeight, size.height);
        scale.performClick();
        assertEquals("Crop", scale.getText().toString());
        assertTrue(size.width >= screenWidth && size.height >= screenHeight && size.width == 2 * size.height);
        scale.performClick();
        assertEquals("Fit Screen", scale.getText().toString());
        assertTrue(size.width <= screenWidth && size.height <= screenHeight && size.width == 2 * size.height);

        // Rotate alternates between landscape and no-sensor, and from sensor landscape the first
        // press goes to no-sensor.
        player.findViewById(R.id.controller_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.controller_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, player.getRequestedOrientation());
        // onPrepared asks for sensor landscape for a wide video; the first Rotate turns from it.
        player.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        player.findViewById(R.id.controller_rotate).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, player.getRequestedOrientation());
        player.findViewById(R.id.controller_close).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void backTwiceSavesThePositionAndLeaves() {
        VideoPlayerActivity player = play(MINUTE);
        player.videoContainer.performClick();
        assertEquals(View.GONE, player.controller.getVisibility());
        player.mediaPlayer.seekTo(MINUTE / 4);
        idle();
        // The first Back only arms the exit; the second one stores the position of 15000 ms under
        // "1" and finishes.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(MINUTE / 4, HistoryRecorder.getSavedPosition(context, "1"), 100);
    }

    @Test
    public void bareUriPlaysAndACallPausesWhenThePhonePermissionIsGranted() {
        // Granting READ_PHONE_STATE lets the player follow the call state, which the section below
        // relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Uri uri = Uri.parse("content://other.app/video/7");
        addMedia(uri, MINUTE);
        // A view intent carries only a URI and no list, so Previous has no other video to switch
        // to and playback continues.
        ActivityController<VideoPlayerActivity> screen = start(new Intent(Intent.ACTION_VIEW, uri, context, VideoPlayerActivity.class));
        VideoPlayerActivity player = screen.get();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(View.GONE, player.loadingView.getVisibility());
        player.findViewById(R.id.controller_previous).performClick();
        idle();
        assertTrue(player.mediaPlayer.isPlaying());

        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // Ringing pauses playback and returning to idle resumes it, with no looper run needed in
        // between.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.mediaPlayer.isPlaying());

        // A call that ends after the player was left by Back reaches no listener.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        player.videoContainer.performClick();
        player.onBackPressed();
        player.onBackPressed();
        // Destroying completes the teardown that Back started before the final state change is
        // sent.
        screen.destroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void aVideoThatCannotLoadIsLeftAndItsPlayerReleased() {
        // No media is registered for this URI, so the load fails: the player shows a toast and
        // finishes.
        ActivityController<VideoPlayerActivity> screen = start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://other.app/video/gone"), context, VideoPlayerActivity.class));
        VideoPlayerActivity player = screen.get();
        // The MediaPlayer is captured before destroy, so its shadow can still be checked after the
        // screen lets go of it.
        MediaPlayer mediaPlayer = player.mediaPlayer;
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        screen.destroy();
        // END is the state a MediaPlayer reaches after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void deniedPhonePermissionIsAskedForAndExplained() {
        VideoPlayerActivity player = play(MINUTE);
        // When the phone permission is not granted at start, the player asks for it with request
        // code 101.
        assertEquals(101, shadowOf(player).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, and the player answers a denial with an
        // explaining dialog.
        player.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertEquals("Permisssion Denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
