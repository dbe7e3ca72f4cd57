/*
 * Checks three kinds of editor behaviour. Typed prompts must refuse bad values and keep the old
 * value. Buttons locked to the premium edition must only answer a message. A prompt closed without
 * confirming must return to the screen that opened it. Prompts are driven by server commands: a
 * click opens the prompt, rename types the value, and click 2 sends it.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checks of the editor's text prompts, its premium locks, and prompts closed without
 * confirming.
 */
class EditorChecksTest
{
    @TempDir
    File dir;

    /**
     * A shop with a tradable diamond in slot 0 of its buy shop; its settings are left open.
     */
    private String tradableItem(StandInServer server)
    {
        // Each number is a slot in whatever view is open at that point, so a change to the layout
        // of any of these views shifts every later click.
        return server.run("/dtltraders create alpha", "give DIAMOND 1", "/dtltraders edit alpha 0", "click 12", "click 81", "click 0",
                "click 49", "click 14", "click 0", "click 10", "click 12", "click 22");
    }

    @Test
    void numbersRowsAndTimesAreChecked() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            tradableItem(server);
            // Both bad prices are refused, and the shown price stays at 10.00.
            String price = server.run("click 20", "rename ten", "click 2", "click 20", "rename -1", "click 2", "show");
            assertTrue(price.contains("ten is not a price!") && price.contains("A price can't be negative!"));
            assertTrue(price.contains("Current buy price: 10.00"));

            // 30 has no unit, so it is refused. Here the prompt ends with no view open instead of
            // returning, and the file keeps a reset of 0.
            String time = server.run("click 41", "rename 30", "click 2", "show");
            assertTrue(time.contains("Invalid time! Use a number followed by s, m, h or d") && time.contains("No view open"));
            assertTrue(server.read("shops/alpha/alpha.yml").contains("limit-reset-seconds: 0"));

            // A page takes one to six rows. two, 0 and 7 are each refused, the view returns to the
            // page settings, and the size stays 54, six rows of nine slots.
            String rows = server.run("/dtltraders edit alpha 0", "click 16", "rename two", "click 2", "click 16", "rename 0", "click 2",
                    "click 16", "rename 7", "click 2", "show");
            assertTrue(rows.contains("two is not a number!") && rows.contains("A page needs at least one row!")
                    && rows.contains("A page can have at most six rows!") && rows.contains("View \"Page settings (Page 0)\""));
            assertTrue(server.read("shops/alpha/alpha.yml").contains("size: 54"));
        }
    }

    @Test
    void takenPageNamesAreRefused() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // The first page is already called Page 0, so renaming it to that same name is
            // refused. Main is free and accepted.
            String first = server.run("/dtltraders create alpha", "/dtltraders create beta", "/dtltraders edit alpha 0",
                    "click 10", "rename Page 0", "click 2", "click 10", "rename Main", "click 2");
            assertTrue(first.contains("There already is a page called Page 0!") && first.contains("Page name changed to Main!"));
            // Another shop's page names don't count.
            String second = server.run("/dtltraders edit beta 0", "click 10", "rename Main", "click 2", "show");
            assertTrue(second.contains("Page name changed to Main!") && second.contains("View \"Page settings (Main)\""));
            // The new name is saved in beta's file even though alpha already uses it.
            assertTrue(server.read("shops/beta/beta.yml").contains("page-name: Main"));
        }
    }

    @Test
    void lockedButtonsAnswerThePremiumMessageAndChangeNothing() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            tradableItem(server);
            String before = server.read("shops/alpha/alpha.yml");
            String look = server.run("show");
            // A locked button carries the unlock text in its lore.
            assertTrue(look.contains("3: PAPER x1 Change item permission | Unlock this feature | with dtlTradersPlus!"));
            String clicks = server.run("click 3", "click 26", "click 36", "click 37", "click 38", "click 43", "click 1", "click 14",
                    "/dtltraders edit alpha", "click 5", "click 25", "click 37", "click 41", "click 43", "click 7", "click 29",
                    "click 31", "click 33");
            // split with limit -1 keeps trailing empty parts, so the part count minus one is the
            // exact number of messages: 15 of these 18 inputs hit locked buttons.
            assertEquals(15, clicks.split("Unlock this feature with dtlTradersPlus!", -1).length - 1);
            // After a reload the file must match the copy read before the clicks, so no locked
            // button saved anything.
            server.run("/dtltraders reload");
            assertEquals(before, server.read("shops/alpha/alpha.yml"));
        }
    }

    @Test
    void promptsClosedWithoutConfirmingReopenTheirScreen() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            tradableItem(server);
            // Closing the price prompt returns to the item function view, and closing the
            // display-name prompt returns to the item view.
            String item = server.run("click 20", "close", "show", "click 18", "click 13", "close", "show");
            assertTrue(item.contains("View \"Change item function\"") && item.contains("View \"Change item view\""));
            // A prompt opened from the shop settings returns there, and one opened from the shop
            // picker returns to the picker.
            String shop = server.run("/dtltraders edit alpha", "click 1", "close", "show", "click 49", "click 35", "close", "show");
            assertTrue(shop.contains("View \"Shop settings (alpha)\"") && shop.contains("View \"Please select a GUI\""));
            // Closing the rows prompt returns to the page settings.
            String page = server.run("/dtltraders edit alpha 0", "click 16", "close", "show");
            assertTrue(page.contains("View \"Page settings (Page 0)\""));
        }
    }
}
