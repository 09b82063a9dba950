// Stand-in for Mojang's brigadier CommandSyntaxException: its message is what the player sees.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
