/*
 * Plays a particle-only shrine effect above a block and spawns no entities, so there is nothing to
 * clean up. start() plays one bell, and each tick() call advances a counter through leaf,
 * rising-light and flash phases. On reaching TOTAL, tick() grants the online owner's pending
 * reward and returns true; earlier calls return false.
 */
package me.spin.unbox.animation;

import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class CelebiShrineAnimation implements IBoosterAnimation {
    /**
     * Leaves run for 40 ticks (1–40), the rise for 26 (41–66) and the peak for 14 (67–80), so
     * TOTAL is 80.
     */
    private static final int LEAVES = 16 + 4 + 16 + 4;
    private static final int RISE = 22 + 4;
    private static final int PEAK = 14; // flash burst
    private static final int TOTAL = LEAVES + RISE + PEAK;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private int tick;

    public CelebiShrineAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        level.playSound(null, origin, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.7f, 1.9f);
    }

    @Override
    public boolean tick() {
        tick++;
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        // Phase 1: falling leaves
        if (tick <= LEAVES) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, cx, cy + 0.9, cz, 8, 0.35, 0.2, 0.35, 0.0);
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, cx, cy + 1.2, cz, 2, 0.3, 0.25, 0.3, 0.0);
        }

        // Phase 2: light rises
        int riseStart = LEAVES;
        if (tick > riseStart && tick <= riseStart + RISE) {
            level.sendParticles(ParticleTypes.END_ROD, cx, cy + 0.9, cz, 4, 0.25, 0.2, 0.25, 0.0);
            // Chimes land on ticks 48, 56 and 64.
            if (tick % 8 == 0) {
                level.playSound(null, origin, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.6f, 2.0f);
            }
        }

        // Phase 3: peak flash and finish
        int peakStart = riseStart + RISE;
        if (tick > peakStart && tick <= peakStart + PEAK) {
            // A flash is sent on every peak tick, not only the first.
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 1.1, cz, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, cx, cy + 1.0, cz, 10, 0.35, 0.2, 0.35, 0.0);
        }

        if (tick >= TOTAL) {
            // If the owner is offline the reward is skipped, but true is still returned and the
            // counter has still finished.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }
}
