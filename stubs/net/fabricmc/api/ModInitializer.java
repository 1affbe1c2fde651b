// Stands in for Fabric Loader's ModInitializer: the "main" entrypoint of a mod.
package net.fabricmc.api;

/** Called once by the loader when the game starts, before any world loads. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
