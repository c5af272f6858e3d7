/*
 * Holds the Discord webhook settings as one shared, lazily loaded instance read from
 * config/unbox/webhook.yml. Loading makes sure the folder exists, writes a default file if none is
 * there, parses it with a safe-constructor YAML parser and copies recognised keys over a fully
 * defaulted object. A file that is not a YAML mapping, and any read or parse failure, yields the
 * built-in defaults instead of an exception. reload swaps in a freshly loaded object, so callers
 * that kept an earlier reference keep seeing the old values.
 */
package me.spin.unbox.integrations.discord;

import info.pixelmon.repack.org.spongepowered.yaml.internal.snakeyaml.Yaml;
import info.pixelmon.repack.org.spongepowered.yaml.internal.snakeyaml.constructor.SafeConstructor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import me.spin.unbox.Unbox;

/**
 * Loads config/unbox/webhook.yml (SnakeYAML).
 * Singleton with lazy default creation if missing.
 */
public final class WebhookConfig {

    public static final String BASE_DIR = "config/unbox";
    public static final String FILE = "config/unbox/webhook.yml";

    /**
     * SafeConstructor builds only standard YAML types such as maps, lists, strings, numbers and
     * booleans, never arbitrary Java objects named in the file.
     */
    private static final Yaml YAML = new Yaml(new SafeConstructor());
    /**
     * volatile so a reference published by reload inside its lock is visible to threads that read
     * it through get without locking.
     */
    private static volatile WebhookConfig INSTANCE;

    public static String path() {
        return FILE;
    }

    public static synchronized void reload() {
        INSTANCE = loadOrCreate();
    }

    /**
     * Loads on first use; afterwards the cached object is returned without touching the disk until
     * reload is called again.
     */
    public static WebhookConfig get() {
        if (INSTANCE == null) reload();
        return INSTANCE;
    }

    // ====== Template ======
    public static final class Template {
        public String title = "🎁 UNBOX • {player} pulled {pokemon}";
        public String description = """
                **Pack:** {pack_name}
                **Form/Palette:** {form} {palette}
                **Level/Nature:** {level} {nature}""";
        public String footer = "Unbox • Pixelmon rewards";
        public String color = "#F59E0B";
    }

    // ====== Config ======
    public boolean enabled;
    public String url;
    public String username;
    public String avatarUrl;

    public boolean showRateEnabled;
    public double showRateBelowPercent;

    private WebhookConfig() {}

    public Template template = new Template();

    // ====== Loader ======

    /** Loads from disk, creating default if missing. */
    public static synchronized WebhookConfig loadOrCreate() {
        ensureFolder();
        Path p = Path.of(path());

        if (!Files.exists(p)) {
            writeDefault(p);
        }

        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            Object o = YAML.load(r);
            // An empty file loads as null, and a bare scalar or list is not a Map, so both cases
            // fall back to defaults here.
            if (!(o instanceof Map<?, ?> m)) {
                Unbox.getLogger().warn("[Unbox] webhook.yml malformed; using defaults.");
                return defaults();
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> root = (Map<String, Object>) m;
            return fromMap(root);
        } catch (IOException | RuntimeException ex) {
            Unbox.getLogger().error("[Unbox] Failed reading webhook.yml: {}", ex.getMessage());
            return defaults();
        }
    }

    // ====== Mapping helpers ======

