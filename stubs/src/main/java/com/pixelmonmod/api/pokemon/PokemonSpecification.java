// Stand-in for Pixelmon's PokemonSpecification: a species with an optional form and palette.
package com.pixelmonmod.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

public record PokemonSpecification(Species species, String form, String palette) {
    public Pokemon create() { return new Pokemon(species, form, palette); }
}
