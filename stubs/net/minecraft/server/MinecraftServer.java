// Stand-in for Minecraft's MinecraftServer: its folder, levels and players, and the output where the
// stand-in prints what players and the console are told.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Path serverDirectory;
    private final Consumer<String> output;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer(Path serverDirectory, Consumer<String> output) {
        this.serverDirectory = serverDirectory;
        this.output = output;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    /**
     * Prints "[server] " and the message through the consumer given to the constructor, where the
     * real server writes the message's text to its log.
     */
    public void sendSystemMessage(Component message) {
        log("[server] " + message);
    }

    public void log(String line) {
        output.accept(line);
    }
}
