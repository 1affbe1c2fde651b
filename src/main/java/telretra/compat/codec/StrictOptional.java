package telretra.compat.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

/**
 * An optional field that is strict: absent reads as the fallback, but a value present and
 * undecodable is an error rather than the fallback.
 */
public final class StrictOptional {
	private StrictOptional() {
	}

	/**
	 * The name is the map key, and an absent key decodes to the fallback.
	 */
	public static <A> MapCodec<A> of(Codec<A> codec, String name, A fallback) {
		// optionalFieldOf already refuses a present but bad value.
		return codec.optionalFieldOf(name, fallback);
	}
}
