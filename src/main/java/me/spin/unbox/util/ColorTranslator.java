package me.spin.unbox.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Turns the mod's colour-coded text into components: legacy "&" codes, and a gradient head such as
 * "&#F97316:#DC2626:b Fire Booster" (two or more hex stops, optional flags, one space, then the text).
 */
public final class ColorTranslator {

    private ColorTranslator() {}

    /** Stops, then the flags (b = bold), then the text after one space, coloured to its end. */
    private static final Pattern GRADIENT_HEAD =
            Pattern.compile("&(#[0-9A-Fa-f]{6}(?::#[0-9A-Fa-f]{6})+)(?::([a-z]+))? (.*)", Pattern.DOTALL);

    /**
     * Legacy codes: a colour clears the formats before it, and &r resets everything. A gradient head
     * colours the rest of the text character by character. Null gives an empty component.
     */
    public static Component translateToComponent(String text) {
        MutableComponent out = Component.empty();
        if (text == null) return out;

        Style style = Style.EMPTY;
        StringBuilder run = new StringBuilder();
        List<Component> parts = new ArrayList<>();
        Matcher m = GRADIENT_HEAD.matcher(text);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean code = (c == '&' || c == '§') && i + 1 < text.length();
            ChatFormatting f = code ? ChatFormatting.getByCode(text.charAt(i + 1)) : null;
            boolean gradient = code && f == null && m.region(i, text.length()).lookingAt();
            if (f == null && !gradient) {
                run.append(c);
                continue;
            }
            if (run.length() > 0) parts.add(Component.literal(run.toString()).setStyle(style));
            run.setLength(0);
            if (gradient) {
                parts.addAll(gradient(m.group(1).split(":"), m.group(2) != null && m.group(2).contains("b"), m.group(3)));
                break;
            }
            style = style.applyFormat(f);
            i++;
        }
        if (run.length() > 0) parts.add(Component.literal(run.toString()).setStyle(style));
        parts.forEach(out::append);
        return out;
    }

    private static List<Component> gradient(String[] hex, boolean bold, String body) {
        int[] stops = new int[hex.length];
        for (int i = 0; i < hex.length; i++) stops[i] = Integer.parseInt(hex[i].substring(1), 16);
        Style style = Style.EMPTY.withBold(bold ? true : null);
        List<Component> chars = new ArrayList<>();
        for (int i = 0; i < body.length(); i++) {
            double t = body.length() == 1 ? 0.0 : i / (double) (body.length() - 1);
            chars.add(Component.literal(String.valueOf(body.charAt(i))).setStyle(style.withColor(lerp(stops, t))));
        }
        return chars;
    }

    /** The colour at t (0..1) along the stops, each pair of neighbours sharing an equal part. */
    private static int lerp(int[] stops, double t) {
        double pos = t * (stops.length - 1);
        int seg = Math.min((int) pos, stops.length - 2);
        double local = pos - seg;
        int a = stops[seg], b = stops[seg + 1];
        int r = (int) Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * local);
        int g = (int) Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * local);
        int bl = (int) Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * local);
        return (r << 16) | (g << 8) | bl;
    }
}
