/*
 * Builds the Brigadier command tree for /dnpc and implements each branch as a static handler that
 * reads its arguments from the CommandContext, acts through the NpcManager, NpcGuiManager,
 * BlockbenchModelManager or NpcNetworking singletons, and reports back to the command source. Most
 * handlers that target one NPC first resolve it with findNpc, which tries the identifier as a UUID
 * and then as a name; on failure they send an error and return 0, otherwise they change the NPC
 * and return 1. Several handlers update both the persisted NPC data and the live entity, skipping
 * the entity when it is null. scanMob and isKnownModel are public so other callers can share the
 * same scan and model check.
 */
package com.zenlenix.customdynamicnpc.staff;

import com.zenlenix.customdynamicnpc.entity.NpcEntity;
import com.zenlenix.customdynamicnpc.gui.NpcGuiManager;
import com.zenlenix.customdynamicnpc.model.BlockbenchModelManager;
import com.zenlenix.customdynamicnpc.net.NpcNetworking;
import com.zenlenix.customdynamicnpc.npc.NpcManager;
import com.zenlenix.customdynamicnpc.npc.NpcState;
import com.zenlenix.customdynamicnpc.npc.ServerNpc;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Staff commands for managing NPCs from chat.
 * Registered under /dnpc with level 2 (op) requirement.
 */
public class NpcCommands {

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires predicate sits on the root node, so every branch below it, including those
        // ZoneCommands adds, is gated by the same check. Arguments built with
        // StringArgumentType.string() accept one word or a quoted phrase, word() accepts a single
        // unquoted word, and greedyString() takes the rest of the input, spaces included.
        LiteralArgumentBuilder<class_2168> dnpcRoot = class_2170.method_9247("dnpc")
                .requires(src -> src.method_9259(2))

                // === PANEL ===
                .then(class_2170.method_9247("panel")
                        .executes(NpcCommands::openPanel))

                // === SPAWN ===
                .then(class_2170.method_9247("spawn")
                        .then(class_2170.method_9244("name", StringArgumentType.string())
                                .executes(ctx -> spawnNpc(ctx, null))
                                .then(class_2170.method_9244("pos", class_2262.method_9698())
                                        .executes(ctx -> spawnNpc(ctx, class_2262.method_48299(ctx, "pos"))))))

