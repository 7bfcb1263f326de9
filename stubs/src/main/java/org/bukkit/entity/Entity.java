// Stand-in for the Bukkit API: anything that can be damaged.
package org.bukkit.entity;

public interface Entity {
}
