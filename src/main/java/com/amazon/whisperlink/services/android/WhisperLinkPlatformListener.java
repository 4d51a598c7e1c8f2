package com.amazon.whisperlink.services.android;

/**
 * A listener to connect event with WP platform.
 * 
 */
public interface WhisperLinkPlatformListener {

    /**
     * No Error
     */
    public static final int NO_ERROR = 0;
    /**
     * Whisperlink Platform Start Failed Error
     */
    public static final int PLATFORM_START_FAILED = 1;
    /**
     * Whisperlink Platform Stop Failed Error
     */
    public static final int PLATFORM_STOP_FAILED = 2;

    /**
     * Called after the WP connects (succeeds or is already succeeded).
     */
    public void onConnected();

    /**
     * Called after the WP disconnects.
     */
    public void onDisconnected();

    /**
     * Called after connect fails.
     * 
     * @param errCode
     *            Whisperlink platform error code on start, such as
     *            {@link WhisperLinkPlatformListener#PLATFORM_START_FAILED}
     */
    public void onConnectFailed(int errCode);

    /**
     * Called after disconnect fails.
     * 
     * @param errCode
     *            Whisperlink platform error code on stop, such as
     *            {@link WhisperLinkPlatformListener#PLATFORM_STOP_FAILED}
     */
    public void onDisconnectFailed(int errCode);
}
