// Stand-in for the dedicated server with the NeoForge loader: the host's part and no more. It makes
// the levels, constructs the mod class named on its command line once its META-INF/neoforge.mods.toml
// declares that mod, posts the loader's and the server's events, and takes console lines (see README).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.geraldhofbauer.worldswitcher.world.WorldEntry;
import net.geraldhofbauer.worldswitcher.world.WorldRegistry;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Main {
    public final Object mod;
    public final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Everyone who joined in this run, by lower-case name, so a player who rejoins is where they left. */
    private final Map<String, ServerPlayer> players = new HashMap<>();

    public Main(Path serverDirectory, String modClassName, Consumer<String> output) throws IOException, ReflectiveOperationException {
        Class<?> modClass = Class.forName(modClassName);
        String modId = modClass.getAnnotation(Mod.class).value();
        try (InputStream metadata = Main.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            if (metadata == null || !Pattern.compile("modId\\s*=\\s*\"" + Pattern.quote(modId) + "\"")
                    .matcher(new String(metadata.readAllBytes(), StandardCharsets.UTF_8)).find()) {
                throw new IllegalStateException("No META-INF/neoforge.mods.toml declares mod " + modId);
            }
        }
        // Needs a no-argument constructor here; NeoForge can also pass the mod's event bus,
        // container or dist.
        mod = modClass.getConstructor().newInstance();

        server = new MinecraftServer(serverDirectory, output);
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, -64, 320, new BlockPos(0, 64, 0),
                y -> (y == -64 ? Blocks.BEDROCK : y < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState()));
        server.addLevel(new ServerLevel(server, Level.NETHER, 0, 256, new BlockPos(0, 32, 0),
                y -> (y == 0 || y >= 123 && y < 128 ? Blocks.BEDROCK : y < 32 ? Blocks.NETHERRACK : Blocks.AIR).defaultBlockState()));
        server.addLevel(new ServerLevel(server, Level.END, 0, 256, new BlockPos(100, 49, 0),
                y -> (y < 49 ? Blocks.END_STONE : Blocks.AIR).defaultBlockState()));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** Usage: Main [server folder, default run] <mod class>. */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: Main [server folder] <mod class>");
            System.exit(2);
        }
        // Minecraft's Main takes options such as --nogui and --port instead; here the last
        // argument names the mod class and an optional first one the server folder.
        Main host = new Main(Path.of(args.length > 1 ? args[0] : "run"), args[args.length - 1], System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && host.handle(line)) {
            System.out.flush();
        }
        if (line == null) {
            host.handle("stop");
        }
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean handle(String line) {
        String trimmed = line.trim();
        String[] words = trimmed.split(" +");
        if (trimmed.isEmpty()) {
            return true;
        }
        if (trimmed.startsWith("/")) {
            perform(new CommandSourceStack(server, null, 4), trimmed.substring(1));
            return true;
        }
        if (words.length > 1 && words[1].startsWith("/")) {
            ServerPlayer player = online(words[0]);
            if (player != null) {
                perform(player.createCommandSourceStack(), trimmed.substring(trimmed.indexOf('/') + 1));
            }
            return true;
        }
        // Bare words are host lines here; Minecraft's console runs them as commands, with or
        // without a slash.
        switch (words[0]) {
            case "join" -> {
                String name = words[1];
                ServerPlayer player = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new ServerPlayer(server, server.overworld(),
                        new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name)));
                server.getPlayerList().placeNewPlayer(player);
                server.log(name + " joined the game");
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "leave" -> {
                ServerPlayer player = online(words[1]);
                if (player != null) {
                    server.getPlayerList().remove(player);
                    server.log(words[1] + " left the game");
                }
            }
            case "op" -> {
                ServerPlayer player = online(words[1]);
                if (player != null) {
                    player.setPermissionLevel(4);
                    server.log("Made " + words[1] + " a server operator");
                }
            }
            case "move" -> {
                ServerPlayer player = online(words[1]);
                if (player != null) {
                    ServerLevel level = words.length > 5 ? level(words[5]) : player.serverLevel();
                    if (level == null) {
                        server.log("Unknown world: " + words[5]);
                    } else {
                        player.moveTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    }
                }
            }
            case "where" -> {
                ServerPlayer player = online(words[1]);
                if (player != null) {
                    server.log(String.format(Locale.ROOT, "%s is in %s at %.2f %.2f %.2f yaw %.1f pitch %.1f, respawn %s", words[1],
                            player.serverLevel().dimension().location(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot(),
                            player.getRespawnDimension() == null ? "none" : player.getRespawnDimension().location() + " " + player.getRespawnPosition()));
                }
            }
            // Ticks advance only on this line, and only Post events are sent; NeoForge posts Pre
            // and Post on every server tick.
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int tick = 0; tick < ticks; tick++) {
                    NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
                }
            }
            case "tab" -> {
                ServerPlayer player = online(words[1]);
                if (player != null) {
                    String partial = line.substring(line.indexOf('/') + 1);
                    try {
                        server.log("completions: " + String.join(", ", dispatcher.getCompletionSuggestions(partial, player.createCommandSourceStack())));
                    } catch (CommandSyntaxException exception) {
                        server.log("completions: " + exception.getMessage());
                    }
                }
            }
            case "worldswitcher" -> WorldRegistry.get(server).add(new WorldEntry(words[1], String.join(" ", Arrays.copyOfRange(words, 2, words.length))));
            case "stop" -> {
                NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
                server.log("Server stopped");
                return false;
            }
            default -> server.log("Unknown console line: " + trimmed);
        }
        return true;
    }

    private void perform(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        }
    }

    private ServerPlayer online(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            server.log(name + " is not online");
        }
        return player;
    }

    private ServerLevel level(String name) {
        ResourceLocation location = ResourceLocation.tryParse(name);
        return location == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, location));
    }
}
