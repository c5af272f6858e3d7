/*
 * Plays a 72-tick green particle show above origin, spawning no entities, then grants the owner's
 * pending reward. Ticks 1–40 spin two shrinking, counter-rotating rings, and ticks 41–56 fire a
 * short vertical beam with a flash on each tick. Ticks 57–72 add sparkles. On tick 72 the reward
 * goes to the owner if online, and tick() returns true.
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

public final class SolarBeamAnimation implements IBoosterAnimation {

    private static final int CHARGE = 40;  // charge + build
    private static final int FIRE = 16;    // short beam
    private static final int AFTER = 16;

    private static final int TOTAL = CHARGE + FIRE + AFTER;

    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.25f, 1.0f, 0.35f), 1.0f);
    private static final DustParticleOptions LIME  = new DustParticleOptions(new Vector3f(0.55f, 1.0f, 0.35f), 1.0f);

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private int tick;

    public SolarBeamAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        level.playSound(null, origin, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        // Charge rings
        if (tick <= CHARGE) {
            // Over the charge, u goes from 1/40 to 1. The outer ring shrinks from about 0.59 to
            // 0.35 and the inner from about 0.45 to 0.27; they turn at 0.18 and −0.20 radians per
            // tick while both bob by ±0.1.
            double u = tick / (double) CHARGE;
            double y = cy + 1.6 + Math.sin(tick * 0.2) * 0.1;
            ring(cx, y, cz, 0.60 - 0.25 * u, GREEN, 36, tick * 0.18);
            ring(cx, y + 0.12, cz, 0.45 - 0.18 * u, LIME, 28, -tick * 0.20);
            // Chimes on ticks 10, 20, 30 and 40.
            if (tick % 10 == 0) level.playSound(null, origin, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.6f, 1.9f);
        }

        // Fire short beam
        if (tick == CHARGE + 1) {
            // Plays once, on tick 41.
            level.playSound(null, origin, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.9f, 1.0f);
        }
        if (tick > CHARGE && tick <= CHARGE + FIRE) {
            double yTop = cy + 1.7;
            // Steps down by 0.06 from Y+1.7 while at or above Y+0.7, giving about 17 dust points
            // per tick.
            for (double y = yTop; y >= cy + 0.7; y -= 0.06) {
                level.sendParticles(GREEN, cx, y, cz, 1, 0.0, 0.0, 0.0, 0.0);
            }
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 0.8, cz, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // After reveal sparkle and reward
        if (tick > CHARGE + FIRE && tick <= CHARGE + FIRE + AFTER) {
            // Runs for ticks 57–72; the reward check below fires on the last of these.
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, cx, cy + 1.0, cz, 6, 0.25, 0.12, 0.25, 0.0);
        }

        if (tick >= TOTAL) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * Spaces pts points evenly on a horizontal circle of radius r, with ang rotating the whole
     * ring, and sends one particle per point.
     */
    private void ring(double cx, double y, double cz, double r, DustParticleOptions col, int pts, double ang) {
        for (int i = 0; i < pts; i++) {
            double a = ang + (Math.PI * 2 * i) / pts;
            level.sendParticles(col, cx + Math.cos(a) * r, y, cz + Math.sin(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }
}
