/*
 * Registers /unbox givebooster through GivePackCommand.giveTree, which checks the admin permission
 * and finds the player and pack before it calls give here; give hands the booster chests over
 * through BoosterItemUtil and then reports them.
 */
package me.spin.unbox.command;

import com.mojang.brigadier.CommandDispatcher;

import me.spin.unbox.item.BoosterItemUtil;
import me.spin.unbox.pack.PackDefinition;
import me.spin.unbox.util.ColorTranslator;
import me.spin.unbox.util.Gradients;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/**
 * /unbox givebooster <player> <pack> [count]
 *
 * Gives booster chests of the pack, in stacks of at most 64.
 */
public final class GiveBoosterCommand {

    private GiveBoosterCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("unbox")
                .then(GivePackCommand.giveTree("givebooster", "count", GiveBoosterCommand::give)));
    }

    /**
     * The count is at least 1, either from the argument's minimum or from the default of 1. The
     * message reports the count as asked for, e.g. "Gave 2 booster chests", and uses "chest" alone
     * for 1.
     */
    private static int give(CommandSourceStack src, ServerPlayer player, PackDefinition def, int count) {
        BoosterItemUtil.giveBoosterChests(player, count, def.id);

        src.sendSuccess(() -> Gradients.lush("Gave " + count + " booster chest" + (count == 1 ? "" : "s") + " ").copy()
                .append(ColorTranslator.translateToComponent("&7of &f" + def.id + " &7to &f" + player.getGameProfile().getName())), false);
        return 1;
    }
}
