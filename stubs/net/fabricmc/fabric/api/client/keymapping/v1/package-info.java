// Stand-in for Fabric API's key mapping helper (v1): what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.fabric.api.client.keymapping.v1;

import org.jspecify.annotations.NullMarked;
