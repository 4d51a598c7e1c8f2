package org.ixritra.engine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import org.ixritra.engine.IxriTraEngineBaseApplication;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.KeyEvent;

import org.ixritra.engine.R;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import androidx.appcompat.app.AlertDialog;
import org.ixritra.TestUtil;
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

    private File file;

    /** A media file of the given length (told by the retriever) with a sound track (its moov/trak/mdia/hdlr says soun). */
    private File media(String name, String duration) throws Exception {
        File media = new File(folder.getRoot(), name);
        Files.write(media.toPath(), java.nio.ByteBuffer.allocate(44).putInt(44).put("moov".getBytes()).putInt(36).put("trak".getBytes())
                .putInt(28).put("mdia".getBytes()).putInt(20).put("hdlr".getBytes()).putInt(0).putInt(0).put("soun".getBytes()).array());
        ShadowMediaMetadataRetriever.addMetadata(media.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return media;
    }

    private void open() throws Exception {
        file = media("talk.mp4", "600000");
        start(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file)));
        TestUtil.idleUntil(() -> player() != null && player().isPlaying());
    }

    private void start(Intent intent) {
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    private MediaPlayer player() {
        player = VideoPlayerActivityTest.mediaPlayer(activity);
        return player;
    }

    @After
    public void tearDown() {
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @org.junit.Before
    public void setUp() {
        VideoPlayerActivityTest.onWifi();
    }

    private void press(int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the video, then the time for a second tap to pass: the HUD shows. */
    private void tap() {
        long t = android.os.SystemClock.uptimeMillis();
        activity.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
        activity.onTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 300, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** A finger on the view's centre, through the screen as a touch comes. */
    private void touch(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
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

    /** The HUD's +10s and -10s buttons seek ten seconds each way; a single file has no Prev and Next. */
    @Test
    public void hudSeekButtonsMoveTenSeconds() throws Exception {
        open();
        tap();
        assertFalse(activity.findViewById(R.id.next_button).isShown());
        assertFalse(activity.findViewById(R.id.prev_button).isShown());
        long before = player.getTime();
        activity.findViewById(R.id.forward_button).performClick();
        assertEquals(before + 10000, player.getTime(), 500);
        activity.findViewById(R.id.rewind_button).performClick();
        assertEquals(before, player.getTime(), 500);
    }

    @Test
    public void muteKeyTogglesSound() throws Exception {
        open();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(100, player.getVolume());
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

    /** A touch on the lock button locks; while locked, Back only warns; the screen stays. A tap shows the lock button, which unlocks; Options shows again and opens the options. */
    @Test
    public void lockedScreenWarnsOnBackAndUnlocksByTouch() throws Exception {
        open();
        tap();
        android.view.View lock = activity.findViewById(R.id.lock_button);
        touch(lock);
        assertFalse(activity.findViewById(R.id.forward_button).isEnabled());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.back_quit_lock), ShadowToast.getTextOfLatestToast());
        tap();
        assertTrue(lock.isShown());
        touch(lock);
        assertTrue(activity.findViewById(R.id.forward_button).isEnabled());
        press(KeyEvent.KEYCODE_SPACE);
        assertFalse(player.isPlaying());
        android.view.View options = activity.findViewById(R.id.advanced_options_button);
        assertEquals(android.view.View.VISIBLE, options.getVisibility());
        options.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("player_options") instanceof PlayerOptionsFragment);
    }

    /** MINUS and PLUS step the rate by 1.2 times. */
    @Test
    public void speedKeysStepRate() throws Exception {
        open();
        press(KeyEvent.KEYCODE_PLUS);
        press(KeyEvent.KEYCODE_PLUS);
        assertEquals(1.44f, activity.getSpeed(), 0.001f);
        press(KeyEvent.KEYCODE_MINUS);
        assertEquals(1.2f, activity.getSpeed(), 0.001f);
    }

    /** Plays to a position, closes the screen and opens the same file again, asking to resume. */
    private void stopAtAndReopen(long position) throws Exception {
        open();
        activity.seekTo(position);
        controller.pause().stop().destroy();
        IxriTraEngineBaseApplication.getPreferences().edit().putBoolean("dialog_confirm_resume", true).commit();
        start(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file)));
    }

    /** The position kept when playback stops is offered on the next start; Resume goes there. */
    @Test
    public void resumesKeptPositionAfterAsking() throws Exception {
        stopAtAndReopen(100000);
        TestUtil.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idleUntil(() -> player().isPlaying() && player().getTime() >= 98000);

        assertTrue(player.getTime() >= 98000 && player.getTime() < 100000);
    }

    /** Near the end nothing is kept, so the next start neither asks nor seeks. */
    @Test
    public void noResumePromptWhenStoppedNearEnd() throws Exception {
        stopAtAndReopen(597000);
        TestUtil.idleUntil(() -> player() != null && player().isPlaying());

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(player.getTime() < 1000);
    }

    /** Starts a playlist of one.mp4 and two.mp4, each of the given length, and waits for the first to play. */
    private void openPlaylist(String duration) throws Exception {
        File first = media("one.mp4", duration);
        File second = media("two.mp4", duration);
        Intent intent = new Intent("org.ixritra.action.start_player");
        intent.putExtra("playlist", "[{\"uri\":\"" + android.net.Uri.fromFile(first) + "\"},{\"uri\":\"" + android.net.Uri.fromFile(second) + "\"}]");
        start(intent);
        TestUtil.idleUntil(() -> player() != null && player().isPlaying());
        assertEquals(android.net.Uri.fromFile(first), player.getMedia().getUri());
    }

    /** The HUD's Next plays the playlist's second item, Prev the first again. */
    @Test
    public void hudNextAndPrevMoveInPlaylist() throws Exception {
        openPlaylist("600000");
        tap();
        assertTrue(activity.findViewById(R.id.next_button).isShown());
        assertTrue(activity.findViewById(R.id.prev_button).isShown());
        activity.findViewById(R.id.next_button).performClick();
        TestUtil.idleUntil(() -> player().isPlaying());
        assertEquals(android.net.Uri.fromFile(new File(folder.getRoot(), "two.mp4")), player.getMedia().getUri());
        activity.findViewById(R.id.prev_button).performClick();
        TestUtil.idleUntil(() -> player().isPlaying());
        assertEquals(android.net.Uri.fromFile(new File(folder.getRoot(), "one.mp4")), player.getMedia().getUri());
    }

    /** At the end of an item the playlist plays the next one; after the last the screen ends. */
    @Test
    public void playlistMovesOnAtEnd() throws Exception {
        openPlaylist("1000");
        File second = new File(folder.getRoot(), "two.mp4");

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        TestUtil.idleUntil(() -> player().isPlaying());
        assertEquals(android.net.Uri.fromFile(second), player.getMedia().getUri());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
    }

    /** On mobile data the player asks first and plays after Yes. */
    @Test
    public void asksBeforePlayingOnMobileData() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        file = media("talk.mp4", "600000");
        start(new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file)));
        TestUtil.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(player().getMedia() != null);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idleUntil(() -> player().isPlaying());
        assertTrue(player.isPlaying());
    }

    /** The app that registered a broadcast action hears playback start and the player stop. */
    @Test
    public void broadcastsToRegisteredAction() throws Exception {
        file = media("talk.mp4", "600000");
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file));
        intent.putExtra("register_broadcast_action", "test.player_events");
        start(intent);
        TestUtil.idleUntil(() -> player() != null && player().isPlaying());
        controller.pause().stop();

        java.util.List<String> events = new java.util.ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("test.player_events".equals(sent.getAction())) {
                events.add(sent.getStringExtra("event"));
            }
        }
        assertTrue(events.toString(), events.contains("playback_started"));
        assertTrue(events.toString(), events.contains("player_stopped"));
        controller.destroy();
    }

    /** The options menu opens the jump-to-time dialog. */
    @Test
    public void optionsKeyOpensOptionsMenu() throws Exception {
        open();
        press(KeyEvent.KEYCODE_O);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("player_option_2") instanceof JumpToTimeFragment);
    }

    /** The audio track dialog switches the track and keeps the choice for the item. */
    @Test
    public void audioTrackChoiceIsKept() throws Exception {
        open();
        activity.selectAudioTrack();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, player.getAudioTrack());
        assertEquals(-1, new MediaMetadataStore(activity).getInt(new org.ixritra.sdk.MediaItem(android.net.Uri.fromFile(file), null), "audio_track", 0));
    }

    /** A double tap on the video toggles play and pause. */
    @Test
    public void doubleTapTogglesPlayPause() throws Exception {
        open();
        long t = android.os.SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) {
            activity.onTouchEvent(android.view.MotionEvent.obtain(at, at, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
            activity.onTouchEvent(android.view.MotionEvent.obtain(at, at + 30, android.view.MotionEvent.ACTION_UP, 300, 300, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    private void swipeUp(float xFraction) {
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float x = dm.widthPixels * xFraction;
        float y = dm.heightPixels * 0.8f;
        long t = android.os.SystemClock.uptimeMillis();
        activity.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        activity.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x + 1, y - dm.heightPixels * 0.3f, 0));
        activity.onTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, x + 1, y - dm.heightPixels * 0.3f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A swipe up on the right raises the volume; on the left it brightens the screen from the system's level. */
    @Test
    public void verticalSwipesRaiseVolumeAndBrightness() throws Exception {
        open();
        android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 2, 0);
        swipeUp(0.9f);
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 2);

        android.provider.Settings.System.putInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 102);
        swipeUp(0.1f);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0.4f);
    }

    /** CAPTIONS lists the subtitle file found beside the media; the chosen track is set, kept for the item and set again when it is reopened. */
    @Test
    public void subtitleTrackChoiceIsKept() throws Exception {
        Files.write(new File(folder.getRoot(), "talk.srt").toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes());
        open();
        press(KeyEvent.KEYCODE_CAPTIONS);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, player.getSpuTrack());
        assertEquals(2, new MediaMetadataStore(activity).getInt(new org.ixritra.sdk.MediaItem(android.net.Uri.fromFile(file), null), "subtitle_track", 0));

        controller.pause().stop().destroy();
        open();
        assertEquals(2, player.getSpuTrack());
    }

    /** The audio output dialog pauses, switches libVLC's output and plays on. */
    @Test
    public void audioOutputChoiceSwitchesOutput() throws Exception {
        open();
        activity.showAudioOutputDialog();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals("opensles_android", org.robolectric.util.ReflectionHelpers.getField(player, "audioOutput"));
        assertTrue(player.isPlaying());
    }

    /** The picture-in-picture button puts the screen in picture-in-picture. */
    @Test
    public void pipButtonEntersPictureInPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        open();
        activity.findViewById(R.id.pip_toggle).performClick();
        assertTrue(activity.isInPictureInPictureMode());
    }

    /** Opens a file for the remote client "phone". */
    private void openForRemote() throws Exception {
        file = media("talk.mp4", "600000");
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(file));
        intent.putExtra("remote_client_id", "phone");
        start(intent);
        TestUtil.idleUntil(() -> player() != null && player().isPlaying());
    }

    /** A remote client's "setTime" seeks; the player's status goes back to it every second. */
    @Test
    public void remoteSetTimeSeeksAndStatusGoesBack() throws Exception {
        openForRemote();

        remote("setTime", "value", 120000);
        assertTrue(player.getTime() >= 120000);

        org.ixritra.sdk.RemoteMessage status = lastStatus();
        assertEquals("playerStatus", status.getType());
        assertTrue(status.getLong("time") >= 120000);
        assertEquals(600000, status.getLong("duration"));
    }

    /** A remote client's "pause" pauses the player and its "play" plays on. */
    @Test
    public void remotePauseThenPlay() throws Exception {
        openForRemote();
        org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService.onClientMessage("phone", new org.ixritra.sdk.RemoteMessage("pause"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());

        org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService.onClientMessage("phone", new org.ixritra.sdk.RemoteMessage("play"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    /** A remote client may boost the volume above 100 % and it stays; volume down then drops back to the top stream level. */
    @Test
    public void volumeDownFromRemoteBoostDropsToFullVolume() throws Exception {
        openForRemote();
        android.media.AudioManager audio = (android.media.AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, max, 0);

        org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService.onClientMessage("phone",
                new org.ixritra.sdk.RemoteMessage("setVolume").put("value", 150));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(150, player.getVolume());
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(100, player.getVolume());
        assertEquals(max, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }
    /** Sends the remote client "phone" a message with one value and runs the screen's queue. */
    private void remote(String type, String key, Object value) {
        org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService.onClientMessage("phone", new org.ixritra.sdk.RemoteMessage(type).put(key, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status after a second more of play. */
    private org.ixritra.sdk.RemoteMessage lastStatus() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        java.util.List<org.ixritra.sdk.RemoteMessage> sent = org.ixritra.engine.acecast.server.IxriTraDiscoveryServerService.takeMessages("phone");
        return sent.get(sent.size() - 1);
    }

    /** A remote client's picture size, tracks and digital output reach the player; the status reports digital output from the settings, then from the client. */
    @Test
    public void remoteChoicesReachPlayerAndStatus() throws Exception {
        IxriTraEngineBaseApplication.getPreferences().edit().putBoolean("audio_digital_output", true).commit();
        openForRemote();
        assertTrue(lastStatus().getBoolean("audioDigitalOutputEnabled"));

        remote("setVideoSize", "value", "4:3");
        remote("setAudioTrack", "trackId", 1);
        remote("setSubtitleTrack", "trackId", 2);
        remote("setAudioDigitalOutputEnabled", "enabled", false);
        assertEquals("4:3", player.getAspectRatio());
        assertEquals(1, player.getAudioTrack());
        assertEquals(2, player.getSpuTrack());
        assertEquals(false, org.robolectric.util.ReflectionHelpers.getField(player, "digitalOutput"));
        assertFalse(lastStatus().getBoolean("audioDigitalOutputEnabled"));
    }

    /** A remote "stop" closes the screen only with the disconnect flag; closing ends playback. */
    @Test
    public void remoteStopClosesOnlyWithDisconnect() throws Exception {
        openForRemote();
        remote("stop", "disconnect", false);
        assertFalse(activity.isFinishing());

        remote("stop", "disconnect", true);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }
}
