/*
 * Stand-in for the server's start class (CraftBukkit's org.bukkit.craftbukkit.Main):
 * java -jar server.jar [--dir DIR] [--without NAME]... <plugin jar or folder>...
 */
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.craftbukkit.v1_15_R1.CraftServer;

/**
 * Starts the stand-in server and feeds it standard input, one console line at a time. When the
 * input is not a terminal, each line is printed after "> " before its output.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        File dir = new File("run");
        List<String> without = new ArrayList<String>();
        List<File> plugins = new ArrayList<File>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--dir") && i + 1 < args.length) {
                dir = new File(args[++i]);
            } else if (args[i].equals("--without") && i + 1 < args.length) {
                for (String name : args[++i].split(",")) {
                    without.add(name.trim());
                }
            } else if (args[i].startsWith("--")) {
                System.err.println("Usage: java -jar server.jar [--dir DIR] [--without NAME]... <plugin jar or folder>...");
                System.exit(2);
            } else {
                plugins.add(new File(args[i]));
            }
        }
        CraftServer server = CraftServer.start(dir, without, plugins, System.out);
        boolean showInput = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.isStopped() && (line = in.readLine()) != null) {
            if (showInput) {
                System.out.println("> " + line);
            }
            server.run(line);
        }
        server.stop();
        System.exit(0);
    }
}
