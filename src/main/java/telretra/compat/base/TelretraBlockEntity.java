package telretra.compat.base;

import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;

import org.jspecify.annotations.Nullable;

import telretra.compat.data.Data;
import telretra.compat.data.DataIn;
import telretra.compat.data.DataOut;

/**
 * The block-entity shell. Extend this and implement {@link BlockEntityHooks} to give
 * a block state it is meant to remember.
 *
 * <p>The class overrides the vanilla persistence and client-sync methods as
 * {@code final} and routes them to the hooks:
 *
 * <ul>
 *   <li>loading runs {@link BlockEntityHooks#loadData}, plus
 *       {@link BlockEntityHooks#loadCarried} for data that came from an item;</li>
 *   <li>saving runs {@link BlockEntityHooks#saveData};</li>
 *   <li>{@link BlockEntityHooks#carries} opts in to storing
 *       {@link BlockEntityHooks#saveCarried} data on the block's item;</li>
 *   <li>{@link BlockEntityHooks#syncsToClient} opts in to streaming the state to
 *       clients.</li>
 * </ul>
 */
public abstract class TelretraBlockEntity extends class_2586 implements BlockEntityHooks {

    /**
     * Marker key written alongside carried data, so loading can tell a tag that came
     * from {@link #method_38240} apart from an ordinary save.
     */
    private static final String CARRIED = "telretra_carried";

    /**
     * The super constructor runs before subclass fields are set, so hooks called from it must not
     * depend on them.
     */
    @SuppressWarnings("this-escape")
    protected TelretraBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    // region Persistence

    /** Load this entity, letting the hooks read their fields from {@code tag}. */
    @Override
    public final void method_11014(class_2487 tag) {
        // Vanilla loads first, then the hooks read their fields from the same tag.
        super.method_11014(tag);

        DataIn in = Data.in(tag);
        this.loadData(in);
        // The marker key is present only in tags written by method_38240, so an ordinary save
        // never triggers loadCarried.
        if (this.carries() && in.has(CARRIED)) {
            this.loadCarried(in);
        }
    }

    /** Persist into the ordinary save tag, letting the hooks write through a {@link DataOut}. */
    @Override
    protected final void method_11007(class_2487 tag) {
        // Vanilla's fields are written before the hook's, into the same tag.
        super.method_11007(tag);
        this.saveData(Data.out(tag));
    }

    // endregion

    // region Carried inside an item

    /**
     * Stores this entity on an item stack.
     *
     * <p>When the entity carries, the stored tag is the {@link BlockEntityHooks#saveCarried}
     * fields plus the {@link #CARRIED} marker; otherwise vanilla's behavior applies.
     */
    @Override
    public final void method_38240(class_1799 stack) {
        // The carried tag holds only saveCarried output plus the marker, not the full save from
        // saveData.
        if (this.carries()) {
            class_2487 tag = Data.toTag(out -> {
                this.saveCarried(out);
                // The marker must be written along with the carried fields; without it,
                // method_11014 would skip loadCarried when the block is placed again.
                out.putByte(CARRIED, (byte) 1); // mark: this tag came from saveCarried
            });
            class_1747.method_38073(stack, this.method_11017(), tag);
        } else {
            super.method_38240(stack);
        }
    }

    // endregion

    // region Client updates

    /**
     * Data sent to the client, chosen by {@link #syncsToClient}: the full saved tag
     * when it syncs, vanilla's default otherwise.
     */
    @Override
    public final class_2487 method_16887() {
        // Syncing sends the complete saved tag, so every saveData field reaches the client.
        return this.syncsToClient() ? this.method_38244() : super.method_16887();
    }

    /**
     * The update packet sent to clients, if this entity streams its state.
     * Returns null when it does not ({@link #syncsToClient} false).
     */
    public final @Nullable class_2596<class_2602> method_38235() {
        // A null packet means no update is sent, so a non-syncing entity leaves client state
        // untouched.
        return this.syncsToClient()
                ? class_2622.method_38585(this)
                : null;
    }

    // endregion
}
