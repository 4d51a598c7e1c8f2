package org.ixritra.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * One engine status report for the current playback: the state, the download figures, the live
 * window and the streams.
 */
public class PlaybackStatus {
    public String state;
    public String errorDetail;
    public int progress;
    public int peers;
    public int seeds;
    public int speed;
    public int downloadRate;
    public int uploadRate;
    public int engineState;
    public int debugLevel;
    public int live;
    public int liveState = -1;
    public String outputFormat;
    public String streamFormat;
    public String inet;
    public MemoryInfo memory;
    public LiveRange liveRange;
    public List<StreamInfo> streams = new ArrayList<>();
    public int currentStreamIndex = -1;

    /**
     * The live window in stream positions and timestamps; -1 where unknown.
     */
    public static class LiveRange {
        public int first = -1;
        public int last = -1;
        public int position = -1;
        public int firstTimestamp = -1;
        public int lastTimestamp = -1;
        public boolean isLive;
    }

    public static PlaybackStatus fromString(String state) {
        PlaybackStatus status = new PlaybackStatus();
        status.state = state;
        return status;
    }

    public static PlaybackStatus fromError(String error) {
        PlaybackStatus status = fromString("error");
        status.errorDetail = error;
        return status;
    }

    /** The text shown for an engine error: its detail, or a plain word when there is none. */
    public static String getErrorText(String errorDetail) {
        return errorDetail == null || errorDetail.isEmpty() ? "Error" : errorDetail;
    }
}
