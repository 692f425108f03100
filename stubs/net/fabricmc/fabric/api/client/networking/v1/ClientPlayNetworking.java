// Plain stand-in for Fabric API: client-side play networking, the client end of the in-process loopback.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    public static void send(class_2960 id, class_2540 buf) { ServerPlayNetworking.receive(id, buf); }
}
