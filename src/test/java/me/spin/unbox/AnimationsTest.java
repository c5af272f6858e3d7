/*
 * Plays every animation key found in the factory's source from a held booster and checks that each
 * one runs to its end, leaves no stands behind and grants its pulls exactly once. Two more tests
 * follow the ghost chest's head item over ticks and check what happens when an animation is ended
 * early.
 */
package me.spin.unbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.spin.unbox.animation.BoosterAnimationManager;
import me.spin.unbox.item.BoosterItemUtil;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Job 10: every animation key of BoosterAnimationFactory, played from a booster as the listener does. */
class AnimationsTest extends ServerTest {

    @Test
    void everyAnimationPlaysToItsEndLeavesNoEntityAndGrantsOnce() throws Exception {
        // Read from source by a path relative to the test's working directory, so the key list
        // follows the factory's cases.
        String factory = Files.readString(Path.of("../../src/main/java/me/spin/unbox/animation/BoosterAnimationFactory.java"));
        // The appended "default" case makes the loop play the fallback key as well.
        Matcher keys = Pattern.compile("case \"(\\w+)\" ->").matcher(factory + "case \"default\" ->");
        int pulls = 0;
        while (keys.find()) {
            holdBooster(keys.group(1));
            openHeld("use");
            run("tick 40");
            // Each opening of the fire pack adds 3 pulls, and the running total is checked against
            // party and pc together.
            pulls += 3;
            assertFalse(BoosterAnimationManager.isActive(player), keys.group(1));
            assertEquals(1, server.server().overworld().getAllEntities().size(), keys.group(1));
            assertEquals(pulls, party().size() + pc().size(), keys.group(1));
        }
        // 55 keys, counting "default", at 3 pulls each; adding or removing a case changes this
        // number.
        assertEquals(55 * 3, pulls);
    }

    private void holdBooster(String animationKey) {
        ItemStack booster = BoosterItemUtil.createBoosterChestStack(1, "fire");
        BoosterItemUtil.setAnimationKey(booster, animationKey);
        player.getInventory().setItem(0, booster);
    }

    private long standsWearingAChest() {
        return server.server().overworld().getAllEntities().stream()
                .filter(e -> e instanceof ArmorStand s && s.getItemBySlot(EquipmentSlot.HEAD).getItem() == Items.CHEST).count();
    }

    @Test
    void theGhostChestFlickersByItsHeadItem() {
        holdBooster("ghost");
        // No chest-headed stand after 4 ticks, and one after 6.
        run("use", "tick 4");
        assertEquals(0, standsWearingAChest());
        run("tick 2");
        assertEquals(1, standsWearingAChest());
    }

    @Test
    void anAnimationEndedEarlyStillDiscardsItsStands() {
        holdBooster("fire");
        run("use", "tick 5");
        assertTrue(server.server().overworld().getAllEntities().size() > 1);
        BoosterAnimationManager.endFor(player);
        assertFalse(BoosterAnimationManager.isActive(player));
        assertEquals(1, server.server().overworld().getAllEntities().size());
    }
}
