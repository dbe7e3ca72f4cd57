/*
 * These tests check the per-item trade settings by driving a StandInServer through console lines
 * such as "money", "click", "rename" and "show", then checking the printed transcript. Each test
 * opens a shop through ShopTradeTest.openShop inside a try-with-resources block, so the server is
 * closed even when an assertion fails. The second argument of openShop is extra settings text, and
 * an empty string keeps the defaults.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings of tradable items: custom amount, stack sale, drop on full inventory, broadcast,
 * close after purchase and item permission. The shop is ShopTradeTest's.
 */
class TradeOptionsTest
{
    /**
     * JUnit injects a fresh temporary directory for each test method, so shop files never carry
     * over between tests.
     */
    @TempDir
    File dir;

    @Test
    void customAmountTradesItAndComesBackToTheSameMode() throws Exception
    {
        try (StandInServer server = ShopTradeTest.openShop(dir, ""))
        {
            // A right click on slot 1 opens the amount prompt, "rename 3" enters the amount, and
            // "click 2" confirms it. Three emeralds at 2.00 each cost 6.00, so the balance goes
            // from 100 to 94. The view then returns to the buy page.
            String out = server.run("money 100", "click 1 right", "show", "rename 3", "click 2", "money", "show");
            assertTrue(out.contains("View \"Repairing\""), out);
            assertTrue(out.contains("You bought 3x Emerald for 6.00!") && out.contains("balance: 94.0"), out);
            assertTrue(out.contains("View \"s - page-0 - buy\""), out);

            // Slot 26 switches to the sell page. An amount that is not a number is rejected, and
            // the view stays in sell mode.
            out = server.run("click 26", "give EMERALD 1", "click 1 right", "rename abc", "click 2", "show");
            assertTrue(out.contains("abc is not a valid amount!"), out);
            assertTrue(out.contains("View \"s - page-0 - sell\""), out);

            // The player holds 4 emeralds here, 3 bought plus 1 given, so selling 2 for 4.00
            // succeeds.
            out = server.run("click 1 right", "rename 2", "click 2", "show");
            assertTrue(out.contains("You sold 2x Emerald for 4.00!"), out);
            assertTrue(out.contains("View \"s - page-0 - sell\""), out);
        }
    }

    @Test
    void stackSaleAndAFullInventory() throws Exception
    {
        try (StandInServer server = ShopTradeTest.openShop(dir, ""))
        {
            // A shift-right click on the diamond gives nothing, so stack sale applies only to the
            // emerald. Sixty-four emeralds at 2.00 cost 128, which takes 1000 down to 872.
            String out = server.run("money 1000", "click 0 shift-right", "click 1 shift-right", "money", "inv");
            assertFalse(out.contains("Diamond"), out);
            assertTrue(out.contains("You bought 64x Emerald for 128.00!") && out.contains("balance: 872.0"), out);

            // The DIAMOND doesn't drop on a full inventory, the EMERALD does.
            out = server.run("give STONE 2240", "click 0", "click 1", "money");
            // The 2240 stone make 35 stacks of 64, which together with the emerald stack fill all
            // 36 slots. The dropped emerald is still paid for, so 872 minus 2 leaves 870.
            assertTrue(out.contains("Your inventory is full!"), out);
            assertTrue(out.contains("dropped EMERALD x1") && out.contains("balance: 870.0"), out);
        }
    }

    @Test
    void broadcastAndCloseAfterPurchase() throws Exception
    {
        try (StandInServer server = ShopTradeTest.openShop(dir, ""))
        {
            String out = server.run("money 10", "click 0", "show", "npc right 0", "click 2", "show");
            assertTrue(out.contains("View \"s - page-0 - buy\""), out);
            assertTrue(out.contains("[Steve] Steve bought gold"), out);
            // With the default settings the buy view stays open after a purchase, as the check
            // before it shows.
            assertTrue(out.endsWith("No view open\nCursor: empty\n"), out);
        }
        // A subfolder keeps this server's files apart from those of the server above.
        try (StandInServer server = ShopTradeTest.openShop(new File(dir, "closing"), "  close-after-purchase: true\n"))
        {
            String out = server.run("money 10", "click 0", "show");
            assertTrue(out.contains("You bought 1x Diamond") && out.contains("No view open"), out);
        }
    }

    @Test
    void itemPermissionIsChecked() throws Exception
    {
        try (StandInServer server = ShopTradeTest.openShop(dir, ""))
        {
            // After deop the player needs the item's permission, so the refused purchase leaves
            // the balance at 10.
            String out = server.run("deop", "money 10", "click 3", "money");
            assertTrue(out.contains("You don't have permission to trade this item!") && out.contains("balance: 10.0"), out);
            out = server.run("perm shop.iron true", "click 3", "inv");
            assertTrue(out.contains("You bought 1x Iron Ingot") && out.contains("IRON_INGOT x1"), out);
        }
    }
}
