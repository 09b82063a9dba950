/*
 * Moves players to configured targets and resolves world names to loaded levels. The target
 * overload resolves the world, refuses unsafe spots and then calls the coordinate overload. That
 * overload loads the destination chunk, moves the player and sends arrival particles; the target
 * overload can also set the respawn point. findSafeTarget replaces an unsafe target with a spot
 * from RandomTeleport's nearby search. resolveLevel tries, in order, the default keyword, a
 * dimension id, a reflective world-registry lookup and a case-insensitive match on the loaded
 * dimension keys.
 */
package dev.raldalia.firstjoinspawn;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class SpawnTeleporter {
	private SpawnTeleporter() {
	}

	/**
	 * Returns false without moving the player when the world cannot be resolved or the exact spot
	 * is unsafe; this overload does no nearby search.
	 */
	public static boolean teleport(ServerPlayer player, TeleportTarget target, boolean setRespawn) {
		ServerLevel level = resolveLevel(player.server, target.world());
		if (level == null) {
			return false;
		}

		if (!isExactTargetSafe(level, target)) {
			return false;
		}

		teleport(player, level, target.x(), target.y(), target.z(), target.yaw(), target.pitch());

		if (setRespawn) {
			// Records the player's block position after the move as the respawn point, with the
			// target's yaw as the respawn angle.
			player.setRespawnPosition(level.dimension(), player.blockPosition(), target.yaw(), true, false);
		}

		return true;
	}

	public static void teleport(ServerPlayer player, ServerLevel level, double x, double y, double z, float yaw, float pitch) {
		// Fetching the chunk first makes its block data present before the player is placed there.
		level.getChunk(BlockPos.containing(x, y, z));
		// An empty relative-movement set makes all coordinates and angles absolute.
		player.teleportTo(level, x, y, z, Set.of(), yaw, pitch);
		spawnArrivalParticles(level, x, y, z);
	}

	public static Optional<TeleportTarget> findSafeTarget(ServerLevel level, TeleportTarget target) {
		int blockX = (int) Math.floor(target.x());
		int blockZ = (int) Math.floor(target.z());
		// The target is returned unchanged if its own spot is safe.
		if (isExactTargetSafe(level, target)) {
			return Optional.of(target);
		}

		// Falls back to the nearest safe column within four blocks, moved to the block center and
		// keeping the target's world and facing; the result is empty when none is found.
		return RandomTeleport.findSafeFeetNear(level, blockX, blockZ)
			.map(pos -> new TeleportTarget(target.world(), pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, target.yaw(), target.pitch()));
	}

	/**
	 * Passes only when the target's own block is safe, or, for feet that stand on a partial block
	 * such as a slab, the block just above it.
	 */
	public static boolean isExactTargetSafe(ServerLevel level, TeleportTarget target) {
		return RandomTeleport.isSafe(level, BlockPos.containing(target.x(), target.y(), target.z())) || RandomTeleport.isSafe(level, BlockPos.containing(target.x(), Math.ceil(target.y()), target.z()));
	}

	public static void spawnArrivalParticles(ServerLevel level, double x, double y, double z) {
		// Particles are centered one block above the feet, so they surround the player's body.
		level.sendParticles(ParticleTypes.PORTAL, x, y + 1.0D, z, 48, 0.45D, 0.85D, 0.45D, 0.08D);
		level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y + 1.0D, z, 12, 0.35D, 0.55D, 0.35D, 0.02D);
	}

	public static ServerLevel resolveLevel(MinecraftServer server, String name) {
		// A null, blank or "default" name maps to the overworld.
		if (name == null || name.isBlank() || name.equalsIgnoreCase("default")) {
			return server.overworld();
		}

		ResourceLocation location = parseLocation(name);
		ServerLevel level = location == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, location));
		if (level != null) {
			return level;
		}

		ServerLevel switcherLevel = resolveWorldSwitcherLevel(server, name);
		if (switcherLevel != null) {
			return switcherLevel;
		}

		// Last resort: matches the full id or only its path, ignoring case; for example,
		// "the_nether" or "MINECRAFT:THE_NETHER" match the nether.
		for (ResourceKey<net.minecraft.world.level.Level> key : server.levelKeys()) {
			if (key.location().getPath().equalsIgnoreCase(name) || key.location().toString().equalsIgnoreCase(name)) {
				return server.getLevel(key);
			}
		}

		return null;
	}

	private static ResourceLocation parseLocation(String name) {
		ResourceLocation location = ResourceLocation.tryParse(name);
		if (location != null) {
			return location;
		}

		// Reached when tryParse rejects the name, for example "My_World", which becomes
		// "minecraft:my_world". A name still invalid after lowercasing, such as "My World", gives null.
		return ResourceLocation.tryBuild("minecraft", name.toLowerCase(Locale.ROOT));
	}

	// WorldSwitcher is accessed reflectively; if it is absent or the lookup fails, null is returned.
	private static ServerLevel resolveWorldSwitcherLevel(MinecraftServer server, String name) {
		try {
			Class<?> registryClass = Class.forName("net.geraldhofbauer.worldswitcher.world.WorldRegistry");
			Object registry = registryClass.getMethod("get", MinecraftServer.class).invoke(null, server);
			Object worldEntry = registryClass.getMethod("byId", String.class).invoke(registry, name);
			if (worldEntry == null) {
				worldEntry = registryClass.getMethod("byName", String.class).invoke(registry, name);
			}
			if (worldEntry == null) {
				return null;
			}

			Object level = Class.forName("net.geraldhofbauer.worldswitcher.world.DynamicDimensionManager")
				.getMethod("getOrCreateLevel", MinecraftServer.class, worldEntry.getClass())
				.invoke(null, server, worldEntry);
			return level instanceof ServerLevel serverLevel ? serverLevel : null;
		} catch (ReflectiveOperationException exception) {
			return null;
		}
	}
}
