/*
 * Stand-in for the Bukkit API: org.bukkit.potion.PotionData.
 */
package org.bukkit.potion;

/**
 * A potion's base type, extended or upgraded.
 */
public final class PotionData {
    private final PotionType type;
    private final boolean extended;
    private final boolean upgraded;

    public PotionData(PotionType type, boolean extended, boolean upgraded) {
        if (type == null) {
            throw new IllegalArgumentException("Potion Type must not be null");
        }
        // Only null is rejected here; Bukkit also rejects both flags set, or flags the type lacks.
        this.type = type;
        this.extended = extended;
        this.upgraded = upgraded;
    }

    public PotionType getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PotionData)) {
            return false;
        }
        PotionData other = (PotionData) obj;
        return type == other.type && extended == other.extended && upgraded == other.upgraded;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 4 + (extended ? 2 : 0) + (upgraded ? 1 : 0);
    }
}
