/*
 * Holds the mod's settings and named warps, read from and written to config/firstjoinspawn.toml in
 * the server directory by a small line-based parser and writer. loadOrCreate must run first
 * because it sets the path; until then save does nothing. On the first run it seeds the spawn and
 * medical warps and writes the file. Otherwise parse resets every field to its default and fills
 * it from the file. The setters change only memory, so callers must call save to persist them.
 */
package dev.raldalia.firstjoinspawn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

public final class SpawnConfig {
	/**
	 * Shared fallback: the overworld block center at x 0.5, z 0.5 and height 100. It is used for
	 * missing first-join and spawn values and as the base for warps.
	 */
	private static final TeleportTarget DEFAULT_TARGET = new TeleportTarget("minecraft:overworld", 0.5, 100, 0.5, 0.0F, 0.0F);

	private Path path;
	private boolean firstJoinEnabled = true;
	private String welcomeMessage = "Welcome {player}! Head out from spawn and enjoy the world.";
	private String rtpWorld = "minecraft:overworld";
	/**
	 * LinkedHashSet keeps the written order stable and drops duplicate world names.
	 */
	private final Set<String> rtpBlockedOriginWorlds = new LinkedHashSet<>();
	private int rtpMinRadius = 500;
	private int rtpMaxRadius = 5000;
	private int rtpAttempts = 256;
	private TeleportTarget firstJoinTarget = DEFAULT_TARGET;
	private TeleportTarget spawnTarget = DEFAULT_TARGET;
	/**
	 * Keys are normalized names; insertion order decides the order in which warps are written.
	 */
	private final Map<String, TeleportTarget> warps = new LinkedHashMap<>();

	public void loadOrCreate(MinecraftServer server) {
		// Setting path here is what enables save.
		path = server.getServerDirectory().resolve("config").resolve("firstjoinspawn.toml");
		try {
			Files.createDirectories(path.getParent());
			if (!Files.exists(path)) {
				warps.clear();
				// The spawn warp reuses the spawnTarget held at this moment.
				warps.put("spawn", spawnTarget);
				warps.put("medical", new TeleportTarget("minecraft:overworld", 10.5, 100, 10.5, 0.0F, 0.0F));
				save();
				return;
			}

			parse(Files.readAllLines(path, StandardCharsets.UTF_8));
		} catch (IOException exception) {
			// IO failures are rethrown unchecked, so a config that cannot be read or created stops
			// loading instead of running on defaults.
			throw new IllegalStateException("Unable to load firstjoinspawn config", exception);
		}
	}

