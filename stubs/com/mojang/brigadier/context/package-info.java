// Stand-in for Brigadier's com.mojang.brigadier.context package: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package com.mojang.brigadier.context;

import org.jspecify.annotations.NullMarked;
