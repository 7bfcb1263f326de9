// Stand-in for a Minecraft server: loads one plugin jar, then turns each typed line into an event or a command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final World world = new World();
    private final CommandSender console = new CommandSender("console", null);
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    /**
     * Loads the plugin from a jar or a classes folder as its plugin.yml describes it, and enables it.
     */
    public void load(File jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<?, ?> pluginCommands = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        for (Object name : pluginCommands.keySet()) {
            // Made with no executor. Bukkit's command from plugin.yml runs the plugin itself when
            // none is set; here a command without setExecutor throws NullPointerException, which
            // run reports in one line.
            commands.put(name.toString(), new Command());
        }
        String name = description.get("name").toString();
        plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    /**
     * Runs one typed line; what goes wrong is answered in one line and the server goes on.
     */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> {
                    Player player = new Player(words[1], Set.of(Arrays.copyOfRange(words, 2, words.length)), world);
                    players.put(player.getName(), player);
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                    players.remove(words[1]);
                }
                // Bukkit fires a PlayerGameModeChangeEvent before the mode changes, which a
                // listener can cancel; no event is raised here.
                case "gamemode" -> player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase()));
                case "look" -> {
                    player(words[1]).getLocation().setYaw(Float.parseFloat(words[2]));
                    player(words[1]).getLocation().setPitch(Float.parseFloat(words[3]));
                }
                case "jump" -> jump(player(words[1]));
                case "move" -> {
                    Player player = player(words[1]);
                    player.setOnGround(words[2].equals("ground"));
                    player.setFallDistance(words.length > 3 ? Float.parseFloat(words[3]) : 0);
                    pluginManager.callEvent(new PlayerMoveEvent(player));
                }
                case "fall" -> fall(player(words[1]), Double.parseDouble(words[2]));
                case "cmd" -> dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                default -> dispatch(console, words);
            }
        } catch (Exception e) {
            System.out.println("cannot run '" + line + "': " + e);
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    // The game client sends the double-tap of jump only while the player may fly.
    private void jump(Player player) throws ReflectiveOperationException {
        if (!player.getAllowFlight()) {
            System.out.println(player.getName() + ": jump, not allowed to fly");
            return;
        }
        PlayerToggleFlightEvent event = new PlayerToggleFlightEvent(player);
        pluginManager.callEvent(event);
        System.out.println(player.getName() + ": flight toggle " + (event.isCancelled() ? "cancelled" : "starts flying"));
    }

    // The game deals no fall damage to a player who may fly.
    private void fall(Player player, double damage) throws ReflectiveOperationException {
        if (player.getAllowFlight()) {
            System.out.println(player.getName() + ": no fall damage, allowed to fly");
            return;
        }
        EntityDamageEvent event = new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL, damage);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            System.out.println(player.getName() + ": fall damage cancelled");
        } else {
            player.damage(damage);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            System.out.println("unknown command or line: " + String.join(" ", words));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Starts in the current folder with the plugin jar named by the first argument; stop or the end
     * of input disables the plugin.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%n");
        Server server = new Server(new File("."));
        server.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.run(line);
            }
        }
        server.stop();
    }
}
