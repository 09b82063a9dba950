// Stand-in for Mojang's brigadier Suggestions: the completions offered for the text being typed.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> list) {
}
