package org.ixritra.engine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.ixritra.TestUtil;
import org.ixritra.engine.PlaybackManager;
import org.ixritra.engine.R;
import org.ixritra.engine.python.EngineApiServer;
import org.ixritra.sdk.controller.EngineApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.nio.file.Files;

/** Engine items: the engine starts the content, the player opens its URL and shows its status. */
@RunWith(RobolectricTestRunner.class)
public class EnginePlaybackTest {
    private static final String ITEM = "ixritra://content/film";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** One engine for the class: the playback manager is one per process and keeps its address. */
    private static EngineApiServer engine;
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity activity;
    private File file;

    @Before
    public void setUp() throws Exception {
        VideoPlayerActivityTest.onWifi();
        if (engine == null) {
            engine = new EngineApiServer();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(EngineApi.PREF_ENGINE_API_URL, engine.url()).commit();
        engine.setAdConfig(null);
        engine.setVastTag(null, null);
        file = media("film.mp4", "600000");
    }

    private File media(String name, String duration) throws Exception {
        File media = folder.newFile(name);
        Files.write(media.toPath(), new byte[]{0, 0, 0, 24});
        ShadowMediaMetadataRetriever.addMetadata(media.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return media;
    }

    /** The engine hands out a VAST tag, served here, whose one linear ad plays the given media. */
    private okhttp3.mockwebserver.MockWebServer serveAd(Uri ad, String skipOffset, int count) throws Exception {
        okhttp3.mockwebserver.MockWebServer server = new okhttp3.mockwebserver.MockWebServer();
        StringBuilder vast = new StringBuilder("<VAST version=\"3.0\">");
        for (int i = 0; i < count; i++) {
            vast.append("<Ad><InLine><Creatives><Creative><Linear").append(skipOffset == null ? "" : " skipoffset=\"" + skipOffset + "\"")
                    .append("><MediaFiles><MediaFile type=\"video/mp4\">").append(ad)
                    .append("</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>");
        }
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody(vast.append("</VAST>").toString()));
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        engine.setAdConfig("{\"max_ads\":2,\"ima_sdk_handler_delay\":250}");
        engine.setVastTag(server.url("/vast").toString(), server.url("/click").toString());
        return server;
    }

    private MediaPlayer adPlayer() {
        return org.robolectric.util.ReflectionHelpers.getField(activity, "adMediaPlayer");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private MediaPlayer open(String... streams) throws Exception {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(ITEM)), streams);
    }

    private MediaPlayer start(Intent intent, String... streams) throws Exception {
        engine.addContent(ITEM, Uri.fromFile(file).toString(), streams);
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        activity = controller.get();
        return VideoPlayerActivityTest.mediaPlayer(activity);
    }

