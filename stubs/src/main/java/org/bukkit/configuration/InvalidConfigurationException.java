/*
 * Stand-in for the Bukkit API: org.bukkit.configuration.InvalidConfigurationException.
 */
package org.bukkit.configuration;

/**
 * The text is not a valid configuration.
 */
public class InvalidConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Bukkit also has a no-argument constructor and one taking a message with a cause.
     */
    public InvalidConfigurationException(String msg) {
        super(msg);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}
