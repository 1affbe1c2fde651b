package telretra.compat.canvas;

/**
 * What a widget asks of the screen that holds it.
 */
@FunctionalInterface
public interface Host {

    /** Plays the UI click sound. */
    void playClick();
}
