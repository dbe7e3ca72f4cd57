/*
 * Tests the trader trait on Citizens NPCs. It covers what a click does for an admin, an ordinary
 * player and a sneaking admin, and the config switches that turn off right or left clicks. It also
 * covers the shop name kept in Citizens' saves.yml across a restart, and the one-time conversion
 * of old trait data written into that file before start. Steve acts by default as an operator;
 * join adds an ordinary player and player switches who acts.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The trader trait: NPC clicks, the attached shop across a restart, old trait data.
 */
class NpcTraderTest
{
    @TempDir
    File dir;

    @Test
    void clicksOpenTheShopAndSneakingAdminsPickIt()
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // The NPCs are addressed as 0 (Bob) and 1 (Ann), in the order they were created.
            server.run("/dtltraders create shop1", "close", "/dtltraders create shop2", "close",
                    "npc create Bob", "npc trait 0 trader", "npc create Ann", "npc trait 1 trader");
            // no shop: the admin gets the picker, a player the message
            assertTrue(server.run("npc right 0", "show").contains("View \"Please select a GUI\""));
            // Slot 0 of the picker is shop1 and slot 1 is shop2, which the sneaking admin picks
            // later.
            assertTrue(server.run("click 0").contains("The NPC now opens the shop shop1!"));
            // Alex sneaks, but only a sneaking admin gets the picker, so he is treated as any
            // player.
            server.run("join Alex", "sneak on");
            assertTrue(server.run("npc left 1").contains("[Alex] dtlTraders> This trader has no shop yet!"));
            // a click on Ann does not open Bob's shop; a sneaking player just gets the shop
            assertTrue(server.run("show").contains("No view open"));
            // Right and left clicks both open the attached shop on the buy side of page 0.
            assertTrue(server.run("npc right 0", "show").contains("View \"shop1 - Page 0 - buy\""));
            assertTrue(server.run("close", "npc left 0", "show").contains("View \"shop1 - Page 0 - buy\""));
            // a sneaking admin gets the picker even with a shop attached
            String picker = server.run("player Steve", "sneak on", "npc right 0", "show");
            assertTrue(picker.contains("Current shop is shop1."));
            assertTrue(server.run("click 1").contains("The NPC now opens the shop shop2!"));
            // The new pick replaces shop1 for every player.
            assertTrue(server.run("player Alex", "npc right 0", "show").contains("View \"shop2 - Page 0 - buy\""));
        }
    }

    @Test
    void disabledClicksDoNothing() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            server.run("/dtltraders create shop1", "close", "npc create Bob", "npc trait 0 trader", "npc right 0",
                    "click 0", "join Alex");
            // The config is edited on disk and reloaded from the console. Each switch turns off
            // only its own side, and the first is set back before the second is set, so one side
            // always stays open.
            setConfig("disable-npc-right-click: false", "disable-npc-right-click: true");
            server.run("console dtltraders reload");
            assertTrue(server.run("npc right 0", "show").contains("No view open"));
            assertTrue(server.run("npc left 0", "show").contains("View \"shop1 - Page 0 - buy\""));
            setConfig("disable-npc-right-click: true", "disable-npc-right-click: false");
            setConfig("disable-npc-left-click: false", "disable-npc-left-click: true");
            server.run("close", "console dtltraders reload");
            assertTrue(server.run("npc left 0", "show").contains("No view open"));
            assertTrue(server.run("npc right 0", "show").contains("View \"shop1 - Page 0 - buy\""));
        }
    }

    /**
     * replace changes every occurrence of from. When from is absent the file is written back
     * unchanged.
     */
    private void setConfig(String from, String to) throws Exception
    {
        File config = new File(dir, "plugins/dtlTraders/config.yml");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        Files.write(config.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void attachedShopSurvivesRestart() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            server.run("/dtltraders create shop1", "close", "npc create Bob", "npc trait 0 trader", "npc right 0",
                    "click 0");
            // close writes Citizens' saves, where the attached shop is kept under guiName, and
            // start loads them again.
            server.close();
            assertTrue(citizensSaves().contains("guiName: shop1"));
            server.start();
            assertTrue(server.run("join Alex", "npc right 0", "show").contains("View \"shop1 - Page 0 - buy\""));
        }
    }

    @Test
    void oldTraitDataConvertsOnceIntoAShop() throws Exception
    {
        // Written before the server starts, so Citizens loads it as existing NPCs with old trait
        // data. The assertions show "diamond p:10 a:2" becoming two diamonds for 20.00, and "stone
        // ... .sp" becoming sixteen stone for 1.00.
        File saves = new File(dir, "plugins/Citizens/saves.yml");
        saves.getParentFile().mkdirs();
        Files.write(saves.toPath(), Arrays.asList("npc:", "  '0':", "    name: Old Bob", "    type: PLAYER",
                "    location: {world: world, x: 0.5, y: 64.0, z: 0.5, yaw: 0.0, pitch: 0.0}",
                "    traits:", "      trader:", "        type: server", "        sell:",
                "        - diamond p:10 a:2 s:0", "        - stone p:1 a:16 s:1 .sp",
                "        - diamond_sword p:50 s:3 n:Lore Sword .lore:", "          - first line",
                "        buy:", "        - iron_ingot p:3 s:4", "        - nosuchthing p:3 s:5",
                "  '1':", "    name: Old Ann", "    type: PLAYER",
                "    location: {world: world, x: 2.5, y: 64.0, z: 0.5, yaw: 0.0, pitch: 0.0}",
                "    traits:", "      trader:", "        type: server", "        sell:", "        - emerald p:2 s:0"));
        try (StandInServer server = new StandInServer(dir))
        {
            // The name Old Bob yields converted-oldbob: lower case, with the space dropped.
            String shop = server.read("shops/converted-oldbob/converted-oldbob.yml");
            assertTrue(shop.contains("title: converted-oldbob"));
            String view = server.run("join Alex", "npc right 0", "show");
            assertTrue(view.contains("0: DIAMOND x2 | Price: 20.00"));
            assertTrue(view.contains("1: STONE x16 | Price: 1.00"));
            assertTrue(view.contains("3: DIAMOND_SWORD x1 Lore Sword | first line | Price: 50.00"));
            // After click 53 the old buy list shows iron_ingot in slot 4. nosuchthing is not a
            // material, so slot 5 stays empty.
            String sell = server.run("click 53", "show");
            assertTrue(sell.contains("4: IRON_INGOT x1 | Price: 3.00"));
            assertFalse(sell.contains(" 5: "));
            // Old data with a sell list only
            assertTrue(server.run("npc right 1", "show").contains("0: EMERALD x1 | Price: 2.00"));
            server.close();
            // Conversion marks the NPC in the saves. The next start therefore neither logs a
            // conversion nor makes a second shop with a -1 suffix.
            assertTrue(citizensSaves().contains("converted-to-v5: true"));
            assertFalse(server.start().contains("Converting NPC"));
            assertFalse(new File(dir, "plugins/dtlTraders/shops/converted-oldbob-1").exists());
        }
    }

    /**
     * Reads Citizens' save file straight from disk, outside the plug-in folder.
     */
    private String citizensSaves() throws Exception
    {
        return new String(Files.readAllBytes(new File(dir, "plugins/Citizens/saves.yml").toPath()), StandardCharsets.UTF_8);
    }
}
