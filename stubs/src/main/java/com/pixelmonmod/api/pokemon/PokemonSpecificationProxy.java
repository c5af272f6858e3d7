// Stand-in for Pixelmon's PokemonSpecificationProxy: parses "<species> [form:x] [palette:y]". The
// species is any one word; an empty spec, or any other token, fails the parse.
package com.pixelmonmod.api.pokemon;

import com.pixelmonmod.api.parsing.ParseAttempt;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

public final class PokemonSpecificationProxy {
    private PokemonSpecificationProxy() {}

    public static ParseAttempt<PokemonSpecification> create(String spec) {
        String[] tokens = spec == null ? new String[0] : spec.trim().split("\\s+");
        if (tokens.length == 0 || tokens[0].isEmpty()) return ParseAttempt.error("Empty specification");
        if (tokens[0].contains(":")) return ParseAttempt.error("No species in '" + spec + "'");
        String form = "";
        String palette = "";
        for (int i = 1; i < tokens.length; i++) {
            if (tokens[i].startsWith("form:")) form = tokens[i].substring(5);
            else if (tokens[i].startsWith("palette:")) palette = tokens[i].substring(8);
            else return ParseAttempt.error("Unknown requirement '" + tokens[i] + "'");
        }
        return ParseAttempt.success(new PokemonSpecification(new Species(tokens[0]), form, palette));
    }
}
