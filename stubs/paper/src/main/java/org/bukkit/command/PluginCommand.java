// Stand-in for the Paper server API, not the real one: only what this project calls.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command declared in plugin.yml; the server routes typed commands to its executor. */
public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, String permission, List<String> aliases, Plugin owner) {
        super(name, usage, permission, aliases);
        this.owner = owner;
        this.executor = owner instanceof CommandExecutor pluginExecutor ? pluginExecutor : null;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** The plug-in itself until another executor is set. */
    public CommandExecutor getExecutor() {
        return executor;
    }

    public Plugin getPlugin() {
        return owner;
    }
}