	public void save() {
		if (path == null) {
			return;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("# FirstJoinSpawn config. World can be a dimension id, WorldSwitcher id/name, or default.\n");
		builder.append("first_join_enabled = ").append(firstJoinEnabled).append('\n');
		builder.append("welcome_message = \"").append(escape(welcomeMessage)).append("\"\n\n");
		builder.append("# /rtp always sends players to this world. Use a dimension id, WorldSwitcher id/name, or default.\n");
		builder.append("rtp_world = \"").append(escape(rtpWorld)).append("\"\n");
		builder.append("# Comma-separated worlds where players may not run /rtp from. Leave blank to allow /rtp everywhere.\n");
		builder.append("rtp_blocked_origin_worlds = \"").append(escape(String.join(",", rtpBlockedOriginWorlds))).append("\"\n");
		builder.append("# /rtp uses these values when choosing a random surface location in rtp_world.\n");
		builder.append("rtp_min_radius = ").append(rtpMinRadius).append('\n');
		builder.append("rtp_max_radius = ").append(rtpMaxRadius).append('\n');
		builder.append("rtp_attempts = ").append(rtpAttempts).append("\n\n");
		appendTarget(builder, "first_join_spawn", firstJoinTarget);
		appendTarget(builder, "spawn", spawnTarget);
		builder.append("[warps]\n");
		builder.append("# Add or edit named warps here. Players can use /warp name. /spawn uses the spawn block above.\n\n");
		// Warps are written as [warps.name] tables, the form that parse reads back.
		warps.forEach((name, target) -> appendWarp(builder, name, target));

		try {
			Files.writeString(path, builder.toString(), StandardCharsets.UTF_8);
		} catch (IOException exception) {
			throw new IllegalStateException("Unable to save firstjoinspawn config", exception);
		}
	}

	public boolean firstJoinEnabled() {
		return firstJoinEnabled;
	}

	public String welcomeMessage() {
		return welcomeMessage;
	}

	public int rtpMinRadius() {
		return rtpMinRadius;
	}

	public String rtpWorld() {
		return rtpWorld;
	}

	public Set<String> rtpBlockedOriginWorlds() {
		// Set.copyOf returns an unmodifiable copy, so callers cannot change the blocked set
		// through it.
		return Set.copyOf(rtpBlockedOriginWorlds);
	}

	public int rtpMaxRadius() {
		return rtpMaxRadius;
	}

	public int rtpAttempts() {
		return rtpAttempts;
	}

	public TeleportTarget firstJoinTarget() {
		return firstJoinTarget;
	}

	public TeleportTarget spawnTarget() {
		return spawnTarget;
	}

	public TeleportTarget warp(String name) {
		return warps.get(normalizeName(name));
	}

	public Collection<String> warpNames() {
		// This is the map's live key view, so it reflects later setWarp and deleteWarp calls.
		return warps.keySet();
	}

	public void setFirstJoinTarget(TeleportTarget firstJoinTarget) {
		this.firstJoinTarget = firstJoinTarget;
	}

	public void setSpawnTarget(TeleportTarget spawnTarget) {
		this.spawnTarget = spawnTarget;
	}

	public void setRtpWorld(String rtpWorld) {
		this.rtpWorld = rtpWorld;
	}

	public void setWarp(String name, TeleportTarget target) {
		// Names are normalized, so "My Warp!" and "mywarp" are the same entry; an existing entry
		// is overwritten.
		warps.put(normalizeName(name), target);
	}

	public boolean deleteWarp(String name) {
		return warps.remove(normalizeName(name)) != null;
	}

	private void parse(Iterable<String> lines) {
		// Every field is reset first, so keys missing from the file fall back to defaults instead
		// of keeping values from an earlier load.
		firstJoinEnabled = true;
		welcomeMessage = "Welcome {player}! Head out from spawn and enjoy the world.";
		rtpWorld = "minecraft:overworld";
		rtpBlockedOriginWorlds.clear();
		rtpMinRadius = 500;
		rtpMaxRadius = 5000;
		rtpAttempts = 256;
		firstJoinTarget = DEFAULT_TARGET;
		spawnTarget = DEFAULT_TARGET;
		warps.clear();
		String currentWarp = null;
		Map<String, String> warpValues = new LinkedHashMap<>();
		Map<String, String> firstJoinValues = new LinkedHashMap<>();
		Map<String, String> spawnValues = new LinkedHashMap<>();

		for (String line : lines) {
			String trimmed = stripComment(line).trim();
			if (trimmed.isBlank()) {
				continue;
			}
			// An array-style header ends the current warp. Until the next [warps.name] header,
			// keys are read as top-level keys, so plain warp keys such as world or x are ignored.
			if (trimmed.startsWith("[[warps.")) {
				flushWarp(currentWarp, warpValues);
				warpValues.clear();
				currentWarp = null;
				continue;
			}
			if (trimmed.startsWith("[warps.")) {
				flushWarp(currentWarp, warpValues);
				warpValues.clear();
				// The name lies between the prefix and the last character, which is taken to be
				// the closing bracket; for example, "[warps.medical]" gives "medical".
				currentWarp = trimmed.substring("[warps.".length(), trimmed.length() - 1).trim();
				continue;
			}
			int eq = trimmed.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = trimmed.substring(0, eq).trim();
			String value = unquote(trimmed.substring(eq + 1).trim());
			// Inside a warp table, every key is collected for that warp, even a key that matches a
			// top-level setting.
			if (currentWarp != null) {
				warpValues.put(key, value);
			} else if (key.equals("first_join_enabled")) {
				firstJoinEnabled = Boolean.parseBoolean(value);
			} else if (key.equals("welcome_message")) {
				welcomeMessage = value;
			} else if (key.equals("rtp_world")) {
				rtpWorld = value;
			} else if (key.equals("rtp_blocked_origin_worlds")) {
				rtpBlockedOriginWorlds.clear();
				for (String part : value.split(",")) {
					String item = part.trim();
					if (!item.isBlank()) {
						rtpBlockedOriginWorlds.add(item);
					}
				}
			} else if (key.equals("rtp_min_radius")) {
				// A negative minimum radius is raised to 0, and an unparsable number keeps the
				// value held so far.
				rtpMinRadius = Math.max(0, parseInt(value, rtpMinRadius));
			} else if (key.equals("rtp_max_radius")) {
				rtpMaxRadius = Math.max(1, parseInt(value, rtpMaxRadius));
			} else if (key.equals("rtp_attempts")) {
				rtpAttempts = Math.max(1, parseInt(value, rtpAttempts));
			} else if (key.startsWith("first_join_spawn.")) {
				firstJoinValues.put(key.substring("first_join_spawn.".length()), value);
				// The target is rebuilt after each key, with the previous target as fallback. The
				// sub-keys can therefore come in any order, and any that are missing keep their
				// defaults.
				firstJoinTarget = targetFrom(firstJoinValues, firstJoinTarget);
			} else if (key.startsWith("spawn.")) {
				spawnValues.put(key.substring("spawn.".length()), value);
				spawnTarget = targetFrom(spawnValues, spawnTarget);
			}
		}

		flushWarp(currentWarp, warpValues);
		// Makes sure a spawn warp exists, taken from the spawn block when the file defines none.
		warps.putIfAbsent("spawn", spawnTarget);
	}

	private void flushWarp(String name, Map<String, String> values) {
		// A warp header with no keys under it creates no warp.
		if (name == null || values.isEmpty()) {
			return;
		}
		// Missing or malformed warp fields fall back to DEFAULT_TARGET, not to the spawn target.
		warps.put(normalizeName(name), targetFrom(values, DEFAULT_TARGET));
	}

	private static TeleportTarget targetFrom(Map<String, String> values, TeleportTarget fallback) {
		return new TeleportTarget(
			values.getOrDefault("world", fallback.world()),
			parseDouble(values.get("x"), fallback.x()),
			parseDouble(values.get("y"), fallback.y()),
			parseDouble(values.get("z"), fallback.z()),
			parseFloat(values.get("yaw"), fallback.yaw()),
			parseFloat(values.get("pitch"), fallback.pitch())
		);
	}

	private static void appendTarget(StringBuilder builder, String prefix, TeleportTarget target) {
		builder.append(prefix).append(".world = \"").append(escape(target.world())).append("\"\n");
		builder.append(prefix).append(".x = ").append(number(target.x())).append('\n');
		builder.append(prefix).append(".y = ").append(number(target.y())).append('\n');
		builder.append(prefix).append(".z = ").append(number(target.z())).append('\n');
		builder.append(prefix).append(".yaw = ").append(number(target.yaw())).append('\n');
		builder.append(prefix).append(".pitch = ").append(number(target.pitch())).append("\n\n");
	}

	private static void appendWarp(StringBuilder builder, String name, TeleportTarget target) {
		builder.append("[warps.").append(normalizeName(name)).append("]\n");
		builder.append("world = \"").append(escape(target.world())).append("\"\n");
		builder.append("x = ").append(number(target.x())).append('\n');
		builder.append("y = ").append(number(target.y())).append('\n');
		builder.append("z = ").append(number(target.z())).append('\n');
		builder.append("yaw = ").append(number(target.yaw())).append('\n');
		builder.append("pitch = ").append(number(target.pitch())).append("\n\n");
	}

	private static String normalizeName(String name) {
		// Lowercases with the root locale and strips everything outside a-z, 0-9, underscore and
		// hyphen, so a name made only of other characters becomes empty.
		return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "");
	}

