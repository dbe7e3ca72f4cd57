/*
 * Stand-in for authlib's com.mojang.authlib.properties.PropertyMap.
 */
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The properties of a profile, several per name.
 */
public class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<String, List<Property>>();

    /**
     * @return the properties of that name, an empty collection when there are none
     */
    public Collection<Property> get(Object name) {
        List<Property> list = properties.get(name);
        // Adding to this new empty list is lost, unlike authlib's live view.
        return list == null ? new ArrayList<Property>() : list;
    }
}
