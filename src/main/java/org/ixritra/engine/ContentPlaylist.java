package org.ixritra.engine;

import org.ixritra.sdk.StreamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The streams of the content the engine plays, and the one in use.
 */
public class ContentPlaylist {
    private final List<StreamInfo> streams = new ArrayList<>();
    private int currentStreamIndex = -1;

    public List<StreamInfo> getStreams() {
        return streams;
    }

    public int getCurrentStreamIndex() {
        return currentStreamIndex;
    }

    public void setCurrentStreamIndex(int index) {
        currentStreamIndex = index;
    }
}
