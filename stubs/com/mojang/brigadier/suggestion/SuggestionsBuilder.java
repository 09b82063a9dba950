// Stand-in for Mojang's brigadier SuggestionsBuilder: collects completions for the text from start on.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> result;

    public SuggestionsBuilder(String input, int start, List<String> result) {
        this.input = input;
        this.start = start;
        this.result = result;
    }

    public String getRemaining() {
        return input.substring(start);
    }

    /**
     * Adds the text even when it equals what was typed, which brigadier's builder skips.
     */
    public SuggestionsBuilder suggest(String text) {
        result.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(result);
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
