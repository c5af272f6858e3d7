// Stand-in for Pixelmon's IV and EV stores: one value per stat.
package com.pixelmonmod.pixelmon.api.pokemon.stats;

import java.util.EnumMap;
import java.util.Map;

public class StatStore {
    private final Map<BattleStatsType, Integer> values = new EnumMap<>(BattleStatsType.class);

    public void setStat(BattleStatsType stat, int value) { values.put(stat, value); }

    public int getStat(BattleStatsType stat) { return values.getOrDefault(stat, 0); }

    @Override
    public String toString() { return values.toString(); }
}
