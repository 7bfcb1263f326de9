// Stand-in for the Bukkit API: chat colour codes.
package org.bukkit;

public final class ChatColor {

    /**
     * Turns each altColorChar that comes before a colour or format code into the section sign that
     * the game reads.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Bukkit also lowercases the code letter and accepts x. This stub does neither.
        return textToTranslate.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar))
                + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
