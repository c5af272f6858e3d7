/*
 * Plays a particle-only candy swirl at a block, so there are no entities to clean up. start() only
 * plays a bell. Each tick() call first draws three coloured dust rings for 42 ticks; they rise and
 * widen, and the middle ring spins the opposite way. Then come 22 ticks of sparkles, and a single
 * flash and sound open the last phase. At tick 78 the owner is rewarded if online, and tick()
 * returns true.
 */
package me.spin.unbox.animation;

import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.joml.Vector3f;

/**
 * Candy Swirl booster animation.
 */
public final class CandySwirlAnimation implements IBoosterAnimation {
    // Timeline (ticks)
    private static final int SPIRAL = 42;
    private static final int SUGAR = 22;
    private static final int BURST = 14;
    /**
     * Adding the phases gives TOTAL = 78 ticks.
     */
    private static final int TOTAL = SPIRAL + SUGAR + BURST; // 78

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private int tick;

    /**
     * Dust colours are given as RGB components from 0 to 1, with a particle scale of 1.0. They are
     * static and shared by every instance.
     */
    private static final DustParticleOptions PINK = new DustParticleOptions(new Vector3f(1.0f, 0.6f, 0.8f), 1.0f);
    private static final DustParticleOptions CYAN = new DustParticleOptions(new Vector3f(0.5f, 0.95f, 1.0f), 1.0f);
    private static final DustParticleOptions YELL = new DustParticleOptions(new Vector3f(1.0f, 0.95f, 0.45f), 1.0f);

    public CandySwirlAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        level.playSound(null, origin, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.75f, 1.8f);
    }

    @Override
    public boolean tick() {
        tick++;
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        if (tick <= SPIRAL) {
            // u runs from 1/42 to 1, so the rings rise from about 0.73 to 1.9 above origin and
            // widen from 0.21 to 0.8. At tick 21, u is 0.5, giving height 1.3 and radius 0.5.
            double u = tick / (double) SPIRAL;
            double y = cy + 0.7 + u * 1.2;
            double rad = 0.2 + 0.6 * u;
            drawSpiral(cx, y, cz, rad, PINK, tick * 0.20);
            // Each further ring is 0.08 lower and 8% narrower than the one before. The negated
            // angle makes the cyan ring turn against the other two.
            drawSpiral(cx, y - 0.08, cz, rad * 0.92, CYAN, -tick * 0.22);
            drawSpiral(cx, y - 0.16, cz, rad * 0.84, YELL, tick * 0.24);
            // The chime plays on ticks 10, 20, 30 and 40.
            if (tick % 10 == 0) level.playSound(null, origin, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.9f);
        }

        int sugarStart = SPIRAL;
        if (tick > sugarStart && tick <= sugarStart + SUGAR) {
            level.sendParticles(ParticleTypes.END_ROD, cx, cy + 1.2, cz, 6, 0.35, 0.20, 0.35, 0.0);
        }

        int burstStart = SPIRAL + SUGAR;
        // The flash fires only on tick 65. Ticks 66–78 add no further effects before the reward.
        if (tick == burstStart + 1) {
            level.playSound(null, origin, SoundEvents.GENERIC_SMALL_FALL, SoundSource.PLAYERS, 0.8f, 1.7f);
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 1.1, cz, 1, 0, 0, 0, 0.0);
        }

        // No entities were spawned, so the reward can be granted directly.
        if (tick >= TOTAL) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * Draws 30 evenly spaced particles on a circle, starting at angle ang. Advancing ang each tick
     * makes the ring appear to rotate.
     */
    private void drawSpiral(double cx, double y, double cz, double r, DustParticleOptions col, double ang) {
        int pts = 30;
        for (int i = 0; i < pts; i++) {
            double a = ang + (Math.PI * 2.0 * i) / pts;
            double x = cx + Math.cos(a) * r;
            double z = cz + Math.sin(a) * r;
            // Each point gets a vertical ripple of ±0.02 that depends on its index. A count of 1
            // with zero spread places each particle exactly on its computed point.
            level.sendParticles(col, x, y + 0.02 * Math.sin(i * 0.6), z, 1, 0, 0, 0, 0.0);
        }
    }
}
