/*
 * Pairs an item id with a count; a count of zero or below is empty.
 */
package telretra.content.world;

import telretra.content.ContentId;

/** A number of one item. */
public record ItemStack(ContentId item, int count) {

    public static final ItemStack EMPTY = new ItemStack(new ContentId("minecraft", "air"), 0);

    public boolean isEmpty() {
        return count <= 0;
    }
}
