/*
 * Tests the Citizens handler by reflection, through the class loader of the running dtlTraders
 * plug-in. The handler is an instance of that loader's class, and it is handed a TradeGUI taken
 * from the plug-in's own GUI list. The server first gets a shop and two NPCs. The test then
 * queries isNPC, adds the trait without a shop and with one, and checks the Citizens save file and
 * what an ordinary player sees on clicking each NPC.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CitizensHandler called as another plug-in calls it: the running plug-in's own classes.
 */
class CitizensHandlerTest
{
    /**
     * JUnit fills this with a fresh temporary directory for each test, and the server is built on
     * it.
     */
    @TempDir
    File dir;

    @Test
    void isNPCAddTraitAndAddTraitAndShop() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // Creating shop1 opens its settings view, so close comes before the npc commands. The
            // NPCs are then addressed as 0 and 1 in the order they were created.
            server.run("/dtltraders create shop1", "close", "npc create Bob", "npc create Ann");
            Plugin plugin = Bukkit.getPluginManager().getPlugin("dtlTraders");
            ClassLoader classes = plugin.getClass().getClassLoader();
            // Both classes must come from the plug-in's loader: getMethod needs the parameter type
            // the handler was compiled against, which is shopClass.
            Class<?> handlerClass = classes.loadClass("com.zalroro.minevid.dtlTraders.utils.citizens.CitizensHandler");
            Class<?> shopClass = classes.loadClass("com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI");
            Object handler = handlerClass.getConstructor().newInstance();
            Object guis = plugin.getClass().getMethod("getGuiListService").invoke(plugin);
            Object shop = guis.getClass().getMethod("getGUI", String.class).invoke(guis, "shop1");

            // There is no NPC 7, so isNPC is false; NPC 0 is Bob.
            assertEquals(false, handlerClass.getMethod("isNPC", int.class).invoke(handler, 7));
            assertEquals(true, handlerClass.getMethod("isNPC", int.class).invoke(handler, 0));
            handlerClass.getMethod("addTrait", int.class).invoke(handler, 0);
            // Ann (NPC 1) gets the trait together with shop1, so the shop name is expected in
            // Citizens' save file, read relative to the plug-in folder.
            handlerClass.getMethod("addTraitAndShop", int.class, shopClass).invoke(handler, 1, shop);
            assertTrue(server.read("../Citizens/saves.yml").contains("guiName: shop1"));
            server.run("join Alex");
            // Alex is not an admin, so Bob, who has the trait but no shop, answers with the
            // message and opens no picker.
            assertTrue(server.run("npc right 0").contains("This trader has no shop yet!"));
            assertTrue(server.run("npc right 1", "show").contains("View \"shop1 - Page 0 - buy\""));
        }
    }
}
