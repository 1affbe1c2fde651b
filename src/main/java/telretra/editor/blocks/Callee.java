package telretra.editor.blocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import telretra.lang.blocks.Block;
import telretra.lang.blocks.FieldRole;
import telretra.lang.blocks.Palette;
import telretra.lang.blocks.PaletteCategory;
import telretra.lang.blocks.PaletteEntry;
import telretra.lang.edit.LibraryFunction;
import telretra.lang.edit.LibraryIndex;

/// A library function as the blocks word it: its name, its parameters and its summary
///
/// @param name       the function's name
/// @param parameters its parameters' names
/// @param summary    its one-line description, empty when there is none
public record Callee(String name, List<String> parameters, String summary) {
    /// The prefix of the sentence patterns' translation keys
    public static final String PATTERN = "ui.telretra.blocks.pattern.";

    /// @param palette      the palette whose library blocks are described
    /// @param index        the library
    /// @param languageCode the language of the summaries
    /// @return the callees of the palette's robot and library blocks, by name
    public static Map<String, Callee> library(final Palette palette, final LibraryIndex index,
                                              final String languageCode) {
        final Map<String, Callee> callees = new LinkedHashMap<>();
        for (final PaletteEntry entry : palette.entries()) {
            if (entry.category() != PaletteCategory.AUTOMATON && entry.category() != PaletteCategory.LIBRARY) {
                continue;
            }
            // The name is the code before its first '(', so "dig(n)" gives "dig". Code without a
            // '(' gives an empty name, because indexOf's -1 is raised to 0.
            final String name = entry.code().substring(0, Math.max(0, entry.code().indexOf('(')));
            // Entries whose name the index does not know are skipped. A name that appears twice
            // keeps the later callee.
            index.find(name).ifPresent(function -> callees.put(name, new Callee(name, Callee.parameters(function),
                index.documentation(function.docKey(), languageCode).orElse(""))));
        }
        // The result is unmodifiable and does not keep the palette's order.
        return Map.copyOf(callees);
    }

    /// The sentence a block reads as: its pattern with its fields filled in, else its C
    ///
    /// @param block   the block
    /// @param text    the text it was projected from
    /// @param pattern a translation key's pattern, when it has one
    /// @param callees the library's callees
    /// @return the sentence
    public static String sentence(final Block block, final String text,
                                  final Function<String, Optional<String>> pattern, final Map<String, Callee> callees) {
        if (block.kind() == Block.Kind.CALL) {
            final String name = block.field(FieldRole.NAME).map(Block.Field::text).orElse("");
            final String arguments = block.field(FieldRole.ARGUMENTS).map(Block.Field::text).orElse("");
            // Only names found in the callees get a pattern lookup. All the arguments go into the
            // pattern as one value.
            final Optional<String> said = callees.containsKey(name) ? pattern.apply(Callee.PATTERN + "call." + name)
                : Optional.empty();
            return said.map(p -> Callee.fill(p, List.of(arguments))).orElse(name + "(" + arguments + ")");
        }
        final List<String> fields = new ArrayList<>();
        block.fields().forEach(field -> fields.add(field.text()));
        // A raw block never looks up a pattern. Other kinds use their lowercase kind name as the
        // key's last part.
        final Optional<String> said = block.kind() == Block.Kind.RAW ? Optional.empty()
            : pattern.apply(Callee.PATTERN + block.kind().name().toLowerCase(Locale.ROOT));
        return said.map(p -> Callee.fill(p, fields)).orElseGet(() -> Callee.written(block, text));
    }

    /// A pattern's `%s` places filled with the values in order
    static String fill(final String pattern, final List<String> values) {
        final StringBuilder out = new StringBuilder();
        int at = 0;
        int value = 0;
        // Surplus places become empty and surplus values are ignored: "move %s by %s" with ["a"]
        // gives "move a by ".
        for (int hole = pattern.indexOf("%s"); hole >= 0; hole = pattern.indexOf("%s", at)) {
            out.append(pattern, at, hole).append(value < values.size() ? values.get(value++) : "");
            at = hole + 2;
        }
        return out.append(pattern.substring(at)).toString();
    }

    /// The block's first line as written, up to its opening brace; a raw block's whole text
    private static String written(final Block block, final String text) {
        // Both offsets are clamped to the text, so a block reaching past its end yields a shorter
        // or empty string instead of throwing.
        final int end = Math.min(block.end(), text.length());
        String head = text.substring(Math.min(block.start(), end), end);
        if (block.kind() == Block.Kind.RAW) {
            return head.strip();
        }
        final int newline = head.indexOf('\n');
        head = newline < 0 ? head : head.substring(0, newline);
        // "while (x) {" reads as "while (x)".
        return head.endsWith("{") ? head.substring(0, head.length() - 1).strip() : head.strip();
    }

    private static List<String> parameters(final LibraryFunction function) {
        final String call = Palette.call(function.name(), function.signature(), false);
        // The parameters are the text between the first '(' and the last character: "f(a, b)"
        // gives [a, b] and "f()" gives none.
        final String inside = call.substring(call.indexOf('(') + 1, call.length() - 1);
        return inside.isEmpty() ? List.of() : List.of(inside.split(", "));
    }
}
