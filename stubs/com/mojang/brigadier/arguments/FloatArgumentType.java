// Stand-in for Mojang's brigadier FloatArgumentType: one floating-point number.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public final class FloatArgumentType {
    private FloatArgumentType() {
    }

    /**
     * Returns a bare reader here, unlike brigadier, whose floatArg also checks a minimum and
     * maximum.
     */
    public static ArgumentType<Float> floatArg() {
        return StringReader::readFloat;
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }
}
