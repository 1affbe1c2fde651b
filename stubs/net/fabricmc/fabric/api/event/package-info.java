// Stand-in for Fabric API's event package: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.fabric.api.event;

import org.jspecify.annotations.NullMarked;
