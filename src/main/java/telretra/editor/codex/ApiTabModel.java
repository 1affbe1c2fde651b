package telretra.editor.codex;

import java.util.ArrayList;
import java.util.List;

import telretra.editor.model.EditorModel;
import telretra.lang.edit.LibraryFunction;
import telretra.lang.edit.LibraryIndex;
import telretra.lang.profile.LanguageProfile;

/** The API tab: the library functions the current profile allows, each with its
 * signature, doc key and a ready call snippet, plus a count of the locked ones. */
public record ApiTabModel(List<ApiTabModel.Entry> unlocked, int lockedCount) {

    public ApiTabModel {
        // Copied so later changes to the caller's list do not reach the tab.
        unlocked = List.copyOf(unlocked);
    }

    /** One callable: its name, signature, doc key and a ready call snippet to insert. */
    public record Entry(String name, String signature, String docKey, String snippet) {}

    /** The tab for {@code profile} over its library {@code index}. */
    public static ApiTabModel of(LanguageProfile profile, LibraryIndex index) {
        List<Entry> unlocked = new ArrayList<>();
        int locked = 0;
        // Rows keep the index's function order; nothing is sorted here.
        for (LibraryFunction function : index.functions()) {
            if (profile.allowsFunction(function.name())) {
                // The snippet is built from the same name and signature shown in the row, so the
                // two always agree.
                unlocked.add(new Entry(function.name(), function.signature(),
                        function.docKey(),
                        EditorModel.callSnippet(function.name(), function.signature(), true)));
            } else {
                // Locked functions are only counted, so the tab shows how many exist without
                // naming them.
                locked++;
            }
        }
        return new ApiTabModel(unlocked, locked);
    }
}
