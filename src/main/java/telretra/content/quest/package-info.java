/**
 * Checking quests against what a free run did. Members are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.content.quest;

import org.jspecify.annotations.NullMarked;
