/*
 * Drives /dtltraders through scripted input to StandInServer: as the default player Steve, from
 * the console, and after Steve loses operator status. Each test asserts on the answers in the
 * returned text and on the shop files written under plugins/dtlTraders. JUnit gives each test its
 * own temporary root, so shops made in one test never show in another. Within a test the order of
 * steps matters: create and edit open views that a later show inspects, and close, deop, op and
 * perm change what the commands after them do.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /dtltraders: a player's subcommands, their error answers, the console forms and the
 * permission checks.
 */
class CommandTest
{
    @TempDir
    File dir;

    /**
     * The answer to every refused subcommand; the [Steve] prefix marks text sent to that player.
     */
    private static final String NO_PERMISSION = "[Steve] dtlTraders> You don't have permission to do that!";

    @Test
    void playerCommands() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // With no subcommand the player gets the usage list; the toggle line is one entry of
            // it.
            assertTrue(server.run("/dtltraders").contains("[Steve] /dtltraders toggle <shop name> <shop type>"));
            assertTrue(server.run("/dtltraders create Farm").contains("[Steve] dtlTraders> Shop Farm created!"));
            assertTrue(server.run("show").contains("View \"Shop settings (Farm)\""));
            server.run("close");
            // Shops are listed by their lower-case name after a leading space, so Farm appears as
            // " farm" after the prefix.
            assertTrue(server.run("/dtltraders list").contains("[Steve]  farm"));
            // With a type, toggle flips that type and reports it. Without a type (next command) it
            // only reports the current states, here buy on and sell off.
            assertTrue(server.run("/dtltraders toggle Farm SELL").contains("[Steve] Sell shop DISABLED"));
            String status = server.run("/dtltraders toggle farm");
            assertTrue(status.contains("[Steve] Buy shop: ENABLED") && status.contains("[Steve] Sell shop: DISABLED"));
            // The flag is saved to the shop's file at once. The file is read relative to the
            // plug-in folder, which is the same file checked on disk at the end of the test.
            assertTrue(server.read("shops/farm/farm.yml").contains("sell-shop-enabled: false"));
            server.run("/dtltraders edit farm");
            assertTrue(server.run("show").contains("View \"Shop settings (Farm)\""));
            // edit with no name opens the shop picker, where slot 0 holds a map named after the
            // shop.
            server.run("/dtltraders edit");
            assertTrue(server.run("show").contains("0: MAP x1 farm |"));
            // A page number opens that page's own settings.
            server.run("/dtltraders edit farm 0");
            assertTrue(server.run("show").contains("View \"Page settings (Page 0)\""));
            assertTrue(server.run("/dtltraders info").contains("[Steve] Premium version: false"));
            assertTrue(server.run("/dtltraders reload").contains("[Steve] Successfully reloaded dtlTraders."));
            // Sell is still off after reload, so the state was read back from the file and not
            // kept only in memory.
            assertTrue(server.run("/dtltraders toggle farm").contains("[Steve] Sell shop: DISABLED"));
            assertTrue(server.run("/dtltraders delete farm").contains("[Steve] dtlTraders> Shop farm deleted!"));
            assertTrue(server.run("/dtltraders list").contains("[Steve] None."));
            // delete removes the shop's file on disk as well as the listing.
            assertFalse(new File(dir, "plugins/dtlTraders/shops/farm/farm.yml").exists());
        }
    }

    @Test
    void shopFileWithCapitalsInItsSectionIsFound() throws Exception
    {
        // The top section is named Farm while the folder and file are farm. The lower-case toggle
        // and the capitalised delete must both still find the shop.
        File shop = new File(dir, "plugins/dtlTraders/shops/farm/farm.yml");
        shop.getParentFile().mkdirs();
        Files.write(shop.toPath(), "Farm:\n  title: Farm\n  pages:\n    page-0:\n      size: 27\n".getBytes(StandardCharsets.UTF_8));
        try (StandInServer server = new StandInServer(dir))
        {
            assertTrue(server.run("/dtltraders toggle farm sell").contains("[Steve] Sell shop DISABLED"));
            assertTrue(server.run("/dtltraders delete Farm").contains("[Steve] dtlTraders> Shop Farm deleted!"));
            assertFalse(shop.exists());
        }
    }

    @Test
    void playerErrorAnswers()
    {
        try (StandInServer server = new StandInServer(dir))
        {
            server.run("/dtltraders create farm", "close");
            assertTrue(server.run("/dtltraders create Farm").contains("There already is a shop called Farm!"));
            assertTrue(server.run("/dtltraders create").contains("[Steve] Usage: /dtltraders create <shop name>"));
            assertTrue(server.run("/dtltraders toggle nope buy").contains("There is no shop called nope!"));
            assertTrue(server.run("/dtltraders toggle farm gold").contains("Choose the right type! (Buy, Sell, Trade)"));
            assertTrue(server.run("/dtltraders toggle").contains("[Steve] Insufficient arguments"));
            assertTrue(server.run("/dtltraders delete nope").contains("There is no shop called nope!"));
            // A page past the last one opens the last page.
            server.run("/dtltraders edit farm 5");
            assertTrue(server.run("show").contains("View \"Page settings (Page 0)\""));
            server.run("close");
            // A page that is not a number opens nothing at all.
            server.run("/dtltraders edit farm x");
            assertTrue(server.run("show").contains("No view open"));
            // The shop is still listed, so none of the failed commands above removed it.
            assertTrue(server.run("/dtltraders list").contains("[Steve]  farm"));
        }
    }

    @Test
    void consoleCommands() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // The console gets the plain help text, with no player prefix.
            assertTrue(server.run("console dtltraders").contains("/dtltraders list - List all shop GUIs"));
            assertTrue(server.run("console dtltraders list").contains("None."));
            server.run("/dtltraders create farm", "close");
            assertTrue(server.run("console dtltraders list").contains(" farm"));
            assertTrue(server.run("console dtltraders toggle farm trade").contains("Trade shop DISABLED"));
            assertTrue(server.run("console dtltraders toggle farm").contains("Trade shop: DISABLED"));
            // For an unknown shop the console's wording differs from the player's.
            assertTrue(server.run("console dtltraders toggle nope buy").contains("Invalid GUI name!"));
            assertTrue(server.run("console dtltraders reload").contains("Successfully reloaded dtlTraders."));
            // Subcommands that open a view are a player's only.
            for (String sub : new String[] {"create shop", "edit farm", "trait", "info"})
                assertTrue(server.run("console dtltraders " + sub).contains("Invalid arguments!"), sub);
            assertTrue(server.run("console dtltraders delete nope").contains("Couldn't find a shop with that name!"));
            assertTrue(server.run("console dtltraders delete farm").contains("Successfully deleted that shop GUI!"));
            assertTrue(server.run("console dtltraders list").contains("None."));
        }
    }

    @Test
    void noPermission() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // deop takes away Steve's operator status, so with no nodes granted every subcommand
            // is refused, including the bare command.
            server.run("/dtltraders create farm", "close", "deop");
            for (String sub : new String[] {"", " list", " create shop", " toggle farm buy", " edit farm", " delete farm",
                    " trait", " reload", " info"})
                assertTrue(server.run("/dtltraders" + sub).contains(NO_PERMISSION), sub);
            // Neither the refused create nor the refused edit opened a view, and the refused
            // toggle left buy enabled in the file.
            assertTrue(server.run("show").contains("No view open"));
            assertTrue(server.read("shops/farm/farm.yml").contains("buy-shop-enabled: true"));
            // Each subcommand's own node, or the admin wildcard, lets it through.
            server.run("perm dtltraders.list true");
            // The list node alone lets list through.
            assertTrue(server.run("/dtltraders list").contains("[Steve]  farm"));
            server.run("perm dtltraders.admin true");
            // The admin node lets toggle through although no toggle node was granted.
            assertTrue(server.run("/dtltraders toggle farm buy").contains("[Steve] Buy shop DISABLED"));
            // An operator denied a node is refused too.
            server.run("op", "perm dtltraders.admin false", "perm dtltraders.delete false");
            // Operator status again does not override delete and admin both set to false.
            assertTrue(server.run("/dtltraders delete farm").contains(NO_PERMISSION));
        }
    }
}
