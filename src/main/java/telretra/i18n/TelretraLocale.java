package telretra.i18n;

import java.util.Set;

/** A supported play language, by its Minecraft code ({@code en_us}, {@code fr_fr}). */
public record TelretraLocale(String code) {
    /** The codes of the bundled catalogues. */
    private static final Set<String> SUPPORTED = Set.of("en_us", "fr_fr");

    /** The fallback language: every key has its text here. */
    public static final TelretraLocale EN_US = new TelretraLocale("en_us");

    /**
     * @throws IllegalArgumentException when {@code code} is not a supported language
     */
    public TelretraLocale {
        // The match is exact and case-sensitive, so EN_US is refused; a new language needs its
        // code in SUPPORTED.
        if (!SUPPORTED.contains(code)) {
            throw new IllegalArgumentException("Unsupported locale: \"" + code + "\"");
        }
    }
}
