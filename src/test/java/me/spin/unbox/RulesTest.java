/*
 * Runs each check on a server that ServerTest starts fresh on an emptied config folder. It drives
 * the server with console lines through run() and reads back output, packs, items, party and PC.
 * Packs are either the curated ones present after start or ones that writePack() writes and
 * reloads. Openings go through openHeld(), which ticks until the animation ends and then delivers.
 */
package me.spin.unbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.pixelmonmod.pixelmon.api.pokemon.Nature;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.stats.BattleStatsType;

import me.spin.unbox.animation.BoosterAnimationManager;
import me.spin.unbox.item.BoosterItemUtil;
import me.spin.unbox.pack.PackDefinition;
import me.spin.unbox.pack.PackManager;
import me.spin.unbox.util.ColorTranslator;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: pack files, reward rolls, colour text, permissions and refusals. */
class RulesTest extends ServerTest {

    /**
     * Reads back the fire pack's second entry, then adds a malformed file and reloads. The count
     * stays 17, the number a clean reload reports in the permission test, so the file added no
     * pack and its id finds nothing.
     */
    @Test
    void curatedPacksReadBackAsWrittenAndABrokenFileIsSkipped() throws Exception {
        PackDefinition fire = PackManager.byIdOrName("fire");
        assertEquals(12, fire.pokemon.size());
        assertEquals(3, fire.pokemonAmount);
        PackDefinition.PokemonEntry vulpix = fire.pokemon.get(1);
        assertEquals("Vulpix", vulpix.species);
        // Whole-map equality, so any extra form or different weight fails; an entry without
        // palettes reads back as an empty map, not null.
        assertEquals(Map.of("alola", 20.0, "base", 80.0), vulpix.formsWeighted);
        assertEquals(Map.of(), vulpix.palettes);
        assertEquals(10, vulpix.level.min);
        assertEquals(28, vulpix.level.max);

        Files.writeString(Path.of("config/unbox/packs/broken.yml"), "name: [unclosed\n");
        run("console unbox reload");
        assertEquals(17, PackManager.all().size());
        assertNull(PackManager.byIdOrName("broken"));
    }

    /**
     * Opens one chest of a pack with amount 7, where Eevee has chance 1, Ditto 0 and Mew -2. Every
     * pull must be an Eevee, so zero and negative chances are never drawn.
     */
    @Test
    void rollsKeepWeightsCapEvsApplyLevelAndNatureAndFillThePcOnceThePartyIsFull() throws Exception {
        // Each stat rolls 200 to 252, so even the lowest rolls total 6 × 200 = 1200, well over the
        // 510 that every pull must end at.
        StringBuilder evs = new StringBuilder();
        for (String s : new String[] {"hp", "attack", "defense", "spattack", "spdefense", "speed"}) {
            evs.append("    ev-").append(s).append("-min: 200\n    ev-").append(s).append("-max: 252\n");
        }
        writePack("rules", 7, "[\"unbox givebooster {player} fire 1\"]",
                "  - id: 0\n    pokemon: \"Eevee\"\n    chance: 1\n    level: {min: 50, max: 50}\n    natures: {Timid: 1}\n" + evs
                        + "  - id: 1\n    pokemon: \"Ditto\"\n    chance: 0\n  - id: 2\n    pokemon: \"Mew\"\n    chance: -2\n");
        player.getInventory().setItem(0, BoosterItemUtil.createBoosterChestStack(1, "rules"));
        openHeld("use");

        // Six of the seven pulls fill the empty party and the seventh goes to the PC.
        assertEquals(6, party().size());
        assertEquals(1, pc().size());
        // Samples both ends of the party and the PC pull, so both delivery paths must keep the
        // fixed level, the only listed nature and the EV cap.
        for (Pokemon p : List.of(party().get(0), party().get(5), pc().get(0))) {
            assertEquals("Eevee", p.getSpecies().getName());
            assertEquals(50, p.getPokemonLevel());
            assertEquals(Nature.TIMID, p.getNature());
            int total = 0;
            for (BattleStatsType t : BattleStatsType.getEVIVStatValues()) total += p.getEVs().getStat(t);
            assertEquals(510, total);
        }
        // The on-open command ran with {player} filled in.
        assertEquals("fire", BoosterItemUtil.getBoosterId(player.getInventory().getItem(0)));
    }

