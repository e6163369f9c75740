// Stand-in for Fabric Loader's ModInitializer, not the real API.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
