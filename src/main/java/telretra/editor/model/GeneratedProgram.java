package telretra.editor.model;

/// A valid C program of a chosen length, for measuring the editor on big files
public final class GeneratedProgram {
    private GeneratedProgram() {
    }

    /// @param lines about how many lines the program has
    /// @return the program
    public static String of(final int lines) {
        final StringBuilder code = new StringBuilder("#include <telretra/bot.h>\n\nint total = 0;\n\n");
        // The header above takes 4 lines.
        int written = 4;
        int function = 0;
        // A do-while always writes at least one function, so the `step0` that `main` calls always
        // exists.
        do {
            code.append("int step").append(function).append("(int count) {\n")
                .append("    int done = 0;\n")
                .append("    for (int i = 0; i < count; i++) {\n")
                .append("        done += bot_dig();\n")
                .append("    }\n")
                .append("    return done;\n")
                .append("}\n\n");
            // Each function with its trailing blank line is 8 lines.
            written += 8;
            function++;
        } while (written < lines - 4);
        return code.append("int main(void) {\n    total = step0(3);\n    return 0;\n}\n").toString();
    }
}
