/* Stand-in for brigadier's RootCommandNode (host library, not rebuilt here): the nameless root holding the registered commands. */
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true, null);
    }

    @Override
    public String getName() { return ""; }
}
