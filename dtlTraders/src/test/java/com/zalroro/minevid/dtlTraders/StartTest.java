/*
 * Starts the server in several setups: without Vault, without Citizens, over a data folder from an
 * older release, and across stops and starts to watch the saved data. Old-release files are
 * written before the server starts, so the plug-in finds them when it is enabled. secondsInData
 * reads the binary data file, which lets one test show that the trade limit clock is saved on
 * stop, loaded on the next start and keeps counting from there.
 */
package com.zalroro.minevid.dtlTraders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Enabling (economy and Citizens checks, backups and the pre-6.0.0 conversion) and disabling.
 */
class StartTest
{
    /**
     * JUnit makes a new empty folder for each test.
     */
    @TempDir
    File dir;

    @Test
    void withoutVaultDisablesItself()
    {
        try (StandInServer server = new StandInServer(dir, "Vault"))
        {
            // The constructor already started without Vault but threw away what it printed, so the
            // test stops and starts again to capture the start output.
            server.close();
            String start = server.start();
            assertTrue(start.contains("No economy found!") && start.contains("Disabling dtlTraders v6.0.1"));
            assertTrue(server.run("/dtltraders list").contains("plugin is disabled"));
            // The disabled plug-in has written no data file in its folder.
            assertFalse(new File(dir, "plugins/dtlTraders/data.dat").exists());
        }
    }

    @Test
    void withoutCitizensTheTraitMenuIsRefused()
    {
        try (StandInServer server = new StandInServer(dir, "Citizens"))
        {
            // The reply is shown as sent to the player Steve.
            assertTrue(server.run("/dtltraders trait").contains("[Steve] Citizens is not installed!"));
            assertTrue(server.run("show").contains("No view open"));
            assertTrue(server.run("/dtltraders list").contains("[Steve] None."));
        }
    }

    @Test
    void convertsPre600Folder() throws Exception
    {
        File data = new File(dir, "plugins/dtlTraders");
        // Version 5.9 lies between 5.0.0 and 6.0.0, the range that gets converted, unlike the
        // pre-5.0.0 case below, which is only backed up.
        write(new File(data, "config.yml"), "version: 5.9\n");
        write(new File(data, "guis.yml"), "Farm:\n  title: '&aFarm'\n  trade-shop-enabled: false\n  pages:\n"
                + "    page-0:\n      size: 9\n      buy-items:\n        item-0:\n          function: tradable\n"
                + "          type: WHEAT\n          amount: 16\n          price: 2.5\n");
        try (StandInServer server = new StandInServer(dir))
        {
            // The old file is kept in a sibling backup folder and removed from the live folder.
            assertTrue(new File(dir, "plugins/dtlTraders (pre-v6.0.0 backup)/guis.yml").exists());
            assertFalse(new File(data, "guis.yml").exists());
            assertTrue(server.read("config.yml").contains("version: 6.0.1"));
            String shop = server.read("shops/farm/farm.yml");
            // The converted item moves its type and amount under an item key and is given id 1.
            assertTrue(shop.contains("function: tradable\n          id: 1\n          item:\n            type: WHEAT\n"
                    + "            amount: 16\n"), shop);
            assertTrue(shop.contains("price: 2.5") && shop.contains("trade-shop-enabled: false"), shop);
            // The list shows the converted shop under its lowercased name.
            assertTrue(server.run("/dtltraders list").contains("[Steve]  farm"));
            // Restarted, the converted shop loads from its own file and nothing is converted again.
            server.close();
            // The start log reports one loaded shop, read from its own file, since guis.yml no
            // longer exists.
            assertTrue(server.start().contains("Loaded 1 guis"));
            assertTrue(server.run("/dtltraders toggle farm").contains("[Steve] Trade shop: DISABLED"));
        }
    }

    @Test
    void backsUpPre500FolderWithoutConverting() throws Exception
    {
        File data = new File(dir, "plugins/dtlTraders");
        // Version 4.2 is older than 5.0.0, so the folder is backed up under the pre-v5.0.0 name
        // and nothing is converted, which leaves no shops to list.
        write(new File(data, "config.yml"), "version: 4.2\n");
        write(new File(data, "guis.yml"), "Farm:\n  title: Farm\n");
        try (StandInServer server = new StandInServer(dir))
        {
            assertTrue(new File(dir, "plugins/dtlTraders (pre-v5.0.0 backup)/guis.yml").exists());
            assertFalse(new File(data, "guis.yml").exists());
            assertTrue(server.run("/dtltraders list").contains("[Steve] None."));
        }
    }

    @Test
    void disableSavesData() throws Exception
    {
        try (StandInServer server = new StandInServer(dir))
        {
            // wait moves the server clock forward 3 seconds before close, at the end of the try
            // block, saves the data.
            server.run("wait 3");
        }
        int seconds = secondsInData();
        // At least the 3 waited seconds are in the saved clock.
        assertTrue(seconds >= 3, "seconds " + seconds);
        // Loaded at the next start and saved again on the next stop.
        try (StandInServer server = new StandInServer(dir))
        {
            server.run("wait 2");
        }
        // Exactly 2 more: the second run counted on from the saved value, not from zero.
        assertEquals(seconds + 2, secondsInData());
    }

    /**
     * The trade limit clock, read from data.dat in the order DataService writes it.
     */
    private int secondsInData() throws IOException
    {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, "plugins/dtlTraders/data.dat"))))
        {
            // The file starts with the version string and two ints that the test expects to be 1
            // and 0, followed by the clock value.
            assertEquals("6.0.1", in.readUTF());
            assertEquals(1, in.readInt());
            assertEquals(0, in.readInt());
            return in.readInt();
        }
    }

    /**
     * Makes any missing parent folders, so files can be placed in the plugin folder before the
     * first start creates it.
     */
    private static void write(File file, String text) throws IOException
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
