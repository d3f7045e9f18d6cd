/*
 * Shows each stored link as a one-line text row and reports a tapped row's link to the listener
 * given at construction. The adapter reads straight from the list it was handed, so the row count
 * and texts follow whatever that list holds when the views bind.
 */
package drarelia.video.saxdownload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One row a stored download link; tapping a row hands its link to the listener.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.LinkHolder> {

    public interface FileSelectListener {
        void onFileSelected(String filePath);
    }

    private final ArrayList<String> links;
    private final Context context;
    private final FileSelectListener listener;

    public FileListAdapter(ArrayList<String> links, Context context, FileSelectListener listener) {
        this.links = links;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public LinkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of simple_list_item_1 is a single TextView, so the inflated view is cast and
        // used as the whole row.
        return new LinkHolder((TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(LinkHolder holder, int position) {
        holder.link.setText(links.get(position));
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    public class LinkHolder extends RecyclerView.ViewHolder {
        final TextView link;

        LinkHolder(TextView row) {
            super(row);
            link = row;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is looked up by the holder's position at tap time, not the one it
                    // was bound with, so a recycled row reports its current link.
                    listener.onFileSelected(links.get(getAdapterPosition()));
                }
            });
        }
    }
}
