package telretra.editor.blocks;

import telretra.lang.blocks.BlockDocument;
import telretra.lang.blocks.Projector;
import telretra.lang.libc.StandardHeaders;

/// A codex or library sample projected into blocks
public final class CodeSample {
    private CodeSample() {
    }

    /// @param code    the sample's code
    /// @param prelude the hidden declarations the sample rests on, may be empty
    /// @return the blocks of the code alone, projected after its prelude
    public static BlockDocument project(final String code, final String prelude) {
        if (prelude.isEmpty()) {
            return Projector.project("sample.c", code, StandardHeaders::new);
        }
        // The newline puts the code at offset prelude.length() + 1. Blocks starting before that
        // belong to the prelude and are dropped, while the document keeps the whole text so the
        // kept blocks' offsets stay valid.
        final String text = prelude + "\n" + code;
        final BlockDocument whole = Projector.project("sample.c", text, StandardHeaders::new);
        final int from = prelude.length() + 1;
        // The errors are those of the whole text, the prelude's included.
        return new BlockDocument(whole.path(), text,
            whole.items().stream().filter(block -> block.start() >= from).toList(), whole.errors());
    }
}
