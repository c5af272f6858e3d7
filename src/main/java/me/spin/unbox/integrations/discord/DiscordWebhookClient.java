package me.spin.unbox.integrations.discord;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.spin.unbox.Unbox;
import me.spin.unbox.pack.PackDefinition;
import me.spin.unbox.reward.PokemonRewardBuilder.PullInfo;
import me.spin.unbox.util.ColorTranslator;

import net.minecraft.server.level.ServerPlayer;

/**
 * Posts a summary of each pack opening to the Discord webhook set in webhook.yml: one embed per
 * pull, at most ten, as Discord allows no more in one message.
 */
public final class DiscordWebhookClient {

    private DiscordWebhookClient() {}

    // Without HTML escaping, so characters such as & and ' reach Discord as written.
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DecimalFormat PCT = new DecimalFormat("#,##0.####");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{[a-z_]+}");
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    public static void reload() {
        WebhookConfig.reload();
    }

    /**
     * Does nothing unless the webhook is enabled with a url. The request is sent off the server
     * thread, and every failure, from a bad url to a non-2xx answer, is only logged.
     */
    public static void maybeSendPackOpen(ServerPlayer player, PackDefinition pack, List<PullInfo> pulls) {
        WebhookConfig cfg = WebhookConfig.get();
        if (!cfg.enabled || cfg.url == null || cfg.url.isBlank()) return;

        try {
            WebhookConfig.Template t = cfg.template;
            // A colour that is not exactly "#RRGGBB" is left out, and Discord shows its default.
            Integer color = t.color != null && t.color.trim().matches("#[0-9A-Fa-f]{6}")
                    ? Integer.parseInt(t.color.trim().substring(1), 16) : null;

            List<Map<String, Object>> embeds = new ArrayList<>();
            for (PullInfo p : pulls.subList(0, Math.min(10, pulls.size()))) {
                Map<String, String> values = Map.of(
                        "{player}", player.getGameProfile().getName(),
                        "{pokemon}", orDash(p.species),
                        "{pack_name}", ColorTranslator.translateToComponent(pack.name).getString(),
                        "{form}", orDash(p.form),
                        "{palette}", orDash(p.palette),
                        "{level}", orDash(p.level),
                        "{nature}", orDash(p.nature));

                Map<String, Object> embed = new LinkedHashMap<>();
                embed.put("title", fill(t.title, values));
                embed.put("description", fill(t.description, values));
                embed.put("footer", Map.of("text", fill(t.footer, values)));
                if (color != null) embed.put("color", color);

                double percent = p.pPerRoll * 100.0;
                if (cfg.showRateEnabled && percent < cfg.showRateBelowPercent) {
                    embed.put("fields", List.of(Map.of("name", "Rate", "value", PCT.format(percent) + "%", "inline", true)));
                }
                embeds.add(embed);
            }

            // Discord refuses an empty username or avatar_url, so either is sent only when set.
            Map<String, Object> body = new LinkedHashMap<>();
            if (cfg.username != null && !cfg.username.isBlank()) body.put("username", cfg.username);
            if (cfg.avatarUrl != null && !cfg.avatarUrl.isBlank()) body.put("avatar_url", cfg.avatarUrl);
            body.put("embeds", embeds);

            // A url that is not http(s) throws here and is caught below.
            HttpRequest request = HttpRequest.newBuilder(URI.create(cfg.url.trim()))
                    .timeout(Duration.ofSeconds(15))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                    .build();

            HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((res, err) -> {
                if (err != null) {
                    // Passed as text, as log4j would take a throwable argument for a stack trace.
                    Throwable cause = err instanceof CompletionException && err.getCause() != null ? err.getCause() : err;
                    Unbox.getLogger().warn("[Unbox] Discord webhook failed: {}", cause.toString());
                } else if (res.statusCode() / 100 != 2) {
                    Unbox.getLogger().warn("[Unbox] Discord webhook answered {}: {}", res.statusCode(), res.body());
                }
            });
        } catch (Exception e) {
            Unbox.getLogger().warn("[Unbox] Discord webhook not sent: {}", e.toString());
        }
    }

    /** One pass, so a value that itself reads like "{pokemon}" is left as it is. */
    private static String fill(String template, Map<String, String> values) {
        if (template == null) return "";
        return PLACEHOLDER.matcher(template)
                .replaceAll(m -> Matcher.quoteReplacement(values.getOrDefault(m.group(), m.group())));
    }

    private static String orDash(Object o) { return o == null ? "-" : o.toString(); }
}
