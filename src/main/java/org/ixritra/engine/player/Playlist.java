package org.ixritra.engine.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import org.ixritra.sdk.MediaItem;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The player's queue: the items, the one playing, shuffle and repeat. A playlist comes from the
 * "playlist" extra (a JSON array of items), from a view intent's URI, or from the copy kept by
 * flush(). Repeat type 1 repeats the current item; 0 plays on to the end.
 */
public class Playlist {
    public interface PlaylistListener {
        void playItem(MediaItem item);

        void onCurrentItemChanged(int position);

        void onPlaylistUpdated();

        boolean hasPlaylist();

        boolean isShuffling();

        int getPlaylistPosition();

        boolean hasPlaylistNext();

        void onPlaylistChanged();

        void onPlaylistItemSelected(int index);
    }

    private final Context context;
    private final PlaylistListener listener;
    private final List<MediaItem> items = new ArrayList<>();
    private String source;
    private int position = -1;
    private int repeatType;
    private boolean shuffling;

    public Playlist(Context context, PlaylistListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private SharedPreferences prefs() {
        return context.getApplicationContext().getSharedPreferences("player_playlist", Context.MODE_PRIVATE);
    }

    /** Loads the "playlist" extra at "playlist_position"; false when it cannot be read. */
    public boolean loadPlaylist(Intent intent, boolean play) {
        return load(intent.getStringExtra("playlist"), intent.getIntExtra("playlist_position", 0), play);
    }

    /** A one-item playlist of a view intent's URI, titled by the "title" extra or the file name. */
    public void loadFromUri(Intent intent, boolean play) {
        Uri uri = intent.getData();
        String title = intent.getStringExtra("title");
        items.clear();
        items.add(new MediaItem(uri, TextUtils.isEmpty(title) ? uri.getLastPathSegment() : title));
        source = null;
        start(0, play);
    }

    /** The playlist kept by flush(), at its kept position. */
    public boolean restore(boolean play) {
        return load(prefs().getString("items", null), prefs().getInt("position", 0), play);
    }

    private boolean load(String json, int startPosition, boolean play) {
        items.clear();
        position = -1;
        if (json == null) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                items.add(MediaItem.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            items.clear();
            return false;
        }
        source = json;
        start(startPosition, play);
        return true;
    }

    private void start(int startPosition, boolean play) {
        position = items.isEmpty() ? -1 : Math.max(0, Math.min(startPosition, items.size() - 1));
        listener.onPlaylistUpdated();
        if (play && position >= 0) {
            listener.onCurrentItemChanged(position);
            listener.playItem(items.get(position));
        }
    }

    /** Keeps the items and the position for restore(). */
    public void flush() {
        JSONArray array = new JSONArray();
        try {
            for (MediaItem item : items) {
                array.put(item.toJson());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString("items", array.toString()).putInt("position", position).apply();
    }

    public void reset() {
        items.clear();
        position = -1;
        source = null;
    }

    /** True when the given "playlist" extra is the one loaded. */
    public boolean matches(String playlist) {
        return source != null && source.equals(playlist);
    }

    public MediaItem getCurrentItem() {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public MediaItem getItem(int index) {
        return items.get(index);
    }

    public int getPosition() {
        return position;
    }

    /** Plays the item at a position. */
    public void setPosition(int newPosition) {
        if (newPosition < 0 || newPosition >= items.size()) {
            return;
        }
        position = newPosition;
        listener.onCurrentItemChanged(position);
        listener.playItem(items.get(position));
    }

    public int size() {
        return items.size();
    }

    /** Whether playback goes on after the current item: a next item, or one item repeated. */
    public boolean isReady() {
        return position >= 0 && (position + 1 < items.size() || repeatType == 1);
    }

    /** 1 while the current item repeats. */
    public int getStatus() {
        return repeatType == 1 ? 1 : 0;
    }

    /** Plays the next item; false at the end. */
    public boolean next() {
        if (position + 1 >= items.size()) {
            return false;
        }
        setPosition(position + 1);
        return true;
    }

    public boolean previous() {
        if (position <= 0) {
            return false;
        }
        setPosition(position - 1);
        return true;
    }

    /** Puts the items after the current one in a random order. */
    public void shuffle() {
        if (position + 2 < items.size()) {
            Collections.shuffle(items.subList(position + 1, items.size()));
            listener.onPlaylistUpdated();
        }
    }

    public void toggleShuffle() {
        shuffling = !shuffling;
        if (shuffling) {
            shuffle();
        }
    }

    public boolean isShuffling() {
        return shuffling;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public void remove(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        if (index < position || position >= items.size()) {
            position--;
        }
        source = null;
    }

    public void move(int from, int to) {
        MediaItem current = getCurrentItem();
        items.add(to, items.remove(from));
        position = items.indexOf(current);
        source = null;
    }
}
