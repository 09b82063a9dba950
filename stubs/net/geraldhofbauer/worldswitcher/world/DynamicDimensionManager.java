// Stand-in for WorldSwitcher's DynamicDimensionManager (an optional mod reached by reflection): makes
// the level of a world on first use, generated like the overworld, as worldswitcher:<id>.
package net.geraldhofbauer.worldswitcher.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class DynamicDimensionManager {
    private DynamicDimensionManager() {
    }

    public static ServerLevel getOrCreateLevel(MinecraftServer server, WorldEntry entry) {
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("worldswitcher", entry.id()));
        if (server.getLevel(dimension) == null) {
            server.addLevel(new ServerLevel(dimension, server.overworld()));
        }
        return server.getLevel(dimension);
    }
}
