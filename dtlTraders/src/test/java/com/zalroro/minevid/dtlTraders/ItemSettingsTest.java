/*
 * Builds an item through the editor with one long click script: a tradable item in the buy shop,
 * or a trade item with needed and obtainable items. It then checks that every setting reached the
 * shop's YAML file. Finally it restarts the server on the same folder and reads the values back
 * through the settings views.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings of a tradable item (buy shop) and of a trade item (trade shop).
 */
class ItemSettingsTest
{
    @TempDir
    File dir;

    @Test
    void tradableItemSettingsAndViewAreSaved() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // The script places the diamond, opens its settings, and types 2,5. The file then
            // holds price: 2.5, so a comma is read as a decimal point.
            server.run("/dtltraders create alpha", "give DIAMOND 5", "/dtltraders edit alpha 0", "click 12", "click 81", "click 0",
                    "click 49", "click 14", "click 0", "click 10", "click 12", "click 22",
                    "click 20", "rename 2,5", "click 2", "click 22", "click 23", "click 24", "click 25", "click 44",
                    "click 5", "click 7", "rename &6Sold!", "click 2", "click 40", "rename 3", "click 2", "click 41", "rename 8h", "click 2",
                    "click 18", "click 13", "rename Shiny", "click 2", "click 14", "click 35", "rename new", "click 2", "click 35", "rename B",
                    "click 2", "click 35", "rename new", "click 2", "click 35", "rename new", "click 2", "click 3", "rename C", "click 2",
                    "click 2 right", "click 12", "click 31",
                    "click 15", "click 18", "click 21", "click 22", "click 23", "click 24", "click 25", "click 31", "click 32", "click 33");
            String file = server.read("shops/alpha/alpha.yml");
            // The lore must appear as exactly these three lines in this order. The reset time 8h
            // is stored as 8 × 3600 = 28800 seconds.
            for (String line : new String[] {"function: tradable", "display-name: Shiny", "- new\n          - B\n          - C\n", "show-description: false",
                    "price: 2.5", "broadcast-message-enabled: true", "broadcast-message: '&6Sold!'", "custom-input: true",
                    "stack-sale: true", "drop-on-full-inventory: true", "sell-all-when-not-enough-items: true", "trade-limit: 3",
                    "limit-reset-seconds: 28800", "close-after-purchase: true", "show-price: false", "show-discount-price: false",
                    "show-discount-start: false", "show-discount-duration: false", "show-discount-end: false", "show-lore: false",
                    "custom-display-text: false", "show-limit-left: false", "show-limit-time: false"})
                assertTrue(file.contains(line), line);

            // close then start reloads from disk, so the values shown next come from the file and
            // not from memory.
            server.close();
            server.start();
            String settings = server.run("/dtltraders edit alpha 0", "click 14", "click 0", "show");
            assertTrue(settings.contains("Current buy price: 2.50") && settings.contains("Current trade limit: 3")
                    && settings.contains("Current reset time: 28800 seconds"));
            // The view shows the display name Shiny on all five diamonds.
            assertTrue(server.run("click 18", "show").contains("19: DIAMOND x5 Shiny\n"));
        }
    }

    @Test
    void tradeItemSettingsAndViewAreSaved() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // Here 1,5 is stored as 1.5, and 30m becomes 30 × 60 = 1800 seconds.
            server.run("/dtltraders create alpha", "give IRON_INGOT 9", "give APPLE 2", "give COAL 7", "/dtltraders edit alpha 0",
                    "click 12", "click 53 right", "click 81", "click 3", "click 49", "click 14", "click 53 right", "click 3",
                    "click 10", "click 12", "click 22", "click 37", "click 82", "click 0", "click 49", "click 38", "click 83", "click 4",
                    "click 49", "click 36", "rename 1,5", "click 2", "click 40", "rename 2", "click 2", "click 41", "rename 30m", "click 2",
                    "click 44", "click 19", "click 12", "rename Deal", "click 2",
                    "click 16", "click 18", "click 21", "click 23", "click 25", "click 30", "click 34");
            String file = server.read("shops/alpha/alpha.yml");
            // The trade item sits under item-3. Needed and obtainable items are keyed by slot:
            // seven COAL from slot 4 are needed and two APPLE from slot 0 are obtained.
            for (String line : new String[] {"trade-items:\n        item-3:\n          function: trade", "display-name: Deal",
                    "price: 1.5", "needed-items:\n            slot-4:\n              type: COAL\n              amount: 7",
                    "obtainable-items:\n            slot-0:\n              type: APPLE\n              amount: 2", "trade-limit: 2",
                    "limit-reset-seconds: 1800", "close-after-purchase: true", "show-description: false", "show-needed-items: false",
                    "show-obtainable-items: false", "show-lore: false", "custom-display-text: false", "show-limit-left: false",
                    "show-limit-time: false"})
                assertTrue(file.contains(line), line);

            server.close();
            server.start();
            String settings = server.run("/dtltraders edit alpha 0", "click 14", "click 53 right", "click 3", "show");
            // Item lists show materials in readable form, such as Apple and Coal, not the enum
            // names.
            assertTrue(settings.contains("Current obtainable items:  | Apple") && settings.contains("Current needed items:  | Coal"));
            assertTrue(settings.contains("Current trade price: 1.50") && settings.contains("Current reset time: 1800 seconds"));
        }
    }
}
