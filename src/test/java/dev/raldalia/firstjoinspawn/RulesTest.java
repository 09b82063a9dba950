/*
 * Checks the rules the mod depends on by calling its classes directly against a MinecraftServer
 * built in a temporary directory, with no console host. The tests cover parsing and saving of the
 * config and players files, the block-safety test and nearby search, the random-teleport radius,
 * and how a world name resolves to a level. Each level comes from level(), which makes a flat
 * world of stone below y 64 and air above, with build limits -64 and 320, and adds it to the
 * server.
 */
package dev.raldalia.firstjoinspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.authlib.GameProfile;

import net.geraldhofbauer.worldswitcher.world.WorldEntry;
import net.geraldhofbauer.worldswitcher.world.WorldRegistry;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The rules the jobs rest on: the config and players files, the safety checks and the world names. */
class RulesTest {
    @TempDir
    Path dir;
    private MinecraftServer server;
    /** Flat: stone up to y=63, so a player stands at y=64; build limits -64 to 320. */
    private ServerLevel overworld;

    @BeforeEach
    void start() {
        // Printed lines go nowhere; these tests check return values and files instead.
        server = new MinecraftServer(dir, line -> { });
        overworld = level(Level.OVERWORLD);
    }

    private ServerLevel level(ResourceKey<Level> dimension) {
        // The function picks the block for each height: stone below 64 makes 63 the top ground and
        // 64 the standing height.
        ServerLevel level = new ServerLevel(server, dimension, -64, 320, new BlockPos(0, 64, 0), y -> (y < 64 ? Blocks.STONE : Blocks.AIR).defaultBlockState());
        server.addLevel(level);
        return level;
    }

    private void set(int x, int y, int z, Block block) {
        overworld.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
    }

    private Path configFile() {
        return server.getServerDirectory().resolve("config").resolve("firstjoinspawn.toml");
    }

    @Test
    void configReadsAHandEditedFileKeepingDefaultsForBadNumbersAndClampingTheRtpSettings() throws Exception {
        Files.createDirectories(configFile().getParent());
        Files.writeString(configFile(), String.join("\n",
                "# edited by hand",
                "welcome_message = \"Hi # {player}, say \\\"hello\\\"\" # greeting",
                "rtp_min_radius = -5",
                "rtp_max_radius = 0",
                "rtp_attempts = 0",
                "first_join_spawn.y = 70",
                "first_join_spawn.x = east",
                "first_join_spawn.world = \"minecraft:the_end\"",
                "[warps.Mine Shaft]",
                "z = 3",
                "world = \"minecraft:the_nether\""));
        SpawnConfig config = new SpawnConfig();
        config.loadOrCreate(server);
        // The # inside quotes is kept and the trailing # comment is dropped; the Java \\\" is \"
        // in the file, which reads as a quote.
        assertEquals("Hi # {player}, say \"hello\"", config.welcomeMessage());
        // Clamped: min -5 becomes 0, max 0 becomes 1, attempts 0 becomes 1.
        assertEquals(List.of(0, 1, 1), List.of(config.rtpMinRadius(), config.rtpMaxRadius(), config.rtpAttempts()));
        // "east" is not a number, so x keeps its default 0.5 while y 70 and the world are read.
        assertEquals(new TeleportTarget("minecraft:the_end", 0.5, 70, 0.5, 0, 0), config.firstJoinTarget());
        // The section "Mine Shaft" and the lookup "MINESHAFT" both normalise to mineshaft; the
        // missing x, y, yaw and pitch fall back to 0.5, 100, 0 and 0.
        assertEquals(new TeleportTarget("minecraft:the_nether", 0.5, 100, 3, 0, 0), config.warp("MINESHAFT"));
        // spawn exists though the file has no [warps.spawn], and medical does not.
        assertEquals(List.of("mineshaft", "spawn"), List.copyOf(config.warpNames()));
    }

