/*
 * Runs delayed teleports. start records the player's position and dimension with an 80-tick
 * countdown. tick must be called by the caller every server tick; it walks the pending map, drops
 * players who went offline or moved, and announces each new whole second. When the countdown ends,
 * the entry is removed and the resolver is asked for a destination. That destination is rechecked
 * with RandomTeleport.findSafeFeet before SpawnTeleporter moves the player. A second start for the
 * same player replaces the earlier entry because the map is keyed by UUID.
 */
package dev.raldalia.firstjoinspawn;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class PendingTeleportManager {
	/**
	 * 80 ticks is four seconds at 20 ticks per second, which matches the first "4..." message and
	 * the lastAnnouncedSecond of 4 passed in start.
	 */
	private static final int COUNTDOWN_TICKS = 80;
	/**
	 * Squared distance, so the player may drift up to 0.1 blocks from the start point before the
	 * teleport is cancelled.
	 */
	private static final double MOVE_CANCEL_DISTANCE_SQR = 0.01D;

	/**
	 * A LinkedHashMap iterates in the order players first started a teleport.
	 */
	private final Map<UUID, PendingTeleport> pending = new LinkedHashMap<>();

	public void start(ServerPlayer player, String label, TeleportResolver resolver) {
		pending.put(player.getUUID(), new PendingTeleport(player.position(), player.serverLevel().dimension().location().toString(), COUNTDOWN_TICKS, 4, label, resolver));
		player.sendSystemMessage(Component.literal("You will be teleported in 4...").withStyle(ChatFormatting.YELLOW));
	}

	public void tick(MinecraftServer server) {
		// An explicit iterator lets entries be removed during the loop without a
		// ConcurrentModificationException.
		Iterator<Map.Entry<UUID, PendingTeleport>> iterator = pending.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, PendingTeleport> entry = iterator.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			// The player is no longer online, so the entry is dropped without a message.
			if (player == null) {
				iterator.remove();
				continue;
			}

			PendingTeleport teleport = entry.getValue();
			if (hasMoved(player, teleport)) {
				player.sendSystemMessage(Component.literal("Teleport cancelled because you moved.").withStyle(ChatFormatting.RED));
				iterator.remove();
				continue;
			}

			teleport.ticksLeft--;
			// Round remaining ticks up to whole seconds for the countdown messages.
			int secondsLeft = (teleport.ticksLeft + 19) / 20;
			// Example: ticksLeft 60 gives (60+19)/20 = 3, which is announced once because
			// lastAnnouncedSecond drops to 3. Ticks 59 down to 41 also give 3 and are skipped. A
			// secondsLeft of 0 is never announced.
			if (secondsLeft > 0 && secondsLeft < teleport.lastAnnouncedSecond) {
				teleport.lastAnnouncedSecond = secondsLeft;
				player.sendSystemMessage(Component.literal(secondsLeft + "...").withStyle(ChatFormatting.YELLOW));
			}

			if (teleport.ticksLeft <= 0) {
				// The entry is removed before resolving, so it is gone whether the teleport below
				// succeeds or is cancelled.
				iterator.remove();
				TeleportPlan plan = teleport.resolver.resolve(player);
				if (plan == null) {
					player.sendSystemMessage(Component.literal("Teleport cancelled because no safe destination was found.").withStyle(ChatFormatting.RED));
					continue;
				}

				// The check uses the floored plan coordinates. findSafeFeet also accepts a spot up
				// to three blocks above or below, but the player is still moved to the plan's
				// exact coordinates.
				if (RandomTeleport.findSafeFeet(plan.level(), (int) Math.floor(plan.x()), (int) Math.floor(plan.y()), (int) Math.floor(plan.z())).isEmpty()) {
					player.sendSystemMessage(Component.literal("Teleport cancelled because the destination is no longer safe.").withStyle(ChatFormatting.RED));
					continue;
				}

				SpawnTeleporter.teleport(player, plan.level(), plan.x(), plan.y(), plan.z(), plan.yaw(), plan.pitch());
				player.sendSystemMessage(Component.literal(plan.successMessage()).withStyle(ChatFormatting.AQUA));
			}
		}
	}

	public void clear() {
		pending.clear();
	}

	private static boolean hasMoved(ServerPlayer player, PendingTeleport teleport) {
		// A change of dimension counts as moving, whatever the coordinates are.
		if (!player.serverLevel().dimension().location().toString().equals(teleport.startWorld)) {
			return true;
		}
		return player.position().distanceToSqr(teleport.startPosition) > MOVE_CANCEL_DISTANCE_SQR;
	}

	/**
	 * Destination returned by a resolver when the countdown ends; successMessage is shown after
	 * the move.
	 */
	public record TeleportPlan(ServerLevel level, double x, double y, double z, float yaw, float pitch, String successMessage) {
	}

	@FunctionalInterface
	public interface TeleportResolver {
		/**
		 * Called once when the countdown finishes; returning null cancels the teleport with a
		 * message.
		 */
		TeleportPlan resolve(ServerPlayer player);
	}

	/**
	 * Per-player countdown state; startPosition and startWorld are the reference points for the
	 * movement check.
	 */
	private static final class PendingTeleport {
		private final Vec3 startPosition;
		private final String startWorld;
		private int ticksLeft;
		private int lastAnnouncedSecond;
		private final String label;
		private final TeleportResolver resolver;

		private PendingTeleport(Vec3 startPosition, String startWorld, int ticksLeft, int lastAnnouncedSecond, String label, TeleportResolver resolver) {
			this.startPosition = startPosition;
			this.startWorld = startWorld;
			this.ticksLeft = ticksLeft;
			this.lastAnnouncedSecond = lastAnnouncedSecond;
			this.label = label;
			this.resolver = resolver;
		}
	}
}
