/*
 * Operations the player dialogs use to read and change delays, speed, sleep time and position, and
 * to query playback state.
 */
package org.ixritra.engine.player;

import java.util.Calendar;

public interface PlayerControls {
    void setAudioDelay(long delay);

    void setSpuDelay(long delay);

    void setSpeed(float speed);

    void setSleepTime(Calendar calendar);

    long getAudioDelay();
    long getSpuDelay();

    float getSpeed();

    void pause2();
    void stop2();

    boolean isPlaying();

    int getVolume();
    boolean isMuted();

    void seekTo(long time);
}
