/*
 * Represents one configurable shop GUI: it loads settings and pages from a config section, renders
 * the current page for a TradeGUISession, and routes each click either to its own exit and shop
 * selectors or to the page. Each session carries a page index and a mode of buy, sell or trade;
 * the mode picks which item array the page shows and is changed by clicking the shop selector.
 * Pages are kept both in an ordered list, which the session's page index points into, and in a
 * name map; fromConfig and addPage fill both, while setPages changes only the list. Selectors and
 * price formats come from the plugin's shared config through loadDefaults, which every constructor
 * runs.
 */
package com.zalroro.minevid.dtlTraders.guis.gui;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.ClickMethod;
import com.zalroro.minevid.dtlTraders.guis.GUISession;
import com.zalroro.minevid.dtlTraders.guis.Selector;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.utils.TimeUtils;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TradeGUI extends AGUI {

	/**
	 * Display name, with & color codes translated when loaded from config; it titles the editing
	 * view and is the fallback for getShopTitle.
	 */
	private String shopName;
	private String shopTitle;
	/**
	 * Ordered pages; a session's page index points into this list, so valid indices run from 0 to
	 * size - 1.
	 */
	private List<TradeGUIPage> pages;
	/**
	 * Saved by toConfig and set only by fromConfig; getShopCommand answers none whatever this
	 * holds.
	 */
	private String shopCommand = "none";
	private String shopPermission = "none";
	/**
	 * Mode every new session starts in; it must be buy, sell or trade for TradeGUIPage.getItems to
	 * find an array.
	 */
	private String defaultShop = "buy";
	/**
	 * Mode flags, also passed to AGUI; the shop selector cycles only through modes whose flag is
	 * true.
	 */
	private boolean buyShopEnabled = true;
	private boolean sellShopEnabled = true;
	private boolean tradeShopEnabled = true;
	// Page and shop selectors
	private Selector backSelector, nextSelector, exitSelector;
	private Selector shopSelector;
	/**
	 * Lore formats with & codes translated; getPriceFormat uses the sell one for every mode but
	 * buy.
	 */
	private String buyPriceFormat, sellPriceFormat;
	/**
	 * This shop's pages by name. A later page with the same name replaces the earlier entry.
	 */
	private Map<String, TradeGUIPage> pageWithNames = new HashMap<String, TradeGUIPage>();
	private boolean discountEnabled;
	private int discountDurationSeconds;
	private double discountPercentage;
	private double discountPrice;
	private String discountStart = TimeUtils.serialize(LocalDateTime.now());
	private String discountEnd;

	/**
	 * fromConfig and setLoggingEnabled force this to false, so only the public constructor can
	 * store true, and toConfig saves whatever is held.
	 */
	private boolean loggingEnabled;
	/**
	 * False unless the config sets close-after-purchase or the setter is called.
	 */
	private boolean closeAfterPurchase;
	
	/**
	 * The pages list is kept by reference, so a later addPage grows the caller's list too.
	 */
	public TradeGUI(Main plugin, String shopName, java.util.List<TradeGUIPage> pages, String shopPermission,
			String defaultShop, boolean buyShopEnabled, boolean sellShopEnabled, boolean tradeShopEnabled, boolean loggingEnabled) {
		super(plugin, shopPermission, buyShopEnabled, sellShopEnabled, tradeShopEnabled);
		this.shopName = shopName;
		this.pages = pages;
		this.shopPermission = shopPermission;
		this.defaultShop = defaultShop;
		this.buyShopEnabled = buyShopEnabled;
		this.sellShopEnabled = sellShopEnabled;
		this.tradeShopEnabled = tradeShopEnabled;
		this.loggingEnabled = loggingEnabled;
		loadDefaults();
	}

	/**
	 * Used only by fromConfig: it starts from the field defaults (no permission, all modes on, buy
	 * first) and has no page list until fromConfig assigns one.
	 */
	private TradeGUI(Main plugin) {
		super(plugin, "none", true, true, true);
		loadDefaults();
	}

	/**
	 * A blank shop with all three modes on, buy first, logging off, and one 54-slot page named
	 * Page 0; addPage succeeds here because the list starts empty.
	 */
	public static TradeGUI createNew(Main plugin) {
		TradeGUI tradeGui = new TradeGUI(plugin, "New Shop", new ArrayList<TradeGUIPage>(), "none", "buy", true, true, true, false);
		tradeGui.addPage(54);
		return tradeGui;
	}
	
	public static TradeGUI fromConfig(Main plugin, ConfigurationSection conf, boolean isOldVersion) {
		TradeGUI gui = new TradeGUI(plugin);
		// title is read without a contains check, so every saved shop section must have it.
		gui.shopName = ChatColor.translateAlternateColorCodes('&', conf.getString("title"));
		if (conf.contains("shop-title")) gui.shopTitle = ChatColor.translateAlternateColorCodes('&', conf.getString("shop-title"));
		if (conf.contains("close-after-purchase")) gui.closeAfterPurchase = conf.getBoolean("close-after-purchase");
		if (conf.contains("command")) gui.shopCommand = conf.getString("command");
		// setPermission passes the value on to AGUI so both copies agree.
		if (conf.contains("permission")) {
			gui.shopPermission = conf.getString("permission");
			gui.setPermission(gui.shopPermission);
		}
		if (conf.contains("default-shop")) gui.defaultShop = conf.getString("default-shop");
		if (conf.contains("buy-shop-enabled")) {
			gui.buyShopEnabled = conf.getBoolean("buy-shop-enabled");
			gui.setBuyShopEnabled(gui.buyShopEnabled);
		}
		if (conf.contains("sell-shop-enabled")) {
			gui.sellShopEnabled = conf.getBoolean("sell-shop-enabled");
			gui.setSellShopEnabled(gui.sellShopEnabled);
		}
		if (conf.contains("trade-shop-enabled")) {
			gui.tradeShopEnabled = conf.getBoolean("trade-shop-enabled");
			gui.setTradeShopEnabled(gui.tradeShopEnabled);
		}
		if (conf.contains("logging-enabled")) {
			gui.loggingEnabled = conf.getBoolean("logging-enabled");
			gui.setLoggingEnabled(gui.loggingEnabled);
		}
		// Whatever the config says, a loaded shop ends with logging off.
		if (gui.loggingEnabled) {
			gui.loggingEnabled = false;
			gui.setLoggingEnabled(false);
		}
		// Maps each loaded page to the index parsed from its key; used to reject repeats and to
		// sort.
		Map<TradeGUIPage, Integer> indexedPages = new HashMap<TradeGUIPage, Integer>();
		for (String pageStr : conf.getConfigurationSection("pages").getKeys(false)) {
			try {
				// Keys look like page-N, so page-3 gives 3; a key with no number after page- makes
				// this throw, and the catch logs and skips it.
				int pageIndex = Integer.parseInt(pageStr.substring("page-".length(), pageStr.length()));
				// Keys page-1 and page-01 both parse to 1, so the second one met is rejected here.
				if (indexedPages.containsValue(pageIndex)) {
					throw new IllegalStateException("Duplicate index " + pageIndex);
				} else if (pageIndex < 0) {
					throw new IllegalStateException("Negative index " + pageIndex);
				}
				TradeGUIPage page = TradeGUIPage.fromConfig(plugin, gui, conf.getConfigurationSection("pages." + pageStr), isOldVersion);
				// An unnamed page takes its key, such as page-0, as its name so it still gets an
				// entry in the name map.
				if (page.getPageName().isEmpty()) {
					page.setPageName(pageStr);
				}
				if (page.getPagePermission() == null) {
					page.setPagePermission("");
				}
				indexedPages.put(page, pageIndex);
				// Only pages that loaded without an exception reach both collections.
				gui.pageWithNames.put(page.getPageName(), page);
			} catch (Exception e) {
				plugin.getLogger().warning("Invalid page format '" + pageStr + "': " + e);
				e.printStackTrace();
			}
		}
		List<TradeGUIPage> pages = new ArrayList<>(indexedPages.keySet());
		// Orders pages by parsed index, so keys page-2 and page-0 end up as 0 then 2; the
		// subtraction cannot overflow because negative indices were rejected.
		pages.sort(new Comparator<TradeGUIPage>() {
			@Override
			public int compare(TradeGUIPage o1, TradeGUIPage o2) {
				return indexedPages.get(o1) - indexedPages.get(o2);
			}
		});
		// The lowest-indexed page is the one kept; with page-0 and page-5, page-5 leaves the list
		// but stays in pageWithNames.
		while (pages.size() > 1) { // Remove additional pages (only 1 page for free version)
			pages.remove(1);
		}
		gui.pages = pages;
		// With no valid pages, one empty 54-slot page is added so checkPageIndex(0) passes.
		if (gui.pages.isEmpty())
			gui.addPage(54);
		return gui;
	}

	/**
	 * Reads the plugin's shared config, so every shop gets the same back, next, exit and shop
	 * selectors; the shop selector is built for the buy, sell and trade modes.
	 */
	private void loadDefaults() {
		this.backSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.back"));
		this.nextSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.next"));
		this.exitSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("page-selectors.exit"));
		this.shopSelector = Selector.getByConfig(plugin, plugin.getConfig().getConfigurationSection("shop-selectors"), "buy", "sell", "trade");
		this.buyPriceFormat = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("buy-price-format"));
		this.sellPriceFormat = ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("sell-price-format"));
	}
	
	/**
	 * Builds a preview for an editor: a throwaway session flagged as editing renders the page
	 * under shopName, back and next selectors are added by position, and the exit and shop
	 * selectors always, even when only one mode is on.
	 */
	public ItemStack[] generateInventoryForEditing(Player player, int pageIndex, String shopMode) {
		checkPageIndex(pageIndex);
		TradeGUISession dummySession = new TradeGUISession(player, this, pageIndex, shopMode);
		dummySession.isEditing = true;
		dummySession.shopMode = shopMode;
		Inventory inv = pages.get(pageIndex).generateInventory(dummySession, shopName);
		// Next appears only when a later page exists, so a single-page shop never shows it.
		if (pageIndex < pages.size() - 1)
			nextSelector.insert(inv, true);
		// Back appears on every page after the first.
		if (pageIndex == pages.size() || pageIndex > 0)
			backSelector.insert(inv, true);
		exitSelector.insert(inv, true);
		shopSelector.insert(inv, shopMode);
		return inv.getContents();
	}
	
	@Override
	public void onClick(GUISession session, int slot, ClickMethod clickMethod) {
		TradeGUISession tradeSession = (TradeGUISession) session;
		int pageIndex = tradeSession.getPageIndex();
		checkPageIndex(pageIndex);
		TradeGUIPage page = pages.get(pageIndex);
		if (exitSelector.isInSlot(page.getSize(), slot)) {
			session.getPlayer().closeInventory();
			return;
		} else if (shopSelector.isInSlot(page.getSize(), slot)) {
			Inventory inv = session.getPlayer().getOpenInventory().getTopInventory();
			// Left click steps forward through buy, sell, trade and back to buy, skipping disabled
			// modes; the current mode is read from the clicked selector item, not from the
			// session. Example: on sell with trade off and buy on, the mode becomes buy; with only
			// the current mode on, it stays.
			if (clickMethod.equals(ClickMethod.LEFT)) {
				switch (shopSelector.getMode(inv.getItem(slot))) {
				case "buy":
					if (!isSellShopEnabled() && !isTradeShopEnabled()) {
						tradeSession.shopMode = "buy";
						break;
					} else if (isSellShopEnabled()) {
						tradeSession.shopMode = "sell";
						break;
					} else if (isTradeShopEnabled()) {
						tradeSession.shopMode = "trade";
					}
					break;
				case "sell":
					if (!isTradeShopEnabled() && !isBuyShopEnabled()) {
						tradeSession.shopMode = "sell";
						break;
					} else if (isTradeShopEnabled()) {
						tradeSession.shopMode = "trade";
						break;
					} else if (isBuyShopEnabled()) {
						tradeSession.shopMode = "buy";
					}
					break;
				case "trade":
					if (!isBuyShopEnabled() && !isSellShopEnabled()) {
						tradeSession.shopMode = "trade";
						break;
					} else if (isBuyShopEnabled()) {
						tradeSession.shopMode = "buy";
						break;
					} else if (isSellShopEnabled()) {
						tradeSession.shopMode = "sell";
					}
					break;
				default:
					break;
				}
			} else if (clickMethod.equals(ClickMethod.RIGHT)) {
				switch (shopSelector.getMode(inv.getItem(slot))) {
				case "buy":
					if (!isSellShopEnabled() && !isTradeShopEnabled()) {
						tradeSession.shopMode = "buy";
						break;
					} else if (isTradeShopEnabled()) {
						tradeSession.shopMode = "trade";
						break;
					} else if (isSellShopEnabled()) {
						tradeSession.shopMode = "sell";
					}
					break;
				case "sell":
					if (!isTradeShopEnabled() && !isBuyShopEnabled()) {
						tradeSession.shopMode = "sell";
						break;
					} else if (isBuyShopEnabled()) {
						tradeSession.shopMode = "buy";
						break;
					} else if (isTradeShopEnabled()) {
						tradeSession.shopMode = "trade";
					}
					break;
				case "trade":
					if (!isBuyShopEnabled() && !isSellShopEnabled()) {
						tradeSession.shopMode = "trade";
						break;
					} else if (isSellShopEnabled()) {
						tradeSession.shopMode = "sell";
						break;
					} else if (isBuyShopEnabled()) {
						tradeSession.shopMode = "buy";
					}
					break;
				default:
					break;
				}
			}
			// Runs for every click on the selector, including one that changed nothing, redrawing
			// the open top inventory with the session's mode before reopening the same page.
			Utils.updateInventory(inv, generateInventory(session));
			open(session.getPlayer(), pageIndex);
			return;
		}
		// The page checks the slot range and picks the item from the array for the session's mode.
		page.onClick(tradeSession, slot, clickMethod);
	}

	@Override
	public Inventory generateInventory(GUISession session) {
		TradeGUISession tradeSession = (TradeGUISession) session;
		int pageIndex = tradeSession.getPageIndex();
		checkPageIndex(pageIndex);
		Inventory inv = pages.get(pageIndex).generateInventory(tradeSession, getShopTitle() + " - " +pages.get(pageIndex).getPageName() + " - " +tradeSession.shopMode);
		exitSelector.insert(inv, true);
		// The shop selector is shown only when at least two modes are on, since with one mode
		// there is nothing to switch to.
		if ((isBuyShopEnabled() && isSellShopEnabled()) || 
				(isBuyShopEnabled() && isTradeShopEnabled()) || 
				(isSellShopEnabled() && isTradeShopEnabled()) || 
				(isBuyShopEnabled() && isSellShopEnabled() && isTradeShopEnabled())) {
			shopSelector.insert(inv, tradeSession.shopMode);
		}
		return inv;
	}

	@Override
	protected GUISession generateSession(Player player, int pageIndex) {
		return new TradeGUISession(player, this, pageIndex, defaultShop);
	}

	/**
	 * Throws as soon as one page exists, so it only fills an empty shop; the new page gets empty
	 * arrays of the given size, no permission, and the name Page plus the count before adding, so
	 * Page 0.
	 */
	public TradeGUIPage addPage(int size) {
		if (pages.size() >= 1)
			throw new UnsupportedOperationException(
					"Multiple pages are only available in the premium version");
		TradeGUIPage newPage = new TradeGUIPage(this, size, new AGUIItem[size], new AGUIItem[size], new AGUIItem[size], "", "");
		newPage.setPageName("Page " + pages.size());
		newPage.setPagePermission("");
		pages.add(newPage);
		pageWithNames.put(newPage.getPageName(), newPage);
		return newPage;
	}

	/**
	 * Also drops the page's name from the shop's page map.
	 */
	public void removePage(int pageIndex) {
		// An out-of-range index makes get throw before the name map is touched.
		TradeGUIPage page = pages.get(pageIndex);
		pageWithNames.remove(page.getPageName());
		pages.remove(pageIndex);
	}

	/**
	 * Accepts only 0 to pages.size() - 1; with one page, only 0 passes.
	 */
	private void checkPageIndex(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= pages.size())
			throw new IllegalArgumentException("Page out of range! (" + pageIndex + ")");
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String name) {
		this.shopName = name;
	}

	/**
	 * The title the shop view shows. It is the name until one is set.
	 */
	public String getShopTitle() {
		return shopTitle != null ? shopTitle : shopName;
	}

	public void setShopTitle(String shopTitle) {
		this.shopTitle = shopTitle;
	}

	public boolean isCloseAfterPurchaseEnabled() {
		return closeAfterPurchase;
	}

	public void setCloseAfterPurchase(boolean closeAfterPurchase) {
		this.closeAfterPurchase = closeAfterPurchase;
	}

	/**
	 * Read-only view; changes go through addPage, removePage or setPages.
	 */
	public List<TradeGUIPage> getPages() {
		return Collections.unmodifiableList(pages);
	}

	/**
	 * Replaces the list without rebuilding pageWithNames, which getPageWithNames refills only when
	 * it is empty.
	 */
	public void setPages(List<TradeGUIPage> pages) {
		this.pages = pages;
	}

	public TradeGUIPage getPage(int pageIndex) {
		return pages.get(pageIndex);
	}

	public int getPageAmount() {
		return pages.size();
	}

	/**
	 * Answers none whatever shopCommand holds, and setShopCommand always throws.
	 */
	public String getShopCommand() {
		return "none";
	}

	public void setShopCommand(String shopCommand) {
		throw new UnsupportedOperationException(
				"Shop commands are only available in the premium version");
	}
	
	public String getShopPermission() {
		return shopPermission;
	}

	/**
	 * Updates both this copy and AGUI's through setPermission.
	 */
	public void setShopPermission(String shopPermission) {
		this.shopPermission = shopPermission;
		this.setPermission(shopPermission);
	}

	public String getDefaultShop() {
		return defaultShop;
	}

	public void setDefaultShop(String defaultShop) {
		this.defaultShop = defaultShop;
	}

	@Override
	public boolean isBuyShopEnabled() {
		return buyShopEnabled;
	}

	@Override
	public void setBuyShopEnabled(boolean buyShopEnabled) {
		this.buyShopEnabled = buyShopEnabled;
	}

	@Override
	public boolean isSellShopEnabled() {
		return sellShopEnabled;
	}

	@Override
	public void setSellShopEnabled(boolean sellShopEnabled) {
		this.sellShopEnabled = sellShopEnabled;
	}
	
	@Override
	public boolean isTradeShopEnabled() {
		return tradeShopEnabled;
	}

	@Override
	public void setTradeShopEnabled(boolean tradeShopEnabled) {
		this.tradeShopEnabled = tradeShopEnabled;
	}
	
	public Selector getBackSelector() {
		return backSelector;
	}

	public Selector getNextSelector() {
		return nextSelector;
	}

	public Selector getExitSelector() {
		return exitSelector;
	}

	public Selector getShopSelector() {
		return shopSelector;
	}
	
	/**
	 * Any mode other than buy, trade included, gets the sell format.
	 */
	public String getPriceFormat(String shopMode) {
		return shopMode.equals("buy") ? buyPriceFormat : sellPriceFormat;
	}

	/**
	 * Answers false whatever the field holds, and setLoggingEnabled stores false for any argument.
	 */
	public boolean isLoggingEnabled() {
		return false;
	}

	public void setLoggingEnabled(boolean loggingEnabled) {
		this.loggingEnabled = false;
	}

	public boolean isConfirmationWindowEnabled() {
		// The confirmation window is a premium feature, so it is never enabled.
		return false;
	}

	/**
	 * Writes the stored fields, so the command and logging values are saved as held, not as their
	 * getters report; pages go under page-0, page-1 and so on by list position, the key form
	 * fromConfig parses back.
	 */
	public void toConfig(ConfigurationSection conf) {
		conf.set("title", shopName.replace("\ufffd", "&"));
		conf.set("command", shopCommand);
		conf.set("permission", shopPermission);
		conf.set("default-shop", defaultShop);
		conf.set("buy-shop-enabled", buyShopEnabled);
		conf.set("sell-shop-enabled", sellShopEnabled);
		conf.set("trade-shop-enabled", tradeShopEnabled);
		conf.set("logging-enabled", loggingEnabled);
		// Turns section-sign color codes back into & codes, undoing the translation done on load;
		// with no title set the key is skipped, so getShopTitle keeps falling back to the name.
		if (shopTitle != null) conf.set("shop-title", shopTitle.replace("\u00a7", "&"));
		conf.set("close-after-purchase", closeAfterPurchase);
		for (int pageIndex = 0; pageIndex < pages.size(); pageIndex++) {
			pages.get(pageIndex).toConfig(conf.createSection("pages.page-" + pageIndex));
		}
	}
	
	/**
	 * The map is filled from this shop's pages only when it is empty.
	 */
	public Map<String, TradeGUIPage> getPageWithNames() {
		if (pageWithNames.isEmpty()) {
			for (TradeGUIPage page : this.pages) {
				pageWithNames.put(page.getPageName(), page);
			}
		}
		// Returns the live map, so a caller's changes show up in the shop.
		return pageWithNames;
	}

}
