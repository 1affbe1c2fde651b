package telretra.editor.codex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;

import telretra.content.ContentId;
import telretra.content.model.ContentReference;

/** A small markdown reader for the codex prose: headings, paragraphs, bullets,
 * fenced code and links.
 * <p>
 * Links are the only inline structure kept: {@code [label](codex:<id>)} becomes a
 * label that opens another codex page. Any other target is reduced to its label.
 * <p>
 * A fenced block becomes a {@link Code} block. HTML-ish tags are dropped; inline
 * code keeps its text, only the backticks are removed. */
public final class CodexMarkdown {

    /** An inline code run (kept) or an HTML-ish tag ({@code <kbd>}, {@code <br>}, dropped). */
    private static final Pattern CODE_OR_TAG = Pattern.compile("`[^`]*`|<[^>]*>");

    /**
     * Captures the label and the target of [label](target); a label may not contain ']' and a
     * target may not contain ')'.
     */
    private static final Pattern LINK = Pattern.compile("\\[([^\\]]+)]\\(([^)]+)\\)");
    /**
     * One to six '#' then whitespace; "#Title" with no space stays paragraph text.
     */
    private static final Pattern HEADING = Pattern.compile("(#{1,6})\\s+(.*)");
    /**
     * Links must start with the codex kind's prefix followed by ':' to open a page.
     */
    private static final String CODEX_PREFIX = ContentReference.Kind.CODEX.prefix() + ":";

    private CodexMarkdown() {}

    /** A render block. */
    public sealed interface Block permits Heading, Paragraph, Code, Bullet {}

    /** A bullet point, its marker gone. */
    public record Bullet(List<Span> spans) implements Block {

        public Bullet {
            spans = List.copyOf(spans);
        }

        /** The bullet's words, formatting syntax gone. */
        public String text() {
            return plain(spans);
        }
    }

    /** A heading: its level, the markers gone. */
    public record Heading(int level, String text) implements Block {}

    /** A fenced sample ({@code ```}), the body verbatim, fences dropped; the prelude is the
     * page's earlier samples, which this one may rest on. */
    public record Code(String text, String prelude) implements Block {}

    /** A run of lines joined into one paragraph. */
    public record Paragraph(List<Span> spans) implements Block {

        public Paragraph {
            spans = List.copyOf(spans);
        }

        /** The paragraph's words, formatting syntax gone. */
        public String text() {
            return plain(spans);
        }
    }

    /** A styled run; a non-null target makes it a link to that codex entry. */
    public record Span(String text, @Nullable ContentId link) {}

    /** The blocks of one sheet, in reading order, and the title it opens with (the
     * first {@code # } line, if it has one). */
    public record Page(@Nullable String title, List<Block> blocks) {

        public Page {
            blocks = List.copyOf(blocks);
        }
    }

    private static String prelude(List<Block> blocks) {
        return blocks.stream().filter(Code.class::isInstance).map(block -> ((Code) block).text())
                .collect(Collectors.joining("\n"));
    }

