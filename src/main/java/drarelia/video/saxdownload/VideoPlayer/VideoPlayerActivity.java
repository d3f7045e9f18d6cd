/*
 * Plays local videos full screen through a MediaPlayer drawn on a resizable surface, with a
 * PlayerController overlay that drives playback through the PlayerCallbacks methods. The intent's
 * "video_info" bundle can carry a playlist of Video items and a starting index; without it, the
 * intent's data URI is played alone. playNext and playPrevious move currentIndex around the
 * playlist with wrap-around and save the last position through HistoryRecorder. loadCurrentVideo
 * and preparePlayer then build a new player for the chosen item. The player is first created in
 * surfaceCreated, and onPrepared starts playback, picks the orientation, may offer to resume, and
 * reports the audio track count. Once READ_PHONE_STATE is granted, a phone-state listener pauses
 * playback around calls; a first back press shows an ad and arms a two-second exit window.
 */
package drarelia.video.saxdownload.VideoPlayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.sdk.adsbase.StartAppAd;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.core.widget.CompoundButtonCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.FileUris;
import drarelia.video.saxdownload.LoadingDialog;
import drarelia.video.saxdownload.HistoryRecorder;
import drarelia.video.saxdownload.DisplaySizes;
import drarelia.video.saxdownload.PlayerController;
import drarelia.video.saxdownload.model.Video;
import drarelia.video.saxdownload.utils.PreferenceManager;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, PlayerController.PlayerCallbacks {
    /**
     * Built once by preparePlayer and reused for later videos; onBackPressed sets it to null,
     * which makes surfaceDestroyed release the player instead of pausing it.
     */
    public PlayerController controller;
    public ResizeSurfaceView surfaceView;
    /**
     * Null before the surface first exists and after releasePlayer or exit, which is why most
     * callbacks test it first.
     */
    public MediaPlayer mediaPlayer;
    public View videoContainer;
    public View loadingView;
    /**
     * Pixel size of the current video, recorded in onPrepared; while either is 0,
     * onConfigurationChanged and onVideoSizeChanged skip resizing.
     */
    public int videoHeight;
    public int videoWidth;
    /**
     * True from onCompletion until start() or the next onPrepared clears it; reported to the
     * controller through isCompleted.
     */
    public boolean completed;
    public String videoPath;
    /**
     * Source handed to setDataSource, built from the playlist file through FileUris or taken from
     * the intent data.
     */
    public Uri videoUri;
    /**
     * Index into videoList; playNext sets it to -1 for one recursive call when wrapping.
     */
    public int currentIndex;
    public AlertDialog trackDialog;
    /**
     * Rebuilt on each showAudioTrackDialog; entry n maps dialog row n to the player's own track
     * index.
     */
    public ArrayList<TrackOption> trackOptions = new ArrayList<>();
    public String videoTitle;
    /**
     * Passed to ResizeSurfaceView.adjustSize and kept so later configuration changes reuse the
     * last chosen mode.
     */
    public String scaleMode = "Fit Screen";
    public List<Video> videoList = new ArrayList<>();
    public boolean exitPending = false; // Flag for double back press
    /**
     * Null until onPermissionGranted registers it; onDestroy unregisters it only when set.
     */
    public PhoneStateListener callListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view handled are reported as unconsumed; taps reach the controller
        // through the video container's click listener instead.
        return false;
    }

    @Override
    public int getCurrentPosition() {
        // Positions and durations are in milliseconds as MediaPlayer reports them, and 0 when
        // there is no player.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferPercentage() {
        // Buffer progress is fixed at 0.
        return 0;
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Clearing completed makes isCompleted false again once playback restarts after the
            // end of a video.
            completed = false;
        }
    }

    @Override
    public void pause() {
        // pause() is issued only while the player is actually playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void onScaleModeChanged(String mode) {
        scaleMode = mode;
        // Resizes at once against the full screen size rather than the container size.
        surfaceView.adjustSize(DisplaySizes.getScreenWidth(this), DisplaySizes.getScreenHeight(this), videoWidth, videoHeight, scaleMode);
    }

    /**
     * Pauses playback while the dialog is open; picking a row selects that track, and cancelling
     * restarts playback if it is paused. Rows are labelled "Track 1", "Track 2"... in player
     * order. Example: tracks [video, audio, audio] with player track 2 selected give rows for
     * indexes 1 and 2, and selectedIndex 1 checks the second row.
     */
    public void showAudioTrackDialog() {
        // getSelectedTrack exists only from API 21; older devices treat player track 1 as the
        // selected one.
        int currentAudioTrack = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentAudioTrack = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }
        trackOptions.clear();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            controller.togglePlayPause();
        }
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        // Stays -1, so no row is checked, when the selected track is not among the audio tracks.
        int selectedIndex = -1;
        int audioTrackCount = 0;
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                MediaPlayer.TrackInfo track = trackInfo[i];
                if (currentAudioTrack == i) {
                    selectedIndex = audioTrackCount;
                }
                audioTrackCount++;
                TrackOption option = new TrackOption();
                option.setIndex(i);
                option.setLabel("Track " + audioTrackCount);
                trackOptions.add(option);
            }
        }
        CharSequence[] trackLabels = new CharSequence[trackOptions.size()];
        for (int i = 0; i < trackOptions.size(); i++) {
            trackLabels[i] = trackOptions.get(i).getLabel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle("Select audio track");
        builder.setSingleChoiceItems(trackLabels, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is a dialog row; trackOptions turns it back into the player's track index.
                mediaPlayer.selectTrack(trackOptions.get(which).getIndex());
                controller.onAudioTrackSelected();
                trackDialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Playback restarts on cancel only if it is paused, so a player already running is
                // left alone.
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    controller.togglePlayPause();
                }
            }
        });
        trackDialog = builder.create();
        trackDialog.show();
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void onCloseRequested() {
        releasePlayer();
        finish();
    }

    @Override
    public void toggleOrientation() {
        // Checks the requested orientation, not the device's actual one; leaving landscape asks
        // for the natural orientation with the sensor ignored.
        if (isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the same request code used for the phone-state permission request.
        if (resultCode == RESULT_OK && requestCode == 101) {
            onPermissionGranted();
        }
    }

    @Override
    public void onBackPressed() {
        if (exitPending) {
            // consumeBackPress gives the controller the first chance at the press; the activity
            // exits only when it declines.
            if (controller != null && !controller.consumeBackPress()) {
                if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
                    HistoryRecorder.savePosition(this, mediaPlayer.getCurrentPosition(), "" + videoList.get(currentIndex).get_ID());
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                // Clearing controller before the activity closes makes surfaceDestroyed take its
                // release path, which finds mediaPlayer already null.
                controller = null;
                super.onBackPressed(); // Execute back press action
            }
        } else {
            showAdWithDelay();
            exitPending = true; // A second back press within 2 seconds exits
            // After 2000 ms the flag clears, so a later press counts as a first press again and
            // shows another ad.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        controller.refreshPlayState();
        playNext();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Resizes with the full screen size and the current scaleMode, but only once onPrepared
        // has recorded a nonzero video size.
        if (videoWidth > 0 && videoHeight > 0) {
            surfaceView.adjustSize(DisplaySizes.getScreenWidth(this), DisplaySizes.getScreenHeight(this), videoWidth, videoHeight, scaleMode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_sax_activity_video_player);
        Bundle bundle = getIntent().getBundleExtra("video_info");
        if (bundle != null) {
            videoList = (List) bundle.getSerializable("video_list");
            currentIndex = bundle.getInt("video_index");
            videoPath = videoList.get(currentIndex).getData();
            videoTitle = videoList.get(currentIndex).getTitle();
            if (videoPath != null && !videoPath.isEmpty()) {
                videoUri = FileUris.fromFile(this, new File(videoPath));
            } else {
                // finish() only schedules the close; the setup below still runs.
                finish();
            }
        } else {
            videoUri = getIntent().getData();
        }
        surfaceView = findViewById(R.id.videoSurface);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);
        surfaceView.getHolder().addCallback(this);
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.toggleControllerView();
            }
        });
        // With the permission already held, the call listener is registered now; otherwise it is
        // registered from onRequestPermissionsResult once granted.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
        } else {
            onPermissionGranted();
        }
    }

    @Override
    public void onDestroy() {
        // However the screen ends, its player is released and calls are no longer listened to.
        releasePlayer();
        if (callListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Playback pauses here only when the screen is off. isInteractive exists from API 20; older
        // devices use isScreenOn.
        boolean isScreenOff = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !powerManager.isInteractive() : !powerManager.isScreenOn();
        if (isScreenOff) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        completed = false;
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mediaPlayer.start();
        controller.onPlaybackStarted();
        mediaPlayer.setOnCompletionListener(this);
        if (videoList != null && videoList.size() > 0) {
            long position = HistoryRecorder.getSavedPosition(this, "" + videoList.get(currentIndex).get_ID());
            // A resume offer needs a saved position other than -1 or 0 and a duration of at least
            // 1800000 ms. When the use-by-default preference is set, no dialog appears and this
            // method does not seek.
            if (position != -1 && position != 0 && mediaPlayer.getDuration() >= 1800000) {
                boolean useByDefault = HistoryRecorder.isUseByDefault(this);
                if (!useByDefault) {
                    // Playback is paused while the dialog is open; each of its buttons and
                    // cancelling resume it.
                    controller.togglePlayPause();
                    showResumeDialog(position);
                }
            }
        }
        // Only audio tracks are counted, and the total goes to the controller.
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        int audioTrackCount = 0;
        for (MediaPlayer.TrackInfo track : trackInfo) {
            if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                audioTrackCount++;
            }
        }
        controller.setAudioTrackCount(audioTrackCount);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 101) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permisssion Denied");
        builder.setMessage("We need 'Phone' permission for automatically video play and pause when you make phone calls. If you deny this then the video is never paused during calls.").setCancelable(false).setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (PermissionChecker.checkSelfPermission(VideoPlayerActivity.this, Manifest.permission.READ_PHONE_STATE) != PermissionChecker.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(VideoPlayerActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the foreground leaves playback paused if it was running.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Fits the video into the container's current size with "Fit Screen", not the stored
        // scaleMode, and only after onPrepared has recorded a nonzero size.
        if (videoHeight > 0 && videoWidth > 0) {
            surfaceView.adjustSize(videoContainer.getWidth(), videoContainer.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), "Fit Screen");
            surfaceView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (mediaPlayer == null) {
            preparePlayer();
            return;
        }
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (controller == null) {
            releasePlayer();
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public boolean isLandscape() {
        // Based on the requested orientation, so it reflects what onPrepared or toggleOrientation
        // asked for.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /**
     * Saves the current video's position under its ID, then advances. Wrapping sets -1 and
     * recurses: the recursive save is skipped because -1 fails the index check, and -1 + 1 = 0
     * loads the first item. Example: size 3, index 2 goes to index 0.
     */
    public void playNext() {
        if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
            HistoryRecorder.savePosition(this, mediaPlayer.getCurrentPosition(), "" + videoList.get(currentIndex).get_ID());
        }
        // Nothing to advance to without a playlist
        if (videoList == null || videoList.isEmpty()) {
            return;
        }
        if (currentIndex + 1 < videoList.size()) {
            currentIndex++;
            loadCurrentVideo();
            return;
        }
        // Wrap around to the first video
        currentIndex = -1;
        playNext();
    }

    /**
     * Saves the current position like playNext, then steps back. Example: size 3, index 0 goes to
     * index 2.
     */
    public void playPrevious() {
        if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
            HistoryRecorder.savePosition(this, mediaPlayer.getCurrentPosition(), "" + videoList.get(currentIndex).get_ID());
        }
        // Nothing to go back to without a playlist
        if (videoList == null || videoList.isEmpty()) {
            return;
        }
        if (currentIndex - 1 >= 0) {
            currentIndex--;
            loadCurrentVideo();
            return;
        }
        // Going back from the first video wraps to the last one.
        currentIndex = videoList.size() - 1;
        loadCurrentVideo();
    }

    /**
     * reset before release, then null so later checks see no player; a second call does nothing.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Always discards any previous player first and keeps the screen on during playback. The
     * controller is built only on the first call, with title, surface, and volume and brightness
     * control enabled; later calls just refresh its play state. The loading view stays visible
     * until onPrepared hides it; if setting the source or preparing throws, a toast is shown and
     * the screen closes.
     */
    public final void preparePlayer() {
        releasePlayer();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        if (controller == null) {
            PlayerController.PlayerControllerBuilder playerControllerBuilder = new PlayerController.PlayerControllerBuilder(this, this);
            playerControllerBuilder.withTitle(videoTitle);
            playerControllerBuilder.withSurfaceView(surfaceView);
            playerControllerBuilder.canControlVolume(true);
            playerControllerBuilder.canControlBrightness(true);
            controller = playerControllerBuilder.build(findViewById(R.id.videoSurfaceContainer));
        } else {
            controller.refreshPlayState();
        }
        loadingView.setVisibility(View.VISIBLE);
        try {
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.setDisplay(surfaceView.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        }
        // Binds the player's video output to the surface holder after preparing.
        mediaPlayer.setDisplay(surfaceView.getHolder());
    }

    /**
     * Needs a valid currentIndex and an existing controller. Marks the item as played in the
     * history, refreshes path, title and URI, updates the controller's title, then builds a new
     * player.
     */
    public final void loadCurrentVideo() {
        HistoryRecorder.setPlayed(this, true, "" + videoList.get(currentIndex).get_ID());
        videoPath = videoList.get(currentIndex).getData();
        videoTitle = videoList.get(currentIndex).getTitle();
        videoUri = FileUris.fromFile(this, new File(videoPath));
        controller.setVideoTitle(videoTitle);
        preparePlayer();
    }

    public void onPermissionGranted() {
        // Playback pauses while a call rings or is active, and plays again when the call ends.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        callListener = new PhoneStateListener() {
            // Remembers whether this listener did the pausing, so the end of a call restarts only
            // playback it paused itself. Example: the user pauses, the phone rings, isPlaying is
            // false, so no flag is set and going idle changes nothing.
            boolean pausedByCall;

            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Any non-idle state, ringing or off-hook, counts as a call.
                if (state != TelephonyManager.CALL_STATE_IDLE && isPlaying()) {
                    pausedByCall = true;
                    controller.togglePlayPause();
                } else if (state == TelephonyManager.CALL_STATE_IDLE && pausedByCall) {
                    pausedByCall = false;
                    controller.togglePlayPause();
                }
            }
        };
        // Stays registered until onDestroy switches it to LISTEN_NONE.
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * A loading dialog covers the wait while the Facebook interstitial loads with the placement
     * from resources. Once loaded, the dialog closes and the ad shows; on a load error the dialog
     * closes and a StartApp ad shows instead. Dismissing the interstitial also shows a StartApp
     * ad.
     */
    public void showInterstitialAd() {
        LoadingDialog loadingDialog = new LoadingDialog(this, false, "Ad Loading.....");
        loadingDialog.show();
        InterstitialAd interstitialAd = new InterstitialAd(this, getResources().getString(R.string.interstitial_placement));
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.d("TAG", "onInterstitialDisplayed: ");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.d("MainActivity.TAG", "onInterstitialDismissed: ");
                StartAppAd.showAd(getApplicationContext());
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.d("MainActivity.TAG", "onError: " + adError.getErrorMessage() + adError.getErrorCode());
                loadingDialog.dismiss();
                StartAppAd.showAd(getApplicationContext());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                loadingDialog.dismiss();

                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("MainActivity.TAG", "onAdClicked: ");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("MainActivity.TAG", "onLoggingImpression: ");
            }
        };

        // Load an interstitial ad
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    /**
     * Pairs a player track index with its dialog label; index is -1 and the label empty until set.
     */
    public class TrackOption {
        public int index = -1;
        public String label = "";

        public int getIndex() {
            return this.index;
        }

        public String getLabel() {
            return this.label;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Picks one of the two ad types at random, each equally likely, and logs the pick before
     * checking the preference, so the pick is logged even when no ad follows. If PreferenceManager
     * allows interstitials, the chosen ad shows after 200 ms.
     */
    public final void showAdWithDelay() {
        // "f": Facebook interstitial, "s": StartApp ad
        String[] types = new String[]{"f", "s"};

        // Get a random index
        Random random = new Random();
        int randomIndex = random.nextInt(types.length);
        final String adType = types[randomIndex];
        Log.d("adtype", "showAdWithDelay: " + adType);
        if (!PreferenceManager.shouldShowInterstitial(this)) {
            return;
        }
        // Show the chosen ad after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (adType.equalsIgnoreCase("f")) {
                    showInterstitialAd();
                }
                if (adType.equalsIgnoreCase("s")) {
                    StartAppAd.showAd(getApplicationContext());

                }

            }
        }, 200); // 200 milliseconds
    }

    /**
     * The checkbox writes the use-by-default preference on every toggle, before any button is
     * pressed. RESUME asks the controller to resume from savedPosition; START OVER and cancelling
     * toggle play/pause, which restarts the playback onPrepared paused, from where it is.
     */
    public void showResumeDialog(long savedPosition) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText("Use by default");
        checkBox.setTextColor(Color.WHITE);
        // The unchecked and checked states get the same gray tint.
        int[][] states = {new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, new int[]{Color.parseColor("#cccccc"), Color.parseColor("#cccccc")}));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    HistoryRecorder.setUseByDefault(VideoPlayerActivity.this, true);
                } else {
                    HistoryRecorder.setUseByDefault(VideoPlayerActivity.this, false);
                }
            }
        });
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.START;
        checkBox.setLayoutParams(layoutParams);
        linearLayout.setPadding(55, 10, 10, 10);
        linearLayout.addView(checkBox);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setView(linearLayout);
        // The title uses currentIndex, so the playlist must still hold that index when the dialog
        // opens.
        builder.setTitle(videoList.get(currentIndex).getTitle());
        builder.setMessage("Do you wish to resume from where you stopped?");
        builder.setPositiveButton("RESUME", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                controller.resumeFrom(savedPosition);
            }
        });
        builder.setNegativeButton("START OVER", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                controller.togglePlayPause();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                controller.togglePlayPause();
            }
        });
        builder.show();
    }
}
