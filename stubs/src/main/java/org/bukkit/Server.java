// Stand-in for a Bukkit server, which no reachable registry serves: it makes worlds, loads the plug-ins,
// provides Vault's permission service and runs console lines (listed in the README) typed at standard input
// or sent by a test. What players receive is printed as "[NAME] text", with colour codes as &-codes.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {
    private final File folder;
    private final StringBuffer output = new StringBuffer();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Set<String>> permissions = new HashMap<>();
    private final Map<String, List<String>> groups = new HashMap<>();
    private final Set<String> groupPermissions = new HashSet<>();
    private final Queue<Task> syncTasks = new ConcurrentLinkedQueue<>();
    final Logger logger = Logger.getAnonymousLogger();
    final List<World> worlds = new ArrayList<>();
    final List<Player> online = new ArrayList<>();
    final ServicesManager services = new ServicesManager();

    final ConsoleCommandSender console = new ConsoleCommandSender() {
        public String getName() { return "CONSOLE"; }

        public void sendMessage(String message) { print(message); }

        public boolean hasPermission(String permission) { return true; }
    };

    final BukkitScheduler scheduler = new BukkitScheduler() {
        // Queued rather than run on a tick: the task runs only when start or a console line drains
        // the queue, whereas Bukkit runs it on the next server tick.
        public BukkitTask runTask(org.bukkit.plugin.Plugin plugin, Runnable task) {
            Task t = new Task(task);
            syncTasks.add(t);
            return t;
        }

        // Starts a new daemon thread per task at once, where Bukkit uses its async worker pool.
        public BukkitTask runTaskAsynchronously(org.bukkit.plugin.Plugin plugin, Runnable task) {
            Task t = new Task(task);
            t.start();
            return t;
        }
    };

    /**
     * Each new Server replaces Bukkit's static server, so a test can start a fresh one after
     * stopping the last; Bukkit.setServer refuses a second server.
     */
    public Server(File folder) throws IOException {
        this.folder = folder;
        Bukkit.server = this;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                print('[' + r.getLevel().getName() + "] " + r.getMessage() + (null == r.getThrown() ? "" : " " + r.getThrown()));
                if (null != r.getThrown()) r.getThrown().printStackTrace();
            }

            public void flush() {
            }

            public void close() {
            }
        });
        for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
            worlds.add(new World(name));
        }
        File bStats = new File(folder, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        services.register(Permission.class, new Permission() {
            public boolean playerInGroup(Player player, String group) { return groupsOf(player).contains(group); }

            public String[] getPlayerGroups(Player player) { return groupsOf(player).toArray(new String[0]); }

            public String getPrimaryGroup(Player player) { return groupsOf(player).isEmpty() ? null : groupsOf(player).get(0); }

            public boolean groupHas(String world, String group, String permission) {
                return groupPermissions.contains(world + ' ' + group + ' ' + permission) || groupPermissions.contains("* " + group + ' ' + permission);
            }
        });
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(0 < args.length ? args[0] : "server"));
        File[] jars = new File(server.folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : null == jars ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; null != (line = in.readLine()) && !"stop".equals(line.trim()); ) {
            server.console(line);
        }
        server.stop();
    }

    /** Loads the plug-in whose plugin.yml the class loader holds. */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        pluginManager.plugins.add(plugin);
        return plugin;
    }

    /** Enables the plug-ins and returns what that printed. */
    public String start() {
        int start = output.length();
        pluginManager.plugins.forEach(pluginManager::enablePlugin);
        runSyncTasks();
        return output.substring(start);
    }

    /** Disables the plug-ins and returns what that printed. */
    public String stop() {
        int start = output.length();
        pluginManager.plugins.forEach(pluginManager::disablePlugin);
        return output.substring(start);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    /** All that the server printed so far. */
    public String output() { return output.toString(); }

    /** Runs one console line and returns what it printed. */
    public String console(String line) {
        int start = output.length();
        String[] words = line.trim().split(" ");
        try {
            if (line.startsWith("@")) {
                player(words[0].substring(1), words, line.substring(line.indexOf(' ') + 1));
            } else if ("setblock".equals(words[0])) {
                world(words[1]).solidBlocks.add(words[2] + ' ' + words[3] + ' ' + words[4]);
            } else if ("group".equals(words[0])) {
                groups.computeIfAbsent(words[1], name -> new ArrayList<>()).add(words[2]);
            } else if ("groupperm".equals(words[0])) {
                groupPermissions.add(words[1] + ' ' + words[2] + ' ' + words[3]);
            } else if (!line.isBlank()) {
                dispatch(console, line.trim());
            }
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "Could not run " + line, ex);
        }
        runSyncTasks();
        return output.substring(start);
    }

    private void player(String name, String[] words, String action) {
        Player player = online.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
        if ("perm".equals(words[1])) {
            permissions.computeIfAbsent(name, n -> new HashSet<>()).add(words[2]);
        } else if ("join".equals(words[1]) && null == player) {
            File known = new File(folder, "players.txt");
            boolean playedBefore;
            try {
                playedBefore = known.exists() && Files.readAllLines(known.toPath()).contains(name);
                Files.writeString(known.toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
            player = new Player(this, name, playedBefore, new Location(world(2 < words.length ? words[2] : "world"), 0, 64, 0), permissions.computeIfAbsent(name, n -> new HashSet<>()));
            online.add(player);
            logger.info("UUID of player " + name + " is " + player.getUniqueId());
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (null == player) {
            print(name + " is not online");
        } else if ("quit".equals(words[1])) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            online.remove(player);
        } else if ("move".equals(words[1])) {
            player.teleport(new Location(world(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])));
        } else if ("say".equals(words[1])) {
            // The chat event is fired on the caller's thread, not off the main thread as Bukkit
            // does for player chat.
            AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, action.substring(4), new LinkedHashSet<>(online));
            pluginManager.callEvent(chat);
            if (!chat.isCancelled()) {
                // Ignores the event's format and the display name; Bukkit builds the line with
                // String.format from the format, display name and message.
                logger.info('<' + name + "> " + chat.getMessage());
                for (Player recipient : chat.getRecipients()) {
                    recipient.sendMessage('<' + name + "> " + chat.getMessage());
                }
            }
        } else if ("tab".equals(words[1])) {
            String[] typed = action.substring(5).split(" ", -1);
            PluginCommand command = command(typed[0]);
            // No completer gives no suggestions here; Bukkit falls back to online player names
            // when there is no completer or it returns null.
            List<String> completions = null == command || null == command.getTabCompleter() ? List.of()
                    : command.getTabCompleter().onTabComplete(player, command, typed[0], Arrays.copyOfRange(typed, 1, typed.length));
            print("tab " + name + ": " + String.join(", ", completions));
        } else if (action.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, action);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) dispatch(player, event.getMessage().substring(1));
        } else {
            print("Unknown line: " + action);
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = command(words[0]);
        if (null == command || null == command.getExecutor()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        } else {
            // The executor's result is ignored; Bukkit sends the command's usage message when
            // onCommand returns false.
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private PluginCommand command(String name) {
        for (JavaPlugin plugin : pluginManager.plugins) {
            if (null != plugin.getCommand(name.toLowerCase())) return plugin.getCommand(name.toLowerCase());
        }
        return null;
    }

    private World world(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElseThrow(() -> new IllegalArgumentException("No world " + name));
    }

    private List<String> groupsOf(Player player) {
        return groups.getOrDefault(player.getName(), List.of());
    }

    private void runSyncTasks() {
        for (Task task; null != (task = syncTasks.poll()); ) {
            task.run();
        }
    }

    public void print(String text) {
        String line = text.replace('\u00a7', '&');
        System.out.println(line);
        output.append(line).append('\n');
    }

    /** A component's text, then its hover and click in braces, then its extra components. */
    public static String render(BaseComponent... components) {
        StringBuilder line = new StringBuilder();
        for (BaseComponent component : components) {
            if (component instanceof TextComponent text) line.append(text.getText());
            if (null != component.getHoverEvent()) {
                for (Content content : component.getHoverEvent().getContents()) {
                    Object value = content instanceof Text text ? text.getValue() : content;
                    line.append(" {hover: ").append(value instanceof BaseComponent[] parts ? render(parts) : value).append('}');
                }
            }
            if (null != component.getClickEvent()) {
                line.append(" {click ").append(component.getClickEvent().getAction().name().toLowerCase()).append(": ").append(component.getClickEvent().getValue()).append('}');
            }
            if (null != component.getExtra()) line.append(render(component.getExtra().toArray(new BaseComponent[0])));
        }
        return line.toString();
    }

    private static final class Task extends Thread implements BukkitTask {
        private volatile boolean cancelled;

        Task(Runnable task) {
            super(task);
            setDaemon(true);
        }

        @Override
        public void run() {
            if (!cancelled) super.run();
        }

        public void cancel() {
            cancelled = true;
            interrupt();
        }
    }
}
