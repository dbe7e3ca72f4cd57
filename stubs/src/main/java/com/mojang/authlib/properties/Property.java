/*
 * Stand-in for authlib's com.mojang.authlib.properties.Property.
 */
package com.mojang.authlib.properties;

/**
 * A named, possibly signed value of a profile.
 */
public class Property {
    private final String name;
    private final String value;
    private final String signature;

    public Property(String name, String value) {
        this(name, value, null);
    }

    public Property(String name, String value, String signature) {
        this.name = name;
        this.value = value;
        this.signature = signature;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }
}
