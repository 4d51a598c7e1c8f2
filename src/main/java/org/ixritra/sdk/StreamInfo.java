package org.ixritra.sdk;

/**
 * One stream of a content: its name and how it is switched (1 engine playlist, 2 stream index).
 */
public class StreamInfo {
    public final String name;
    public final int streamType;

    public StreamInfo(String name, int streamType) {
        this.name = name;
        this.streamType = streamType;
    }

    public String getName() {
        return name;
    }
}
