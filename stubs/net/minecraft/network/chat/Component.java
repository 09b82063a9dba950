// Stand-in for Minecraft's Component: a chat message's text and colour.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public class Component {
    private final String text;
    private ChatFormatting style;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(ChatFormatting style) {
        this.style = style;
        return this;
    }

    /** The text, with its colour in brackets before it, as the stand-in server prints it. */
    @Override
    public String toString() {
        return style == null ? text : "(" + style.name().toLowerCase(Locale.ROOT) + ") " + text;
    }
}
