/*
 * Main plugin class that builds and tears down all EasyChat subsystems. onEnable attaches EC_API
 * first, then creates the config adapter, local storage, language, listeners, channels, chat
 * aliasing, placeholders, permissions, commands, tab completion and updater in that order, since
 * later parts reach earlier ones through EC_API. It stops early if language setup fails or command
 * registration returns true. onDisable unregisters commands, permissions, listeners and the
 * updater, then clears every field. onReload restarts the plugin by disabling and enabling it, and
 * the reload handler triggers that only for a reload event with an empty message.
 */
package com.cyralor.easyChat;

import com.cyralor.easyChat.events.ECReloadEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class EasyChat extends JavaPlugin implements Listener {

    /**
     * Set by onEnable; getExternalConf, getConf and getDebug dereference it, so they need onEnable
     * to have run.
     */
    private ConfigAbstractAdapter config = null;
    private Language lang = null;

    Commands commands = null;
    Channels channels = null;
    ChatAliasing chatAliasing = null;
    Placeholders placeholders = null;
    LocalStorage localStorage = null;

    private Permissions perms = null;
    private Listeners listeners = null;
    private TabComplete tabComplete = null;
    private Updater updater = null;

    /**
     * Lives on the plugin object, so a disable/enable cycle through onReload does not start
     * metrics a second time.
     */
    private boolean metricsStarted = false;

    @Override
    public void onEnable() {
        /*
         * EC API needs to always be the first thing to be attached.
         */
        new EC_API(this);

        /*
        Create abstraction layer between plugin and the actual configuration file in use.
         */
        config = new Config(this).getConfigAdapter();
        // Created before the language check, so it exists even if onEnable returns early when
        // language setup fails.
        localStorage = new LocalStorage(this);

        // initiate our body of language texts
        lang = new Language(this);
        // A false init ends enabling here, and every later subsystem stays null.
        if (!lang.init()) {
            return;
        }

        listeners = new Listeners(this);
        listeners.init();

        channels = new Channels(this);

        chatAliasing = new ChatAliasing(this);
        placeholders = new Placeholders();

        perms = new Permissions(this);

        commands = new Commands(this);
        // A true result stops enabling before command-spy, tab completion, the updater and metrics
        // are set up.
        if (commands.registerCommandExecutors(config)) {
            return;
        }

        // The command-spy listener is started only when its module was not placed on the disabled
        // list.
        if (EC_API.isModuleEnabled("command-spy")) {
            EC_API.startRequiredListener("commandSpy");
        }

        // register tab completer for commands
        tabComplete = new TabComplete(this);
        tabComplete.registerTabCompleters();

        updater = new Updater(this);

        /*
        Start up metrics.
         */
        if (!metricsStarted) {
            // Metrics are set up once per plugin object, guarded by metricsStarted.
            new CustomMetrics(this).initMetrics();
            metricsStarted = true;
        }

        // The version comes from the internal config and the suffix from the language file, which
        // onEnable loaded earlier.
        Bukkit.getLogger().info(config.getPluginName() + " v" + config.getInternalConf().getVersion() + ' ' + EC_API.__("general.enabled"));
    }

    @Override
    public void onDisable() {
        // Re-reads both the config adapter and Bukkit's own plugin config from disk before
        // shutdown.
        config.reloadConfig();
        this.reloadConfig();

        // unregister listeners, background runnables and commandsMap
        if (null != commands && null != config) {
            commands.unregisterCommandExecutors(config);
        }
        if (null != perms) {
            perms.unregisterVaultServiceProvider();
        }
        if (null != listeners) {
            listeners.unregisterListeners();
        }
        if (null != updater) {
            updater.unregister();
        }

        // The adapter gets its close hook after the other subsystems have been unregistered.
        config.onClose();

        // Falls back to the fixed name EasyChat when no config adapter is present.
        Bukkit.getLogger().info(((null != config) ? config.getPluginName() + " v" + config.getInternalConf().getVersion() : "EasyChat") + ' ' + EC_API.__("general.disabled"));

        config = null;
        commands = null;
        channels = null;
        chatAliasing = null;
        placeholders = null;
        perms = null;
        listeners = null;
        updater = null;
        tabComplete = null;

        // Local storage is shut down last among the subsystems, after the others have been
        // cleared.
        localStorage.onDisable();
        localStorage = null;

        lang = null;
    }

    /**
     * Returns the adapter for interacting with the external configuration.
     *
     * @return an implementation of the config section adapter.
     */
    ConfigSectionAbstractAdapter getExternalConf() {
        return config.getConf();
    }

    /**
     * Return internal config instance.
     *
     * @return Main config adapter.
     */
    ConfigAbstractAdapter getConf() {
        return config;
    }

    /**
     * Returns an instance of language object.
     *
     * @return Project-wide method used to access language variables from the language YML file.
     */
    Language getLang() {
        return lang;
    }

    boolean getDebug() {
        return config.getDebug();
    }

    Listeners getListenerUtils() {
        return listeners;
    }

    Permissions getPermissionUtils() {
        return perms;
    }

    LocalStorage getLocalStorageUtils() {
        return localStorage;
    }

    Placeholders getPlaceholderUtils() {
        return placeholders;
    }

    Channels getChannelUtils() {
        return channels;
    }

    ChatAliasing getChatAliasingUtils() {
        return chatAliasing;
    }

    Updater getUpdater() {
        return updater;
    }

    void onReload() {
        // Disabling and then enabling runs onDisable and onEnable, so every subsystem is rebuilt
        // from the freshly loaded config.
        Bukkit.getPluginManager().disablePlugin(this);
        Bukkit.getPluginManager().enablePlugin(this);
    }

    /**
     * LOWEST priority makes this handler run before other handlers of the same event.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void reload(ECReloadEvent e) {
        String msg = e.getMessage();
        // Only a non-null empty message triggers a restart; a null message or any text leaves the
        // plugin running.
        if (null != msg && msg.isEmpty()) {
            onReload();
        }
    }

}
