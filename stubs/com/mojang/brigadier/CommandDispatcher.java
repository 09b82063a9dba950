// Stand-in for Mojang's brigadier CommandDispatcher: holds the registered command tree, parses a
// command line against it for a source, runs the command it reaches and lists completions.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs a command line without its leading slash. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(ArgumentBuilder<S, ?> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command");
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw error;
            }
            return node.getCommand();
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
            }
            reader.skip();
        }
        // A literal matching the next word is the only candidate; otherwise the arguments are tried.
        String word = reader.getRemaining().split(" ", -1)[0];
        List<ArgumentBuilder<S, ?>> candidates = node.getArguments().stream()
                .filter(child -> child instanceof LiteralArgumentBuilder && child.getName().equals(word)).toList();
        if (candidates.isEmpty()) {
            candidates = node.getArguments().stream().filter(child -> !(child instanceof LiteralArgumentBuilder)).toList();
        }
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> child : candidates) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            try {
                arguments.put(child.getName(), child.parse(reader));
                return parse(child, reader, source, arguments);
            } catch (CommandSyntaxException exception) {
                error = exception;
                reader.setCursor(start);
            }
        }
        throw error;
    }

    /** Lists the completions for the last word of a partial command line without its leading slash. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        List<String> result = new ArrayList<>();
        suggest(root, new StringReader(input), source, new HashMap<>(), result);
        return result;
    }

    private void suggest(ArgumentBuilder<S, ?> node, StringReader reader, S source, Map<String, Object> arguments, List<String> result) throws CommandSyntaxException {
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            if (!child.getRequirement().test(source)) {
                continue;
            }
            try {
                arguments.put(child.getName(), child.parse(reader));
                if (reader.canRead() && reader.peek() == ' ') {
                    // This node is complete: the completions come from further along the line.
                    reader.skip();
                    suggest(child, reader, source, arguments, result);
                    reader.setCursor(start);
                    continue;
                }
            } catch (CommandSyntaxException exception) {
                // Text that does not parse yet may still be the start of what this node takes.
            }
            child.listSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(reader.getString(), start, result));
            reader.setCursor(start);
        }
    }
}
