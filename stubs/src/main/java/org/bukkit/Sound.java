// Stand-in for the Bukkit API: the sound the plugin plays by default.
package org.bukkit;

public enum Sound {
    ENTITY_BAT_TAKEOFF
}
