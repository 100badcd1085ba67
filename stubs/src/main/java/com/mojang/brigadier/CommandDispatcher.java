// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses a line against it and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Failure failure = new Failure();
        Match<S> match = walk(root, new StringReader(input), source, new LinkedHashMap<>(), failure);
        if (match == null) {
            throw failure.exception(input);
        }
        // Only the matched node's command runs once, with no redirects or forks as in real
        // brigadier.
        return match.node().getCommand().run(new CommandContext<>(source, match.arguments()));
    }

    private Match<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
            Failure failure) {
        // Literal children are tried before argument children, and the arguments are still tried
        // when a matching literal's branch fails further on; real brigadier tries only the
        // matching literal.
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> && child.canUse(source)) {
                candidates.add(child);
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> && child.canUse(source)) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            failure.offer(null, reader.getCursor());
            return null;
        }
        for (CommandNode<S> child : candidates) {
            StringReader next = new StringReader(reader.getString());
            next.setCursor(reader.getCursor());
            Map<String, Object> parsed = new LinkedHashMap<>(arguments);
            try {
                child.parse(next, parsed);
                if (next.canRead() && next.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data: "
                            + next.context(next.getCursor()));
                }
            } catch (CommandSyntaxException e) {
                failure.offer(child instanceof ArgumentCommandNode<S, ?> ? e : null, reader.getCursor());
                continue;
            }
            if (!next.canRead()) {
                if (child.getCommand() != null) {
                    return new Match<>(child, parsed);
                }
                failure.offer(null, next.getCursor());
                continue;
            }
            next.skip();
            Match<S> match = walk(child, next, source, parsed, failure);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    private static final class Failure {
        private CommandSyntaxException error;
        private int cursor = -1;

        void offer(CommandSyntaxException e, int at) {
            if (at > cursor || at == cursor && error == null && e != null) {
                cursor = at;
                error = e;
            }
        }

        CommandSyntaxException exception(String input) {
            if (error != null) {
                return error;
            }
            int at = Math.max(0, cursor);
            int end = input.indexOf(' ', at);
            StringReader reader = new StringReader(input);
            return new CommandSyntaxException("Unknown or incomplete command at position " + at + ": "
                    + reader.context(end < 0 ? input.length() : end));
        }
    }
}
