package telretra.editor.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.class_310;

import telretra.common.TelretraMod;
import telretra.common.net.PayloadType;
import telretra.common.net.Payloads;

/**
 * The client's side of the protocol: who may send a payload and what runs when
 * one arrives.
 *
 * Handlers are registered per {@link PayloadType}, typed by the type's kind.
 */
public final class ClientNet {

	private ClientNet() {
	}

	public record Context(class_310 client) {
	}

	@FunctionalInterface
	public interface Handler<T> {
		void handle(T payload, Context context);
	}

	/**
	 * Each entry casts the payload to its type's kind before calling the typed handler, so a
	 * payload of the wrong class fails there with a ClassCastException.
	 */
	private static final Map<PayloadType<?>, BiConsumer<Object, Context>> HANDLERS = new ConcurrentHashMap<>();
	/**
	 * Until setSender is called, send only logs a warning and the payload is dropped.
	 */
	private static BiConsumer<PayloadType<?>, Object> sender = (type, payload) -> TelretraMod.LOGGER.warn("No packet sender installed; {} dropped", type.id());
	/**
	 * Until setCanSend is called, no payload type counts as sendable.
	 */
	private static Predicate<PayloadType<?>> canSend = type -> false;

	public static <T> void handle(final PayloadType<T> type, final Handler<T> handler) {
		// A second registration for the same type replaces the first.
		HANDLERS.put(type, (payload, context) -> handler.handle(type.kind().cast(payload), context));
	}

	/** Runs the handler registered for the type, if there is one. */
	public static void receive(final PayloadType<?> type, final Object payload, final class_310 client) {
		BiConsumer<Object, Context> handler = HANDLERS.get(type);
		// Payloads with no registered handler are ignored silently.
		if (handler != null) {
			handler.accept(payload, new Context(client));
		}
	}

	/** Replaces the sender used by {@link #send}. */
	public static void setSender(final BiConsumer<PayloadType<?>, Object> newSender) {
		sender = newSender;
	}

	public static void setCanSend(final Predicate<PayloadType<?>> newCanSend) {
		canSend = newCanSend;
	}

	/** Sends through the installed sender. */
	public static void send(final Object payload) {
		// The payload type is derived from the payload object itself.
		sender.accept(Payloads.of(payload), payload);
	}

	public static boolean canSend(final PayloadType<?> type) {
		return canSend.test(type);
	}
}
