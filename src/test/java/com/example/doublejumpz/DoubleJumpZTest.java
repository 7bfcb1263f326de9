/*
 * Runs the DoubleJumpZ plugin end to end. start() loads the compiled plugin into a new test Server
 * over a temporary folder, write() puts config.yml or messages.yml into the plugin's data folder,
 * and run() types server lines and returns everything printed meanwhile. Players print each call
 * made on them, so the assertions check printed text such as "Steve: allowFlight true". Files
 * written before start() are kept when the plugin enables, so they set what a test needs. Files
 * written later count only after a second start() or the reload command.
 */
package com.example.doublejumpz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DoubleJumpZTest {

    /**
     * A new empty folder for each test, so files written by one test never reach another.
     */
    @TempDir
    File folder;
    private Server server;

    // Loads the plugin from its classes and plugin.yml, as the stand-in server loads the jar.
    private void start() throws Exception {
        server = new Server(folder);
        server.load(new File("target/classes"));
    }

    private void write(String name, String text) throws IOException {
        File file = new File(folder, "plugins/DoubleJumpZ/" + name);
        // Creates plugins/DoubleJumpZ first, so a file can be written before the plugin has ever
        // enabled.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    // Runs typed lines on the server and returns what it printed.
    private String run(String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            for (String line : lines) {
                server.run(line);
            }
        } finally {
            // Restored in finally, so a line that throws does not leave System.out captured for
            // the following tests.
            System.setOut(console);
        }
        return out.toString();
    }

    @Test
    void enableWritesBothFilesAndKeepsAnEditedMessagesFile() throws Exception {
        start();
        assertTrue(new File(folder, "plugins/DoubleJumpZ/config.yml").isFile());
        write("messages.yml", "jump:\n  success: ''\n  cooldown: Wait\n");
        // A second start() on the same folder gives a new plugin instance; the edited messages.yml
        // survives enabling and is read.
        start();
        String first = run("join Steve doublejumpz.use", "jump Steve");
        assertTrue(first.contains("velocity"));
        // The first jump meets no cooldown, and the empty success text produces no message line at
        // all.
        assertFalse(first.contains("message"), "an empty message is not sent");
        // Landing gives back allowFlight, so the jump reaches the plugin, but it falls inside the
        // default cooldown and the edited cooldown text is sent.
        assertTrue(run("move Steve ground", "jump Steve").contains("Steve: message Wait"));
    }

    @Test
    void joinSwitchesOnOnlyPlayersWithTheUsePermission() throws Exception {
        start();
        String out = run("join Steve doublejumpz.use", "join Bob");
        assertTrue(out.contains("Steve: allowFlight true"));
        // Player prints every setAllowFlight call, so no Bob line means the plugin did not touch
        // Bob at all.
        assertFalse(out.contains("Bob"));
    }

    @Test
    void doubleJumpPushesAlongTheLookDirection() throws Exception {
        write("config.yml", "jump-settings:\n  force: 2.0\n  height: 5.0\n");
        start();
        String out = run("join Steve doublejumpz.use", "jump Steve");
        // The default look is yaw 0, pitch 0, giving direction (0, 0, 1). Times force 2.0 that is
        // (0, 0, 2), and y set to the height gives (0.0, 5.0, 2.0).
        assertTrue(out.contains("Steve: velocity (0.0, 5.0, 2.0)"));
        assertTrue(out.contains("Steve: message \u00a7aYou performed a double jump!"));
        assertTrue(out.contains("Steve: flight toggle cancelled"));
        // After a double jump the plugin has taken allowFlight away, so the server refuses a
        // second toggle.
        assertTrue(run("jump Steve").contains("not allowed to fly"), "one jump in the air");
    }

    @Test
    void jumpRules() throws Exception {
        write("config.yml", "jump-settings:\n  cooldown: 60000\n");
        start();
        run("join Steve doublejumpz.use", "jump Steve");
        String again = run("move Steve ground", "jump Steve");
        // With a 60000 cooldown the second jump is refused and the wait shows as 60.0s, so the
        // setting counts milliseconds.
        assertTrue(again.contains("Steve: message \u00a7cYou must wait \u00a7e60.0s \u00a7cbefore jumping again!"));
        assertFalse(again.contains("velocity"));
        // Creative sets allowFlight and the plugin leaves that toggle alone, so Steve really
        // starts flying.
        assertTrue(run("gamemode Steve creative", "jump Steve").contains("starts flying"));

        // Steve switched off, and Bob without the permission, still holding allowFlight from elsewhere
        run("gamemode Steve survival", "cmd Steve doublejumpz off");
        // These players are made directly, not joined. Steve's id comes from his name, so the off
        // switch set by the command still applies, and Bob lacks doublejumpz.use; the plugin
        // cancels the toggle and clears allowFlight for both.
        for (Player player : List.of(new Player("Steve", Set.of("doublejumpz.use"), null), new Player("Bob", Set.of(), null))) {
            player.setAllowFlight(true);
            PlayerToggleFlightEvent event = new PlayerToggleFlightEvent(player);
            server.getPluginManager().callEvent(event);
            assertTrue(event.isCancelled());
            assertFalse(player.getAllowFlight());
        }
    }

    @Test
    void landingAfterAFallCostsDamageUnlessItFollowsADoubleJump() throws Exception {
        start();
        // Steve keeps allowFlight, which spares him the game's fall damage, so the plugin charges
        // the landing: fall distance 7.5 less 3 is 4.5, and health 20 drops to 15.5.
        assertTrue(run("join Steve doublejumpz.use", "move Steve air 7.5", "move Steve ground")
                .contains("Steve: damage 4.5, health 15.5"));
        assertFalse(run("jump Steve", "move Steve air 7.5", "move Steve ground").contains("damage"));
        // After the jump Alex may no longer fly, so the server raises a fall damage event; the
        // plugin cancels it, and the landing adds no damage either.
        String cancelled = run("join Alex doublejumpz.use", "jump Alex", "move Alex air 7.5", "fall Alex 4.5", "move Alex ground");
        assertTrue(cancelled.contains("fall damage cancelled"));
        assertFalse(cancelled.contains("health"));
        // The game hurts Bob, who may not fly, and the landing adds nothing.
        assertEquals("Bob: damage 4.5, health 15.5\n", run("join Bob", "move Bob air 7.5", "fall Bob 4.5", "move Bob ground"));
    }

    @Test
    void onlyTheFirstFallDamageAfterADoubleJumpIsCancelled() throws Exception {
        start();
        // The jump clears allowFlight, so this fall reaches the plugin as a damage event.
        assertTrue(run("join Steve doublejumpz.use", "jump Steve", "fall Steve 3").contains("fall damage cancelled"));
        // The cancel is used up, so the next fall costs the full 3.0.
        assertTrue(run("fall Steve 3").contains("Steve: damage 3.0"));
    }

    @Test
    void fallDamageIsKeptWithoutPreventFallDamage() throws Exception {
        write("config.yml", "jump-settings:\n  prevent-fall-damage: false\n");
        start();
        assertTrue(run("join Steve doublejumpz.use", "jump Steve", "fall Steve 3").contains("Steve: damage 3.0"));
    }

    @Test
    void quitClearsTheJumpCooldown() throws Exception {
        start();
        // The default jump cooldown would refuse the second jump (see the first test). Quitting
        // forgets it, so the rejoined Steve, with the same id, jumps again.
        assertTrue(run("join Steve doublejumpz.use", "jump Steve", "quit Steve", "join Steve doublejumpz.use", "jump Steve")
                .endsWith("Steve: message \u00a7aYou performed a double jump!\nSteve: flight toggle cancelled\n"));
    }

    @Test
    void commandSwitchesThePlayerOffAndOn() throws Exception {
        write("config.yml", "toggle-settings:\n  cooldown: 0\n");
        start();
        run("join Steve doublejumpz.use");
        assertEquals("Steve: allowFlight false\nSteve: message \u00a7cDouble Jump disabled!\n", run("cmd Steve doublejumpz off"));
        assertEquals("Steve: allowFlight true\nSteve: message \u00a7aDouble Jump enabled!\n", run("cmd Steve doublejumpz on"));
    }

    @Test
    void toggleRules() throws Exception {
        write("config.yml", "toggle-settings:\n  cooldown: 60000\n");
        start();
        run("join Steve doublejumpz.use", "join Alex doublejumpz.use", "cmd Steve doublejumpz off");
        // Steve's off started a 60000 ms cooldown, so switching on is refused with two messages
        // and allowFlight is not touched.
        assertEquals("Steve: message \u00a77Double jump toggle prevented (too quick!)\n"
                + "Steve: message \u00a77Toggle cooldown: \u00a7e60.0s\n", run("cmd Steve doublejumpz on"));
        // Cooldowns are per player, and Alex is already on, so this answer changes nothing.
        assertEquals("Alex: message \u00a7aDouble Jump is already enabled!\n", run("cmd Alex doublejumpz on"));
        // The refused and the unchanged answers start no cooldown.
        assertTrue(run("cmd Alex doublejumpz off").contains("disabled!"));
    }

    @Test
    void commandRefusals() throws Exception {
        start();
        // The console may reload (see the last test) but not use the plain command.
        assertEquals("console: message \u00a7cThis command can only be used by players!\n", run("doublejumpz"));
        run("join Steve doublejumpz.use");
        assertEquals("Steve: message \u00a7cYou don't have permission to use this command!\n", run("cmd Steve doublejumpz reload"));
    }

    @Test
    void reloadAppliesChangedSettingsAndTexts() throws Exception {
        start();
        run("join Steve doublejumpz.use");
        write("config.yml", "jump-settings:\n  height: 2.0\n");
        write("messages.yml", "jump:\n  success: Up\n");
        assertTrue(run("doublejumpz reload").contains("console: message \u00a7aDoubleJumpZ configuration reloaded!"));
        String out = run("jump Steve");
        // Force was not set, so z is 1.0 times the default force along direction (0, 0, 1): the
        // default force is 1.0.
        assertTrue(out.contains("Steve: velocity (0.0, 2.0, 1.0)"));
        assertTrue(out.contains("Steve: message Up"));
    }
}
