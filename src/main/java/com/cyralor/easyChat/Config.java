package com.cyralor.easyChat;

/**
 * Chooses the adapter that stands between the plugin and its configuration storage.
 */
final class Config {
    private final ConfigAbstractAdapter adapter;

    Config(EasyChat ec) {
        adapter = new ConfigFileAdapter(ec);
    }

    ConfigAbstractAdapter getConfigAdapter() {
        return adapter;
    }
}
