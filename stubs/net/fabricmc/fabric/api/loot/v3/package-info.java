// Stand-in for Fabric API's loot table events (v3): what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.fabric.api.loot.v3;

import org.jspecify.annotations.NullMarked;
