// Stand-in for the Bukkit API: colour codes.
package org.bukkit;

public final class ChatColor {
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        // Keeps the code letter's case; Bukkit lowercases it.
        return text.replaceAll("(?i)" + java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orx])", "\u00a7$1");
    }

    public static String stripColor(String text) {
        return null == text ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }
}
