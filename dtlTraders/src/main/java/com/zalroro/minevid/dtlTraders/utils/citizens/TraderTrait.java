package com.zalroro.minevid.dtlTraders.utils.citizens;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.exception.NPCLoadException;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.trait.TraitName;
import net.citizensnpcs.api.util.DataKey;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A Citizens2 trait that opens a GUI when clicked
 *
 */
@TraitName("trader")
public class TraderTrait extends Trait {

    private final Main plugin;
    private final CitizensHook hook;

    /**
     * The string "null" is the sentinel for "no GUI attached", so guiName itself is never a Java
     * null.
     */
    private String guiName = "null";
    /**
     * Set after a conversion in load and cleared by the next save, so the conversion marker is
     * written exactly once.
     */
    private boolean converted = false;

    public TraderTrait() {
        super("trader");

        // Citizens builds traits through this no-arg constructor, so the plugin and hook are read
        // from static fields that must be set before any trait is loaded.
        plugin = CitizensHook.pluginInstance;
        hook = CitizensHook.hookInstance;
    }
    /**
     * Handle an NPC right click
     * @param e the click event
     */
    @EventHandler
    public void onNPCRightClickEvent(NPCRightClickEvent e) {
        // Check if right-click is disabled
        if (Main.getInstance().getConfigFile().get().getBoolean("General.disable-npc-right-click")) {
            return;
        }
        // Check if this is our npc
            if (e.getNPC() != getNPC()) {
                // Every trader trait receives every NPC click event, so clicks on other NPCs must
                // be dropped here.
                return;
            }

            // Fire the click event
            onClick(e.getClicker());
    }

    /**
     * Handle an NPC left click
     * @param e the click event
     */
    @EventHandler
    public void onNPCLeftClickEvent(NPCLeftClickEvent e) {
        // Check if left-click is disabled
        if (Main.getInstance().getConfigFile().get().getBoolean("General.disable-npc-left-click")) {
            return;
        }
        // Check if this is our npc
            if (e.getNPC() != getNPC()) {
                // Same filter as the right-click handler; without it one click would open every
                // trader's GUI.
                return;
            }

            // Fire the click event
            onClick(e.getClicker());
    }

    private void onClick(Player player) {
        // Sneaking admins always get the shop picker, even when a GUI is attached.
        if (player.isSneaking() && player.hasPermission("dtltraders.admin")) {
            // Open the editor menu
            player.sendMessage(ChatColor.GREEN + "Please select a shop to attach to the NPC.");
            player.sendMessage(ChatColor.GREEN + "Current shop is " + ChatColor.translateAlternateColorCodes('&', guiName) + ChatColor.GREEN + ".");
            hook.openGUISelectGUI(player, this);
            return;
        }

        // Open the GUI
        AGUI gui = null;
        // The sentinel is never looked up, so a GUI literally named "null" cannot be attached.
        if (!guiName.equals("null")) {
            gui = plugin.getGuiListService().getGUI(guiName);
        }
        // Also reached when the saved name refers to a GUI that no longer exists.
        if (gui == null) {
            if (player.hasPermission("dtltraders.admin")) {
                player.sendMessage(ChatColor.GREEN + "Please select a shop to attach to the NPC.");
                hook.openGUISelectGUI(player, this);
            } else {
                Utils.sendPlayerMessage(player, "NPC.no-gui-attached");
            }
            return;
        }
        gui.open(player);
    }

    /**
     * Returns the name of the GUI attached to this NPC
     * @return the GUI name, or "null" if none
     */
    public String getGUIName() {
        return guiName;
    }

    /**
     * Set the GUI attached to this NPC
     * @param guiName the GUI name to set it to
     */
    public void setGUIName(String guiName) {
        // A null argument is stored as the "null" sentinel.
        if (guiName == null) {
            guiName = "null";
        }
        this.guiName = guiName;
    }

    /**
     * Saves the attached GUI name and the conversion marker
     */
    @Override
    public void save(DataKey data) {
        super.save(data);
        if (converted) {
            // Marks the data as converted so a later load does not convert it again and create a
            // second GUI.
            data.setBoolean("converted-to-v5", true);
            converted = false;
        }

        // Save
        data.setString("guiName", guiName);
    }

