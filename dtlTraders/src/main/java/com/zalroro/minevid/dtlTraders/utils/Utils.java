/*
 * Gathers the shared helpers of the trader plugin: building item stacks from config sections or
 * arguments, comparing items attribute by attribute, reading item names and head textures from
 * server internals through reflection, laying out a yes/no confirmation inventory, parsing times
 * and versions, and appending trade logs to per-shop daily files. Version handling rests on
 * VERSION, read from the running server's package name. The reflected NMS and CraftBukkit classes,
 * the prefix and the confirmation items are all built when the class loads, so Main's instance
 * must already exist by then. Each log method builds one line and passes it to logToFile, and
 * countItem and countAmountsByItem both match stacks through isSimilar.
 */
package com.zalroro.minevid.dtlTraders.utils;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionType;

public class Utils {

    /**
     * Attribute codes for isSimilar, which tests them with contains by reference; autoboxed
     * Integer values this small come from the Integer cache, so a literal 3 passed in still
     * matches CHECK_NAME.
     */
    public final static int CHECK_MATERIAL = 0;
    public final static int CHECK_DURABILITY = 1;
    public final static int CHECK_AMOUNT = 2;
    public final static int CHECK_NAME = 3;
    public final static int CHECK_LORE = 4;
    public final static int CHECK_ENCHANTS = 5;
    /**
     * Only has effect together with CHECK_ENCHANTS, since levels are compared inside that branch.
     */
    public final static int CHECK_ENCHANT_LEVELS = 6;
    public final static int CHECK_POTION_TYPE = 7;
    public final static int CHECK_HEAD_OWNER = 8;

    // Server version token taken from the CraftBukkit package name, e.g. "v1_13_R2"
    public static final String VERSION = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    /**
     * Built at class load, so Main.getInstance() must already return the plugin when Utils is
     * first used.
     */
    public static final String PREFIX = ChatColor.AQUA + Main.getInstance().getVersionName() + "> ";
    /**
     * Always two decimals and at least one integer digit, without grouping: 5 gives "5.00", 0.5
     * gives "0.50" and 1234.5 gives "1234.50".
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");

    /**
     * Resolved with VERSION at class load; a class that is not found prints its stack trace and
     * leaves the field null.
     */
    private static final Class<?> NMS_ITEMSTACK = getNMSClass("ItemStack");
    private static Class<?> NMS_ITEM = getNMSClass("Item");
    private static Class<?> CRAFT_ITEMSTACK = getCBClass("inventory.CraftItemStack");

    /**
     * Shared confirmation items, filled in by the static block further down and placed by
     * reference in every array getConfirmationInventory returns; that block must stay below
     * VERSION, because createItem reads VERSION and static initializers run in textual order.
     */
    private static final ItemStack CONFIRM_INFO;
    private static final ItemStack CONFIRM_BORDER;
    private static final ItemStack CONFIRM_YES;
    private static final ItemStack CONFIRM_NO;


    /**
     * Colour codes written with '&' are translated, so "&cFailed" is shown as red text after the
     * prefix.
     */
    public static void sendConsoleMessage(String message){
        Bukkit.getConsoleSender().sendMessage(PREFIX+ ChatColor.translateAlternateColorCodes('&', message));
    }

    /**
     * Looks up messageKey in the messages config and sends it with the prefix; an empty message
     * sends nothing. Replacements come in pairs of search text and replacement, applied in order,
     * so ("{amount}", "3") turns "You got {amount}" into "You got 3".
     */
    public static void sendPlayerMessage(Player player, String messageKey, String... replacements){
        if(Main.getInstance().getMessagesConfig().getMessage(messageKey).isEmpty()){
            return;
        }
        // Fewer than two replacements means there is no complete pair, so the message is sent as
        // configured.
        if(replacements.length < 2){
            player.sendMessage(PREFIX+ChatColor.translateAlternateColorCodes('&', Main.getInstance().getMessagesConfig().getMessage(messageKey)));
        } else {
            // An odd count is reported to the console, and the loop below still steps through the
            // array two at a time.
            if(replacements.length % 2 != 0){
                sendConsoleMessage(ChatColor.RED+"I made a mistake with my messages! Report this:");
                sendConsoleMessage(ChatColor.RED+"Mistake for key: "+messageKey);
                sendConsoleMessage(ChatColor.RED+"For replace messages: "+replacements.toString());
            }
            String message = Main.getInstance().getMessagesConfig().getMessage(messageKey);
            // Each pass works on the result of the one before, so a later pair can match text that
            // an earlier replacement inserted.
            for (int i = 0; i < replacements.length; i+=2) {
                message = message.replace(replacements[i],replacements[i+1]);
            }
            player.sendMessage(PREFIX+ChatColor.translateAlternateColorCodes('&', message));
        }
    }

