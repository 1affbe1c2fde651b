package telretra.compat.world;

/** A block change worth telling listeners about, fired through {@link Compat#blockEvent}. */
public enum BlockEvent {
	DESTROY,
	PLACE
}
