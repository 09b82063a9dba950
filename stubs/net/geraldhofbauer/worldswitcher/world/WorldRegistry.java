// Stand-in for WorldSwitcher's WorldRegistry (an optional mod reached by reflection): the worlds
// known on a server, found by id or by name.
package net.geraldhofbauer.worldswitcher.world;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class WorldRegistry {
    private static final Map<MinecraftServer, WorldRegistry> REGISTRIES = new WeakHashMap<>();

    private final Map<String, WorldEntry> entries = new LinkedHashMap<>();

    public static WorldRegistry get(MinecraftServer server) {
        return REGISTRIES.computeIfAbsent(server, key -> new WorldRegistry());
    }

    public void add(WorldEntry entry) {
        entries.put(entry.id(), entry);
    }

    public WorldEntry byId(String id) {
        return entries.get(id);
    }

    public WorldEntry byName(String name) {
        return entries.values().stream().filter(entry -> entry.name().equals(name)).findFirst().orElse(null);
    }

    public Collection<WorldEntry> entries() {
        return entries.values();
    }
}
