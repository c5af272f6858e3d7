/*
 * Creates config/unbox/webhook.yml, relative to the working directory, with a starter YAML body
 * when it is absent, and leaves an existing file untouched. Directory creation runs first; if it
 * fails, an error is logged and no write is attempted. The write uses CREATE_NEW, so a file that
 * appears between the exists check and the write is never overwritten, and that race is silently
 * ignored rather than logged.
 */
package me.spin.unbox.integrations.discord;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import me.spin.unbox.Unbox;

public final class WebhookBootstrapper {

    private WebhookBootstrapper() {}

    public static Path configPath() {
        return Path.of("config", "unbox", "webhook.yml");
    }

    public static void ensureFile() {
        final Path path = configPath();

        try {
            Files.createDirectories(path.getParent());
        } catch (IOException e) {
            Unbox.getLogger().error("[Unbox] Could not create config directory {}: {}",
                path.getParent(), e.getMessage());
            return;
        }

        if (Files.exists(path)) return;

        try {
            Files.writeString(path, DEFAULT_YAML, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
            Unbox.getLogger().info("[Unbox] Created default {}", path);
        } catch (FileAlreadyExistsException ignored) {
        } catch (IOException e) {
            Unbox.getLogger().error("[Unbox] Failed to write default webhook.yml: {}", e.getMessage());
        }
    }

    /**
     * Keys match the ones WebhookConfig.fromMap reads, including the nested show_rate and template
     * sections, so this body loads as written; the description uses a YAML literal block, so its
     * line breaks are kept.
     */
    private static final String DEFAULT_YAML = """
        enabled: false
        url: "https://discord.com/api/webhooks/PUT_YOUR_URL_HERE"
        username: "Unbox"
        avatar_url: ""

        show_rate:
          enabled: true
          below_percent: 1.0

        template:
          title: "🎁 UNBOX • {player} » **{pokemon}**"
          description: |
            **Pack:** {pack_name}
            ─────────────────────
            `Form` {form}   `Palette` {palette}   `Lv` {level}   `Nature` {nature}

          footer: "Unbox • Pixelmon rewards"
          color: "#F59E0B"
        """;
}