	// Cuts the line at the first '#' that is not inside a quoted string.
	private static String stripComment(String line) {
		boolean inQuotes = false;
		for (int index = 0; index < line.length(); index++) {
			char c = line.charAt(index);
			// A quote preceded by a backslash does not toggle the quoted state, so escaped quotes
			// written by escape stay inside the string.
			if (c == '"' && (index == 0 || line.charAt(index - 1) != '\\')) {
				inQuotes = !inQuotes;
			} else if (c == '#' && !inQuotes) {
				return line.substring(0, index);
			}
		}
		return line;
	}

	private static String unquote(String value) {
		// Only values wrapped in quotes are unescaped; bare values such as numbers and booleans
		// are returned as they are.
		if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
			return value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
		}
		return value;
	}

	private static String escape(String value) {
		// Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
		// not doubled again.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static double parseDouble(String value, double fallback) {
		try {
			return value == null ? fallback : Double.parseDouble(value);
		} catch (NumberFormatException exception) {
			return fallback;
		}
	}

	private static float parseFloat(String value, float fallback) {
		try {
			return value == null ? fallback : Float.parseFloat(value);
		} catch (NumberFormatException exception) {
			return fallback;
		}
	}

	private static int parseInt(String value, int fallback) {
		try {
			// A null value means the key was absent; both an absent key and a malformed number
			// give the fallback.
			return value == null ? fallback : Integer.parseInt(value);
		} catch (NumberFormatException exception) {
			return fallback;
		}
	}

	private static String number(double value) {
		// Three decimals with the root locale, so the separator is always a dot, which the parse
		// methods accept. Values are rounded on save; for example, 10.5 is written as 10.500.
		return String.format(Locale.ROOT, "%.3f", value);
	}
}
