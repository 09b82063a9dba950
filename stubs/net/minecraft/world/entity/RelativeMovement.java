// Stand-in for Minecraft's RelativeMovement: the axes a teleport may take as relative. The mod
// always teleports to absolute coordinates, so the stand-in has none.
package net.minecraft.world.entity;

public enum RelativeMovement {
}
