// Plain stand-in for Minecraft 1.20.1: BlockPosArgumentType (class_2262): "x y z", each absolute or "~"-relative.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Only absolute and "~" coordinates are handled here. Minecraft also takes "^" coordinates,
 * relative to where the source is looking, and this stub does not accept them.
 */
public class class_2262 implements ArgumentType<class_2267> {
    public static class_2262 method_9698() { return new class_2262(); }

    @Override
    public class_2267 parse(StringReader reader) throws CommandSyntaxException {
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            value[i] = relative[i] && (!reader.canRead() || reader.peek() == ' ') ? 0 : reader.readDouble();
        }
        return source -> {
            class_243 base = source.method_9222();
            double[] origin = {base.field_1352, base.field_1351, base.field_1350};
            double[] abs = new double[3];
            for (int i = 0; i < 3; i++) abs[i] = relative[i] ? origin[i] + value[i] : value[i];
            return new class_243(abs[0], abs[1], abs[2]);
        };
    }

    /** getBlockPos */
    public static class_2338 method_48299(CommandContext<class_2168> ctx, String name) {
        class_243 pos = ctx.getArgument(name, class_2267.class).method_9302(ctx.getSource());
        return class_2338.method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
    }
}
