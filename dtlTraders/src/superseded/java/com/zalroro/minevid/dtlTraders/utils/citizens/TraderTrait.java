/*
 * Citizens trait "trader" that links an NPC to a shop GUI by name. Left and right clicks on its
 * own NPC both go to onClick. A sneaking admin gets the shop selector through CitizensHook; anyone
 * else gets the named GUI opened, or, when none resolves, admins are prompted to pick a shop and
 * others get a message. save and load keep the name under "guiName". load also migrates data that
 * has a "type" key and no true "converted-to-v5" marker, building a new TradeGUI from the old
 * "sell" and "buy" lists through convert and convertAndAddItem.
 */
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
 * Class that represents the dtlTraders trader trait.
 */
@TraitName("trader")
public class TraderTrait extends Trait {

    /**
     * Both are copied from CitizensHook's static fields when the trait is constructed, so they are
     * null if no CitizensHook was built first.
     */
    private final Main plugin;
    private final CitizensHook hook;

    /**
     * The string "null" means no shop is linked. setGUIName and load turn a real null into it, so
     * getGUIName and the equals call in onClick never see null.
     */
    private String guiName = "null";
    /**
     * load sets this after a migration, and the next save writes the marker and clears it, so the
     * marker is written once per migration.
     */
    private boolean converted = false;

    public TraderTrait() {
        super("trader");

        this.plugin = CitizensHook.pluginInstance;
        this.hook = CitizensHook.hookInstance;
    }

    @EventHandler
    public void onNPCRightClickEvent(NPCRightClickEvent e) {
        // Citizens fires these events for every NPC, so the identity check keeps each trait
        // reacting only to clicks on its own NPC.
        if (e.getNPC() == this.getNPC()) {
            onClick(e.getClicker());
        }
    }

    @EventHandler
    public void onNPCLeftClickEvent(NPCLeftClickEvent e) {
        if (e.getNPC() == this.getNPC()) {
            onClick(e.getClicker());
        }
    }

    @SuppressWarnings("deprecation")
    private void onClick(Player player) {
        // Let the player select the appropriate shop if he's sneaking (or if
        // there isn't a shop yet) as an admin
        if (player.isSneaking() && player.hasPermission("dtltraders.admin")) {
            player.sendMessage(ChatColor.GREEN + "Please select a shop to attach to the NPC.");
            player.sendMessage(ChatColor.GREEN + "Current shop is " + ChatColor.GOLD + this.guiName + ChatColor.GREEN + ".");
            
            this.hook.openGUISelectGUI(player, this);

            return;
        }

        AGUI gui = null;

        // No lookup is done for the "null" sentinel. gui also stays null when getGUI finds
        // nothing, for example after the shop was removed.
        if (!this.guiName.equals("null")) {
            gui = plugin.getGuiListService().getGUI(this.guiName);
        }

        // Stop if the gui doesn't exist
        if (gui == null) {
            if (player.hasPermission("dtltraders.admin")) {
                player.sendMessage(ChatColor.GREEN + "Please select a shop to attach to the NPC.");

                this.hook.openGUISelectGUI(player, this);
            } else {
                Utils.sendPlayerMessage(player, "NPC.no-gui-attached");
            }

            return;
        }

        // Open the gui
        gui.open(player);
    }

    public String getGUIName() {
        return this.guiName;
    }

    public void setGUIName(String guiName) {
        if (guiName == null) {
            guiName = "null";
        }

        this.guiName = guiName;
    }

    @Override
    public void save(DataKey data) {
        super.save(data);

        // The marker is written only on the first save after a migration. Later loads then see it
        // as true and skip conversion.
        if (this.converted) {
            data.setBoolean("converted-to-v5", true);
            this.converted = false;
        }

        data.setString("guiName", this.guiName);
    }

