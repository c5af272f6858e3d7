/*
 * Registers /unbox webhook reload for admins. It makes sure webhook.yml exists, has
 * DiscordWebhookClient reload the settings, and reports whether the settings just read are
 * enabled.
 */
package me.spin.unbox.command;

import com.mojang.brigadier.CommandDispatcher;

import me.spin.unbox.integrations.discord.DiscordWebhookClient;
import me.spin.unbox.integrations.discord.WebhookBootstrapper;
import me.spin.unbox.integrations.discord.WebhookConfig;
import me.spin.unbox.perms.ModPermissions;
import me.spin.unbox.util.ColorTranslator;
import me.spin.unbox.util.Gradients;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * /unbox webhook reload
 *
 * Re-reads webhook.yml, writing the default first when it is missing.
 */
public final class WebhookCommand {

    private WebhookCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("unbox")
                .then(Commands.literal("webhook").requires(src -> AdvancedRatesCommand.hasPermission(src, ModPermissions.UNBOX_ADMIN))
                        .then(Commands.literal("reload")
                                .executes(ctx -> {
                                    // The file must exist before the client reloads its settings from it.
                                    WebhookBootstrapper.ensureFile();
                                    // DiscordWebhookClient.reload only forwards to
                                    // WebhookConfig.reload, so the settings read next come from
                                    // the file just ensured.
                                    DiscordWebhookClient.reload();
                                    // Taken after the reload so the message matches the new file;
                                    // a freshly written default reports "disabled", and so does a
                                    // file with a syntax error.
                                    boolean enabled = WebhookConfig.get().enabled;
                                    ctx.getSource().sendSuccess(() -> Gradients.lush("Webhook reloaded ").copy()
                                            .append(ColorTranslator.translateToComponent(enabled ? "&7(&aenabled&7)" : "&7(&cdisabled&7)")), false);
                                    return 1;
                                }))));
    }
}
