package telretra.content.model;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import telretra.content.ContentId;
import telretra.i18n.MessageKey;

/** A node of the skill tree: what it opens up once unlocked by a mission. */
public record SkillTreeNode(
        ContentId id,
        MessageKey title,
        Tree tree,
        List<ContentId> prerequisites,
        Unlocks unlocks) {

    public SkillTreeNode {
        // A node with no tree goes on the language branch.
        tree = Objects.requireNonNullElse(tree, Tree.LANGUAGE);
        prerequisites = List.copyOf(Objects.requireNonNullElse(prerequisites, List.of()));
        // Missing unlocks open nothing: all four lists are empty.
        unlocks = Objects.requireNonNullElse(unlocks, new Unlocks(List.of(), List.of(), List.of(), List.of()));
    }

    /** The branches, in tab order. */
    public enum Tree {
        LANGUAGE,
        ROBOTICS;

        public String jsonName() {
            // The lower-cased name under Locale.ROOT, such as "robotics".
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** The language features, headers, functions and codex entries the node opens up. */
    public record Unlocks(List<String> features, List<String> headers, List<String> functions,
                          List<ContentId> codex) {
        public Unlocks {
            features = List.copyOf(Objects.requireNonNullElse(features, List.of()));
            headers = List.copyOf(Objects.requireNonNullElse(headers, List.of()));
            functions = List.copyOf(Objects.requireNonNullElse(functions, List.of()));
            codex = List.copyOf(Objects.requireNonNullElse(codex, List.of()));
        }
    }
}
