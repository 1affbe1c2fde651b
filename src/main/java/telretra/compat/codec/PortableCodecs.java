package telretra.compat.codec;

import com.mojang.serialization.DataResult;

import java.util.Optional;

/**
 * Reads a {@link DataResult} the same way whatever the codec library's version: its error message,
 * or its value.
 */
public final class PortableCodecs {
	private PortableCodecs() {
	}

	/** The error message, empty on success. */
	public static Optional<String> message(DataResult<?> result) {
		// Empty only on success. A partial result that carries an error still gives its message.
		return result.error().map(DataResult.Error::message);
	}

	/** The value; a failure throws {@link IllegalStateException} with its message. */
	public static <T> T orThrow(DataResult<T> result) {
		// A success returns its value.
		return result.getOrThrow();
	}
}
