package com.cyralor.easyChat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The chat-aliasing patterns of config, in config order, each with the worlds it holds in (none
 * means all).
 */
final class ChatAliasing {
    private final String featureName = "chat-aliasing";
    private final Map<ChatPattern, List<String>> pattern_worlds = new LinkedHashMap<>();

    ChatAliasing(EasyChat ec) {
        if (EC_API.isModuleEnabled(featureName) && EC_API.configContainsKey("modules." + featureName + ".patterns")) {
            for (String pattern_name : EC_API.getConfigSectionKeys("modules." + featureName + ".patterns")) {
                String route = "modules." + featureName + ".patterns." + pattern_name;
                ChatPattern pattern = new ChatPattern(
                        Pattern.compile(EC_API.getConfigString(route + ".regex")),
                        EC_API.getConfigString(route + ".replacement-type", ""),
                        EC_API.getConfigString(route + ".replacement-value", ""),
                        EC_API.getConfigBoolean(route + ".cancel")
                );
                pattern.setResponse(EC_API.getConfigString(route + ".response"));
                pattern_worlds.put(pattern, EC_API.getConfigStringList(route + ".worlds"));
            }
        }
    }

    /**
     * Returns the first pattern, in config order, that holds in the world and is found in the
     * message, else null.
     */
    ChatPattern message_matches_pattern(String world, String message) {
        for (Map.Entry<ChatPattern, List<String>> entry : pattern_worlds.entrySet()) {
            if ((entry.getValue().isEmpty() || entry.getValue().contains(world)) && entry.getKey().getPattern().matcher(message).find()) {
                return entry.getKey();
            }
        }
        return null;
    }
}
