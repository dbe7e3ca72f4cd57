package com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands;

/**
 * A command of a shop item and who runs it. The text may hold %player%.
 */
public class ItemCommand
{
    private final ItemCommandExecutor executor;

    private final String command;

    public ItemCommand(ItemCommandExecutor executor, String command)
    {
        // Neither argument is checked, so a null executor or command is stored as given.
        this.executor = executor;
        this.command = command;
    }

    public ItemCommandExecutor getExecutor()
    {
        return executor;
    }

    public String getCommand()
    {
        return command;
    }

    /**
     * The command as one log entry, for example "[CONSOLE: say %player%]".
     */
    public String serialize()
    {
        // The executor prints as its enum name, so OP with "say %player%" gives "[OP: say
        // %player%]".
        return "[" + executor + ": " + command + "]";
    }
}
