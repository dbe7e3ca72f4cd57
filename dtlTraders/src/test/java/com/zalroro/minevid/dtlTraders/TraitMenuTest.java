/*
 * These tests drive the trait menu opened by "/dtltraders trait" through console lines and assert
 * on the printed output. The menu is clicked by slot, and the select-stick mode starts a session
 * that must block other actions until it ends. NPC ids follow creation order in these tests, so
 * Bob is 0 and Ann is 1. Each test uses its own server, closed by try-with-resources.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trait menu (/dtltraders trait) and its select-stick sessions.
 */
class TraitMenuTest
{
    /**
     * This is the line each blocked action prints while a session is open.
     */
    private static final String IN_SESSION = "You're in a trait edit session! Drop the tool to end the session.";

    @TempDir
    File dir;

    @Test
    void selectStickAddsTheTraitAndTheSessionBlocks()
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // Only Ann gets the trader trait, so Bob can be used to check the case where the trait
            // is added. DIRT is given before the stick so the test can see the stick take hotbar
            // slot 0 (raw 36) and the dirt come back afterwards.
            server.run("/dtltraders create shop1", "close", "npc create Bob", "npc create Ann", "npc trait 1 trader",
                    "give DIRT", "/dtltraders trait", "click 11");
            assertTrue(server.run("inv").contains("0 (raw 36): STICK x1 Select an NPC"));
            // Clicking the stick's own slot is blocked too.
            assertTrue(server.run("click 36").contains(IN_SESSION));
            assertTrue(server.run("break").contains(IN_SESSION + "\nThe block break was cancelled"));
            assertTrue(server.run("place").contains(IN_SESSION + "\nThe block place was cancelled"));
            assertTrue(server.run("npc right 1").contains("That npc already has the trader trait!"));
            // Bob has no trader trait, so the click opens the shop picker.
            assertTrue(server.run("npc right 0", "show").contains("View \"Please select a GUI\""));
            assertTrue(server.run("click 0").contains("The NPC now opens the shop shop1!"));
            // Bob was spawned at the player's location and now lists the trait.
            assertTrue(server.run("npc list").contains("0: Bob at world 0.5 64.0 0.5 traits: trader"));
            // Picking a shop ends the session and restores the item the stick replaced.
            assertTrue(server.run("inv").contains("0 (raw 36): DIRT x1"));
        }
    }

    @Test
    void droppingTheStickEndsTheSessionAndBlockedClicksDoNothing()
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // Bob is already a trader with shop1 before the session starts, so the shop's own
            // clicks can be tested.
            server.run("/dtltraders create shop1", "close", "npc create Bob", "npc trait 0 trader", "npc right 0",
                    "click 0", "give DIRT", "/dtltraders trait", "click 11");
            // menu and shop clicks in a session are blocked, not acted on
            String menu = server.run("/dtltraders trait", "click 29");
            assertTrue(menu.contains(IN_SESSION));
            assertFalse(menu.contains("[Plugin webpages]"));
            server.run("close", "npc left 0");
            assertFalse(server.run("click 53", "show").contains("- sell\""));
            // Holding slot 1 (the stone) means that dropping it is not the stick, so the drop is
            // cancelled rather than ending the session.
            server.run("close", "hold 1", "give STONE");
            assertTrue(server.run("drop").contains("The drop was cancelled"));
            // Dropping the stick from slot 0 ends the session and puts the dirt back.
            String drop = server.run("hold 0", "drop", "inv");
            assertTrue(drop.contains("Trait edit session ended."));
            assertTrue(drop.contains("0 (raw 36): DIRT x1"));
            assertTrue(server.run("break").contains("Steve broke a block"));
        }
    }

    @Test
    void createTraderNpc()
    {
        try (StandInServer server = new StandInServer(dir))
        {
            server.run("/dtltraders create shop1", "close", "/dtltraders trait", "click 9");
            // cancelling the name reopens the menu; No too
            assertTrue(server.run("click 20", "close", "show").contains("View \"Trait edit GUI\""));
            assertTrue(server.run("click 9", "click 24", "show").contains("View \"Trait edit GUI\""));
            // Confirming the name "Tom" creates NPC 0 with the trait and goes straight to the shop
            // picker.
            String picker = server.run("click 9", "click 20", "rename Tom", "click 2", "show");
            assertTrue(picker.contains("View \"Please select a GUI\""));
            assertTrue(server.run("npc list").contains("0: Tom at world 0.5 64.0 0.5 traits: trader"));
            assertTrue(server.run("click 0").contains("The NPC now opens the shop shop1!"));
        }
    }

    @Test
    void editAndChangeAnNpcsShop()
    {
        try (StandInServer server = new StandInServer(dir))
        {
            server.run("/dtltraders create shop1", "close", "/dtltraders create shop2", "close",
                    "npc create Bob", "npc create Ann", "npc trait 1 trader", "/dtltraders trait", "click 13");
            assertTrue(server.run("npc right 0").contains("That npc does not have the trader trait!"));
            assertTrue(server.run("npc right 1").contains("That npc does not have a trader shop selected!"));
            // Dropping the stick ends the edit session, so Ann can be given shop1 before edit mode
            // is tried again.
            server.run("drop", "npc right 1", "click 0", "/dtltraders trait", "click 13");
            assertTrue(server.run("npc right 1", "show").contains("View \"Shop settings (shop1)\""));
            server.run("close", "/dtltraders trait", "click 15");
            assertTrue(server.run("npc right 0").contains("That npc does not have the trader trait!"));
            assertTrue(server.run("npc right 1", "show").contains("View \"Please select a GUI\""));
            // Shops are picked by slot, with shop2 in slot 1 after shop1 in slot 0.
            assertTrue(server.run("click 1").contains("The NPC now opens the shop shop2!"));
        }
    }

    @Test
    void manageShopsReloadInfoAndBack()
    {
        try (StandInServer server = new StandInServer(dir))
        {
            server.run("/dtltraders create shop1", "close", "/dtltraders trait", "click 17");
            assertTrue(server.run("click 0", "show").contains("View \"Shop settings (shop1)\""));
            assertTrue(server.run("close", "/dtltraders trait", "click 27").contains("Successfully reloaded dtlTraders."));
            assertTrue(server.run("/dtltraders trait", "click 29").contains("[Steve] Plugin: 6.0.1"));
            // Slot 40 closes the menu without opening another view.
            assertTrue(server.run("/dtltraders trait", "click 40", "show").contains("No view open"));
        }
    }
}
