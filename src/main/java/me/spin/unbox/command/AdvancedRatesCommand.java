/*
 * Registers /unbox advancedrates, which estimates how likely a pack is to yield one species, and
 * optionally one form or palette of it. Brigadier calls the suggesters while the player types and
 * showRates on execution. showRates resolves the pack, parses the query and turns entry chances
 * into a per-roll probability. It extends that probability to the pack's roll count and asks
 * computeBreakdown for form and palette shares among the matching entries. sendRatesMessage
 * formats the numbers into chat lines with hover details, and hasPermission gates the subcommand
 * through the permission API with an op level 4 fallback.
 */
package me.spin.unbox.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import me.spin.unbox.pack.PackDefinition;
import me.spin.unbox.pack.PackManager;
import me.spin.unbox.util.ColorTranslator;
import me.spin.unbox.util.Gradients;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.exceptions.UnregisteredPermissionException;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * /unbox advancedrates <pack> <species[:form[:palette]]>
 *
 * Shows the chance of rolling a species entry in the pack, per roll and per pack.
 * If you include form/palette, also shows the chance you roll that exact combo.
 */
public final class AdvancedRatesCommand {
    /**
     * Node unbox:rates.advanced; its default resolver grants it only to players with permission
     * level 4.
     */
    private static final PermissionNode<Boolean> UNBOX_ADVANCED_RATES = new PermissionNode<>(
            ResourceLocation.fromNamespaceAndPath("unbox", "rates.advanced"), PermissionTypes.BOOLEAN,
            (player, uuid, ctx) -> player.hasPermissions(4));
    /**
     * Two-decimal and four-decimal formats with digit grouping; DF4 appears only in the breakdown
     * hover.
     */
    private static final DecimalFormat DF2 = new DecimalFormat("#,##0.00");
    private static final DecimalFormat DF4 = new DecimalFormat("#,##0.0000");

