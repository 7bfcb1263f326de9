// Stand-in for the Bukkit API: the game modes the plugin and the stand-in server use.
package org.bukkit;

public enum GameMode {
    /**
     * Bukkit also has ADVENTURE.
     */
    SURVIVAL, CREATIVE, SPECTATOR
}
