/*
 * Stand-in for the Bukkit API: org.bukkit.Material, the item and block types. It holds the names
 * the plug-in uses (a few legacy ones among them, as the plug-in asks for them by name) and a set of
 * common items, each with its max stack size and max durability.
 */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

/**
 * An item or block type.
 */
public enum Material {
    AIR(0),
    // Blocks
    STONE, GRASS_BLOCK, DIRT, COBBLESTONE, OAK_PLANKS, SAND, GRAVEL, OAK_LOG, GLASS, BEDROCK, OBSIDIAN,
    CHEST, CRAFTING_TABLE, FURNACE, ANVIL, TNT, DIAMOND_BLOCK, GOLD_BLOCK, IRON_BLOCK, EMERALD_BLOCK,
    REDSTONE_BLOCK, DIAMOND_ORE, GOLD_ORE, IRON_ORE, COAL_ORE, PUMPKIN, MELON, CACTUS, SUGAR_CANE,
    TORCH, TRIPWIRE_HOOK, COMMAND_BLOCK, BARRIER, WHITE_WOOL, GLASS_PANE, GRAY_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE, PLAYER_HEAD,
    // Items
    DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, IRON_NUGGET, GOLD_NUGGET, COAL, REDSTONE, LAPIS_LAZULI,
    QUARTZ, STICK, PAPER, BOOK, FEATHER, STRING, LEATHER, BONE, GUNPOWDER, SLIME_BALL, BLAZE_ROD,
    ENDER_EYE, NETHER_STAR, EXPERIENCE_BOTTLE, ARROW, TIPPED_ARROW, APPLE, GOLDEN_APPLE, BREAD, CARROT,
    POTATO, WHEAT, WHEAT_SEEDS, MELON_SEEDS, BEEF, COOKED_BEEF, PORKCHOP, COOKED_PORKCHOP, CHICKEN,
    COOKED_CHICKEN, COD, COOKED_COD, SUGAR, EGG(16), SNOWBALL(16), ENDER_PEARL(16), CLOCK, COMPASS, MAP,
    FILLED_MAP, NAME_TAG, OAK_SIGN(16), BUCKET(16),
    // Unstackable items
    POTION(1), SPLASH_POTION(1), LINGERING_POTION(1), WRITABLE_BOOK(1), ENCHANTED_BOOK(1),
    WATER_BUCKET(1), LAVA_BUCKET(1), MILK_BUCKET(1), SADDLE(1), CAKE(1), TOTEM_OF_UNDYING(1),
    // Tools, weapons and armour
    WOODEN_SWORD(1, 59), STONE_SWORD(1, 131), IRON_SWORD(1, 250), DIAMOND_SWORD(1, 1561),
    IRON_AXE(1, 250), DIAMOND_AXE(1, 1561), WOODEN_PICKAXE(1, 59), STONE_PICKAXE(1, 131),
    IRON_PICKAXE(1, 250), DIAMOND_PICKAXE(1, 1561), IRON_SHOVEL(1, 250), DIAMOND_SHOVEL(1, 1561),
    BOW(1, 384), FISHING_ROD(1, 64), SHEARS(1, 238), FLINT_AND_STEEL(1, 64), SHIELD(1, 336),
    ELYTRA(1, 432), IRON_HELMET(1, 165), IRON_CHESTPLATE(1, 240), IRON_LEGGINGS(1, 225),
    IRON_BOOTS(1, 195), DIAMOND_HELMET(1, 363), DIAMOND_CHESTPLATE(1, 528), DIAMOND_LEGGINGS(1, 495),
    DIAMOND_BOOTS(1, 429),
    // Legacy (pre-1.13) names the plug-in asks for by name
    WOOD_AXE(1, 59), BOOK_AND_QUILL(1), STAINED_GLASS_PANE, SKULL_ITEM, SKULL, MONSTER_EGG;

    private static final Map<String, Material> BY_NAME = new HashMap<String, Material>();

    static {
        for (Material material : values()) {
            BY_NAME.put(material.name(), material);
        }
    }

    private final int maxStack;
    private final short durability;

    Material() {
        this(64, 0);
    }

    Material(int maxStack) {
        this(maxStack, 0);
    }

    Material(int maxStack, int durability) {
        this.maxStack = maxStack;
        this.durability = (short) durability;
    }

    /**
     * @return how many of this type fit in one slot
     */
    public int getMaxStackSize() {
        return maxStack;
    }

    /**
     * @return the durability of a tool or armour piece, 0 for other types
     */
    public short getMaxDurability() {
        return durability;
    }

    /**
     * @return whether this is air, the empty slot
     */
    public boolean isAir() {
        return this == AIR;
    }

    /**
     * @param name the exact constant name
     * @return the type, or null when there is none of that name
     */
    public static Material getMaterial(String name) {
        return getMaterial(name, false);
    }

    /**
     * @param name the exact constant name
     * @param legacyName whether the name is a legacy one; the stand-in knows one set of names
     * @return the type, or null when there is none of that name
     */
    public static Material getMaterial(String name, boolean legacyName) {
        // legacyName is ignored, since legacy names are plain constants in this stub. Bukkit
        // prefixes them with LEGACY_ and, when legacyName is true, maps them to the modern type.
        return BY_NAME.get(name);
    }
}
