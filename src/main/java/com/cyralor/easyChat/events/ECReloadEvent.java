/*
 * Holds an optional message for a reload request; Bukkit finds the event's listeners through the
 * static HandlerList that getHandlerList returns.
 */
package com.cyralor.easyChat.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired to reload EasyChat; EasyChat reloads itself for an empty message.
 */
public class ECReloadEvent extends Event {

    private final String message;

    /**
     * One list for every instance, so listeners registered for the class hear every event of it.
     */
    private static final HandlerList handlers = new HandlerList();

    public ECReloadEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
