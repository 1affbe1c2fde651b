// Stand-in for authlib's com.mojang.authlib.GameProfile: a player's account id and name.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: its id and name. */
public record GameProfile(UUID id, String name) {

    /** The id, under its older name. */
    public UUID getId() {
        return id;
    }
}
