/* Stand-in for brigadier's CommandDispatcher (host library, not rebuilt here): holds the command tree and runs an input line of space-separated literals against it, following redirects. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.*;
import java.util.*;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Builds the command and adds it under the root (merging with a registered command of the same name). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        CommandNode<S> stored = root.getChild(node.getName());
        return stored instanceof LiteralCommandNode<S> l ? l : node;
    }

    /** Runs one input line: each word must name a child the source may use, counted from the root, and the words after a redirecting node are looked up among its target's children. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> ctx = parse(input, source);
        CommandNode<S> last = ctx.getNodes().get(ctx.getNodes().size() - 1);
        return last.getCommand().run(ctx);
    }

    /** Matches the input to its nodes; the returned context ends on a node with a command. */
    public CommandContext<S> parse(String input, S source) throws CommandSyntaxException {
        List<CommandNode<S>> nodes = new ArrayList<>();
        CommandNode<S> node = root;
        int pos = 0, n = input.length();
        while (pos < n && input.charAt(pos) == ' ') pos++;
        if (pos >= n) throw new CommandSyntaxException("Unknown command: empty input", input, 0);
        while (pos < n) {
            int end = input.indexOf(' ', pos);
            if (end < 0) end = n;
            String word = input.substring(pos, end);
            CommandNode<S> from = node;
            for (int hops = 0; from.getRedirect() != null && hops < 64; hops++) from = from.getRedirect();
            CommandNode<S> child = from.getChild(word);
            if (child == null || !child.canUse(source)) {
                throw new CommandSyntaxException((node == root ? "Unknown command: " : "Incorrect argument for command: ") + word, input, pos);
            }
            nodes.add(child);
            node = child;
            pos = end;
            while (pos < n && input.charAt(pos) == ' ') pos++;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input.trim(), input, n);
        return new CommandContext<>(source, input, nodes);
    }
}
