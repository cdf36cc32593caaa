/* Stand-in for brigadier's CommandContext (host library, not rebuilt here): the source, the input and the nodes one run went through. */
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final List<CommandNode<S>> nodes;

    public CommandContext(S source, String input, List<CommandNode<S>> nodes) {
        this.source = source;
        this.input = input;
        this.nodes = List.copyOf(nodes);
    }

    public S getSource() { return source; }

    /** The literal nodes matched, in input order. */
    public List<CommandNode<S>> getNodes() { return nodes; }
}
