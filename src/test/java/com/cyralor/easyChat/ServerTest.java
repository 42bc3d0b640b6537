/*
 * Gives each test a server in a temporary folder, fed console lines whose printed output comes
 * back as text. config writes the plugin's config before start, start loads EasyChat from the test
 * classpath and runs lines, and restart stops and starts a fresh server on the same folder so
 * stored files carry over. The static helpers read state through EC_API and Bukkit and check
 * output by substring.
 */
package com.cyralor.easyChat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs EasyChat, from the test classpath, in the stand-in server in a temporary folder.
 */
public abstract class ServerTest {
    /**
     * Alice's and Bob's UUIDs as text, for config lists and players.yml keys that hold UUIDs.
     */
    static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";
    static final String BOB = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    Server server;

    /** Writes config-file.yml: the sample with each path set to the value after it. */
    void config(Object... pathsAndValues) throws IOException {
        YamlConfiguration conf = YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/config-file-sample.yml"), StandardCharsets.UTF_8));
        for (int i = 0; i < pathsAndValues.length; i += 2) {
            conf.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        }
        conf.save(file("config-file.yml"));
    }

    File file(String name) {
        return new File(folder.getRoot(), "plugins/EasyChat/" + name);
    }

    String start(String... lines) throws Exception {
        // A new Server each time, so restart gives a new plugin instance over the same folder.
        server = new Server(folder.getRoot());
        server.load(getClass().getClassLoader());
        // The result holds enabling output followed by the lines' output.
        return server.start() + run(lines);
    }

    String restart(String... lines) throws Exception {
        server.stop();
        return start(lines);
    }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(server.console(line));
        }
        return out.toString();
    }

    @After
    public void stopServer() {
        if (null != server) {
            server.stop();
        }
    }

    static UUID uuid(String name) {
        return Bukkit.getPlayerExact(name).getUniqueId();
    }

    static Channel channel(String name) {
        // Throws NoSuchElementException when no channel has that name.
        return EC_API.get_all_channels().stream().filter(channel -> channel.getName().equals(name)).findFirst().orElseThrow();
    }

    static String channelOf(String name) {
        return EC_API.get_player_channel(uuid(name)).getName();
    }

    static List<String> subscriptionsOf(String name) {
        List<String> names = new ArrayList<>();
        EC_API.get_player_subscriptions_list(uuid(name)).forEach(channel -> names.add(channel.getName()));
        return names;
    }

    /**
     * Each part must appear somewhere in out, in any order.
     */
    static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue("missing " + part + " in:\n" + out, out.contains(part));
        }
    }

    static void lacks(String out, String... parts) {
        for (String part : parts) {
            assertFalse("unexpected " + part + " in:\n" + out, out.contains(part));
        }
    }
}
