package telretra.editor.screen;

import java.util.List;

import telretra.lang.edit.SignatureHelp;

/// The signature popup's line, split into runs so the screen can draw the
/// active parameter apart from the rest; when the parameter cannot be found
/// in the label, the whole line is one plain run
public final class SignatureText {

    /// One run of the line, and whether it is the active parameter
    public record Span(String text, boolean active) {
    }

    private SignatureText() {
    }

    /// @param help the signature help to split
    /// @return the signature's runs
    public static List<Span> spans(final SignatureHelp help) {
        final SignatureHelp.SignatureInformation signature = help.signature();
        final String label = signature.label();
        final int active = help.activeParameter();
        // An out-of-range active index, including -1 for none, yields a single plain run.
        if (active < 0 || active >= signature.parameters().size()) {
            return List.of(new Span(label, false));
        }
        // The search starts after the first '(', or at 0 when there is none, since -1 + 1 = 0.
        int from = label.indexOf('(') + 1;
        for (int i = 0; i < active; i++) { // skip the labels of the parameters before the active one
            // Each earlier parameter is found in order, so a name that repeats inside the label,
            // such as two parameters named `a`, lands on the right occurrence.
            from = label.indexOf(signature.parameters().get(i).label(), from);
            if (from < 0) {
                return List.of(new Span(label, false));
            }
            from += signature.parameters().get(i).label().length();
        }
        final SignatureHelp.ParameterInformation parameter = signature.parameters().get(active);
        // Searching from `from`, not 0, keeps a parameter name that also appears in the function
        // name from matching there.
        final int start = label.indexOf(parameter.label(), from);
        if (start < 0) {
            return List.of(new Span(label, false));
        }
        final int end = start + parameter.label().length();
        // Three runs: before, active and after. The first or last may be empty strings.
        return List.of(
            new Span(label.substring(0, start), false),
            new Span(label.substring(start, end), true),
            new Span(label.substring(end), false)
        );
    }
}
