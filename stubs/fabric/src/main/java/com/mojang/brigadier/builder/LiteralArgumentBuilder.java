// Stand-in for Brigadier's LiteralArgumentBuilder, not the real library.
package com.mojang.brigadier.builder;

public final class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public String argumentName() {
        return null;
    }

    /**
     * Brigadier's builder has no parse; its built LiteralCommandNode does the matching.
     */
    @Override
    public Object parse(String word) {
        return word.equals(literal) ? word : null;
    }
}
