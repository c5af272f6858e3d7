/*
 * Registers /unbox reload for admins: PackManager re-reads the packs, and then the command reports
 * how many are loaded.
 */
package me.spin.unbox.command;

import com.mojang.brigadier.CommandDispatcher;

import me.spin.unbox.pack.PackManager;
import me.spin.unbox.perms.ModPermissions;
import me.spin.unbox.util.ColorTranslator;
import me.spin.unbox.util.Gradients;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * /unbox reload
 *
 * Re-reads the pack files and says how many packs were loaded.
 */
public final class ReloadPacksCommand {

    private ReloadPacksCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("unbox")
                .then(Commands.literal("reload").requires(src -> AdvancedRatesCommand.hasPermission(src, ModPermissions.UNBOX_ADMIN))
                        .executes(ctx -> {
                            PackManager.reload();
                            // Read after the reload, so it counts the new set; with one of 17
                            // files deleted it reports "Reloaded 16 packs", and a count of 1 gives
                            // "pack" without the s.
                            int n = PackManager.all().size();
                            ctx.getSource().sendSuccess(() -> Gradients.lush("Reloaded ").copy()
                                    .append(ColorTranslator.translateToComponent("&f" + n + " &7pack" + (n == 1 ? "" : "s"))), false);
                            return 1;
                        })));
    }
}
