package com.zenlenix.customdynamicnpc.staff;

import com.zenlenix.customdynamicnpc.net.NpcNetworking;
import com.zenlenix.customdynamicnpc.zone.MobZoneManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Zone subcommands under /dnpc zone. They are added to the /dnpc root that NpcCommands builds, so
 * they share its permission requirement.
 */
public class ZoneCommands {

    /**
     * The zone literals are attached to the builder, so with Brigadier they reach the dispatcher
     * only if this runs before the /dnpc root is built and registered.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, LiteralArgumentBuilder<class_2168> dnpcRoot) {
        dnpcRoot.then(class_2170.method_9247("zone")
                .then(class_2170.method_9247("panel")
                        .executes(ZoneCommands::openPanel))
                .then(class_2170.method_9247("reload")
                        .executes(ZoneCommands::reloadZones)));
    }

    /**
     * Returns 1 when the panel packet goes to a player and 0 when the source has no player.
     */
    private static int openPanel(CommandContext<class_2168> ctx) {
        // The zone panel is reached only through this command, so it needs a player to show it to.
        if (ctx.getSource().method_9228() instanceof class_3222 player) {
            NpcNetworking.sendOpenZonePanel(player);
            ctx.getSource().method_9226(() ->
                    class_2561.method_43470("§a[DNPC] §fOpening zone panel..."), false);
            return 1;
        }
        ctx.getSource().method_9213(
                class_2561.method_43470("§c[DNPC] §fThis command must be run by a player"));
        return 0;
    }

    /**
     * Returns 1 even when the reload leaves no zones.
     */
    private static int reloadZones(CommandContext<class_2168> ctx) {
        MobZoneManager.getInstance().reload(ctx.getSource().method_9211());
        // The count is read after the reload, so it reports the zones now held, which can be 0.
        int count = MobZoneManager.getInstance().getAllZones().size();
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fReloaded §b" + count + "§f mob zones from disk"), true);
        return 1;
    }
}
