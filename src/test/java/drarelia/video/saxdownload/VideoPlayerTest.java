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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.VideoPlayer.VideoPlayerActivity;
import drarelia.video.saxdownload.model.Video;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final int MINUTE = 60000;
    private final Context context = RuntimeEnvironment.getApplication();

    private void addMedia(Uri uri, int duration) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    // Starts the player as VideoActivity does, with the first of two videos, and creates its surface.
    private VideoPlayerActivity play(int duration) {
        ArrayList<Video> videos = new ArrayList<>(Arrays.asList(new Video(1, "/sdcard/movies/a.mp4", "a"), new Video(2, "/sdcard/movies/b.mp4", "b")));
        for (Video video : videos) {
            addMedia(Uri.fromFile(new File(video.getData())), duration);
        }
        Bundle info = new Bundle();
        info.putInt("video_index", 0);
        info.putSerializable("video_list", videos);
        return start(new Intent(context, VideoPlayerActivity.class).putExtra("video_info", info));
    }

    private static VideoPlayerActivity start(Intent intent) {
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        player.surfaceCreated(player.surfaceView.getHolder());
        idle();
        return player;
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

        player.findViewById(R.id.controller_previous).performClick();
        idle();
        assertEquals("b", title(player));
        player.findViewById(R.id.controller_next).performClick();
        idle();
        assertEquals("a", title(player));

        player.mediaPlayer.seekTo(MINUTE / 2);
        idle();
        shadowOf(player.mediaPlayer).invokeCompletionListener();
        idle();
        assertEquals(MINUTE / 2, HistoryRecorder.getSavedPosition(context, "1"), 100);
        assertEquals(1, player.currentIndex);
        assertEquals("b", title(player));
        assertTrue(player.mediaPlayer.isPlaying());

        player.findViewById(R.id.controller_play_pause).performClick();
        assertFalse(player.mediaPlayer.isPlaying());
    }

    @Test
    public void resumePromptOnlyForLongVideosWithASavedPositionUnlessUseByDefault() {
        HistoryRecorder.savePosition(context, 5 * MINUTE, "1");
        play(29 * MINUTE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        VideoPlayerActivity player = play(30 * MINUTE);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you wish to resume from where you stopped?", shadowOf(prompt).getMessage());
        assertFalse(player.mediaPlayer.isPlaying());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5 * MINUTE, player.mediaPlayer.getCurrentPosition(), 100);
        assertTrue(player.mediaPlayer.isPlaying());

        ShadowAlertDialog.reset();
        HistoryRecorder.setUseByDefault(context, true);
        player = play(30 * MINUTE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void backTwiceSavesThePositionAndLeaves() {
        VideoPlayerActivity player = play(MINUTE);
        player.videoContainer.performClick();
        assertEquals(View.GONE, player.controller.getVisibility());
        player.mediaPlayer.seekTo(MINUTE / 4);
        idle();
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(MINUTE / 4, HistoryRecorder.getSavedPosition(context, "1"), 100);
    }

    @Test
    public void bareUriPlaysAndACallPausesWhenThePhonePermissionIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Uri uri = Uri.parse("content://other.app/video/7");
        addMedia(uri, MINUTE);
        VideoPlayerActivity player = start(new Intent(Intent.ACTION_VIEW, uri, context, VideoPlayerActivity.class));
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(View.GONE, player.loadingView.getVisibility());

        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.mediaPlayer.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void deniedPhonePermissionIsAskedForAndExplained() {
        VideoPlayerActivity player = play(MINUTE);
        assertEquals(101, shadowOf(player).getLastRequestedPermission().requestCode);
        player.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        assertEquals("Permisssion Denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
