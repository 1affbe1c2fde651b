package telretra.content.world;

/** A change an automaton asks of the world, on behalf of {@code actor} (its entity id). */
public sealed interface WorldCommand {

    /**
     * The interface is sealed, so a switch over commands must name every record. Adding a command
     * breaks each such switch until it does.
     */
    long actor();

    /** Step one block to {@code to}. */
    record Move(long actor, BlockPos to) implements WorldCommand {}

    /**
     * Changes only the facing, never the position.
     */
    record Turn(long actor, Direction facing) implements WorldCommand {}

    /** Break the block at {@code pos}; as applied, {@code drop} is what the actor received. */
    record DigBlock(long actor, BlockPos pos, ItemStack drop) implements WorldCommand {}

    /** Place one {@code item} as a block at {@code pos}. */
    record PlaceBlock(long actor, BlockPos pos, ItemStack item) implements WorldCommand {}

    /** Use the held {@code item} at {@code pos}: an empty hand harvests, seeds plant. */
    record UseItem(long actor, BlockPos pos, ItemStack item) implements WorldCommand {}

    record StoreItem(long actor, BlockPos pos, ItemStack stack) implements WorldCommand {}

    record WithdrawItem(long actor, BlockPos pos, ItemStack stack) implements WorldCommand {}

    /**
     * Carries only the actor and the text; what is shown to whom is left to the host.
     */
    record Say(long actor, String text) implements WorldCommand {}

    /** An emote of kind 0 to 3. */
    record Emote(long actor, int kind) implements WorldCommand {}
}
