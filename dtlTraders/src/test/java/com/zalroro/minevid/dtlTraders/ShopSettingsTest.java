/*
 * Works through the shop settings screen reached from the create and edit commands: title,
 * permission, default shop, the per-mode enable toggles and close after purchase. Each test checks
 * the saved YAML as well as the screen, and the first test reloads and then restarts to show that
 * the values come back from disk. The last test has two players with settings screens open at the
 * same time, to check that each click changes only the shop on the acting player's own screen.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shop settings screen, opened by /dtltraders create and /dtltraders edit.
 */
class ShopSettingsTest
{
    @TempDir
    File dir;

    @Test
    void changesAreSavedAndSurviveReloadAndRestart() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            String changed = server.run("/dtltraders create alpha", "click 1", "rename &aGreen", "click 2",
                    "click 3", "rename shop.vip", "click 2", "click 19 left", "click 19 left", "click 19 right", "click 39", "show");
            // The view title uses the new shop title with its colour code removed.
            assertTrue(changed.contains("View \"Shop settings (Green)\""));
            String file = server.read("shops/alpha/alpha.yml");
            assertTrue(file.contains("shop-title: '&aGreen'") && file.contains("permission: shop.vip"));
            // The default shop is saved in lower case, while the screen shows it in capitals.
            assertTrue(file.contains("default-shop: sell") && file.contains("close-after-purchase: true"));

            // Reload re-reads the files, edit reopens the settings from what was loaded, and
            // "none" is then saved as a plain permission value.
            String settings = server.run("/dtltraders reload", "/dtltraders edit alpha", "click 3", "rename none", "click 2", "show");
            assertTrue(settings.contains("View \"Shop settings (Green)\""));
            assertTrue(settings.contains("Current value: SELL") && settings.contains("39: BOOK x1 Change close after purchase [SELECTED]"));
            assertTrue(server.read("shops/alpha/alpha.yml").contains("permission: none"));
            // From the shop settings, a click opens page 0's own settings screen.
            assertTrue(server.run("click 7", "show").contains("View \"Page settings (Page 0)\""));

            server.close();
            server.start();
            // After a full restart, the default shop read back from disk is still SELL.
            assertTrue(server.run("/dtltraders edit alpha", "show").contains("Current value: SELL"));
        }
    }

    @Test
    void oneModeStaysOnAndTheDefaultSkipsDisabledModes() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            String toggles = server.run("/dtltraders create alpha", "click 21", "click 19", "click 25", "click 22", "show");
            // Turning off the last enabled mode is refused with this message, so sell stays on
            // while buy and trade are off.
            assertTrue(toggles.contains("That shop stays enabled, as no other shop is enabled!"));
            assertTrue(toggles.contains("Toggle Buy Shop | Enable/disable buy shop | Current value: DISABLED")
                    && toggles.contains("Toggle Sell Shop | Enable/disable sell shop | Current value: ENABLED")
                    && toggles.contains("Toggle Trade Shop | Enable/disable trade shop | Current value: DISABLED"));

            String settings = server.run("click 40", "click 19 left", "show");
            // With sell as the only enabled mode, stepping the default is refused and it stays
            // SELL.
            assertTrue(settings.contains("The default shop can only be a shop that is enabled!") && settings.contains("Current value: SELL"));

            server.run("click 21", "click 25", "click 40", "click 19 right");
            String file = server.read("shops/alpha/alpha.yml");
            // The saved default is trade, while the file shows buy disabled, so stepping the
            // default passed over the disabled buy mode.
            assertTrue(file.contains("default-shop: trade") && file.contains("buy-shop-enabled: false"));
        }
    }

    @Test
    void twoAdminsAtOnceChangeTheirOwnShop() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // Alex opens beta's screens (default sell, buy off) after Steve opened alpha's.
            server.run("/dtltraders create alpha", "close", "/dtltraders create beta", "click 19", "click 21", "click 19", "close",
                    "/dtltraders edit alpha", "join Alex", "op", "/dtltraders edit beta", "player Steve", "click 19 left");
            // Steve's click changes alpha, the shop on his own screen, even though Alex opened
            // beta's screens after him.
            assertTrue(server.read("shops/alpha/alpha.yml").contains("default-shop: sell"));
            server.run("click 21", "player Alex", "click 21", "player Steve", "click 19");
            String file = server.read("shops/alpha/alpha.yml");
            // The file text is passed as the failure message, so a failing run prints what was
            // actually saved.
            assertTrue(file.contains("buy-shop-enabled: false") && file.contains("default-shop: sell"), file);
        }
    }
}
