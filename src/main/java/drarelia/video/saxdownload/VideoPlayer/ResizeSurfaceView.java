package drarelia.video.saxdownload.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The player's surface, sized for the scale mode that the controller's scale button picks.
 */
public class ResizeSurfaceView extends SurfaceView {
    // The modes in the order that the scale button cycles through them.
    public static final String[] SCALE_MODES = {"Fit Screen", "Stretch", "Crop"};

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * "Fit Screen" keeps the video's aspect ratio inside the container, "Crop" keeps it while
     * filling the container (the rest is cut off), and "Stretch" fills the container.
     */
    public void adjustSize(int containerWidth, int containerHeight, int videoWidth, int videoHeight, String mode) {
        float widthScale = containerWidth / (float) videoWidth;
        float heightScale = containerHeight / (float) videoHeight;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (mode.equals("Stretch")) {
            params.width = containerWidth;
            params.height = containerHeight;
        } else {
            float scale = mode.equals("Crop") ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
            params.width = Math.round(videoWidth * scale);
            params.height = Math.round(videoHeight * scale);
        }
        setLayoutParams(params);
    }

    public void setVideoSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }
}