    /**
     * Reads type, amount, damage, name and lore from the section; every key is optional, and a
     * section with none of them gives a single plain STONE.
     */
    public static ItemStack itemstackFromConfig(ConfigurationSection conf) {
        Material type = Material.STONE;
        if (conf.contains("type")) {
            // On 1.13 the second argument asks Bukkit to resolve legacy pre-1.13 names, so older
            // config names still map to a material; a name only 1.13 has is then looked up as it
            // is. An unknown name falls back to STONE.
            if(VERSION.contains("1_13")){
                type = Material.getMaterial(conf.getString("type").toUpperCase(), true);
                if (type == null) {
                    type = Material.getMaterial(conf.getString("type").toUpperCase());
                }
            } else {
                type = Material.getMaterial(conf.getString("type").toUpperCase());
            }
            if (type == null) {
                type = Material.STONE;
            }
        }
        int amount = 1;
        // Clamped to 1 up to the max stack size of the type already chosen, so 100 for a material
        // stacking to 64 gives 64, and 0 gives 1.
        if (conf.contains("amount")) {
            amount = conf.getInt("amount");
            if (amount < 1) {
                amount = 1;
            }
            if (amount > type.getMaxStackSize()) {
                amount = type.getMaxStackSize();
            }
        }
        short damage = 0;
        if (conf.contains("damage")) {
            // Narrowed to short before clamping to 0 up to the type's max durability; for a
            // material whose max durability is 0, any damage ends up as 0.
            damage = (short) conf.getInt("damage");
            if (damage < 0) {
                damage = 0;
            }
            if (damage > type.getMaxDurability()) {
                damage = type.getMaxDurability();
            }
        }
        ItemStack is = new ItemStack(type, amount, damage);
        ItemMeta im = is.getItemMeta();
        if (conf.contains("name")) {
            String name = conf.getString("name");
            name = ChatColor.translateAlternateColorCodes('&', name);
            // RESET is put in front of the translated name, so the name starts from reset
            // formatting.
            im.setDisplayName(ChatColor.RESET + name);
        }
        if (conf.contains("lore")) {
            List<String> lore = conf.getStringList("lore");
            // Each lore line of the list read from the section gets its '&' colour codes
            // translated in place before the list is set.
            lore.replaceAll(line -> ChatColor.translateAlternateColorCodes('&', line));
            im.setLore(lore);
        }
        is.setItemMeta(im);
        return is;
    }

    /**
     * Copies every slot of updateFrom into toUpdate by index, empty slots included, so toUpdate
     * ends up matching updateFrom slot for slot; sizes must be equal or nothing is copied.
     */
    public static void updateInventory(Inventory toUpdate, Inventory updateFrom) {
        if (toUpdate.getSize() != updateFrom.getSize()) {
            throw new IllegalArgumentException("Inventory size mismatch!");
        }
        for (int i = 0; i < toUpdate.getSize(); i++) {
            toUpdate.setItem(i, updateFrom.getItem(i));
        }
    }

