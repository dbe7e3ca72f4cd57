/*
 * Handles the /dtltraders command by dispatching on the first argument to subcommands. These show
 * help, report or flip a shop's buy, sell and trade modes, open shop and page editors, create,
 * delete and list shops, reload the plugin and print version details. Player senders are handled
 * first, with each subcommand gated by the plugin's permission handler and errors sent as
 * configured message keys through Utils. Console senders reach a smaller set (help, toggle,
 * delete, list, reload) with no permission checks and fixed English replies. Shop lookup, saving
 * and deletion all go through the plugin's GUI list service, and menus open through the shop edit
 * and trait edit services.
 */
package com.zalroro.minevid.dtlTraders.commands;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.guiservices.ShopEditService;
import com.zalroro.minevid.dtlTraders.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command executor that keeps the plugin instance so each call can reach its permission handler,
 * message helper data and services.
 */
public class DtlTradersCMD implements CommandExecutor {

    private final Main plugin;

    /**
     * The plugin is stored once, but every service is fetched from it with a getter at the moment
     * a subcommand runs rather than cached in fields here.
     */
    public DtlTradersCMD(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Every path returns true, so Bukkit never falls back to printing the usage text from the
     * plugin description; all usage hints and errors are sent by this method itself. The player
     * block ends with its own return, so the console section below is reached only by senders that
     * are not players.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if(sender instanceof Player){
            Player player = (Player) sender;
            // Checking for zero arguments first also guarantees that every later args[0] read has
            // at least one element to index.
            if (args.length == 0) {

                // Help is the only no-argument path and still has its own permission; a denied
                // player gets the configured no-permission message and no help lines.
                if (!plugin.getPermissions().hasPermission(player, "commands.help")) {
                    Utils.sendPlayerMessage(player, "General.no-permission");
                    return true;
                }
                sender.sendMessage(ChatColor.BLUE + "dtlTraders help:");
                sender.sendMessage(ChatColor.YELLOW + "/dtltraders trait" + ChatColor.GOLD + " - Open the trait (One GUI)");
                sender.sendMessage("");
                sender.sendMessage(ChatColor.BLUE + "List of commands instead of using the \"ONE GUI\":");
                sender.sendMessage(ChatColor.YELLOW + "/dtltraders edit [shop]" + ChatColor.GOLD + " - Edit a shop GUI");
                sender.sendMessage(ChatColor.YELLOW + "/dtltraders create <shop name>" + ChatColor.GOLD + " - Create a shop GUI");
                sender.sendMessage(ChatColor.YELLOW + "/dtltraders delete <shop name>" + ChatColor.GOLD + " - Delete a shop GUI");
                sender.sendMessage(ChatColor.YELLOW + "/dtltraders list" + ChatColor.GOLD + " - List all shop GUIs");
                sender.sendMessage(ChatColor.YELLOW + "/dtltraders reload" + ChatColor.GOLD + " - Reloads the plugin configuration files");
                sender.sendMessage(ChatColor.YELLOW + "/dtltraders info" + ChatColor.GOLD + " - Link en details about the plugin and support");
                sender.sendMessage(ChatColor.YELLOW + "/dtltraders toggle <shop name>" + ChatColor.GOLD + " - Shows the status of the shops");
                sender.sendMessage(ChatColor.YELLOW + "/dtltraders toggle <shop name> <shop type>" + ChatColor.GOLD + " - Toggles the type shop (buy, sell, trade)");

                return true;
            }

            // The permission check runs before the argument count is examined, so a denied player
            // never sees the usage reply; two arguments report the shop's state, three flip one
            // mode.
            if (args[0].equalsIgnoreCase("toggle")) {
                if (!plugin.getPermissions().hasPermission(player, "commands.toggle")) {
                    Utils.sendPlayerMessage(player, "General.no-permission");
                    return true;
                }
                // Exactly three arguments: args[1] is the shop name and args[2] the mode; four or
                // more fall through to the insufficient-arguments reply below.
                if (args.length == 3) {
                    String shopName = args[1];
                    String shopType = args[2];
                    // Get the shop GUI by name
                    AGUI gui = plugin.getGuiListService().getGUI(shopName);
                    if (gui == null) {
                        // The message key's %input% placeholder is filled with the shop name
                        // exactly as typed.
                        Utils.sendPlayerMessage(player, "Errors.invalid-gui-name", "%input%", args[1]);
                        return true;
                    }
                    // A name can resolve to a GUI that is not a TradeGUI; only TradeGUI has the
                    // three mode flags, so other kinds are rejected before the cast.
                    if (!(gui instanceof TradeGUI)) {
                        Utils.sendPlayerMessage(player, "Errors.not-a-shop-gui", "%input%", args[1]);
                        return true;
                    }
                    TradeGUI tradeGui = (TradeGUI) gui;
                    // Mode matching ignores case, since the text is lower-cased first; "BUY",
                    // "Buy" and "buy" all reach the first case.
                    switch(shopType.toLowerCase()){
                        case "buy":
                            // Each case flips the flag, reads it back for the reply so the message
                            // shows the new state, then saves; a buy mode that was enabled becomes
                            // disabled and the player sees DISABLED.
                            tradeGui.setBuyShopEnabled(!tradeGui.isBuyShopEnabled());
                            sender.sendMessage(ChatColor.GRAY + "Buy shop " + ((tradeGui.isBuyShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                            // The shop is passed to saveGUI only after its flag has changed; the
                            // unknown-mode case below saves nothing.
                            plugin.getGuiListService().saveGUI(tradeGui);
                            return true;
                        case "sell":
                            tradeGui.setSellShopEnabled(!tradeGui.isSellShopEnabled());
                            sender.sendMessage(ChatColor.GRAY + "Sell shop " + ((tradeGui.isSellShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                            plugin.getGuiListService().saveGUI(tradeGui);
                            return true;
                        case "trade":
                            tradeGui.setTradeShopEnabled(!tradeGui.isTradeShopEnabled());
                            sender.sendMessage(ChatColor.GRAY + "Trade shop " + ((tradeGui.isTradeShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                            plugin.getGuiListService().saveGUI(tradeGui);
                            return true;
                        default:
                            // An unrecognised mode leaves all three flags untouched.
                            sender.sendMessage(ChatColor.RED + "Choose the right type! (Buy, Sell, Trade)");
                            return true;
                    }

                }else if(args.length == 2){
                    // With two arguments the three flags are only read and printed, never changed
                    // or saved.
                    String shopName = args[1];
                    // Get the shop GUI by name
                    AGUI gui = plugin.getGuiListService().getGUI(shopName);
                    if (gui == null) {
                        Utils.sendPlayerMessage(player, "Errors.invalid-gui-name", "%input%", args[1]);
                        return true;
                    }
                    if (!(gui instanceof TradeGUI)) {
                        Utils.sendPlayerMessage(player, "Errors.not-a-shop-gui", "%input%", args[1]);
                        return true;
                    }
                    TradeGUI tradeGui = (TradeGUI) gui;
                    sender.sendMessage(ChatColor.GOLD + tradeGui.getShopName() + " shops status:");
                    sender.sendMessage(ChatColor.GRAY + "Buy shop: " + ((tradeGui.isBuyShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                    sender.sendMessage(ChatColor.GRAY + "Sell shop: " + ((tradeGui.isSellShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                    sender.sendMessage(ChatColor.GRAY + "Trade shop: " + ((tradeGui.isTradeShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                    return true;
                }else{
                    // Reached with only the subcommand word or with more than three arguments.
                    sender.sendMessage("Insufficient arguments");
                    return true;
                }
            }

            // Edit has three forms: shop plus page opens that page's settings, shop alone opens
            // the shop editor, and anything else opens a picker whose choice opens the shop
            // editor.
            if (args[0].equalsIgnoreCase("edit")) {

                if (!plugin.getPermissions().hasPermission(player, "commands.edit")) {
                    Utils.sendPlayerMessage(player, "General.no-permission");
                    return true;
                }

                // If a page number is given, edit that page's settings; otherwise open the shop editor.
                if (args.length == 3) {
                    // Get the shop name and page number
                    String shopName = args[1];
                    // Pages are indexed from zero, as the clamp below shows by capping at page
                    // count minus one; non-numeric text makes parseInt throw into the catch
                    // further down.
                    String pageNumberText = args[2];
                    try {
                        int pageNumber = Integer.parseInt(pageNumberText);


                        // Get the shop GUI by name
                        AGUI gui = plugin.getGuiListService().getGUI(shopName);
                        if (gui == null) {
                            Utils.sendPlayerMessage(player, "Errors.invalid-gui-name", "%input%", args[1]);
                            return true;
                        }
                        if (gui instanceof TradeGUI) {
                            TradeGUI tradeGui = (TradeGUI) gui;
                            // Cap the page number at the last page
                            if (tradeGui.getPageAmount() <= pageNumber) {
                                // Any number at or past the page count is clamped to the last
                                // index: with 3 pages, inputs 3 and 7 both become 2, while 1 stays
                                // 1.
                                pageNumber = tradeGui.getPageAmount() - 1;
                            }
                            // Open the edit page GUI
                            TradeGUIPage page = tradeGui.getPage(pageNumber);
                            plugin.getShopEditService().editPageSettings(player, tradeGui, page, 0, 0, 0);
                            return true;
                        }else{
                            Utils.sendPlayerMessage(player, "Errors.not-a-shop-gui", "%input%", args[1]);
                            return true;
                        }

                    } catch (Exception e) {
                        // Any exception in this form, including NumberFormatException from the
                        // page text, ends here with a stack trace on the console and no message to
                        // the player.
                        e.printStackTrace();
                        return true;
                    }
                } else if (args.length == 2) {
                    // Get the shop GUI by name
                    AGUI gui = plugin.getGuiListService().getGUI(args[1]);
                    if (gui == null) {
                        Utils.sendPlayerMessage(player, "Errors.invalid-gui-name", "%input%", args[1]);
                        return true;
                    }
                    if (!(gui instanceof TradeGUI)) {
                        Utils.sendPlayerMessage(player, "Errors.not-a-shop-gui", "%input%", args[1]);
                        return true;
                    }
                    TradeGUI tradeGui = (TradeGUI) gui;
                    // Open the edit shop GUI
                    plugin.getShopEditService().editShop(player, 0, tradeGui);
                } else {
                    // Reached with one argument or with more than three. The Class array names
                    // TradeGUI as the kind of GUI the menu should offer, and the callback's cast
                    // to TradeGUI depends on the menu honouring that list.
                    plugin.getShopEditService().selectShop(player, new ShopEditService.GUICallback() {
                        @Override
                        public void callback(String guiName, AGUI gui) {
                            TradeGUI tradeGui = (TradeGUI) gui;
                            // Open the edit shop GUI
                            plugin.getShopEditService().editShop(player, 0, tradeGui);
                        }
                    }, 0, new Class[]{TradeGUI.class});
                }
                // Reached after the shop editor opens or the picker is shown; the three-argument
                // form has already returned inside its try block.
                return true;
            }

            // Only args[1] becomes the shop name, so a multi-word name keeps just its first word
            // and any further arguments are ignored.
            if (args[0].equalsIgnoreCase("create")) {
                if (!plugin.getPermissions().hasPermission(player, "commands.create")) {
                    Utils.sendPlayerMessage(player, "General.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /dtltraders create <shop name>");
                    return true;
                }
                String shopName = args[1];
                // Rejects a name that already resolves to any GUI, not only a shop, so the save
                // below never replaces an existing entry.
                if (plugin.getGuiListService().getGUI(shopName) != null) {
                    Utils.sendPlayerMessage(player, "Shop.shop-already-created", "%input%", args[1]);
                    return true;
                }
                // The new shop is named before saveGUI and saved before the editor opens, so the
                // editor receives the same object just passed to saveGUI under that name.
                TradeGUI newShop = TradeGUI.createNew(plugin);
                newShop.setShopName(shopName);
                plugin.getGuiListService().saveGUI(shopName, newShop);
                plugin.getShopEditService().editShop(player, 0, newShop);

                // Sent after the editor has been opened; %shop% is filled with the typed name.
                Utils.sendPlayerMessage(player, "Shop.shop-created", "%shop%", args[1]);
                return true;
            }

            if (args[0].equalsIgnoreCase("delete")) {
                if (!plugin.getPermissions().hasPermission(player, "commands.delete")) {
                    Utils.sendPlayerMessage(player, "General.no-permission");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /dtltraders delete <shop name>");
                    return true;
                }
                String shopName = args[1];
                // A name that resolves to nothing is reported and no save is made.
                if (plugin.getGuiListService().getGUI(shopName) == null) {
                    Utils.sendPlayerMessage(player, "Shop.could-not-find-shop", "%input%", args[1]);
                    return true;
                }
                // Deletion is requested by passing null as the GUI under that name, through the
                // same saveGUI call that create uses; no separate remove method is called.
                plugin.getGuiListService().saveGUI(shopName, null);
                Utils.sendPlayerMessage(player, "Shop.shop-deleted", "%shop%", args[1]);
                return true;
            }

            if (args[0].equalsIgnoreCase("list")) {

                if (!plugin.getPermissions().hasPermission(player, "commands.list")) {
                    Utils.sendPlayerMessage(player, "General.no-permission");
                    return true;
                }
                sender.sendMessage(ChatColor.YELLOW + "All shop GUIs:");
                // Emptiness is tested on getGUIs, while the printed names are the keys of
                // getGUIsWithNames, one per line in that map's iteration order, each with a
                // leading space.
                if (plugin.getGuiListService().getGUIs().isEmpty()) {
                    sender.sendMessage(ChatColor.RED + "None.");
                } else {
                    for (String guiName : plugin.getGuiListService().getGUIsWithNames().keySet()) {
                        sender.sendMessage(ChatColor.GOLD + " " + guiName);
                    }
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("trait")) {

                if (!plugin.getPermissions().hasPermission(player, "commands.trait")) {
                    Utils.sendPlayerMessage(player, "General.no-permission");
                    return true;
                }

                // Check if the citizens hook is available.
                if (plugin.getCitizensHook() == null) {
                    // A null Citizens hook blocks the trait menu, which is opened only when the
                    // hook is present.
                    player.sendMessage(ChatColor.RED + "Citizens is not installed!");
                    return true;
                }

                // Open the trait selection menu for a Player.
                plugin.getTraitEditService().openTraitEditGUI(player);
                return true;
            }

            if (args[0].equalsIgnoreCase("reload")) {

                if (!plugin.getPermissions().hasPermission(player, "commands.reload")) {
                    Utils.sendPlayerMessage(player, "General.no-permission");
                    return true;
                }
                // Any exception from reload is caught so the command still returns true; the
                // success line is skipped and the sender sees the exception's toString, which
                // holds its class name and message.
                try {
                    plugin.reload();
                    sender.sendMessage(ChatColor.GREEN + "Successfully reloaded dtlTraders.");
                } catch (Exception e) {
                    sender.sendMessage(ChatColor.RED + "Error reloading dtlTraders: " + e.toString());
                    sender.sendMessage(ChatColor.RED + "Check the console for more info.");
                }
                return true;
            }

            if (args[0].equalsIgnoreCase("info")) {

                if (!plugin.getPermissions().hasPermission(player, "commands.info")) {
                    Utils.sendPlayerMessage(player, "General.no-permission");
                    return true;
                }

                // These lines go to the player only; the page and contact lines are fixed strings.
                player.sendMessage(ChatColor.YELLOW + "[Plugin webpages]");
                player.sendMessage(ChatColor.GRAY + "dtlTraders: " + ChatColor.GOLD + ChatColor.UNDERLINE + "www.vendor.example/dtlTraders");
                player.sendMessage(ChatColor.GRAY + "dtlTradersPlus: " + ChatColor.GOLD + ChatColor.UNDERLINE + "www.vendor.example/dtlTradersplus");
                player.sendMessage(ChatColor.YELLOW + "[Support and Community]");
                player.sendMessage(ChatColor.GRAY + "Discord: " + ChatColor.GOLD + ChatColor.UNDERLINE + "www.vendor.example/Discord");
                player.sendMessage(ChatColor.GRAY + "Mail: " + ChatColor.GOLD + ChatColor.UNDERLINE + "Support@vendor.example");
                player.sendMessage(ChatColor.YELLOW + "[Versions]");
                // The plugin version and premium flag are constants here, not read from the
                // plugin description.
                player.sendMessage(ChatColor.GRAY + "Plugin: " + ChatColor.BLUE + Main.VERSION);
                // The server version and the java.version system property are read when the
                // command runs, unlike the plugin version constant.
                player.sendMessage(ChatColor.GRAY + "Server: " + ChatColor.BLUE + plugin.getServer().getVersion());
                player.sendMessage(ChatColor.GRAY + "Premium version: " + ChatColor.BLUE + false);
                sender.sendMessage(ChatColor.GRAY + "Java version: " + ChatColor.BLUE + System.getProperty("java.version"));

                return true;
            }

            // An unrecognised first argument from a player ends here with no message; the
            // invalid-arguments reply at the end is sent only to non-player senders.
            return true;
        }

        // CONSOLE COMMANDS

        if (args.length == 0) {
            // Same help text as the player branch, but shown without any permission check.
            sender.sendMessage(ChatColor.BLUE + "dtlTraders help:");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders trait" + ChatColor.GOLD + " - Open the trait (One GUI)");
            sender.sendMessage("");
            sender.sendMessage(ChatColor.BLUE + "List of commands instead of using the \"ONE GUI\":");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders edit [shop]" + ChatColor.GOLD + " - Edit a shop GUI");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders create <shop name>" + ChatColor.GOLD + " - Create a shop GUI");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders delete <shop name>" + ChatColor.GOLD + " - Delete a shop GUI");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders list" + ChatColor.GOLD + " - List all shop GUIs");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders reload" + ChatColor.GOLD + " - Reloads the plugin configuration files");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders info" + ChatColor.GOLD + " - Link en details about the plugin and support");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders toggle <shop name>" + ChatColor.GOLD + " - Shows the status of the shops");
            sender.sendMessage(ChatColor.YELLOW + "/dtltraders toggle <shop name> <shop type>" + ChatColor.GOLD + " - Toggles the type shop (buy, sell, trade)");

            return true;
        }

        // Same flow as the player toggle, without a permission check and with fixed English
        // replies instead of configured message keys.
        if (args[0].equalsIgnoreCase("toggle")) {
            if (args.length == 3) {
                String shopName = args[1];
                String shopType = args[2];
                // Get the shop GUI by name
                AGUI gui = plugin.getGuiListService().getGUI(shopName);
                if (gui == null) {
                    sender.sendMessage(ChatColor.RED + "Invalid GUI name!");
                    return true;
                }
                if (!(gui instanceof TradeGUI)) {
                    sender.sendMessage(ChatColor.RED + "That is not a shop GUI!");
                    return true;
                }
                TradeGUI tradeGui = (TradeGUI) gui;
                switch(shopType.toLowerCase()){
                    case "buy":
                        // As in the player branch, the flag is flipped before the reply reads it
                        // and the shop is saved afterwards.
                        tradeGui.setBuyShopEnabled(!tradeGui.isBuyShopEnabled());
                        sender.sendMessage(ChatColor.GRAY + "Buy shop " + ((tradeGui.isBuyShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                        plugin.getGuiListService().saveGUI(tradeGui);
                        return true;
                    case "sell":
                        tradeGui.setSellShopEnabled(!tradeGui.isSellShopEnabled());
                        sender.sendMessage(ChatColor.GRAY + "Sell shop " + ((tradeGui.isSellShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                        plugin.getGuiListService().saveGUI(tradeGui);
                        return true;
                    case "trade":
                        tradeGui.setTradeShopEnabled(!tradeGui.isTradeShopEnabled());
                        sender.sendMessage(ChatColor.GRAY + "Trade shop " + ((tradeGui.isTradeShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                        plugin.getGuiListService().saveGUI(tradeGui);
                        return true;
                    default:
                        sender.sendMessage(ChatColor.RED + "Choose the right type! (Buy, Sell, Trade)");
                        return true;
                }

            }else if(args.length == 2){
                String shopName = args[1];
                // Get the shop GUI by name
                AGUI gui = plugin.getGuiListService().getGUI(shopName);
                if (gui == null) {
                    sender.sendMessage(ChatColor.RED + "Invalid GUI name!");
                    return true;
                }
                if (!(gui instanceof TradeGUI)) {
                    sender.sendMessage(ChatColor.RED + "That is not a shop GUI!");
                    return true;
                }
                TradeGUI tradeGui = (TradeGUI) gui;
                sender.sendMessage(ChatColor.GOLD + tradeGui.getShopName() + " shops status:");
                sender.sendMessage(ChatColor.GRAY + "Buy shop: " + ((tradeGui.isBuyShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                sender.sendMessage(ChatColor.GRAY + "Sell shop: " + ((tradeGui.isSellShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                sender.sendMessage(ChatColor.GRAY + "Trade shop: " + ((tradeGui.isTradeShopEnabled())? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED"));
                return true;
            }else{
                // Covers one argument and four or more, as in the player branch.
                sender.sendMessage("Insufficient arguments");
                return true;
            }
        }

        // Same null-save deletion as the player branch, with no permission gate and a fixed reply.
        if (args[0].equalsIgnoreCase("delete")) {
            if (args.length < 2) {
                sender.sendMessage(ChatColor.RED + "Usage: /dtltraders delete <shop name>");
                return true;
            }
            String shopName = args[1];
            if (plugin.getGuiListService().getGUI(shopName) == null) {
                sender.sendMessage(ChatColor.RED + "Couldn't find a shop with that name!");
                return true;
            }
            plugin.getGuiListService().saveGUI(shopName, null);
            sender.sendMessage(ChatColor.GREEN + "Successfully deleted that shop GUI!");
            return true;
        }

        // Output matches the player list exactly: the same header, the same empty check and the
        // same name keys.
        if (args[0].equalsIgnoreCase("list")) {
            sender.sendMessage(ChatColor.YELLOW + "All shop GUIs:");
            if (plugin.getGuiListService().getGUIs().isEmpty()) {
                sender.sendMessage(ChatColor.RED + "None.");
            } else {
                for (String guiName : plugin.getGuiListService().getGUIsWithNames().keySet()) {
                    sender.sendMessage(ChatColor.GOLD + " " + guiName);
                }
            }
            return true;
        }

        // Same reload handling as the player branch, with no permission gate; failures are
        // reported with the exception's toString.
        if (args[0].equalsIgnoreCase("reload")) {
            try {
                plugin.reload();
                sender.sendMessage(ChatColor.GREEN + "Successfully reloaded dtlTraders.");
            } catch (Exception e) {
                sender.sendMessage(ChatColor.RED + "Error reloading dtlTraders: " + e.toString());
                sender.sendMessage(ChatColor.RED + "Check the console for more info.");
            }
            return true;
        }

        // Console reaches this for any first argument other than toggle, delete, list and reload,
        // including edit, create, trait and info, whose player branches open menus or send
        // messages for a Player.
        sender.sendMessage(ChatColor.RED + "Invalid arguments!");
        return true;
    }

}
