/*
 * Stand-in for the Citizens plug-in (net.citizensnpcs.Citizens): sets up the NPC registry and the
 * trait factory, loads the NPCs from plugins/Citizens/saves.yml once every plug-in is enabled, and
 * saves them there on "citizens save" and when it is disabled.
 */
package net.citizensnpcs;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.exception.NPCLoadException;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.util.DataKey;
import net.citizensnpcs.api.util.YamlStorage;
import net.citizensnpcs.npc.CitizensNPC;
import net.citizensnpcs.npc.CitizensNPCRegistry;
import net.citizensnpcs.npc.CitizensTraitFactory;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Citizens plug-in. Each NPC is saved under npc.&lt;id&gt; in saves.yml: name, type,
 * location, and each trait's section under traits.&lt;trait name&gt;.
 */
public class Citizens extends JavaPlugin implements Listener {

    private CitizensNPCRegistry npcRegistry;
    private CitizensTraitFactory traitFactory;
    private YamlStorage saves;

    @Override
    public void onEnable() {
        npcRegistry = new CitizensNPCRegistry(this);
        traitFactory = new CitizensTraitFactory();
        CitizensAPI.setImplementation(npcRegistry, traitFactory);

        saves = new YamlStorage(new File(getDataFolder(), "saves.yml"));
        try {
            saves.load();
        } catch (IOException e) {
            getLogger().severe("Could not read saves.yml: " + e);
        }
        getServer().getPluginManager().registerEvents(this, this);
        CitizensConsoleLines.register();
    }

    @Override
    public void onDisable() {
        saveNPCs();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("save")) {
            sender.sendMessage("Citizens saved " + saveNPCs() + " NPCs.");
            return true;
        }
        return false;
    }

    /**
     * Loads the saved NPCs once every plug-in is enabled, so their traits are registered.
     */
    @EventHandler
    public void onServerLoad(ServerLoadEvent event) {
        loadNPCs();
    }

    /**
     * @return the NPC registry
     */
    public CitizensNPCRegistry getNPCRegistry() {
        return npcRegistry;
    }

    /**
     * @return the trait factory
     */
    public CitizensTraitFactory getTraitFactory() {
        return traitFactory;
    }

    /**
     * Creates the NPCs in saves.yml with their ids; builds each saved trait through the trait
     * factory by its name, loads it from its section and attaches it; spawns the NPC at its saved
     * location. A trait whose name is not registered is skipped, its section kept.
     */
    private void loadNPCs() {
        Object saved = saves.getKey("").getRaw("npc");
        if (!(saved instanceof Map)) {
            return;
        }
        for (Object id : ((Map<?, ?>) saved).keySet()) {
            DataKey key = saves.getKey("npc." + id);
            CitizensNPC npc = npcRegistry.createNPC(EntityType.valueOf(key.getString("type")), key.getString("name"),
                    Integer.parseInt(id.toString()));

            Object traits = key.getRaw("traits");
            if (traits instanceof Map) {
                for (Object name : ((Map<?, ?>) traits).keySet()) {
                    Trait trait = traitFactory.getTrait(name.toString());
                    if (trait == null) {
                        getLogger().warning("Skipped trait " + name + " of NPC " + id + ": no trait of that name is registered");
                        continue;
                    }
                    trait.linkToNPC(npc);
                    try {
                        trait.load(key.getRelative("traits." + name));
                    } catch (NPCLoadException e) {
                        getLogger().warning("Skipped trait " + name + " of NPC " + id + ": " + e);
                        continue;
                    }
                    npc.addTrait(trait);
                }
            }

            Object location = key.getRaw("location");
            if (location instanceof Map) {
                Map<?, ?> at = (Map<?, ?>) location;
                npc.spawn(new Location(getServer().getWorld((String) at.get("world")), number(at.get("x")),
                        number(at.get("y")), number(at.get("z")), (float) number(at.get("yaw")),
                        (float) number(at.get("pitch"))));
            }
        }
        getLogger().info("Loaded " + ((Map<?, ?>) saved).size() + " NPCs.");
    }

    private static double number(Object value) {
        return ((Number) value).doubleValue();
    }

    /**
     * Writes every NPC into saves.yml.
     * @return the number of NPCs saved
     */
    private int saveNPCs() {
        int count = 0;
        for (NPC npc : npcRegistry) {
            ((CitizensNPC) npc).save(saves.getKey("npc." + npc.getId()));
            count++;
        }
        try {
            saves.save();
        } catch (IOException e) {
            getLogger().severe("Could not save saves.yml: " + e);
        }
        return count;
    }
}
