// Stand-in for Pixelmon's PixelmonEntity: a Pokémon in the level.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PixelmonEntity extends LivingEntity {
    private final Pokemon pokemon;

    public PixelmonEntity(Level level, Pokemon pokemon) {
        super(level);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() { return pokemon; }

    public void setNoAi(boolean noAi) {}

    public void setPersistenceRequired() {}
}
