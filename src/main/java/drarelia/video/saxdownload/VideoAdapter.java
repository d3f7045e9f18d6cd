/*
 * Lists videos by title, with a tap on the row asking to play and a tap on its share button asking
 * to share, both reported as positions. It shows the caller's list itself and keeps a private copy
 * taken at construction; filter rebuilds the caller's list from that copy, so videos added to the
 * caller's list after construction are dropped by the next filter.
 */
package drarelia.video.saxdownload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import xnx.player.xnx.unbloxk.xnx.video.download.R;

import drarelia.video.saxdownload.model.Video;

/**
 * One row a video with its title and a share button. filter narrows the very list it was given,
 * so the positions it reports index the caller's list.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

    public interface VideoAdapterListener {
        void onVideoPlay(int position);

        void onVideoShare(int position);
    }

    private final Context context;
    private final List<Video> videos;
    private final List<Video> allVideos;
    private final VideoAdapterListener listener;

    public VideoAdapter(Context context, List<Video> videos, VideoAdapterListener listener) {
        this.context = context;
        this.videos = videos;
        // The snapshot every filter starts from; without it, a narrower search would leave nothing
        // for a wider one to bring back.
        this.allVideos = new ArrayList<>(videos);
        this.listener = listener;
    }

    // Keeps the videos whose title contains the text, ignoring case; an empty text keeps them all.
    public void filter(String text) {
        // Example: "CAT" keeps a video titled "My cat clip", since both sides are lowercased
        // before contains.
        String query = text.toLowerCase();
        // The caller's list is emptied and refilled in place, in the snapshot's order.
        videos.clear();
        for (Video video : allVideos) {
            if (video.getTitle().toLowerCase().contains(query)) {
                videos.add(video);
            }
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        holder.title.setText(videos.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        final TextView title;

        VideoHolder(View row) {
            super(row);
            title = row.findViewById(R.id.video_title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position indexes the filtered list, which is the caller's own list, so
                    // the listener can look the video up there directly.
                    listener.onVideoPlay(getAdapterPosition());
                }
            });
            row.findViewById(R.id.video_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoShare(getAdapterPosition());
                }
            });
        }
    }
}
