/*
 * Answers /unbox rates for holders of the rates permission. The pack is found by id or name, and
 * its entries are merged into one weight per species. Each weight over the total gives the
 * per-roll chance, and from it follows the chance of at least one hit over the pack's rolls. A
 * header, the pack line and one line per species are sent, in the pack's order.
 */
package me.spin.unbox.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import me.spin.unbox.pack.PackDefinition;
import me.spin.unbox.pack.PackManager;
import me.spin.unbox.perms.ModPermissions;
import me.spin.unbox.util.ColorTranslator;
import me.spin.unbox.util.Gradients;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * /unbox rates <pack>
 *
 * Shows each species' chance in the pack, per roll and per pack.
 */
public final class RatesCommand {

    /**
     * Two decimals with grouping, so 18.0 shows as "18.00" and 1234.5 as "1,234.50".
     */
    private static final DecimalFormat DF2 = new DecimalFormat("#,##0.00");

    private RatesCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("unbox")
                .then(Commands.literal("rates").requires(src -> AdvancedRatesCommand.hasPermission(src, ModPermissions.UNBOX_RATES))
                        .then(Commands.argument("pack", StringArgumentType.string())
                                .suggests(AdvancedRatesCommand::suggestPacks)
                                .executes(ctx -> showRates(ctx.getSource(), StringArgumentType.getString(ctx, "pack"))))));
    }

    private static int showRates(CommandSourceStack src, String packKey) {
        PackDefinition pack = PackManager.byIdOrName(packKey);
        // An unknown key ends here with 0 and a failure message.
        if (pack == null) { src.sendFailure(ColorTranslator.translateToComponent("&cUnknown pack: &f" + packKey)); return 0; }

        // Several entries of the same species add their weights; species match ignores case, and
        // the spelling of the first entry is shown. Pack order is kept.
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Double> weights = new LinkedHashMap<>();
        for (PackDefinition.PokemonEntry pe : pack.pokemon) {
            if (pe.chance <= 0.0) continue; // ignore inert entries
            String k = pe.species.toLowerCase(Locale.ROOT);
            names.putIfAbsent(k, pe.species);
            // For example, "Vulpix" at 10 and "vulpix" at 5 give one key, "vulpix", shown as
            // "Vulpix" with weight 15.
            weights.merge(k, pe.chance, Double::sum);
        }
        double totalWeight = weights.values().stream().mapToDouble(Double::doubleValue).sum();
        // Reached when every entry was skipped, so nothing below divides by a zero total.
        if (totalWeight <= 0) {
            src.sendFailure(ColorTranslator.translateToComponent("&cNo rollable entries in pack &f" + pack.id));
            return 0;
        }

        // A pack with pokemonAmount 0 or less is still counted as one roll.
        int draws = Math.max(1, pack.pokemonAmount);
        Component header = Gradients.royal("■ ").copy().append(Gradients.sunrise("Unbox Rates")).append(Gradients.royal(" ■"));
        Component packLine = ColorTranslator.translateToComponent("&7Pack: ").copy()
                .append(ColorTranslator.translateToComponent(pack.name))
                .append(ColorTranslator.translateToComponent(" &7(" + draws + " rolls per pack)"));
        src.sendSuccess(() -> header, false);
        src.sendSuccess(() -> packLine, false);
        for (var e : weights.entrySet()) {
            // With chances summing to 100 and a weight of 18, this is 0.18; over 3 rolls the pack
            // chance is 1 - 0.82^3 = 0.4486, shown as 44.86%.
            double pPerRoll = e.getValue() / totalWeight;
            // Chance of at least one hit in independent rolls.
            double pPerPack = 1.0 - Math.pow(1.0 - pPerRoll, draws);
            Component line = ColorTranslator.translateToComponent("&f" + names.get(e.getKey()) + "&7: ").copy()
                    .append(Gradients.lush(DF2.format(pPerRoll * 100.0) + "%"))
                    .append(ColorTranslator.translateToComponent(" &7per roll, "))
                    .append(Gradients.lush(DF2.format(pPerPack * 100.0) + "%"))
                    .append(ColorTranslator.translateToComponent(" &7per pack"));
            src.sendSuccess(() -> line, false);
        }
        // 1 tells Brigadier the command succeeded; the failures above return 0.
        return 1;
    }
}
