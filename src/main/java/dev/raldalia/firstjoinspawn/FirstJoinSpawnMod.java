/*
 * Runs a first-join spawn feature and a set of teleport commands on the server. Config and the
 * joined-player store are loaded when the server starts and saved when it stops. A login from a
 * player with no store record queues a 60-tick countdown, and each server tick counts it down
 * before teleporting the player, recording them and saving. The registered commands read and edit
 * the shared config and store, and pass delayed teleports to `PendingTeleportManager`. Both
 * pending queues exist only in memory and are cleared at shutdown.
 */
package dev.raldalia.firstjoinspawn;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod(FirstJoinSpawnMod.MOD_ID)
public class FirstJoinSpawnMod {
    public static final String MOD_ID = "firstjoinspawn";

    /**
     * Shared by the event handlers and every command; `/fjs reload` replaces its contents from
     * disk, and the setter commands save it right away.
     */
    private final SpawnConfig config = new SpawnConfig();
    private final FirstJoinStore firstJoinStore = new FirstJoinStore();
    private final PendingTeleportManager pendingTeleports = new PendingTeleportManager();
    /**
     * Maps a player UUID to the ticks left before their first-join teleport. Insertion order keeps
     * ticking in login order, and a repeat login overwrites the countdown back to 60.
     */
    private final Map<UUID, Integer> pendingFirstJoins = new LinkedHashMap<>();

