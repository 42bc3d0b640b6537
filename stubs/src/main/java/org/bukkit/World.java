// Stand-in for the Bukkit API: a world is a name and the solid blocks set at the console.
package org.bukkit;

import java.util.HashSet;
import java.util.Set;

public class World {
    private final String name;
    final Set<String> solidBlocks = new HashSet<>();

    World(String name) { this.name = name; }

    public String getName() { return name; }

    public boolean isSolid(double x, double y, double z) {
        return solidBlocks.contains((int) Math.floor(x) + " " + (int) Math.floor(y) + " " + (int) Math.floor(z));
    }
}
