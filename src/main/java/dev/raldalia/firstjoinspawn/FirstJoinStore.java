/*
 * Stores which players have finished the first-join teleport, keyed by UUID with their name, in
 * `config/firstjoinspawn-players.txt` as lines of the form `UUID=name`. `loadOrCreate` sets the
 * path and replaces the map with the file's contents; `save` writes the whole map back.
 */
package dev.raldalia.firstjoinspawn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class FirstJoinStore {
    private final Map<UUID, String> joined = new LinkedHashMap<>();
    private Path path;

    public void loadOrCreate(MinecraftServer server) {
        this.path = server.getServerDirectory().resolve("config").resolve("firstjoinspawn-players.txt");
        joined.clear();
        try {
            Files.createDirectories(path.getParent());
            if (!Files.exists(path)) {
                // A new file gets only the header, and the map stays empty.
                Files.writeString(path, "# UUID=name for players who have completed first-join spawn\n", StandardCharsets.UTF_8);
                return;
            }
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                String trimmed = line.trim();
                if (trimmed.isBlank() || trimmed.startsWith("#")) {
                    continue;
                }
                String[] parts = trimmed.split("=", 2);
                // The split limit of 2 keeps any later '=' as part of the name, and a line with no
                // '=' gets an empty name. A malformed UUID throws, and the load fails with the
                // wrapped exception.
                joined.put(UUID.fromString(parts[0].trim()), parts.length > 1 ? parts[1].trim() : "");
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load firstjoinspawn player data", e);
        }
    }

    public boolean hasJoined(UUID uuid) {
        return joined.containsKey(uuid);
    }

    public void markJoined(UUID uuid, String name) {
        joined.put(uuid, name == null ? "" : name);
    }

    public void reset(UUID uuid) {
        joined.remove(uuid);
    }

    public void save() {
        // Saving before `loadOrCreate` has set a path does nothing.
        if (path == null) {
            return;
        }
        StringBuilder builder = new StringBuilder("# UUID=name for players who have completed first-join spawn\n");
        // The whole file is rewritten in map order, so any comment lines other than the header are
        // lost.
        joined.forEach((uuid, name) -> builder.append(uuid).append('=').append(name).append('\n'));
        try {
            Files.writeString(path, builder.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to save firstjoinspawn player data", e);
        }
    }
}
