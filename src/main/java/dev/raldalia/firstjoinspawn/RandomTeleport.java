/*
 * Searches for a spot where a player can stand. find picks random points on a ring around a
 * center, and findSafeFeetNear scans square rings up to four blocks around a point, starting at
 * the surface heightmap. findSafeFeet tries heights near a given y, and isSafe judges each
 * candidate. Other classes also use findSafeFeet, findSafeFeetNear and isSafe to recheck or adjust
 * destinations. All randomness comes from one shared Random.
 */
package dev.raldalia.firstjoinspawn;

import java.util.Optional;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class RandomTeleport {
	private static final Random RANDOM = new Random();

	private RandomTeleport() {
	}

	public static Optional<TeleportTarget> find(ServerPlayer player, ServerLevel level, int minRadius, int maxRadius, int attempts) {
		// Radii are normalised: min is clamped to 0..maxRadius and max is forced above min. For
		// example, min 500 and max 100 give min 100 and max 101. Attempts below 1 become 1.
		int min = Math.max(0, Math.min(minRadius, maxRadius));
		int max = Math.max(min + 1, maxRadius);
		int tries = Math.max(1, attempts);
		// The player's own position is the center only when the target level is the player's
		// current dimension; otherwise the level's shared spawn is used.
		BlockPos center = level.dimension().equals(player.serverLevel().dimension()) ? player.blockPosition() : level.getSharedSpawnPos();

		for (int attempt = 0; attempt < tries; attempt++) {
			// nextInt excludes its bound, so the +1 makes max itself a possible radius.
			int radius = min + RANDOM.nextInt(max - min + 1);
			double angle = RANDOM.nextDouble() * Math.PI * 2.0D;
			int targetX = center.getX() + (int) Math.round(Math.cos(angle) * radius);
			int targetZ = center.getZ() + (int) Math.round(Math.sin(angle) * radius);
			Optional<BlockPos> found = findSafeFeetNear(level, targetX, targetZ);
			if (found.isPresent()) {
				BlockPos safe = found.get();
				// Returns the block center in x and z and keeps the player's current facing.
				return Optional.of(new TeleportTarget(level.dimension().location().toString(), safe.getX() + 0.5D, safe.getY(), safe.getZ() + 0.5D, player.getYRot(), player.getXRot()));
			}
		}

		return Optional.empty();
	}

	public static Optional<BlockPos> findSafeFeetNear(ServerLevel level, int x, int z) {
		// Rings 0 to 4 cover a 9 by 9 square and are checked from the center outward, so a safe
		// column in a nearer ring wins.
		for (int ring = 0; ring <= 4; ring++) {
			for (int dx = -ring; dx <= ring; dx++) {
				for (int dz = -ring; dz <= ring; dz++) {
					// Only check the outer edge of each ring; inner cells were covered by smaller rings.
					if (Math.abs(dx) != ring && Math.abs(dz) != ring) {
						continue;
					}
					int targetX = x + dx;
					int targetZ = z + dz;
					// The heightmap that ignores leaves gives the starting height, so trees do not
					// put the player on the canopy.
					Optional<BlockPos> found = findSafeFeet(level, targetX, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, targetX, targetZ), targetZ);
					if (found.isPresent()) {
						return found;
					}
				}
			}
		}
		return Optional.empty();
	}

	public static Optional<BlockPos> findSafeFeet(ServerLevel level, int x, int y, int z) {
		// Offsets alternate outward from y, so the nearest safe height within three blocks is
		// found, with lower before higher at equal distance.
		for (int offset : new int[] { 0, -1, 1, -2, 2, -3, 3 }) {
			BlockPos pos = new BlockPos(x, y + offset, z);
			if (isSafe(level, pos)) {
				return Optional.of(pos);
			}
		}
		return Optional.empty();
	}

	public static boolean isSafe(ServerLevel level, BlockPos pos) {
		// Rejects feet within one block of the bottom of the world or within two blocks of the
		// build limit.
		if (pos.getY() <= level.getMinBuildHeight() + 1 || pos.getY() >= level.getMaxBuildHeight() - 2) {
			return false;
		}

		BlockPos below = pos.below();
		BlockPos above = pos.above();
		BlockState groundState = level.getBlockState(below);
		BlockState feetState = level.getBlockState(pos);
		BlockState headState = level.getBlockState(above);
		// Ground must block motion, must not be bedrock and must hold no fluid, which also rules
		// out waterlogged blocks.
		if (groundState.is(Blocks.BEDROCK) || groundState.liquid() || !groundState.getFluidState().isEmpty() || !groundState.blocksMotion()) {
			return false;
		}

		return isOpen(feetState) && isOpen(headState);
	}

	private static boolean isOpen(BlockState state) {
		// Replaceable blocks count as open, but any fluid, including waterlogging, closes the
		// space.
		return (state.isAir() || state.canBeReplaced()) && state.getFluidState().isEmpty();
	}
}
