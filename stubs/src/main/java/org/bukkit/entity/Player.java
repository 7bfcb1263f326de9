// Stand-in for the Bukkit API: a player on the stand-in server, printing what is done to it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public class Player extends CommandSender implements Entity {

    private final World world;
    private final Location location = new Location(0, 64, 0);
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean onGround = true;
    private float fallDistance;
    private double health = 20;

    public Player(String name, Set<String> permissions, World world) {
        super(name, permissions);
        this.world = world;
    }

    // The same name gives the same id, so a player who joins again is known by it.
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(getName().getBytes(StandardCharsets.UTF_8));
    }

    public World getWorld() {
        return world;
    }

    /**
     * Bukkit hands out a copy. This stub returns its own Location, which the look line changes in
     * place.
     */
    public Location getLocation() {
        return location;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    // As in the game, creative and spectator may fly and the other modes may not.
    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
        setAllowFlight(gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR);
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    // As in the game, each call is sent to the player, changed or not.
    public void setAllowFlight(boolean flight) {
        print("allowFlight " + flight);
        allowFlight = flight;
    }

    public boolean isOnGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    public void setVelocity(Vector velocity) {
        print("velocity " + velocity);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound " + sound);
    }

    public void damage(double amount) {
        health = Math.max(0, health - amount);
        print("damage " + amount + ", health " + health);
    }
}