    /** Runs the screen's clock on, a second at a time, until the condition holds. */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            TestUtil.idleUntil(condition);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
    }

    /** The engine's prebuffering shows on the screen; then the item plays from the engine's URL. */
    @Test
    public void enginePrebuffersThenPlaysItem() throws Exception {
        engine.setPeers(7);
        MediaPlayer player = open();
        TextView status = activity.findViewById(R.id.engine_status);
        String prebuffering = activity.getString(R.string.status_prebuffering, 50, 7, 0);
        waitFor(() -> prebuffering.equals(status.getText().toString()));
        assertEquals(prebuffering, status.getText().toString());
        assertFalse(player.isPlaying());

        waitFor(player::isPlaying);
        assertEquals(Uri.fromFile(file), player.getMedia().getUri());
    }

    /** The engine is asked, as the app asks it, to start the given content. */
    private static void startOnEngine(String id) throws Exception {
        new java.net.URL(engine.url() + "server/api?method=start_content&content_id=" + java.net.URLEncoder.encode(id, "UTF-8")).openStream().close();
    }

    /** A status request that fails (the engine plays nothing for a moment) does not end the polling: the item then plays. */
    @Test
    public void failedStatusRequestKeepsPolling() throws Exception {
        engine.setPeers(0);
        MediaPlayer player = open();
        TextView status = activity.findViewById(R.id.engine_status);
        String prebuffering = activity.getString(R.string.status_prebuffering, 0, 0, 0);
        waitFor(() -> prebuffering.equals(status.getText().toString()));
        startOnEngine("none");
        waitFor(() -> "not playing".equals(status.getText().toString()));
        assertEquals("not playing", status.getText().toString());

        startOnEngine(ITEM);
        waitFor(player::isPlaying);
        assertTrue(player.isPlaying());
    }

    /** The stream chosen in the selector goes to the engine, whose status then names it. */
    @Test
    public void streamChoiceSwitchesEngineStream() throws Exception {
        MediaPlayer player = open("HD", "SD");
        waitFor(player::isPlaying);
        activity.showOverlay(0);
        TextView button = activity.findViewById(R.id.stream_selector_button);
        waitFor(() -> "HD".equals(button.getText().toString()));

        button.performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        waitFor(() -> "SD".equals(button.getText().toString()));
        assertEquals("SD", button.getText().toString());
        assertEquals(1, PlaybackManager.getInstance().getContentPlaylist().getCurrentStreamIndex());
    }

    /** The other-player button hands the engine item's media file, read by the engine, to an external player. */
    @Test
    public void switchPlayerOpensExternalPlayer() throws Exception {
        Intent intent = new Intent("org.ixritra.action.start_player");
        intent.putExtra("playlist", "[{\"uri\":\"" + ITEM + "\",\"descriptor\":\"{\\\"transport_type\\\":\\\"torrent\\\",\\\"infohash\\\":\\\"abc\\\"}\"}]");
        MediaPlayer player = start(intent);
        waitFor(player::isPlaying);

        activity.findViewById(R.id.switch_player).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("ixritra://torrent/abc?type=video", started.getData().toString());
        assertEquals("video/mp4", started.getType());
    }

    /** The engine's VAST ad, streamed chunked (no length told), plays before the content; it ends by itself (its length read from the stream) and the content plays. */
    @Test
    public void prerollAdPlaysBeforeContent() throws Exception {
        try (okhttp3.mockwebserver.MockWebServer stream = new okhttp3.mockwebserver.MockWebServer();
             okhttp3.mockwebserver.MockWebServer server = serveAd(Uri.parse(stream.url("/ad.mp4").toString()), null, 1)) {
            stream.enqueue(new okhttp3.mockwebserver.MockResponse().setChunkedBody(new okio.Buffer().write(
                    Files.readAllBytes(VideoPlayerActivityTest.mp4(folder.newFile("ad.mp4"), 3).toPath())), 64));
            MediaPlayer player = open();
            waitFor(() -> adPlayer() != null && adPlayer().isPlaying());
            assertEquals(stream.url("/ad.mp4").toString(), adPlayer().getMedia().getUri().toString());
            assertFalse(player.isPlaying());

            waitFor(() -> adPlayer() == null);
            waitFor(player::isPlaying);
            assertTrue(player.isPlaying());
            assertEquals(Uri.fromFile(file), player.getMedia().getUri());
        }
    }

    /** An ad whose media file answers 404 fails, and the content plays. */
    @Test
    public void prerollAdWithMissingMediaFails() throws Exception {
        try (okhttp3.mockwebserver.MockWebServer stream = new okhttp3.mockwebserver.MockWebServer();
             okhttp3.mockwebserver.MockWebServer server = serveAd(Uri.parse(stream.url("/ad.mp4").toString()), null, 1)) {
            stream.enqueue(new okhttp3.mockwebserver.MockResponse().setResponseCode(404));
            MediaPlayer player = open();
            waitFor(player::isPlaying);
            assertTrue(player.isPlaying());
            assertNull(adPlayer());
        }
    }

    /** The content starts under the ad (the engine's third status, 2 s in); the ad ends within a second and the content plays on. */
    @Test
    public void contentPlaysAfterShortPreroll() throws Exception {
        File ad = media("short-ad.mp4", "2500");
        try (okhttp3.mockwebserver.MockWebServer server = serveAd(Uri.fromFile(ad), null, 1)) {
            MediaPlayer player = open();
            waitFor(() -> adPlayer() != null && adPlayer().isPlaying());
            waitFor(() -> adPlayer() == null);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertTrue(player.isPlaying());
        }
    }

    /** A VAST no fill on preroll moves the waterfall on: the next inventory in the order is asked for. */
    @Test
    public void vastNoFillAsksForNextInventory() throws Exception {
        try (okhttp3.mockwebserver.MockWebServer server = serveAd(Uri.fromFile(file), null, 0)) {
            open();
            java.util.function.BooleanSupplier asked = () -> org.robolectric.shadows.ShadowLog.getLogsForTag("AS/Player").stream()
                    .anyMatch(log -> log.msg.equals("ads:loadInventory: inventory=admob_interstitial_preroll"));
            waitFor(asked);
            assertTrue(asked.getAsBoolean());
        }
    }

    /** A skippable ad counts down, then its skip button ends it and the content plays. */
    @Test
    public void skippableAdIsSkipped() throws Exception {
        File ad = media("long-ad.mp4", "60000");
        try (okhttp3.mockwebserver.MockWebServer server = serveAd(Uri.fromFile(ad), "00:00:02", 1)) {
            MediaPlayer player = open();
            waitFor(() -> adPlayer() != null && adPlayer().isPlaying());
            TextView skipText = activity.findViewById(R.id.ad_player_skip_text);
            waitFor(skipText::isShown);
            assertTrue(skipText.isShown());
            assertEquals(activity.getString(R.string.you_can_skip_this_ad_in, 2L), skipText.getText().toString());
            android.view.View skip = activity.findViewById(R.id.ad_player_skip_container);
            waitFor(skip::isShown);
            assertFalse(skipText.isShown());

            skip.performClick();
            waitFor(player::isPlaying);
            assertTrue(player.isPlaying());
            assertNull(adPlayer());
        }
    }

    /**
     * The first of two ads shows its place in the pod and the engine's click-through for index 0;
     * a click opens it in the browser and ends the ads.
     */
    @Test
    public void adClickThroughOpensBrowser() throws Exception {
        File ad = media("pod-ad.mp4", "60000");
        try (okhttp3.mockwebserver.MockWebServer server = serveAd(Uri.fromFile(ad), null, 2)) {
            open();
            waitFor(() -> adPlayer() != null && adPlayer().isPlaying());
            TextView timeLeft = activity.findViewById(R.id.ad_player_time_left);
            waitFor(() -> timeLeft.getText().length() > 0);
            assertTrue(timeLeft.getText().toString(), timeLeft.getText().toString().startsWith("Ad 1 of 2: "));

            activity.findViewById(R.id.ad_player_button_click).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(server.url("/click").toString(), browser.getDataString());
            assertNull(adPlayer());
        }
    }

    /** Back with ads on asks the waterfall for a close ad; with no fill the waterfall ends and the screen finishes. */
    @Test
    public void backRequestsCloseAdThenFinishes() throws Exception {
        engine.setAdConfig("{\"max_ads\":2,\"ima_sdk_handler_delay\":250,\"providers\":[\"admob\"],\"placements\":[\"preroll\",\"pause\",\"close\"]}");
        MediaPlayer player = open();
        waitFor(player::isPlaying);

        activity.onBackPressed();
        org.ixritra.sdk.ads.AdsWaterfall waterfall = org.robolectric.util.ReflectionHelpers.getField(activity, "adsWaterfall");
        assertEquals("close", waterfall.getPlacement());
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
