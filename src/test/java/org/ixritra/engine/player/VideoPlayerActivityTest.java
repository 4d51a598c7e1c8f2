package org.ixritra.engine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import org.ixritra.TestUtil;
import org.ixritra.engine.R;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<VideoPlayerActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Opens the player as the host does for a media file and waits until libVLC plays it. */
    static ActivityController<VideoPlayerActivity> openPlayer(File file) throws Exception {
        onWifi();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        TestUtil.idleUntil(() -> {
            MediaPlayer player = mediaPlayer(controller.get());
            return player != null && player.isPlaying();
        });
        return controller;
    }

    static MediaPlayer mediaPlayer(VideoPlayerActivity activity) {
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    /** Robolectric's default network is mobile data, which makes the player ask first. */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** An MP4 of just the boxes that tell its length and picture: moov with mvhd (version 0) and a video trak's tkhd. */
    static File mp4(File file, int seconds) throws Exception {
        java.nio.ByteBuffer boxes = java.nio.ByteBuffer.allocate(216);
        boxes.putInt(216).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(600).putInt(seconds * 600);
        boxes.position(116);
        boxes.putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes());
        boxes.position(208);
        boxes.putInt(320 << 16).putInt(240 << 16);
        Files.write(file.toPath(), boxes.array());
        return file;
    }

    private VideoPlayerActivity open() throws Exception {
        File file = folder.newFile("holiday.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        controller = openPlayer(file);
        return controller.get();
    }

    private <T extends androidx.fragment.app.DialogFragment> T show(VideoPlayerActivity activity, T fragment) {
        fragment.show(activity.getSupportFragmentManager(), "test");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return fragment;
    }

    private static void type(TimeInputFragment fragment, String keys) {
        for (char key : keys.toCharArray()) {
            fragment.onKey(String.valueOf(key));
        }
    }

    /** The host opens the player for a media file: libVLC gets the file and plays it, the title shows. */
    @Test
    public void opensMediaFileFromViewIntent() throws Exception {
        VideoPlayerActivity activity = open();

        MediaPlayer player = mediaPlayer(activity);
        assertEquals(Uri.fromFile(new File(folder.getRoot(), "holiday.mp4")), player.getMedia().getUri());
        assertTrue(player.isPlaying());
        activity.showOverlay(0);
        TextView title = activity.findViewById(R.id.title_text);
        assertEquals("holiday.mp4", title.getText().toString());
        // no screen_orientation extra: the screen turns with the device
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }

    /** An MP4 file's length comes from the file and shows on the overlay; without a sound track it has no audio. */
    @Test
    public void mp4FileLengthIsShown() throws Exception {
        controller = openPlayer(mp4(folder.newFile("clip.mp4"), 12));
        VideoPlayerActivity activity = controller.get();
        activity.showOverlay(0);
        assertEquals("0:12", ((TextView) activity.findViewById(R.id.player_overlay_length)).getText().toString());
        assertFalse(activity.findViewById(R.id.audio_tracks_button).isEnabled());
    }

    /** Typed digits fill from the right; an empty hours field counts as zero; µs units give ms. */
    @Test
    public void jumpToTimeSeeksToTypedTime() throws Exception {
        VideoPlayerActivity activity = open();
        JumpToTimeFragment fragment = show(activity, new JumpToTimeFragment());

        type(fragment, "130");
        assertEquals("", fragment.hoursText);
        assertEquals("1", fragment.minutesText);
        assertEquals("30", fragment.secondsText);
        fragment.onKey("OK");

        assertEquals(90000, mediaPlayer(activity).getTime());
    }

    /** The sleep timer takes hours and minutes only (four digits) and refuses 24 hours or more. */
    @Test
    public void sleepTimerSetsAlarmBelowOneDay() throws Exception {
        VideoPlayerActivity activity = open();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        SleepTimerFragment tooLong = show(activity, new SleepTimerFragment());
        type(tooLong, "24001");
        assertEquals("24", tooLong.hoursText);
        assertEquals("00", tooLong.minutesText);
        tooLong.onKey("OK");
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        SleepTimerFragment fragment = show(activity, new SleepTimerFragment());
        type(fragment, "130");
        long before = System.currentTimeMillis();
        fragment.onKey("OK");
        Calendar expected = Calendar.getInstance();
        expected.setTimeInMillis(before + 90 * 60000L);
        expected.set(Calendar.SECOND, 0);
        long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertTrue(Math.abs(at - expected.getTimeInMillis()) < 2000);
    }

    /** Each press moves the audio delay by one 50 ms step, kept in µs by libVLC. */
    @Test
    public void audioDelayStepsBy50ms() throws Exception {
        VideoPlayerActivity activity = open();
        AudioDelayFragment fragment = show(activity, new AudioDelayFragment());

        fragment.increaseDelay();
        fragment.increaseDelay();
        fragment.decreaseDelay();

        assertEquals(50000, mediaPlayer(activity).getAudioDelay());
    }
}
