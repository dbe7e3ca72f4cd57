/*
 * Stand-in for the Bukkit API: org.bukkit.event.Event.
 */
package org.bukkit.event;

/**
 * Something that happened, handed to the listeners registered for its class.
 */
public abstract class Event {
    private String name;

    /**
     * @return the listeners of this event's class
     */
    public abstract HandlerList getHandlers();

    public String getEventName() {
        if (name == null) {
            name = getClass().getSimpleName();
        }
        return name;
    }
}
