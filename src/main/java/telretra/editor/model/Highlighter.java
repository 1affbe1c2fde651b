package telretra.editor.model;

import java.util.ArrayList;
import java.util.List;

import telretra.lang.parse.Parser;

/// C syntax colouring: splits a text into styled spans
public final class Highlighter {

    /// How a span is coloured
    public enum Style {
        /// A keyword
        KEYWORD,
        /// A name
        IDENTIFIER,
        /// An operator or punctuation
        PUNCTUATOR,
        /// A number
        NUMBER,
        /// A string literal
        STRING,
        /// A character literal
        CHARACTER,
        /// A comment
        COMMENT,
        /// A directive line
        PREPROCESSOR,
        /// An unterminated literal or a character C does not use
        ERROR,
        /// A word the profile locks
        LOCKED
    }

    /// One styled run of the text
    ///
    /// @param start the first offset
    /// @param end   the offset past the last character
    /// @param style the colour
    public record StyledSpan(int start, int end, Style style) {
    }

    private Highlighter() {
    }

    /// @param code the text
    /// @return its spans, in order and not overlapping; white space is left out
    public static List<StyledSpan> highlight(final String code) {
        return Highlighter.highlight(code, null);
    }

    /// @param code   the text
    /// @param locked the words shown as locked, or `null`
    /// @return its spans, in order and not overlapping; white space is left out
    public static List<StyledSpan> highlight(final String code, final @org.jspecify.annotations.Nullable LockedWords locked) {
        final List<StyledSpan> spans = new ArrayList<>();
        final int length = code.length();
        int at = 0;
        // Only a span, never white space, clears this. So an indented `#` still starts a
        // directive.
        boolean lineStart = true;
        while (at < length) {
            final char c = code.charAt(at);
            final int start = at;
            if (c == '\n') {
                lineStart = true;
                at++;
                continue;
            }
            if (Character.isWhitespace(c)) {
                at++;
                continue;
            }
            Style style;
            if (c == '/' && at + 1 < length && code.charAt(at + 1) == '/') {
                at = Highlighter.lineEnd(code, at);
                style = Style.COMMENT;
            } else if (c == '/' && at + 1 < length && code.charAt(at + 1) == '*') {
                final int close = code.indexOf("*/", at + 2);
                // An unclosed block comment runs to the end of the text.
                at = close < 0 ? length : close + 2;
                style = Style.COMMENT;
            } else if (c == '#' && lineStart) {
                // The directive runs to its line's end or a comment.
                at = Highlighter.lineEnd(code, at);
                final int comment = code.indexOf("//", start);
                if (comment >= 0 && comment < at) {
                    at = comment;
                }
                style = Style.PREPROCESSOR;
            } else if (c == '"' || c == '\'') {
                at++;
                // A backslash skips the next character, so `\"` never closes a string. A newline
                // always stops the literal.
                while (at < length && code.charAt(at) != c && code.charAt(at) != '\n') {
                    at += code.charAt(at) == '\\' && at + 1 < length ? 2 : 1;
                }
                final boolean closed = at < length && code.charAt(at) == c;
                at = Math.min(length, closed ? at + 1 : at);
                // An unclosed literal becomes one ERROR span that stops before the newline.
                style = !closed ? Style.ERROR : c == '"' ? Style.STRING : Style.CHARACTER;
            } else if (Character.isDigit(c) || (c == '.' && at + 1 < length && Character.isDigit(code.charAt(at + 1)))) {
                // Letters and dots are taken too, so `0x1Fu` and `1.5e3` are single spans. `1e-3`
                // splits at the `-`.
                while (at < length && (Character.isLetterOrDigit(code.charAt(at)) || code.charAt(at) == '.')) {
                    at++;
                }
                style = Style.NUMBER;
            } else if (Character.isLetter(c) || c == '_') {
                while (at < length && (Character.isLetterOrDigit(code.charAt(at)) || code.charAt(at) == '_')) {
                    at++;
                }
                final String word = code.substring(start, at);
                // The locked check comes first, so a locked keyword shows as LOCKED, not KEYWORD.
                style = locked != null && locked.unlockOf(word).isPresent() ? Style.LOCKED
                    : Parser.KEYWORDS.contains(word) ? Style.KEYWORD : Style.IDENTIFIER;
            } else if ("+-*/%=<>!&|^~?:;,.()[]{}".indexOf(c) >= 0) {
                at++;
                style = Style.PUNCTUATOR;
            } else {
                // Any other character, such as `@` or `$`, is a one-character ERROR span.
                at++;
                style = Style.ERROR;
            }
            lineStart = false;
            spans.add(new StyledSpan(start, at, style));
        }
        return spans;
    }

    private static int lineEnd(final String code, final int from) {
        final int end = code.indexOf('\n', from);
        return end < 0 ? code.length() : end;
    }
}