    @Test
    void configSavesThreeDecimalsAndNormalisedWarpNamesAndARemovedKeyFallsBackOnReload() throws Exception {
        SpawnConfig config = new SpawnConfig();
        config.loadOrCreate(server);
        config.setWarp("Big Base!", new TeleportTarget("minecraft:overworld", 10.12345, 64, -2.0006, 90, 0));
        config.setRtpWorld("the_end");
        config.save();
        // "Big Base!" becomes bigbase; the numbers round to three decimals, so 10.12345 becomes
        // 10.123 and -2.0006 becomes -2.001.
        assertTrue(Files.readString(configFile()).contains("[warps.bigbase]\nworld = \"minecraft:overworld\"\nx = 10.123\ny = 64.000\nz = -2.001\nyaw = 90.000\n"));
        config.loadOrCreate(server);
        assertEquals(new TeleportTarget("minecraft:overworld", 10.123, 64, -2.001, 90, 0), config.warp("bigbase"));
        assertEquals("the_end", config.rtpWorld());
        Files.writeString(configFile(), Files.readString(configFile()).replace("rtp_world = \"the_end\"", ""));
        config.loadOrCreate(server);
        // With the rtp_world line removed, the reload falls back to the default instead of keeping
        // the_end from memory.
        assertEquals("minecraft:overworld", config.rtpWorld());
    }

    @Test
    void playersFileKeepsEqualsSignsInNamesAndFailsOnALineThatIsNotAUuid() throws Exception {
        Path file = server.getServerDirectory().resolve("config").resolve("firstjoinspawn-players.txt");
        UUID uuid = UUID.randomUUID();
        Files.createDirectories(file.getParent());
        // The name itself holds an =, so only the first = splits the UUID from the name.
        Files.writeString(file, "# players\n" + uuid + "=Na=me\n");
        FirstJoinStore store = new FirstJoinStore();
        store.loadOrCreate(server);
        assertTrue(store.hasJoined(uuid));
        store.save();
        // Save writes its own header, dropping the file's "# players" comment, and keeps Na=me
        // whole.
        assertEquals("# UUID=name for players who have completed first-join spawn\n" + uuid + "=Na=me\n", Files.readString(file));
        Files.writeString(file, "Bob=Bob\n");
        // A line whose key is not a UUID makes the whole load throw instead of being skipped.
        assertThrows(IllegalStateException.class, () -> store.loadOrCreate(server));
    }

    @Test
    void safeGroundIsSolidDryAndNotBedrockWithOpenOrReplaceableFeetAndHeadInsideTheBuildLimits() {
        set(1, 63, 0, Blocks.BEDROCK);
        set(2, 63, 0, Blocks.WATER);
        set(3, 64, 0, Blocks.WATER);
        set(4, 64, 0, Blocks.SHORT_GRASS);
        set(4, 65, 0, Blocks.SHORT_GRASS);
        set(5, 316, 0, Blocks.STONE);
        set(6, 317, 0, Blocks.STONE);
        set(8, -62, 0, Blocks.AIR);
        set(8, -61, 0, Blocks.AIR);
        set(9, -63, 0, Blocks.AIR);
        set(9, -62, 0, Blocks.AIR);
        // Stone below, air at feet and head: safe.
        assertTrue(RandomTeleport.isSafe(overworld, new BlockPos(0, 64, 0)));
        // Bedrock underfoot is refused.
        assertFalse(RandomTeleport.isSafe(overworld, new BlockPos(1, 64, 0)));
        assertFalse(RandomTeleport.isSafe(overworld, new BlockPos(2, 64, 0)));
        // Water at the feet is refused.
        assertFalse(RandomTeleport.isSafe(overworld, new BlockPos(3, 64, 0)));
        // Short grass at the feet and head still counts as safe.
        assertTrue(RandomTeleport.isSafe(overworld, new BlockPos(4, 64, 0)));
        // Ground 316, feet 317, head 318 under a limit of 320: safe.
        assertTrue(RandomTeleport.isSafe(overworld, new BlockPos(5, 317, 0)));
        // One block higher, with feet 318 and head 319, it is refused.
        assertFalse(RandomTeleport.isSafe(overworld, new BlockPos(6, 318, 0)));
        // Ground -63 with feet at -62 is safe; ground at the floor of -64 with feet at -63 is
        // refused.
        assertTrue(RandomTeleport.isSafe(overworld, new BlockPos(8, -62, 0)) && !RandomTeleport.isSafe(overworld, new BlockPos(9, -63, 0)));
    }

