// Stand-in for Brigadier's com.mojang.brigadier.builder.ArgumentBuilder: builds a command node and its children.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import org.jspecify.annotations.Nullable;

/** A node under construction: its children ({@link #then}) and its command ({@link #executes}). */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private @Nullable Command<S> command;

    protected abstract T getThis();

    /** Adds a child node; one with the same name is merged. */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.addChild(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected @Nullable Command<S> getCommand() {
        return command;
    }

    public abstract CommandNode<S> build();

    /** The built node with the children added. */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        arguments.getChildren().forEach(node::addChild);
        return node;
    }
}
