// Stand-in for Fabric API's built-in pack types (v1): what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.fabric.api.resource.v1.pack;

import org.jspecify.annotations.NullMarked;
