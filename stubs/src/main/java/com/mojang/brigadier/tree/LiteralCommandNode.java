/* Stand-in for brigadier's LiteralCommandNode (host library, not rebuilt here): a node matched by one fixed word. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(command, requirement, redirect);
        if (literal == null || literal.isEmpty() || literal.indexOf(' ') >= 0)
            throw new IllegalArgumentException("Bad literal: '" + literal + "'");
        this.literal = literal;
    }

    @Override
    public String getName() { return literal; }
}
