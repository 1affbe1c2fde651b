// Stand-in for Fabric API's creative tab events (v1): what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.fabric.api.creativetab.v1;

import org.jspecify.annotations.NullMarked;
