// Small working replacement for Brigadier (com.mojang.brigadier): holds the command tree and parses/executes command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds the literal to the root (merging into an existing one of the same name) and returns the node in the tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Returns the node now under the root, merged with any existing literal of that name,
        // whereas Brigadier's register returns the freshly built node.
        CommandNode<S> inTree = root.getChild(built.getName());
        return inTree instanceof LiteralCommandNode ? (LiteralCommandNode<S>) inTree : built;
    }

    /** Parses the whole line (no leading slash) and runs the command of the last matched node. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parseNodes(root, new StringReader(input), source, Collections.emptyMap(), null);
        StringReader reader = parse.reader;
        if (reader.canRead()) {
            if (!parse.errors.isEmpty()) {
                CommandSyntaxException best = null;
                // Throws the child error that reaches furthest, whereas Brigadier throws a child
                // error only when there is exactly one and otherwise a generic unknown command or
                // argument error.
                for (CommandSyntaxException e : parse.errors.values()) {
                    if (best == null || e.getCursor() > best.getCursor()) best = e;
                }
                throw best;
            }
            throw new CommandSyntaxException(parse.node == null ? "Unknown command" : "Incorrect argument for command",
                    input, reader.getCursor());
        }
        if (parse.node == null) {
            throw new CommandSyntaxException("Unknown command", input, reader.getCursor());
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        // Runs just this node's command, whereas Brigadier would also follow redirects and forks
        // here.
        return command.run(new CommandContext<>(source, parse.arguments));
    }

    /** Result of parsing up to some node: last matched node (null = none), arguments so far, reader position, child errors. */
    private static final class Parse<S> {
        final CommandNode<S> node;
        final Map<String, Object> arguments;
        final StringReader reader;
        final Map<CommandNode<S>, CommandSyntaxException> errors;

        Parse(CommandNode<S> node, Map<String, Object> arguments, StringReader reader,
              Map<CommandNode<S>, CommandSyntaxException> errors) {
            this.node = node;
            this.arguments = arguments;
            this.reader = reader;
            this.errors = errors;
        }
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, S source,
                                Map<String, Object> arguments, CommandNode<S> matched) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : relevantChildren(node, original, source)) {
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (child instanceof ArgumentCommandNode) childArguments.put(child.getName(), value);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, source, childArguments, child));
            } else {
                potentials.add(new Parse<>(child, childArguments, reader, new LinkedHashMap<>()));
            }
        }
        if (potentials.isEmpty()) return new Parse<>(matched, arguments, original, errors);
        // Prefer parses that consumed the whole input, then parses without errors; otherwise keep sibling order.
        potentials.sort(Comparator.<Parse<S>>comparingInt(p -> p.reader.canRead() ? 1 : 0)
                .thenComparingInt(p -> p.errors.isEmpty() ? 0 : 1));
        return potentials.get(0);
    }

    /** A usable literal matching the next word wins alone; otherwise all usable argument children, in order. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader, S source) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            // An unusable literal is skipped so argument children can still match, whereas
            // Brigadier picks the literal by name first and, if the source cannot use it, tries
            // nothing else.
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode) {
                if (((LiteralCommandNode<S>) child).matches(reader)) return List.of(child);
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
