// Stand-in for Pixelmon's PixelmonSpecies: the species the mod looks up by constant.
package com.pixelmonmod.pixelmon.api.registries;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

public final class PixelmonSpecies {
    private PixelmonSpecies() {}

    public static final RegistryValue<Species> RAYQUAZA = new RegistryValue<>(new Species("Rayquaza"));
}
