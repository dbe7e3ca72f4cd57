/*
 * Stand-in for the Bukkit API: org.bukkit.configuration.file.FileConfiguration.
 */
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

/**
 * A configuration read from and written to text, in UTF-8.
 */
public abstract class FileConfiguration extends MemoryConfiguration {

    /**
     * Bukkit also has a constructor that takes defaults, and save and load overloads that take a
     * file name; this stub has neither.
     */
    public FileConfiguration() {
    }

    /**
     * Writes the configuration to the file, creating its folder.
     */
    public void save(File file) throws IOException {
        File parent = file.getCanonicalFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        String data = saveToString();
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
        try {
            writer.write(data);
        } finally {
            writer.close();
        }
    }

    /**
     * @return the configuration as text
     */
    public abstract String saveToString();

    /**
     * Replaces the values with those read from the file.
     */
    public void load(File file) throws IOException, InvalidConfigurationException {
        load(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }

    /**
     * Replaces the values with those read from the reader, which is closed.
     */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        BufferedReader input = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            while ((line = input.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } finally {
            input.close();
        }
        loadFromString(builder.toString());
    }

    /**
     * Replaces the values with those read from the text.
     */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
