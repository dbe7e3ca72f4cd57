/*
 * Drives the page settings screens of a newly created shop with console lines, then checks both
 * the printed screen and the shop's saved YAML file. Each test starts its own server on a fresh
 * temporary folder, so shops made in one test never reach another. The try-with-resources stops
 * the server even when an assertion fails.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The page settings: the page name, its contents dragged in and out, the content functions of an
 * item, and the page size.
 */
class PageSettingsTest
{
    /**
     * JUnit makes a new empty folder for each test and deletes it afterwards, and the server keeps
     * its whole plugin data folder inside it.
     */
    @TempDir
    File dir;

    @Test
    void nameAndSizeAreSaved() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // The lines run in order against one server, so each click lands on whatever screen
            // the line before left open. The returned text is everything those lines printed,
            // joined together.
            String page = server.run("/dtltraders create alpha", "/dtltraders edit alpha 0", "click 10", "rename &eMain", "click 2",
                    "click 16", "rename 3", "click 2", "click 12", "show");
            assertTrue(page.contains("Page size changed to 27 slots!"));
            // Slot 26 is the last of 27 slots, so finding the shop item there shows that the
            // contents screen itself grew to the new size, not just that the message was printed.
            assertTrue(page.contains("View \"Change contents\" (CHEST, 27 slots)") && page.contains("26: EMERALD x1 Buy shop"));
            String file = server.read("shops/alpha/alpha.yml");
            // The colour code stays in the saved page name, and the value is quoted because a YAML
            // scalar cannot start with an unquoted '&'.
            assertTrue(file.contains("size: 27") && file.contains("page-name: '&eMain'"));
        }
    }

    @Test
    void itemsDraggedInMovedAndTakenOut() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            server.run("/dtltraders create alpha", "give DIAMOND 5", "give GOLD_INGOT 3", "give STONE 2", "/dtltraders edit alpha 0",
                    "click 12", "click 81", "click 0", "click 82", "click 1", "click 83", "click 2", "click 49");
            String file = server.read("shops/alpha/alpha.yml");
            // The newlines and indentation in the expected text are part of the check: they pin
            // the function under its item key and the type and amount one level deeper, so the 5
            // diamonds are saved as a single item of 5.
            assertTrue(file.contains("item-0:\n          function: static") && file.contains("type: DIAMOND\n            amount: 5"));
            assertTrue(file.contains("item-1:\n          function: static") && file.contains("item-2:\n          function: static"));

            // The diamond becomes tradable, then swaps places with the gold; the stone is taken out.
            server.run("click 14", "click 0", "click 10", "click 12", "click 22", "click 49", "click 49",
                    "click 12", "click 0", "click 1", "click 0", "click 2", "click 60", "click 49");
            file = server.read("shops/alpha/alpha.yml");
            // After the swap, slot 0 holds the gold, still static, and slot 1 holds the diamond
            // that was made tradable. The ids in the file show which item ended up where.
            assertTrue(file.contains("item-0:\n          function: static\n          id: 2"));
            assertTrue(file.contains("item-1:\n          function: tradable\n          id: 4"));
            // Both the stone's item key and every mention of its type are gone, so taking an item
            // out removes its entry instead of leaving an empty one behind.
            assertFalse(file.contains("item-2:") || file.contains("STONE"));
            // The stone goes back to the player, and the listing shows both the slot number and
            // its raw slot number.
            assertTrue(server.run("inv").contains("15 (raw 60): STONE x2"));

            // More gold dragged in is an item of its own; taking the first gold out keeps the
            // player's own gold whole.
            server.run("give GOLD_INGOT 20", "click 12", "click 81", "click 5", "click 49");
            // An amount of 20 matches only the gold given by that line, so it was not merged into
            // the 3 gold already on the page.
            assertTrue(server.read("shops/alpha/alpha.yml").contains("type: GOLD_INGOT\n            amount: 20"));
            server.run("give GOLD_INGOT 7", "click 12", "click 0", "click 82", "click 49");
            assertTrue(server.run("inv").contains("GOLD_INGOT x7"));
        }
    }

    @Test
    void contentFunctionsChangeTypeNameAndDescription() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            server.run("/dtltraders create alpha", "give GOLD_INGOT 3", "/dtltraders edit alpha 0", "click 12", "click 81", "click 4",
                    "click 49", "click 14", "click 4", "click 12", "rename &6Gold", "click 2", "click 14",
                    "click 35", "rename one", "click 2", "click 35", "rename two", "click 2", "click 35", "rename three", "click 2",
                    "click 0", "rename first", "click 2", "click 1 right", "click 10", "click 35", "rename first", "click 2", "click 2 right",
                    "click 10", "click 31", "click 16");
            String screen = server.run("show");
            // The screen shows the name without its colour code. Of the description lines added as
            // one, two and three, only first and three remain, in that order.
            assertTrue(screen.contains("Current name: Gold") && screen.contains("Current descritpion:  | first | three"));
            assertTrue(screen.contains("16: BOOK x1 Change show description |"));
            String file = server.read("shops/alpha/alpha.yml");
            // show-description: false directly follows the list, so the last toggle in the
            // sequence turned showing off, and that choice is saved with the item.
            assertTrue(file.contains("display-name: '&6Gold'") && file.contains("- first\n          - three\n          show-description: false"));

            server.run("click 10", "click 12", "click 22");
            // Closing and starting again on the same folder means everything after this reads only
            // what was saved to disk.
            server.close();
            server.start();
            String tradable = server.run("/dtltraders edit alpha 0", "click 14", "click 4", "click 18", "show");
            // The description survives both the restart and the change of the item's function to
            // tradable.
            assertTrue(tradable.contains("Current descritpion:  | first | three"));
            assertTrue(server.read("shops/alpha/alpha.yml").contains("function: tradable"));
        }
    }
}
