package com.zalroro.minevid.dtlTraders.utils.limits;

import com.zalroro.minevid.dtlTraders.Main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One player's trade counts, by item ID. Stored in data.dat: serialize and deserialize write and
 * read the UUID, the number of items, then each item ID and its count.
 */
public class PlayerTradeLimits {

    private final UUID uuid;

    /**
     * Item ID to the number of times the player traded it since its last reset.
     */
    public Map<Integer, Integer> items = new HashMap<>();

    public PlayerTradeLimits(Main plugin, UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setItemTradeAmount(int itemId, int amount) {
        // Overwrites any count held for that ID. A reset stores 0, so the key stays in the map.
        items.put(itemId, amount);
    }

    public void serialize(DataOutputStream out) throws IOException {
        out.writeUTF(uuid.toString());
        // The count goes first so deserialize knows how many pairs follow.
        out.writeInt(items.size());
        // HashMap order is not fixed, so pairs may be written in a different order on each save.
        // Reading does not depend on that order.
        for (Map.Entry<Integer, Integer> item : items.entrySet()) {
            out.writeInt(item.getKey());
            out.writeInt(item.getValue());
        }
    }

    public static PlayerTradeLimits deserialize(Main plugin, DataInputStream in) throws IOException {
        // Reads in the order serialize wrote: UUID string, count, then pairs. A malformed UUID
        // string makes UUID.fromString throw IllegalArgumentException.
        PlayerTradeLimits limits = new PlayerTradeLimits(plugin, UUID.fromString(in.readUTF()));
        int itemsSize = in.readInt();
        for (int i = 0; i < itemsSize; i++) {
            // Java evaluates arguments left to right, so the key is read before the value. A
            // repeated key keeps the later count.
            limits.items.put(in.readInt(), in.readInt());
        }
        return limits;
    }
}
