/*
 * Stand-in for the Bukkit API: org.bukkit.event.EventException.
 */
package org.bukkit.event;

/**
 * A handler threw.
 */
public class EventException extends Exception {
    private static final long serialVersionUID = 1L;

    public EventException(Throwable cause) {
        super(cause);
    }
}
