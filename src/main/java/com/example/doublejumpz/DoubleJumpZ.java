/*
 * A Bukkit plugin that gives each permitted player one extra jump in mid-air by catching the
 * client's flight toggle and turning it into a launch. Players who have the feature on get
 * allowFlight while standing on the ground. Pressing jump in the air then fires
 * PlayerToggleFlightEvent, which is cancelled and replaced with a velocity push, and flight is
 * removed until they land. UUID-keyed collections are shared across the handlers: a jump marks the
 * next landing as protected, onPlayerMove tracks the peak fall and applies its own landing damage,
 * and onEntityDamage cancels fall damage once per protected jump. Settings load at enable and on
 * the reload subcommand, and the command switches the feature per player under a cooldown.
 */
package com.example.doublejumpz;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class DoubleJumpZ extends JavaPlugin implements Listener {

    private FileConfiguration config;
    private FileConfiguration messages;
    private File messagesFile;
    /**
     * Players with the feature turned on. It is filled at join when enable-by-default holds and by
     * the command, cleared on quit, and not saved anywhere.
     */
    private Set<UUID> doubleJumpEnabled = new HashSet<>();
    /**
     * Millisecond timestamp of each player's last successful jump, read only for the jump
     * cooldown.
     */
    private Map<UUID, Long> lastJumpTime = new HashMap<>();
    /**
     * Timestamp of the last accepted on, off or toggle command. All three forms share it, so any
     * of them starts the same cooldown.
     */
    private Map<UUID, Long> lastToggleTime = new HashMap<>();
    /**
     * Players whose next landing is spared fall damage. A jump adds the player, and whichever of
     * onPlayerMove or onEntityDamage handles that landing first removes them.
     */
    private Set<UUID> protectNextLanding = new HashSet<>();
    /**
     * Largest fall distance seen while the player is off the ground, kept as a running maximum and
     * consumed on landing.
     */
    private Map<UUID, Double> storedFallDistance = new HashMap<>();

    // Config values
    private double jumpForce;
    /**
     * Used directly as the Y velocity of the launch, not as a height in blocks.
     */
    private double jumpHeight;
    /**
     * Jump cooldown in milliseconds, compared with differences of System.currentTimeMillis.
     */
    private long jumpCooldownTime;
    private long toggleCooldownTime;
    private boolean enableParticles;
    private boolean enableSound;
    private boolean enableByDefault;
    private boolean showJumpMessages;
    private boolean showCooldownMessages;
    private boolean showPreventedToggleMessage;
    private boolean preventFallDamage;
    /**
     * Name of a Sound enum constant, resolved with Sound.valueOf on every jump.
     */
    private String soundEffect;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // messages.yml must exist before loadMessagesConfig reads it, and the config field must be
        // set before loadConfigValues reads from it, so these steps keep this order.
        createMessagesConfig();
        config = getConfig();
        loadMessagesConfig();
        loadConfigValues();
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("doublejumpz").setExecutor(new DoubleJumpCommand());
        getLogger().info("DoubleJumpZ has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("DoubleJumpZ has been disabled!");
    }

    private void createMessagesConfig() {
        messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            // replace is false, so a messages.yml the admin has edited is never overwritten.
            saveResource("messages.yml", false);
        }
    }

    private void loadMessagesConfig() {
        messages = YamlConfiguration.loadConfiguration(messagesFile);
    }

    private void loadConfigValues() {
        // Each getter falls back to its default when the key is absent. The reload subcommand
        // calls this method again to refresh every cached value.
        jumpForce = config.getDouble("jump-settings.force", 1.0);
        jumpHeight = config.getDouble("jump-settings.height", 15.0);
        jumpCooldownTime = config.getLong("jump-settings.cooldown", 1000L);
        toggleCooldownTime = config.getLong("toggle-settings.cooldown", 2000L);
        enableParticles = config.getBoolean("effects.particles", true);
        enableSound = config.getBoolean("effects.sound.enabled", true);
        enableByDefault = config.getBoolean("general.enable-by-default", true);
        showJumpMessages = config.getBoolean("messages.show-jump-messages", true);
        showCooldownMessages = config.getBoolean("messages.show-cooldown-messages", true);
        showPreventedToggleMessage = config.getBoolean("toggle-settings.show-prevented-message", true);
        preventFallDamage = config.getBoolean("jump-settings.prevent-fall-damage", true);
        soundEffect = config.getString("effects.sound.type", "ENTITY_BAT_TAKEOFF");
    }

    private String getMessage(String path, String defaultMessage) {
        // The default is used when the path is missing, and '&' colour codes are converted to chat
        // colours.
        String message = messages.getString(path, defaultMessage);
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    private String getMessage(String path, String defaultMessage, String placeholder, String value) {
        String message = getMessage(path, defaultMessage);
        // Replaces every occurrence of the placeholder after colour translation.
        return message.replace(placeholder, value);
    }

    private void sendMessageIfNotEmpty(Player player, String message) {
        // A blank or whitespace-only message is skipped, so blanking a message in messages.yml
        // silences it.
        if (message != null && !message.trim().isEmpty()) {
            player.sendMessage(message);
        }
    }

    private void sendMessageIfNotEmpty(CommandSender sender, String message) {
        if (message != null && !message.trim().isEmpty()) {
            sender.sendMessage(message);
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Checked only at join, so a player without the permission, or with the default off, stays
        // disabled until they use the command.
        if (enableByDefault && player.hasPermission("doublejumpz.use")) {
            doubleJumpEnabled.add(player.getUniqueId());
            player.setAllowFlight(true);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        // All per-player state is dropped, so a manual enable does not survive a rejoin when
        // enable-by-default is off.
        doubleJumpEnabled.remove(playerId);
        lastJumpTime.remove(playerId);
        lastToggleTime.remove(playerId);
        protectNextLanding.remove(playerId);
        storedFallDistance.remove(playerId);
    }

    @EventHandler
    public void onPlayerToggleFlight(PlayerToggleFlightEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Creative and spectator players keep real flight, and their event is not cancelled.
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
            return;
        }

        // Cancelling before any check means a survival or adventure player is never put into
        // flight by this toggle, even when the jump is refused.
        event.setCancelled(true);

        // Taking flight away stops the client from sending further toggles until onPlayerMove
        // grants it again.
        if (!player.hasPermission("doublejumpz.use")) {
            player.setAllowFlight(false);
            return;
        }

        if (!doubleJumpEnabled.contains(playerId)) {
            player.setAllowFlight(false);
            return;
        }

        long currentTime = System.currentTimeMillis();
        if (lastJumpTime.containsKey(playerId)) {
            long lastJump = lastJumpTime.get(playerId);
            long timeSinceLastJump = currentTime - lastJump;

            // Example: with a cooldown of 1000 and a last jump 400 ms ago, 600 ms remain, shown as
            // "0.6".
            if (timeSinceLastJump < jumpCooldownTime) {
                if (showCooldownMessages) {
                    double remainingSeconds = (jumpCooldownTime - timeSinceLastJump) / 1000.0;
                    String cooldownMsg = getMessage("jump.cooldown", "&cYou must wait &e{cooldown}s &cbefore jumping again!",
                            "{cooldown}", String.format("%.1f", remainingSeconds));
                    sendMessageIfNotEmpty(player, cooldownMsg);
                }
                return;
            }
        }

        // The look direction, a unit vector, is scaled by jumpForce for the horizontal push, and
        // its Y part is then replaced by jumpHeight whatever the pitch. Looking level with force
        // 1.0 and height 15 gives a horizontal length of 1 and Y 15.
        Vector velocity = player.getLocation().getDirection().multiply(jumpForce).setY(jumpHeight);
        player.setVelocity(velocity);
        // Flight is given back only on the ground, so one jump can be made in the air.
        player.setAllowFlight(false);

        // The time and protection mark are recorded only after a launch; refused presses return
        // earlier without touching them.
        lastJumpTime.put(playerId, currentTime);
        protectNextLanding.add(playerId);

        if (enableSound) {
            try {
                // Sound.valueOf throws on an unknown name. The exception is caught and logged on
                // every jump, and the jump itself still happens.
                player.playSound(player.getLocation(), Sound.valueOf(soundEffect), 1.0f, 1.0f);
            } catch (Exception e) {
                getLogger().warning("Could not play sound effect: " + soundEffect + " - " + e.getMessage());
            }
        }

        if (enableParticles) {
            // Twenty cloud particles at the feet, spread 0.5 on each axis, with speed 0.1.
            player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 20, 0.5, 0.5, 0.5, 0.1);
        }

        if (showJumpMessages) {
            String jumpMsg = getMessage("jump.success", "&aYou performed a double jump!");
            sendMessageIfNotEmpty(player, jumpMsg);
        }

        // Clears the game's fall counter at launch so distance built up before the jump is not
        // counted by the game; storedFallDistance is left unchanged.
        player.setFallDistance(0);
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Only falling, airborne movement updates the stored peak, so a rise or a flat airborne
        // move keeps the earlier maximum.
        if (!player.isOnGround() && player.getFallDistance() > 0) {
            double currentStored = storedFallDistance.getOrDefault(playerId, 0.0);
            storedFallDistance.put(playerId, Math.max(currentStored, player.getFallDistance()));
        }

        // Landing consumes the stored value, so each fall is judged once.
        if (player.isOnGround() && storedFallDistance.containsKey(playerId)) {
            double fallDistance = storedFallDistance.get(playerId);
            storedFallDistance.remove(playerId);

            // The first 3 blocks of a fall are free. A stored fall of 7.5 gives 4.5 damage. A
            // protected landing takes no damage here and uses up the protection. The game itself
            // hurts a player who may not fly, so only a player who may fly is hurt here.
            if (!protectNextLanding.contains(playerId) && fallDistance > 3.0 && player.getAllowFlight()) {
                double damage = fallDistance - 3.0;
                if (damage > 0) {
                    player.damage(damage);
                }
            } else if (protectNextLanding.contains(playerId)) {
                protectNextLanding.remove(playerId);
            }
        }

        // Standing players who may use the feature get flight back, so one press of jump in the
        // air will fire the toggle event again.
        if (player.isOnGround() &&
                player.hasPermission("doublejumpz.use") &&
                doubleJumpEnabled.contains(playerId) &&
                player.getGameMode() != GameMode.CREATIVE &&
                player.getGameMode() != GameMode.SPECTATOR) {

            // The check avoids calling setAllowFlight on every move while it is already granted.
            if (!player.getAllowFlight()) {
                player.setAllowFlight(true);
            }
        } else if (player.getAllowFlight() &&
                (!player.hasPermission("doublejumpz.use") || !doubleJumpEnabled.contains(playerId)) &&
                player.getGameMode() != GameMode.CREATIVE &&
                player.getGameMode() != GameMode.SPECTATOR) {
            // Survival or adventure players who lost the permission or turned the feature off lose
            // flight wherever they are. Enabled players in the air keep their current state, which
            // is off after a jump.
            player.setAllowFlight(false);
        }
    }

    /**
     * LOWEST priority runs before handlers registered at higher priorities, so those see the event
     * already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        // With prevent-fall-damage off, this handler does nothing, and the protection marks are
        // only consumed by onPlayerMove.
        if (!preventFallDamage) return;

        Player player = (Player) event.getEntity();
        UUID playerId = player.getUniqueId();

        // Every player fall-damage event is logged at info level while prevention is on.
        getLogger().info("Fall damage event for " + player.getName() +
                " | In protection set: " + protectNextLanding.contains(playerId) +
                " | Damage: " + event.getDamage());

        if (protectNextLanding.contains(playerId)) {
            // Protection cancels the whole event and is used once per jump.
            event.setCancelled(true);
            protectNextLanding.remove(playerId);
            getLogger().info("Protection used for " + player.getName() + " - removed from set");
        } else {
            getLogger().info("No protection for " + player.getName() + " - normal damage applies");
        }
    }

    /**
     * Handles reload for admins and on or off for players. Any other argument, or none, toggles
     * the feature. As an inner class it shares the plugin's fields and helpers.
     */
    private class DoubleJumpCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            // Reload is checked before the player check, so the console can reload too.
            if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                if (!sender.hasPermission("doublejumpz.admin")) {
                    String noPermMsg = getMessage("command.no-permission", "&cYou don't have permission to use this command!");
                    sendMessageIfNotEmpty(sender, noPermMsg);
                    return true;
                }
                // Config and messages are reread and every cached value refreshed. Per-player sets
                // and timers are kept.
                reloadConfig();
                config = getConfig();
                loadMessagesConfig();
                loadConfigValues();
                String reloadedMsg = getMessage("command.reloaded", "&aDoubleJumpZ configuration reloaded!");
                sendMessageIfNotEmpty(sender, reloadedMsg);
                return true;
            }
            // Everything below changes a player's own state, so a Player is required.
            if (!(sender instanceof Player)) {
                String consoleMsg = getMessage("command.console-only", "&cThis command can only be used by players!");
                sendMessageIfNotEmpty(sender, consoleMsg);
                return true;
            }
            Player player = (Player) sender;
            if (!player.hasPermission("doublejumpz.use")) {
                String noPermMsg = getMessage("command.no-permission", "&cYou don't have permission to use this command!");
                sendMessageIfNotEmpty(player, noPermMsg);
                return true;
            }
            UUID playerId = player.getUniqueId();
            long currentTime = System.currentTimeMillis();

            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("on")) {
                    // Asking for "on" while already enabled skips the cooldown and leaves
                    // lastToggleTime unchanged.
                    if (!doubleJumpEnabled.contains(playerId)) {
                        if (lastToggleTime.containsKey(playerId)) {
                            long lastToggle = lastToggleTime.get(playerId);
                            long timeSinceLastToggle = currentTime - lastToggle;
                            if (timeSinceLastToggle < toggleCooldownTime) {
                                if (showPreventedToggleMessage) {
                                    // Example: with a cooldown of 2000 and a last toggle 500 ms
                                    // ago, 1500 ms remain, shown as "1.5".
                                    double remainingSeconds = (toggleCooldownTime - timeSinceLastToggle) / 1000.0;
                                    String preventedMsg = getMessage("toggle.prevented", "&7Double jump toggle prevented (too quick!)");
                                    sendMessageIfNotEmpty(player, preventedMsg);
                                    String cooldownInfo = getMessage("toggle.cooldown-info", "&7Toggle cooldown: &e{cooldown}s",
                                            "{cooldown}", String.format("%.1f", remainingSeconds));
                                    sendMessageIfNotEmpty(player, cooldownInfo);
                                }
                                return true;
                            }
                        }
                        // The timestamp is written only when the state really changes.
                        lastToggleTime.put(playerId, currentTime);
                        doubleJumpEnabled.add(playerId);
                        player.setAllowFlight(true);
                        String enabledMsg = getMessage("command.enabled", "&aDouble Jump enabled!");
                        sendMessageIfNotEmpty(player, enabledMsg);
                    } else {
                        String enabledMsg = getMessage("command.already-enabled", "&aDouble Jump is already enabled!");
                        sendMessageIfNotEmpty(player, enabledMsg);
                    }
                    return true;
                } else if (args[0].equalsIgnoreCase("off")) {
                    // Mirrors the "on" branch: a real change checks and restarts the cooldown, and
                    // a request that is already satisfied only sends a message.
                    if (doubleJumpEnabled.contains(playerId)) {
                        if (lastToggleTime.containsKey(playerId)) {
                            long lastToggle = lastToggleTime.get(playerId);
                            long timeSinceLastToggle = currentTime - lastToggle;
                            if (timeSinceLastToggle < toggleCooldownTime) {
                                if (showPreventedToggleMessage) {
                                    double remainingSeconds = (toggleCooldownTime - timeSinceLastToggle) / 1000.0;
                                    String preventedMsg = getMessage("toggle.prevented", "&7Double jump toggle prevented (too quick!)");
                                    sendMessageIfNotEmpty(player, preventedMsg);
                                    String cooldownInfo = getMessage("toggle.cooldown-info", "&7Toggle cooldown: &e{cooldown}s",
                                            "{cooldown}", String.format("%.1f", remainingSeconds));
                                    sendMessageIfNotEmpty(player, cooldownInfo);
                                }
                                return true;
                            }
                        }
                        lastToggleTime.put(playerId, currentTime);
                        doubleJumpEnabled.remove(playerId);
                        player.setAllowFlight(false);
                        String disabledMsg = getMessage("command.disabled", "&cDouble Jump disabled!");
                        sendMessageIfNotEmpty(player, disabledMsg);
                    } else {
                        String disabledMsg = getMessage("command.already-disabled", "&cDouble Jump is already disabled!");
                        sendMessageIfNotEmpty(player, disabledMsg);
                    }
                    return true;
                }
            }

            // Reached with no argument or an unknown one. Here the cooldown is always checked,
            // because the toggle always changes state.
            if (lastToggleTime.containsKey(playerId)) {
                long lastToggle = lastToggleTime.get(playerId);
                long timeSinceLastToggle = currentTime - lastToggle;
                if (timeSinceLastToggle < toggleCooldownTime) {
                    if (showPreventedToggleMessage) {
                        double remainingSeconds = (toggleCooldownTime - timeSinceLastToggle) / 1000.0;
                        String preventedMsg = getMessage("toggle.prevented", "&7Double jump toggle prevented (too quick!)");
                        sendMessageIfNotEmpty(player, preventedMsg);
                        String cooldownInfo = getMessage("toggle.cooldown-info", "&7Toggle cooldown: &e{cooldown}s",
                                "{cooldown}", String.format("%.1f", remainingSeconds));
                        sendMessageIfNotEmpty(player, cooldownInfo);
                    }
                    return true;
                }
            }

            lastToggleTime.put(playerId, currentTime);

            // Flips the current state and sets allowFlight to match, without waiting for the next
            // move event.
            if (doubleJumpEnabled.contains(playerId)) {
                doubleJumpEnabled.remove(playerId);
                player.setAllowFlight(false);
                String disabledMsg = getMessage("command.disabled", "&cDouble Jump disabled!");
                sendMessageIfNotEmpty(player, disabledMsg);
            } else {
                doubleJumpEnabled.add(playerId);
                player.setAllowFlight(true);
                String enabledMsg = getMessage("command.enabled", "&aDouble Jump enabled!");
                sendMessageIfNotEmpty(player, enabledMsg);
            }
            return true;
        }
    }
}
