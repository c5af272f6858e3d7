// Stand-in for Pixelmon's Species.
package com.pixelmonmod.pixelmon.api.pokemon.species;

public record Species(String name) {
    public String getName() { return name; }
}
