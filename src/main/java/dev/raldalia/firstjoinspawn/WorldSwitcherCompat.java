/*
 * Adds World Switcher world ids and names to a suggestion list, reached only through reflection.
 * If the registry class or any looked-up method is absent, the exception is swallowed. Suggestions
 * appended before the failure stay in the list.
 */
package dev.raldalia.firstjoinspawn;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public final class WorldSwitcherCompat {
    private WorldSwitcherCompat() {
    }

    public static void addWorldSuggestions(final MinecraftServer server, final List<String> suggestions) {
        try {
            final Class<?> registryClass = Class.forName("net.geraldhofbauer.worldswitcher.world.WorldRegistry");
            // The registry's get is static, so it is invoked with a null receiver.
            final Object registry = registryClass.getMethod("get", MinecraftServer.class).invoke(null, server);
            final Object entriesValue = registryClass.getMethod("entries").invoke(registry);
            // A non-collection result leaves the list untouched.
            if (!(entriesValue instanceof Collection<?> entries)) {
                return;
            }

            // Each entry contributes two strings, id then name. A null result becomes the text
            // "null" through String.valueOf.
            for (final Object entry : entries) {
                final Method idMethod = entry.getClass().getMethod("id");
                final Method nameMethod = entry.getClass().getMethod("name");
                suggestions.add(String.valueOf(idMethod.invoke(entry)));
                suggestions.add(String.valueOf(nameMethod.invoke(entry)));
            }
        } catch (final ReflectiveOperationException ignored) {
            // Optional World Switcher integration is best-effort.
        }
    }
}
