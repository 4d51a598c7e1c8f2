package org.ixritra.sdk;

/**
 * The player a person selected for remote playback, kept for the process.
 */
public class PlayerSelection {
    private static final PlayerSelection INSTANCE = new PlayerSelection();

    private String selectedPlayer;

    public static PlayerSelection getInstance() {
        return INSTANCE;
    }

    public String getSelectedPlayer() {
        return selectedPlayer;
    }

    public void setSelectedPlayer(String selectedPlayer) {
        this.selectedPlayer = selectedPlayer;
    }
}
