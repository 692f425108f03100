// Plain stand-in for Fabric Loader: the server/common entrypoint interface.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
