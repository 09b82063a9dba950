// Stand-in for Minecraft's Vec3Argument: three coordinates, each a number, or ~ with an optional
// offset from the command source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            String text = reader.readUnquotedString();
            relative[axis] = text.startsWith("~");
            String number = relative[axis] ? text.substring(1) : text;
            try {
                // Whole numbers stay as typed, and ^ is not read; Minecraft's vec3() adds 0.5 to a
                // whole x or z and accepts ^ local coordinates.
                values[axis] = relative[axis] && number.isEmpty() ? 0 : Double.parseDouble(number);
            } catch (NumberFormatException exception) {
                throw new CommandSyntaxException("Expected a coordinate, found '" + text + "'");
            }
        }
        return new Coordinates(values, relative);
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        Coordinates coordinates = context.getArgument(name, Coordinates.class);
        Vec3 origin = context.getSource().getPosition();
        return new Vec3(coordinates.axis(0, origin.x), coordinates.axis(1, origin.y), coordinates.axis(2, origin.z));
    }

    public record Coordinates(double[] values, boolean[] relative) {
        private double axis(int axis, double origin) {
            return relative[axis] ? origin + values[axis] : values[axis];
        }
    }
}
