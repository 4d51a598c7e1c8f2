/*
 * Adapts the playlist to a RecyclerView with two markers: yellow text for the item the playlist is
 * playing, and a dark background for selected, a cursor that selectNext and selectPrevious move
 * without playing anything. A click plays the item and brings the cursor back to it; removeItem
 * and moveItem change the playlist first and then report just that change to the list.
 */
package org.ixritra.engine.player;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of the playlist's items beside the video: a click plays an item; the current one is
 * marked.
 */
public class PlaylistMenu extends RecyclerView.Adapter<PlaylistMenu.ItemHolder> {
    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ItemHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }

    private final VideoPlayerActivity activity;
    private final Playlist playlist;
    private final RecyclerView view;
    /**
     * Cursor index, which can differ from the playing position until refresh sets it back.
     */
    private int selected;

    public PlaylistMenu(VideoPlayerActivity activity, Playlist playlist, RecyclerView view) {
        this.activity = activity;
        this.playlist = playlist;
        this.view = view;
        this.selected = playlist.getPosition();
        view.setAdapter(this);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView title = new TextView(parent.getContext());
        title.setPadding(24, 16, 24, 16);
        title.setFocusable(true);
        return new ItemHolder(title);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        holder.title.setText(playlist.getItem(position).getTitle());
        holder.title.setTextColor(position == playlist.getPosition() ? Color.YELLOW : Color.WHITE);
        holder.title.setBackgroundColor(position == selected ? Color.DKGRAY : Color.TRANSPARENT);
        holder.title.setOnClickListener(v -> {
            // The holder's position at click time rather than the bound position, so a click after
            // a move or removal plays the item now shown.
            int index = holder.getLayoutPosition();
            playlist.setPosition(index);
            activity.onPlaylistItemSelected(index);
            refresh();
        });
    }

    @Override
    public int getItemCount() {
        return playlist.size();
    }

    public void refresh() {
        selected = playlist.getPosition();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        playlist.remove(position);
        notifyItemRemoved(position);
    }

    public void moveItem(int from, int to) {
        playlist.move(from, to);
        notifyItemMoved(from, to);
    }

    public void selectNext() {
        select(selected + 1);
    }

    public void selectPrevious() {
        select(selected - 1);
    }

    private void select(int index) {
        // Out of range is ignored, so selectNext on the last item leaves the cursor where it is.
        if (index < 0 || index >= playlist.size()) {
            return;
        }
        selected = index;
        notifyDataSetChanged();
        view.scrollToPosition(index);
    }
}
