package com.cyralor.easyChat;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import java.util.concurrent.Callable;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * This is created after language init in onEnable, and only once per plugin instance because of
 * metricsStarted.
 */
final class CustomMetrics {

    /**
     * These initialisers call EC_API.__ when the class is first loaded, so the language object
     * must already be set.
     */
    private static final String disabledValue = EC_API.__("stats.not-in-use");
    private static final String enabledValue = EC_API.__("stats.in-use");
    private final Plugin plugin;

    /**
     * Initialize metrics instance with plugin reference.
     *
     * @param plugin Instance of our plugin.
     */
    CustomMetrics(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Adds a simple pie chart with a fixed value to bStats metrics.
     *
     * @param bmetrics   bMetrics instance.
     * @param graphID    ID displayed in graphs.
     * @param graphValue Graph value.
     */
    private void addBStatsGraph(final Metrics bmetrics, final String graphID, final String graphValue) {
        bmetrics.addCustomChart(new SimplePie(graphID, new Callable<String>() {
            @Override
            public String call() {
                return graphValue;
            }
        }));
    }

    /**
     * Initiates bmetrics.
     */
    private void initBStats() {
        // Constructing Metrics is what starts reporting; the instance is not kept.
        new Metrics((JavaPlugin) plugin, 12345);
    }

    /**
     * Init method.
     */
    void initMetrics() {
        initBStats();
    }
}
