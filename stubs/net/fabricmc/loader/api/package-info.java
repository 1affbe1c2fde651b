// Stand-in for Fabric Loader's net.fabricmc.loader.api package: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.loader.api;

import org.jspecify.annotations.NullMarked;
