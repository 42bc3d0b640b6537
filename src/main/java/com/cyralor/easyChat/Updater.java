/*
 * When the updater module is on, reads the newest version from the configured URL on a background
 * task and logs when it differs from this plugin's version. The task is kept so unregister can
 * cancel it.
 */
package com.cyralor.easyChat;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Reads the newest version, as plain text, from modules.updater.url in the background and says
 * when it differs from this one.
 */
final class Updater {
    private BukkitTask task;

    Updater(EasyChat ec) {
        if (EC_API.isModuleEnabled("updater")) {
            String url = EC_API.getConfigString("modules.updater.url", "");
            String version = EC_API.getEcVersion();
            // Runs off the main thread so a slow or failing request can't stall the server.
            task = Bukkit.getScheduler().runTaskAsynchronously(ec, () -> {
                try (InputStream in = new URL(url).openStream()) {
                    // Trimming drops a trailing newline, which would otherwise make equal versions
                    // differ; any other difference, older or newer, is reported.
                    String newest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                    if (!newest.equals(version)) {
                        Bukkit.getLogger().info(EC_API.__("updater.new-version", newest, version));
                    }
                } catch (Exception ex) {
                    // Every failure ends here, the empty default URL included, as a console
                    // warning.
                    EC_API.generateConsoleWarning(EC_API.__("updater.check-failed", url, ex));
                }
            });
        }
    }

    void unregister() {
        // The task is null when the module was off at construction.
        if (null != task) {
            task.cancel();
        }
    }
}
