/*
 * Stand-in for authlib's com.mojang.authlib.properties.Property.
 */
package com.mojang.authlib.properties;

/**
 * A named, possibly signed value of a profile.
 */
public class Property {
    private final String value;

    public Property(String name, String value) {
        // The name is dropped, unlike authlib's Property.
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
