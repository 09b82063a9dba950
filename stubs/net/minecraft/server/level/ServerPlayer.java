// Stand-in for Minecraft's ServerPlayer: a player's profile, place, rotation, respawn point and
// permission level; what it is told is printed by the server.
package net.minecraft.server.level;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private final GameProfile gameProfile;
    private ServerLevel level;
    private Vec3 position;
    private float yRot;
    private float xRot;
    private ResourceKey<Level> respawnDimension;
    private BlockPos respawnPosition;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        this.server = server;
        this.gameProfile = gameProfile;
        this.level = level;
        BlockPos spawn = level.getSharedSpawnPos();
        this.position = new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    /** Walks or is carried there, without a teleport. */
    public void moveTo(ServerLevel level, double x, double y, double z) {
        this.level = level;
        this.position = new Vec3(x, y, z);
    }

    /**
     * The relative-movement set is ignored, so coordinates are always taken as absolute, and the
     * call always returns true.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relativeMovements, float yRot, float xRot) {
        moveTo(level, x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        server.log(String.format(Locale.ROOT, "%s teleported to %s %.2f %.2f %.2f", gameProfile.getName(), level.dimension().location(), x, y, z));
        return true;
    }

    /**
     * Only the dimension and position are kept; angle, forced and sendMessage are ignored, where
     * the real method also stores the angle and forced flag and can tell the player.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos position, float angle, boolean forced, boolean sendMessage) {
        this.respawnDimension = dimension;
        this.respawnPosition = position;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    /**
     * Uses the level from setPermissionLevel, 0 until it is set, where the real player takes it
     * from the server's operator list.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    public void sendSystemMessage(Component message) {
        server.log("[" + gameProfile.getName() + "] " + message);
    }
}
