package org.ixritra.engine.player;

/**
 * Names of the player's intent actions.
 */
public class PlayerIntents {
    public static String action(String name) {
        return "org.ixritra.engine.player.action." + name;
    }
}
