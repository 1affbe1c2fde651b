package telretra.compat.codec;

import com.mojang.serialization.DataResult;

/**
 * Building and unwrapping {@link DataResult}s without naming the codec library's error API.
 */
public final class Codecs {
	private Codecs() {
	}

	/** A failed result carrying the message. */
	public static <T> DataResult<T> fail(String message) {
		// The message is captured once, and the supplier returns it on every call.
		return DataResult.error(() -> message);
	}

	/** The value; a failure throws {@link IllegalStateException} with its message. */
	public static <T> T orThrow(DataResult<T> result) {
		return PortableCodecs.orThrow(result);
	}
}
