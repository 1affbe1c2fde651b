/*
 * Checks that robot data survives encoding to NBT through its codec and parsing back. It also
 * checks an older layout that holds a bare "source" string instead of a project: that string must
 * parse into a project whose only file is main.c.
 */
package telretra.common.automaton;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.nbt.NbtOps;

import org.junit.jupiter.api.Test;

import telretra.common.persistence.ProjectData;
import telretra.content.runtime.AutomatonState;

/** A robot's saved state in NBT, as the entity stores it with the world. */
class AutomatonDataTest {

    @Test
    void anOwnedRobotReadsBackFromItsCompound() {
        AutomatonData data = AutomatonData.empty().withProgram(Optional.of(UUID.randomUUID()),
                ProjectData.of(Map.of("main.c", "int main() { return 0; }\n")), AutomatonState.HALTED);

        // The round trip must give a record equal to the original. This covers the owner, the
        // project files and the state together.
        class_2520 saved = AutomatonData.CODEC.encodeStart(NbtOps.INSTANCE, data).getOrThrow();

        assertEquals(data, AutomatonData.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow());
    }

    @Test
    void aLegacySourceLoadsAsMainC() {
        // Starts from a full encoding of the empty data, so every other key is present. Only the
        // project and source entries differ from a current save.
        class_2487 legacy = (class_2487) AutomatonData.CODEC.encodeStart(NbtOps.INSTANCE, AutomatonData.empty()).getOrThrow();
        legacy.method_10551("project");
        legacy.method_10566("source", NbtOps.INSTANCE.createString("int main() { return 1; }\n"));

        AutomatonData read = AutomatonData.CODEC.parse(NbtOps.INSTANCE, legacy).getOrThrow();

        // The legacy string must come back unchanged as the content of main.c.
        assertEquals(Map.of("main.c", "int main() { return 1; }\n"), read.project().files());
    }
}
