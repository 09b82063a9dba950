// Stand-in for Minecraft's ServerLevel: a flat world of blocks between its build limits, where every
// column is generated alike and changed blocks are kept apart.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int maxBuildHeight;
    private final BlockPos sharedSpawnPos;
    private final IntFunction<BlockState> layers;
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();

    /** layers gives the generated block at each height, the same in every column. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minBuildHeight, int maxBuildHeight, BlockPos sharedSpawnPos, IntFunction<BlockState> layers) {
        this.server = server;
        this.dimension = dimension;
        this.minBuildHeight = minBuildHeight;
        this.maxBuildHeight = maxBuildHeight;
        this.sharedSpawnPos = sharedSpawnPos;
        this.layers = layers;
    }

    /** A new dimension generated like the template. */
    public ServerLevel(ResourceKey<Level> dimension, ServerLevel template) {
        this(template.server, dimension, template.minBuildHeight, template.maxBuildHeight, template.sharedSpawnPos, template.layers);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    public int getMaxBuildHeight() {
        return maxBuildHeight;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public BlockState getBlockState(BlockPos pos) {
        if (pos.getY() < minBuildHeight || pos.getY() >= maxBuildHeight) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState changed = changedBlocks.get(pos);
        return changed != null ? changed : layers.apply(pos.getY());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        changedBlocks.put(pos, state);
        return true;
    }

    /** The height just above the column's top block of the given kind. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = maxBuildHeight - 1; y >= minBuildHeight; y--) {
            if (type.isOpaque(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return minBuildHeight;
    }

    /** Every block is always present in the stand-in, so there is no chunk to load. */
    public void getChunk(BlockPos pos) {
    }

    public void sendParticles(SimpleParticleType type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        server.log(String.format(Locale.ROOT, "particles %s x%d at %s %.2f %.2f %.2f", type.id(), count, dimension.location(), x, y, z));
    }
}
