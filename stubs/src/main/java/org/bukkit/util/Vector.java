// Stand-in for the Bukkit API: a velocity or direction.
package org.bukkit.util;

public class Vector {

    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    @Override
    public String toString() {
        // Adding 0.0 prints -0.0 as 0.0.
        return "(" + (x + 0.0) + ", " + (y + 0.0) + ", " + (z + 0.0) + ")";
    }
}