    public FirstJoinSpawnMod() {
        // Registers this instance's `@SubscribeEvent` methods on the NeoForge bus; without it no
        // handler below ever fires.
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Until the store's `loadOrCreate` runs, its path is null and `save()` does nothing.
        config.loadOrCreate(event.getServer());
        firstJoinStore.loadOrCreate(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Unfinished countdowns are dropped here. Because the store still has no record for those
        // players, they are queued again on their next login.
        pendingFirstJoins.clear();
        pendingTeleports.clear();
        config.save();
        firstJoinStore.save();
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // First-join countdowns are stepped before the command teleports on each post-tick.
        tickFirstJoins(event.getServer());
        pendingTeleports.tick(event.getServer());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only the login check reads `firstJoinEnabled`; entries already in the queue are not
        // checked against it again in `tickFirstJoins`.
        if (!(event.getEntity() instanceof ServerPlayer player) || !config.firstJoinEnabled()) {
            return;
        }

        UUID uuid = player.getUUID();
        if (firstJoinStore.hasJoined(uuid)) {
            return;
        }

        // The first-join teleport runs 60 ticks after login.
        pendingFirstJoins.put(uuid, 60);
    }

    /**
     * Steps every countdown by one tick. An entry put in at 60 holds 59 after the first tick, and
     * on the 60th tick it reaches 0, is removed and then fires. A player who is offline is removed
     * without teleporting, and a later login queues them again.
     */
    private void tickFirstJoins(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Integer>> iterator = pendingFirstJoins.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                // Removing through the iterator avoids a `ConcurrentModificationException` on the
                // map being walked.
                iterator.remove();
                continue;
            }

            int remaining = entry.getValue() - 1;
            if (remaining > 0) {
                entry.setValue(remaining);
                continue;
            }

            // The entry is removed before the attempt, so a failed teleport is not retried this
            // session. The store stays unmarked in that case, so the next login queues the player
            // again.
            iterator.remove();
            // Checked again because an admin may have run `markdone` or `testfirstjoin` while the
            // countdown was running.
            if (firstJoinStore.hasJoined(player.getUUID())) {
                continue;
            }

            // The store is marked and written at once, so a restart after this point does not
            // repeat the first-join teleport.
            if (SpawnTeleporter.teleport(player, config.firstJoinTarget(), true)) {
                firstJoinStore.markJoined(player.getUUID(), player.getGameProfile().getName());
                firstJoinStore.save();
                sendWelcome(player);
            } else {
                String name = player.getGameProfile().getName();
                player.sendSystemMessage(Component.literal("First join spawn is not available or the exact saved spot is not safe. Ask an admin to check /fjs debug " + name + ".")
                        .withStyle(ChatFormatting.RED));
            }
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Permission level 0 lets any player run `/spawn` and `/medical`. `/medical` has no
        // dedicated target; it is looked up as an ordinary warp.
        dispatcher.register(Commands.literal("spawn")
                .requires(source -> source.hasPermission(0))
                .executes(ctx -> teleportSelf(ctx, "spawn")));

        dispatcher.register(Commands.literal("medical")
                .requires(source -> source.hasPermission(0))
                .executes(ctx -> teleportSelf(ctx, "medical")));

        // The warp name is a single word with no spaces. Plain teleport is open to everyone, while
        // `set`, `delete` and `list` need permission level 2.
        dispatcher.register(Commands.literal("warp")
                .requires(source -> source.hasPermission(0))
                .then(Commands.argument("name", StringArgumentType.word())
                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(config.warpNames(), builder))
                        .executes(ctx -> teleportSelf(ctx, StringArgumentType.getString(ctx, "name"))))
                .then(Commands.literal("set")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> setWarpHere(ctx, StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("delete")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(config.warpNames(), builder))
                                .executes(ctx -> deleteWarp(ctx, StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("list")
                        .requires(source -> source.hasPermission(2))
                        .executes(this::listWarps)));

        dispatcher.register(Commands.literal("rtp")
                .requires(source -> source.hasPermission(0))
                .executes(this::randomTeleport));

        // Every `/fjs` subcommand inherits the level-2 requirement. The `setfirstjoin` world is a
        // `string()`, so it may be quoted. The `setrtpworld` world is a `greedyString()` and takes
        // the rest of the line.
        dispatcher.register(Commands.literal("fjs")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("reload").executes(this::reload))
                .then(Commands.literal("save").executes(this::save))
                .then(Commands.literal("debug")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> debugPlayer(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("reset")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> resetPlayer(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("markdone")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> markDone(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("testfirstjoin")
                        .executes(ctx -> testFirstJoin(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> testFirstJoin(ctx, EntityArgument.getPlayer(ctx, "player")))))
                .then(Commands.literal("setfirstjoin")
                        .then(Commands.literal("here")
                                .executes(ctx -> setFirstJoinHere(ctx, ctx.getSource().getPlayerOrException())))
                        .then(Commands.argument("world", StringArgumentType.string())
                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                        .then(Commands.argument("yaw", FloatArgumentType.floatArg())
                                                .then(Commands.argument("pitch", FloatArgumentType.floatArg())
                                                        .executes(this::setFirstJoinExplicit))))))
                .then(Commands.literal("setspawn")
                        .then(Commands.literal("here")
                                .executes(ctx -> setSpawnHere(ctx, ctx.getSource().getPlayerOrException()))))
                .then(Commands.literal("setrtpworld")
                        .then(Commands.argument("world", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(worldSuggestions(ctx.getSource().getServer()), builder))
                                .executes(ctx -> setRtpWorld(ctx, StringArgumentType.getString(ctx, "world")))))
                .then(Commands.literal("rtpinfo")
                        .executes(this::rtpInfo)));
    }

    /**
     * "spawn" in any letter case maps to the spawn target; every other name goes through the warp
     * table. The world and the safety of the spot are checked now, so the player gets an immediate
     * error. The plan lambda repeats both checks and returns null when either fails, so the plan
     * is built against the world as it stands whenever the manager calls it.
     */
    private int teleportSelf(CommandContext<CommandSourceStack> ctx, String warpName) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        TeleportTarget target = warpName.equalsIgnoreCase("spawn") ? config.spawnTarget() : config.warp(warpName);
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal("Unknown warp: " + warpName));
            return 0;
        }
        ServerLevel level = SpawnTeleporter.resolveLevel(player.server, target.world());
        if (level == null) {
            ctx.getSource().sendFailure(Component.literal("Warp target is not available: " + warpName));
            return 0;
        }
        if (!SpawnTeleporter.isExactTargetSafe(level, target)) {
            ctx.getSource().sendFailure(Component.literal("Warp target is not safe right now: " + warpName));
            return 0;
        }

