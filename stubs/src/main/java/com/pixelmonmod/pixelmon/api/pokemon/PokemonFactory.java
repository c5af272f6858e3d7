// Stand-in for Pixelmon's PokemonFactory.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

public final class PokemonFactory {
    private PokemonFactory() {}

    /**
     * IVs stay 0 here, whereas Pixelmon gives a newly created Pokémon random IVs.
     */
    public static Pokemon create(Species species) { return new Pokemon(species, "", ""); }
}
