// Stand-in for Pixelmon's Nature: the 25 natures.
package com.pixelmonmod.pixelmon.api.pokemon;

import java.util.Locale;

/**
 * Holds only the nature names; Pixelmon's natures also carry the stats they raise and lower.
 */
public enum Nature {
    HARDY, LONELY, BRAVE, ADAMANT, NAUGHTY, BOLD, DOCILE, RELAXED, IMPISH, LAX, TIMID, HASTY, SERIOUS, JOLLY,
    NAIVE, MODEST, MILD, QUIET, BASHFUL, RASH, CALM, GENTLE, SASSY, CAREFUL, QUIRKY;

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
