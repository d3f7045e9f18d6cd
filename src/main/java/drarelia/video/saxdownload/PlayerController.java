/*
 * Lays playback controls over a video and keeps them in step with the player, which it reaches
 * only through PlayerCallbacks. A builder collects the title, the surface and the swipe switches,
 * then adds the controller, hidden, to an anchor; onPlaybackStarted shows it. Button taps and
 * seek-bar drags go out as callback calls, and after each play-state change refreshPlayState sets
 * the button label and restarts a once-a-second loop that redraws the seek bar and times while
 * playing. A touch listener on the surface turns vertical swipes into volume or window-brightness
 * changes and plain taps into show and hide.
 */
package drarelia.video.saxdownload;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.VideoPlayer.ResizeSurfaceView;

/**
 * The player's controls, laid over the video: close, title, audio track, previous, play/pause,
 * next, the seek bar with its times, the scale mode and rotate. Vertical swipes on the surface
 * change the volume (right half) and the brightness (left half); a tap shows or hides the controls.
 */
public class PlayerController extends FrameLayout {

    /**
     * What the controller asks of the player.
     */
    public interface PlayerCallbacks {
        /**
         * Positions and durations are milliseconds: they become the seek bar's progress and max
         * and pass through formatTime.
         */
        int getCurrentPosition();

        int getDuration();

        /**
         * From 0 to 100, the share of the duration drawn as the seek bar's secondary progress.
         */
        int getBufferPercentage();

        void start();

        void pause();

        void seekTo(int position);

        boolean isPlaying();

        boolean isCompleted();

        void onScaleModeChanged(String mode);

        void onCloseRequested();

        void toggleOrientation();

        void playNext();

        void playPrevious();

        void showAudioTrackDialog();
    }

    public static class PlayerControllerBuilder {
        private final Context context;
        private final PlayerCallbacks callbacks;
        private String title;
        private SurfaceView surfaceView;
        /**
         * Both swipe switches stay false unless set, so such a surface gets a listener that only
         * toggles the controls.
         */
        private boolean volumeEnabled;
        private boolean brightnessEnabled;

        public PlayerControllerBuilder(Context context, PlayerCallbacks callbacks) {
            this.context = context;
            this.callbacks = callbacks;
        }

        public PlayerControllerBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Without a surface no touch listener is installed, so touches on the video neither swipe
         * nor toggle the controls.
         */
        public PlayerControllerBuilder withSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public PlayerControllerBuilder canControlVolume(boolean enabled) {
            this.volumeEnabled = enabled;
            return this;
        }

        public PlayerControllerBuilder canControlBrightness(boolean enabled) {
            this.brightnessEnabled = enabled;
            return this;
        }

        // Puts the controls over the video in the anchor, hidden until playback starts.
        public PlayerController build(FrameLayout anchor) {
            PlayerController controller = new PlayerController(this);
            anchor.addView(controller, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return controller;
        }
    }

    private final PlayerCallbacks callbacks;
    private final TextView titleView;
    private final TextView currentTimeView;
    private final TextView durationView;
    private final Button playPauseButton;
    private final Button audioTrackButton;
    private final Button scaleButton;
    private final SeekBar seekBar;
    /**
     * Starts at 0, "Fit Screen"; the scale button advances it before applying the mode.
     */
    private int scaleModeIndex = 0;

