/*
 * Stand-in for Citizens' NPC (the implementation of net.citizensnpcs.api.npc.NPC): a name, an id,
 * a location with an entity once spawned, and the attached traits.
 */
package net.citizensnpcs.npc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.util.DataKey;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;

/**
 * An NPC. Its traits are listeners registered for the Citizens plug-in.
 */
public class CitizensNPC implements NPC {

    private final Plugin plugin;
    private final int id;
    private final EntityType type;
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final Map<Class<? extends Trait>, Trait> traits = new LinkedHashMap<>();
    private NPCEntity entity;

    CitizensNPC(Plugin plugin, int id, EntityType type, String name) {
        this.plugin = plugin;
        this.id = id;
        this.type = type;
        this.name = name;
    }

    @Override
    public boolean spawn(Location location) {
        // Always true, replacing any entity; Citizens returns false for an NPC already spawned.
        entity = new NPCEntity(location.clone());
        return true;
    }

    @Override
    public void addTrait(Trait trait) {
        Trait old = traits.remove(trait.getClass());
        if (old != null) {
            HandlerList.unregisterAll(old);
        }
        trait.linkToNPC(this);
        traits.put(trait.getClass(), trait);
        Bukkit.getPluginManager().registerEvents(trait, plugin);
    }

    @Override
    public <T extends Trait> T getTrait(Class<T> clazz) {
        return clazz.cast(traits.get(clazz));
    }

    @Override
    public boolean hasTrait(Class<? extends Trait> clazz) {
        return traits.containsKey(clazz);
    }

    /**
     * @return the attached traits, in the order they were added
     */
    public List<Trait> getTraits() {
        return new ArrayList<>(traits.values());
    }

    @Override
    public String getFullName() {
        return name;
    }

    @Override
    public String getName() {
        return ChatColor.stripColor(name);
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Entity getEntity() {
        return entity;
    }

    /**
     * Writes the NPC to its data section: name, type, location (if spawned) and each trait's
     * section under traits.&lt;trait name&gt;. Keys a trait does not write stay as they were.
     * @param key the NPC's section
     */
    public void save(DataKey key) {
        key.setString("name", name);
        key.setString("type", type.name());
        if (entity != null) {
            Location location = entity.getLocation();
            Map<String, Object> saved = new LinkedHashMap<>();
            saved.put("world", location.getWorld().getName());
            saved.put("x", location.getX());
            saved.put("y", location.getY());
            saved.put("z", location.getZ());
            saved.put("yaw", (double) location.getYaw());
            saved.put("pitch", (double) location.getPitch());
            key.setRaw("location", saved);
        }
        for (Trait trait : traits.values()) {
            trait.save(key.getRelative("traits." + trait.getName()));
        }
    }
}
