/*
 * Stages a rainbow fountain show at a block and then grants the owner's pending reward. Each call
 * to tick bumps a counter. Ticks 1–36 spray dust from two points 0.8 blocks either side of the
 * center along x. Tick 37 spawns an invisible stand wearing a white banner, ticks 37–62 lift it,
 * and ticks 63–82 burst sparkles at the top. Tick 82 discards the spawned stand and returns true.
 * Spawned stands are tracked in temps so that cleanup can remove them.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ContestSparkleStageAnimation implements IBoosterAnimation {
    private static final int FOUNTAINS = 36;
    private static final int SPOTLIGHT = 26;
    private static final int SHOW = 20;
    /**
     * 36 + 26 + 20 = 82 calls to finish.
     */
    private static final int TOTAL = FOUNTAINS + SPOTLIGHT + SHOW;

    private final UUID owner; private final ServerLevel level; private final BlockPos origin;
    private int tick = 0;

    private ArmorStand banner;
    private final List<ArmorStand> temps = new ArrayList<>();

    // Rainbow palette for dust particles
    private static final DustParticleOptions[] RAINBOW = new DustParticleOptions[]{
            new DustParticleOptions(new org.joml.Vector3f(1.0f, 0.2f, 0.2f), 1.0f),
            new DustParticleOptions(new org.joml.Vector3f(1.0f, 0.6f, 0.2f), 1.0f),
            new DustParticleOptions(new org.joml.Vector3f(1.0f, 1.0f, 0.3f), 1.0f),
            new DustParticleOptions(new org.joml.Vector3f(0.4f, 1.0f, 0.3f), 1.0f),
            new DustParticleOptions(new org.joml.Vector3f(0.3f, 0.7f, 1.0f), 1.0f),
            new DustParticleOptions(new org.joml.Vector3f(0.3f, 0.3f, 1.0f), 1.0f),
            new DustParticleOptions(new org.joml.Vector3f(0.9f, 0.3f, 0.9f), 1.0f),
    };

    public ContestSparkleStageAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID(); this.level = level; this.origin = origin;
    }

    @Override public void start() {
        level.playSound(null, origin, SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS, 0.8f, 1.8f);
    }

    @Override public boolean tick() {
        tick++;
        double cx = origin.getX() + 0.5, cy = origin.getY(), cz = origin.getZ() + 0.5;

        // Phase 1: Rainbow confetti fountains from two points
        if (tick <= FOUNTAINS) {
            // side takes only -1 and 1, which gives the two fountain points.
            for (int side = -1; side <= 1; side += 2) {
                double sx = cx + side * 0.8, sz = cz;
                for (int i = 0; i < 7; i++) {
                    // The loop reads RAINBOW indexes 0–6 directly, so it relies on the palette
                    // holding seven entries.
                    level.sendParticles(RAINBOW[i], sx, cy + 0.7, sz, 1, 0.05, 0.05, 0.05, 0.0);
                }
                // a little sparkle trail
                level.sendParticles(ParticleTypes.END_ROD, sx, cy + 0.7, sz, 2, 0.12, 0.12, 0.12, 0.0);
            }
            // Plays at ticks 8, 16, 24 and 32.
            if (tick % 8 == 0) level.playSound(null, origin, SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.PLAYERS, 0.7f, 1.8f);
        }

        // Phase 2: Spotlight banner rises in the center
        final int spotStart = FOUNTAINS;
        // Only on tick 37; the rise block below also runs in this same call.
        if (tick == spotStart + 1) {
            banner = new ArmorStand(level, cx, cy + 0.2, cz);
            banner.setInvisible(true); banner.setNoGravity(true);
            banner.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
            banner.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(Items.WHITE_BANNER));
            level.addFreshEntity(banner); temps.add(banner);
        }
        if (tick > spotStart && tick <= spotStart + SPOTLIGHT) {
            // Goes from 1/26 at tick 37 to 1 at tick 62, so the banner climbs from 0.2 to 1.0
            // blocks above the origin and then stays there through the show phase.
            double t = (tick - spotStart) / (double) SPOTLIGHT;
            if (banner != null) banner.setPos(cx, cy + 0.2 + 0.8 * t, cz);
            // spotlight beam upward
            level.sendParticles(ParticleTypes.NOTE, cx, cy + 0.7 + 0.8*t, cz, 2, 0.2, 0.1, 0.2, 0.0);
        }

        // Phase 3: Celebration near the top (sparkles)
        final int showStart = FOUNTAINS + SPOTLIGHT;
        if (tick > showStart && tick <= showStart + SHOW) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, cx, cy + 1.2, cz, 8, 0.35, 0.20, 0.35, 0.0);
            level.sendParticles(ParticleTypes.END_ROD, cx, cy + 1.2, cz, 2, 0.25, 0.12, 0.25, 0.0);
        }

        // Tick 82 is also the last show tick, so the final sparkles fire in the same call as
        // cleanup.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            // An offline owner gets no grant here, but the animation still reports completion.
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * Null entries are skipped, and temps is cleared so a second call discards nothing.
     */
    private void cleanup() {
        for (ArmorStand s : temps) if (s != null) s.discard();
        temps.clear();
    }
}
