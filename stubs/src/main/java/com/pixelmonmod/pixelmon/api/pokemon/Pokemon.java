// Stand-in for Pixelmon's Pokemon: species, form, palette, level, nature, IVs, EVs and shininess.
package com.pixelmonmod.pixelmon.api.pokemon;

import java.util.concurrent.ThreadLocalRandom;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.stats.StatStore;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import net.minecraft.world.level.Level;

public class Pokemon {
    private final Species species;
    private final String form;
    private final String palette;
    private final StatStore ivs = new StatStore();
    private final StatStore evs = new StatStore();
    private int level = 5;
    private Nature nature = Nature.values()[ThreadLocalRandom.current().nextInt(Nature.values().length)];
    private boolean shiny;
    private PixelmonEntity entity;

    public Pokemon(Species species, String form, String palette) {
        this.species = species;
        this.form = form;
        this.palette = palette;
    }

    public Species getSpecies() { return species; }

    public String getForm() { return form; }

    public String getPalette() { return palette; }

    public int getPokemonLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public Nature getNature() { return nature; }

    public void setNature(Nature nature) { this.nature = nature; }

    public StatStore getIVs() { return ivs; }

    public StatStore getEVs() { return evs; }

    public boolean isShiny() { return shiny; }

    public void setShiny(boolean shiny) { this.shiny = shiny; }

    /** The Pokémon's entity in the level, spawned at the given place when it has none alive. */
    public PixelmonEntity getOrSpawnPixelmon(Level level, double x, double y, double z) {
        if (entity == null || entity.isRemoved()) {
            // The new entity has no link back to this Pokémon here, unlike Pixelmon's, whose
            // entity carries its Pokémon.
            entity = new PixelmonEntity(level);
            entity.setPos(x, y, z);
            level.addFreshEntity(entity);
        }
        return entity;
    }
}
