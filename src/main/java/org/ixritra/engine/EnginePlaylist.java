package org.ixritra.engine;

/**
 * The engine's playlist of the current transport file: which of its files plays.
 */
public class EnginePlaylist {
    private int currentIndex;

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }
}
