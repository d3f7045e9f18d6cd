package drarelia.video.saxdownload;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import drarelia.video.saxdownload.model.Video;

/**
 * Asks the system's media store for the videos of one folder.
 */
public class FolderScanner {
    private final Context context;

    public FolderScanner(Context context) {
        this.context = context;
    }

    // The videos whose file lies directly in folderPath (not in its sub-folders), by title; an empty
    // list where no media provider answers.
    public List<Video> getVideos(String folderPath) {
        List<Video> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Video.Media.DATA + " LIKE ? AND " + MediaStore.Video.Media.DATA + " NOT LIKE ?",
                new String[]{folderPath + "/%", folderPath + "/%/%"}, MediaStore.Video.Media.TITLE);
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            videos.add(new Video(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return videos;
    }
}
