/*
 * Holds the mod id and logger shared by every loader, a cache of namespaced identifiers and the
 * loader-independent setup step.
 */
package telretra.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Identity shared by every loader. */
public final class TelretraMod {

    public static final String MOD_ID = "telretra";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // One cached identifier per path.
    private static final Map<String, class_2960> IDS = new ConcurrentHashMap<>();

    /** {@code telretra:<path>}. */
    public static class_2960 id(String path) {
        // computeIfAbsent on a ConcurrentHashMap builds each identifier once per path, so later
        // calls with the same path, from any thread, return that same instance.
        return IDS.computeIfAbsent(path, p -> new class_2960(MOD_ID, p));
    }

    /** Loader-independent setup. */
    public static void initialize() {
        LOGGER.info("Telretra initialising (loader-independent part)");
    }

    private TelretraMod() {}
}
