package org.ixritra.engine.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import org.ixritra.TestUtil;
import org.ixritra.engine.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The host opens the player for a media file: libVLC gets the file and plays it, the title shows. */
    @Test
    public void opensMediaFileFromViewIntent() throws Exception {
        File file = folder.newFile("holiday.mp4");
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        onWifi();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();

        TestUtil.idleUntil(() -> {
            MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
            return player != null && player.isPlaying();
        });

        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(Uri.fromFile(file), player.getMedia().getUri());
        assertTrue(player.isPlaying());
        activity.showOverlay(0);
        TextView title = activity.findViewById(R.id.title_text);
        assertEquals("holiday.mp4", title.getText().toString());
        controller.pause().stop().destroy();
    }

    /** Robolectric's default network is mobile data, which makes the player ask first. */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
