// Stand-in for libVLC's Media: a URI with its options and decoder setting.
package org.videolan.libvlc;

import android.net.Uri;

import org.videolan.libvlc.interfaces.IMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the URI and options; setHWDecoderEnabled ignores force, which libVLC uses to force
 * hardware decoding.
 */
public class Media implements IMedia {
    final LibVLC libVlc;
    final Uri uri;
    final List<String> options = new ArrayList<>();
    boolean hwDecoderEnabled = true;
    IMedia.EventListener listener;

    public Media(LibVLC libVlc, Uri uri) {
        this.libVlc = libVlc;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public void setEventListener(IMedia.EventListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }
}
