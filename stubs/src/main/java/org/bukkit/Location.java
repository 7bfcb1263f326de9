// Stand-in for the Bukkit API: a position with the direction it faces.
package org.bukkit;

import org.bukkit.util.Vector;

public class Location {

    private final double x;
    private final double y;
    private final double z;
    private float yaw;
    private float pitch;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    /**
     * A unit vector as the game measures it: yaw 0 faces +Z, yaw 90 faces -X, pitch 90 looks down.
     */
    public Vector getDirection() {
        double horizontal = Math.cos(Math.toRadians(pitch));
        return new Vector(-horizontal * Math.sin(Math.toRadians(yaw)), -Math.sin(Math.toRadians(pitch)),
                horizontal * Math.cos(Math.toRadians(yaw)));
    }

    @Override
    public String toString() {
        return new Vector(x, y, z).toString();
    }
}
