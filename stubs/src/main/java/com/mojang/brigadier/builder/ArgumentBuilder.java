// Stand-in for Brigadier's ArgumentBuilder: fluent children/requirement/command setup that builds a tree node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement;

    /** Builds the child right away, as the real library does. */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument.build());
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return command;
    }

    /** Null unless requires() was called. */
    public Predicate<S> getRequirement() {
        return requirement;
    }

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /** Adds the children collected by then() to a freshly built node. */
    protected <N extends CommandNode<S>> N addChildrenTo(N node) {
        arguments.forEach(node::addChild);
        return node;
    }
}
