// Stand-in for Minecraft's Registry: only its type is used, to name the dimension registry's key.
package net.minecraft.core;

public interface Registry<T> {
}
