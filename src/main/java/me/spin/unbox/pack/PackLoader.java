/*
 * Lists the .yml files in config/unbox/packs and parses each with a YAML parser limited to plain
 * maps, lists and scalars. Each tree becomes a PackDefinition with its entries, stat ranges and
 * defaults. Packs are keyed by lower-case file name, and a file that fails anywhere in parsing or
 * conversion is logged and left out while the rest still load.
 */
package me.spin.unbox.pack;

import info.pixelmon.repack.org.spongepowered.yaml.internal.snakeyaml.Yaml;
import info.pixelmon.repack.org.spongepowered.yaml.internal.snakeyaml.constructor.SafeConstructor;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import me.spin.unbox.Unbox;

/**
 * Reads the pack files in config/unbox/packs, in the format PackBootstrapper writes.
 */
public final class PackLoader {

    private PackLoader() {}

    private static final Path PACKS_DIR = Path.of("config/unbox/packs");

    /** The same safe YAML as WebhookConfig: plain maps, lists and scalars only. */
    private static final Yaml YAML = new Yaml(new SafeConstructor());

    /**
     * Creates the folder and any missing parents; a failure is only logged, and loadAll then has
     * nothing to list.
     */
    public static void ensureFolders() {
        try {
            Files.createDirectories(PACKS_DIR);
        } catch (IOException e) {
            Unbox.getLogger().error("[Unbox] Could not create {}: {}", PACKS_DIR, e.getMessage());
        }
    }

    /**
     * Keyed by file name without .yml, in lower case, in file name order. A file that cannot be read
     * is logged and skipped; the others still load.
     */
    public static Map<String, PackDefinition> loadAll() {
        Map<String, PackDefinition> packs = new LinkedHashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.list(PACKS_DIR)) {
            // The suffix check is case-sensitive, so a file ending in ".YML" is not read; sorting
            // makes the load order independent of the file system's listing order.
            files = s.filter(p -> p.getFileName().toString().endsWith(".yml")).sorted().toList();
        } catch (IOException e) {
            Unbox.getLogger().error("[Unbox] Could not list {}: {}", PACKS_DIR, e.getMessage());
            return packs;
        }
        for (Path file : files) {
            String name = file.getFileName().toString();
            // "Fire.yml" gives the id "fire"; two names that differ only in case share an id, and
            // the later one in sorted order replaces the earlier.
            String id = name.substring(0, name.length() - ".yml".length()).toLowerCase(Locale.ROOT);
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // An empty file loads as null and a top level that is not a map fails the cast;
                // both end in an exception caught below.
                packs.put(id, read(id, (Map<?, ?>) YAML.load(r)));
            } catch (Exception e) {
                Unbox.getLogger().error("[Unbox] Skipping pack file {}: {}", name, e.getMessage());
            }
        }
        Unbox.getLogger().info("[Unbox] Loaded {} packs", packs.size());
        return packs;
    }

    private static PackDefinition read(String id, Map<?, ?> root) {
        List<PackDefinition.PokemonEntry> entries = new ArrayList<>();
        // "pokemon" is required: a missing list throws, and the whole file is skipped.
        for (Object o : (List<?>) root.get("pokemon")) {
            Map<?, ?> e = (Map<?, ?>) o;
            Map<?, ?> level = e.get("level") instanceof Map<?, ?> m ? m : null;
            // id and chance must be numbers. A missing "pokemon" name becomes the text "null"
            // through String.valueOf, and a level map needs both min and max as numbers.
            entries.add(new PackDefinition.PokemonEntry(
                    ((Number) e.get("id")).intValue(),
                    String.valueOf(e.get("pokemon")),
                    ((Number) e.get("chance")).doubleValue(),
                    weights(e.get("palette")),
                    weights(e.get("form")),
                    level == null ? null : PackDefinition.StatRange.level(
                            ((Number) level.get("min")).intValue(), ((Number) level.get("max")).intValue()),
                    weights(e.get("natures")),
                    range(e, "iv-hp", true), range(e, "iv-attack", true), range(e, "iv-defense", true),
                    range(e, "iv-spattack", true), range(e, "iv-spdefense", true), range(e, "iv-speed", true),
                    range(e, "ev-hp", false), range(e, "ev-attack", false), range(e, "ev-defense", false),
                    range(e, "ev-spattack", false), range(e, "ev-spdefense", false), range(e, "ev-speed", false)));
        }
        List<String> commands = new ArrayList<>();
        // Any non-list value is ignored; each element is kept as its text.
        if (root.get("on-open-commands") instanceof List<?> l) l.forEach(c -> commands.add(String.valueOf(c)));
        // Defaults: name falls back to the id, item to minecraft:chest, and pokemon-amount to 1
        // when it is not a number. broadcast is on only for the YAML boolean true, not for a
        // quoted "true".
        return new PackDefinition(
                id,
                str(root.get("name"), id),
                str(root.get("lore"), null),
                str(root.get("item"), "minecraft:chest"),
                root.get("pokemon-amount") instanceof Number n ? n.intValue() : 1,
                Boolean.TRUE.equals(root.get("broadcast")),
                str(root.get("broadcast-message"), ""),
                entries,
                str(root.get("animation"), null),
                str(root.get("permission"), null),
                commands);
    }

    /** A map of name to weight; anything else, such as the empty list "[]", gives no weights. */
    private static Map<String, Double> weights(Object o) {
        Map<String, Double> out = new LinkedHashMap<>();
        // Keys become text and every value must be a number, e.g. {shiny: 25, none: 75} gives 25.0
        // and 75.0; a non-number throws and skips the file.
        if (o instanceof Map<?, ?> m) m.forEach((k, v) -> out.put(String.valueOf(k), ((Number) v).doubleValue()));
        return out;
    }

    /** "<key>-min" and "<key>-max"; when either is missing, the full IV or EV range. */
    private static PackDefinition.StatRange range(Map<?, ?> e, String key, boolean iv) {
        // Both bounds must be numbers; if only one is, the default range is used.
        if (e.get(key + "-min") instanceof Number min && e.get(key + "-max") instanceof Number max) {
            return new PackDefinition.StatRange(min.intValue(), max.intValue());
        }
        return iv ? PackDefinition.StatRange.ivDefault() : PackDefinition.StatRange.evDefault();
    }

    private static String str(Object o, String def) { return o == null ? def : String.valueOf(o); }
}
