/*
 * Runs per-player trait edit sessions for Citizens NPCs and the menu that starts them.
 * openTraitEditGUI builds a five-row menu, and its add, edit and change buttons call
 * startEditSession, which stores a TraitEditSession in editSessions under the player. While the
 * player is in that map, the event handlers cancel inventory clicks, drags, block breaks and
 * places and world interactions. Right-clicking an NPC with the select stick acts on the session's
 * mode and ends the session; dropping the stick also ends it. Sessions also end when the player
 * quits and in onDisable, and the constructor registers the listener, so events are handled from
 * construction on.
 */
package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.VersionSupport;
import com.zalroro.minevid.dtlTraders.utils.citizens.TraderTrait;
import com.zalroro.minevid.dtlTraders.utils.citizens.TraitEditSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handles the trait edit session.
 */
public class TraitEditService implements Listener {
    /**
     * Sent by the click, break and place handlers when they block an action during a session.
     */
    private static final String IN_SESSION_MESSAGE = Utils.PREFIX + ChatColor.RED + "You're in a trait edit session! Drop the tool to end the session.";
    /**
     * Holds only the look of the back button; openTraitEditGUI passes it through
     * Utils.generateUtilButton with the row count, and that returned item decides the real slot.
     */
    private static final InventoryItem BACK = new InventoryItem(4,3,Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back",new ArrayList<>()));
    /**
     * The confirmation handler in createTrader reacts only to clicked items that are similar to
     * YES or NO; any other item in that inventory does nothing.
     */
    private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN+"Yes",new ArrayList<>());
    private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED+"No",new ArrayList<>());
    /**
     * The menu buttons sit in row 1 at columns 0, 2, 4, 6 and 8 and in row 3 at columns 0 and 2;
     * onClick tells them apart by their isSlot checks.
     */
    private static final InventoryItem TEM_CREATE_TRADER = new InventoryItem(0,1,
        Utils.createItem("MONSTER_EGG", 1, 120, ChatColor.GOLD + "Create trader NPC",Arrays.asList(new String[]{
        ChatColor.GRAY + "This will create an NPC",
        ChatColor.GRAY + "with the trader trait."
        })));
    private static final InventoryItem TEM_ADD_TRAIT = new InventoryItem(2,1,
        Utils.createItem(Material.NAME_TAG, 1, 0, ChatColor.GOLD + "Add trader trait to NPC",Arrays.asList(new String[]{
        ChatColor.GRAY + "This will give you a select stick",
        ChatColor.GRAY + "to select and add the trader",
        ChatColor.GRAY + "trait to an NPC."
        })));
    private static final InventoryItem TEM_EDIT_SHOP = new InventoryItem(4,1,
        Utils.createItem(Material.CHEST, 1, 0, ChatColor.GOLD + "Edit trader's NPC shop",Arrays.asList(new String[]{
        ChatColor.GRAY + "This will give you a select stick",
        ChatColor.GRAY + "to select and edit a trader's NPC shop."
        })));
    private static final InventoryItem TEM_CHANGE_SHOP = new InventoryItem(6,1,
        Utils.createItem(Material.FEATHER, 1, 0, ChatColor.GOLD + "Change trader's shop",Arrays.asList(new String[]{
        ChatColor.GRAY + "This will give you a select stick",
        ChatColor.GRAY + "to select and change a trader's shop."
        })));
    private static final InventoryItem TEM_MANAGE_SHOP = new InventoryItem(8,1,
        Utils.createItem(Material.EMERALD, 1, 0, ChatColor.GOLD + "Manage shops",Arrays.asList(new String[]{
        ChatColor.GRAY + "Edit or create shops"
        })));
    private static final InventoryItem TEM_RELOAD_PLUGIN = new InventoryItem(0,3,
        Utils.createItem(Material.REDSTONE, 1, 0, ChatColor.GOLD + "Reload dtlTraders",Arrays.asList(new String[]{
        ChatColor.GRAY + "Reload the plugin",
        ChatColor.GRAY + "reload the config files."
        })));
    private static final InventoryItem TEM_INFO = new InventoryItem(2,3,
        Utils.createItem(Material.MAP, 1, 0, ChatColor.GOLD + "Plugin info & Support", Arrays.asList(new String[]{
        ChatColor.GRAY + "Link to plugin pages",
        ChatColor.GRAY + "plugin & server version",
        ChatColor.GRAY + "mail & discord link."
        })));
    
    private final Main plugin;
    /**
     * Whether a player is a key here is the "in session" test that every handler uses; entries are
     * added only by startEditSession and removed only by endSession.
     */
    private Map<Player, TraitEditSession> editSessions = new HashMap<>();

    public TraitEditService(Main plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void onDisable() {
        // The keys are copied first because endSession removes entries, and removing from the map
        // while iterating its key set would throw a ConcurrentModificationException. The immediate
        // form of endSession is used, so each end() runs before this method returns.
        List<Player> players = new ArrayList<>(editSessions.keySet());
        for (Player player : players) {
            endSession(player);
        }
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent e) {
        // Does nothing for a player with no session, as endSession checks for null.
        endSession(e.getPlayer());
    }

    /**
     * LOW priority runs this before normal-priority handlers, and ignoreCancelled skips clicks
     * that another handler has already cancelled.
     */
    @EventHandler(priority=EventPriority.LOW, ignoreCancelled=true)
    public void onInventoryClickEvent(InventoryClickEvent e) {
        // getWhoClicked returns a HumanEntity; the lookup still finds the session because map keys
        // are compared by equals.
        if (editSessions.containsKey(e.getWhoClicked())) {
            e.getWhoClicked().sendMessage(IN_SESSION_MESSAGE);
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryDragEvent(InventoryDragEvent e) {
        if (editSessions.containsKey(e.getWhoClicked())) {
            // Drags are blocked without a message, unlike clicks.
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockBreakEvent(BlockBreakEvent e) {
        if (editSessions.containsKey(e.getPlayer())) {
            e.getPlayer().sendMessage(IN_SESSION_MESSAGE);
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockPlaceEvent(BlockPlaceEvent e) {
        if (editSessions.containsKey(e.getPlayer())) {
            e.getPlayer().sendMessage(IN_SESSION_MESSAGE);
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        if (editSessions.containsKey(e.getPlayer())) {
            // Every interaction is cancelled, including swinging the stick at blocks or air; only
            // entity interactions, handled below, can act on the session.
            e.setCancelled(true);

        }
    }

    @EventHandler
    public void onPlayerDropItemEvent(PlayerDropItemEvent e) {
        Player player = e.getPlayer();
        if (editSessions.containsKey(player)) {
            // The drop is cancelled in every case, so the dropped item stays with the player.
            e.setCancelled(true);
            // ItemStack.equals also compares the amount, unlike the isSimilar check used for
            // right-clicks. Dropping any other item is blocked and the session continues.
            if (e.getItemDrop().getItemStack().equals(TraitEditSession.SELECT_STICK)) {
                // wait=true defers end() to the next tick, after the server finishes
                // handling this cancelled drop.
                endSession(player, true);
                player.sendMessage(Utils.PREFIX + ChatColor.GREEN + "Trait edit session ended.");
            }
        }
    }

    @EventHandler
    public void onPlayerInteractEntityEvent(PlayerInteractEntityEvent e) {
        Player player = e.getPlayer();
        if (editSessions.containsKey(player)) {
            // getNPC gives null for an entity that is not an NPC; such clicks return before any
            // cancel and leave the session running.
            NPC npc = CitizensAPI.getNPCRegistry().getNPC(e.getRightClicked());
            if (npc == null) {
                return;
            }

            // Cancelled before the hand check, so the off-hand event for the same click is blocked
            // too.
            e.setCancelled(true);
            try {
                // Newer servers fire this event once per hand; only the main-hand event goes on,
                // so one click is not handled twice.
                if (e.getHand() != EquipmentSlot.HAND) {
                    return;
                }
            }
            catch (NoSuchMethodError error) {
                // getHand is missing on older server versions
            }

            ItemStack hand = VersionSupport.getItemInMainHand(player);
            // isSimilar ignores the amount, so a stack of the stick still counts.
            if (!TraitEditSession.SELECT_STICK.isSimilar(hand)) {
                return;
            }

            // A mode that matches none of the branches below does nothing and keeps the session
            // open.
            TraitEditSession session = editSessions.get(player);
            // Modes: 0 = add trait, 1 = edit shop, 2 = change shop
            if (session.mode == TraitEditSession.ADD_TRAIT) {
                if (npc.hasTrait(TraderTrait.class)) {
                    e.getPlayer().sendMessage(Utils.PREFIX+ChatColor.RED+"That npc already has the trader trait! Please choose to change the shop instead.");
                    // The session stays open, so the player can pick another NPC with the same
                    // stick.
                    return;
                }

                TraderTrait trait = new TraderTrait();

                // The trait is attached before the selection GUI opens, so the NPC keeps it even
                // if the player picks no shop.
                npc.addTrait(trait);

                plugin.getCitizensHook().openGUISelectGUI(player,trait);
                endSession(player);
            }
            else if (session.mode == TraitEditSession.EDIT_SHOP) {
                if (!npc.hasTrait(TraderTrait.class)) {
                    player.sendMessage(Utils.PREFIX+ChatColor.RED+"That npc does not have the trader trait! Please add it first.");
                    return;
                }

                TraderTrait trait = npc.getTrait(TraderTrait.class);
                // getGUI lowercases the name, so the lookup ignores case; it returns null when no
                // loaded gui has that name.
                AGUI gui = plugin.getGuiListService().getGUI(trait.getGUIName());
                if (gui == null) {
                    player.sendMessage(Utils.PREFIX+ChatColor.RED+"That npc does not have a trader shop selected! Please add one first.");
                    return;
                }

                if (!(gui instanceof TradeGUI)) {
                    player.sendMessage(Utils.PREFIX+ChatColor.RED+"That npc has a different gui type selected! Editing only supports trade GUIs.");
                    return;
                }

                TradeGUI shop = (TradeGUI) gui;
                // The session ends only after the editor has been opened, and only when every
                // check above has passed.
                plugin.getShopEditService().editShop(player,0,shop);
                endSession(player);
            }
            else if (session.mode == TraitEditSession.CHANGE_SHOP) {
                if (!npc.hasTrait(TraderTrait.class)) {
                    player.sendMessage(Utils.PREFIX+ChatColor.RED+"That npc does not have the trader trait! Please add it first.");
                    return;
                }

                TraderTrait trait = npc.getTrait(TraderTrait.class);

                // Reuses the selection GUI from the add-trait path, this time on the trait the NPC
                // already has.
                plugin.getCitizensHook().openGUISelectGUI(player,trait);
                endSession(player);
            }
        }
    }

    private void startEditSession(Player player, int mode) {
        // Ending first makes sure end() runs for any earlier session before the put below replaces
        // it.
        endSession(player);
        editSessions.put(player, new TraitEditSession(player, mode));
        player.sendMessage(Utils.PREFIX+ChatColor.GREEN + "Please select an NPC with the stick. Drop the stick to exit select mode.");
    }

    public void endSession(Player player, boolean wait) {
        TraitEditSession session = editSessions.get(player);
        if (session != null) {
            // The entry is removed before end() runs, so the handlers stop treating the player as
            // in session at once, even when end() is deferred.
            editSessions.remove(player);
            if (wait) {
                // Schedules end() for the next server tick; session is an effectively final local,
                // so the task still reaches it after the map entry is gone.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        session.end();
                    }
                }.runTask(plugin);
            }
            else {
                session.end();
            }
        }
    }

    public void endSession(Player player) {
        // Ends the session right away, without scheduling.
        endSession(player, false);
    }


    public void openTraitEditGUI(Player player) {
        int amountRows=5;
        // Five rows of nine give 45 slots; each insert places its item at the slot given by its
        // coordinates.
        ItemStack invContents[]=new ItemStack[amountRows*9];
        
        TEM_ADD_TRAIT.insert(invContents);
        TEM_ADD_TRAIT.insert(invContents);
        TEM_CREATE_TRADER.insert(invContents);
        TEM_EDIT_SHOP.insert(invContents);
        TEM_CHANGE_SHOP.insert(invContents);
        TEM_MANAGE_SHOP.insert(invContents);
        TEM_RELOAD_PLUGIN.insert(invContents);
        TEM_INFO.insert(invContents);
        InventoryItem BACK_ITEM=Utils.generateUtilButton(amountRows, BACK);
        // The returned item is used both to place the button and to test clicks, so both agree on
        // its slot.
        BACK_ITEM.insert(invContents);
        
        
                
        // Closing the menu does nothing, and closing it does not end any session.
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Trait edit GUI", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }
            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI,ClickMethod clickMethod) {
                //Cancel if the click occured in the players own inventory (not in the gui)
                if(!clickedInGUI)return true;
                // Every path ends by returning true, which cancels the click, so no button can be
                // taken out of the menu.
                if (BACK_ITEM.isSlot(slot)) {
                    player.closeInventory();
                }
                else if (TEM_ADD_TRAIT.isSlot(slot)) {
                    player.closeInventory();
                    startEditSession(player,TraitEditSession.ADD_TRAIT);
                }
                else if (TEM_CREATE_TRADER.isSlot(slot)) {
                    // The menu is not closed first; the confirmation inventory is opened directly
                    // in its place.
                    createTrader(player);
                }
                else if (TEM_EDIT_SHOP.isSlot(slot)) {
                    player.closeInventory();
                    startEditSession(player,TraitEditSession.EDIT_SHOP);
                }
                else if (TEM_CHANGE_SHOP.isSlot(slot)) {
                    player.closeInventory();
                    startEditSession(player,TraitEditSession.CHANGE_SHOP);
                }
                else if (TEM_MANAGE_SHOP.isSlot(slot)) {
                    player.closeInventory();
                    // selectShop is given TradeGUI.class, and the cast in the callback depends on
                    // that filter letting only trade guis through.
                    plugin.getShopEditService().selectShop(player,(guiName,gui)-> {
                        TradeGUI tradeGui=(TradeGUI)gui;
                        plugin.getShopEditService().editShopSettings(player,tradeGui,0);
                    },0,TradeGUI.class);
                }
                else if (TEM_RELOAD_PLUGIN.isSlot(slot)) {
                    player.closeInventory();
                    // The menu is closed before the reload, so reload() does not run while this
                    // menu is open.
                    plugin.reload();
                    player.sendMessage(ChatColor.GREEN+"Successfully reloaded dtlTraders.");
                }
                else if (TEM_INFO.isSlot(slot)) {
                    player.closeInventory();
                    // Static text lines, followed by the plugin version constant and the server's
                    // version string read at click time.
                    player.sendMessage(ChatColor.YELLOW+"[Plugin webpages]");
                    player.sendMessage(ChatColor.GRAY+"dtlTraders: "+ChatColor.GOLD+ChatColor.UNDERLINE+"www.shop-plugins.example/traders");
                    player.sendMessage(ChatColor.GRAY+"dtlTradersPlus: "+ChatColor.GOLD+ChatColor.UNDERLINE+"www.shop-plugins.example/tradersplus");
                    player.sendMessage(ChatColor.YELLOW+"[Support and Community]");
                    player.sendMessage(ChatColor.GRAY+"Discord: "+ChatColor.GOLD+ChatColor.UNDERLINE+"www.shop-plugins.example/chat");
                    player.sendMessage(ChatColor.GRAY+"Mail: "+ChatColor.GOLD+ChatColor.UNDERLINE+"support@shop-plugins.example");
                    player.sendMessage(ChatColor.YELLOW+"[Versions]");
                    player.sendMessage(ChatColor.GRAY+"Plugin: "+ChatColor.BLUE+Main.VERSION);
                    player.sendMessage(ChatColor.GRAY+"Server: "+ChatColor.BLUE+plugin.getServer().getVersion());
                }
                
                return true;
            }
        });
    }
    private void createTrader(Player player){
        ItemStack invContents[] = Utils.getConfirmationInventory(5);
        plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Are you sure?", new DtlCustomInventoryListener() {
            @Override
            public void onClose(ItemStack[] contents) {
            }
            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI,ClickMethod clickMethod) {
                //Cancel if the click occured in the players own inventory (not in the gui)
                if(!clickedInGUI)return true;
                if(YES.isSimilar(item)){
                    // A one-element array is used because the lambdas cannot assign a local
                    // variable. onComplete stores the typed text and closes the GUI, and onClose
                    // then reads it.
                    String[] response=new String[1];
                    plugin.getTextInputService().openTextGUI(player,"").onComplete((clicker,completion) -> {
                        response[0]=completion;
                        return AnvilGUI.Response.close();
                    }).onClose(p -> {
                        // Closed without a name: no NPC is created.
                        if (response[0] == null) {
                            return;
                        }
                        // The NPC is a player-type entity named with the typed text and spawned
                        // where the player is when the text GUI closes.
                        NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER,response[0]);
                        npc.spawn(p.getLocation());
                        
                        TraderTrait trait = new TraderTrait();
                        npc.addTrait(trait);

                        // The player then picks a shop for the new trait, as in the add-trait path
                        // of a session.
                        plugin.getCitizensHook().openGUISelectGUI(p,trait);
                    }).open(player);
                }else if(NO.isSimilar(item)){
                    // Choosing No reopens the main trait edit menu.
                    openTraitEditGUI(player);
                }
                
                return true;
            }
        });
    }
}
