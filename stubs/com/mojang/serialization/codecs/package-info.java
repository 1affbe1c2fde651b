// Stand-in for DataFixerUpper's com.mojang.serialization.codecs package: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package com.mojang.serialization.codecs;

import org.jspecify.annotations.NullMarked;
