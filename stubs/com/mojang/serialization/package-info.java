// Stand-in for DataFixerUpper's com.mojang.serialization package: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package com.mojang.serialization;

import org.jspecify.annotations.NullMarked;
