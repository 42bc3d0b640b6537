/*
 * Holds one chat channel's settings, read from the configuration when the channel is built, plus
 * each player's last accepted message time for the cooldown check. The constructor reads every
 * option from one config route: the channel's own section under modules.channels.setup, or another
 * route passed in. It then turns the format section into a chat JSON string and a plain-text copy.
 * After construction the settings are only read through getters, while check_cooldown both reads
 * and updates the per-player timestamps.
 */
package com.cyralor.easyChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;

public final class Channel {
    private String name;
    private String shortcut = "";
    private String color = "";
    private String one_time_msg_pattern = "";
    private Boolean auto_subscribe_newcomers = false;
    private String format = "";
    private String format_clear = "";
    private Integer distance = 0;
    private Integer hear_over_solid_blocks_distance = -1;
    private List<String> excluded_worlds = new ArrayList<>();
    private Boolean invert_excluded_worlds = false;
    private List<String> join_permissions = new ArrayList<>();
    private List<String> subscribe_permissions = new ArrayList<>();
    private List<String> one_time_msg_permissions = new ArrayList<>();
    private String password = "";
    private Integer cooldown = 0;
    private Boolean muted = false;
    private Boolean subscriptions_allowed = true;
    private List<UUID> banlist = new ArrayList<>();
    private List<UUID> mutelist = new ArrayList<>();
    /**
     * Last accepted message time per player, in the units returned by Utils.getUnixTimestamp; only
     * check_cooldown reads or writes it, and no entry is ever removed.
     */
    private Map<UUID, Integer> last_msg = new HashMap<>();