    /**
     * The only entry's species spec is rejected, so nothing is delivered and no animation is left
     * running.
     */
    @Test
    void aSpecThatDoesNotParseIsSkipped() throws Exception {
        writePack("badspec", 2, "[]", "  - id: 0\n    pokemon: \"Mr Mime\"\n    chance: 1\n");
        player.getInventory().setItem(0, BoosterItemUtil.createBoosterChestStack(1, "badspec"));
        openHeld("use");
        assertEquals(0, party().size() + pc().size());
        assertFalse(BoosterAnimationManager.isActive(player));
    }

    @Test
    void colourCodesAndGradients() {
        // 'Fire Booster' is 12 characters counting the space, each its own bold sibling so it can
        // take its own gradient colour, with the first and last getting the two end colours.
        Component name = PackManager.makeItem(PackManager.byIdOrName("fire"), 1).get(DataComponents.CUSTOM_NAME);
        List<Component> chars = name.getSiblings();
        assertEquals("Fire Booster", name.getString());
        assertEquals(12, chars.size());
        assertTrue(chars.stream().allMatch(c -> c.getStyle().isBold()));
        assertEquals(TextColor.fromRgb(0xF97316), chars.get(0).getStyle().getColor());
        assertEquals(TextColor.fromRgb(0xDC2626), chars.get(11).getStyle().getColor());

        // &6 makes a gold, &l adds bold for b, &7 turns c grey and drops the bold, and &r resets d
        // to the empty style.
        List<Component> legacy = ColorTranslator.translateToComponent("&6a&lb&7c&rd").getSiblings();
        assertEquals(Style.EMPTY.withColor(0xFFAA00), legacy.get(0).getStyle());
        assertEquals(Style.EMPTY.withColor(0xFFAA00).withBold(true), legacy.get(1).getStyle());
        assertEquals(Style.EMPTY.withColor(0xAAAAAA), legacy.get(2).getStyle());
        assertEquals(Style.EMPTY, legacy.get(3).getStyle());
        assertEquals("Fire", ColorTranslator.translateToComponent("&f&#F97316:#DC2626:b Fire").getString());
        assertEquals("", ColorTranslator.translateToComponent(null).getString());
    }

    /**
     * Lines run in order on one player, so op lasts until deop and grants last to the end. Op
     * alone cannot reload, which needs unbox.admin; advancedrates works for op and stops after
     * deop; rates needs unbox.rates.
     */
    @Test
    void playersNeedTheRegisteredNodeWhileAdvancedRatesFallsBackToOpLevel() {
        assertFalse(run("op", "/unbox reload").contains("Reloaded"));
        assertTrue(run("grant unbox.admin", "/unbox reload").contains("Reloaded 17 packs"));
        assertTrue(run("/unbox advancedrates fire Vulpix").contains("Per roll: 15.00%"));
        assertFalse(run("deop", "/unbox advancedrates fire Vulpix").contains("Per roll"));
        assertFalse(run("/unbox rates fire").contains("per pack"));
        assertTrue(run("grant unbox.rates", "/unbox rates fire").contains("per pack"));
    }

    @Test
    void anUnknownPackOrARunningOpeningIsRefusedAndNothingIsUsedUp() {
        player.getInventory().setItem(0, BoosterItemUtil.createBoosterChestStack(1, "nope"));
        assertTrue(run("use").contains("[action bar] [Unbox] Unknown pack: nope"));
        assertEquals(1, player.getMainHandItem().getCount());
        assertFalse(BoosterAnimationManager.isActive(player));

        // The first use starts an opening and takes one of the two chests. No ticks run, so the
        // animation is still going when the second use is refused and the count stays 1.
        player.getInventory().setItem(0, BoosterItemUtil.createBoosterChestStack(2, "fire"));
        run("use");
        assertTrue(run("use").contains("[action bar] You’re already opening a pack! Please wait for it to finish."));
        assertEquals(1, player.getMainHandItem().getCount());
    }
}
