// Stand-in for Brigadier's CommandDispatcher: registers (merging) command trees, executes input and suggests
// completions. Suggestions are a simplification of the real parse+suggest: the input before its last space is
// walked like execute() does, then the text after the last space is completed from the usable children of the
// node reached (matching literals, then whatever argument providers offer, in child order without duplicates).
// A quoted or greedy argument that is still being typed across a space is therefore not completed.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the literal's tree under the root, merging it into an existing literal of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = walk(root, new StringReader(input), source, arguments, true);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        if (start > 0) {
            try {
                node = walk(root, new StringReader(input.substring(0, start - 1)), source, arguments, false);
            } catch (CommandSyntaxException e) {
                return Suggestions.empty();
            }
        }
        CommandContext<S> context = new CommandContext<>(source, arguments);
        String partial = input.substring(start).toLowerCase(Locale.ROOT);
        List<CompletableFuture<Suggestions>> parts = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(partial)) {
                    parts.add(CompletableFuture.completedFuture(new Suggestions(List.of(literal.getLiteral()))));
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try {
                    parts.add(argument.getCustomSuggestions().getSuggestions(context, new SuggestionsBuilder(input, start))
                            .exceptionally(e -> new Suggestions(List.of())));
                } catch (CommandSyntaxException | RuntimeException e) {
                    // A failing provider just offers nothing.
                }
            }
        }
        return CompletableFuture.allOf(parts.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            Set<String> merged = new LinkedHashSet<>();
            parts.forEach(part -> merged.addAll(part.join().getList()));
            return new Suggestions(new ArrayList<>(merged));
        });
    }

    /**
     * Matches the reader's remaining input below {@code node} (literals before arguments, backtracking on failure)
     * and returns the node where the input ends; with {@code needCommand} that node must have a command.
     * Parsed argument values are put into {@code arguments}.
     */
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            boolean needCommand) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (needCommand && node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            return node;
        }
        if (node != root) {
            reader.skip(); // the single space separating words; children only match up to a space or the end
        }
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort((a, b) -> Boolean.compare(!(a instanceof LiteralCommandNode), !(b instanceof LiteralCommandNode)));
        CommandSyntaxException parseError = null;
        CommandSyntaxException deeperError = null;
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> saved = new LinkedHashMap<>(arguments);
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    if (!reader.readUnquotedString().equals(literal.getLiteral())) {
                        continue;
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    Object value = argument.getType().parse(reader);
                    if (reader.getCursor() == start || (reader.canRead() && reader.peek() != ' ')) {
                        throw new CommandSyntaxException("Incorrect argument for command");
                    }
                    arguments.put(argument.getName(), value);
                }
            } catch (CommandSyntaxException e) {
                parseError = parseError == null ? e : parseError;
                continue;
            }
            try {
                return walk(child, reader, source, arguments, needCommand);
            } catch (CommandSyntaxException e) {
                arguments.clear();
                arguments.putAll(saved);
                deeperError = deeperError == null ? e : deeperError;
            }
        }
        if (deeperError != null) {
            throw deeperError;
        }
        if (parseError != null) {
            throw parseError;
        }
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command");
    }
}
