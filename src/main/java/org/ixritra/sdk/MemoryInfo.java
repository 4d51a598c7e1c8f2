package org.ixritra.sdk;

/**
 * Used and total RAM in bytes.
 */
public class MemoryInfo {
    public long usedRam;
    public long totalRam;

    public MemoryInfo(long usedRam, long totalRam) {
        this.usedRam = usedRam;
        this.totalRam = totalRam;
    }
}
