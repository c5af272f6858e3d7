// Stand-in for Pixelmon's BattleStatsType: the six stats that have IVs and EVs.
package com.pixelmonmod.pixelmon.api.pokemon.stats;

public enum BattleStatsType {
    HP, ATTACK, DEFENSE, SPECIAL_ATTACK, SPECIAL_DEFENSE, SPEED;

    public static BattleStatsType[] getEVIVStatValues() { return values(); }
}
