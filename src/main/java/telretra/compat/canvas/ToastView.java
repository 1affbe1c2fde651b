package telretra.compat.canvas;

/** A toast's content; {@link ToastWindow} shows it. */
public interface ToastView {
    /** How long the toast stays up. */
    long displayMillis();

    /**
     * Takes no time argument; displayMillis alone decides how long it stays up.
     */
    void render(Canvas canvas);
}