    /**
     * Loads the attached GUI name, converting old trader data first if needed
     */
    @Override
    public void load(DataKey data) throws NPCLoadException {
        super.load(data);

        // Only old trader data has a "type" key.
        if (data.keyExists("type")) {
            // This is old trader data

            if (!data.keyExists("converted-to-v5") || !data.getBoolean("converted-to-v5")) {
                // Filter out data
                if (!data.getBoolean("converted-to-v5") && data.keyExists("guiName")) {
                    guiName = data.getString("guiName");
                }

                // Not converted
                convertFromOldVersion(data);
                // The marker is persisted by the next save.
                converted = true;
            }

            // After a conversion, a stored "guiName" overrides the generated "converted-" name.
            if (data.keyExists("guiName")) {
                guiName = data.getString("guiName");
                if (guiName == null) {
                    guiName = "null";
                }
            }
        } else {
            // Load guiName afterwards
            if (data.keyExists("guiName")) {
                guiName = data.getString("guiName");
                if (guiName == null) {
                    guiName = "null";
                }
            }
        }
    }

    /**
     * Convert this NPC from an old file
     * @param data the old NPC yml
     */
    private void convertFromOldVersion(DataKey data) {
        Utils.sendConsoleMessage("Converting NPC " + npc.getFullName() + " (" + npc.getUniqueId() + ") to dtlTraders 5.0.0 and above!");

        String guiName = "converted-";
        // Characters outside a..z are removed, so a name of only other characters gives just
        // "converted-".
        guiName += Utils.replaceCharacters(npc.getFullName().toLowerCase(),'a','z', "");

        // Suffixes count up from 1, e.g. "converted-bob", then "converted-bob-1" and
        // "converted-bob-2" if those are taken.
        if (plugin.getGuiListService().getGUI(guiName) != null) {
            int n = 1;
            while (plugin.getGuiListService().getGUI(guiName + "-" + n) != null) {
                n++;
            }
            guiName += "-" + n;
        }

        // Set guiname
        this.guiName = guiName;

        TradeGUI gui = TradeGUI.createNew(plugin);
        gui.setShopName(guiName);
        TradeGUIPage page = gui.getPage(0);

        // Convert data
        int buyItemsConverted   = convert((List<Object>) data.getRaw("sell"), page, true,  guiName);
        int sellItemsConverted  = convert((List<Object>) data.getRaw("buy"),  page, false, guiName);

        // The GUI is saved even when no item converted.
        plugin.getGuiListService().saveGUI(guiName, gui);

        Utils.sendConsoleMessage(ChatColor.GREEN + "Converted NPC to dtlTraders v5.0.0 and above. Amount of buy items converted: "
            + ChatColor.GOLD + buyItemsConverted + ChatColor.GREEN + ", amount of sell items converted: " + ChatColor.GOLD + sellItemsConverted);
    }

