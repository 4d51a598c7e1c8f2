/*
 * Runs the player screen as a test so it can be started by hand and its state read from the
 * console. It opens the file through VideoPlayerActivityTest.openPlayer, which waits until libVLC
 * plays. It then prints the media, the play state and the overlay's texts, and destroys the
 * screen.
 */
package org.ixritra.engine.player;

import android.widget.TextView;

import org.ixritra.engine.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;

/**
 * Opens the player screen under Robolectric for the media file given as -Dmedia=PATH (a sample
 * file without it), as the host does for a view intent, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPlayer {
    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        File file;
        // A missing or empty property falls back to a 12-second MP4 written into a new temp file.
        if (media == null || media.isEmpty()) {
            file = VideoPlayerActivityTest.mp4(File.createTempFile("sample", ".mp4"), 12);
        } else {
            // Made absolute so Uri.fromFile gets a full path even when a relative one is given.
            file = new File(media).getAbsoluteFile();
        }
        ActivityController<VideoPlayerActivity> controller = VideoPlayerActivityTest.openPlayer(file);
        VideoPlayerActivity activity = controller.get();
        // Shows the overlay so that its title and time views can be read below.
        activity.showOverlay(0);
        MediaPlayer player = VideoPlayerActivityTest.mediaPlayer(activity);
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("media: " + (player.getMedia() == null ? "none" : player.getMedia().getUri()));
        System.out.println("playing: " + player.isPlaying() + ", at " + player.getTime() + " ms of " + player.getLength() + " ms");
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.title_text)).getText());
        System.out.println("time: " + ((TextView) activity.findViewById(R.id.player_overlay_time)).getText()
                + " / " + ((TextView) activity.findViewById(R.id.player_overlay_length)).getText());
        System.out.println("engine status: " + ((TextView) activity.findViewById(R.id.engine_status)).getText());
        // Ends the screen's life cycle in order before the test returns.
        controller.pause().stop().destroy();
    }
}
