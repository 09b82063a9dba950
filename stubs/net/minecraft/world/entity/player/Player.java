// Stand-in for Minecraft's Player: the entity type that player events carry; ServerPlayer holds the state.
package net.minecraft.world.entity.player;

public abstract class Player {
}
