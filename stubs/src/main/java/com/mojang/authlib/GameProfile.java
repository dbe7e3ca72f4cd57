/*
 * Stand-in for authlib's com.mojang.authlib.GameProfile: a player's id, name and properties
 * (such as a head's skin texture).
 */
package com.mojang.authlib;

import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

/**
 * A player profile.
 */
public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
        // Either may be null here; authlib rejects a profile with neither id nor name.
        this.id = id;
        this.name = name;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GameProfile)) {
            return false;
        }
        GameProfile that = (GameProfile) o;
        return java.util.Objects.equals(id, that.id) && java.util.Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, name);
    }
}
