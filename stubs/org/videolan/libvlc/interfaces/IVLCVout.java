// Stand-in for libVLC's video output: keeps the attached views and reports the video layout.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

/**
 * Declares the video output calls: setting views, attaching them with a layout listener, and
 * surface callbacks.
 */
public interface IVLCVout {
    interface Callback {
        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView view);

    void setSubtitlesView(SurfaceView view);

    void attachViews(OnNewVideoLayoutListener listener);

    void detachViews();

    boolean areViewsAttached();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    void setWindowSize(int width, int height);

    void sendMouseEvent(int action, int button, int x, int y);
}
