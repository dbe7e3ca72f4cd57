/*
 * Stand-in for the Minecraft server's item type (net.minecraft.server.Item), reached by the plug-in
 * through reflection.
 */
package net.minecraft.server.v1_15_R1;

import java.util.Locale;

import org.bukkit.Material;

/**
 * An item type.
 */
public class Item {
    private final Material material;

    public Item(Material material) {
        this.material = material;
    }

    /**
     * @return the translation key, such as item.minecraft.diamond_sword
     */
    public String getName() {
        // Blocks get "item." here too, unlike the server, which gives them "block." keys.
        return "item.minecraft." + material.name().toLowerCase(Locale.ROOT);
    }
}
