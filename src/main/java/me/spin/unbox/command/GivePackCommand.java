package me.spin.unbox.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import me.spin.unbox.pack.PackDefinition;
import me.spin.unbox.pack.PackManager;
import me.spin.unbox.perms.ModPermissions;
import me.spin.unbox.util.ColorTranslator;
import me.spin.unbox.util.Gradients;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * /unbox givepack <player> <pack> [amount]
 *
 * Gives the pack's own item; whatever does not fit in the inventory is dropped at the player.
 */
public final class GivePackCommand {

    private GivePackCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("unbox")
                .then(giveTree("givepack", "amount", GivePackCommand::give)));
    }

    /** What a give command does once its player and pack are found. */
    interface Give {
        int give(CommandSourceStack src, ServerPlayer player, PackDefinition def, int amount);
    }

    /** "<name> <player> <pack> [amount]" for the admin; an unknown player or pack is a failure message. */
    static LiteralArgumentBuilder<CommandSourceStack> giveTree(String name, String amountArg, Give give) {
        return Commands.literal(name).requires(src -> AdvancedRatesCommand.hasPermission(src, ModPermissions.UNBOX_ADMIN))
                .then(Commands.argument("player", StringArgumentType.word())
                        .then(Commands.argument("pack", StringArgumentType.string())
                                .suggests(AdvancedRatesCommand::suggestPacks)
                                .executes(ctx -> find(ctx, 1, give))
                                .then(Commands.argument(amountArg, IntegerArgumentType.integer(1))
                                        .executes(ctx -> find(ctx, IntegerArgumentType.getInteger(ctx, amountArg), give)))));
    }

    private static int find(CommandContext<CommandSourceStack> ctx, int amount, Give give) {
        CommandSourceStack src = ctx.getSource();
        String name = StringArgumentType.getString(ctx, "player");
        ServerPlayer player = src.getServer().getPlayerList().getPlayerByName(name);
        if (player == null) { src.sendFailure(ColorTranslator.translateToComponent("&cUnknown player: &f" + name)); return 0; }
        String key = StringArgumentType.getString(ctx, "pack");
        PackDefinition def = PackManager.byIdOrName(key);
        if (def == null) { src.sendFailure(ColorTranslator.translateToComponent("&cUnknown pack: &f" + key)); return 0; }
        return give.give(src, player, def, amount);
    }

    private static int give(CommandSourceStack src, ServerPlayer player, PackDefinition def, int amount) {
        // makeItem clamps the count to 1..64, so the message reports the stack's own count.
        ItemStack stack = PackManager.makeItem(def, amount);
        int given = stack.getCount();
        // add() leaves in the stack whatever did not fit.
        if (!player.getInventory().add(stack)) player.drop(stack, false);

        src.sendSuccess(() -> Gradients.lush("Gave " + given + "x ").copy()
                .append(ColorTranslator.translateToComponent(def.name))
                .append(ColorTranslator.translateToComponent(" &7to &f" + player.getGameProfile().getName())), false);
        return 1;
    }
}
