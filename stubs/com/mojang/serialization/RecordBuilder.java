// Stand-in for DataFixerUpper's com.mojang.serialization.RecordBuilder: the fields of a map being encoded.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Collects the fields a map codec writes; the first failed field makes the whole map fail. */
public final class RecordBuilder<T> {

    private final DynamicOps<T> ops;
    private final List<Pair<T, T>> fields = new ArrayList<>();
    private Optional<DataResult.Error<T>> failure = Optional.empty();

    RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public RecordBuilder<T> add(String key, T value) {
        fields.add(Pair.of(ops.createString(key), value));
        return this;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.result().ifPresent(v -> add(key, v));
        // Only the first error is kept; DataFixerUpper joins the messages of every failed field.
        if (failure.isEmpty()) {
            failure = value.error();
        }
        return this;
    }

    /** Marks the map failed when {@code result} is an error. */
    RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        if (failure.isEmpty() && result instanceof DataResult.Error<?> error) {
            failure = Optional.of(new DataResult.Error<>(error.messageSupplier()));
        }
        return this;
    }

    /** The map, with the entries of a non-empty {@code prefix} map first. */
    public DataResult<T> build(T prefix) {
        if (failure.isPresent()) {
            return DataResult.error(failure.get().messageSupplier());
        }
        if (prefix.equals(ops.empty())) {
            return DataResult.success(ops.createMap(fields.stream()));
        }
        return ops.getMap(prefix).map(map -> {
            List<Pair<T, T>> all = new ArrayList<>(map.entries().toList());
            all.addAll(fields);
            return ops.createMap(all.stream());
        });
    }
}
