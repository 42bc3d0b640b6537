// Stand-in for the Bukkit API: one provider per service.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();

    /**
     * Overwrites earlier providers; Bukkit keeps several, ranked by priority.
     */
    public <T> void register(Class<T> service, T provider) { providers.put(service, provider); }

    public <T> T load(Class<T> service) { return service.cast(providers.get(service)); }

    public void unregister(Object provider) { providers.values().remove(provider); }
}
