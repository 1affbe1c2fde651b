/**
 * Running automata: their hardware, the execution units that hold their programs, and the
 * tick scheduler that gives each unit its slice and applies what it asks of the world.
 * Members are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.content.runtime;

import org.jspecify.annotations.NullMarked;