    @Test
    void findSafeFeetTriesTheNearestHeightsBelowFirstAndFindSafeTargetMovesOnlyAnUnsafeTarget() {
        set(7, 67, 0, Blocks.STONE);
        // From 66, with stone at 67, heights 64 and 68 are both two away and both safe, and the
        // lower one wins; from 70, height 68 (standing on 67) is nearer than 64.
        assertEquals(Optional.of(new BlockPos(7, 64, 0)), RandomTeleport.findSafeFeet(overworld, 7, 66, 0));
        assertEquals(Optional.of(new BlockPos(7, 68, 0)), RandomTeleport.findSafeFeet(overworld, 7, 70, 0));
        TeleportTarget safe = new TeleportTarget("minecraft:overworld", 20.3, 64.2, 20.7, 45, 5);
        // A target that is already safe comes back as the same object, keeping 20.3 and 64.2.
        assertSame(safe, SpawnTeleporter.findSafeTarget(overworld, safe).orElseThrow());
        TeleportTarget inTheAir = new TeleportTarget("minecraft:overworld", 20.3, 66.2, 20.7, 45, 5);
        // A target in the air moves to the block centre at 20.5, 20.5 on ground level 64, keeping
        // its yaw and pitch.
        assertEquals(new TeleportTarget("minecraft:overworld", 20.5, 64, 20.5, 45, 5), SpawnTeleporter.findSafeTarget(overworld, inTheAir).orElseThrow());
        for (int y = 60; y < 72; y++) {
            set(10, y, 10, Blocks.WATER);
        }
        TeleportTarget flooded = new TeleportTarget("minecraft:overworld", 10.3, 64, 10.7, 45, 5);
        // With only the 10, 10 column flooded, the search settles on the neighbouring block at
        // 9.5, 9.5.
        assertEquals(new TeleportTarget("minecraft:overworld", 9.5, 64, 9.5, 45, 5), SpawnTeleporter.findSafeTarget(overworld, flooded).orElseThrow());
    }

    @Test
    void randomTeleportRepairsAMinimumAboveTheMaximum() {
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(UUID.randomUUID(), "Tester"));
        // Min 500 is above max 100, with a single attempt.
        TeleportTarget target = RandomTeleport.find(player, overworld, 500, 100, 1).orElseThrow();
        double distance = Math.hypot(target.x(), target.z());
        // The spot still lands about 100 out, so the larger minimum does not push it past the
        // maximum.
        assertTrue(distance > 95 && distance < 108, "distance " + distance);
    }

    @Test
    void resolveLevelTakesDefaultDimensionIdsWorldSwitcherIdsAndNamesAndPathsInAnyCase() {
        ServerLevel nether = level(Level.NETHER);
        ServerLevel arena = level(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("games", "arena")));
        WorldRegistry.get(server).add(new WorldEntry("mining", "Deep Mine"));
        assertSame(overworld, SpawnTeleporter.resolveLevel(server, "default"));
        // A blank name means the default level, like "default".
        assertSame(overworld, SpawnTeleporter.resolveLevel(server, " "));
        assertSame(nether, SpawnTeleporter.resolveLevel(server, "minecraft:the_nether"));
        ServerLevel mining = SpawnTeleporter.resolveLevel(server, "mining");
        // Only a registry entry was added, yet the name resolves to a level under the
        // worldswitcher namespace.
        assertEquals("worldswitcher:mining", mining.dimension().location().toString());
        assertSame(mining, SpawnTeleporter.resolveLevel(server, "Deep Mine"));
        // The path "arena" matches regardless of case, without its namespace.
        assertSame(arena, SpawnTeleporter.resolveLevel(server, "Arena"));
        assertNull(SpawnTeleporter.resolveLevel(server, "nowhere"));
    }
}
