/*
 * Holds one pack's configuration as final fields: display text, item id, reward count, broadcast
 * settings, animation, permission, commands for opening, and the Pokémon entries that can be
 * drawn. PokemonEntry describes one possible reward with its chance, weighted palettes, forms and
 * natures, an optional level range, and IV and EV ranges per stat. Its two shorter constructors
 * chain into the full one, filling in defaults. StatRange is a min/max pair that puts its bounds
 * in order when built.
 */
package me.spin.unbox.pack;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PackDefinition {
    public final String id;
    public final String name;
    public final String lore;
    public final String itemId;
    public final int pokemonAmount;
    public final boolean broadcast;
    public final String broadcastMessage;
    public final List<PokemonEntry> pokemon;
    public final String animation;
    public final String permission;
    public final List<String> onOpenCommands;

    public PackDefinition(String id,
                          String name,
                          String lore,
                          String itemId,
                          int pokemonAmount,
                          boolean broadcast,
                          String broadcastMessage,
                          List<PokemonEntry> pokemon,
                          String animation,
                          String permission,
                          List<String> onOpenCommands) {
        this.id = id;
        this.name = name;
        this.lore = lore;
        this.itemId = itemId;
        this.pokemonAmount = pokemonAmount;
        this.broadcast = broadcast;
        this.broadcastMessage = broadcastMessage;
        // pokemon must not be null, because Collections.unmodifiableList throws on null. The
        // result is a read-only view, so later changes to the caller's list still show through.
        this.pokemon = Collections.unmodifiableList(pokemon);

        // A null animation becomes "default", but a blank string is kept as is;
        // BoosterUseListener.openBooster treats blank like missing and falls back the same way.
        this.animation = (animation == null) ? "default" : animation;
        this.permission = (permission == null) ? "none" : permission;
        // List.copyOf takes a snapshot and throws on null elements, so unlike the pokemon list,
        // later changes to the argument are not seen.
        this.onOpenCommands = (onOpenCommands == null) ? List.of() : List.copyOf(onOpenCommands);
    }

    public static final class PokemonEntry {
        public final int id;
        public final String species;
        public final double chance;

        public final java.util.Map<String, Double> palettes;
        public final java.util.Map<String, Double> formsWeighted;

        /**
         * Null for entries built by either shorter constructor, so any reader has to handle a
         * missing level range.
         */
        public final StatRange level;
        public final Map<String, Double> naturesWeighted;

        public final StatRange ivHp, ivAttack, ivDefense, ivSpAttack, ivSpDefense, ivSpeed;
        public final StatRange evHp, evAttack, evDefense, evSpAttack, evSpDefense, evSpeed;

        /**
         * Shortest form: no level range, no natures, every IV range 0..31 and every EV range
         * 0..252.
         */
        public PokemonEntry(int id,
                            String species,
                            double chance,
                            java.util.Map<String, Double> palettes,
                            java.util.Map<String, Double> formsWeighted) {
            this(id, species, chance, palettes, formsWeighted,
                    null,
                    java.util.Map.of(),
                    StatRange.ivDefault(), StatRange.ivDefault(), StatRange.ivDefault(),
                    StatRange.ivDefault(), StatRange.ivDefault(), StatRange.ivDefault(),
                    StatRange.evDefault(), StatRange.evDefault(), StatRange.evDefault(),
                    StatRange.evDefault(), StatRange.evDefault(), StatRange.evDefault()
            );
        }

        public PokemonEntry(int id,
                            String species,
                            double chance,
                            java.util.Map<String, Double> palettes,
                            java.util.Map<String, Double> formsWeighted,
                            StatRange ivHp,
                            StatRange ivAttack,
                            StatRange ivDefense,
                            StatRange ivSpAttack,
                            StatRange ivSpDefense,
                            StatRange ivSpeed,
                            StatRange evHp,
                            StatRange evAttack,
                            StatRange evDefense,
                            StatRange evSpAttack,
                            StatRange evSpDefense,
                            StatRange evSpeed) {
            // Explicit IV and EV ranges, but the level stays null and natures empty, as in the
            // shortest form.
            this(id, species, chance, palettes, formsWeighted,
                    null, java.util.Map.of(),
                    ivHp, ivAttack, ivDefense, ivSpAttack, ivSpDefense, ivSpeed,
                    evHp, evAttack, evDefense, evSpAttack, evSpDefense, evSpeed);
        }

        public PokemonEntry(int id,
                            String species,
                            double chance,
                            java.util.Map<String, Double> palettes,
                            java.util.Map<String, Double> formsWeighted,
                            StatRange level,
                            java.util.Map<String, Double> naturesWeighted,
                            StatRange ivHp,
                            StatRange ivAttack,
                            StatRange ivDefense,
                            StatRange ivSpAttack,
                            StatRange ivSpDefense,
                            StatRange ivSpeed,
                            StatRange evHp,
                            StatRange evAttack,
                            StatRange evDefense,
                            StatRange evSpAttack,
                            StatRange evSpDefense,
                            StatRange evSpeed) {

            this.id = id;
            this.species = species;
            this.chance = chance;

            // A null map becomes empty; Map.copyOf takes a snapshot and throws on null keys or
            // values.
            this.palettes = (palettes == null) ? Map.of() : Map.copyOf(palettes);
            this.formsWeighted = (formsWeighted == null) ? Map.of() : Map.copyOf(formsWeighted);

            this.level = level;
            // Null and empty both end as the same empty map, so readers can test isEmpty without a
            // null check.
            this.naturesWeighted = (naturesWeighted == null || naturesWeighted.isEmpty())
                    ? Map.of()
                    : Map.copyOf(naturesWeighted);

            // Stat ranges are stored as given, null included; only the shortest constructor
            // supplies defaults.
            this.ivHp = ivHp;
            this.ivAttack = ivAttack;
            this.ivDefense = ivDefense;
            this.ivSpAttack = ivSpAttack;
            this.ivSpDefense = ivSpDefense;
            this.ivSpeed = ivSpeed;

            this.evHp = evHp;
            this.evAttack = evAttack;
            this.evDefense = evDefense;
            this.evSpAttack = evSpAttack;
            this.evSpDefense = evSpDefense;
            this.evSpeed = evSpeed;
        }
    }



    public static final class StatRange {
        public final int min;
        public final int max;

        public StatRange(int min, int max) {
            // Reversed bounds are swapped; new StatRange(31, 0) stores min 0 and max 31, so min is
            // never above max.
            this.min = Math.min(min, max);
            this.max = Math.max(min, max);
        }

        public static StatRange ivDefault() {
            return new StatRange(0, 31);
        }

        public static StatRange evDefault() {
            return new StatRange(0, 252);
        }

        /**
         * Same as the constructor, swap included; level(50, 5) gives min 5 and max 50.
         */
        public static StatRange level(int min, int max) {
            return new StatRange(min, max);
        }
    }
}
