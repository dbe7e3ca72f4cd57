package com.zalroro.minevid.dtlTraders.guis.guiservices;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.customInventory.DtlCustomInventoryListener;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.StaticGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradeGUIItem;
import com.zalroro.minevid.dtlTraders.utils.InventoryItem;
import com.zalroro.minevid.dtlTraders.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;

import net.wesjd.anvilgui.AnvilGUI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Builds the chest and anvil menus used to edit shop pages and their items. shopListPage and
 * pageListPage are passed through unchanged so that each menu can lead back to the same list
 * views.
 */
public class ShopEditService{

	//Constant settings.
	private final static InventoryItem BACK = new InventoryItem(4, 3, Utils.createItem(Material.REDSTONE_BLOCK, 1, 0, ChatColor.RED + "Save and go back", new ArrayList<>()));
	private final static InventoryItem IIS_EDIT_ITEM_TYPE = new InventoryItem(1, 1, Utils.createItem(Material.POTION, 1, 0, "&bChange item function", Arrays.asList(ChatColor.GOLD + "Change the item type")));
	private final static InventoryItem ISS_EDIT_ITEM_NAME = new InventoryItem(3, 1, Utils.createItem(Material.FEATHER, 1, 0, "&bChange name", Arrays.asList(ChatColor.GOLD + "Change the item name as", ChatColor.GOLD + "seen in the shop.")));
	private final static InventoryItem ISS_EDIT_ITEM_DESCRIPTION = new InventoryItem(5, 1, Utils.createItem(Material.PAPER, 1, 0, "&bChange description", Arrays.asList(ChatColor.GOLD + "Change the description")));
	private final static InventoryItem ISS_SHOW_ITEM_DESCRIPTION = new InventoryItem(7, 1, Utils.createItem(Material.BOOK, 1, 0, "&bChange show description", Arrays.asList(ChatColor.GOLD + "When this is active the description", ChatColor.GOLD + "will show in the item's lore.")));

	private final static InventoryItem MPPP_MIRROR_PASTE_BUY_PAGE = new InventoryItem(2, 2, Utils.createItem(Material.STONE, 1, 0, "&bPaste to buy shop", Arrays.asList(ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this buy shop")));
	private final static InventoryItem MPPP_MIRROR_PASTE_SELL_PAGE = new InventoryItem(4, 2, Utils.createItem(Material.BEDROCK, 1, 0, "&bPaste to sell shop", Arrays.asList(ChatColor.GOLD + "Paste the copied shop", ChatColor.GOLD + "to this sell shop")));

	//Variable settings.
	private final Main plugin;

	//Block of code to edit page size.
	public void editPageSize(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage)
	{
		// A one-element array lets the anvil callbacks hand the typed text from onComplete to
		// onClose, since a lambda can only capture effectively final locals.
		String[] response = new String[1];
		// The field is prefilled with the current row count. For example, a 27-slot page shows
		// "3".
		this.plugin.getTextInputService().openTextGUI(player, String.valueOf(page.getSize()/9)).onComplete((p, text) -> {
			response[0] = text;
			return AnvilGUI.Response.close();
		}).onClose(p -> {
			try
            {
                // A null response means the anvil was closed without confirming. The settings menu
                // is then reopened one tick later on the scheduler, so it opens after the anvil
                // has finished closing rather than inside its close handler.
                if(response[0]==null)
                {
                    Bukkit.getScheduler().runTaskLater(plugin, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                        	ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                        }
                    }, 1);
                    return;
                }
                // Text that is not a number, such as "abc", is handled by the
                // NumberFormatException branch below.
                int rows = Integer.parseInt(response[0]);
                // Only 1 to 6 rows are accepted. Each failure sends its own message and reopens
                // the settings menu without saving.
                if(rows <= 0)
                {
                    Utils.sendPlayerMessage(player, "Errors.rows-less-than-zero");
                    ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                    return;
                }
                if(rows > 6)
                {
                    Utils.sendPlayerMessage(player, "Errors.rows-more-than-six");
                    ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                    return;
                }
                // Page size is stored in slots, so it is always a multiple of 9. For example, 4
                // rows gives 36 slots.
                page.setSize(rows * 9);
                plugin.getGuiListService().saveGUI(shop);
                Utils.sendPlayerMessage(player, "Page.page-size-changed", "%page-size%", String.valueOf(rows * 9));
                ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);	
            }catch(NumberFormatException e)
            {
                Utils.sendPlayerMessage(player, "Errors.invalid-number","%input%", response[0]);
                ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
            }
		}).open(player);
	}

