// Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: the command tree, parsing and running lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * Holds the registered trees. A line is read word by word from the root: literal children are
 * tried before argument children, one space separates nodes, and the node reached at the end of
 * the line runs its command.
 */
public final class CommandDispatcher<S> {

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the tree under the root, merged with a registered tree of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses the line and runs the matched command with the source. A line that matches no
     * complete command throws, with the last argument's own error when an argument failed to parse.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<CommandSyntaxException> errors = new ArrayList<>();
        Match<S> match = match(root, new StringReader(input), Map.of(), errors);
        if (match == null) {
            throw errors.isEmpty() ? new CommandSyntaxException("Unknown or incomplete command", input, input.length())
                    : errors.getLast();
        }
        // No node requirement is checked; Brigadier skips nodes the source cannot use.
        return match.command().run(new CommandContext<>(source, match.arguments()));
    }

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {
    }

    /** The first complete path below {@code node}; argument parse errors on the way go to {@code errors}. */
    private @Nullable Match<S> match(CommandNode<S> node, StringReader reader, Map<String, Object> arguments,
                                     List<CommandSyntaxException> errors) {
        if (!reader.canRead()) {
            Command<S> command = node.getCommand();
            return command == null ? null : new Match<>(command, arguments);
        }
        // If a matching literal leads to no command, argument children are tried next; Brigadier
        // then tries only that literal.
        for (CommandNode<S> child : node.getChildren().stream()
                .sorted(Comparator.comparing(c -> !(c instanceof LiteralCommandNode))).toList()) {
            StringReader next = new StringReader(reader);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                child.parse(next, parsed);
            } catch (CommandSyntaxException e) {
                if (!(child instanceof LiteralCommandNode)) {
                    errors.add(e);
                }
                continue;
            }
            if (next.canRead()) {
                // One space, then more to read: a trailing space leaves the command incomplete.
                if (next.peek() != ' ') {
                    continue;
                }
                next.skip();
                if (!next.canRead()) {
                    continue;
                }
            }
            Match<S> found = match(child, next, parsed, errors);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
