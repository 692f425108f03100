// Plain stand-in for Fabric API: server-side play networking, an in-process loopback to the one client. Packets for the
// client go to whatever ClientPlayNetworking registered; packets from the client come from its one player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();
    /** Delivers a packet to the client: to ClientPlayNetworking's receivers, dropped while no client is connected. Tests
     *  may wrap it (the wrapper passes packets on to the value it replaced). */
    public static volatile BiConsumer<class_2960, class_2540> toClient = ClientPlayNetworking::receive;
    private static volatile class_3222 player;

    private ServerPlayNetworking() {}

    public static boolean registerGlobalReceiver(class_2960 id, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static void send(class_3222 target, class_2960 id, class_2540 buf) {
        // Packets for any player but the connected one are dropped; Fabric API sends each player
        // its own.
        if (target == player) toClient.accept(id, buf.copy());
    }

    public static PacketSender sender(class_3222 target) { return (id, buf) -> send(target, id, buf); }

    /** The one client's player joined. */
    public static void connect(class_3222 joined) { player = joined; }

    /** A packet from the client, handled for its player; unknown channels are dropped. */
    public static void receive(class_2960 id, class_2540 buf) {
        PlayChannelHandler handler = RECEIVERS.get(id);
        class_3222 from = player;
        if (handler != null && from != null) handler.receive(from.field_13995, from, from.field_13987, buf.copy(), sender(from));
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }
}
