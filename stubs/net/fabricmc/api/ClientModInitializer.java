// Stands in for Fabric Loader's ClientModInitializer: the "client" entrypoint of a mod.
package net.fabricmc.api;

/** Called once by the loader on the client, after the main entrypoints. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
