// Plain stand-in for Minecraft 1.20.1: EntityArgumentType (class_2186), player() only: a player name, @s or @p.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9305() { return new class_2186(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        if (reader.getCursor() == start) throw new CommandSyntaxException("Expected a player");
        return reader.getString().substring(start, reader.getCursor());
    }

    /** getPlayer */
    public static class_3222 method_9315(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        String selector = ctx.getArgument(name, String.class);
        class_2168 source = ctx.getSource();
        // Only @s, @p and plain names resolve; Minecraft also takes @r and filtered selectors.
        class_3222 player = switch (selector) {
            case "@s" -> source.method_44023();
            case "@p" -> source.method_9225().method_18456().stream()
                .min(java.util.Comparator.comparingDouble(p -> p.method_5707(source.method_9222()))).orElse(null);
            default -> source.method_9211().method_3760().method_14566(selector);
        };
        if (player == null) throw new CommandSyntaxException("No player was found");
        return player;
    }
}
