// Stand-in for Fabric Loader's net.fabricmc.loader.api.metadata package: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.loader.api.metadata;

import org.jspecify.annotations.NullMarked;
