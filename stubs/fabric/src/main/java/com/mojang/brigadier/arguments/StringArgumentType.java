// Stand-in for Brigadier's StringArgumentType, not the real library: only the single-word form.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /** A word is made of letters, digits and _ - . + only. */
    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (!word.chars().allMatch(c -> Character.isLetterOrDigit(c) && c < 128 || "_-.+".indexOf(c) >= 0)) {
            throw new CommandSyntaxException("Invalid characters in word: " + word);
        }
        return word;
    }
}