    /**
     * Convert a part of trader entries and add it to a GUI
     * @param objects The part of the trader entries
     * @param page The page of the GUI to add the items to
     * @param buyMode true if this is a buy menu
     * @return the amount of items converted
     */
    private int convert(List<Object> objects, TradeGUIPage page, boolean buyMode, String guiName) {
        int convertedCount = 0;
        // Old data may lack the sell or the buy list; a missing list converts nothing.
        if (objects == null) {
            return convertedCount;
        }
        for (Object o : objects) {
            if (o instanceof String) {
                // Probably a normal item without variables

                // Replace spaces in the display name with underscores
                String s = String.valueOf(o);
                // Spaces inside the display name are turned into underscores so the later split on
                // spaces keeps the name as one token.
                if (s.contains("n:")) {
                    if (s.contains(".unbreakable")) {
                        s = s.replace(s.substring(s.indexOf("n:"), s.indexOf(".unbreakable")),
                                s.substring(s.indexOf("n:"), s.indexOf(".unbreakable")).replace(" ", "_")) + " ";
                    } else {
                        // Stops before the last character and then appends a space, so the final
                        // token is still ended by a space.
                        s = s.replace(s.substring(s.indexOf("n:"), s.length() - 1),
                                s.substring(s.indexOf("n:"), s.length() - 1).replace(" ", "_")) + " ";
                    }
                }
                // Unbreakable is taken from the raw string, because s may have been rewritten
                // above.
                if (convertAndAddItem(s, page, buyMode, guiName, ((String) o).contains(".unbreakable"))) {
                    convertedCount++;
                }
                continue;
            }

            // Get as trader entry
            LinkedHashMap<String, List<String>> traderEntry = (LinkedHashMap<String, List<String>>) o;
            for (String s : traderEntry.keySet()) {
                List<String> loreLines = traderEntry.get(s);
                boolean unbreakable = false;
                if (s.contains(".unbreakable")) {
                    unbreakable = true;
                    // The tag is replaced by a space so the remaining text still splits into
                    // tokens.
                    s = s.replace(".unbreakable", " ");
                }

                // if any, convert the lore if this item is a trader entry
                if (s.endsWith(".lore") || s.endsWith(".lore ")) {
                    // Item with lore. these are structured like (without the brackets):
                    // [name: List<lore string>]
                    // possibly [item name: List<lore string>]

                    // lets see if we have an item name
                    String newS = s;
                    StringBuilder sb = new StringBuilder();
                    if (s.contains("n:")) {
                        newS = newS.replace(s.substring(s.indexOf("n:"), s.indexOf(".lore") - 1),
                                s.substring(s.indexOf("n:"), s.indexOf(".lore") - 1).replace(" ", "_")) + " ";
                        // Drops the space appended on the line above.
                        newS = newS.substring(0, newS.length() - 1);
                    }

                    // Start to lore string
                    sb.append(newS).append(":");

                    // Format the lore. use lr for lorestring
                    for (String lr : loreLines) {
                        // Use different args
                        sb.append("/");

                        // Format " " to _
                        if (lr.contains(" ")) {
                            // Spaces would split the lore into separate tokens in
                            // convertAndAddItem.
                            lr = lr.replace(" ", "_");
                        }

                        // Format : to ,
                        if (lr.contains(":")) {
                            // Colons are changed to commas because convertAndAddItem takes only
                            // the text after the first colon of the .lore token, and changes
                            // commas back into colons.
                            lr = lr.replace(":", ",");
                        }

                        // Append
                        sb.append(lr);
                    }

                    // Convert the item with data
                    if (convertAndAddItem(sb.toString(), page, buyMode, guiName, unbreakable)) {
                        convertedCount++;
                    }
                } else {
                    // No lore

                    // lets see if we have an item name
                    if (s.contains("n:")) {
                        // Entries without lore and without n: are skipped and not counted.
                        s = s.replace(s.substring(s.indexOf("n:"), s.length() - 1),
                                s.substring(s.indexOf("n:"), s.length() - 1).replace(" ", "_")) + " ";

                        // Items that have n: without a .lore section
                        if (convertAndAddItem(s, page, buyMode, guiName, s.contains(".unbreakable"))) {
                            convertedCount++;
                        }
                    }
                }
            }
        }
        return convertedCount;
    }

