// Plain stand-in for Fabric API: client-side play networking, the client end of the in-process loopback. Packets from the
// server come through ServerPlayNetworking.toClient to receive(): while the client is connected they go to the receiver
// registered for their channel (on the thread that sent them; receivers hand work on with client.execute).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    /** false when the channel has a receiver already */
    public static boolean registerGlobalReceiver(class_2960 id, PlayChannelHandler handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    /**
     * Sends even when not in game; Fabric API throws IllegalStateException then.
     */
    public static void send(class_2960 id, class_2540 buf) { ServerPlayNetworking.receive(id, buf); }

    /** A packet from the server; dropped while no client is connected or no receiver has its channel. */
    public static void receive(class_2960 id, class_2540 buf) {
        class_310 client = class_310.method_1551();
        PlayChannelHandler handler = RECEIVERS.get(id);
        if (client != null && client.method_1562() != null && handler != null) {
            handler.receive(client, client.method_1562(), buf, ClientPlayNetworking::send);
        }
    }

    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
    }
}
