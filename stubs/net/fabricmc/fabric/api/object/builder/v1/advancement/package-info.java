// Stand-in for Fabric API's criterion registry: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.fabric.api.object.builder.v1.advancement;

import org.jspecify.annotations.NullMarked;
