// Stand-in for the Bukkit API: a player typed in at the stand-in server's console; what it receives is printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final UUID uuid;
    private final Server server;
    private final boolean playedBefore;
    private Location location;
    private final Set<String> permissions;

    public Player(Server server, String name, boolean playedBefore, Location location, Set<String> permissions) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.playedBefore = playedBefore;
        this.location = location;
        this.permissions = permissions;
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return uuid; }

    public boolean hasPlayedBefore() { return playedBefore; }

    public World getWorld() { return location.getWorld(); }

    public Location getLocation() { return location; }

    /**
     * Returns nothing and always moves the player, where Bukkit's teleport returns whether the
     * move happened.
     */
    public void teleport(Location location) { this.location = location; }

    /**
     * Only exact names in the set count, with no operator status or permission defaults as in
     * Bukkit.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public void sendMessage(String message) { server.print('[' + name + "] " + message); }

    /** False when the other is in another world or a solid block lies on the line between the two. */
    public boolean hasLineOfSight(Player other) {
        Location a = location, b = other.getLocation();
        if (a.getWorld() != b.getWorld()) return false;
        // Samples points from feet to feet rather than tracing from eye height as Bukkit does: a
        // distance of 2.1 gives 9 steps and tests 8 points.
        int steps = (int) Math.ceil(a.distance(b) * 4);
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            if (a.getWorld().isSolid(a.getX() + (b.getX() - a.getX()) * t, a.getY() + (b.getY() - a.getY()) * t, a.getZ() + (b.getZ() - a.getZ()) * t)) {
                return false;
            }
        }
        return true;
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(BaseComponent... components) { Player.this.sendMessage(Server.render(components)); }
    }
}
