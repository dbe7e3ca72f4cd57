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
    STONE, GRANITE, DIORITE, ANDESITE, GRASS_BLOCK, DIRT, COARSE_DIRT, COBBLESTONE, OAK_PLANKS,
    SPRUCE_PLANKS, BIRCH_PLANKS, SAND, RED_SAND, GRAVEL, OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG,
    ACACIA_LOG, DARK_OAK_LOG, OAK_LEAVES, SPONGE, GLASS, BEDROCK, OBSIDIAN, BOOKSHELF, CHEST,
    TRAPPED_CHEST, ENDER_CHEST, CRAFTING_TABLE, FURNACE, ANVIL, ENCHANTING_TABLE, HOPPER, TNT,
    DIAMOND_BLOCK, GOLD_BLOCK, IRON_BLOCK, EMERALD_BLOCK, REDSTONE_BLOCK, COAL_BLOCK, LAPIS_BLOCK,
    QUARTZ_BLOCK, DIAMOND_ORE, GOLD_ORE, IRON_ORE, COAL_ORE, EMERALD_ORE, REDSTONE_ORE, LAPIS_ORE,
    NETHERRACK, SOUL_SAND, GLOWSTONE, END_STONE, PUMPKIN, MELON, CACTUS, SUGAR_CANE, TORCH, LADDER,
    RAIL, LEVER, STONE_BUTTON, TRIPWIRE_HOOK, COMMAND_BLOCK, BARRIER, BEACON, SPAWNER, ICE, SNOW_BLOCK,
    CLAY, BRICKS, WHITE_WOOL, ORANGE_WOOL, BLACK_WOOL, RED_WOOL, GREEN_WOOL, BLUE_WOOL, YELLOW_WOOL,
    GLASS_PANE, WHITE_STAINED_GLASS_PANE, ORANGE_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE,
    PINK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE,
    CYAN_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE,
    BROWN_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE, WHITE_STAINED_GLASS, RED_STAINED_GLASS, GREEN_STAINED_GLASS,
    PLAYER_HEAD, SKELETON_SKULL, ZOMBIE_HEAD, CREEPER_HEAD,
    // Items
    DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, IRON_NUGGET, GOLD_NUGGET, COAL, CHARCOAL, REDSTONE,
    LAPIS_LAZULI, QUARTZ, GLOWSTONE_DUST, STICK, PAPER, BOOK, FEATHER, STRING, LEATHER, FLINT, BONE,
    BONE_MEAL, GUNPOWDER, SLIME_BALL, BLAZE_ROD, BLAZE_POWDER, ENDER_EYE, NETHER_STAR, GHAST_TEAR,
    MAGMA_CREAM, SPIDER_EYE, ROTTEN_FLESH, NETHER_WART, GLASS_BOTTLE, EXPERIENCE_BOTTLE, ARROW,
    SPECTRAL_ARROW, TIPPED_ARROW, APPLE, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, BREAD, CARROT,
    GOLDEN_CARROT, POTATO, BAKED_POTATO, WHEAT, WHEAT_SEEDS, MELON_SEEDS, PUMPKIN_SEEDS, MELON_SLICE,
    BEEF, COOKED_BEEF, PORKCHOP, COOKED_PORKCHOP, CHICKEN, COOKED_CHICKEN, MUTTON, COOKED_MUTTON, COD,
    COOKED_COD, SALMON, COOKED_SALMON, COOKIE, PUMPKIN_PIE, SUGAR, EGG(16), SNOWBALL(16),
    ENDER_PEARL(16), CLOCK, COMPASS, MAP, FILLED_MAP, NAME_TAG, LEAD, ITEM_FRAME, PAINTING,
    FIREWORK_ROCKET,
    OAK_SIGN(16), SPRUCE_SIGN(16), BIRCH_SIGN(16), JUNGLE_SIGN(16), ACACIA_SIGN(16), DARK_OAK_SIGN(16),
    BUCKET(16), WRITTEN_BOOK(16), ARMOR_STAND(16), WHITE_BANNER(16), HONEY_BOTTLE(16),
    VILLAGER_SPAWN_EGG, ZOMBIE_SPAWN_EGG, CREEPER_SPAWN_EGG, SKELETON_SPAWN_EGG,
    // Unstackable items
    POTION(1), SPLASH_POTION(1), LINGERING_POTION(1), WRITABLE_BOOK(1), ENCHANTED_BOOK(1),
    WATER_BUCKET(1), LAVA_BUCKET(1), MILK_BUCKET(1), SADDLE(1), CAKE(1), MUSHROOM_STEW(1),
    TOTEM_OF_UNDYING(1), MINECART(1), OAK_BOAT(1), MUSIC_DISC_13(1),
    // Tools, weapons and armour
    WOODEN_SWORD(1, 59), STONE_SWORD(1, 131), IRON_SWORD(1, 250), GOLDEN_SWORD(1, 32), DIAMOND_SWORD(1, 1561),
    WOODEN_AXE(1, 59), STONE_AXE(1, 131), IRON_AXE(1, 250), GOLDEN_AXE(1, 32), DIAMOND_AXE(1, 1561),
    WOODEN_PICKAXE(1, 59), STONE_PICKAXE(1, 131), IRON_PICKAXE(1, 250), GOLDEN_PICKAXE(1, 32),
    DIAMOND_PICKAXE(1, 1561), WOODEN_SHOVEL(1, 59), STONE_SHOVEL(1, 131), IRON_SHOVEL(1, 250),
    GOLDEN_SHOVEL(1, 32), DIAMOND_SHOVEL(1, 1561), WOODEN_HOE(1, 59), STONE_HOE(1, 131), IRON_HOE(1, 250),
    GOLDEN_HOE(1, 32), DIAMOND_HOE(1, 1561), BOW(1, 384), CROSSBOW(1, 326), TRIDENT(1, 250),
    FISHING_ROD(1, 64), SHEARS(1, 238), FLINT_AND_STEEL(1, 64), SHIELD(1, 336), ELYTRA(1, 432),
    LEATHER_HELMET(1, 55), LEATHER_CHESTPLATE(1, 80), LEATHER_LEGGINGS(1, 75), LEATHER_BOOTS(1, 65),
    CHAINMAIL_HELMET(1, 165), CHAINMAIL_CHESTPLATE(1, 240), CHAINMAIL_LEGGINGS(1, 225), CHAINMAIL_BOOTS(1, 195),
    IRON_HELMET(1, 165), IRON_CHESTPLATE(1, 240), IRON_LEGGINGS(1, 225), IRON_BOOTS(1, 195),
    GOLDEN_HELMET(1, 77), GOLDEN_CHESTPLATE(1, 112), GOLDEN_LEGGINGS(1, 105), GOLDEN_BOOTS(1, 91),
    DIAMOND_HELMET(1, 363), DIAMOND_CHESTPLATE(1, 528), DIAMOND_LEGGINGS(1, 495), DIAMOND_BOOTS(1, 429),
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
        return BY_NAME.get(name);
    }
}
