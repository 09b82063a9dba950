/*
 * Captures a player's dimension id, position and rotation as an immutable value, and renders it as
 * one readable line with every number at two decimals.
 */
package dev.raldalia.firstjoinspawn;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

public record TeleportTarget(String world, double x, double y, double z, float yaw, float pitch) {
    public static TeleportTarget fromPlayer(final ServerPlayer player) {
        // Yaw comes from the Y rotation and pitch from the X rotation.
        return new TeleportTarget(
                player.serverLevel().dimension().location().toString(),
                player.getX(),
                player.getY(),
                player.getZ(),
                player.getYRot(),
                player.getXRot()
        );
    }

    public String describe() {
        return this.world + " @ "
                + trim(this.x) + " "
                + trim(this.y) + " "
                + trim(this.z)
                + " yaw=" + trim(this.yaw)
                + " pitch=" + trim(this.pitch);
    }

    private static String trim(final double value) {
        // Floats are widened to double here. Locale.ROOT keeps a dot as the decimal separator, so
        // 64.0 always gives "64.00".
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
