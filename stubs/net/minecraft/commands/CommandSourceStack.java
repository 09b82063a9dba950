// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console when the
// player is null), at which permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** The player's position, or the overworld spawn for the console. */
    public Vec3 getPosition() {
        if (player != null) {
            return player.position();
        }
        BlockPos spawn = server.overworld().getSharedSpawnPos();
        return new Vec3(spawn.getX(), spawn.getY(), spawn.getZ());
    }

    /**
     * allowLogging is ignored here; Minecraft also relays such feedback to operators when it is
     * true.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        // Recolours the passed message itself; Minecraft wraps it in a new red component instead.
        sendSystemMessage(message.withStyle(ChatFormatting.RED));
    }

    private void sendSystemMessage(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.sendSystemMessage(message);
        }
    }
}
