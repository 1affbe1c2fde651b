// Stand-in for Fabric API's HUD elements (v1): what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import org.jspecify.annotations.NullMarked;
