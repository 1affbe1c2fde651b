@NullMarked
package telretra.common.mission;

import org.jspecify.annotations.NullMarked;
