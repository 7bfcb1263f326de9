// Stand-in for the Bukkit API: the particle the plugin spawns.
package org.bukkit;

public enum Particle {
    CLOUD
}
