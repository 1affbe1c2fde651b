// The example host: what Fabric Loader and Minecraft do for the mod, driven from standard input.
/**
 * Members in this package are non-null unless annotated otherwise.
 */
@NullMarked
package host;

import org.jspecify.annotations.NullMarked;
