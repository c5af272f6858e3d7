package me.spin.unbox.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import me.spin.unbox.item.BoosterItemUtil;
import me.spin.unbox.pack.PackDefinition;
import me.spin.unbox.pack.PackManager;
import me.spin.unbox.perms.ModPermissions;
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
                .then(Commands.literal("givebooster").requires(src -> AdvancedRatesCommand.hasPermission(src, ModPermissions.UNBOX_ADMIN))
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("pack", StringArgumentType.string())
                                        .suggests(AdvancedRatesCommand::suggestPacks)
                                        .executes(ctx -> give(ctx, 1))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                                .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count"))))))));
    }

    private static int give(CommandContext<CommandSourceStack> ctx, int count) {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        ServerPlayer player = src.getServer().getPlayerList().getPlayerByName(name);
        if (player == null) { src.sendFailure(ColorTranslator.translateToComponent("&cUnknown player: &f" + name)); return 0; }
        String key = StringArgumentType.getString(ctx, "pack");
        PackDefinition def = PackManager.byIdOrName(key);
        if (def == null) { src.sendFailure(ColorTranslator.translateToComponent("&cUnknown pack: &f" + key)); return 0; }

        BoosterItemUtil.giveBoosterChests(player, count, def.id);

        src.sendSuccess(() -> Gradients.lush("Gave " + count + " booster chest" + (count == 1 ? "" : "s") + " ").copy()
                .append(ColorTranslator.translateToComponent("&7of &f" + def.id + " &7to &f" + player.getGameProfile().getName())), false);
        return 1;
    }
}
