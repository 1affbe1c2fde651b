// Stand-in for Brigadier's com.mojang.brigadier.arguments package: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package com.mojang.brigadier.arguments;

import org.jspecify.annotations.NullMarked;
