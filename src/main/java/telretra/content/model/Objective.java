package telretra.content.model;

import java.util.List;
import java.util.Objects;

import telretra.content.ContentId;

/**
 * What a mission asks for; regions are named in the mission's arena, targets name a block or item
 * or a target group of the pack.
 */
public sealed interface Objective {

    /** The automaton stands inside {@code region}. */
    record Reach(String region) implements Objective {
        /**
         * The region name is resolved against the mission's arena, not checked here.
         */
        public Reach {
            Objects.requireNonNull(region, "region");
        }
    }

    /** No block matching {@code target} is left in {@code region}. */
    record Clear(ContentId target, String region) implements Objective {
        public Clear {
            Objects.requireNonNull(target, "target");
            Objects.requireNonNull(region, "region");
        }
    }

    /** The containers in {@code region} hold at least {@code count} items matching {@code item}. */
    record Deliver(ContentId item, int count, String region) implements Objective {
        /**
         * Item and region are required; count is taken as written.
         */
        public Deliver {
            Objects.requireNonNull(item, "item");
            Objects.requireNonNull(region, "region");
        }
    }

    /** The console shows the variant's expected output. */
    record Output() implements Objective {
    }

    /** Calls of the program's functions, each with the value it must return. */
    record FunctionTests(List<Case> cases) implements Objective {
        public FunctionTests {
            // A missing list means no cases.
            cases = List.copyOf(Objects.requireNonNullElse(cases, List.of()));
        }

        /** @param call a call such as {@code sum(2, 3)} */
        public record Case(String call, long expected, boolean hidden) {
            public Case {
                // The call is kept as text; expected is compared as a long.
                Objects.requireNonNull(call, "call");
            }
        }
    }
}
