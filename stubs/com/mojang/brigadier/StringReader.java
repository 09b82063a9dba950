// Stand-in for Mojang's brigadier StringReader: a cursor over a command line, read by the argument types.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space or the end. */
    public String readUnquotedString() {
        // Stops only at a space; brigadier also stops at any character other than letters, digits
        // and _ - . +.
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** Reads a word, or text in double quotes where \" and \\ stand for " and \. */
    public String readString() throws CommandSyntaxException {
        // Brigadier also starts quotes with ' and throws on other escapes.
        if (!canRead() || peek() != '"') {
            return readUnquotedString();
        }
        StringBuilder result = new StringBuilder();
        for (skip(); canRead(); skip()) {
            char c = peek();
            if (c == '"') {
                skip();
                return result.toString();
            }
            if (c == '\\' && cursor + 1 < string.length()) {
                skip();
                c = peek();
            }
            result.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    public float readFloat() throws CommandSyntaxException {
        String text = readUnquotedString();
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Invalid float '" + text + "'");
        }
    }
}