                // === REMOVE ===
                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9247("nearest")
                                .executes(NpcCommands::removeNearest))
                        .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                .executes(NpcCommands::removeNpc)))

                // === LIST ===
                .then(class_2170.method_9247("list")
                        .executes(NpcCommands::listNpcs))

                // === TELEPORT ===
                .then(class_2170.method_9247("tp")
                        .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                .then(class_2170.method_9244("pos", class_2262.method_9698())
                                        .executes(NpcCommands::teleportNpc))))

                // === STATE ===
                .then(class_2170.method_9247("state")
                        .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                .then(class_2170.method_9244("state", StringArgumentType.word())
                                        .executes(NpcCommands::setState))))

                // === SKIN ===
                .then(class_2170.method_9247("skin")
                        .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                .then(class_2170.method_9244("skin", StringArgumentType.string())
                                        .executes(NpcCommands::setSkin))))

                // === MODEL ===
                .then(class_2170.method_9247("model")
                        .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                .then(class_2170.method_9244("modelId", StringArgumentType.string())
                                        .executes(NpcCommands::setModel))))

                // === ANIMATION ===
                .then(class_2170.method_9247("anim")
                        .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                .then(class_2170.method_9244("animation", StringArgumentType.string())
                                        .executes(NpcCommands::playAnimation))))

                // === WANDER ===
                .then(class_2170.method_9247("wander")
                        .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                .then(class_2170.method_9244("enabled", StringArgumentType.word())
                                        .executes(NpcCommands::setWander))))

                // === GUI ===
                .then(class_2170.method_9247("gui")
                        .then(class_2170.method_9247("open")
                                .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                        .executes(NpcCommands::openGuiSelf)
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .executes(NpcCommands::openGuiPlayer))))
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                        .then(class_2170.method_9247("shop")
                                                .executes(NpcCommands::setGuiShop))
                                        .then(class_2170.method_9247("dialogue")
                                                .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                                                        .executes(NpcCommands::setGuiDialogue)))
                                        .then(class_2170.method_9247("json")
                                                .then(class_2170.method_9244("json", StringArgumentType.greedyString())
                                                        .executes(NpcCommands::setGuiJson))))))

                // === MODELS ===
                .then(class_2170.method_9247("models")
                        .then(class_2170.method_9247("list")
                                .executes(NpcCommands::listModels))
                        .then(class_2170.method_9247("reload")
                                .executes(NpcCommands::reloadModels)))

                // === RELOAD / SAVE ===
                .then(class_2170.method_9247("reload")
                        .executes(NpcCommands::reloadNpcs))
                .then(class_2170.method_9247("save")
                        .executes(NpcCommands::saveNpcs))

                // === RENAME ===
                .then(class_2170.method_9247("rename")
                        .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                .then(class_2170.method_9244("newname", StringArgumentType.greedyString())
                                        .executes(NpcCommands::renameNpc))))

                // === PATH (waypoints) ===
                .then(class_2170.method_9247("path")
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                        .executes(NpcCommands::addWaypoint)))
                        .then(class_2170.method_9247("clear")
                                .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                        .executes(NpcCommands::clearWaypoints)))
                        .then(class_2170.method_9247("loop")
                                .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                        .then(class_2170.method_9244("enabled", StringArgumentType.word())
                                                .executes(NpcCommands::setPathLoop))))
                        .then(class_2170.method_9247("list")
                                .then(class_2170.method_9244("identifier", StringArgumentType.string())
                                        .executes(NpcCommands::listWaypoints))))

                // === SCAN (scan a mob to create a matching NPC) ===
                .then(class_2170.method_9247("scan")
                        .executes(ctx -> scanNpc(ctx, 8.0))
                        .then(class_2170.method_9244("radius", DoubleArgumentType.doubleArg(1, 32))
                                .executes(ctx -> scanNpc(ctx, DoubleArgumentType.getDouble(ctx, "radius")))))
                ;

        // Zone subcommands
        ZoneCommands.register(dispatcher, dnpcRoot);

        // Registration must come after ZoneCommands.register has added its children, because
        // dispatcher.register builds the node from the builder at this point and children added to
        // dnpcRoot later would not be part of the tree.
        dispatcher.register(dnpcRoot);
    }

    // ===== Command Implementations =====

    private static int openPanel(CommandContext<class_2168> ctx) {
        // Only a class_3222 source gets the panel packet. Any other source, such as the console,
        // falls through to the error and a result of 0.
        if (ctx.getSource().method_9228() instanceof class_3222 player) {
            NpcNetworking.sendOpenStaffPanel(player);
            ctx.getSource().method_9226(() ->
                    class_2561.method_43470("§a[DNPC] §fOpening staff control panel..."), false);
            return 1;
        }
        ctx.getSource().method_9213(
                class_2561.method_43470("§c[DNPC] §fThis command must be run by a player"));
        return 0;
    }

    /**
     * pos is null for the bare "spawn <name>" form and non-null when the optional pos argument is
     * given, as chosen by the two executes lambdas in register.
     */
    private static int spawnNpc(CommandContext<class_2168> ctx, class_2338 pos) {
        class_2168 src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "name");
        class_3218 level = src.method_9225();

        class_243 spawnPos;
        if (pos != null) {
            // A given block position is centred on x and z but not on y. For example, block (10,
            // 64, -3) becomes (10.5, 64.0, -2.5).
            spawnPos = new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        } else {
            // Without pos, the NPC appears at the exact position of the command source.
            spawnPos = src.method_9222();
        }

        NpcManager.getInstance().spawnNpc(level, name, spawnPos);
        // The (int) casts truncate toward zero, so the example spawn at (10.5, 64.0, -2.5) is
        // reported as [10, 64, -2], not -3.
        src.method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fSpawned NPC §e'" + name + "'§f at §b[" +
                        (int) spawnPos.field_1352 + ", " + (int) spawnPos.field_1351 + ", " + (int) spawnPos.field_1350 + "]"), true);
        return 1;
    }

    private static int removeNpc(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // The name is read before removeNpc so the confirmation can still name the NPC after it is
        // gone.
        String name = npc.getData().getName();
        NpcManager.getInstance().removeNpc(npc.getId());
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fRemoved NPC §e'" + name + "'"), true);
        return 1;
    }

    /**
     * The literal "nearest" branch is a sibling of the identifier argument, and Brigadier prefers
     * a matching literal. A bare word nearest therefore runs this handler and not a lookup by that
     * name.
     */
    private static int removeNearest(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // The search is anchored at the source's own position and level with a fixed 50.0
        // argument. A null result is reported as nothing nearby, with a result of 0.
        ServerNpc nearest = NpcManager.getInstance().findNearest(src.method_9225(), src.method_9222(), 50.0);
        if (nearest == null) {
            src.method_9213(class_2561.method_43470("§c[DNPC] §fNo NPCs found nearby"));
            return 0;
        }
        String name = nearest.getData().getName();
        NpcManager.getInstance().removeNpc(nearest.getId());
        src.method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fRemoved nearest NPC §e'" + name + "'"), true);
        return 1;
    }

    /**
     * The header count and the per-NPC lines come from the same collection reference, so the count
     * matches the number of lines printed after it.
     */
    private static int listNpcs(CommandContext<class_2168> ctx) {
        var npcs = NpcManager.getInstance().getAllNpcs();
        class_2168 src = ctx.getSource();

        src.method_9226(() ->
                class_2561.method_43470("§6=== Active NPCs (" + npcs.size() + ") ==="), false);

        for (var npc : npcs) {
            // An NPC whose entity is null is still listed, showing [unloaded] instead of
            // coordinates. %.0f rounds half up, so an entity at x = 10.5 shows as 11 here, while
            // the spawn message truncated it to 10.
            String pos = npc.getEntity() != null
                    ? String.format("[%.0f, %.0f, %.0f]", npc.getEntity().method_23317(),
                    npc.getEntity().method_23318(), npc.getEntity().method_23321())
                    : "[unloaded]";
            // A UUID string is always in the 36-character dashed form, so taking characters 0 to 8
            // is safe and yields the first group, for example 123e4567.
            String id = npc.getId().toString().substring(0, 8);
            String modelId = npc.getData().getModelId();
            src.method_9226(() ->
                    class_2561.method_43470(" §7- §e" + npc.getData().getName() +
                            " §7[§f" + npc.getCurrentState().name() + "§7] §7model=§d" + modelId + " §bat " + pos + " §8(" + id + ")"), false);
        }
        return 1;
    }

    /**
     * Any parse error in the pos argument is raised by Brigadier before this handler runs.
     */
    private static int teleportNpc(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        class_2338 pos = class_2262.method_48299(ctx, "pos");
        ServerNpc npc = findNpc(identifier);
        // A known NPC with no loaded entity cannot be moved, and that case gets the same "not
        // found" message as an unknown identifier.
        if (npc == null || npc.getEntity() == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // The target is centred on the block the same way as in spawnNpc, but the message prints
        // the raw block coordinates without the 0.5 offsets.
        npc.getEntity().method_5859(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fTeleported §e'" + npc.getData().getName() +
                        "'§f to §b[" + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260() + "]"), true);
        return 1;
    }

    private static int setState(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        String stateStr = StringArgumentType.getString(ctx, "state");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // The state argument is a single unquoted word. How it maps to an NpcState is left to
        // NpcState.fromString, and the reported name is whatever state that call returns.
        NpcState state = NpcState.fromString(stateStr);
        npc.setState(state);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fSet §e'" + npc.getData().getName() +
                        "'§f state to §b" + state.name()), true);
        return 1;
    }

    private static int setSkin(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        String skin = StringArgumentType.getString(ctx, "skin");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // The skin string is passed through without any check here, unlike setModel, which
        // validates its id first.
        npc.setSkin(skin);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fSet §e'" + npc.getData().getName() +
                        "'§f skin to §b'" + skin + "'"), true);
        return 1;
    }

    private static int setModel(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        String modelId = StringArgumentType.getString(ctx, "modelId");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // Validate model exists (unless it's the player model)
        if (!isKnownModel(modelId)) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fModel not found: §e" + modelId +
                            "§f. Use §b/dnpc models list§f to see available models."));
            return 0;
        }
        // Only ids accepted by isKnownModel reach this line: "player" or an id the
        // BlockbenchModelManager reports as loaded.
        npc.setModel(modelId);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fSet §e'" + npc.getData().getName() +
                        "'§f model to §d'" + modelId + "'"), true);
        return 1;
    }

    private static int playAnimation(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        String anim = StringArgumentType.getString(ctx, "animation");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // The animation name is passed through unchecked, and the command reports success whatever
        // playAnimation does with it.
        npc.playAnimation(anim);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fPlaying animation §b'" + anim +
                        "'§f on §e'" + npc.getData().getName() + "'"), true);
        return 1;
    }

    private static int setWander(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        String enabled = StringArgumentType.getString(ctx, "enabled");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // Only "true" or "on", in any letter case, enable wandering. Any other word, such as "yes"
        // or "1", disables it.
        boolean wander = enabled.equalsIgnoreCase("true") || enabled.equalsIgnoreCase("on");
        // The data is changed so the setting persists, and the live entity is updated too so it
        // takes effect at once. When the entity is null, only the data changes.
        npc.getData().setCanWander(wander);
        if (npc.getEntity() != null) npc.getEntity().setCanWander(wander);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fWander for §e'" + npc.getData().getName() +
                        "'§f set to §b" + wander), true);
        return 1;
    }

    private static int openGuiSelf(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        // The NPC is resolved before the source type is checked, so a console run with a bad
        // identifier reports "not found" rather than the player-only error.
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        if (ctx.getSource().method_9228() instanceof class_3222 player) {
            NpcGuiManager.getInstance().openGui(player, npc);
            ctx.getSource().method_9226(() ->
                    class_2561.method_43470("§a[DNPC] §fOpened GUI for §e'" + npc.getData().getName() + "'"), false);
            return 1;
        }
        ctx.getSource().method_9213(
                class_2561.method_43470("§c[DNPC] §fThis command must be run by a player"));
        return 0;
    }

    private static int openGuiPlayer(CommandContext<class_2168> ctx) throws CommandSyntaxException {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        // The player is resolved first, and a failure there throws CommandSyntaxException out to
        // Brigadier before any NPC lookup happens.
        class_3222 player = class_2186.method_9315(ctx, "player");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // The GUI opens for the named player, not for the source, so this form also works from a
        // non-player source.
        NpcGuiManager.getInstance().openGui(player, npc);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fOpened GUI of §e'" + npc.getData().getName() +
                        "'§f for §b" + player.method_5477().getString()), true);
        return 1;
    }

    private static int setGuiShop(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        NpcGuiManager.getInstance().setShopPreset(npc);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fSet shop GUI preset for §e'" + npc.getData().getName() + "'"), true);
        return 1;
    }

    private static int setGuiDialogue(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        // message is a greedy argument, so everything after "dialogue " becomes the text, spaces
        // included.
        String message = StringArgumentType.getString(ctx, "message");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        NpcGuiManager.getInstance().setDialoguePreset(npc, message);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fSet dialogue GUI for §e'" + npc.getData().getName() + "'"), true);
        return 1;
    }

    private static int setGuiJson(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        // The JSON is not parsed or validated here. The raw rest of the line is handed to
        // setGuiLayout as typed.
        String json = StringArgumentType.getString(ctx, "json");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        NpcGuiManager.getInstance().setGuiLayout(npc, json);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fSet custom JSON GUI for §e'" + npc.getData().getName() + "'"), true);
        return 1;
    }

    private static int listModels(CommandContext<class_2168> ctx) {
        Collection<String> models = BlockbenchModelManager.getInstance().getAvailableModelIds();
        class_2168 src = ctx.getSource();
        // The header counts only Blockbench ids, while the next line always adds the built-in
        // player entry. With 3 loaded models the header says 3, but 4 entries are listed.
        src.method_9226(() ->
                class_2561.method_43470("§6=== Available Blockbench Models (" + models.size() + ") ==="), false);
        src.method_9226(() ->
                class_2561.method_43470(" §7- §dplayer §7(built-in humanoid)"), false);
        for (String modelId : models) {
            // The texture and animation flags are read outside the lambda, so each message
            // captures plain booleans for its own model id.
            boolean hasTexture = BlockbenchModelManager.getInstance().hasTexture(modelId);
            boolean hasAnim = BlockbenchModelManager.getInstance().hasAnimation(modelId);
            src.method_9226(() ->
                    class_2561.method_43470(" §7- §d" + modelId +
                            (hasTexture ? " §a[tex]" : " §c[no tex]") +
                            (hasAnim ? " §a[anim]" : "")), false);
        }
        return 1;
    }

    private static int reloadModels(CommandContext<class_2168> ctx) {
        // Models are reloaded before the manifest is broadcast, so clients receive the list as it
        // stands after the reload. The count shown is the value reload returns.
        int count = BlockbenchModelManager.getInstance().reload(ctx.getSource().method_9211());
        NpcNetworking.broadcastModelManifest(ctx.getSource().method_9211());
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fReloaded §b" + count + "§f Blockbench models"), true);
        return 1;
    }

    private static int reloadNpcs(CommandContext<class_2168> ctx) {
        // The reload goes through NpcManager against the source's method_9211 result. This handler
        // adds no checks of its own and always returns 1.
        NpcManager.getInstance().reload(ctx.getSource().method_9211());
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fAll NPCs reloaded from disk"), true);
        return 1;
    }

    private static int saveNpcs(CommandContext<class_2168> ctx) {
        // Like reload, save always returns 1 from this handler.
        NpcManager.getInstance().save(ctx.getSource().method_9211());
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fAll NPCs saved to disk"), true);
        return 1;
    }

    private static int renameNpc(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        // newname is greedy, so a name may contain spaces, for example "rename Bob Old Bob" gives
        // "Old Bob". The identifier itself still needs quotes if it has spaces.
        String newName = StringArgumentType.getString(ctx, "newname");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // The old name is captured before setName so the message can show both names.
        String oldName = npc.getData().getName();
        npc.getData().setName(newName);
        // The data holds the persisted name, and the entity is only updated when it is loaded.
        if (npc.getEntity() != null) npc.getEntity().setNpcName(newName);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fRenamed '§e" + oldName + "§f' → '§e" + newName + "§f'"), true);
        return 1;
    }

    private static int addWaypoint(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // The waypoint is the source's exact position, not centred on a block, unlike spawn and tp
        // with an explicit pos.
        class_243 pos = ctx.getSource().method_9222();
        npc.getData().addWaypoint(pos.field_1352, pos.field_1351, pos.field_1350);
        // The list size read after adding is shown as the waypoint number, so the first waypoint
        // added to an empty path is reported as #1.
        int count = npc.getData().getPathWaypoints().size();
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fAdded waypoint #" + count +
                        " to '§e" + npc.getData().getName() + "§f' at §b[" +
                        (int) pos.field_1352 + "," + (int) pos.field_1351 + "," + (int) pos.field_1350 + "]"), true);
        return 1;
    }

    private static int clearWaypoints(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // The stored waypoints and the NPC's runtime path state are cleared together, so the NPC
        // does not keep following a path that no longer exists in its data.
        npc.getData().clearWaypoints();
        npc.resetPath();
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fCleared path for '§e" + npc.getData().getName() + "§f'"), true);
        return 1;
    }

    private static int setPathLoop(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        // Boolean.parseBoolean is true only for "true" in any letter case. Unlike the wander
        // command, "on" here gives false.
        boolean enabled = Boolean.parseBoolean(StringArgumentType.getString(ctx, "enabled"));
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        npc.getData().setLoopPath(enabled);
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§a[DNPC] §fPath loop for '§e" + npc.getData().getName() +
                        "§f' → §b" + (enabled ? "ON" : "OFF")), true);
        return 1;
    }

    private static int listWaypoints(CommandContext<class_2168> ctx) {
        String identifier = StringArgumentType.getString(ctx, "identifier");
        ServerNpc npc = findNpc(identifier);
        if (npc == null) {
            ctx.getSource().method_9213(
                    class_2561.method_43470("§c[DNPC] §fNPC not found: §e" + identifier));
            return 0;
        }
        // Each waypoint is a double array whose indices 0, 1 and 2 are printed as x, y and z,
        // truncated to int.
        List<double[]> wps = npc.getData().getPathWaypoints();
        ctx.getSource().method_9226(() ->
                class_2561.method_43470("§6=== Path: '§e" + npc.getData().getName() + "§6' (" +
                        wps.size() + " waypoints, loop=" + npc.getData().isLoopPath() + ") ==="), false);
        for (int i = 0; i < wps.size(); i++) {
            double[] wp = wps.get(i);
            // i changes each iteration and so cannot be captured by the lambda. index is an
            // effectively final copy used for the 1-based number shown.
            int index = i;
            ctx.getSource().method_9226(() ->
                    class_2561.method_43470(" §7#" + (index + 1) + " §b[" +
                            (int) wp[0] + "," + (int) wp[1] + "," + (int) wp[2] + "]"), false);
        }
        return 1;
    }

    /**
     * radius is 8.0 when omitted. Otherwise Brigadier has already limited it to between 1 and 32
     * through doubleArg(1, 32).
     */
    private static int scanNpc(CommandContext<class_2168> ctx, double radius) {
        class_2168 src = ctx.getSource();
        // The scan is centred on the source's own position, and the new NPC is spawned there too,
        // not where the mob stands.
        ServerNpc scannedNpc = scanMob(src.method_9225(), src.method_9222(), radius);

        if (scannedNpc == null) {
            // The (int) cast truncates the radius in the message, so a radius of 4.9 is reported
            // as 4 blocks.
            src.method_9213(class_2561.method_43470(
                    "§c[DNPC] §fNo mobs found within " + (int) radius + " blocks"));
            return 0;
        }

        String displayName = scannedNpc.getData().getName();
        String modelId = scannedNpc.getData().getModelId();
        src.method_9226(() -> class_2561.method_43470(
                "§a[DNPC] §fScanned '§e" + displayName + "§f' → NPC spawned with model §d" + modelId), true);
        return 1;
    }

    /**
     * The scan itself, shared with the staff panel's scan_mob action: spawns the NPC at pos and
     * returns it, or returns null (spawning nothing) when no mob is in range.
     */
    public static ServerNpc scanMob(class_3218 level, class_243 pos, double radius) {
        // Nearest living entity in range that is neither an NPC nor a player
        class_1309 target = level.method_18467(
                class_1309.class,
                new class_238(
                        pos.field_1352 - radius, pos.field_1351 - radius, pos.field_1350 - radius,
                        pos.field_1352 + radius, pos.field_1351 + radius, pos.field_1350 + radius
                )
        ).stream()
                .filter(e -> !(e instanceof NpcEntity))
                .filter(e -> !(e instanceof class_3222))
                .min(Comparator.comparingDouble(e -> e.method_5707(pos)))
                .orElse(null);
        // The candidate region extends radius along each axis from pos. Candidates that are
        // NpcEntity or class_3222 instances are dropped, so neither existing NPCs nor players can
        // be scanned, and the one with the smallest method_5707(pos) value wins.
        if (target == null) return null;

        // entityType is the string taken from class_7923.field_41177 for the target's method_5864
        // value. It is used as a model id only if BlockbenchModelManager has a model under exactly
        // that string.
        String entityType = class_7923.field_41177
                .method_10221(target.method_5864()).method_12832();
        // The NPC is named from the type's method_5897 text, not from any name the individual mob
        // carries.
        String displayName = target.method_5864().method_5897().getString();

        // When no Blockbench model matches entityType, the NPC falls back to the built-in "player"
        // model, so the scan always yields a usable model id.
        String modelId = BlockbenchModelManager.getInstance().hasModel(entityType)
                ? entityType : "player";

        // The scanned mob itself is left in the world; only a new NPC is spawned. The model is set
        // immediately after spawning, on the returned ServerNpc.
        ServerNpc scannedNpc = NpcManager.getInstance().spawnNpc(level, displayName, pos);
        scannedNpc.setModel(modelId);
        return scannedNpc;
    }

    /**
     * True for the built-in "player" model or a loaded Blockbench model; shared with the staff
     * panel's set_model action.
     */
    public static boolean isKnownModel(String modelId) {
        // The comparison with "player" is exact and case-sensitive, so "Player" must be found
        // among the Blockbench models to pass.
        return modelId.equals("player") || BlockbenchModelManager.getInstance().hasModel(modelId);
    }

    // ===== Utility =====

    private static ServerNpc findNpc(String identifier) {
        try {
            // A string that is not in UUID form makes fromString throw IllegalArgumentException,
            // which is caught so the lookup falls through to names. For example, "Bob" is looked
            // up only by name.
            UUID uuid = UUID.fromString(identifier);
            ServerNpc npc = NpcManager.getInstance().getNpc(uuid);
            // A well-formed UUID that matches no NPC is not an error on its own: the same string
            // is then tried as a name before null is returned.
            if (npc != null) return npc;
        } catch (IllegalArgumentException ignored) {}
        return NpcManager.getInstance().findByName(identifier);
    }
}
