package org.ixritra.engine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.KeyEvent;

import org.ixritra.engine.R;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.nio.file.Files;

/** The player's controls as a person uses them: keys, the lock, the sleep broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControlsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity activity;
    private MediaPlayer player;

    private void open() throws Exception {
        File file = folder.newFile("talk.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "600000");
        controller = VideoPlayerActivityTest.openPlayer(file);
        activity = controller.get();
        player = VideoPlayerActivityTest.mediaPlayer(activity);
    }

    @After
    public void tearDown() {
        if (!activity.isFinishing()) {
            controller.pause().stop().destroy();
        }
    }

    private void press(int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void spaceTogglesPlayPause() throws Exception {
        open();
        press(KeyEvent.KEYCODE_SPACE);
        assertFalse(player.isPlaying());
        press(KeyEvent.KEYCODE_SPACE);
        assertTrue(player.isPlaying());
    }

    /** F seeks 10 s on; R seeks 10 s back but not before the start. */
    @Test
    public void seekKeysMoveTenSecondsAndStopAtStart() throws Exception {
        open();
        long before = player.getTime();
        press(KeyEvent.KEYCODE_F);
        assertTrue(player.getTime() >= before + 10000);
        press(KeyEvent.KEYCODE_R);
        press(KeyEvent.KEYCODE_R);
        assertTrue(player.getTime() < 1000);
    }

    @Test
    public void muteKeyTogglesSound() throws Exception {
        open();
        press(KeyEvent.KEYCODE_M);
        assertTrue(activity.isMuted());
        assertEquals(0, player.getVolume());
        press(KeyEvent.KEYCODE_M);
        assertFalse(activity.isMuted());
        assertTrue(player.getVolume() > 0);
    }

    /** A: best fit, fit screen, fill, 16:9, 4:3, original, and round again. */
    @Test
    public void aspectKeyCyclesModes() throws Exception {
        open();
        String[] seen = new String[7];
        for (int i = 0; i < 7; i++) {
            press(KeyEvent.KEYCODE_A);
            seen[i] = player.getAspectRatio();
        }
        assertEquals("16:9", seen[2]);
        assertEquals("4:3", seen[3]);
        assertNull(seen[4]);
        assertEquals(seen[0], seen[6]);
    }

    /** While locked, Back only warns; the screen stays. */
    @Test
    public void lockedScreenWarnsOnBack() throws Exception {
        open();
        activity.toggleLock();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.back_quit_lock), ShadowToast.getTextOfLatestToast());
        activity.toggleLock();
        press(KeyEvent.KEYCODE_SPACE);
        assertFalse(player.isPlaying());
    }

    /** The sleep broadcast ends the screen. */
    @Test
    public void sleepBroadcastFinishesScreen() throws Exception {
        open();
        activity.sendBroadcast(new Intent(VideoPlayerActivity.SLEEP_INTENT_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
