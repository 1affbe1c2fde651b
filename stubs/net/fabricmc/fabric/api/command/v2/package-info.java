// Stand-in for Fabric API's command registration (v2): what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.fabric.api.command.v2;

import org.jspecify.annotations.NullMarked;
