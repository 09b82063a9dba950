// Stand-in for Minecraft's ChatFormatting: the colours the mod gives its messages.
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, GOLD, YELLOW, AQUA
}