    @Override
    public void load(DataKey data) throws NPCLoadException {
        super.load(data);

        // Migrate old NPCs
        if (data.keyExists("type")) {
            // Conversion runs when the marker is absent or false.
            if (!data.keyExists("converted-to-v5") || !data.getBoolean("converted-to-v5")) {
                if (!data.getBoolean("converted-to-v5") && data.keyExists("guiName")) {
                    this.guiName = data.getString("guiName");
                }

                this.convertFromOldVersion(data);
                this.converted = true;
            }

            // Whether or not a conversion ran, a stored guiName replaces the current value, and a
            // null read becomes "null".
            if (data.keyExists("guiName")) {
                this.guiName = data.getString("guiName");

                if (this.guiName == null) {
                    this.guiName = "null";
                }
            }
            return;
        }

        // Data without a "type" key takes this plain path and never converts.
        if (data.keyExists("guiName")) {
            this.guiName = data.getString("guiName");

            if (this.guiName == null) {
                this.guiName = "null";
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void convertFromOldVersion(DataKey data) {
        // Builds a uniquely named TradeGUI from the legacy lists and saves it in the GUI list. It
        // also points this trait at the new GUI by setting guiName.
        Utils.sendConsoleMessage("Converting NPC " + this.npc.getFullName() + " (" + this.npc.getUniqueId()
                + ") to dtlTraders 5.0.0 and above!");

        // Generate new gui unique name
        String guiName = "converted-" + Utils.replaceCharacters(this.npc.getFullName().toLowerCase(), 'a', 'z', "");

        // If the base name is taken, suffixes from 1 upward are tried until one is free. For
        // example, with "converted-x" and "converted-x-1" both present, the result is
        // "converted-x-2".
        if (plugin.getGuiListService().getGUI(guiName) != null) {
            int n;

            for (n = 1; plugin.getGuiListService().getGUI(guiName + "-" + n) != null; n++) {
            }

            guiName = guiName + "-" + n;
        }

        this.guiName = guiName;

        // Create new gui
        TradeGUI gui = TradeGUI.createNew(plugin);
        // Every converted item goes onto page 0 of the new GUI.
        TradeGUIPage page = gui.getPage(0);

        // Convert sell list in changed data
        int buyItemsConverted = this.convert((List<Object>) data.getRaw("sell"), page, true, guiName);

        // Convert buy list in changed data
        int sellItemsConverted =this.convert((List<Object>) data.getRaw("buy"), page, false, guiName);

        // Add to gui list
        this.plugin.getGuiListService().saveGUI(guiName, gui);

        Utils.sendConsoleMessage(ChatColor.GREEN + "Converted NPC to dtlTraders v5.0.0 and above. Amount of buy items converted: " + ChatColor.GOLD + buyItemsConverted + ChatColor.GREEN + ", amount of sell items converted: " + ChatColor.GOLD + sellItemsConverted);
    }

    @SuppressWarnings("unchecked")
    private int convert(List<Object> objects, TradeGUIPage page, boolean buyMode, String guiName) {
        int convertedCount = 0;
        // Old data may lack the sell or the buy list; a missing list converts nothing.
        if (objects == null) {
            return convertedCount;
        }

        for (Object o : objects) {
            if (o instanceof String) {
                if (this.convertAndAddItem((String) o, page, buyMode, guiName, ((String) o).contains(".unbreakable"))) {
                    convertedCount++;
                }

                continue;
            }

            LinkedHashMap<String, List<String>> traderEntry = (LinkedHashMap<String, List<String>>) o;

            for (String s : traderEntry.keySet()) {
                List<String> loreLines = traderEntry.get(s);
                boolean unbreakable = false;

                // ".unbreakable" becomes a space so the key still matches the lore test below.
                // "stone.unbreakable.lore" becomes "stone .lore", and "stone .lore.unbreakable"
                // becomes "stone .lore ", which is why ".lore " is accepted too.
                if (s.contains(".unbreakable")) {
                    unbreakable = true;
                    s = s.replace(".unbreakable", " ");
                }

                if (s.endsWith(".lore") || s.endsWith(".lore ")) {
                    String newS = s;
                    StringBuilder sb = new StringBuilder();

                    if (s.contains("n:")) {
                        // Spaces in the custom name become underscores so the name stays one
                        // attribute after splitting on spaces: "stone n:My Item .lore" becomes
                        // "stone n:My_Item .lore".
                        newS = newS.replace(s.substring(s.indexOf("n:"), s.indexOf(".lore") - 1),
                                s.substring(s.indexOf("n:"), s.indexOf(".lore") - 1).replace(" ", "_")) + " ";
                        newS = newS.substring(0, newS.length() - 1);
                    }

                    // Spaces become underscores and colons become commas, so each lore line stays
                    // inside one space-separated ".lore" attribute. Key "stone .lore" with the
                    // line "Hi there" gives "stone .lore:/Hi_there".
                    sb.append(newS).append(":");
                    for (String lr : loreLines) {
                        sb.append("/");

                        if (lr.contains(" ")) {
                            lr = lr.replace(" ", "_");
                        }

                        if (lr.contains(":")) {
                            lr = lr.replace(":", ",");
                        }

                        sb.append(lr);
                    }

                    if (this.convertAndAddItem(sb.toString(), page, buyMode, guiName, unbreakable)) {
                        convertedCount++;
                    }

                    continue;
                }

                // We got an item with a custom name here since it contains n:, let's check that!
                if (s.contains("n:")) {
                    // Spaces from "n:" up to the last character become underscores, then a space
                    // is appended. "stone n:My Item" becomes "stone n:My_Item ". Map keys with
                    // neither lore nor "n:" add nothing.
                    s = s.replace(s.substring(s.indexOf("n:"), s.length() - 1),
                            s.substring(s.indexOf("n:"), s.length() - 1).replace(" ", "_")) + " ";
                    if (this.convertAndAddItem(s, page, buyMode, guiName, s.contains(".unbreakable"))) {
                        convertedCount++;
                    }
                }
            }
        }

        return convertedCount;
    }

    @SuppressWarnings("deprecation")
    private boolean convertAndAddItem(String itemStr, TradeGUIPage page, boolean buyMode, String guiName,
                                          boolean unbreakable) {
        try {
            String[] parts = itemStr.split(" ");

            String itemName = parts[0];
            short durability = 0;

            if (itemName.contains(":")) {
                String[] itemParts = itemName.split(":");
                itemName = itemParts[0];
                // A non-numeric durability throws NumberFormatException, which the outer catch
                // turns into a failed item.
                durability = Short.parseShort(itemParts[1]);
            }

            Material mat = Material.getMaterial(itemName.toUpperCase());

            if (mat == null) {
                throw new IllegalStateException("Invalid item name '" + itemName + "' (gui " + guiName + ")");
            }

            // Defaults are price 10, amount 1 and slot 0. A display name of a single space means
            // no custom name, and the check before setDisplayName tests for it.
            double price = 10;
            int amount = 1;
            int slot = 0;
            boolean sp = false;
            List<String> lore = new ArrayList<>();
            String displayName = " ";
            Map<Enchantment, Integer> enchants = new HashMap<>();

            for (int i = 1; i < parts.length; i++) {
                String attr = parts[i];

                // Each attribute has its own try, so one malformed token doesn't discard the item.
                try {
                    if (attr.startsWith("p:")) {
                        price = Double.parseDouble(attr.split(":")[1]);

                        if (price < 0) {
                            // The value is reset before throwing because the catch only logs.
                            // Without the reset the out-of-range value would stay in use. The same
                            // holds for amount and slot.
                            price = 10;

                            throw new IllegalStateException("Negative price!");
                        }
                    } else if (attr.startsWith("a:")) {
                        amount = Integer.parseInt(attr.split(":")[1]);

                        // The amount must be from 1 to the material's max stack size.
                        if (amount < 1 || amount > mat.getMaxStackSize()) {
                            amount = 1;

                            throw new IllegalStateException("Out of bounds item amount!");
                        }
                    } else if (attr.startsWith("s:")) {
                        slot = Integer.parseInt(attr.split(":")[1]);

                        // The slot must lie inside the page, from 0 to getSize() - 1.
                        if (slot < 0 || slot >= page.getSize()) {
                            slot = 0;

                            throw new IllegalStateException("Out of bounds slot!");
                        }
                    } else if (attr.startsWith("e:")) {
                        String enchStr = attr.split(":")[1];
                        int level = 1;

                        // The level follows a slash and defaults to 1. "e:sharpness/3" looks up
                        // SHARPNESS with level 3. A repeated enchantment keeps the last level
                        // given.
                        if (enchStr.contains("/")) {
                            String[] enchParts = enchStr.split("/");
                            enchStr = enchParts[0];
                            level = Integer.parseInt(enchParts[1]);
                        }

                        Enchantment ench = Enchantment.getByName(enchStr.toUpperCase());

                        if (ench == null) {
                            throw new IllegalStateException("Invalid enchant!");
                        }

                        enchants.put(ench, level);
                    } else if (attr.equals(".sp")) {
                        sp = true;
                    } else if (attr.startsWith(".lore")) {
                        // Text after the colon is split on "/" into lore lines. Underscores become
                        // spaces, "^" becomes "&", and "&" colour codes are then translated.
                        String[] newLore = attr.split(":")[1].split("/");

                        for (String s : newLore) {
                            lore.add(ChatColor.translateAlternateColorCodes('&',
                                    s.replace("_", " ").replace(",", ":").replace(":", ".").replace("^", "&")));
                        }
                    } else if (attr.startsWith("n:")) {
                        String newName = attr.split(":")[1].replace("_", " ");

                        displayName = ChatColor.translateAlternateColorCodes('&', newName);
                    } else {
                        this.plugin.getLogger().warning("Ignoring item attribute '" + attr + "' of item: " + itemStr + " (gui " + guiName + ")");
                    }
                } catch (Exception e) {
                    this.plugin.getLogger().warning("Could not convert attribute '" + attr + "' of item: " + itemStr + " (gui " + guiName + ")");
                    this.plugin.getLogger().warning(e.toString());
                }
            }

            if (!sp) {
                price = price * amount;
            }

            ItemStack is = new ItemStack(mat, amount, durability);
            ItemMeta im = is.getItemMeta();

            for (Enchantment ench : enchants.keySet()) {
                int lvl = enchants.get(ench);

                // Passing true ignores Bukkit's level restriction, so levels above an
                // enchantment's normal maximum are kept.
                im.addEnchant(ench, lvl, true);
            }

            if (!lore.isEmpty()) {
                im.setLore(lore);
            }

            if (!displayName.equals(" ")) {
                im.setDisplayName(displayName);
            }

            is.setItemMeta(im);

            TradableGUIItem guiItem = TradableGUIItem.createNew(this.plugin, page, is);
            guiItem.setTradePrice(price);

            // The item goes straight into the buy or sell array at its slot and replaces whatever
            // was there. Entries without "s:" all use slot 0, so each one replaces the one before.
            page.getItems(buyMode ? "buy" : "sell")[slot] = guiItem;

            return true;
        } catch (Exception e) {
            Utils.sendConsoleMessage(ChatColor.RED
                    + "Could not convert item from old dtlTraders version! Please add this manually: " + itemStr
                    + " (gui " + guiName + ")");
            Utils.sendConsoleMessage(ChatColor.RED + e.toString());

            return false;
        }
    }
}