    /** Parse {@code markdown}; a leading front matter block is dropped. */
    public static Page parse(String markdown) {
        // CRLF is folded first so fence and front matter checks see clean lines.
        List<String> lines = new ArrayList<>(markdown.replace("\r\n", "\n").lines().toList());
        int at = 0;
        if (!lines.isEmpty() && lines.getFirst().strip().equals("---")) {
            // The closing marker must be exactly "---"; only the opening one is stripped of
            // spaces. Reading continues after the closing marker: end is relative to line 1, so
            // +2.
            int end = lines.subList(1, lines.size()).indexOf("---");
            // Front matter that never closes swallows the whole text, giving an empty page.
            at = end < 0 ? lines.size() : end + 2;
        }

        List<Block> blocks = new ArrayList<>();
        StringBuilder paragraph = new StringBuilder();
        @Nullable StringBuilder code = null; // a fence is open; lines join it verbatim
        @Nullable String title = null;
        for (; at < lines.size(); at++) {
            String raw = lines.get(at);
            if (code != null) {
                // Inside a fence, only a line starting with ``` closes it; indented fences are
                // code lines.
                if (raw.startsWith("```")) {
                    // Trailing whitespace is trimmed so the block does not end in a blank line.
                    blocks.add(new Code(code.toString().stripTrailing(), prelude(blocks)));
                    code = null;
                } else {
                    code.append(raw).append('\n');
                }
                continue;
            }
            if (raw.startsWith("```")) {
                flush(paragraph, blocks);
                code = new StringBuilder();
                continue;
            }
            // Tags are dropped; inline code runs are kept as they are
            String line = CODE_OR_TAG.matcher(raw)
                    .replaceAll(m -> m.group().startsWith("`") ? Matcher.quoteReplacement(m.group()) : "")
                    .strip();
            // A line that held only tags or spaces counts as blank and ends the paragraph.
            if (line.isEmpty()) {
                flush(paragraph, blocks);
                continue;
            }
            Matcher heading = HEADING.matcher(line);
            if (heading.matches()) {
                flush(paragraph, blocks);
                String text = plain(spans(heading.group(2)));
                blocks.add(new Heading(heading.group(1).length(), text));
                // Only the first level-one heading becomes the title; it also stays in the blocks.
                if (title == null && heading.group(1).length() == 1) {
                    title = text;
                }
            } else if (line.startsWith("- ") || line.startsWith("* ")) {
                // A bullet gets its own block instead of joining the paragraph
                flush(paragraph, blocks);
                blocks.add(new Bullet(spans(line.substring(2))));
            } else {
                // Consecutive lines join with one space into a single paragraph.
                paragraph.append(paragraph.isEmpty() ? "" : " ").append(line);
            }
        }
        if (code != null) {
            // An unclosed fence still yields its code block
            blocks.add(new Code(code.toString().stripTrailing(), prelude(blocks)));
        }
        // The last paragraph has no blank line after it, so it is flushed here.
        flush(paragraph, blocks);
        return new Page(title, blocks);
    }

    private static void flush(StringBuilder paragraph, List<Block> blocks) {
        // Only non-empty text becomes a block, so repeated blank lines add nothing.
        if (!paragraph.isEmpty()) {
            blocks.add(new Paragraph(spans(paragraph.toString())));
            paragraph.setLength(0);
        }
    }

    /** Split a line into spans at its links. */
    static List<Span> spans(String text) {
        List<Span> spans = new ArrayList<>();
        Matcher link = LINK.matcher(text);
        int from = 0;
        while (link.find()) {
            // Text before a link becomes a plain span; adjacent links leave no empty span between
            // them.
            if (link.start() > from) {
                spans.add(new Span(unquote(text.substring(from, link.start())), null));
            }
            // The link label keeps its text even when the target opens nothing.
            spans.add(new Span(unquote(link.group(1)), target(link.group(2))));
            from = link.end();
        }
        // For "a [b](codex:x:y) c" this gives spans "a ", "b" linked, and " c".
        if (from < text.length()) {
            spans.add(new Span(unquote(text.substring(from)), null));
        }
        return spans;
    }

    /** The codex entry a link opens, or null when it opens nothing (external, or a
     * target that does not name one). */
    private static @Nullable ContentId target(String url) {
        if (!url.startsWith(CODEX_PREFIX)) {
            return null;
        }
        try {
            // Everything after the prefix is parsed as a content id, so a link with the prefix can
            // still hold an id that fails to parse.
            return ContentId.parse(url.substring(CODEX_PREFIX.length()));
        } catch (IllegalArgumentException e) {
            return null; // malformed target: the label stands, the link does not open
        }
    }

    private static String unquote(String text) {
        // Backticks kept by the tag pass are removed here; the code text itself remains.
        return text.replace("`", "");
    }

    private static String plain(List<Span> spans) {
        StringBuilder text = new StringBuilder();
        for (Span span : spans) {
            text.append(span.text());
        }
        return text.toString();
    }
}
