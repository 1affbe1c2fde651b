// Stands in for Minecraft's PlayerEntity (Yarn entity.player.PlayerEntity, Mojang Player).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public abstract class class_1657 extends Player {
    public class_1703 field_7512;

    private final GameProfile profile;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1703 playerMenu;
    private final List<String> chat = Collections.synchronizedList(new ArrayList<>());
    private int nextSyncId;
    private class_2561 menuTitle = class_2561.method_43473();

    @SuppressWarnings("this-escape")
    protected class_1657(class_1299<?> type, class_1937 world, GameProfile profile) {
        super(type, world);
        this.profile = profile;
        this.method_5826(profile.id());
        this.playerMenu = new class_1703(0) {
            @Override
            public boolean method_7597(class_1657 player) {
                return true;
            }
        };
        this.field_7512 = this.playerMenu;
    }

    /** The stack in the selected hotbar slot for the main hand. */
    @Override
    public class_1799 method_5998(class_1268 hand) {
        // The off hand always gives the empty stack here; Minecraft returns the off-hand slot.
        return hand == class_1268.field_5808 ? this.inventory.selected() : class_1799.field_8037;
    }

    public GameProfile method_7334() {
        return this.profile;
    }

    /** The player's name. */
    @Override
    public class_2561 method_5476() {
        return class_2561.method_43470(this.profile.name());
    }

    public class_1661 method_31548() {
        return this.inventory;
    }

    public class_1656 method_31549() {
        return this.abilities;
    }

    public boolean method_7337() {
        return this.abilities.field_7477;
    }

    /** Whether the player sneaks. */
    public boolean method_21823() {
        return this.sneaking();
    }

    /** Opens the factory's menu as the current one; returns its sync id. */
    public OptionalInt method_17355(class_3908 factory) {
        // The base player opens the menu itself here; in Minecraft only the server player does,
        // and the base one returns empty.
        this.method_7346();
        this.nextSyncId = this.nextSyncId % 100 + 1;
        this.field_7512 = factory.createMenu(this.nextSyncId, this.inventory, this);
        this.menuTitle = factory.method_5476();
        return OptionalInt.of(this.nextSyncId);
    }

    /** The title of the menu opened last, which the game sends the client with it. */
    public class_2561 menuTitle() {
        return this.menuTitle;
    }

    /** Closes the open menu, if any, back to the player's own. */
    public void method_7346() {
        if (this.field_7512 != this.playerMenu) {
            this.field_7512.method_7595(this);
            this.field_7512 = this.playerMenu;
        }
    }

    /** Adds to a custom stat; only server players keep stats. */
    public void method_7339(class_2960 stat, int amount) {
    }

    /** Records the message (an overlay message is the action bar). */
    public void method_7353(class_2561 message, boolean overlay) {
        // Kept here for reading back; Minecraft's base player discards it.
        this.chat.add(message.getString());
    }

    /** Every message the player was sent, as plain text, oldest first. */
    public List<String> chat() {
        synchronized (this.chat) {
            return List.copyOf(this.chat);
        }
    }

    void record(class_2561 message) {
        this.chat.add(message.getString());
    }

    @Override
    double eyeHeight() {
        return 1.62;
    }
}