    @SuppressWarnings("unchecked")
    private static WebhookConfig fromMap(Map<String, Object> root) {
        // Starting from defaults means any missing or null key keeps its default; a file holding
        // only enabled: true still gets the placeholder url and the username Unbox.
        WebhookConfig c = defaults();

        c.enabled = bool(root.get("enabled"), c.enabled);
        c.url = str(root.get("url"), c.url);
        c.username = str(root.get("username"), c.username);
        c.avatarUrl = str(root.get("avatar_url"), c.avatarUrl);

        Object sr = root.get("show_rate");
        // Nested sections apply only when they are mappings; a scalar or list under show_rate or
        // template is ignored entirely and its defaults stay.
        if (sr instanceof Map<?, ?> m) {
            c.showRateEnabled     = bool(m.get("enabled"), c.showRateEnabled);
            // dbl accepts numbers or numeric text, so a quoted "0.5" becomes 0.5, while an
            // unparseable value keeps the 1.0 default.
            c.showRateBelowPercent= dbl(m.get("below_percent"), c.showRateBelowPercent);
        }

        Object tpl = root.get("template");
        if (tpl instanceof Map<?, ?> m) {
            c.template.title       = str(m.get("title"), c.template.title);
            c.template.description = str(m.get("description"), c.template.description);
            c.template.footer      = str(m.get("footer"), c.template.footer);
            c.template.color       = str(m.get("color"), c.template.color);
        }
        return c;
    }

    private static void writeDefault(Path p) {
        try {
            Map<String, Object> root = new LinkedHashMap<>();
            root.put("enabled", false);
            root.put("url", "https://discord.com/api/webhooks/PUT_YOUR_URL_HERE");
            root.put("username", "Unbox");
            root.put("avatar_url", "");

            Map<String, Object> rate = new LinkedHashMap<>();
            rate.put("enabled", true);
            rate.put("below_percent", 1.0);
            root.put("show_rate", rate);

            Map<String, Object> tpl = new LinkedHashMap<>();
            tpl.put("title", "🎁 UNBOX • {player} pulled {pokemon}");
            tpl.put("description", """
            **Pack:** {pack_name}
            **Form/Palette:** {form} {palette}
            **Level/Nature:** {level} {nature}""");
            tpl.put("footer", "Unbox • Pixelmon rewards");
            tpl.put("color", "#F59E0B");
            root.put("template", tpl);

            String yaml = dumpYaml(root);
            // CREATE_NEW fails if the file already exists, for instance because
            // WebhookBootstrapper created it first; that IOException is logged, and loading then
            // reads whichever file is present.
            try (Writer w = Files.newBufferedWriter(p, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
                w.write(yaml);
            }
            Unbox.getLogger().info("[Unbox] Created default webhook.yml");
        } catch (IOException ex) {
            Unbox.getLogger().error("[Unbox] Could not create default webhook.yml: {}", ex.getMessage());
        }
    }

    private static String dumpYaml(Map<String, Object> map) {
        // Uses a fresh default Yaml instance rather than the shared parser, so output layout
        // follows SnakeYAML's default dumper options.
        return new Yaml().dump(map);
    }

    private static void ensureFolder() {
        try { Files.createDirectories(Path.of(BASE_DIR)); }
        catch (IOException e) { Unbox.getLogger().error("[Unbox] Could not create {}", BASE_DIR, e); }
    }

    /**
     * Each call returns a new object with its own Template, so changing one loaded config never
     * alters another.
     */
    private static WebhookConfig defaults() {
        WebhookConfig c = new WebhookConfig();
        c.enabled = false;
        c.url = "https://discord.com/api/webhooks/PUT_YOUR_URL_HERE";
        c.username = "Unbox";
        c.avatarUrl = "";
        c.showRateEnabled = true;
        c.showRateBelowPercent = 1.0;
        c.template = new Template();
        return c;
    }

    // ====== tiny utils ======
    private static String str(Object o, String def) { return o == null ? def : Objects.toString(o); }
    /**
     * A real boolean is taken directly; other values go through parseBoolean, which gives true
     * only for the text true in any letter case, so a quoted "yes" becomes false.
     */
    private static boolean bool(Object o, boolean def) {
        if (o instanceof Boolean b) return b;
        if (o == null) return def;
        return Boolean.parseBoolean(String.valueOf(o));
    }
    /**
     * An integer such as 2 becomes 2.0; null turns into the text null, fails parsing and returns
     * def, as does any other unparseable value.
     */
    private static double dbl(Object o, double def) {
        if (o instanceof Number n) return n.doubleValue();
        try { return Double.parseDouble(String.valueOf(o)); } catch (Exception e) { return def; }
    }
}
