// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: record codecs from field codecs.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function13;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * One field of a record of type O: the map codec of its value F and the getter that reads it from
 * the record. {@code Instance.group(...).apply(instance, constructor)} joins the fields into the
 * record's own map codec: the fields share one map, are decoded in order (the first failure fails
 * the record) and are all written on encode.
 */
public final class RecordCodecBuilder<O, F> {

    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    /** The codec of a record kept as a map of its own. */
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    /** The record's fields as keys of an enclosing map. */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    private <T> RecordBuilder<T> encodeField(O record, DynamicOps<T> ops, RecordBuilder<T> prefix) {
        return codec.encode(getter.apply(record), ops, prefix);
    }

    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields,
                                                      Function<Object[], O> make) {
        MapCodec<O> record = new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return fields.stream().flatMap(field -> field.codec.keys(ops));
            }

            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> value = fields.get(i).codec.decode(ops, input);
                    // Decoding stops at the first field that fails and returns only that field's
                    // message. DataFixerUpper instead decodes every field and joins the messages
                    // of all the fields that fail.
                    if (value.error().isPresent()) {
                        return DataResult.error(value.error().get().messageSupplier());
                    }
                    values[i] = value.getOrThrow();
                }
                return DataResult.success(make.apply(values));
            }

            @Override
            public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                RecordBuilder<T> builder = prefix;
                for (RecordCodecBuilder<O, ?> field : fields) {
                    builder = field.encodeField(input, ops, builder);
                }
                return builder;
            }

            @Override
            public String toString() {
                return "Record" + fields.stream().map(field -> field.codec).toList();
            }
        };
        return new RecordCodecBuilder<>(Function.identity(), record);
    }

    /** Where a record codec's fields are grouped. */
    public static final class Instance<O> {

        private Instance() {
        }

        /**
         * This stub has groups of only 2, 3, 4, 5 and 13 fields. DataFixerUpper's Instance has a
         * group for every count from 1 to 16.
         */
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
            return new P5<>(List.of(f1, f2, f3, f4, f5));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> P13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8, RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10, RecordCodecBuilder<O, T11> f11, RecordCodecBuilder<O, T12> f12, RecordCodecBuilder<O, T13> f13) {
            return new P13<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13));
        }
    }

    /** The 2 fields of a record, waiting for its constructor. */
    public static final class P2<O, T1, T2> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P2(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> function) {
            return build(fields, v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }

    /** The 3 fields of a record, waiting for its constructor. */
    public static final class P3<O, T1, T2, T3> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P3(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<T1, T2, T3, O> function) {
            return build(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    /** The 4 fields of a record, waiting for its constructor. */
    public static final class P4<O, T1, T2, T3, T4> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P4(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function4<T1, T2, T3, T4, O> function) {
            return build(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    /** The 5 fields of a record, waiting for its constructor. */
    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P5(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> function) {
            return build(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    /** The 13 fields of a record, waiting for its constructor. */
    public static final class P13<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P13(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function13<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, O> function) {
            return build(fields, v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12]));
        }
    }
}
