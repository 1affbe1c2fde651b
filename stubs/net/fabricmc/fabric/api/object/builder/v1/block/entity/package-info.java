// Stand-in for Fabric API's block entity type builder: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package net.fabricmc.fabric.api.object.builder.v1.block.entity;

import org.jspecify.annotations.NullMarked;
