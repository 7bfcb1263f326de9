// Stand-in for the Bukkit API: the console or a player, printing the messages it is sent.
package org.bukkit.command;

import java.util.Set;

public class CommandSender {

    private final String name;
    // null for the console, which has every permission
    private final Set<String> permissions;

    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return permissions == null || permissions.contains(permission);
    }

    public void sendMessage(String message) {
        print("message " + message);
    }

    protected void print(String text) {
        System.out.println(name + ": " + text);
    }
}
