/*
 * Single-method registrar that pairs a tracked-data accessor with its initial value, typed alike.
 */
package telretra.compat.base;

import net.minecraft.class_2940;

public interface SyncedData {

    <T> void define(class_2940<T> accessor, T initial);
}
