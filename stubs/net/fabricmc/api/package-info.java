// Stand-in for Fabric Loader's net.fabricmc.api package: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.api;

import org.jspecify.annotations.NullMarked;
