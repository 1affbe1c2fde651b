@NullMarked
package telretra.common.progression;

import org.jspecify.annotations.NullMarked;