    /**
     * The pokemon argument is greedy, so the rest of the line, spaces included, becomes the query.
     */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("unbox")
                .then(Commands.literal("advancedrates").requires(AdvancedRatesCommand::hasPermission)
                        .then(Commands.argument("pack", StringArgumentType.string())
                                .suggests(AdvancedRatesCommand::suggestPacks)
                                .then(Commands.argument("pokemon", StringArgumentType.greedyString())
                                        .suggests(AdvancedRatesCommand::suggestSpeciesForPack)
                                        .executes(ctx -> {
                                            String packKey = StringArgumentType.getString(ctx, "pack");
                                            String pokemonQuery = StringArgumentType.getString(ctx, "pokemon");
                                            return showRates(ctx.getSource(), packKey, pokemonQuery);
                                        })))));
    }

    /* ---------------- Suggestions ---------------- */

    static CompletableFuture<Suggestions> suggestPacks(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        // Suggests each loaded pack's id once, with duplicates removed.
        return SharedSuggestionProvider.suggest(PackManager.all().stream().map(p -> p.id).distinct(), b);
    }

    /** Suggest species; when possible you can also type forms/palettes after the species. */
    private static CompletableFuture<Suggestions> suggestSpeciesForPack(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {
        String packKey;
        // Reading the pack argument throws when it is not yet in the context; the fallback key is
        // then looked up like any other.
        try { packKey = StringArgumentType.getString(ctx, "pack"); }
        catch (Exception e) { packKey = ""; }

        PackDefinition def = PackManager.byIdOrName(packKey);
        // No pack found means no suggestions.
        if (def == null) return b.buildFuture();

        // LinkedHashSet keeps pack order and drops a species or suffix that appears in several
        // entries.
        Set<String> sugg = new LinkedHashSet<>();
        for (PackDefinition.PokemonEntry e : def.pokemon) {
            sugg.add(e.species);
            if (e.formsWeighted != null && !e.formsWeighted.isEmpty()) {
                for (String f : e.formsWeighted.keySet()) sugg.add(e.species + ":" + f);
            }
            if (e.palettes != null && !e.palettes.isEmpty()) {
                // Palette suggestions use a double colon to leave the form slot empty, which
                // parseQuery reads as no form plus a palette.
                for (String p : e.palettes.keySet()) sugg.add(e.species + "::" + p);
            }
        }
        return SharedSuggestionProvider.suggest(sugg, b);
    }

    /* ---------------- Core math ---------------- */

    private static int showRates(CommandSourceStack src, String packKey, String pokemonQuery) {
        PackDefinition pack = PackManager.byIdOrName(packKey);
        // Returning 0 reports the command as failed to Brigadier.
        if (pack == null) { src.sendFailure(ColorTranslator.translateToComponent("&cUnknown pack: &f" + packKey)); return 0; }

        // Parse query: species[:form[:palette]]
        QueryParts qp = parseQuery(pokemonQuery);

        // Build global normalization: total rollable weights across pack
        List<PackDefinition.PokemonEntry> all = pack.pokemon.stream()
                .filter(pe -> pe.chance > 0.0) // ignore inert entries
                .collect(Collectors.toList());

        // totalWeight is the denominator of every per-roll figure; the check keeps the division
        // below from running on nothing.
        double totalWeight = all.stream().mapToDouble(pe -> Math.max(0.0, pe.chance)).sum();
        if (totalWeight <= 0) {
            src.sendFailure(ColorTranslator.translateToComponent("&cNo rollable entries in pack &f" + pack.id));
            return 0;
        }

        // Matching species entries
        List<PackDefinition.PokemonEntry> matches = all.stream()
                .filter(pe -> pe.species.equalsIgnoreCase(qp.species))
                .toList();

        // Species matching ignores case; form and palette lookups further down only lowercase base
        // and none.
        if (matches.isEmpty()) {
            src.sendFailure(ColorTranslator.translateToComponent("&cNo Pokémon named &f" + qp.species + " &cfound in pack &f" + pack.id));
            return 0;
        }

        // Entries sharing the species add their chances. For example, chances 3 and 1 in a pack
        // totalling 40 give pPerRoll = 4 / 40 = 0.1.
        double weightSpecies = matches.stream().mapToDouble(pe -> Math.max(0.0, pe.chance)).sum();
        double pPerRoll = weightSpecies / totalWeight;

        // A pack with pokemonAmount of zero or less is still counted as one roll.
        int draws = Math.max(1, pack.pokemonAmount);
        // Chance of at least one hit in independent rolls: with pPerRoll 0.1 and 3 draws, 1 -
        // 0.9^3 = 0.271.
        double pPerPackAtLeastOne = 1.0 - Math.pow(1.0 - pPerRoll, draws);

        // Optional: form/palette conditionals aggregated across all matching entries (weighted by entry weight)
        // p(form | species entries) = Σ_e w_e * p_form(e|species) / Σ_e w_e
        Breakdown b = computeBreakdown(matches);
        // Share of the queried form in the form weight. When formTotal is 0 this is NaN, but the
        // branch below then uses 1.0 and never reads it.
        Double formPick = qp.form == null ? null : b.formWeights.getOrDefault(normalizeKey(qp.form), 0.0) / b.formTotal;
        Double palettePick = qp.palette == null ? null : b.paletteWeights.getOrDefault(normalizeKey(qp.palette), 0.0) / b.paletteTotal;

        Double specificPerRoll = null;
        Double specificPerPack = null;

        // Runs only when a form or palette was given; otherwise the specific values stay null and
        // no combo line is sent.
        if (qp.form != null || qp.palette != null) {
            // p(species) * p(form|species) * p(palette|species)
            double condForm = (qp.form == null || b.formTotal <= 0) ? 1.0 : clamp01(formPick == null ? 0.0 : formPick);
            double condPal  = (qp.palette == null || b.paletteTotal <= 0) ? 1.0 : clamp01(palettePick == null ? 0.0 : palettePick);
            double pSpecPerRoll = pPerRoll * condForm * condPal;
            specificPerRoll = pSpecPerRoll;
            specificPerPack = 1.0 - Math.pow(1.0 - pSpecPerRoll, draws);
        }

        // Build pretty message
        sendRatesMessage(src, src.getPlayer(), pack, qp, pPerRoll, pPerPackAtLeastOne, specificPerRoll, specificPerPack, b, draws);
        return 1;
    }

    /**
     * Builds each chat line as a Component, then sends them in order; optional lines are sent only
     * when their text is non-empty.
     */
    private static void sendRatesMessage(CommandSourceStack src, ServerPlayer viewer, PackDefinition pack, QueryParts qp,
                                         double pPerRoll, double pPerPack, Double pSpecPerRoll, Double pSpecPerPack,
                                         Breakdown b, int draws) {

        // Header
        String title = "Unbox Rates";
        Component header = Gradients.royal("■ ").copy().append(Gradients.sunrise(title)).append(Gradients.royal(" ■"));

        // Pack line
        Component packLine = ColorTranslator.translateToComponent("&7Pack: ").copy()
                .append(ColorTranslator.translateToComponent("&f" + pack.name))
                .withStyle(s -> s.withHoverEvent(new HoverEvent(
                        HoverEvent.Action.SHOW_TEXT, ColorTranslator.translateToComponent("&7ID: &f" + pack.id + "\n&7Rolls per pack: &f" + draws))));

        // Query line (what we’re measuring)
        String qNice = qp.species
                + (qp.form != null ? " (" + qp.form + ")" : "")
                + (qp.palette != null ? " [" + qp.palette + "]" : "");
        Component queryLine = ColorTranslator.translateToComponent("&7Query: ").copy()
                .append(Gradients.candy(qNice));

        // Percent lines
        String perRollStr = DF2.format(pPerRoll * 100.0) + "%";
        String perPackStr = DF2.format(pPerPack * 100.0) + "%";
        Component p1 = ColorTranslator.translateToComponent("&7Per roll: ").copy().append(Gradients.lush(perRollStr));
        Component p2 = ColorTranslator.translateToComponent("&7Per pack (≥1 in " + draws + "): ").copy().append(Gradients.lush(perPackStr));

        // Rolls needed for a 50% / 90% chance of at least one hit; never fewer than one
        double rolls50 = Math.max(1, Math.log(0.5) / Math.log(1 - pPerRoll));
        double rolls90 = Math.max(1, Math.log(0.1) / Math.log(1 - pPerRoll));
        Component p3 = ColorTranslator.translateToComponent("&7~50% in: ").copy()
                .append(ColorTranslator.translateToComponent("&f" + DF2.format(rolls50) + " rolls"))
                .append(ColorTranslator.translateToComponent("  &7~90% in: "))
                .append(ColorTranslator.translateToComponent("&f" + DF2.format(rolls90) + " rolls"));

        // Specific exact combo (if form/palette provided)
        Component specLines = Component.empty();
        if (pSpecPerRoll != null && pSpecPerPack != null) {
            String sRoll = DF2.format(pSpecPerRoll * 100.0) + "%";
            String sPack = DF2.format(pSpecPerPack * 100.0) + "%";
            specLines = ColorTranslator.translateToComponent("&7Specific combo: ").copy()
                    .append(Gradients.neon(sRoll)).append(ColorTranslator.translateToComponent(" &7per roll; "))
                    .append(Gradients.neon(sPack)).append(ColorTranslator.translateToComponent(" &7per pack"));
        }

        // Top breakdowns (on hover show the totals)
        Component breakdown = Component.empty();
        // Shares are divided by formTotal so they add to 100% among the entries that define forms;
        // only the three largest are listed.
        if (!b.formWeights.isEmpty()) {
            Map<String, Double> topForms = topN(normalizeMap(b.formWeights, b.formTotal), 3);
            breakdown = breakdown.copy().append(ColorTranslator.translateToComponent("&7Top forms: "));
            boolean first = true;
            for (var e : topForms.entrySet()) {
                if (!first) breakdown = breakdown.copy().append(ColorTranslator.translateToComponent("&7, "));
                breakdown = breakdown.copy().append(Gradients.royal(DF2.format(e.getValue() * 100.0) + "% " + e.getKey()));
                first = false;
            }
        }
        if (!b.paletteWeights.isEmpty()) {
            Map<String, Double> topPals = topN(normalizeMap(b.paletteWeights, b.paletteTotal), 3);
            // Palettes start on a new line only when form text was written first.
            if (!breakdown.getString().isEmpty()) breakdown = breakdown.copy().append(ColorTranslator.translateToComponent("\n"));
            breakdown = breakdown.copy().append(ColorTranslator.translateToComponent("&7Top palettes: "));
            boolean first = true;
            for (var e : topPals.entrySet()) {
                if (!first) breakdown = breakdown.copy().append(ColorTranslator.translateToComponent("&7, "));
                breakdown = breakdown.copy().append(Gradients.sunrise(DF2.format(e.getValue() * 100.0) + "% " + e.getKey()));
                first = false;
            }
        }

        // Send
        src.sendSuccess(() -> header, false);
        src.sendSuccess(() -> packLine, false);
        src.sendSuccess(() -> queryLine, false);
        src.sendSuccess(() -> p1, false);
        src.sendSuccess(() -> p2, false);
        src.sendSuccess(() -> p3, false);
        Component specOut = specLines;
        // specLines and breakdown both start empty, so empty text means no optional content was
        // added.
        if (!specOut.getString().isEmpty()) src.sendSuccess(() -> specOut, false);
        // The hover shows the raw totals, the share of species weight held by entries that define
        // forms or palettes.
        if (!breakdown.getString().isEmpty()) {
            // Hover shows the form/palette totals
            Component full = breakdown.copy().withStyle(s -> s.withHoverEvent(new HoverEvent(
                    HoverEvent.Action.SHOW_TEXT,
                    ColorTranslator.translateToComponent(
                            "&7Forms total: &f" + DF4.format(b.formTotal) + "\n&7Palettes total: &f" + DF4.format(b.paletteTotal)
                    ))));
            src.sendSuccess(() -> full, false);
        }
    }

    /* ---------------- Helpers ---------------- */

    private record QueryParts(String species, String form, String palette) {}

    /** Accept species[:form[:palette]] */
    private static QueryParts parseQuery(String q) {
        // A null query yields no form or palette.
        if (q == null) return new QueryParts("", null, null);
        // split drops trailing empty parts, so "pikachu:" has no form and anything after a third
        // part is ignored. An empty form, as in "pikachu::shiny", counts as none.
        String[] parts = q.split(":");
        String species = parts.length >= 1 ? parts[0].trim() : q.trim();
        String f = parts.length >= 2 && !parts[1].isBlank() ? parts[1].trim() : null;
        String p = parts.length >= 3 ? parts[2].trim() : null;
        return new QueryParts(species, f, p);
    }

    /**
     * Accumulates form and palette shares for the matched entries; each total equals the sum of
     * its map's values and is at most 1.
     */
    private static class Breakdown {
        final Map<String, Double> formWeights = new LinkedHashMap<>();
        final Map<String, Double> paletteWeights = new LinkedHashMap<>();
        double formTotal = 0.0;
        double paletteTotal = 0.0;
    }

    /** Aggregate form/palette weights across entries, weighted by the entry share within the species. */
    private static Breakdown computeBreakdown(List<PackDefinition.PokemonEntry> entries) {
        Breakdown b = new Breakdown();
        // Same sum as weightSpecies, so each entry's ew is its share of the species and all ew
        // values add to 1.
        double sumEntryWeights = entries.stream().mapToDouble(e -> Math.max(0.0, e.chance)).sum();
        if (sumEntryWeights <= 0) return b;

        for (PackDefinition.PokemonEntry e : entries) {
            double ew = Math.max(0.0, e.chance) / sumEntryWeights;

            // Forms
            if (e.formsWeighted != null && !e.formsWeighted.isEmpty()) {
                // Null weights count as zero, and an entry whose form weights sum to zero adds
                // nothing to forms.
                double total = e.formsWeighted.values().stream().mapToDouble(AdvancedRatesCommand::nz).sum();
                if (total > 0) {
                    for (var kv : e.formsWeighted.entrySet()) {
                        String k = normalizeKey(kv.getKey());
                        double v = kv.getValue() == null ? 0.0 : kv.getValue();
                        // Example: two entries with chances 3 and 1, where only the first has
                        // forms base 1 and alt 1. That gives ew 0.75, 0.375 per form and formTotal
                        // 0.75, so a query for alt yields 0.375 / 0.75 = 0.5.
                        double normalized = v / total; // within-species normalized
                        // merge adds up the same key when it comes from different entries.
                        b.formWeights.merge(k, ew * normalized, Double::sum);
                        b.formTotal += ew * normalized;
                    }
                }
            }
            // Palettes
            if (e.palettes != null && !e.palettes.isEmpty()) {
                double total = e.palettes.values().stream().mapToDouble(AdvancedRatesCommand::nz).sum();
                if (total > 0) {
                    for (var kv : e.palettes.entrySet()) {
                        String k = normalizeKey(kv.getKey());
                        double v = kv.getValue() == null ? 0.0 : kv.getValue();
                        double normalized = v / total;
                        b.paletteWeights.merge(k, ew * normalized, Double::sum);
                        b.paletteTotal += ew * normalized;
                    }
                }
            }
        }
        return b;
    }

    /**
     * Divides each value by total and keeps insertion order; an empty map comes back when there is
     * nothing to divide.
     */
    private static Map<String, Double> normalizeMap(Map<String, Double> in, double total) {
        if (in == null || in.isEmpty() || total <= 0) return Map.of();
        Map<String, Double> out = new LinkedHashMap<>();
        for (var e : in.entrySet()) out.put(e.getKey(), e.getValue() / total);
        return out;
    }

    /**
     * Sorts by value, highest first, and keeps the first n in a LinkedHashMap so the output stays
     * in that order; keys are already unique, so the merge function never fires.
     */
    private static <K> Map<K, Double> topN(Map<K, Double> map, int n) {
        return map.entrySet().stream()
                .sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
                .limit(n)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new));
    }

    /**
     * Trims the key, and only base and none are lowercased, so other form or palette keys must
     * match in case.
     */
    private static String normalizeKey(String s) {
        if (s == null) return null;
        s = s.trim();
        if (s.equalsIgnoreCase("base") || s.equalsIgnoreCase("none")) return s.toLowerCase(Locale.ROOT);
        return s;
    }
    private static double clamp01(double v) { return Math.max(0.0, Math.min(1.0, v)); }
    private static double nz(Double d) { return d == null ? 0.0 : d; }
    private static String strip(String s) { return s == null ? "" : s.trim().toLowerCase(Locale.ROOT); }

    /**
     * Used as the requires() predicate, so sources without the permission do not see the
     * subcommand.
     */
    private static boolean hasPermission(CommandSourceStack src) {
        return hasPermission(src, UNBOX_ADVANCED_RATES);
    }

    /** Players go through the permission API (falling back to op level 4); non-players need op level 4. */
    static boolean hasPermission(CommandSourceStack src, PermissionNode<Boolean> node) {
        // getPlayerOrException throws for non-player sources such as the console, which then get
        // the op-level check.
        try {
            ServerPlayer player = src.getPlayerOrException();
            try {
                return PermissionAPI.getPermission(player, node);
            } catch (UnregisteredPermissionException e) {
                // The node is not registered with the permission API, so this falls back to op
                // level 4.
                return src.hasPermission(4);
            }
        } catch (CommandSyntaxException e) {
            return src.hasPermission(4);
        }
    }
}
