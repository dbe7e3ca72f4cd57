/*
 * Writes a shop straight to disk from a fixed YAML template, opens it through a trader NPC and
 * checks buying, selling and trading from the customer's side. openShop writes the file, starts
 * the server and walks through the admin and customer steps, so every test begins with the shop
 * open in buy mode. The money, inv and show outputs are matched as text, and the output is passed
 * as the failure message. One test reaches the plug-in's trade limit service by reflection, and
 * another restarts the server to check that ids and limits come back from disk.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Buying, selling and trading in a shop opened from a trader NPC.
 */
class ShopTradeTest
{
    /**
     * Buy: a DIAMOND at 5 (limit 2, reset 10 s), an EMERALD (custom input, stack sale, drop on full),
     * GOLD (broadcast, closes after purchase), IRON (item permission). Sell: the DIAMOND, 4 EMERALDs
     * for 8 (custom input, sell all) and a DIAMOND under the shop selector. Trade: 2 DIRT for 1 DIAMOND.
     */
    private static final String SHOP = "s:\n  title: s\n%s  pages:\n    page-0:\n      size: 27\n"
            + "      buy-items:\n"
            + "        item-0: {function: tradable, id: 1, item: {type: DIAMOND}, price: 5, trade-limit: 2, limit-reset-seconds: 10}\n"
            + "        item-1: {function: tradable, id: 4, item: {type: EMERALD}, price: 2, custom-input: true, stack-sale: true, drop-on-full-inventory: true}\n"
            + "        item-2: {function: tradable, id: 5, item: {type: GOLD_INGOT}, display-name: '&6Gold', description: ['&7shiny'], price: 1, broadcast-message-enabled: true,"
            + " broadcast-message: '&e%%player%% bought gold', close-after-purchase: true}\n"
            + "        item-3: {function: tradable, id: 6, item: {type: IRON_INGOT}, price: 1, permission: shop.iron}\n"
            + "      sell-items:\n"
            + "        item-0: {function: tradable, id: 2, item: {type: DIAMOND}, price: 5}\n"
            + "        item-1: {function: tradable, id: 7, item: {type: EMERALD, amount: 4}, price: 8, custom-input: true, sell-all-when-not-enough-items: true}\n"
            + "        item-26: {function: tradable, id: 8, item: {type: DIAMOND}, price: 5}\n"
            + "      trade-items:\n"
            + "        item-0: {function: trade, id: 3, item: {type: DIAMOND},"
            + " needed-items: {slot-0: {type: DIRT, amount: 2}}, obtainable-items: {slot-0: {type: DIAMOND}}}\n";

    /**
     * JUnit makes a new empty folder for each test, so each test writes and reads its own shop
     * file.
     */
    @TempDir
    File dir;