    /**
     * Converts an old trader data item and adds it
     * to a GUI.
     * @param itemStr The old formatted trader config item string
     * @param page The page to add the item to
     * @param buyMode Load in the buy items if true, sell items if not
     * @param unbreakable whether the old item was marked unbreakable
     * @return true if the item has been converted successfully, false if not
     */
    private boolean convertAndAddItem(String itemStr, TradeGUIPage page, boolean buyMode, String guiName, boolean unbreakable) {
        try {
            // Format:
            // <material name>:<durability> p:<price> s:<slot> e:<enchant name>/<level>...

            String[] parts = itemStr.split(" ");

            // The first token is the material, with an optional ":durability", e.g.
            // "diamond_sword:5".
            String itemName = parts[0];
            short durability = 0;


            // Check for durability tag
            if (itemName.contains(":")) {
                String[] itemParts = itemName.split(":");
                itemName = itemParts[0];
                // A non-number here fails the whole item in the outer catch.
                durability = Short.parseShort(itemParts[1]);
            }

            // Get the material
            Material mat = Material.getMaterial(itemName.toUpperCase());
            if (mat == null) {
                // Aborts the whole item; the outer catch logs it and returns false.
                throw new IllegalStateException("Invalid item name '" + itemName + "' (gui " + guiName + ")"); // invalid item type
            }

            // Defaults used when an attribute is missing or rejected: price 10, amount 1, slot 0.
            double price  = 10;
            int amount  = 1;
            int slot    = 0;
            boolean sp = false;

            List<String> lore = new ArrayList<>();

            String displayName = " ";

            // enchants list
            Map<Enchantment, Integer> enchants = new HashMap<>();

            // Now, parse attributes
            for (int i = 1; i < parts.length; i++) {
                String attr = parts[i];
                // Errors inside a single attribute are logged and skipped, so the item is still
                // added with that attribute's default.
                try {
                    if (attr.startsWith("p:")) {
                        // Price
                        price = Double.parseDouble(attr.split(":")[1]);
                        if (price < 0) {
                            // Resets to the default before throwing, so the rejected value is not
                            // kept.
                            price = 10;
                            throw new IllegalStateException("Negative price!"); // invalid price
                        }
                    } else if (attr.startsWith("a:")) {
                        // Amount
                        amount = Integer.parseInt(attr.split(":")[1]);
                        // The amount must fit in a single stack of the material.
                        if (amount < 1 || amount > mat.getMaxStackSize()) {
                            amount = 1;
                            throw new IllegalStateException("Out of bounds item amount!"); // invalid amount
                        }
                    } else if (attr.startsWith("s:")) {
                        // Slot
                        slot = Integer.parseInt(attr.split(":")[1]);
                        // Out-of-range slots fall back to 0, which can overwrite another item
                        // already placed there.
                        if (slot < 0 || slot >= page.getSize()) {
                            slot = 0;
                            throw new IllegalStateException("Out of bounds slot!"); // out of bounds slot
                        }
                    } else if (attr.startsWith("e:")) {
                        // enchant
                        String enchStr = attr.split(":")[1];
                        int level = 1;
                        if (enchStr.contains("/")) {
                            String[] enchParts = enchStr.split("/");
                            enchStr = enchParts[0];
                            level = Integer.parseInt(enchParts[1]);
                        }

                        // Get enchant
                        Enchantment ench = Enchantment.getByName(enchStr.toUpperCase());
                        if (ench == null) {
                            throw new IllegalStateException("Invalid enchant!");
                        }
                        enchants.put(ench, level);
                    } else if (attr.equals(".sp")) {
                        // set to stackprice
                        sp = true;
                    } else if (attr.startsWith(".lore")) {
                        // Convert lore
                        String[] newLore = attr.split(":")[1].split("/");

                        // add lore
                        for (String s : newLore) {
                            if (s.isEmpty())
                                continue;
                            // Undoes the conversion encoding: "_" becomes a space and "," becomes
                            // ":"; "^" becomes "&" so color codes can be translated.
                            lore.add(ChatColor.translateAlternateColorCodes('&', s.replace("_", " ").replace(":", ".").replace(",", ":").replace("^", "&")));
                        }
                    } else if (attr.startsWith("n:")) {
                        String newName = attr.split(":")[1];
                        newName = newName.replace("_", " ");

                        // Convert colors
                        displayName = ChatColor.translateAlternateColorCodes('&', newName);
                    } else{
                        // Unknown tokens, such as the empty ones left by double spaces, are only
                        // logged.
                        plugin.getLogger().warning("Ignoring item attribute '" + attr + "' of item: " + itemStr + " (gui " + guiName + ")");
                        // ignore
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("Could not convert attribute '" + attr + "' of item: " + itemStr + " (gui " + guiName + ")");
                    plugin.getLogger().warning(e.toString());
                }
            }

            // Loaded the data. now create the item from these
            if (!sp) {
                // price of every item
                price *= amount;
            }

            // Without .sp the old price counted per item, so it is multiplied by the amount, e.g.
            // p:2 with a:16 becomes 32.
            ItemStack is = new ItemStack(mat, amount, durability);

            // Add meta
            ItemMeta im = is.getItemMeta();

            for (Enchantment ench : enchants.keySet()) {
                int lvl = enchants.get(ench);
                // True allows levels above the enchantment's normal maximum.
                im.addEnchant(ench, lvl, true);
            }

            // Add lore? (only if we have any)
            if (!lore.isEmpty()) {
                im.setLore(lore);
            }

            // Display name
            if (!displayName.equals(" ")) {
                im.setDisplayName(displayName);
            }

            // Create the GUI item
            is.setItemMeta(im);
            // unbreakable is never applied to the item.
            TradableGUIItem guiItem = TradableGUIItem.createNew(plugin, page, is);
            guiItem.setTradePrice(price);

            // okay. add this item to the page
            page.getItems(buyMode ? "buy" : "sell")[slot] = guiItem;

            return true;
        } catch (Exception e) {
            Utils.sendConsoleMessage(ChatColor.RED + "Could not convert item from old dtlTraders version! Please add this manually: " + itemStr + " (gui " + guiName + ")");
            Utils.sendConsoleMessage(ChatColor.RED + e.toString());
            return false;
        }
    }
}
