package telretra.content.world;

import java.util.List;
import java.util.Optional;

import telretra.content.ContentId;

/** The entities of a world, addressed by id. */
public interface EntityAccess {

    List<EntityState> entities();

    /**
     * Empty when no entity has that id.
     */
    Optional<EntityState> entity(long id);

    EntityState spawn(ContentId type, BlockPos position, Direction facing);

    /**
     * Whether an entity with that id was there to remove.
     */
    boolean remove(long id);

    /** Moves an entity into an air cell no other entity stands in. */
    boolean moveEntity(long id, BlockPos destination);

    boolean turnEntity(long id, Direction facing);
}
