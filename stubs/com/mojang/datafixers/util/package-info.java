// Stand-in for DataFixerUpper's com.mojang.datafixers.util package: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package com.mojang.datafixers.util;

import org.jspecify.annotations.NullMarked;