    /**
     * The type is looked up again by its name, using legacy resolution on 1.13 (a type only 1.13
     * has stays itself), and falls back to STONE. Lore lines are set as given, without colour
     * translation.
     */
    public static ItemStack createItem(Material type, int amount, int damage, String name, List<String> lore) {
        if(VERSION.contains("1_13")){
            Material legacyType = Material.getMaterial(type.toString().toUpperCase(), true);
            type = legacyType != null ? legacyType : type;
        } else {
            // Off 1.13 only the plain lookup is done, and a null result falls back to STONE below.
            type = Material.getMaterial(type.toString().toUpperCase());
        }
        if (type == null) {
            type = Material.STONE;
        }
        ItemStack is = new ItemStack(type, amount, (short) damage);
        ItemMeta im = is.getItemMeta();
        if (name != null) {
            im.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        }
        // A null lore leaves the meta's lore as it was.
        if (lore != null) {
            im.setLore(lore);
        }
        is.setItemMeta(im);
        return is;
    }

    /**
     * Same type lookup as the List overload, but each lore argument is colour-translated and the
     * lore is always set, to an empty list when no lines are passed.
     */
    public static ItemStack createItem(Material type, int amount, int damage, String name, String... lore) {
        if(VERSION.contains("1_13")){
            Material legacyType = Material.getMaterial(type.toString().toUpperCase(), true);
            type = legacyType != null ? legacyType : type;
        } else {
            type = Material.getMaterial(type.toString().toUpperCase());
        }
        if (type == null) {
            type = Material.STONE;
        }
        ItemStack is = new ItemStack(type, amount, (short) damage);
        ItemMeta im = is.getItemMeta();
        if (name != null) {
            im.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        }
        List<String> itemLore = new ArrayList<String>();
        if (lore.length != 0) {
            for (String s : lore) {
                itemLore.add(ChatColor.translateAlternateColorCodes('&', s));
            }
        }
        im.setLore(itemLore);
        is.setItemMeta(im);
        return is;
    }

    /**
     * The name is resolved without the legacy flag here, then on 1.13 and later as a legacy name
     * when that finds nothing, and the Material overload then resolves it again.
     */
    public static ItemStack createItem(String typeName, int amount, int damage, String name, List<String> lore) {
        Material type = Material.getMaterial(typeName.toUpperCase());
        // The minor number is the second '_' part of VERSION, so "v1_13_R2" gives 13 and takes the
        // legacy lookup.
        if (type == null && Integer.parseInt(VERSION.split("_")[1]) >= 13) {
            type = Material.getMaterial(typeName.toUpperCase(), true);
        }
        if (type == null) {
            type = Material.STONE;
        }
        return createItem(type, amount, damage, name, lore);
    }

