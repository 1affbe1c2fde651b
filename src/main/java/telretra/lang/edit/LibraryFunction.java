package telretra.lang.edit;

/**
 * A function of the standard headers.
 *
 * @param name its name
 * @param header the header declaring it, {@code stdio.h}
 * @param signature its C prototype without the {@code ;}
 * @param docKey the key of its one-line summary, {@code doc.libc.printf} or {@code doc.api.bot_dig}
 */
public record LibraryFunction(String name, String header, String signature, String docKey) {}
