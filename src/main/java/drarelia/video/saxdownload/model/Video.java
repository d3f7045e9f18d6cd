package drarelia.video.saxdownload.model;

import java.io.Serializable;

/**
 * One video of the media store: its id, the file's path and its title. Serializable, since the
 * whole list goes to the player in a Bundle.
 */
public class Video implements Serializable {
    private final long _ID;
    private final String data;
    private final String title;

    public Video(long _ID, String data, String title) {
        this._ID = _ID;
        this.data = data;
        this.title = title;
    }

    public long get_ID() {
        return _ID;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }
}
