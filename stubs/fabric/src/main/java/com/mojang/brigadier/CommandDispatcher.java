// Stand-in for Brigadier's CommandDispatcher, not the real library: keeps the registered command trees and runs
// a command line against them, word by word, honouring each node's requirement and argument type.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split(" +");
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = find(roots, words, 0, source, arguments);
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim());
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /** The command at the end of the first path of visible nodes that reads every word; argument values are collected on the way back. */
    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, String[] words, int index, S source,
            Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) {
                continue;
            }
            Object value;
            try {
                value = node.parse(words[index]);
            } catch (CommandSyntaxException ex) {
                error = ex;
                continue;
            }
            if (value == null) {
                continue;
            }
            Command<S> command = index == words.length - 1 ? node.getCommand()
                    : find(node.getChildren(), words, index + 1, source, arguments);
            if (command != null) {
                if (node.argumentName() != null) {
                    arguments.put(node.argumentName(), value);
                }
                return command;
            }
        }
        if (error != null) {
            throw error;
        }
        return null;
    }
}
