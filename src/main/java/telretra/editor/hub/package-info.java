/**
 * Makes unannotated type usages in this package non-null by default, under JSpecify's null-marking
 * rules.
 */
@NullMarked
package telretra.editor.hub;

import org.jspecify.annotations.NullMarked;
