package telretra.common.persistence;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * Un dato de disco tolerado: lo que no se puede decodificar se conserva tal cual en vez de
 * perderse.
 */
public sealed interface Kept<T> {

    record Read<T>(T decoded) implements Kept<T> {
    }

    record Raw<T>(Dynamic<?> data, String reason) implements Kept<T> {
    }

    static <T> Kept<T> of(T value) {
        return new Read<>(value);
    }

    /**
     * Decodificacion tolerante del elemento: lo que parsea vuelve como {@link Read}; lo que no,
     * como {@link Raw} con el motivo, que ademas se pasa a {@code report}. Al codificar, lo crudo
     * se escribe sin cambios.
     */
    static <T> Codec<Kept<T>> codec(Codec<T> body, Consumer<String> report) {
        // Decoding never fails because of the body: any value that passes through becomes either
        // Read or Raw, so one bad element does not drop its neighbours in a list.
        return Codec.of(
                new Encoder<>() {
                    @Override
                    public <I> DataResult<I> encode(Kept<T> input, DynamicOps<I> ops, I prefix) {
                        return switch (input) {
                            case Read<T> read -> body.encode(read.decoded(), ops, prefix);
                            // Raw data is written back exactly as it was read, so a value that
                            // this build cannot parse survives a load-save cycle.
                            case Raw<T> raw -> Codec.PASSTHROUGH.encode(raw.data(), ops, prefix);
                        };
                    }
                },
                new Decoder<>() {
                    @Override
                    public <I> DataResult<Pair<Kept<T>, I>> decode(DynamicOps<I> ops, I input) {
                        // The input is captured whole as a Dynamic first, so the original form is
                        // still at hand if the body parse fails.
                        return Codec.PASSTHROUGH.decode(ops, input).map(pair -> {
                            Dynamic<?> raw = pair.getFirst();
                            DataResult<T> parsed = body.parse(raw);
                            Kept<T> kept = parsed.result().<Kept<T>>map(Read::new)
                                    .orElseGet(() -> {
                                        // When the error carries no message, the placeholder "?"
                                        // is used so that report and Raw always get a non-null
                                        // reason.
                                        String reason = parsed.error()
                                                .map(DataResult.Error::message).orElse("?");
                                        // report runs once for each element that falls back to
                                        // Raw, at the moment it is decoded.
                                        report.accept(reason);
                                        return new Raw<>(raw, reason);
                                    });
                            return Pair.of(kept, pair.getSecond());
                        });
                    }
                });
    }

    /** El valor decodificado, si lo hay. Los datos crudos no lo dan. */
    default Optional<T> value() {
        return switch (this) {
            case Read<T> read -> Optional.of(read.decoded());
            case Raw<T> raw -> Optional.empty();
        };
    }

}
