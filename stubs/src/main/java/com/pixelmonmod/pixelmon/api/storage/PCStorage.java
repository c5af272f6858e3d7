// Stand-in for Pixelmon's PCStorage: an unbounded box.
package com.pixelmonmod.pixelmon.api.storage;

import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

public class PCStorage {
    private final List<Pokemon> pokemon = new ArrayList<>();

    /**
     * Never refuses here, unlike Pixelmon's PC, which fills up.
     */
    public boolean add(Pokemon mon) { return pokemon.add(mon); }

    public List<Pokemon> getAll() { return pokemon; }
}
