package drarelia.video.saxdownload;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The Uri by which the app's own player opens a file.
 */
public class FileUris {

    public static Uri fromFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
