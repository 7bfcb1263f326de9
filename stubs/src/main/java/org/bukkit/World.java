// Stand-in for the Bukkit API: the world, which prints the particles spawned in it.
package org.bukkit;

public class World {

    public void spawnParticle(Particle particle, Location location, int count,
            double offsetX, double offsetY, double offsetZ, double extra) {
        System.out.println("world: " + count + " " + particle + " particles at " + location);
    }
}
