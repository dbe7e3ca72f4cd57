package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommand;
import com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands.ItemCommandExecutor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.wesjd.anvilgui.AnvilGUI;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Deprecation warnings are suppressed across the whole class, so a warning for any deprecated call
 * added later will also be hidden.
 */
@SuppressWarnings("deprecation")
public class ShopEditService {
  
  private static final InventoryItem PREVIOUS = new InventoryItem(3, 3, Utils.createItem(
      Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Previous page", new ArrayList<>()));
  private static final InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(
      Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));
  private static final InventoryItem NEXT = new InventoryItem(5, 3, Utils.createItem(
      Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Next page", new ArrayList<>()));
  
  private static final ItemStack YES = Utils.createItem(Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Yes", new ArrayList<>());
  private static final ItemStack NO = Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "No", new ArrayList<>());
  
  private static final InventoryItem SC_EDIT_COMMANDS_COMMANDS_ADD = new InventoryItem(8, 3, Utils.createItem(
      Material.EMERALD_BLOCK, 1, 0, "&bAdd command", Arrays.asList(
          ChatColor.GOLD + "Adds a command.")));
  private static final InventoryItem SID_ADD_DESCRIPTION = new InventoryItem(8, 3, Utils.createItem(
      Material.EMERALD_BLOCK, 1, 0, ChatColor.GREEN + "Add line", Arrays.asList(
          ChatColor.translateAlternateColorCodes('&', "&7&oAdds a line to the description."))));
  
  private final Main plugin;
  
  /**
   * Shows one page of the item's description lines as name tags, with Back, Add line and page
   * buttons along the bottom row. Every action reopens this view, so the slot-to-line map is
   * rebuilt after each change.
   */
  private void selectItemDescription_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex) {
    final int amountRows = 4;
    // The top three rows hold lines: 9 * (4 - 1) = 27 lines per page. The fourth row holds only
    // buttons.
    final int DESC_PER_PAGE = 9 * (amountRows - 1);
    ItemStack[] invContents = new ItemStack[9 * amountRows];
    
    InventoryItem PAGE_SELECT_BACK = Utils
        .generateUtilButton(4, PREVIOUS);
    InventoryItem BACK_ITEM = Utils.generateUtilButton(4, BACK);
    InventoryItem PAGE_SELECT_NEXT = Utils
        .generateUtilButton(4, NEXT);
    
    /* UTILS */
    BACK_ITEM.insert(invContents);
    
    /* ADD LINE */
    SID_ADD_DESCRIPTION.insert(invContents);
    
    List<String> itemDescription = guiItem.getItemDescription();
    Map<Integer, String> descriptionInSlots = new HashMap<>();
    boolean pastLastPage = false;
    for (int slot = 0; slot < 9 * (amountRows - 1); slot++) {
      // Converts a slot to an absolute line index. For example, page 2, slot 5 gives line 5 + 2 *
      // 27 = 59.
      int lineIndex = slot + linePageIndex * DESC_PER_PAGE;
      if (lineIndex >= itemDescription.size()) {
        // Set only when the description runs out before this page is full. This flag decides
        // whether Next may advance.
        pastLastPage = true;
        break;
      } else {
        String line = itemDescription.get(lineIndex);
        
        // The stack amount is kept within 1..64 by the modulo. For example, line index 70 gives
        // amount and label 7.
        ItemStack is = Utils.createItem(Material.NAME_TAG,
            (lineIndex % 64) + 1, 0, "Line " + ((lineIndex % 64) + 1),
            ChatColor.AQUA + line, "&c&oYou can right click",
            "&c&oto remove this line");
        // Remembers the text shown in each slot, so clicks resolve to the line as it was rendered.
        descriptionInSlots.put(slot, line);
        invContents[slot] = is;
      }
    }
    final boolean lastPage = pastLastPage;
    
    // Page buttons appear only when there are more than 27 lines. A shorter description has a
    // single page.
    if (itemDescription.size() > DESC_PER_PAGE) {
      if (lastPage) {
        PAGE_SELECT_BACK.insert(invContents);
      } else if (linePageIndex == 0) {
        PAGE_SELECT_NEXT.insert(invContents);
      } else {
        PAGE_SELECT_BACK.insert(invContents);
        PAGE_SELECT_NEXT.insert(invContents);
      }
    }
    
    plugin.getDtlCustomInventoryService().openInventory(player,
        invContents, "Change description line",
        new DtlCustomInventoryListener() {
          
          @Override
          public boolean onClick(ItemStack item, int slot,
              boolean clickedInGUI, ClickMethod clickMethod) {
            if (!clickedInGUI) {
              return true;
            }
            if (BACK_ITEM.isSlot(slot)) {
              // An item that matches none of the three types leaves this menu open and unchanged.
              if (guiItem instanceof TradableGUIItem) {
                editTradableItemView(player, shop, page, pageIndex,
                    shopListPage, pageListPage, shopMode,
                    (TradableGUIItem) guiItem, guiSlot);
              } else if (guiItem instanceof CommandsGUIItem) {
                editCommandsItemView(player, shop, page, pageIndex,
                    shopListPage, pageListPage, shopMode,
                    (CommandsGUIItem) guiItem, guiSlot);
              } else if (guiItem instanceof TradeGUIItem) {
                editTradeItemView(player, shop, page, pageIndex,
                    shopListPage, pageListPage, shopMode,
                    (TradeGUIItem) guiItem, guiSlot);
              }
            } else if (PAGE_SELECT_BACK.isSlot(slot)) {
              if (linePageIndex > 0) {
                selectItemDescription_general(player, shop, page,
                    pageIndex, shopListPage, pageListPage, shopMode,
                    guiItem, guiSlot, linePageIndex - 1);
              }
            } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
              if (!lastPage) {
                selectItemDescription_general(player, shop, page,
                    pageIndex, shopListPage, pageListPage, shopMode,
                    guiItem, guiSlot, linePageIndex + 1);
              }
            } else if (SID_ADD_DESCRIPTION.isSlot(slot)) {
              addDescriptionLine_general(player, shop, page, pageIndex,
                  shopListPage, pageListPage, shopMode, guiItem,
                  guiSlot, linePageIndex);
            } else {
              // Empty slots and non-name-tag items such as the buttons are ignored here.
              if (item == null) {
                return true;
              }
              if (!item.getType().equals(Material.NAME_TAG)) {
                return true;
              }
              String descriptionLine = descriptionInSlots.get(slot);
              if (descriptionLine != null) {
                // A right click asks for confirmation before deleting. Any other click opens the
                // line for editing.
                if (clickMethod.equals(ClickMethod.RIGHT)) {
                  ItemStack[] invContents = Utils
                      .getConfirmationInventory(5);
                  plugin.getDtlCustomInventoryService()
                      .openInventory(player, invContents,
                          "Are you sure?",
                          new DtlCustomInventoryListener() {
                            
                            @Override
                            public boolean onClick(
                                ItemStack item, int slot,
                                boolean clickedInGUI,
                                ClickMethod clickMethod) {
                              if (!clickedInGUI) {
                                return true;
                              }
                              if (YES.isSimilar(item)) {
                                // Removal is by text, so if the description holds duplicate lines,
                                // the first equal line is removed.
                                guiItem.getItemDescription()
                                    .remove(descriptionLine);
                                // The shop is saved immediately after each change, before the view
                                // is reopened.
                                plugin.getGuiListService().saveGUI(
                                    shop);
                                Utils.sendPlayerMessage(
                                    player,
                                    "Items.description-deleted",
                                    "%line%", descriptionLine);
                                selectItemDescription_general(
                                    player, shop, page,
                                    pageIndex, shopListPage,
                                    pageListPage, shopMode,
                                    guiItem, guiSlot,
                                    linePageIndex);
                              } else if (NO.isSimilar(item)) {
                                selectItemDescription_general(
                                    player, shop, page,
                                    pageIndex, shopListPage,
                                    pageListPage, shopMode,
                                    guiItem, guiSlot,
                                    linePageIndex);
                              }
                              return true;
                            }
                            
                            @Override
                            public void onClose(
                                ItemStack[] contents) {}
                          });
                } else {
                  // Guards the slot against the current description size before the line is
                  // edited.
                  if (slot < 0 || slot >= guiItem.getItemDescription().size()) {
                    return true;
                  }
                  
                  String lineDescription = descriptionInSlots.get(slot);
                  if (lineDescription != null) {
                    // Passes the absolute line index, computed the same way as in the render loop.
                    editItemDescription_general(player, shop, page, pageIndex,
                        shopListPage, pageListPage, shopMode, guiItem,
                        guiSlot, linePageIndex * DESC_PER_PAGE + slot,
                        lineDescription);
                  } else {
                    throw new IllegalStateException(
                        "Couldn't find line with text '"
                            + ChatColor.AQUA + lineDescription
                            + ChatColor.RED
                            + "' after a player selected it!");
                  }
                }
              }
            }
            return true;
          }
          
          @Override
          public void onClose(ItemStack[] contents) {}
        });
  }
  
  /**
   * Asks for a new line in a text prompt and appends it to the end of the description.
   */
  private void addDescriptionLine_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex) {
    // A one-element array lets the completion lambda hand the text to the close lambda. The close
    // lambda runs in every case, but the text is set only when the prompt is completed.
    final String[] response = new String[1];
    plugin.getTextInputService().openTextGUI(player, "new line")
        .onComplete((pl, text) -> {
          response[0] = text;
          return AnvilGUI.Response.close();
        }).onClose(pl -> {
          // A prompt closed without completion leaves the description untouched and does not
          // reopen the list.
          if (response[0] == null) {
            return;
          }
          
          // New lines always go at the end, which may be on a later page than the one reopened.
          guiItem.getItemDescription().add(response[0]);
          plugin.getGuiListService().saveGUI(shop);
          Utils.sendPlayerMessage(player,
              "Items.description-added", "%line%", response[0]);
          selectItemDescription_general(player, shop, page, pageIndex,
              shopListPage, pageListPage, shopMode, guiItem, guiSlot,
              linePageIndex);
        }).open(player);
    
  }
  