    Channel(String name, String... alt_config_route) {
        this.name = name;
        // Only the first extra argument is used as the route; with none given, a channel named
        // global reads from modules.channels.setup.global.
        String config_route = (null == alt_config_route || 0 >= alt_config_route.length) ? "modules.channels.setup." + this.name : alt_config_route[0];

        // Each option hands its field's initial value to EC_API.validateConfigOptionValue together
        // with the option's path and the channel name. The result is cast to the field's type, so
        // a value of another type ends the constructor with a ClassCastException.
        this.shortcut = (String) EC_API.validateConfigOptionValue(this.shortcut, config_route + ".shortcut", this.name);
        this.color = (String) EC_API.validateConfigOptionValue(this.color, config_route + ".color", this.name);

        this.auto_subscribe_newcomers = (Boolean) EC_API.validateConfigOptionValue(this.auto_subscribe_newcomers, config_route  + ".auto-subscribe-newcomers", this.name);

        this.one_time_msg_pattern = (String) EC_API.validateConfigOptionValue(this.one_time_msg_pattern, config_route  + ".one-time-channel-msg-character", this.name);

        this.distance = (Integer) EC_API.validateConfigOptionValue(this.distance, config_route + ".distance", this.name);

        this.hear_over_solid_blocks_distance = (Integer) EC_API.validateConfigOptionValue(this.hear_over_solid_blocks_distance, config_route  + ".hear-over-solid-blocks-distance", this.name);

        this.excluded_worlds = (List) EC_API.validateConfigOptionValue(this.excluded_worlds, config_route + ".do-not-use-in-these-worlds", this.name);
        this.invert_excluded_worlds = (Boolean) EC_API.validateConfigOptionValue(this.invert_excluded_worlds, config_route + ".do-not-use-works-as-whitelist", this.name);

        this.join_permissions = (List) EC_API.validateConfigOptionValue(this.join_permissions, config_route + ".join-permissions", this.name);

        this.subscribe_permissions = (List) EC_API.validateConfigOptionValue(this.subscribe_permissions, config_route + ".subscribe-permissions", this.name);
        this.one_time_msg_permissions = (List) EC_API.validateConfigOptionValue(this.one_time_msg_permissions, config_route + ".one-time-msg-permissions", this.name);

        this.password = (String) EC_API.validateConfigOptionValue(this.password, config_route + ".password", this.name);

        this.cooldown = (Integer) EC_API.validateConfigOptionValue(this.cooldown, config_route  + ".cooldown", this.name);

        this.muted = (Boolean) EC_API.validateConfigOptionValue(this.muted, config_route + ".muted", this.name);

        this.subscriptions_allowed = (Boolean) EC_API.validateConfigOptionValue(this.subscriptions_allowed, config_route + ".subscriptions", this.name);

        this.banlist = (List) EC_API.validateConfigOptionValue(this.banlist, config_route  + ".bans", this.name);

        this.mutelist = (List) EC_API.validateConfigOptionValue(this.mutelist, config_route + ".mutes", this.name);

        // had_json_properties records whether any part carried an insertion, hover or click key;
        // it decides below between a single JSON text object and a JSON array of parts.
        boolean had_json_properties = false;
        String current_click_cmd = "";
        List<String> message_part_texts = new ArrayList<>();

        try {
            // Each key of the format section is itself the visible text of one part, and its child
            // keys give that part's options. A part &a[G] with a hover child x builds
            // {"text":"&a[G]","hoverEvent":{"action":"show_text","value":"x"}}.
            for (String message_part : EC_API.getConfigSectionKeys(config_route + ".format")) {
                message_part_texts.add(message_part);
                List<String> final_format = new ArrayList<>();
                final_format.add("{\"text\":\"" + message_part + "\"");
                for (String json_option : EC_API.getConfigSectionKeys(config_route + ".format." + message_part)) {
                    switch (json_option) {
                        case "insertion":
                            final_format.add("\"insertion\":\"" + EC_API.getConfigString(config_route + ".format." + message_part + "." + json_option) + "\"");
                            had_json_properties = true;
                            break;
                        case "hover":
                            final_format.add("\"hoverEvent\":{\"action\":\"show_text\",\"value\":\"" + EC_API.getConfigString(config_route + ".format." + message_part + "." + json_option) + "\"}");
                            had_json_properties = true;
                            break;
                        case "click":
                            // The flag is set before the action is read, so an unknown action
                            // still makes the format an array even though no clickEvent is added
                            // for it.
                            had_json_properties = true;
                            // only the first click action is used
                            String click_event_embedded_action = EC_API.getConfigSectionKeys(config_route + ".format." + message_part + "." + json_option).iterator().next();
                            switch (click_event_embedded_action) {
                                case "suggest":
                                    final_format.add("\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"" + EC_API.getConfigString(config_route + ".format." + message_part + "." + json_option + "." + click_event_embedded_action) + "\"}");
                                    break;
                                case "command":
                                    current_click_cmd = EC_API.getConfigString(config_route + ".format." + message_part + "." + json_option + "." + click_event_embedded_action);
                                    // A command without a leading slash gets one, so spawn becomes
                                    // /spawn.
                                    if (!current_click_cmd.startsWith("/")) {
                                        current_click_cmd = "/" + current_click_cmd;
                                    }
                                    final_format.add("\"clickEvent\":{\"action\":\"run_command\",\"value\":\"" + current_click_cmd + "\"}");
                                    break;
                                case "url":
                                    current_click_cmd = EC_API.getConfigString(config_route + ".format." + message_part + "." + json_option + "." + click_event_embedded_action);
                                    final_format.add("\"clickEvent\":{\"action\":\"open_url\",\"value\":\"" + current_click_cmd + "\"}");
                                    break;
                                case "clipboard":
                                    // The copied value is the part's own text run through
                                    // Utils.remove_ampersand_chat_color_values; any value given
                                    // under clipboard is not read.
                                    current_click_cmd = Utils.remove_ampersand_chat_color_values(message_part);
                                    final_format.add("\"clickEvent\":{\"action\":\"copy_to_clipboard\",\"value\":\"" + current_click_cmd + "\"}");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (!final_format.isEmpty()) {
                    // Parts are joined with commas, so after two parts the field holds
                    // {...},{...}, ready to be wrapped as an array below.
                    this.format += ("".equals(this.format) ? "" : ",") + Utils.implode(final_format, ",") + "}";
                }
            }

            // Without any options only the part texts matter, so they are concatenated into one
            // text object: parts [A] and " hi" give {"text":"[A] hi"} after colour translation.
            if (! had_json_properties) {
                String imploded = Utils.implode(message_part_texts, "");
                this.format = "{\"text\":\"" + ChatColor.translateAlternateColorCodes('&', imploded) + "\"}";
                this.format_clear = imploded;
            } else {
                // wrap all
                this.format = ChatColor.translateAlternateColorCodes('&', "[\"\"," + this.format + "]");
                this.format_clear = Utils.implode(message_part_texts, "");
            }
        } catch (NullPointerException ex) {
            // assume simple unparseable string
            this.format = "{\"text\":\"" + ChatColor.translateAlternateColorCodes('&', EC_API.getConfigString(config_route + ".format")) + "\"}";
            this.format_clear = EC_API.getConfigString(config_route + ".format");
        }
    }

    /**
     * Returns 0 when the player may send now, recording the current time. Otherwise it returns the
     * time left without updating the record, so blocked attempts do not extend the wait. With
     * cooldown 5 and a last accepted message at 100, a call at 102 returns 3, and a call at 105
     * returns 0 and stores 105. A cooldown of 0 returns 0 without touching last_msg.
     */
    public int check_cooldown(UUID player) {
        if (this.cooldown == 0) {
            return 0;
        }
        if (this.last_msg.containsKey(player)) {
            if (Utils.getUnixTimestamp() >= (this.last_msg.get(player) + this.cooldown)) {
                this.last_msg.put(player, Utils.getUnixTimestamp());
                return 0;
            } else {
                return this.last_msg.get(player) + this.cooldown - Utils.getUnixTimestamp();
            }
        } else {
            this.last_msg.put(player, Utils.getUnixTimestamp());
            return 0;
        }
    }

    public String getName() {
        return name;
    }

    public String getShortcut() {
        return shortcut;
    }

    public String getColor() {
        return color;
    }

    public List<String> getSubscribe_permissions() {
        return subscribe_permissions;
    }

    public List<String> getOne_time_msg_permissions() {
        return one_time_msg_permissions;
    }

    public String getOne_time_msg_pattern() {
        return one_time_msg_pattern;
    }

    public boolean getAuto_subscribe_newcomers() {
        return auto_subscribe_newcomers;
    }

    public String getFormat() {
        return format;
    }

    public String getFormat_clear() {
        return format_clear;
    }

    public int getDistance() {
        return distance;
    }

    public int getHear_over_solid_blocks_distance() {
        return hear_over_solid_blocks_distance;
    }

    public List<String> getExcluded_worlds() {
        return excluded_worlds;
    }

    public boolean getInvert_excluded_worlds() {
        return invert_excluded_worlds;
    }

    public List<String> getJoin_permissions() {
        return join_permissions;
    }

    public String getPassword() {
        return password;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean getSubscriptions_allowed() {
        return subscriptions_allowed;
    }

    /**
     * Returns the channel's own list, so changes a caller makes to it change this channel's bans;
     * the other list getters behave the same way.
     */
    public List<UUID> getBanlist() {
        return banlist;
    }

    public List<UUID> getMutelist() {
        return mutelist;
    }
}
