package com.zalroro.minevid.dtlTraders.data.configs;

import com.zalroro.minevid.dtlTraders.Main;

/**
 * The player messages in messages.yml. A message is raw text with '&' colour codes, and an empty
 * message is not sent.
 */
public class MessagesConfig extends Config {

    public MessagesConfig(Main plugin) {
        super(plugin, "messages.yml", false);
    }

    /**
     * Gets a message. Keys missing from the file fall back to the bundled messages.yml.
     * @param key The key, for example "General.no-permission"
     * @return The message, or "" if no file has the key
     */
    public String getMessage(String key) {
        String message = get().getString(key);
        // Callers never get null; an empty string stands for no message.
        return message == null ? "" : message;
    }
}
