package me.spin.unbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.spin.unbox.animation.BoosterAnimationManager;
import me.spin.unbox.item.BoosterItemUtil;

import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 10: every animation key of BoosterAnimationFactory, played from a booster as the listener does. */
class AnimationsTest extends ServerTest {

    @Test
    void everyAnimationPlaysToItsEndLeavesNoEntityAndGrantsOnce() throws Exception {
        String factory = Files.readString(Path.of("../../src/main/java/me/spin/unbox/animation/BoosterAnimationFactory.java"));
        Matcher keys = Pattern.compile("case \"(\\w+)\" ->").matcher(factory + "case \"default\" ->");
        int pulls = 0;
        while (keys.find()) {
            ItemStack booster = BoosterItemUtil.createBoosterChestStack(1, "fire");
            BoosterItemUtil.setAnimationKey(booster, keys.group(1));
            player.getInventory().setItem(0, booster);
            openHeld("use");
            run("tick 40");
            pulls += 3;
            assertFalse(BoosterAnimationManager.isActive(player), keys.group(1));
            assertEquals(1, server.server().overworld().getAllEntities().size(), keys.group(1));
            assertEquals(pulls, party().size() + pc().size(), keys.group(1));
        }
        assertEquals(55 * 3, pulls);
    }
}
