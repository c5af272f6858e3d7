/*
 * Five themed helpers, each putting a gradient head of two or three hex stops and one space before
 * the text, so ColorTranslator colours every character along the stops.
 */
package me.spin.unbox.util;

import net.minecraft.network.chat.Component;

/**
 * Fixed colour themes for player-facing text; each is a gradient head handed to ColorTranslator.
 */
public final class Gradients {

    private Gradients() {}

    /**
     * Any & codes inside the text show as written, since the gradient head takes the rest of the
     * string.
     */
    public static Component candy(String text) { return ColorTranslator.translateToComponent("&#F472B6:#C084FC:#60A5FA " + text); }

    public static Component lush(String text) { return ColorTranslator.translateToComponent("&#34D399:#A3E635 " + text); }

    public static Component neon(String text) { return ColorTranslator.translateToComponent("&#22D3EE:#A855F7:#F43F5E " + text); }

    public static Component royal(String text) { return ColorTranslator.translateToComponent("&#6366F1:#A855F7:#FBBF24 " + text); }

    public static Component sunrise(String text) { return ColorTranslator.translateToComponent("&#F97316:#FACC15 " + text); }
}
