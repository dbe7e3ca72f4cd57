/*
 * Checks the editor's shop list: shops spread over pages, opening a shop from the list, creating
 * one through a typed name, and the Back button with and without Citizens. Each test starts its
 * own server on a fresh temporary folder.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shop list of the editor: its pages, creating a shop through the text prompt, and its Back.
 */
class ShopListTest
{
    @TempDir
    File dir;

    @Test
    void listsShopsInPagesAndCreatesOneThroughThePrompt() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // The 28 shops s00 to s27 are one more than the first page shows in slots 0 to 26, so
            // the last shop spills onto a second page.
            String[] create = new String[28];
            for (int i = 0; i < create.length; i++)
                create[i] = String.format("/dtltraders create s%02d", i);
            server.run(create);

            String first = server.run("/dtltraders trait", "click 17", "show");
            // Each MAP's amount is the shop's position in the list plus one, so x27 in slot 26 is
            // the 27th shop, s26.
            assertTrue(first.contains("26: MAP x27 s26") && first.contains("32: EMERALD_BLOCK x1 Next page"));
            String second = server.run("click 32", "show");
            assertTrue(second.contains("0: MAP x28 s27") && second.contains("30: EMERALD_BLOCK x1 Previous page"));
            assertTrue(server.run("click 0", "show").contains("View \"Shop settings (s27)\""));

            String created = server.run("click 49", "click 35", "rename Fresh", "click 2", "show");
            assertTrue(created.contains("View \"Shop settings (Fresh)\""));
            // The file is stored under the lowercased name, while the title keeps the case that
            // was typed.
            assertTrue(server.read("shops/fresh/fresh.yml").contains("shop-title: Fresh"));

            assertTrue(server.run("click 49", "click 31", "show").contains("View \"Trait edit GUI\""));
        }
    }

    @Test
    void refusesATakenNameAndBackClosesWithoutCitizens() throws Exception
    {
        try (StandInServer server = new StandInServer(dir, "Citizens"))
        {
            server.run("/dtltraders create alpha");
            // The name check ignores case, so ALPHA is refused because alpha exists. The list then
            // comes back with alpha as its only entry.
            String taken = server.run("/dtltraders edit", "click 35", "rename ALPHA", "click 2", "show");
            assertTrue(taken.contains("There already is a shop called ALPHA!"));
            assertTrue(taken.contains("View \"Please select a GUI\"") && taken.contains("0: MAP x1 alpha"));
            assertFalse(taken.contains("1: MAP"));

            String back = server.run("click 31", "show");
            assertFalse(back.contains("SEVERE"));
            // Without Citizens, Back closes the view, leaves nothing on the cursor and logs no
            // SEVERE error.
            assertTrue(back.contains("No view open") && back.contains("Cursor: empty"));
        }
    }
}
