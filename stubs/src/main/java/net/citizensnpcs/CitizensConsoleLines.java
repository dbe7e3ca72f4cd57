/*
 * Part of the stand-in Citizens plug-in: the server console's npc lines (create, trait, list and
 * the current player's right and left clicks on an NPC).
 */
package net.citizensnpcs;

import net.citizensnpcs.api.event.NPCLeftClickEvent;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.npc.CitizensNPC;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_15_R1.ConsoleCommands;
import org.bukkit.craftbukkit.v1_15_R1.CraftServer;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.Plugin;

/**
 * The npc console line.
 */
final class CitizensConsoleLines {

    private static final String USAGE = "npc create <name> | npc trait <id> <trait> | npc list | npc right <id> | npc left <id>";

    private CitizensConsoleLines() {
    }

    static void register() {
        ConsoleCommands.register("npc", USAGE, new ConsoleCommands.Handler() {
            @Override
            public void run(CraftServer server, String args) {
                Plugin plugin = server.getPluginManager().getPlugin("Citizens");
                if (!(plugin instanceof Citizens) || !plugin.isEnabled()) {
                    server.print("Citizens is not enabled");
                    return;
                }
                Citizens citizens = (Citizens) plugin;
                String[] words = args.split(" ", 2);
                String rest = words.length > 1 ? words[1].trim() : "";
                if (words[0].equals("create") && !rest.isEmpty()) {
                    create(server, citizens, rest);
                } else if (words[0].equals("trait") && rest.split(" ").length == 2) {
                    addTrait(server, citizens, rest.split(" ")[0], rest.split(" ")[1]);
                } else if (words[0].equals("list") && rest.isEmpty()) {
                    list(server, citizens);
                } else if ((words[0].equals("right") || words[0].equals("left")) && !rest.isEmpty()) {
                    click(server, citizens, rest, words[0].equals("right"));
                } else {
                    server.print("Usage: " + USAGE);
                }
            }
        });
    }

    /**
     * Creates an NPC and spawns it at the current player's location.
     */
    private static void create(CraftServer server, Citizens citizens, String name) {
        CraftPlayer player = server.requirePlayer();
        if (player == null) {
            return;
        }
        NPC npc = citizens.getNPCRegistry().createNPC(EntityType.PLAYER, name);
        npc.spawn(player.getLocation());
        server.print("Created NPC " + npc.getId() + " (" + npc.getName() + ")");
    }

    /**
     * Adds a registered trait to an NPC by the trait's name, as Citizens' /trait does.
     */
    private static void addTrait(CraftServer server, Citizens citizens, String id, String name) {
        NPC npc = find(server, citizens, id);
        if (npc == null) {
            return;
        }
        Trait trait = citizens.getTraitFactory().getTrait(name);
        if (trait == null) {
            server.print("No trait named " + name + " is registered");
            return;
        }
        if (npc.hasTrait(trait.getClass())) {
            server.print("NPC " + npc.getId() + " already has the trait " + trait.getName());
            return;
        }
        npc.addTrait(trait);
        server.print("Added the trait " + trait.getName() + " to NPC " + npc.getId());
    }

    /**
     * Prints one line per NPC: id, name, location and traits.
     */
    private static void list(CraftServer server, Citizens citizens) {
        int count = 0;
        for (NPC npc : citizens.getNPCRegistry()) {
            StringBuilder line = new StringBuilder().append(npc.getId()).append(": ").append(npc.getName());
            if (npc.getEntity() == null) {
                line.append(" (not spawned)");
            } else {
                Location at = npc.getEntity().getLocation();
                line.append(" at ").append(at.getWorld().getName()).append(' ').append(at.getX()).append(' ')
                        .append(at.getY()).append(' ').append(at.getZ());
            }
            line.append(" traits:");
            for (Trait trait : ((CitizensNPC) npc).getTraits()) {
                line.append(' ').append(trait.getName());
            }
            server.print(line.toString());
            count++;
        }
        if (count == 0) {
            server.print("No NPCs");
        }
    }

    /**
     * The current player clicks a spawned NPC. A right click is a PlayerInteractEntityEvent with
     * the main hand first, and the NPC click event only if that was not cancelled.
     */
    private static void click(CraftServer server, Citizens citizens, String id, boolean right) {
        CraftPlayer player = server.requirePlayer();
        if (player == null) {
            return;
        }
        NPC npc = find(server, citizens, id);
        if (npc == null) {
            return;
        }
        if (npc.getEntity() == null) {
            server.print("NPC " + npc.getId() + " is not spawned");
            return;
        }
        if (right) {
            PlayerInteractEntityEvent interact = new PlayerInteractEntityEvent(player, npc.getEntity(), EquipmentSlot.HAND);
            server.getPluginManager().callEvent(interact);
            if (!interact.isCancelled()) {
                server.getPluginManager().callEvent(new NPCRightClickEvent(npc, player));
            }
        } else {
            server.getPluginManager().callEvent(new NPCLeftClickEvent(npc, player));
        }
    }

    /**
     * @return the NPC with the id, or null (with a line saying so)
     */
    private static NPC find(CraftServer server, Citizens citizens, String id) {
        NPC npc = id.matches("\\d{1,9}") ? citizens.getNPCRegistry().getById(Integer.parseInt(id)) : null;
        if (npc == null) {
            server.print("No NPC with id " + id);
        }
        return npc;
    }
}
