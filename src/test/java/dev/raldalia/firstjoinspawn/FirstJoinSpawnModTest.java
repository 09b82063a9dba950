/*
 * Drives the mod end to end by feeding console-style lines to a Main host, built for each test in
 * a new temporary directory, and comparing the lines the host prints with the expected ones. Each
 * call to run passes its lines to host.handle in order and returns only what those lines printed.
 * The tests read and rewrite the config and players files under the directory's config folder to
 * check what the mod saves and to feed it hand edits, and /fjs reload makes the mod read the files
 * again. After each test the mod is taken off the static NeoForge.EVENT_BUS, so an earlier test's
 * mod does not go on handling later tests' events.
 */
package dev.raldalia.firstjoinspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;

/** The jobs, through the mod as the stand-in server loads and drives it from console lines. */
class FirstJoinSpawnModTest {
    /**
     * Welcome line that the first-join tests expect Bob to receive, in the host's "[player]
     * (colour) text" form.
     */
    private static final String BOB_WELCOME = "[Bob] (gold) Welcome Bob! Head out from spawn and enjoy the world.";

    /**
     * JUnit gives each test a new empty directory, so config and players files never carry over
     * from one test to the next.
     */
    @TempDir
    Path dir;
    /**
     * Rebuilt before each test; its mod and server fields give the tests direct access to the
     * loaded mod and to the levels.
     */
    private Main host;
    /**
     * Gathers every line the host prints; run clears it, so it holds only the latest run's output
     * unless a test clears it itself.
     */
    private final List<String> out = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        // The host loads the mod class by name and starts the server, and after that the config
        // files exist, as serverStartWritesTheDefaultsAndReadsHandEditsBack checks; every printed
        // line goes to out.
        host = new Main(dir, FirstJoinSpawnMod.class.getName(), out::add);
    }

    @AfterEach
    void unregister() {
        // serverStartWritesTheDefaultsAndReadsHandEditsBack also calls this before start() to
        // restart the host over the same directory.
        NeoForge.EVENT_BUS.unregister(host.mod);
    }

    private List<String> run(String... lines) {
        out.clear();
        for (String line : lines) {
            host.handle(line);
        }
        // A copy, because later runs clear and refill out while a test may still be checking an
        // earlier result.
        return List.copyOf(out);
    }

    private Path file(String name) {
        return dir.resolve("config").resolve(name);
    }

    private String config() throws IOException {
        return Files.readString(file("firstjoinspawn.toml"));
    }

    /**
     * String.replace leaves the file unchanged when from is absent, so a from string that no
     * longer matches silently skips the edit.
     */
    private void editConfig(String from, String to) throws IOException {
        Files.writeString(file("firstjoinspawn.toml"), config().replace(from, to));
        run("/fjs reload");
    }

    private static UUID uuid(String name) {
        // Name-based (MD5, type 3) UUID of "OfflinePlayer:" plus the name; the tests expect the
        // players file to key each player by this value.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Joins a player whose first join is already done, at permission level 4 when op. */
    private void joinDone(String name, boolean op) {
        // Running markdone straight after join records the first join as done before 60 ticks
        // pass, so no first-join teleport shows up in later output.
        run("join " + name, "/fjs markdone " + name);
        if (op) {
            run("op " + name);
        }
    }

    /** Alice, an operator, sets the spawn at 20.5 64 20.5 and walks back to 0.5 64 0.5. */
    private void opAliceWithSpawnAt20() {
        joinDone("Alice", true);
        // Walking back off the spawn point makes a later /spawn an actual 20-block move whose
        // teleport lines can be checked.
        run("move Alice 20.5 64 20.5", "Alice /fjs setspawn here", "move Alice 0.5 64 0.5");
    }

    private List<String> teleported(String name, String place) {
        // The particles are expected one block above the feet. The replace needs a space on each
        // side, so only the y field of "world x 64.00 z" changes: "minecraft:overworld 5.50 64.00
        // 5.50" gives particles at 5.50 65.00 5.50. This works only for places at y 64.
        return List.of(name + " teleported to " + place, "particles minecraft:portal x48 at " + place.replace(" 64.00 ", " 65.00 "),
                "particles minecraft:happy_villager x12 at " + place.replace(" 64.00 ", " 65.00 "));
    }

    @Test
    void loaderConstructsTheModWhichListensOnTheGameBus() {
        assertInstanceOf(FirstJoinSpawnMod.class, host.mod);
        // The command answering at all shows the mod registered its commands; the values are the
        // untouched defaults.
        assertEquals(List.of("[server] RTP world=minecraft:overworld, blockedFrom=none, radius=500-5000, attempts=256"), run("/fjs rtpinfo"));
    }

    @Test
    void serverStartWritesTheDefaultsAndReadsHandEditsBack() throws Exception {
        assertTrue(config().contains("rtp_min_radius = 500\n") && config().contains("[warps.spawn]") && config().contains("[warps.medical]"));
        // A fresh players file holds only its header line.
        assertEquals("# UUID=name for players who have completed first-join spawn\n", Files.readString(file("firstjoinspawn-players.txt")));
        Files.writeString(file("firstjoinspawn.toml"), config().replace("rtp_min_radius = 500", "rtp_min_radius = 42"));
        Files.writeString(file("firstjoinspawn-players.txt"), uuid("Bob") + "=Bob\n");
        unregister();
        // The new host reads the edited files at server start instead of overwriting them with
        // defaults, which is why rtpinfo then shows radius 42.
        start();
        assertEquals(List.of("[server] RTP world=minecraft:overworld, blockedFrom=none, radius=42-5000, attempts=256"), run("/fjs rtpinfo"));
        // get(1) skips the join line; firstJoinDone=true shows that the hand-written UUID=Bob line
        // was read.
        assertTrue(run("join Bob", "/fjs debug Bob").get(1).contains("firstJoinDone=true"));
    }

    @Test
    void firstJoinTeleportsWelcomesMarksAndSavesSixtyTicksAfterLogin() throws Exception {
        run("/fjs setfirstjoin minecraft:overworld 5.5 64 5.5 90 0");
        // After 59 ticks only the join line has appeared; the teleport waits for the sixtieth tick
        // after login.
        assertEquals(List.of("Bob joined the game"), run("join Bob", "tick 59"));
        List<String> expected = new ArrayList<>(teleported("Bob", "minecraft:overworld 5.50 64.00 5.50"));
        expected.add(BOB_WELCOME);
        // The order is the teleport, the two particle lines, and then the welcome.
        assertEquals(expected, run("tick 1"));
        // Yaw 90 comes from the target, and the respawn point is the block holding the target,
        // with 5.5 floored to 5.
        assertEquals(List.of("Bob is in minecraft:overworld at 5.50 64.00 5.50 yaw 90.0 pitch 0.0, respawn minecraft:overworld BlockPos[x=5, y=64, z=5]"), run("where Bob"));
        // The mark is already on disk with no /fjs save, so a completed first join is written at
        // once.
        assertTrue(Files.readString(file("firstjoinspawn-players.txt")).contains(uuid("Bob") + "=Bob\n"));
        // After a rejoin, 60 ticks print nothing: the saved mark prevents a second first-join
        // teleport.
        assertEquals(List.of("Bob left the game", "Bob joined the game"), run("leave Bob", "join Bob", "tick 60"));
    }

    @Test
    void firstJoinIsSkippedWhenDisabledOrMarkedDroppedOnLogoutAndRefusedWhenUnsafe() throws Exception {
        run("/fjs setfirstjoin minecraft:overworld 5.5 62 5.5 0 0");
        // y 62 is two below the y 64 that counts as safe elsewhere in these tests; the message
        // shows the saved spot must be safe exactly as saved.
        assertEquals(List.of("[Bob] (red) First join spawn is not available or the exact saved spot is not safe. Ask an admin to check /fjs debug Bob."),
                run("join Bob", "tick 60").subList(1, 2));
        // A refused first join is not recorded as done.
        assertFalse(Files.readString(file("firstjoinspawn-players.txt")).contains("Bob"));
        run("/fjs setfirstjoin minecraft:overworld 5.5 64 5.5 0 0");
        // markdone before tick 60 cancels the pending first-join teleport.
        assertEquals(List.of("Carl joined the game", "[server] Marked first-join complete for Carl."), run("join Carl", "/fjs markdone Carl", "tick 60"));
        // Dana leaves after 30 ticks and rejoins; the count restarts at the rejoin, so 30 + 29
        // ticks after that still show nothing.
        assertEquals(List.of("Dana joined the game", "Dana left the game", "Dana joined the game"), run("join Dana", "tick 30", "leave Dana", "tick 30", "join Dana", "tick 59"));
        // The teleport fires on the sixtieth tick after the second join.
        assertEquals("Dana teleported to minecraft:overworld 5.50 64.00 5.50", run("tick 1").get(0));
        // first_join_enabled = false, read through reload, stops the teleport for a player who is
        // not yet marked.
        editConfig("first_join_enabled = true", "first_join_enabled = false");
        assertEquals(List.of("Erin joined the game"), run("join Erin", "tick 60"));
    }

    @Test
    void spawnCountsDownThenTeleports() {
        opAliceWithSpawnAt20();
        List<String> expected = new ArrayList<>(List.of("[Alice] (yellow) You will be teleported in 4...", "[Alice] (yellow) 3...", "[Alice] (yellow) 2...", "[Alice] (yellow) 1..."));
        expected.addAll(teleported("Alice", "minecraft:overworld 20.50 64.00 20.50"));
        expected.add("[Alice] (aqua) Teleported to spawn.");
        // One countdown line per second and 80 ticks in all: "4" is printed at once, and "3", "2"
        // and "1" follow every 20 ticks before the teleport.
        assertEquals(expected, run("Alice /spawn", "tick 80"));
    }

    @Test
    void countdownIsCancelledByMovingChangingWorldLoggingOutOrAnUnsafeDestination() {
        opAliceWithSpawnAt20();
        // A 0.2-block sidestep is enough to cancel; subList(2, 3) skips the "4" and "3" lines
        // printed by tick 20.
        assertEquals(List.of("[Alice] (red) Teleport cancelled because you moved."), run("Alice /spawn", "tick 20", "move Alice 0.7 64 0.5", "tick 1").subList(2, 3));
        // A move into another world cancels with the same "moved" message; index 0 is the "4"
        // line.
        assertEquals(List.of("[Alice] (red) Teleport cancelled because you moved."), run("Alice /spawn", "move Alice 0.7 64 0.5 the_nether", "tick 1").subList(1, 2));
        // After the return move, Alice logs out with a countdown running; the lines that follow
        // the countdown start are just the leave and the rejoin, with no teleport.
        assertEquals(List.of("Alice left the game", "Alice joined the game"), run("move Alice 0.5 64 0.5 overworld", "Alice /spawn", "leave Alice", "tick 1", "join Alice", "tick 80").subList(1, 3));
        run("Alice /spawn");
        // Fills the spawn column at 20, 20 from y 57 to 71 with water while the countdown is
        // running.
        for (int y = 57; y < 72; y++) {
            host.server.overworld().setBlockAndUpdate(new BlockPos(20, y, 20), Blocks.WATER.defaultBlockState());
        }
        // This run starts after "4", so index 3 follows "3", "2" and "1": safety is checked again
        // when the countdown ends.
        assertEquals("[Alice] (red) Teleport cancelled because no safe destination was found.", run("tick 80").get(3));

        PendingTeleportManager manager = new PendingTeleportManager();
        ServerPlayer alice = host.server.getPlayerList().getPlayerByName("Alice");
        // A plan at y 100 is in open air above ground that these tests treat as standing height at
        // 64.
        manager.start(alice, "test", player -> new PendingTeleportManager.TeleportPlan(host.server.overworld(), 0.5, 100, 0.5, 0, 0, "Moved."));
        // Clearing after start drops the "4" line, so get(3) below comes after "3", "2" and "1".
        out.clear();
        for (int tick = 0; tick < 80; tick++) {
            manager.tick(host.server);
        }
        assertEquals("[Alice] (red) Teleport cancelled because the destination is no longer safe.", out.get(3));
    }

    @Test
    void medicalTeleportsToTheMedicalWarp() {
        joinDone("Alice", true);
        joinDone("Bob", false);
        // The default medical warp from the config is not safe before anyone sets it.
        assertEquals(List.of("[Bob] (red) Warp target is not safe right now: medical"), run("Bob /medical"));
        run("move Alice 30.5 64 30.5", "Alice /warp set medical");
        List<String> lines = run("Bob /medical", "tick 80");
        // Index 4 follows the four countdown lines, and index 7 follows the teleport and its two
        // particle lines.
        assertEquals(List.of("Bob teleported to minecraft:overworld 30.50 64.00 30.50", "[Bob] (aqua) Teleported to medical."), List.of(lines.get(4), lines.get(7)));
    }

    @Test
    void warpCompletesNamesAndRefusesUnknownUnavailableAndUnsafeWarps() throws Exception {
        joinDone("Bob", false);
        // A trailing space asks for warp-name completions, listed in config order.
        assertEquals(List.of("completions: spawn, medical"), run("tab Bob /warp "));
        assertEquals(List.of("[Bob] (red) Unknown warp: nowhere"), run("Bob /warp nowhere"));
        // The appended warp has only a world and a y; its world does not exist.
        Files.writeString(file("firstjoinspawn.toml"), config() + "[warps.lost]\nworld = \"minecraft:nowhere\"\ny = 64\n");
        run("/fjs reload");
        assertEquals(List.of("[Bob] (red) Warp target is not available: lost"), run("Bob /warp lost"));
        // The default spawn warp is not safe because no setspawn has run in this test.
        assertEquals(List.of("[Bob] (red) Warp target is not safe right now: spawn"), run("Bob /warp spawn"));
    }

    @Test
    void warpSetDeleteAndListNeedPermissionLevelTwo() throws Exception {
        joinDone("Alice", true);
        joinDone("Bob", false);
        // "Home" is stored lowercased as home and shows in the list and in the delete completions.
        assertEquals(List.of("[Alice] Set warp 'Home' to minecraft:overworld @ 7.50 64.00 7.50 yaw=0.00 pitch=0.00", "[Alice] Warps: spawn, medical, home",
                "completions: spawn, medical, home"), run("move Alice 7.5 64 7.5", "Alice /warp set Home", "Alice /warp list", "tab Alice /warp delete "));
        assertEquals("Bob teleported to minecraft:overworld 7.50 64.00 7.50", run("Bob /warp home", "tick 80").get(4));
        // A player without level 2 gets the generic parse error, so set, list and delete look
        // absent rather than refused.
        for (String command : List.of("list", "set x", "delete home")) {
            assertEquals(List.of("[Bob] (red) Unknown or incomplete command"), run("Bob /warp " + command));
        }
        assertEquals(List.of("[Alice] Deleted warp 'home'.", "[Alice] (red) Unknown warp: home"), run("Alice /warp delete home", "Alice /warp delete home"));
        // Delete also rewrites the config file.
        assertFalse(config().contains("[warps.home]"));
    }

    @Test
    void rtpFindsASafeSpotInTheRadiusAndRefusesBlockedOriginsMissingWorldsAndNoSafeSpot() throws Exception {
        joinDone("Bob", false);
        // Index 7 comes after the countdown, the teleport and the particles, as in the medical
        // test.
        assertEquals("[Bob] (aqua) Randomly teleported in minecraft:overworld.", run("Bob /rtp", "tick 80").get(7));
        ServerPlayer bob = host.server.getPlayerList().getPlayerByName("Bob");
        double distance = Math.hypot(bob.getX() - 0.5, bob.getZ() - 0.5);
        // Radius 500 to 5000 from 0.5, 0.5, checked with a 10-block margin either way.
        assertTrue(distance > 490 && distance < 5010 && bob.getY() == 64, "distance " + distance);
        run("/fjs setrtpworld the_nether");
        // Refused at once, before any countdown starts.
        assertEquals(List.of("[Bob] (red) Could not find a safe RTP location. Try again or increase rtp_attempts in the config."), run("Bob /rtp"));
        editConfig("rtp_world = \"the_nether\"", "rtp_world = \"nowhere\"");
        assertEquals(List.of("[Bob] (red) RTP world is not available: nowhere. Ask an admin to run /fjs setrtpworld <world>."), run("Bob /rtp"));
        editConfig("rtp_world = \"nowhere\"", "rtp_world = \"default\"");
        // Listing overworld in rtp_blocked_origin_worlds stops /rtp for a player standing in it.
        editConfig("rtp_blocked_origin_worlds = \"\"", "rtp_blocked_origin_worlds = \"overworld\"");
        assertEquals(List.of("[Bob] (red) RTP is disabled in this world."), run("Bob /rtp"));
    }

    @Test
    void reloadAndSave() throws Exception {
        // Edited without a reload, so the new value only takes effect through the reload below.
        Files.writeString(file("firstjoinspawn.toml"), config().replace("rtp_attempts = 256", "rtp_attempts = 900"));
        assertEquals(List.of("[server] FirstJoinSpawn config and player data reloaded.", "[server] RTP world=minecraft:overworld, blockedFrom=none, radius=500-5000, attempts=900"),
                run("/fjs reload", "/fjs rtpinfo"));
        joinDone("Bob", false);
        Files.delete(file("firstjoinspawn.toml"));
        Files.delete(file("firstjoinspawn-players.txt"));
        // Both files were deleted, so this save rebuilds them from what the mod holds in memory,
        // including the reloaded 900.
        assertEquals(List.of("[server] FirstJoinSpawn config and player data saved."), run("/fjs save"));
        assertTrue(config().contains("rtp_attempts = 900"));
        assertTrue(Files.readString(file("firstjoinspawn-players.txt")).contains(uuid("Bob") + "=Bob"));
    }

    @Test
    void debugResetAndMarkdone() throws Exception {
        run("join Bob");
        // Before any set command, the first-join target and the spawn both sit at the default 0.5
        // 100.00 0.5.
        assertEquals(List.of("[server] Bob firstJoinDone=false, firstJoin=minecraft:overworld @ 0.50 100.00 0.50 yaw=0.00 pitch=0.00, "
                + "spawn=minecraft:overworld @ 0.50 100.00 0.50 yaw=0.00 pitch=0.00, rtpWorld=minecraft:overworld"), run("/fjs debug Bob"));
        assertEquals(List.of("[server] Marked first-join complete for Bob."), run("/fjs markdone Bob"));
        assertTrue(Files.readString(file("firstjoinspawn-players.txt")).contains(uuid("Bob") + "=Bob"));
        assertTrue(run("/fjs debug Bob").get(0).contains("firstJoinDone=true"));
        assertEquals(List.of("[server] Reset first-join state for Bob."), run("/fjs reset Bob"));
        // Reset removes the player's line from the file, not just from memory.
        assertFalse(Files.readString(file("firstjoinspawn-players.txt")).contains("Bob"));
    }

    @Test
    void testFirstJoinRunsTheFirstJoinTeleportNow() {
        joinDone("Bob", true);
        // The default first-join target at y 100 fails the exact-spot check.
        assertEquals(List.of("[server] (red) First-join target is not available or the exact saved spot is not safe."), run("/fjs testfirstjoin Bob"));
        run("/fjs setfirstjoin minecraft:overworld 3.5 64 3.5 0 0");
        List<String> expected = new ArrayList<>(teleported("Bob", "minecraft:overworld 3.50 64.00 3.50"));
        expected.addAll(List.of(BOB_WELCOME, "[Bob] (green) First-join spawn test complete.", "[server] Ran first-join teleport test for Bob."));
        assertEquals(expected, run("/fjs testfirstjoin Bob"));
        // Run by Bob himself, the report goes to Bob; index 5 follows the teleport, two particles,
        // welcome and completion lines.
        assertEquals("[Bob] Ran first-join teleport test for Bob.", run("Bob /fjs testfirstjoin").get(5));
    }

    @Test
    void setFirstJoinHereOrAtExplicitCoordinates() throws Exception {
        joinDone("Alice", true);
        assertEquals(List.of("[Alice] Set first-join spawn to minecraft:overworld @ 12.25 64.00 -3.50 yaw=0.00 pitch=0.00"),
                run("move Alice 12.25 64 -3.5", "Alice /fjs setfirstjoin here"));
        // "~1 ~ ~-1" is relative to Alice at 12.25 64 -3.5, giving 13.25 64 -4.5; the quoted world
        // name is kept as typed even though no such world exists.
        assertEquals(List.of("[Alice] Set first-join spawn to My World @ 13.25 64.00 -4.50 yaw=45.00 pitch=10.00"),
                run("Alice /fjs setfirstjoin \"My World\" ~1 ~ ~-1 45 10"));
        // Coordinates are written with three decimals, as 13.250.
        assertTrue(config().contains("first_join_spawn.world = \"My World\"\nfirst_join_spawn.x = 13.250\n"));
    }

    @Test
    void setSpawnHereAlsoWritesTheSpawnWarp() throws Exception {
        joinDone("Alice", true);
        assertEquals(List.of("[Alice] Set /spawn to minecraft:overworld @ 20.50 64.00 -2.50 yaw=0.00 pitch=0.00"),
                run("move Alice 20.5 64 -2.5", "Alice /fjs setspawn here"));
        // A single setspawn writes both the spawn.* keys and the [warps.spawn] section.
        assertTrue(config().contains("spawn.x = 20.500\n") && config().contains("[warps.spawn]\nworld = \"minecraft:overworld\"\nx = 20.500\n"));
    }

    @Test
    void setRtpWorldCompletesWorldsAndRtpInfoShowsTheSettings() {
        joinDone("Alice", true);
        // "default" comes first, then each dimension by full id and by path.
        assertEquals(List.of("completions: default, minecraft:overworld, overworld, minecraft:the_nether, the_nether, minecraft:the_end, the_end"),
                run("tab Alice /fjs setrtpworld "));
        // The name is kept as typed (the_end), with the resolved id shown beside it; an unknown
        // name is refused, and rtpinfo shows the typed name.
        assertEquals(List.of("[Alice] Set /rtp player overworld to the_end (minecraft:the_end).", "[Alice] (red) World is not available: nowhere",
                "[Alice] RTP world=the_end, blockedFrom=none, radius=500-5000, attempts=256"),
                run("Alice /fjs setrtpworld the_end", "Alice /fjs setrtpworld nowhere", "Alice /fjs rtpinfo"));
    }

    @Test
    void worldSwitcherWorldsAreNamedByIdOrName() {
        joinDone("Alice", true);
        // The worldswitcher line adds a world with id mining and name Deep Mine; both forms are
        // offered after the built-in dimensions.
        assertTrue(run("worldswitcher mining Deep Mine", "tab Alice /fjs setrtpworld ").get(0).endsWith("the_end, mining, Deep Mine"));
        // The name with a space is accepted without quotes and resolves to worldswitcher:mining.
        assertEquals(List.of("[Alice] Set /rtp player overworld to Deep Mine (worldswitcher:mining)."), run("Alice /fjs setrtpworld Deep Mine"));
        assertEquals("[Alice] (aqua) Randomly teleported in worldswitcher:mining.", run("Alice /rtp", "tick 80").get(7));
    }

    @Test
    void serverStopDropsPendingTeleportsAndSavesBothFiles() throws Exception {
        opAliceWithSpawnAt20();
        run("/fjs setfirstjoin minecraft:overworld 5.5 64 5.5 0 0", "Alice /spawn", "join Bob");
        Files.delete(file("firstjoinspawn.toml"));
        Files.delete(file("firstjoinspawn-players.txt"));
        // Stopping drops both Alice's /spawn countdown and Bob's first-join wait, since 80 ticks
        // afterwards print nothing.
        assertEquals(List.of("Server stopped"), run("stop", "tick 80"));
        assertTrue(config().contains("spawn.x = 20.500"));
        // Alice appears because joinDone marked her; both files were written again at stop after
        // being deleted.
        assertTrue(Files.readString(file("firstjoinspawn-players.txt")).contains(uuid("Alice") + "=Alice"));
    }

    @Test
    void onlyFjsNeedsPermissionLevelTwo() {
        joinDone("Bob", false);
        // At level 0 the root completions leave out fjs.
        assertEquals(List.of("completions: spawn, medical, warp, rtp"), run("tab Bob /"));
        assertEquals(List.of("[Bob] (red) Unknown or incomplete command"), run("Bob /fjs reload"));
    }
}
