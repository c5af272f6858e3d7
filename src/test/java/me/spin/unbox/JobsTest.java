/*
 * Drives the mod through console lines and checks each command's visible result. It covers startup
 * files and permission nodes, reload, givepack and givebooster, an unknown player or pack, rates
 * and advancedrates with tab suggestions, and webhook reload. It also covers opening a pack in the
 * air and on a block, and refusing to place a booster.
 */
package me.spin.unbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import me.spin.unbox.item.BoosterItemUtil;
import me.spin.unbox.pack.PackManager;
import me.spin.unbox.perms.ModPermissions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import org.junit.jupiter.api.Test;

/** One test for each job of design.md, through the stand-in server's console lines. */
class JobsTest extends ServerTest {

    @Test
    void startWritesConfigLoadsPacksAndRegistersCommandsAndNodes() throws Exception {
        assertTrue(Files.exists(Path.of("config/unbox/webhook.yml")));
        try (var files = Files.list(Path.of("config/unbox/packs"))) {
            // 17 pack files are written on start, and every one of them loads.
            assertEquals(17, files.count());
        }
        assertEquals(17, PackManager.all().size());
        // Gathered: asked about, the nodes answer their default instead of throwing.
        for (var node : java.util.List.of(ModPermissions.UNBOX_RATES, ModPermissions.UNBOX_ADVANCED_RATES, ModPermissions.UNBOX_ADMIN)) {
            assertFalse(PermissionAPI.getPermission(player, node));
        }
        // Op and both grants come before the tab listing, and every subcommand must appear in it.
        String tab = run("op", "grant unbox.admin", "grant unbox.rates", "tab /unbox ");
        for (String c : new String[] {"advancedrates", "givebooster", "givepack", "rates", "reload", "webhook"}) {
            assertTrue(tab.contains(c), tab);
        }
    }

    @Test
    void reloadSaysHowManyPacksWereLoaded() throws Exception {
        // Deleting one of 17 files before the reload checks that the count comes from the new
        // load.
        Files.delete(Path.of("config/unbox/packs/ice.yml"));
        assertTrue(run("console unbox reload").contains("Reloaded 16 packs"));
    }

    @Test
    void givepackGivesThePacksOwnItem() {
        // Fire's own item is blaze powder named "Fire Booster"; asking for 2 gives 2 in one stack,
        // tagged with the booster id fire.
        assertTrue(run("console unbox givepack Steve fire 2").contains("Gave 2x Fire Booster to Steve"));
        ItemStack held = player.getMainHandItem();
        assertEquals(Items.BLAZE_POWDER, held.getItem());
        assertEquals(2, held.getCount());
        assertEquals("fire", BoosterItemUtil.getBoosterId(held));
        assertEquals("Fire Booster", held.get(DataComponents.CUSTOM_NAME).getString());
    }

    @Test
    void giveboosterGivesBoosterChestsInStacks() {
        run("console unbox givebooster Steve water 70");
        // 70 chests fill one stack of 64 and leave 6 in the next slot.
        assertEquals(64, player.getInventory().getItem(0).getCount());
        assertEquals(6, player.getInventory().getItem(1).getCount());
        assertEquals(Items.CHEST, player.getInventory().getItem(1).getItem());
        assertEquals("water", BoosterItemUtil.getBoosterId(player.getInventory().getItem(1)));
    }

    @Test
    void giveCommandsFailForAnUnknownPlayerOrPack() {
        assertTrue(run("console unbox givepack Alex fire").contains("Unknown player: Alex"));
        assertTrue(run("console unbox givebooster Steve nope").contains("Unknown pack: nope"));
        // Neither failure gives anything, so the hand stays empty.
        assertTrue(player.getMainHandItem().isEmpty());
    }

    @Test
    void ratesShowsEachSpeciesPerRollAndPerPack() {
        // Fire's chances add up to 100 and it gives 3 per pack: 1 - 0.82^3 = 44.86%.
        assertTrue(run("console unbox rates fire").contains("Charmander: 18.00% per roll, 44.86% per pack"));
        // Found by the name players see as well.
        assertTrue(run("console unbox rates \"Fire Booster\"").contains("Charmander: 18.00% per roll"));
    }

    @Test
    void advancedratesShowsTheComboAndSuggestsPacksAndSpecies() throws Exception {
        String out = run("console unbox advancedrates fire Vulpix:alola");
        // Vulpix has 15% per roll in fire, and the alola form makes 3% of rolls, i.e. a fifth of
        // Vulpix pulls.
        assertTrue(out.contains("Per roll: 15.00%"), out);
        assertTrue(out.contains("Specific combo: 3.00% per roll"), out);
        assertTrue(out.contains("Pack: Fire Booster"), out);
        // Tab completion lists pack ids by prefix, here both that start with "fi".
        assertTrue(run("op", "tab /unbox advancedrates fi").contains("[fighting, fire]"));
        String tab = run("tab /unbox advancedrates fire Vul");
        assertTrue(tab.contains("Vulpix,") && tab.contains("Vulpix:alola") && tab.contains("Vulpix:base"), tab);
        // A suggested palette is read as the palette, not as a form.
        writePack("pal", 1, "[]", "  - id: 0\n    pokemon: \"Pikachu\"\n    chance: 10\n    palette: {shiny: 25, none: 75}\n    form: {base: 50, alola: 50}\n");
        // The empty second field in "Pikachu::shiny" leaves the form open, so the combo is the
        // palette's 25% of Pikachu's share of rolls, which is all of them, since it is the only
        // entry.
        assertTrue(run("tab /unbox advancedrates pal Pik").contains("Pikachu::shiny"));
        assertTrue(run("console unbox advancedrates pal Pikachu::shiny").contains("Specific combo: 25.00% per roll"));
    }

    @Test
    void webhookReloadWritesTheDefaultFirst() throws Exception {
        // Deleting the file shows that the command writes the default again, and the default
        // reports disabled.
        Files.delete(Path.of("config/unbox/webhook.yml"));
        assertTrue(run("console unbox webhook reload").contains("Webhook reloaded (disabled)"));
        assertTrue(Files.exists(Path.of("config/unbox/webhook.yml")));
        // A syntax error falls back to the defaults.
        Files.writeString(Path.of("config/unbox/webhook.yml"), "enabled: true\n\turl: \"x\"\n");
        assertTrue(run("console unbox webhook reload").contains("Webhook reloaded (disabled)"));
    }

    @Test
    void openingAPackInTheAirAndOnABlockRewardsThePlayer() {
        run("console unbox givepack Steve fire 2");
        String out = openHeld("use");
        // Opening one of two packs in the air gives 3 pull lines, leaves 1 pack and puts 3 in the
        // party.
        assertTrue(out.contains("[action bar] Opening Fire Booster ..."), out);
        assertEquals(3, out.lines().filter(l -> l.startsWith("[chat] Steve opened a Fire Booster and pulled")).count());
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(3, party().size());

        run("creative");
        openHeld("useon 3 63 3");
        // In creative mode the pack used on a block is not used up, yet it still rewards 3 more,
        // and only one entity is left in the world.
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals(6, party().size());
        assertEquals(1, server.server().overworld().getAllEntities().size());
    }

    @Test
    void placingABoosterIsRefused() {
        run("console unbox givebooster Steve fire 1");
        // A booster chest cannot be placed, and the refusal keeps the stack at 1.
        assertTrue(run("place").contains("was refused"));
        assertEquals(1, player.getMainHandItem().getCount());
    }
}
