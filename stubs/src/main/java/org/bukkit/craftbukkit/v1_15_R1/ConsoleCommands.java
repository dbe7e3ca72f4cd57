/*
 * Part of the stand-in server: the registry of console lines. Other stand-ins add their own lines
 * with register.
 */
package org.bukkit.craftbukkit.v1_15_R1;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Console lines by their first word. A line "word rest" runs the handler of word with rest (the
 * text after the word, trimmed; "" when there is none). After the handler, the server runs one
 * tick unless the handler asked for another count with {@link CraftServer#setTicksAfterLine}.
 */
public final class ConsoleCommands {
    /**
     * What a console line does.
     */
    public interface Handler {
        /**
         * @param server the server; print, getCurrentPlayer and requirePlayer help
         * @param args the text after the line's first word
         */
        void run(CraftServer server, String args);
    }

    private static final Map<String, Handler> HANDLERS = new LinkedHashMap<String, Handler>();
    private static final Map<String, String> USAGES = new LinkedHashMap<String, String>();

    static {
        BuiltInConsoleLines.registerAll();
    }

    private ConsoleCommands() {
    }

    /**
     * Adds or replaces a console line.
     * @param word the first word of the line
     * @param usage the line's form for "help", such as "give &lt;MATERIAL&gt; [amount]"
     * @param handler what it does
     */
    public static synchronized void register(String word, String usage, Handler handler) {
        HANDLERS.put(word, handler);
        USAGES.put(word, usage);
    }

    /**
     * @return the handler of the word, or null
     */
    public static synchronized Handler get(String word) {
        return HANDLERS.get(word);
    }

    /**
     * @return each word's usage, in registration order
     */
    public static synchronized Map<String, String> usages() {
        return new LinkedHashMap<String, String>(USAGES);
    }
}
