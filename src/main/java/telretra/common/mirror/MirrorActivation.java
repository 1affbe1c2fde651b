package telretra.common.mirror;

/// Pure decisions around the folder mirror, kept apart from the server and
/// the filesystem.
public final class MirrorActivation {

    private MirrorActivation() {}

    /// The mirror runs only on an integrated server that has not been
    /// published, and only with its config flag on.
    public static boolean enabled(boolean integrated, boolean published, boolean configFlag) {
        // All three must hold; a published integrated server counts as disabled even with the flag
        // on.
        return integrated && !published && configFlag;
    }
}