    /**
     * Writes the shop file, starts the server, attaches the shop to a trader NPC as a sneaking
     * admin and opens it as a customer.
     * @param shopSettings lines added to the shop's section
     */
    static StandInServer openShop(File dir, String shopSettings) throws Exception
    {
        // The file goes into the shops folder under the shop's own name, and it must exist before
        // the server starts so the plug-in loads it when it is enabled.
        File shopFile = new File(dir, "plugins/dtlTraders/shops/s/s.yml");
        shopFile.getParentFile().mkdirs();
        // String.format puts shopSettings right after the title line, at the shop's indentation.
        // Each doubled %% in the template comes out as a single %, so the file holds %player%.
        Files.write(shopFile.toPath(), String.format(SHOP, shopSettings).getBytes(StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(dir);
        // While sneaking, a right-click on NPC 0 opens the admin side and click 0 picks the only
        // shop, s. After sneaking stops, the same right-click opens the shop as a customer.
        server.run("npc create Bob", "npc trait 0 trader", "sneak on", "npc right 0", "click 0", "sneak off", "npc right 0");
        return server;
    }

    @Test
    void buyTakesThePriceAndGivesTheItem() throws Exception
    {
        try (StandInServer server = openShop(dir, ""))
        {
            // A price of 5 taken from a balance of 20 leaves 15.
            String out = server.run("money 20", "click 0", "money", "inv");
            assertTrue(out.contains("You bought 1x Diamond for 5.00!"), out);
            assertTrue(out.contains("balance: 15.0"), out);
            assertTrue(out.contains("DIAMOND x1"), out);
        }
    }

    @Test
    void buyWithoutEnoughMoneyIsRefused() throws Exception
    {
        try (StandInServer server = openShop(dir, ""))
        {
            // A balance of 3 is below the price of 5, so nothing is charged and the balance stays
            // at 3.
            String out = server.run("money 3", "click 0", "money", "inv");
            assertTrue(out.contains("You don't have enough money! This costs 5.00."), out);
            assertTrue(out.contains("balance: 3.0"), out);
            // Inventory lines read like "15 (raw 60): STONE x2", so "): DIAMOND" matches only a
            // diamond in the inventory, not the refusal message.
            assertFalse(out.contains("): DIAMOND"), out);
        }
    }

    @Test
    void sellPaysAndSellsAllThereIsWhenTooFew() throws Exception
    {
        try (StandInServer server = openShop(dir, ""))
        {
            // The first click 26 switches from buy to sell, so click 0 hits the sell DIAMOND at 5
            // and the balance goes from 0 to 5.
            String out = server.run("click 26", "give DIAMOND 1", "click 0", "money", "inv");
            assertTrue(out.contains("You sold 1x Diamond for 5.00!"), out);
            assertTrue(out.contains("balance: 5.0"), out);
            assertFalse(out.contains("): DIAMOND"), out);

            // The EMERALD sells 4 for 8; with 2, sell all sells those 2 for 4, with none it refuses.
            out = server.run("give EMERALD 2", "click 1", "money", "inv", "click 1");
            // Sell all prices the items at the unit rate, 8 / 4 = 2 each, so 2 emeralds sell for 4
            // and the balance goes from 5 to 9. The last click, with no emeralds left, is refused.
            assertTrue(out.contains("You sold 2x Emerald for 4.00!"), out);
            assertTrue(out.contains("balance: 9.0"), out);
            assertFalse(out.contains("): EMERALD"), out);
            assertTrue(out.contains("You don't have enough items to sell! You need 4."), out);
        }
    }

    @Test
    void tradeTakesTheNeededItemsAndRefusesWithTooFew() throws Exception
    {
        try (StandInServer server = openShop(dir, ""))
        {
            // Two clicks on slot 26 go from buy to sell to trade. With 3 dirt, the trade takes 2
            // and gives 1 diamond, leaving 1 dirt.
            String out = server.run("click 26", "click 26", "give DIRT 3", "click 0", "inv");
            assertTrue(out.contains("Trade done!"), out);
            assertTrue(out.contains("DIRT x1") && out.contains("DIAMOND x1"), out);

            out = server.run("click 0", "inv");
            assertTrue(out.contains("You don't have the items this trade needs!"), out);
            // The refused trade leaves the single dirt in place and keeps the player at one
            // diamond.
            assertTrue(out.contains("DIRT x1") && out.contains("DIAMOND x1") && ! out.contains("DIAMOND x2"), out);
        }
    }

    @Test
    void tradeLimitRefusesUntilItResets() throws Exception
    {
        try (StandInServer server = openShop(dir, ""))
        {
            // The limit is 2, so of three clicks at 5 each only two charge: 100 − 10 = 90.
            String out = server.run("money 100", "click 0", "click 0", "click 0", "money");
            assertTrue(out.contains("You can't trade this item any more! The limit resets in"), out);
            assertTrue(out.contains("balance: 90.0"), out);

            // After the 10 second reset, a buy goes through again: 90 − 5 = 85.
            out = server.run("wait 10", "click 0", "money");
            assertTrue(out.contains("You bought 1x Diamond"), out);
            assertTrue(out.contains("balance: 85.0"), out);

            // The time left that the service gives other plug-ins starts again at each reset.
            server.run("wait 25");
            // The service and its getTimeLeft are looked up by name on the loaded plug-in
            // instance. The argument 1 is the id of the DIAMOND buy item, which has the 10 second
            // limit.
            Plugin plugin = Bukkit.getPluginManager().getPlugin("dtlTraders");
            Object limits = plugin.getClass().getMethod("getTradeLimitService").invoke(plugin);
            int timeLeft = (int) limits.getClass().getMethod("getTimeLeft", int.class).invoke(limits, 1);
            // Twenty-five seconds is far past the window that the last buy started, yet the time
            // left lies between 1 and 10, which shows a fresh window of at most 10 seconds is
            // counting down.
            assertTrue(timeLeft > 0 && timeLeft <= 10, "time left " + timeLeft);
        }
    }

    @Test
    void shopSelectorSwitchesModesAndExitCloses() throws Exception
    {
        try (StandInServer server = openShop(dir, ""))
        {
            // The DIAMOND the player holds is not sold by the sell item under the selector.
            String out = server.run("give DIAMOND 1", "click 26", "show", "inv");
            // The click on slot 26 switched the view to sell mode without triggering the sell item
            // placed there.
            assertTrue(out.contains("View \"s - page-0 - sell\""), out);
            assertFalse(out.contains("You sold"), out);
            assertTrue(out.contains("DIAMOND x1"), out);

            assertTrue(server.run("click 26", "show").contains("View \"s - page-0 - trade\""));
            assertTrue(server.run("click 26", "show").contains("View \"s - page-0 - buy\""));
            // A right click steps the other way, from buy back to trade.
            assertTrue(server.run("click 26 right", "show").contains("View \"s - page-0 - trade\""));
            // Slot 22 closes the shop view.
            assertTrue(server.run("click 22", "show").contains("No view open"));
        }
    }

    @Test
    void itemsIdsAndLimitsSurviveARestart() throws Exception
    {
        try (StandInServer server = openShop(dir, ""))
        {
            // A reload saves the shop as the program writes it.
            server.run("money 20", "click 0", "close", "/dtltraders reload");
            // The trailing newline stops "id: 1" from also matching a longer id such as 10.
            String saved = server.read("shops/s/s.yml");
            assertTrue(saved.contains("id: 1\n") && saved.contains("id: 8\n") && saved.contains("display-name: '&6Gold'"), saved);
            server.close();
            server.start();

            String out = server.run("npc right 0", "show");
            // After the restart, the DIAMOND still shows one of its two trades used by the buy
            // made before the reload, so limits are kept across restarts.
            assertTrue(out.contains("0: DIAMOND x1 | Price: 5.00 | Trades left: 1/2"), out);
            // The gold's display name and description appear in the listing with their colour
            // codes removed.
            assertTrue(out.contains("2: GOLD_INGOT x1 Gold | shiny | Price: 1.00"), out);
            out = server.run("money 20", "click 0", "click 0", "close", "/dtltraders reload");
            // Only the one remaining trade goes through, and the next buy is refused by the limit.
            assertTrue(out.contains("You bought 1x Diamond") && out.contains("You can't trade this item any more!"), out);
            // What was loaded is saved again unchanged.
            assertEquals(saved, server.read("shops/s/s.yml"));
        }
    }
}
