// Stand-in for Pixelmon's PlayerPartyStorage: six slots; add() refuses when they are full.
package com.pixelmonmod.pixelmon.api.storage;

import java.util.ArrayList;
import java.util.List;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

public class PlayerPartyStorage {
    private final List<Pokemon> pokemon = new ArrayList<>();

    public boolean add(Pokemon mon) {
        if (pokemon.size() >= 6) return false;
        return pokemon.add(mon);
    }

    public List<Pokemon> getAll() { return pokemon; }
}