        // The lambda captures `target` at command time, so editing the warp afterwards does not
        // change this teleport.
        pendingTeleports.start(player, warpName, serverPlayer -> {
            ServerLevel targetLevel = SpawnTeleporter.resolveLevel(player.server, target.world());
            if (targetLevel == null) {
                return null;
            }
            if (!SpawnTeleporter.isExactTargetSafe(targetLevel, target)) {
                return null;
            }
            return new PendingTeleportManager.TeleportPlan(targetLevel, target.x(), target.y(), target.z(), target.yaw(), target.pitch(), "Teleported to " + warpName + ".");
        });
        return 1;
    }

    /**
     * The random spot is searched for once, here, in the configured RTP world. The plan lambda
     * only resolves the level named by the current config again, and does not search again.
     */
    private int randomTeleport(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String rtpWorld = config.rtpWorld();
        ServerLevel rtpLevel = SpawnTeleporter.resolveLevel(player.server, rtpWorld);
        if (rtpLevel == null) {
            ctx.getSource().sendFailure(Component.literal("RTP world is not available: " + rtpWorld + ". Ask an admin to run /fjs setrtpworld <world>."));
            return 0;
        }

        // The player's current level is what gets checked here, not the destination.
        if (isRtpBlockedFrom(player.server, player.serverLevel())) {
            ctx.getSource().sendFailure(Component.literal("RTP is disabled in this world."));
            return 0;
        }

        // At least 256 tries are made. A config value of 100 gives 256, and a value of 500 gives
        // 500.
        int searchAttempts = Math.max(config.rtpAttempts(), 256);
        Optional<TeleportTarget> target = RandomTeleport.find(player, rtpLevel, config.rtpMinRadius(), config.rtpMaxRadius(), searchAttempts);
        if (target.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("Could not find a safe RTP location. Try again or increase rtp_attempts in the config."));
            return 0;
        }

        TeleportTarget randomTarget = target.get();
        pendingTeleports.start(player, "rtp", serverPlayer -> {
            ServerLevel targetLevel = SpawnTeleporter.resolveLevel(serverPlayer.server, config.rtpWorld());
            if (targetLevel == null) {
                return null;
            }
            return new PendingTeleportManager.TeleportPlan(targetLevel, randomTarget.x(), randomTarget.y(), randomTarget.z(), randomTarget.yaw(), randomTarget.pitch(), "Randomly teleported in " + targetLevel.dimension().location() + ".");
        });
        return 1;
    }

    /**
     * Starts with "default", then adds each loaded level twice: once as its full id (such as
     * "minecraft:overworld") and once as its path ("overworld"). Compat suggestions are appended
     * last.
     */
    private List<String> worldSuggestions(MinecraftServer server) {
        List<String> suggestions = new ArrayList<>();
        suggestions.add("default");
        server.levelKeys().forEach(key -> {
            suggestions.add(key.location().toString());
            suggestions.add(key.location().getPath());
        });
        WorldSwitcherCompat.addWorldSuggestions(server, suggestions);
        return suggestions;
    }

    /**
     * An entry blocks the current level in two ways. Either it resolves to a level with the same
     * dimension key, or it matches the level's full id or path, ignoring case. For example,
     * "THE_NETHER" matches `minecraft:the_nether` by path even if `resolveLevel` returns null. An
     * empty list never blocks.
     */
    private boolean isRtpBlockedFrom(MinecraftServer server, ServerLevel currentLevel) {
        for (String blockedOriginWorld : config.rtpBlockedOriginWorlds()) {
            ServerLevel blockedLevel = SpawnTeleporter.resolveLevel(server, blockedOriginWorld);
            if (blockedLevel != null && blockedLevel.dimension().equals(currentLevel.dimension())) {
                return true;
            }
            if (currentLevel.dimension().location().toString().equalsIgnoreCase(blockedOriginWorld)
                    || currentLevel.dimension().location().getPath().equalsIgnoreCase(blockedOriginWorld)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name is resolved first, and an unknown one is rejected without changing the config. The
     * name is stored as typed, not as the resolved id, so it is resolved again on each `/rtp`.
     */
    private int setRtpWorld(CommandContext<CommandSourceStack> ctx, String worldName) {
        ServerLevel level = SpawnTeleporter.resolveLevel(ctx.getSource().getServer(), worldName);
        if (level == null) {
            ctx.getSource().sendFailure(Component.literal("World is not available: " + worldName));
            return 0;
        }

        config.setRtpWorld(worldName);
        config.save();
        ctx.getSource().sendSuccess(() -> Component.literal("Set /rtp player overworld to " + worldName + " (" + level.dimension().location() + ")."), true);
        return 1;
    }

    private int rtpInfo(CommandContext<CommandSourceStack> ctx) {
        // An empty blocked list prints as "none" rather than an empty string.
        String blockedOrigins = config.rtpBlockedOriginWorlds().isEmpty() ? "none" : String.join(",", config.rtpBlockedOriginWorlds());
        String message = "RTP world=" + config.rtpWorld()
                + ", blockedFrom=" + blockedOrigins
                + ", radius=" + config.rtpMinRadius() + "-" + config.rtpMaxRadius()
                + ", attempts=" + config.rtpAttempts();
        ctx.getSource().sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    /**
     * Captures the caller's current position and facing through `TeleportTarget.fromPlayer`, then
     * writes the config to disk right away.
     */
    private int setWarpHere(CommandContext<CommandSourceStack> ctx, String name) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        TeleportTarget target = TeleportTarget.fromPlayer(ctx.getSource().getPlayerOrException());
        config.setWarp(name, target);
        config.save();
        ctx.getSource().sendSuccess(() -> Component.literal("Set warp '" + name + "' to " + target.describe()), true);
        return 1;
    }

    /**
     * The file is saved only when `deleteWarp` reports that the name existed.
     */
    private int deleteWarp(CommandContext<CommandSourceStack> ctx, String name) {
        if (!config.deleteWarp(name)) {
            ctx.getSource().sendFailure(Component.literal("Unknown warp: " + name));
            return 0;
        }
        config.save();
        ctx.getSource().sendSuccess(() -> Component.literal("Deleted warp '" + name + "'."), true);
        return 1;
    }

    private int listWarps(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().sendSuccess(() -> Component.literal("Warps: " + String.join(", ", config.warpNames())), false);
        return 1;
    }

    /**
     * Data on disk replaces what is in memory. The countdown queues are left alone, and each
     * queued player is still checked against the store when their count runs out.
     */
    private int reload(CommandContext<CommandSourceStack> ctx) {
        config.loadOrCreate(ctx.getSource().getServer());
        firstJoinStore.loadOrCreate(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(() -> Component.literal("FirstJoinSpawn config and player data reloaded."), true);
        return 1;
    }

    private int save(CommandContext<CommandSourceStack> ctx) {
        config.save();
        firstJoinStore.save();
        ctx.getSource().sendSuccess(() -> Component.literal("FirstJoinSpawn config and player data saved."), true);
        return 1;
    }

    /**
     * The `describe()` strings are built before the lambda, so the reply shows the config as it
     * was at command time.
     */
    private int debugPlayer(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        boolean done = firstJoinStore.hasJoined(target.getUUID());
        String firstTarget = config.firstJoinTarget().describe();
        String spawnTarget = config.spawnTarget().describe();
        String rtpWorld = config.rtpWorld();
        ctx.getSource().sendSuccess(() -> Component.literal(target.getGameProfile().getName()
                + " firstJoinDone=" + done
                + ", firstJoin=" + firstTarget
                + ", spawn=" + spawnTarget
                + ", rtpWorld=" + rtpWorld), false);
        return 1;
    }

    /**
     * Removing the record means the player is queued again on their next login, as long as first
     * join is enabled.
     */
    private int resetPlayer(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        firstJoinStore.reset(target.getUUID());
        firstJoinStore.save();
        ctx.getSource().sendSuccess(() -> Component.literal("Reset first-join state for " + target.getGameProfile().getName() + "."), true);
        return 1;
    }

    private int markDone(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        firstJoinStore.markJoined(target.getUUID(), target.getGameProfile().getName());
        firstJoinStore.save();
        ctx.getSource().sendSuccess(() -> Component.literal("Marked first-join complete for " + target.getGameProfile().getName() + "."), true);
        return 1;
    }

    /**
     * The record is removed and saved before the teleport. If the teleport fails, it stays
     * removed, and the player gets the real first-join teleport at their next login. On success
     * the record is restored and saved right away.
     */
    private int testFirstJoin(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        firstJoinStore.reset(target.getUUID());
        firstJoinStore.save();
        if (!SpawnTeleporter.teleport(target, config.firstJoinTarget(), true)) {
            ctx.getSource().sendFailure(Component.literal("First-join target is not available or the exact saved spot is not safe."));
            return 0;
        }
        firstJoinStore.markJoined(target.getUUID(), target.getGameProfile().getName());
        firstJoinStore.save();
        sendWelcome(target);
        target.sendSystemMessage(Component.literal("First-join spawn test complete.").withStyle(ChatFormatting.GREEN));
        ctx.getSource().sendSuccess(() -> Component.literal("Ran first-join teleport test for " + target.getGameProfile().getName() + "."), true);
        return 1;
    }

    private int setFirstJoinHere(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        TeleportTarget target = TeleportTarget.fromPlayer(player);
        config.setFirstJoinTarget(target);
        config.save();
        ctx.getSource().sendSuccess(() -> Component.literal("Set first-join spawn to " + target.describe()), true);
        return 1;
    }

    /**
     * The world string is stored without checking that it resolves, unlike `setRtpWorld`.
     * `Vec3Argument` resolves relative `~` coordinates against the command source.
     */
    private int setFirstJoinExplicit(CommandContext<CommandSourceStack> ctx) {
        String world = StringArgumentType.getString(ctx, "world");
        Vec3 pos = Vec3Argument.getVec3(ctx, "pos");
        float yaw = FloatArgumentType.getFloat(ctx, "yaw");
        float pitch = FloatArgumentType.getFloat(ctx, "pitch");
        TeleportTarget target = new TeleportTarget(world, pos.x, pos.y, pos.z, yaw, pitch);
        config.setFirstJoinTarget(target);
        config.save();
        ctx.getSource().sendSuccess(() -> Component.literal("Set first-join spawn to " + target.describe()), true);
        return 1;
    }

    /**
     * The location is stored both as the spawn target and as a warp named "spawn", so the two hold
     * the same spot after this command.
     */
    private int setSpawnHere(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        TeleportTarget target = TeleportTarget.fromPlayer(player);
        config.setSpawnTarget(target);
        config.setWarp("spawn", target);
        config.save();
        ctx.getSource().sendSuccess(() -> Component.literal("Set /spawn to " + target.describe()), true);
        return 1;
    }

    /**
     * Every "{player}" in the configured text becomes the player's name. A blank result sends
     * nothing, so a blank welcome message turns the greeting off.
     */
    private void sendWelcome(ServerPlayer player) {
        String message = config.welcomeMessage().replace("{player}", player.getGameProfile().getName());
        if (!message.isBlank()) {
            player.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.GOLD));
        }
    }
}
