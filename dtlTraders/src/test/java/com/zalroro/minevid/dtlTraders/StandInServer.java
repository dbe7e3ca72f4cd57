package com.zalroro.minevid.dtlTraders;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.craftbukkit.v1_15_R1.CraftServer;

/**
 * Boots the stand-in server in-process with the plug-in from the build output (target/classes),
 * and drives it with console lines, as the README's start command does.
 */
final class StandInServer implements AutoCloseable
{
    final File dir;
    private CraftServer server;
    /**
     * Names of plug-ins the server starts without, such as Vault or Citizens.
     */
    private final String[] without;

    StandInServer(File dir, String... without)
    {
        this.dir = dir;
        this.without = without;
        start();
    }

    /**
     * Starts the server (again, after close) on the same folder.
     * @return what the start printed
     */
    String start()
    {
        // Every start uses the same folder and exclusions, so a restart sees what the last run
        // saved.
        server = CraftServer.start(dir, Arrays.asList(without), Collections.singletonList(new File("target/classes")), null);
        return server.getStartOutput();
    }

    /**
     * Runs console lines one after the other.
     * @return what they printed
     */
    String run(String... lines)
    {
        StringBuilder out = new StringBuilder();
        // The output of each line is joined in order, so an assertion can check text across
        // several steps.
        for (String line : lines)
            out.append(server.run(line));
        return out.toString();
    }

    /**
     * Reads a file of the plug-in's data folder.
     */
    String read(String path) throws IOException
    {
        return new String(Files.readAllBytes(new File(dir, "plugins/dtlTraders/" + path).toPath()), StandardCharsets.UTF_8);
    }

    @Override
    public void close()
    {
        // After this, start may be called again to boot a fresh server on the same folder.
        server.stop();
    }
}
