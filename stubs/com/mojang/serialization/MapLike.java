// Stand-in for DataFixerUpper's com.mojang.serialization.MapLike: read access to a map of one format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;

/** The entries of a map value, looked up by key. */
public interface MapLike<T> {

    /** The value under the key, or null when absent. */
    @Nullable T get(T key);

    /** The value under the string key, or null when absent. */
    @Nullable T get(String key);

    Stream<Pair<T, T>> entries();

    /** A view of a Java map whose keys are values of {@code ops}. */
    static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            @Override
            public @Nullable T get(T key) {
                return map.get(key);
            }

            @Override
            public @Nullable T get(String key) {
                return get(ops.createString(key));
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike" + map;
            }
        };
    }
}
