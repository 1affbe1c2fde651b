// Stand-in for authlib's com.mojang.authlib package: what the mod calls of it.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package com.mojang.authlib;

import org.jspecify.annotations.NullMarked;
