/**
 * Content packs: the missions, quests, codex, skill tree, snippets and automata a pack folder
 * holds, read from JSON. Members are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.content.pack;

import org.jspecify.annotations.NullMarked;