    // Keeps the seek bar and times current, once a second while playing.
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
            if (callbacks.isPlaying()) {
                // Posts itself on this view's handler; the chain ends on the first tick that finds
                // playback stopped.
                postDelayed(this, 1000);
            }
        }
    };

    private PlayerController(PlayerControllerBuilder builder) {
        super(builder.context);
        this.callbacks = builder.callbacks;
        LayoutInflater.from(builder.context).inflate(R.layout.player_controller, this, true);
        titleView = findViewById(R.id.controller_title);
        currentTimeView = findViewById(R.id.controller_current_time);
        durationView = findViewById(R.id.controller_duration);
        playPauseButton = findViewById(R.id.controller_play_pause);
        audioTrackButton = findViewById(R.id.controller_audio_track);
        scaleButton = findViewById(R.id.controller_scale);
        seekBar = findViewById(R.id.controller_seek_bar);
        setVideoTitle(builder.title);
        setVisibility(GONE);

        OnClickListener clicks = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.controller_close) {
                    callbacks.onCloseRequested();
                } else if (id == R.id.controller_audio_track) {
                    callbacks.showAudioTrackDialog();
                } else if (id == R.id.controller_previous) {
                    callbacks.playPrevious();
                } else if (id == R.id.controller_play_pause) {
                    togglePlayPause();
                } else if (id == R.id.controller_next) {
                    callbacks.playNext();
                } else if (id == R.id.controller_scale) {
                    // Wraps round the three modes: from index 2, "Crop", (2 + 1) % 3 = 0 returns
                    // to "Fit Screen".
                    scaleModeIndex = (scaleModeIndex + 1) % ResizeSurfaceView.SCALE_MODES.length;
                    String mode = ResizeSurfaceView.SCALE_MODES[scaleModeIndex];
                    scaleButton.setText(mode);
                    callbacks.onScaleModeChanged(mode);
                } else if (id == R.id.controller_rotate) {
                    callbacks.toggleOrientation();
                }
            }
        };
        // The seven clickable controls share the one listener above, which dispatches by view id.
        int[] buttons = {R.id.controller_close, R.id.controller_audio_track, R.id.controller_previous, R.id.controller_play_pause,
                R.id.controller_next, R.id.controller_scale, R.id.controller_rotate};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(clicks);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // refreshProgress also moves the bar, firing this with fromUser false; without the
                // check every tick would seek to where playback already is.
                if (fromUser) {
                    callbacks.seekTo(progress);
                    // The time text follows the drag at once instead of waiting for the next tick.
                    currentTimeView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        if (builder.surfaceView != null) {
            builder.surfaceView.setOnTouchListener(new SwipeListener(builder.volumeEnabled, builder.brightnessEnabled));
        }
    }

    /**
     * Whole seconds only, padded to two digits: 65000 ms gives "01:05", while 3725000 ms is 3725
     * s, one hour, so "1:02:05". Locale.US keeps ASCII digits whatever the device locale.
     */
    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    // The audio-track button shows only when there is a track to switch to.
    public void setAudioTrackCount(int count) {
        // A count of 0 or 1 hides the button; 2 or more shows it.
        audioTrackButton.setVisibility(count > 1 ? VISIBLE : GONE);
    }

    public void togglePlayPause() {
        if (callbacks.isPlaying()) {
            callbacks.pause();
        } else {
            callbacks.start();
        }
        refreshPlayState();
    }

    public void refreshPlayState() {
        // Playing wins over completed: a stopped, completed player shows "Replay", any other
        // stopped state "Play".
        playPauseButton.setText(callbacks.isPlaying() ? "Pause" : callbacks.isCompleted() ? "Replay" : "Play");
        // Removing the pending tick before running one keeps at most one update chain, however
        // often this is called.
        removeCallbacks(progressUpdater);
        if (callbacks.isPlaying()) {
            progressUpdater.run();
        }
    }

    private void refreshProgress() {
        int position = callbacks.getCurrentPosition();
        int duration = callbacks.getDuration();
        // The bar's max is the duration itself, so progress values are milliseconds and a drag's
        // progress goes to seekTo unchanged.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // Example: a 200000 ms video 50% buffered gives 200000 * 50 / 100 = 100000.
        seekBar.setSecondaryProgress(duration * callbacks.getBufferPercentage() / 100);
        currentTimeView.setText(formatTime(position));
        durationView.setText(formatTime(duration));
    }

    public void onPlaybackStarted() {
        setVisibility(VISIBLE);
        refreshPlayState();
    }

    public void onAudioTrackSelected() {
        refreshPlayState();
    }

    public void resumeFrom(long position) {
        callbacks.seekTo((int) position);
        callbacks.start();
        refreshPlayState();
    }

    public void toggleControllerView() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
        refreshPlayState();
    }

    // While the controls show, back hides them and is consumed.
    public boolean consumeBackPress() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * A vertical swipe changes the level of its half by the share of the surface's height it
     * covers; a touch that does not swipe toggles the controls.
     */
    private class SwipeListener implements OnTouchListener {
        private final boolean volumeEnabled;
        private final boolean brightnessEnabled;
        private final AudioManager audioManager;
        private float downY;
        /**
         * The touched half's level at ACTION_DOWN, from 0 to 1; each move sets this start plus the
         * whole travel so far, not the previous level plus a step.
         */
        private float startLevel;
        private boolean volumeSide;
        /**
         * Turns true once a move passes the threshold and stays true to the end of the gesture, so
         * the lift then does not toggle the controls.
         */
        private boolean swiping;

        SwipeListener(boolean volumeEnabled, boolean brightnessEnabled) {
            this.volumeEnabled = volumeEnabled;
            this.brightnessEnabled = brightnessEnabled;
            this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
                swiping = false;
                // The right half of the touched view drives volume, the left half brightness.
                volumeSide = event.getX() > v.getWidth() / 2f;
                startLevel = volumeSide ? volumeLevel() : brightnessLevel();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Upward travel is positive, as a share of the view's height: on a 1000-pixel
                // view, moving from y 800 to y 600 gives 0.2.
                float change = (downY - event.getY()) / v.getHeight();
                // 2% of the height; smaller moves still count as a tap.
                swiping = swiping || Math.abs(change) > 0.02f;
                // From a start of 0.5, that 0.2 gives 0.7; the sum is clamped to 0..1.
                float level = Math.max(0f, Math.min(1f, startLevel + change));
                if (swiping && volumeSide && volumeEnabled) {
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // With a maximum of 15, 0.7 * 15 = 10.5 rounds to 11; flags 0 asks for no
                    // volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(level * max), 0);
                } else if (swiping && !volumeSide && brightnessEnabled) {
                    setBrightness(level);
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !swiping) {
                toggleControllerView();
            }
            // Consuming ACTION_DOWN is what lets this listener receive the gesture's later move
            // and up events.
            return true;
        }

        private float volumeLevel() {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        // The window follows the system's brightness (a negative value) until the first swipe.
        private float brightnessLevel() {
            // The controller's context must be an Activity, since the brightness lives on its
            // window.
            float brightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            // From that default, swipes start at the middle, 0.5.
            return brightness < 0 ? 0.5f : brightness;
        }

        private void setBrightness(float level) {
            WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
            // The floor of 0.01 keeps a full downward swipe from setting 0.
            attributes.screenBrightness = Math.max(0.01f, level);
            ((Activity) getContext()).getWindow().setAttributes(attributes);
        }
    }
}
