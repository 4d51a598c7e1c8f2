/*
 * Tests Playlist through a listener made as a dynamic proxy, which writes into a shared list the
 * title of each item it is told to play. Each test builds a playlist from JSON intent extras, then
 * drives next, shuffle, move or remove and checks the titles and positions that follow. Titles
 * equal the items' starting indexes, so order can be read straight from them.
 */
package org.ixritra.engine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.ixritra.sdk.MediaItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The playlist's order rules: next at the end, shuffle keeps the current item, reorder and delete follow it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Filled only by the proxy's playItem branch; JUnit makes a new test instance per test, so it
     * starts empty in each.
     */
    private final List<String> played = new ArrayList<>();

    private Playlist playlist(int size, int position) {
        Playlist.PlaylistListener listener = (Playlist.PlaylistListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Playlist.PlaylistListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("playItem")) {
                        played.add(((MediaItem) args[0]).getTitle());
                    }
                    // Every other listener call gets false for a boolean return, 0 for an int
                    // return and null otherwise.
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
                });
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < size; i++) {
            json.append(i == 0 ? "" : ",").append("{\"uri\":\"file:///m/").append(i).append(".mp4\",\"title\":\"").append(i).append("\"}");
        }
        Playlist playlist = new Playlist(RuntimeEnvironment.getApplication(), listener);
        playlist.loadPlaylist(new Intent().putExtra("playlist", json.append("]").toString()).putExtra("playlist_position", position), true);
        return playlist;
    }

    @Test
    public void nextPlaysInOrderAndStopsAtEnd() {
        Playlist playlist = playlist(3, 1);
        assertTrue(playlist.next());
        assertFalse(playlist.next());
        // "1" is the starting item and "2" is the one next moved to; the second next, at the end,
        // adds nothing.
        assertEquals(List.of("1", "2"), played);
        assertFalse(playlist.isReady());
        playlist.setRepeatType(1);
        assertEquals(1, playlist.getStatus());
    }

    @Test
    public void shuffleKeepsPlayedAndCurrentItems() {
        Playlist playlist = playlist(8, 2);
        playlist.shuffle();
        assertEquals("0", playlist.getItem(0).getTitle());
        assertEquals("2", playlist.getCurrentItem().getTitle());
        HashSet<String> rest = new HashSet<>();
        // Compared as a set, so any shuffled order of items 3 to 7 passes.
        for (int i = 3; i < 8; i++) {
            rest.add(playlist.getItem(i).getTitle());
        }
        assertEquals(new HashSet<>(List.of("3", "4", "5", "6", "7")), rest);
    }

    @Test
    public void reorderAndDeleteFollowCurrentItem() {
        Playlist playlist = playlist(4, 2);
        // Four items 0,1,2,3 with the current one at 2: moving it to the front gives 2,0,1,3 at
        // position 0; moving "3" before it gives 3,2,0,1 at position 1; removing index 0 leaves
        // 2,0,1 at position 0.
        playlist.move(2, 0);
        assertEquals(0, playlist.getPosition());
        playlist.move(3, 0);
        assertEquals(1, playlist.getPosition());
        playlist.remove(0);
        assertEquals(0, playlist.getPosition());
        assertEquals("2", playlist.getCurrentItem().getTitle());
    }
}