  // linePageIndex here is the absolute index of the line being edited
  private void editItemDescription_general(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, AGUIItem guiItem, int guiSlot, int linePageIndex, String lineToEdit) {
    final String[] response = new String[1];
    
    plugin.getTextInputService()
        .openTextGUI(player, lineToEdit).onComplete((pl, text) -> {
          response[0] = text;
          return AnvilGUI.Response.close();
        }).onClose(pl -> {
          if (response[0] == null) {
            return;
          }
          
          // Replaces the line in place by its absolute index, so duplicate texts elsewhere are not
          // affected.
          guiItem.getItemDescription().set(linePageIndex, response[0]);
          plugin.getGuiListService().saveGUI(shop);
          Utils.sendPlayerMessage(player,
              "Items.description-changed", "%line%", response[0]);
          selectItemDescription_general(player, shop, page, pageIndex,
              shopListPage, pageListPage, shopMode, guiItem, guiSlot,
              linePageIndex / 27);
        }).open(player);
  }
  
  /**
   * Same layout and paging as the description view, but lists the item's commands and supports
   * add, edit and right-click delete.
   */
  private void selectCommand(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, CommandsGUIItem guiItem, int guiSlot, int commandsPageIndex) {
    final int amountRows = 4;
    // 9 * (4 - 1) = 27 commands per page. The fourth row is reserved for buttons.
    final int COMMANDS_PER_PAGE = 9 * (amountRows - 1);
    ItemStack[] invContents = new ItemStack[9 * amountRows];
    
    InventoryItem PAGE_SELECT_BACK = Utils
        .generateUtilButton(4, PREVIOUS);
    InventoryItem BACK_ITEM = Utils.generateUtilButton(4, BACK);
    InventoryItem PAGE_SELECT_NEXT = Utils
        .generateUtilButton(4, NEXT);
    
    /* UTILS */
    BACK_ITEM.insert(invContents);
    
    /* ADD COMMAND */
    SC_EDIT_COMMANDS_COMMANDS_ADD.insert(invContents);
    
    List<ItemCommand> itemCommands = guiItem.getCommands();
    Map<Integer, ItemCommand> commandsInSlots = new HashMap<>();
    boolean pastLastPage = false;
    // (9 * 4) - 9 equals COMMANDS_PER_PAGE, 27 slots.
    for (int slot = 0; slot < (9 * amountRows) - 9; slot++) {
      // Absolute command index. For example, page 1, slot 3 gives command 30.
      int commandIndex = slot + commandsPageIndex * COMMANDS_PER_PAGE;
      if (commandIndex >= itemCommands.size()) {
        pastLastPage = true;
        break;
      } else {
        ItemCommand itemCommand = itemCommands.get(commandIndex);
        ItemStack is = Utils.createItem(Material.NAME_TAG,
            (commandIndex % 64) + 1, 0,
            "Command " + ((commandIndex % 64) + 1),
            Arrays.asList(ChatColor.AQUA + itemCommand.getCommand(),
                ChatColor.RED + "You can click right click",
                ChatColor.RED + "to remove this command"));
        // Holds the command object itself, not its text, so a later delete removes this exact
        // entry.
        commandsInSlots.put(slot, itemCommand);
        invContents[slot] = is;
      }
    }
    final boolean lastPage = pastLastPage;
    
    // 27 equals COMMANDS_PER_PAGE. Paging buttons appear only when there are more commands than
    // fit on one page.
    if (itemCommands.size() > 27) {
      if (lastPage) {
        PAGE_SELECT_BACK.insert(invContents);
      } else if (commandsPageIndex == 0) {
        PAGE_SELECT_NEXT.insert(invContents);
      } else {
        PAGE_SELECT_BACK.insert(invContents);
        PAGE_SELECT_NEXT.insert(invContents);
      }
    }
    
    plugin.getDtlCustomInventoryService().openInventory(player,
        invContents, "Change commands", new DtlCustomInventoryListener() {
          
          @Override
          public boolean onClick(ItemStack item, int slot,
              boolean clickedInGUI, ClickMethod clickMethod) {
            if (!clickedInGUI) {
              return true;
            }
            if (BACK_ITEM.isSlot(slot)) {
              editItemSettings_commands(player, shop, page, pageIndex,
                  shopListPage, pageListPage, shopMode, guiItem, guiSlot);
            } else if (PAGE_SELECT_BACK.isSlot(slot)) {
              if (commandsPageIndex > 0) {
                selectCommand(player, shop, page, pageIndex,
                    shopListPage, pageListPage, shopMode, guiItem, guiSlot,
                    commandsPageIndex - 1);
              }
            } else if (PAGE_SELECT_NEXT.isSlot(slot)) {
              if (!lastPage) {
                selectCommand(player, shop, page, pageIndex,
                    shopListPage, pageListPage, shopMode, guiItem, guiSlot,
                    commandsPageIndex + 1);
              }
            } else if (SC_EDIT_COMMANDS_COMMANDS_ADD.isSlot(slot)) {
              // A one-element array lets the completion lambda hand the text to the close lambda.
              // If the prompt is closed without completion, response[0] stays null and nothing is
              // added.
              final String[] response = new String[1];
              // The prompt starts prefilled with "say %player%" as an example command.
              plugin.getTextInputService()
                  .openTextGUI(player, "say %player%")
                  .onComplete((pl, text) -> {
                    response[0] = text;
                    return AnvilGUI.Response.close();
                  }).onClose(pl -> {
                    if (response[0] == null) {
                      return;
                    }
                    
                    // Commands added here always run with the CONSOLE executor.
                    ItemCommand newCommand = new ItemCommand(
                        ItemCommandExecutor.CONSOLE, response[0]);
                    guiItem.getCommands().add(newCommand);
                    Utils.sendPlayerMessage(player,
                        "Items.command-added", "%command%",
                        response[0]);
                    plugin.getGuiListService().saveGUI(shop);
                    selectCommand(player, shop, page, pageIndex,
                        shopListPage, pageListPage, shopMode, guiItem,
                        guiSlot, commandsPageIndex);
                  }).open(player);
            } else {
              if (item == null) {
                return true;
              }
              if (!item.getType().equals(Material.NAME_TAG)) {
                return true;
              }
              // Guards the slot against the current command count before the map lookup.
              if (slot < 0 || slot >= guiItem.getCommands().size()) {
                return true;
              }
              
              ItemCommand itemCommand = commandsInSlots.get(slot);
              if (itemCommand != null) {
                if (clickMethod.equals(ClickMethod.RIGHT)) {
                  ItemStack[] invContents = Utils
                      .getConfirmationInventory(5);
                  plugin.getDtlCustomInventoryService()
                      .openInventory(player, invContents,
                          "Are you sure?",
                          new DtlCustomInventoryListener() {
                            
                            @Override
                            public boolean onClick(
                                ItemStack item, int slot,
                                boolean clickedInGUI,
                                ClickMethod clickMethod) {
                              if (!clickedInGUI) {
                                return true;
                              }
                              if (YES.isSimilar(item)) {
                                guiItem.getCommands()
                                    .remove(itemCommand);
                                plugin.getGuiListService().saveGUI(
                                    shop);
                                Utils.sendPlayerMessage(
                                    player,
                                    "Items.command-deleted",
                                    "%command%",
                                    itemCommand.getCommand());
                                selectCommand(player, shop, page,
                                    pageIndex, shopListPage,
                                    pageListPage, shopMode, guiItem,
                                    guiSlot, commandsPageIndex);
                              } else if (NO.isSimilar(item)) {
                                selectCommand(player, shop, page,
                                    pageIndex, shopListPage,
                                    pageListPage, shopMode, guiItem,
                                    guiSlot, commandsPageIndex);
                              }
                              return true;
                            }
                            
                            @Override
                            public void onClose(
                                ItemStack[] contents) {}
                          });
                } else {
                  ItemCommand itemCmd = commandsInSlots.get(slot);
                  if (itemCmd == null) {
                    throw new IllegalStateException(
                        "Couldn't find command with name '"
                            + ChatColor.AQUA
                            + itemCommand.getCommand()
                            + ChatColor.RED
                            + "' after a player selected it!");
                  }
                  // Passes the page index rather than an absolute index, together with the command
                  // object itself.
                  editCommand(player, shop, page, pageIndex, shopListPage,
                      pageListPage, shopMode, guiItem, guiSlot,
                      commandsPageIndex, itemCmd);
                }
              }
            }
            return true;
          }
          
          @Override
          public void onClose(ItemStack[] contents) {}
        });
  }
  
}
