/*
 * Turns a pack definition into Pixelmon Pokémon for a player. For each pull it picks an entry by
 * weight, then a form and palette, parses a spec string and creates the Pokémon. It then applies
 * rolled IVs, EVs, level and nature, recomputes stats, and queues delivery to the party, falling
 * back to the PC. Each pull may be announced server-wide and is recorded as a PullInfo, and all
 * recorded pulls go to the Discord client in one call at the end. Many storage and Pokémon calls
 * use reflection with alternative signatures and catch Throwable, so a failing step logs and the
 * pack carries on.
 */
package me.spin.unbox.reward;

import com.pixelmonmod.api.parsing.ParseAttempt;
import com.pixelmonmod.api.pokemon.PokemonSpecification;
import com.pixelmonmod.api.pokemon.PokemonSpecificationProxy;
import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;
import com.pixelmonmod.pixelmon.api.storage.PlayerPartyStorage;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import me.spin.unbox.Unbox;
import me.spin.unbox.integrations.discord.DiscordWebhookClient;
import me.spin.unbox.pack.PackDefinition;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class PokemonRewardBuilder {

    private PokemonRewardBuilder() {}
    private static final DecimalFormat PCT = new DecimalFormat("#,##0.####");

    /**
     * Immutable record of one pull for the webhook summary; level and nature are null when reading
     * them off the created Pokémon threw.
     */
    public static final class PullInfo {
        public final String species, form, palette, nature;
        public final Integer level;
        public final double pPerRoll; // e.g., 0.025 for 2.5%
        public PullInfo(String species, String form, String palette, Integer level, String nature, double pPerRoll) {
            this.species = species; this.form = form; this.palette = palette;
            this.level = level; this.nature = nature; this.pPerRoll = pPerRoll;
        }
    }

    /**
     * A null pack grants nothing. Rolls use the player's own random source.
     */
    public static void grantPackRewards(ServerPlayer player, ServerLevel level, PackDefinition pack) {
        if (pack == null) return;
        RandomSource rng = player.getRandom();

        // sum weights for probability calc
        List<PackDefinition.PokemonEntry> entries = pack.pokemon;
        // Negative weights count as zero, the same rule rollWeighted uses, so pPerRoll matches the
        // real odds; e.g. weights 3, 1 and -2 give a total of 4 and a first-entry pPerRoll of
        // 0.75.
        double totalWeight = entries.stream().mapToDouble(e -> Math.max(0.0, e.chance)).sum();
        // Returning here means no Pokémon, no broadcast and no webhook when every weight is zero
        // or negative.
        if (totalWeight <= 0) { Unbox.getLogger().warn("[Unbox] No rollable entries in pack '{}'", pack.id); return; }

        List<PullInfo> pullsForWebhook = new ArrayList<>();

        // Each pull is independent: a bad spec or a null Pokémon skips only that pull, so fewer
        // than pokemonAmount Pokémon can be delivered, and a non-positive amount delivers none.
        for (int i = 0; i < pack.pokemonAmount; i++) {
            PackDefinition.PokemonEntry rolled = rollWeighted(entries, e -> e.chance, rng);
            if (rolled == null) { Unbox.getLogger().warn("[Unbox] No rollable entries in pack '{}'", pack.id); continue; }

            // A null pick (no map, empty map or all weights non-positive) makes buildSpecString
            // leave out the form or palette key.
            String chosenForm = chooseWeighted(rolled.formsWeighted, rng);
            String chosenPalette = chooseWeighted(rolled.palettes, rng);

            String specStr = buildSpecString(rolled.species, chosenForm, chosenPalette);
            ParseAttempt<PokemonSpecification> specProxy = PokemonSpecificationProxy.create(specStr);
            if (!specProxy.wasSuccess()) {
                Unbox.getLogger().error("[Unbox] Bad spec '{}' for pack '{}' entry {}: {}", specStr, pack.id, rolled.id, specProxy.getError());
                continue;
            }

            Pokemon mon = specProxy.get().create();
            if (mon == null) { Unbox.getLogger().error("[Unbox] Spec '{}' created null Pokémon (pack '{}')", specStr, pack.id); continue; }

            // IVs, EVs, level and nature are all set before recalcStats, so the recomputed stats
            // reflect every rolled value.
            applyIvs(mon, rolled, rng);
            applyEvs(mon, rolled, rng);
            applyLevel(mon, rolled, rng);
            applyNature(mon, rolled, rng);
            recalcStats(mon);

            // Delivery is only queued; the loop continues at once and reads the same Pokémon below
            // while the party lookup is still pending.
            deliverToPlayerAsync(player, mon);

            // capture for webhook
            Integer levelVal = null;
            // Any failure leaves the value null, so a read error only blanks that field in the
            // webhook summary.
            try { levelVal = mon.getPokemonLevel(); } catch (Throwable ignored) {}
            String natureName = null;
            try { natureName = (mon.getNature() == null) ? null : mon.getNature().getSerializedName(); } catch (Throwable ignored) {}
            // Chance of this entry on a single roll, from the totalWeight computed before the
            // loop.
            double pPerRoll = Math.max(0.0, rolled.chance) / totalWeight;
            pullsForWebhook.add(new PullInfo(rolled.species, chosenForm, chosenPalette, levelVal, natureName, pPerRoll));

            // The message template may use {player} and {pokemon}, and & codes are turned into
            // section-sign formatting codes by colorize.
            if (pack.broadcast) {
                String monName = readableMonName(mon, chosenForm, chosenPalette);
                String msg = pack.broadcastMessage
                        .replace("{player}", player.getGameProfile().getName())
                        .replace("{pokemon}", monName);
                // The false flag sends the line as a chat message rather than an action-bar
                // overlay.
                player.server.getPlayerList().broadcastSystemMessage(Component.literal(colorize(msg)), false);
            }
        }

        // Log to Discord (one message summarizing all Pokémon in this pack interaction)
        if (!pullsForWebhook.isEmpty()) {
            // Sent only when at least one pull got past spec parsing and creation.
            DiscordWebhookClient.maybeSendPackOpen(player, pack, pullsForWebhook);
        }
    }


    /**
     * Rolls each EV/IV stat type from the entry's matching IV range; a missing range rolls 0, and
     * setIv clamps the result to 0..31.
     */
    private static void applyIvs(Pokemon mon, PackDefinition.PokemonEntry e, RandomSource rng) {
        for (BattleStatsType t : BattleStatsType.getEVIVStatValues()) {
            int rolled = rollRange(rangeForIv(e,t), rng);
            setIv(mon, t, rolled);
        }
    }

    /**
     * Rolls all six EVs, and if they sum above 510, scales each down proportionally with floor.
     * The rounding shortfall is then given back one point at a time to the current largest stat,
     * ties going to the earlier stat (HP first). Example: 252, 252, 100 and three zeros sum to
     * 604, k ≈ 0.8444, and the floors are 212, 212 and 84 (508). The shortfall of 2 both go to HP,
     * giving 214, 212 and 84 for 510. setEv's 252 clamp runs afterwards and can only lower the
     * total.
     */
    private static void applyEvs(Pokemon mon, PackDefinition.PokemonEntry e, RandomSource rng) {
        int evHp = rollRange(e.evHp, rng);
        int evAtk = rollRange(e.evAttack, rng);
        int evDef = rollRange(e.evDefense, rng);
        int evSpA = rollRange(e.evSpAttack, rng);
        int evSpD = rollRange(e.evSpDefense, rng);
        int evSpe = rollRange(e.evSpeed, rng);

        int total = evHp + evAtk + evDef + evSpA + evSpD + evSpe;
        if (total > 510) {
            double k = 510.0 / total;
            evHp  = (int)Math.floor(evHp  * k);
            evAtk = (int)Math.floor(evAtk * k);
            evDef = (int)Math.floor(evDef * k);
            evSpA = (int)Math.floor(evSpA * k);
            evSpD = (int)Math.floor(evSpD * k);
            evSpe = (int)Math.floor(evSpe * k);
            int shortfall = 510 - (evHp + evAtk + evDef + evSpA + evSpD + evSpe);
            // The array is rebuilt each pass because the increments change which stat is largest.
            while (shortfall-- > 0) {
                int[] vals = {evHp, evAtk, evDef, evSpA, evSpD, evSpe};
                int idx = argMax(vals);
                switch (idx) { case 0 -> evHp++; case 1 -> evAtk++; case 2 -> evDef++; case 3 -> evSpA++; case 4 -> evSpD++; case 5 -> evSpe++; }
            }
        }

        setEv(mon, BattleStatsType.HP,              evHp);
        setEv(mon, BattleStatsType.ATTACK,          evAtk);
        setEv(mon, BattleStatsType.DEFENSE,         evDef);
        setEv(mon, BattleStatsType.SPECIAL_ATTACK,  evSpA);
        setEv(mon, BattleStatsType.SPECIAL_DEFENSE, evSpD);
        setEv(mon, BattleStatsType.SPEED,           evSpe);
    }

    /**
     * Only runs when the entry defines a level range; otherwise the Pokémon keeps the level the
     * spec gave it. A failed direct call is retried reflectively, and any remaining failure is
     * logged as a warning and never stops the pull.
     */
    private static void applyLevel(Pokemon mon, PackDefinition.PokemonEntry e, RandomSource rng) {
        try {
            if (e.level != null) {
                int lvl = rollRange(e.level, rng);
                try {
                    mon.setLevel(lvl);
                } catch (Throwable t) {
                    try {
                        Method m = mon.getClass().getMethod("setLevel", int.class);
                        m.invoke(mon, lvl);
                    } catch (Throwable t2) {
                        Unbox.getLogger().warn("[Unbox] Could not set level {} on {}: {}", lvl, mon.getSpecies().getName(), t2.getMessage());
                    }
                }
            }
        } catch (Throwable t) {
            Unbox.getLogger().warn("[Unbox] Level application failed: {}", t.getMessage());
        }
    }

    /**
     * The nature is chosen by weight from the entry's map; a null or blank pick keeps the nature
     * the Pokémon was created with. An unknown name or a failed set is logged and skipped.
     */
    private static void applyNature(Pokemon mon, PackDefinition.PokemonEntry e, RandomSource rng) {
        try {
            String pick = chooseWeighted(e.naturesWeighted, rng); // may be null
            if (pick == null || pick.isBlank()) return;

            var n = parseNature(pick);
            if (n == null) {
                Unbox.getLogger().warn("[Unbox] Unknown nature '{}' for {}", pick, mon.getSpecies().getName());
                return;
            }
            try {
                mon.setNature(n);
            } catch (Throwable t) {
                try {
                    Method m = mon.getClass().getMethod("setNature", Nature.class);
                    m.invoke(mon, n);
                } catch (Throwable t2) {
                    Unbox.getLogger().warn("[Unbox] Could not set nature {} on {}: {}", n.name(), mon.getSpecies().getName(), t2.getMessage());
                }
            }
        } catch (Throwable t) {
            Unbox.getLogger().warn("[Unbox] Nature application failed: {}", t.getMessage());
        }
    }

    /**
     * Normalizes the name before lookup: " hardy " becomes HARDY, and inner spaces become
     * underscores. If the exact constant lookup throws, it falls back to comparing every constant
     * name ignoring case, and returns null when nothing matches.
     */
    private static Nature parseNature(String s) {
        if (s == null) return null;
        String key = s.trim().replace(' ', '_').toUpperCase(Locale.ROOT);
        try {
            // enum constant access by name
            return Nature.valueOf(key);
        } catch (IllegalArgumentException ignore) {
            // fall back to a case-insensitive name match
            for (var n : Nature.values()) {
                if (n.name().equalsIgnoreCase(key)) return n;
            }
            return null;
        }
    }

    /**
     * First tries a no-argument recalculateStats. If that method is absent, or its call throws
     * (logged at debug), it tries getStats().recalculate() instead. Failures on that second route
     * are swallowed, leaving stats as they were.
     */
    private static void recalcStats(Pokemon mon) {
        try {
            Method m = mon.getClass().getMethod("recalculateStats");
            m.invoke(mon);
            return;
        } catch (NoSuchMethodException ignored) {
            // try via getStats(), if present
        } catch (Throwable t) {
            Unbox.getLogger().debug("[Unbox] recalculateStats() reflection failed: {}", t.getMessage());
        }
        try {
            Method getStats = mon.getClass().getMethod("getStats");
            var stats = getStats.invoke(mon);
            if (stats != null) {
                try {
                    Method recalc = stats.getClass().getMethod("recalculate");
                    recalc.invoke(stats);
                } catch (Throwable ignored2) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /** Returns index of the max value in an int[] */
    private static int argMax(int[] a) {
        // Strict > keeps the lowest index on ties, which is why the EV shortfall favours earlier
        // stats; the array must be non-empty.
        int idx = 0, best = a[0];
        for (int i = 1; i < a.length; i++) {
            if (a[i] > best) { best = a[i]; idx = i; }
        }
        return idx;
    }

    /**
     * Clamps to 0..31 first, e.g. 40 becomes 31 and -3 becomes 0. A failure is logged and does not
     * propagate.
     */
    private static void setIv(Pokemon mon, BattleStatsType stat, int val) {
        int v = clamp(val, 0, 31);
        try {
            mon.getIVs().setStat(stat, v);
        } catch (Throwable t) {
            try {
                mon.getIVs().setStat(stat, v);
            } catch (Throwable t2) {
                Unbox.getLogger().error("Failed to set IV {}: {}", stat, t2.getMessage());
            }
        }
    }

    /**
     * Clamps each EV to 0..252 on its own; the 510 total is enforced earlier in applyEvs.
     */
    private static void setEv(Pokemon mon, BattleStatsType stat, int val) {
        int v = clamp(val, 0, 252);
        try {
            mon.getEVs().setStat(stat, v);
        } catch (Throwable t) {
            try {
                mon.getEVs().setStat(stat, v);
            } catch (Throwable t2) {
                Unbox.getLogger().error("Failed to set EV {}: {}", stat, t2.getMessage());
            }
        }
    }

    /**
     * Maps the stat constant's name to the entry's IV range and accepts several spellings per
     * stat; any unrecognized name uses the HP range.
     */
    private static PackDefinition.StatRange rangeForIv(PackDefinition.PokemonEntry e, BattleStatsType t) {
        return switch (t.name()) {
            case "HP"              -> e.ivHp;
            case "ATTACK"          -> e.ivAttack;
            case "DEFENSE","DEFENCE" -> e.ivDefense;
            case "SPECIAL_ATTACK","SPATTACK","SPECIALATTACK" -> e.ivSpAttack;
            case "SPECIAL_DEFENSE","SPDEFENSE","SPECIALDEFENSE" -> e.ivSpDefense;
            case "SPEED"           -> e.ivSpeed;
            default                -> e.ivHp;
        };
    }

    /**
     * The callback runs on the server's executor, so the party is touched on the server thread. A
     * failed or null party lookup, or an add that reports false, sends the Pokémon to the PC
     * instead.
     */
    private static void deliverToPlayerAsync(ServerPlayer player, Pokemon mon) {
        CompletableFuture<PlayerPartyStorage> fParty = StorageProxy.getParty(player);
        fParty.whenCompleteAsync((party, err) -> {
            if (err != null || party == null) {
                Unbox.getLogger().error("[Unbox] Failed to get party for {}: {}",
                        player.getGameProfile().getName(), err == null ? "null storage" : err.getMessage());
                addToPCAsync(player, mon);
                return;
            }
            boolean added = safeAddToParty(party, mon);
            if (!added) addToPCAsync(player, mon);
        }, player.getServer());
    }

    /**
     * Tries add(Pokemon), and only if that method does not exist, add(Pokemon, boolean) with true.
     * A non-Boolean return counts as success. Any exception returns false so the caller falls back
     * to the PC.
     */
    private static boolean safeAddToParty(PlayerPartyStorage party, Pokemon mon) {
        try {
            Method m = party.getClass().getMethod("add", Pokemon.class);
            Object res = m.invoke(party, mon);
            return (res instanceof Boolean b) ? b : true;
        } catch (NoSuchMethodException nsme) {
            try {
                Method m2 = party.getClass().getMethod("add", Pokemon.class, boolean.class);
                Object res = m2.invoke(party, mon, true);
                return (res instanceof Boolean b) ? b : true;
            } catch (Throwable t) {
                Unbox.getLogger().error("[Unbox] Party add failed: {}", t.getMessage());
                return false;
            }
        } catch (Throwable t) {
            Unbox.getLogger().error("[Unbox] Party add failed: {}", t.getMessage());
            return false;
        }
    }

    /**
     * This is the last fallback: if the PC lookup fails or yields null, the failure is only logged
     * and the Pokémon is not delivered anywhere.
     */
    private static void addToPCAsync(ServerPlayer player, Pokemon mon) {
        try {
            CompletableFuture<Object> fPc = resolvePCFuture(player);
            fPc.whenCompleteAsync((pc, err) -> {
                if (err != null || pc == null) {
                    Unbox.getLogger().error("[Unbox] Failed to get PC for {}: {}",
                            player.getGameProfile().getName(), err == null ? "null storage" : err.getMessage());
                    return;
                }
                safeAddToPC(pc, mon);
            }, player.getServer());
        } catch (Throwable t) {
            Unbox.getLogger().error("[Unbox] Could not queue PC add: {}", t.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static CompletableFuture<Object> resolvePCFuture(ServerPlayer player) {
        try {
            Method m1 = StorageProxy.class.getMethod("getPC", ServerPlayer.class);
            Object ret = m1.invoke(null, player);
            if (ret instanceof CompletableFuture<?> cf) return (CompletableFuture<Object>) cf;
            return CompletableFuture.completedFuture(ret);
        } catch (NoSuchMethodException e) {
            try {
                Method m2 = StorageProxy.class.getMethod("getPC", ServerPlayer.class, boolean.class);
                Object ret = m2.invoke(null, player, true);
                if (ret instanceof CompletableFuture<?> cf) return (CompletableFuture<Object>) cf;
                return CompletableFuture.completedFuture(ret);
            } catch (NoSuchMethodException nsme) {
                return CompletableFuture.failedFuture(nsme);
            } catch (Throwable t) {
                return CompletableFuture.failedFuture(t);
            }
        } catch (Throwable t) {
            return CompletableFuture.failedFuture(t);
        }
    }

    /**
     * Same two add signatures as the party path; the return value is ignored and failures are only
     * logged.
     */
    private static void safeAddToPC(Object pcStorage, Pokemon mon) {
        try {
            Method m = pcStorage.getClass().getMethod("add", Pokemon.class);
            m.invoke(pcStorage, mon);
        } catch (NoSuchMethodException ignored) {
            try {
                Method m2 = pcStorage.getClass().getMethod("add", Pokemon.class, boolean.class);
                m2.invoke(pcStorage, mon, true);
            } catch (Throwable t2) {
                Unbox.getLogger().error("[Unbox] PC add failed: {}", t2.getMessage());
            }
        } catch (Throwable t) {
            Unbox.getLogger().error("[Unbox] PC add failed: {}", t.getMessage());
        }
    }

    /**
     * Appends the capitalized form and palette unless they are empty, "none" or "base"; e.g. form
     * alolan with palette base yields the species name followed by " Alolan".
     */
    private static String readableMonName(Pokemon mon, String form, String palette) {
        String base = mon.getSpecies().getName();
        String f = (form == null || form.isEmpty() || "none".equalsIgnoreCase(form)) ? "" : " " + cap(form);
        String p = (palette == null || palette.isEmpty() || "base".equalsIgnoreCase(palette)) ? "" : " " + cap(palette);
        return base + f + p;
    }

    /**
     * Only the first character is uppercased; the rest of the string is kept as written.
     */
    private static String cap(String s) { return s == null || s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1); }

    /**
     * Negative weights count as zero, and a non-positive total returns null. A point r in [0,
     * total) is drawn and weights are subtracted in iteration order until r drops to zero or
     * below. For weights 3 and 1 with r = 3.5, r is 0.5 after the first item and -0.5 after the
     * second, so the second is chosen. The final return only covers rounding leaving r just above
     * zero.
     */
    private static <T> T rollWeighted(Collection<T> items, Function<T, Double> weightFn, RandomSource rng) {
        double total = 0.0;
        for (T t : items) total += Math.max(0.0, weightFn.apply(t));
        if (total <= 0.0) return null;
        double r = rng.nextDouble() * total;
        for (T t : items) { r -= Math.max(0.0, weightFn.apply(t)); if (r <= 0.0) return t; }
        return items.iterator().next();
    }

    /**
     * Same subtract-until-non-positive draw as rollWeighted, over map entries in the map's
     * iteration order. Returns null for a null or empty map or a non-positive total, and the
     * chosen key is passed through normalizeKey.
     */
    private static String chooseWeighted(Map<String, Double> weights, RandomSource rng) {
        if (weights == null || weights.isEmpty()) return null; // caller handles "leave as random"
        double total = 0;
        for (double w : weights.values()) total += Math.max(0, w);
        if (total <= 0) return null;
        double r = rng.nextDouble() * total;
        for (var e : weights.entrySet()) {
            r -= Math.max(0, e.getValue());
            if (r <= 0) return normalizeKey(e.getKey());
        }
        return normalizeKey(weights.keySet().iterator().next());
    }

    /**
     * Trims the key and lower-cases only " None " or "BASE" style keywords, so the
     * equalsIgnoreCase checks downstream match. Every other key keeps its authored case.
     */
    private static String normalizeKey(String k) {
        if (k == null) return null;
        String s = k.trim();
        // keep keys as authored; only lower-case the keywords "none"/"base"
        if (s.equalsIgnoreCase("none") || s.equalsIgnoreCase("base")) return s.toLowerCase(Locale.ROOT);
        return s; // respect user formatting (e.g., "Mega Y")
    }

    /**
     * Example: species S, form alolan and palette base build "S form:alolan", since base and none
     * are left out; the form and palette text is inserted unchanged.
     */
    private static String buildSpecString(String species, String form, String palette) {
        StringBuilder sb = new StringBuilder();
        sb.append(species);
        if (form != null && !form.isEmpty() && !"none".equalsIgnoreCase(form)) {
            sb.append(" form:").append(form);
        }
        if (palette != null && !palette.isEmpty() && !"base".equalsIgnoreCase(palette)) {
            sb.append(" palette:").append(palette);
        }
        return sb.toString();
    }

    /**
     * Turns & into the section sign used for legacy formatting codes; null yields an empty string.
     */
    private static String colorize(String s) { return s == null ? "" : s.replace('&', '§'); }

    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
    /**
     * Inclusive range that tolerates swapped bounds, e.g. min 31 and max 20 roll 20..31; a null
     * range always yields 0.
     */
    private static int rollRange(PackDefinition.StatRange r, RandomSource rng) {
        if (r == null) return 0; int lo = Math.min(r.min, r.max), hi = Math.max(r.min, r.max);
        return lo + rng.nextInt(hi - lo + 1);
    }
}