    /**
     * Keeps each character inside the inclusive range beginRange to endRange and puts replace in
     * place of every other one, so ("a-1", 'a', 'z', "") gives "a".
     */
    public static String replaceCharacters(String s, char beginRange, char endRange, String replace) {

        StringBuilder res = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= beginRange && c <= endRange) {
                res.append(c);
            } else {
                res.append(replace);
            }

        }

        return res.toString();

    }

    // Turns "1.13.2" into 113.2 and "1.8.8" into 108.8, the minor version taking two digits, so
    // versions can be compared numerically
    public static double versionToDouble(String version) {
        // The regex pads a single-digit minor to two digits only when no digit follows it, then
        // all dots are dropped: "1.8.8" becomes "1.08.8", then "1088".
        version = version.replaceFirst("^(\\d+)\\.(\\d)(?!\\d)", "$1.0$2").replace(".", "");
        // Short results are padded with zeros to three digits, so "1" becomes "100" and parses as
        // 100.0.
        while (version.length() < 3) {
            version += "0";
        }
        // Digits past the third become the fraction, so "11321" gives "113.21".
        if (version.length() > 3) {
            String trailingVersion = version.substring(3);
            version = version.substring(0, 3) + "." + trailingVersion;
        }
        return Double.parseDouble(version);
    }

    /**
     * Compares only the attributes whose CHECK_ codes are passed. Two nulls match and a null never
     * matches a non-null; with no codes at all the answer depends only on these null checks and
     * the meta null check below.
     */
    public static boolean isSimilar(ItemStack a, ItemStack b, Integer... checkAttributes) {
        if (a == null || b == null) {
            return a == b;
        }
        if (contains(checkAttributes, CHECK_MATERIAL)) {
            if (a.getType() != b.getType()) {
                return false;
            }
        }
        if (contains(checkAttributes, CHECK_DURABILITY)) {
            if (a.getDurability() != b.getDurability()) {
                return false;
            }
        }
        if (contains(checkAttributes, CHECK_AMOUNT)) {
            if (a.getAmount() != b.getAmount()) {
                return false;
            }
        }
        ItemMeta im_a = a.getItemMeta();
        ItemMeta im_b = b.getItemMeta();
        // When either meta is null the pair matches only if both are, and the name, lore,
        // enchantment, potion and head checks are never reached.
        if (im_a == null || im_b == null) {
            return im_a == im_b;
        }
        if (contains(checkAttributes, CHECK_NAME)) {
            String dis_a = im_a.getDisplayName();
            String dis_b = im_b.getDisplayName();
            // A null name matches only another null name; otherwise names must be equal including
            // colour codes.
            if (dis_a != null && dis_b != null) {
                if (!dis_a.equals(dis_b)) {
                    return false;
                }
            } else {
                if (dis_a != dis_b) {
                    return false;
                }
            }
        }
        // Lore must have the same lines in the same order; a null lore matches only another null
        // lore.
        if (contains(checkAttributes, CHECK_LORE)) {
            List<String> lore_a = im_a.getLore();
            List<String> lore_b = im_b.getLore();
            if (lore_a != null && lore_b != null) {
                if (lore_a.size() != lore_b.size()) {
                    return false;
                }
                for (int i = 0; i < lore_a.size(); i++) {
                    if (!lore_a.get(i).equals(lore_b.get(i))) {
                        return false;
                    }
                }
            } else {
                if (lore_a != lore_b) {
                    return false;
                }
            }
        }
        if (contains(checkAttributes, CHECK_ENCHANTS)) {
            Map<Enchantment, Integer> ench_a = im_a.getEnchants();
            Map<Enchantment, Integer> ench_b = im_b.getEnchants();
            // Equal size plus every key of a present in b means the same set of enchantments;
            // levels are compared only when CHECK_ENCHANT_LEVELS is passed as well.
            if (ench_a != null && ench_b != null) {
                if (ench_a.size() != ench_b.size()) {
                    return false;
                }
                boolean checkLevels = contains(checkAttributes, CHECK_ENCHANT_LEVELS);
                for (Enchantment ench : ench_a.keySet()) {
                    if (!ench_b.containsKey(ench)) {
                        return false;
                    }
                    if (checkLevels) {
                        // Unboxed to int so the levels compare by value rather than by Integer
                        // reference.
                        int lvl_a = ench_a.get(ench);
                        int lvl_b = ench_b.get(ench);
                        if (lvl_a != lvl_b) {
                            return false;
                        }
                    }
                }
            } else {
                if (ench_a != ench_b) {
                    return false;
                }
            }
        }
        // The base potion types are compared only when a is a potion, splash potion or lingering
        // potion; for any other material this check passes.
        if (contains(checkAttributes, CHECK_POTION_TYPE)){
            if(a.getType().equals(Material.POTION)){
                PotionType pt_a = ((PotionMeta) im_a).getBasePotionData().getType();
                PotionType pt_b = ((PotionMeta) im_b).getBasePotionData().getType();
                if(pt_a != null && pt_b != null){
                    if(pt_a != pt_b){
                        return false;
                    }
                } else {
                    if(pt_a != pt_b){
                        return false;
                    }
                }
            }
            // The splash and lingering checks are skipped when VERSION contains 1_8.
            if (!VERSION.contains("1_8")){
                if(a.getType().equals(Material.LINGERING_POTION) || a.getType().equals(Material.SPLASH_POTION)){
                    PotionType pt_a = ((PotionMeta) im_a).getBasePotionData().getType();
                    PotionType pt_b = ((PotionMeta) im_b).getBasePotionData().getType();
                    if(pt_a != null && pt_b != null){
                        if(pt_a != pt_b){
                            return false;
                        }
                    } else {
                        if(pt_a != pt_b){
                            return false;
                        }
                    }
                }
            }
        }

        // For a head the result is the comparison of the encoded skin textures alone, returned at
        // once; two heads without a texture both give null and match. Any other material passes
        // this check.
        if(contains(checkAttributes, CHECK_HEAD_OWNER)){
            // PLAYER_HEAD is the head material checked on 1.13 to 1.15.
            if (VERSION.contains("1_13") || VERSION.contains("1_14") || VERSION.contains("1_15")) {
                if(a.getType().equals(Material.PLAYER_HEAD)){
                    return Objects.equals(getEncodedTexture(a), getEncodedTexture(b));
                }
            } else {
                // Before 1.13 the held head's material is looked up by the name "SKULL_ITEM"
                // rather than through an enum constant.
                if(a.getType().equals(Material.getMaterial("SKULL_ITEM"))){
                    return Objects.equals(getEncodedTexture(a), getEncodedTexture(b));
                }
            }
        }

        return true;
    }

    /**
     * Matches by reference (==), not equals, which is enough for the small boxed CHECK_ codes and
     * for enum values.
     */
    public static <T> boolean contains(T[] array, T value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }

    // Reads the skin texture value from the skull's private GameProfile via reflection
    public static String getEncodedTexture(ItemStack item){
        try {
            SkullMeta skullMeta = (SkullMeta) item.getItemMeta();
            Field profileField = skullMeta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            GameProfile profile = (GameProfile) profileField.get(skullMeta);
            // A head without an owner has no profile, and so no texture.
            if (profile == null) {
                return null;
            }
            // The profile can hold several "textures" properties; only the first one's value is
            // returned, and none gives null.
            Iterator<Property> iterator = profile.getProperties().get("textures").iterator();

            if (!iterator.hasNext()) {
                return null;
            } else {
                return iterator.next().getValue();
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Moves the item up three rows (27 slots) and passes rows - 1 as the second argument, so slot
     * 30 becomes slot 3.
     */
    public static InventoryItem generateUtilButton(int rows, InventoryItem inventoryItem) {
        return new InventoryItem(inventoryItem.slot - 3 * 9, rows - 1, inventoryItem.item);
    }

    static {
        // Built once at class load after VERSION; the border comes from the String overload, which
        // falls back to STONE when no material of that name resolves.
        CONFIRM_INFO = createItem(Material.PAPER, 1, 0, "Do you want to remove this?", Arrays.asList(ChatColor.GRAY + "This will delete a page/shop"));
        CONFIRM_BORDER = createItem("STAINED_GLASS_PANE", 1, 7, "", null);
        CONFIRM_YES = createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<>());
        CONFIRM_NO = createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<>());
    }

    /**
     * Lays out 9 columns by amountRows rows: a border frame, YES in columns 1 to 3, INFO in column
     * 4 and NO in columns 5 to 7 of every inner row. With 3 rows, slots 10 to 12 hold YES, 13
     * INFO, 14 to 16 NO and all others the border; with 1 or 2 rows only border items are placed.
     */
    public static ItemStack[] getConfirmationInventory(int amountRows) {
        ItemStack[] invContents = new ItemStack[9 * amountRows];
        for (int i = 0; i < 9; i++) {
            invContents[i + 0] = CONFIRM_BORDER;
            invContents[i + (amountRows - 1) * 9] = CONFIRM_BORDER;
        }
        for (int j = 0; j < amountRows - 2; j++) {
            invContents[0 + (j + 1) * 9] = CONFIRM_BORDER;
            invContents[8 + (j + 1) * 9] = CONFIRM_BORDER;
        }
        for (int j = 1; j < amountRows - 1; j++) {
            for (int i = 1; i < 4; i++) {
                invContents[i + j * 9] = CONFIRM_YES;
            }
            for (int i = 5; i < 8; i++) {
                invContents[i + j * 9] = CONFIRM_NO;
            }
        }
        for (int j = 1; j < amountRows - 1; j++) {
            invContents[4 + j * 9] = CONFIRM_INFO;
        }
        return invContents;
    }

    /**
     * A missing destinationFile is first created as a directory, parents included; the copy then
     * goes to that path with REPLACE_EXISTING and keeps the source's file attributes.
     */
    public static void copyFile(File sourceFile, File destinationFile) throws IOException {
        if (!destinationFile.exists()) {
            destinationFile.mkdirs();
        }
        Files.copy(sourceFile.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }

    public static String formatPrice(double price) {
        return PRICE_FORMAT.format(price);
    }

    /**
     * Counts the occupied slots, the non-null entries, whatever the array's length.
     */
    public static int countRealItems(AGUIItem[] items) {
        int realAmount = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                realAmount++;
            }
        }
        return realAmount;
    }

    /**
     * Counts the non-null stacks, not the sum of their amounts.
     */
    public static int countRealItems(ItemStack[] itemsToCheck) {
        int counter = 0;
        for (ItemStack is : itemsToCheck) {
            if (is != null) {
                counter++;
            }
        }
        return counter;
    }

    // Parses values like "30s", "5m", "2h", "1d" into seconds; -1 if invalid
    public static int parseTime(String s) {
        // The last character is the unit and the rest a number that may have a fraction, so "1.5h"
        // gives 5400 and "90s" gives 90; the int cast drops any fraction of a second.
        double time;
        try {
            char timeUnit = s.charAt(s.length() - 1);
            time = Double.parseDouble(s.substring(0, s.length() - 1));
            switch (timeUnit) {
                case 's':
                    return (int) (time);
                case 'm':
                    return (int) (time * 60);
                case 'h':
                    return (int) (time * 60 * 60);
                case 'd':
                    return (int) (time * 60 * 60 * 24);
                default:
                    return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Gets the item's game-side name through the server's internal classes, one path per version
     * group: 1.14 and 1.15 read the item's name and reformat it, 1.13 calls the method j on the
     * internal stack and reformats that, and other versions return the internal stack's name as it
     * is. A reflective call failure prints the trace and returns the text "null".
     */
    public static String getItemName(ItemStack is){
        if(VERSION.contains("1_14") || VERSION.contains("1_15")){
            try {
                // asNMSCopy is invoked with a null receiver because it is called as a static
                // method.
                Object nmsItemStack = getMethod(CRAFT_ITEMSTACK, "asNMSCopy", ItemStack.class).invoke(null, is);
                Object nmsItem = getMethod(Utils.NMS_ITEMSTACK, "getItem").invoke(nmsItemStack);
                String name = String.valueOf(getMethod(NMS_ITEM, "getName").invoke(nmsItem));
                return transformName(name);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
                return "null";
            }
        }else {
            if(VERSION.contains("1_13")){
                try {
                    Object nmsItemStack = getMethod(CRAFT_ITEMSTACK, "asNMSCopy", ItemStack.class).invoke(null, is);
                    String name = String.valueOf(getMethod(NMS_ITEMSTACK, "j").invoke(nmsItemStack));
                    return transformName(name);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                    return "null";
                }
            } else {
                try {
                    Object nmsItemStack = getMethod(CRAFT_ITEMSTACK, "asNMSCopy", ItemStack.class).invoke(null, is);
                    return String.valueOf(getMethod(NMS_ITEMSTACK, "getName").invoke(nmsItemStack));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                    return "null";
                }
            }
        }
    }


    /**
     * Looks only at methods declared on holder itself, not inherited ones, and returns null when
     * no method matches the name and parameter types.
     */
    private static Method getMethod(Class<?> holder, String methodName, Class<?>... parameters) {
        try {
            return holder.getDeclaredMethod(methodName, parameters);
        } catch (NoSuchMethodException ignored) {
        }
        return null;
    }

    /**
     * The class name is built from VERSION, so "ItemStack" under "v1_13_R2" gives
     * net.minecraft.server.v1_13_R2.ItemStack; a missing class prints the trace and returns null.
     */
    private static Class getNMSClass(String name) {
        try {
            return Class.forName("net.minecraft.server." + VERSION + "." + name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Built the same way under org.bukkit.craftbukkit, so "inventory.CraftItemStack" resolves
     * within the running version's package.
     */
    private static Class getCBClass(String name) {
        try {
            return Class.forName("org.bukkit.craftbukkit." + VERSION + "." + name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Turns a translation key like "item.minecraft.diamond_sword" into "Diamond Sword"
    private static String transformName(String name){
        StringBuilder goodName = new StringBuilder();
        // Takes the third dot-separated part, so the name must have at least three parts, and
        // capitalises the first letter of each '_' word.
        String[] itemNameSplit = name.split("\\.")[2].split("_");
        for(String s: itemNameSplit){
            goodName.append(s.substring(0,1).toUpperCase()).append(s.substring(1)).append(" ");
        }
        // Drops the space appended after the last word.
        goodName.delete(goodName.length() -1, goodName.length());
        return goodName.toString();
    }

    /**
     * Writes one line per sale or purchase: timestamp, mode in capitals, player, amount, then the
     * item's display name or, without one, the game name of a clone of the traded stack, then
     * price, shop and page. A shopMode of "buy" reads "bought", any other value "sold".
     */
    public static void logTradableGUIItem(Player player, TradeGUI shop, TradeGUIPage page, TradableGUIItem tradableGUIItem, ItemStack tradedItem, double price, String shopMode){
        String logEntry = "[" + TimeUtils.serialize(LocalDateTime.now()) + "]"+
                "["+shopMode.toUpperCase()+"]" +
                player.getDisplayName() + " " +
                (shopMode.equals("buy")? "bought ": "sold ") +
                tradedItem.getAmount() + "x " + (tradableGUIItem.hasDisplayName()? tradableGUIItem.getDisplayName(): Utils.getItemName(tradedItem.clone())) +
                "for " + Utils.formatPrice(price) +
                " in shop \""+shop.getShopName() + "\" on page \""+page.getPageName()+"\"";

        logToFile(shop, logEntry);
    }

    /**
     * Logs a command item purchase as BUY, adding the run mode and each command's serialized form
     * appended without separator.
     */
    public static void logCommandsGUIItem(Player player, TradeGUI shop, TradeGUIPage page, CommandsGUIItem commandsGUIItem, ItemStack boughtItem, double price){
        StringBuilder logEntryBuilder = new StringBuilder();
        logEntryBuilder.append("[").append(TimeUtils.serialize(LocalDateTime.now())).append("]");
        logEntryBuilder.append("[").append("BUY").append("]");
        logEntryBuilder.append(player.getDisplayName()).append(" ");
        logEntryBuilder.append("bought ");
        logEntryBuilder.append(boughtItem.getAmount()).append("x ").append(commandsGUIItem.hasDisplayName() ? commandsGUIItem.getDisplayName() : Utils.getItemName(boughtItem.clone()));
        logEntryBuilder.append("for ");
        logEntryBuilder.append(Utils.formatPrice(price));
        logEntryBuilder.append(" with commands info: ");
        logEntryBuilder.append("RuneMode: ").append(commandsGUIItem.getRunMode()).append(" & commands: ");
        for(ItemCommand itemCMD : commandsGUIItem.getCommands()){
            logEntryBuilder.append(itemCMD.serialize());
        }
        logEntryBuilder.append(" in shop ");
        logEntryBuilder.append("\"").append(shop.getShopName()).append("\"");
        logEntryBuilder.append(" on page ").append("\"").append(page.getPageName()).append("\"");

        logToFile(shop, logEntryBuilder.toString());
    }

    /**
     * Logs a trade as the items obtained and the items given, each list merged into one entry per
     * distinct item with its summed amount.
     */
    public static void logTradeItem(Player player, TradeGUI shop, TradeGUIPage page, List<ItemStack> obtainedItems, List<ItemStack> itemsTraded){
        StringBuilder logEntryBuilder = new StringBuilder();
        logEntryBuilder.append("[").append(TimeUtils.serialize(LocalDateTime.now())).append("]");
        logEntryBuilder.append("[").append("TRADE").append("]");
        logEntryBuilder.append(player.getDisplayName()).append(" ");
        logEntryBuilder.append("traded ");
        HashMap<ItemStack, Integer> obtainedItemsWithoutDoubles = countAmountsByItem(obtainedItems);
        HashMap<ItemStack, Integer> itemsTradedWithoutDoubles = countAmountsByItem(itemsTraded);

        for(ItemStack obtainedItem : obtainedItemsWithoutDoubles.keySet()){
            logEntryBuilder.append(obtainedItemsWithoutDoubles.get(obtainedItem)).append("x").append(Utils.getItemName(obtainedItem)).append(",");
        }
        // Cuts from the last ',' to the end, so the obtained list ends without a trailing comma.
        logEntryBuilder.delete(logEntryBuilder.lastIndexOf(","), logEntryBuilder.length());
        logEntryBuilder.append("for ");
        for(ItemStack tradedItem : itemsTradedWithoutDoubles.keySet()){
            logEntryBuilder.append(itemsTradedWithoutDoubles.get(tradedItem)).append("x").append(Utils.getItemName(tradedItem)).append(",");
        }
        logEntryBuilder.delete(logEntryBuilder.lastIndexOf(","), logEntryBuilder.length());
        logEntryBuilder.append("in shop ");
        logEntryBuilder.append(shop.getShopName());
        logEntryBuilder.append(" on page ");
        logEntryBuilder.append("\"").append(page.getPageName()).append("\"");
        logToFile(shop, logEntryBuilder.toString());
    }

    // Groups items by a single-amount copy and maps each to its total amount in the list
    private static HashMap<ItemStack, Integer> countAmountsByItem(List<ItemStack> items){
        HashMap<ItemStack, Integer> amountsByItem = new HashMap<>();
        for(ItemStack is : items){
            if(is != null){
                // A one-item clone is the key, so stacks that differ only in amount share one
                // entry, and the stacks in the list itself are left unchanged.
                ItemStack itemStack = is.clone();
                itemStack.setAmount(1);
                if(!amountsByItem.containsKey(itemStack)){
                    // The total is computed once, when the key is first seen, by summing over the
                    // whole list with TradeGUIItem's check attributes.
                    amountsByItem.put(itemStack, countItem(items, itemStack, TradeGUIItem.TRADE_ITEM_CHECK_ATTRIBUTES));
                }
            }
        }
        return amountsByItem;
    }

    /**
     * Appends the line to a file under the plugin's data folder in shops, then the shop's name,
     * then logs, named by LocalDate's ISO year-month-day form, so each day gets its own file.
     */
    private static void logToFile(TradeGUI shop, String textToLog){
        LocalDate date = LocalDate.now();
        File logsFolder = new File(Main.getInstance().getDataFolder()+"/shops", shop.getShopName()+"/logs");
        if(!logsFolder.exists()){
            logsFolder.mkdirs();
        }
        File file = new File(Main.getInstance().getDataFolder()+"/shops", shop.getShopName()+"/logs/"+date.toString()+".log");
        // If creating the file fails, the message is logged and the write below is still tried.
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                Utils.sendConsoleMessage(ChatColor.RED+"Couldn't create log file! Please report this error!");
                e.printStackTrace();
            }
        }
        try {
            // Opened in append mode and closed after each line, so entries accumulate across calls
            // and earlier lines are kept.
            FileWriter writer = new FileWriter(file, true);
            writer.write(textToLog + System.lineSeparator());
            writer.close();
        } catch (IOException e) {
            Utils.sendConsoleMessage(ChatColor.RED+"Couldn't log to log file! Please report this error!");
            e.printStackTrace();
        }
    }

    /**
     * Sums the amounts of the non-null stacks matching itemStack under the given attributes;
     * itemStack is isSimilar's first argument, so its type decides whether the potion and head
     * checks apply.
     */
    public static int countItem(List<ItemStack> items, ItemStack itemStack, Integer[] attributes) {
        int amount = 0;
        for(ItemStack is : items){
            if(is != null && Utils.isSimilar(itemStack, is, attributes)){
                amount += is.getAmount();
            }
        }
        return amount;
    }
}
