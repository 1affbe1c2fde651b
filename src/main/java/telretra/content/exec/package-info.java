/**
 * Programs on the runtime: compiling and loading a project into a VM, and the execution unit
 * that runs it under the tick scheduler. Members are non-null unless annotated otherwise.
 */
@NullMarked
package telretra.content.exec;

import org.jspecify.annotations.NullMarked;