	//Block of code to edit the page permissions.
	public void editPagePermission(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage)
	{
		String[] response = new String[1];
		// An empty permission is shown as the placeholder "permission". Any confirmed text is
		// stored as typed, including that placeholder if left unchanged.
		plugin.getTextInputService().openTextGUI(player, page.getPagePermission().isEmpty() ? "permission" : page.getPagePermission()).onComplete((p, text) ->{
			response[0] = text;
			return AnvilGUI.Response.close();
		}).onClose(p -> {
			if(response[0]==null)
			{
				Bukkit.getScheduler().runTaskLater(plugin, new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
                    }
                }, 1);
                return;
			}
			page.setPagePermission(response[0]);
			Utils.sendPlayerMessage(player, "Page.page-permission-changed", "%page-permission%", response[0]);
			plugin.getGuiListService().saveGUI(shop);
			ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
		}).open(player);
	}

	//Block of code to manage Mirror Page copy option.
	public void mirrorPage_copyPage(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage)
	{
		// The menu has 5 rows, so 45 slots. The back button's position is derived from the row
		// count by generateUtilButton.
		int amountRows = 5;
		ItemStack[] invContents = new ItemStack[amountRows*9];

		final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK); BACK_ITEM.insert(invContents);
		MPCP_MIRROR_COPY_BUY_PAGE.insert(invContents);
		MPCP_MIRROR_COPY_SELL_PAGE.insert(invContents);
		MPCP_MIRROR_COPY_TRADE_PAGE.insert(invContents);
		
		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Mirror page (copy)", new DtlCustomInventoryListener() 
		{
			@Override
			public void onClose(ItemStack[] paramArrayOfItemStack) {}

			@Override
			public boolean onClick(ItemStack paramItemStack, int slot, boolean clickedInGUI, ClickMethod paramClickMethod)
			{
				// Clicks outside the menu itself do nothing.
				if(!clickedInGUI) return true;
				if(BACK_ITEM.isSlot(slot))
				{
					ShopEditService.this.editPageSettings(player, shop, page, pageIndex, shopListPage, pageListPage);
				}else if(MPCP_MIRROR_COPY_BUY_PAGE.isSlot(slot))
				{
					// The paste step overwrites entries of this array, so it works on a copy. The
					// clone is shallow: entries that are not converted stay the same objects as on
					// the source page.
					AGUIItem[] buyItems = page.getItems("buy").clone();
					Utils.sendPlayerMessage(player, "Mirror.buy-shop-copied");
					mirrorPage_selectShop(player, shop, page, pageIndex, shopListPage, pageListPage, buyItems);
				}else if(MPCP_MIRROR_COPY_SELL_PAGE.isSlot(slot))
				{
					AGUIItem[] buyItems = page.getItems("sell").clone();
					Utils.sendPlayerMessage(player, "Mirror.sell-shop-copied");
					mirrorPage_selectShop(player, shop, page, pageIndex, shopListPage, pageListPage, buyItems);
				}else if(MPCP_MIRROR_COPY_TRADE_PAGE.isSlot(slot))
				{
					AGUIItem[] buyItems = page.getItems("trade").clone();
					Utils.sendPlayerMessage(player, "Mirror.trade-shop-copied");
					mirrorPage_selectShop(player, shop, page, pageIndex, shopListPage, pageListPage, buyItems);
				}
				return true;
			}
	
		});
	}

	public void mirrorPage_selectShop(Player player, TradeGUI oldShop, TradeGUIPage oldPage, 
		int oldPageIndex, int shopListPage, int pageListPage, AGUIItem[] copiedPage)
	{
		// The shop is chosen first, then a page of it, and then the paste menu opens. The chosen
		// GUI is cast to TradeGUI, so a selection of any other type fails here.
		selectShop(player, shopListPage, new GUICallback()
		{
			public void callback(String guiName, AGUI selectedshop)
			{
				TradeGUI tradeGUI = (TradeGUI)selectedshop;
				ShopEditService.this.selectPage(player, tradeGUI, shopListPage, pageListPage, new PageCallback()
				{
					public void callback(int selectedPageIndex)
					{
						mirrorPage_pastePage(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage, tradeGUI, selectedPageIndex, copiedPage);
					}
				});
			}
		}, new Class[0]);
	}
	public void mirrorPage_pastePage(Player player, TradeGUI oldShop, TradeGUIPage oldPage, 
		int oldPageIndex, int shopListPage, int pageListPage, TradeGUI selectedShop, int selectedPageIndex, AGUIItem[] copiedItems)
	{
		int amountRows = 5;
		ItemStack[] invContents = new ItemStack[amountRows*9];

		final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK); BACK_ITEM.insert(invContents);
		MPPP_MIRROR_PASTE_BUY_PAGE.insert(invContents);
		MPPP_MIRROR_PASTE_SELL_PAGE.insert(invContents);
		MPPP_MIRROR_PASTE_TRADE_PAGE.insert(invContents);

		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Mirror page (paste)", new DtlCustomInventoryListener()
		{
			@Override
			public void onClose(ItemStack[] contents){}

			@Override
			public boolean onClick(ItemStack item, int slot, boolean clickedInGUI, ClickMethod clickMethod)
			{
				if(!clickedInGUI) return true;
				if(BACK_ITEM.isSlot(slot))
				{
					// Going back returns to the copy menu, and the copied items are discarded.
					mirrorPage_copyPage(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage);
				}else if(MPPP_MIRROR_PASTE_BUY_PAGE.isSlot(slot))
				{
					// A null slot fails every instanceof test, so empty slots are pasted as empty.
					// Only TradeGUIItem entries are turned into StaticGUIItem, keeping the main
					// item, description and display name; all other items are pasted unchanged.
					for(int i = 0; i < copiedItems.length; i++)
					{
						AGUIItem aguiItem = copiedItems[i];
						
						if(!(aguiItem instanceof TradeGUIItem))
							continue;
						
						StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
						staticGUIItem.setItemDescription(aguiItem.getItemDescription());
						staticGUIItem.setDisplayName(aguiItem.getDisplayName());
						// Conversion writes into the copied array itself, so a later paste from
						// the same menu starts from the already converted entries.
						copiedItems[i] = staticGUIItem;
					}
					
					selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "buy");
					// The target shop is saved before the GUIs are reloaded, so the reload picks
					// up the pasted page.
					plugin.getGuiListService().saveGUI(selectedShop);
					plugin.getGuiListService().reloadGUIs();
					Utils.sendPlayerMessage(player, "Mirror.buy-shop-pasted");
					// After pasting, the player returns to the settings of the page the items were
					// copied from, not the target page.
					editPageSettings(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage);
				}else if(MPPP_MIRROR_PASTE_SELL_PAGE.isSlot(slot))
				{
					// For a sell page, both TradeGUIItem and CommandsGUIItem entries become static
					// items. Nulls and any other type pass through unchanged.
					for(int i = 0; i < copiedItems.length; i++)
					{
						AGUIItem aguiItem = copiedItems[i];
						
						if(aguiItem instanceof TradeGUIItem)
						{
							StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
							staticGUIItem.setItemDescription(aguiItem.getItemDescription());
							staticGUIItem.setDisplayName(aguiItem.getDisplayName());
							copiedItems[i] = staticGUIItem;
						}else if(aguiItem instanceof CommandsGUIItem)
						{
							StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
							staticGUIItem.setItemDescription(aguiItem.getItemDescription());
							staticGUIItem.setDisplayName(aguiItem.getDisplayName());
							copiedItems[i] = staticGUIItem;
						}
					}
					
					selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "sell");
					plugin.getGuiListService().saveGUI(selectedShop);
					plugin.getGuiListService().reloadGUIs();
					Utils.sendPlayerMessage(player, "Mirror.sell-shop-pasted");
					editPageSettings(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage);
				}else if(MPPP_MIRROR_PASTE_TRADE_PAGE.isSlot(slot))
				{
					// For a trade page, TradableGUIItem and CommandsGUIItem entries become static
					// items. Everything else is kept as it is.
					for(int i = 0; i < copiedItems.length; i++)
					{
						AGUIItem aguiItem = copiedItems[i];
						
						if((aguiItem instanceof TradableGUIItem) || (aguiItem instanceof CommandsGUIItem))
						{
							StaticGUIItem staticGUIItem = StaticGUIItem.createNew(plugin, aguiItem.getMainItem());
							staticGUIItem.setItemDescription(aguiItem.getItemDescription());
							staticGUIItem.setDisplayName(aguiItem.getDisplayName());
							copiedItems[i] = staticGUIItem;
						}
					}
					
					selectedShop.getPage(selectedPageIndex).setItems(copiedItems, "trade");
					plugin.getGuiListService().saveGUI(selectedShop);
					plugin.getGuiListService().reloadGUIs();
					Utils.sendPlayerMessage(player, "Mirror.trade-shop-pasted");
					editPageSettings(player, oldShop, oldPage, oldPageIndex, shopListPage, pageListPage);
				}
				return true;
			}
		});
	}
	/**
	 * Allows a player to change the settings of a static item.
	 * @param {@link Player} player The player who clicked the item.
	 * @param {@link TradeGUI} shop The shop to go back.
	 * @param {@link TradeGUIPage} page The page to go back.
	 * @param {@link int} pageIndex The page index to go back.
	 * @param {@link String} shopMode The string to understand what kind pf GUI we're working on.
	 * @param {@link StaticGUIItem} guiItem The item which has to change in the shop.
	 * @param {@link int} guiSlot The GUI slot which has to change in the shop.
	 */
	@SuppressWarnings("unused")
	private void editItemSettings_static(Player player, TradeGUI shop, TradeGUIPage page, int pageIndex, int shopListPage, int pageListPage, String shopMode, StaticGUIItem guiItem, int guiSlot)
	{
		int amountRows = 5;
		ItemStack[] invContents = new ItemStack[amountRows*9];

		final InventoryItem BACK_ITEM = Utils.generateUtilButton(amountRows, BACK); BACK_ITEM.insert(invContents);
		this.ii_addToLore(IIS_EDIT_ITEM_TYPE, ChatColor.GRAY + "Current type: " + ChatColor.YELLOW + guiItem.getType(), 0).insert(invContents);
		this.ii_addToLore(ISS_EDIT_ITEM_NAME, ChatColor.GRAY + "Current name: " + ChatColor.YELLOW + guiItem.getDisplayName(), 0).insert(invContents);
		// Description lines are added to the lore only when the item has a non-null, non-empty
		// description.
		if(guiItem.getItemDescription()!=null && !guiItem.getItemDescription().isEmpty())
		{
			this.ii_addToLore(ISS_EDIT_ITEM_DESCRIPTION, ChatColor.GRAY + "Current descritpion: ", 0);
			for(String s : guiItem.getItemDescription())
				this.ii_addToLore(ISS_EDIT_ITEM_DESCRIPTION, ChatColor.YELLOW + s, 0);
		}
		ISS_EDIT_ITEM_DESCRIPTION.insert(invContents);
		this.ii_updateSelectedIf(ISS_SHOW_ITEM_DESCRIPTION, guiItem.isShowDescription()).insert(invContents);

		plugin.getDtlCustomInventoryService().openInventory(player, invContents, "Change item function", new DtlCustomInventoryListener() 
		{
			@Override
			public void onClose(ItemStack[] paramArrayOfItemStack) {}

			@Override
			public boolean onClick(ItemStack paramItemStack, int slot, boolean clickedInGUI, ClickMethod paramClickMethod)
			{
				if(!clickedInGUI) return true;
				if(BACK_ITEM.isSlot(slot))
				{
					ShopEditService.this.editPageContentsFunctions(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode);
				}else if(ShopEditService.IIS_EDIT_ITEM_TYPE.isSlot(slot))
				{
					ShopEditService.this.editItemType(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				}else if (ShopEditService.ISS_EDIT_ITEM_NAME.isSlot(slot))
				{
					ShopEditService.this.editItemName(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				}else if (ShopEditService.ISS_SHOW_ITEM_DESCRIPTION.isSlot(slot))
				{
					// The flag is toggled and saved, and then this menu is rebuilt so the button
					// shows the new state.
					guiItem.setShowDescription(!guiItem.isShowDescription());
					plugin.getGuiListService().saveGUI(shop);
					ShopEditService.this.editItemSettings_static(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot);
				}else if(ShopEditService.ISS_EDIT_ITEM_DESCRIPTION.isSlot(slot))
				{
					ShopEditService.this.selectItemDescription(player, shop, page, pageIndex, shopListPage, pageListPage, shopMode, guiItem, guiSlot, 0);
				}
				return true;
			}
		});
	}

	/**
	 * A callback to pick the shop.
	 */
	public static interface GUICallback
	{
		/**
		 * A callback to get the picked GUI selection.
		 * @param guiName A string representation for the GUI list service.
		 * @param gui The selected GUI.
		 */
		public void callback(String guiName, AGUI gui);
	}
	/**
	 * A callback to pick the page.
	 */
	public interface PageCallback
	{
		/**
		 * A callback to get the picked Page selection.
		 * @param selectedPageIndex Selected page index
		 */
		public void callback(int selectedPageIndex);
	}

}
