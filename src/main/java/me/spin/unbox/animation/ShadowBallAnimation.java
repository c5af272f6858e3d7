/*
 * Draws a purple, smoky sphere above origin using only particles over 68 ticks, then grants the
 * owner's pending reward. tick() advances a counter: ticks 1–34 grow the sphere, and 35–52 hold it
 * at full size with soul flames. Tick 53 sends a flash, and ticks 53–68 ring the sphere with
 * purple dust. Nothing is spawned, so nothing has to be removed when it ends.
 */
package me.spin.unbox.animation;

import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3f;

public final class ShadowBallAnimation implements IBoosterAnimation {

    private static final int FORM = 34;
    private static final int SWELL = 18;
    private static final int BURST = 16;

    private static final int TOTAL = FORM + SWELL + BURST;

    private static final DustParticleOptions PURPLE = new DustParticleOptions(new Vector3f(0.45f, 0.0f, 0.60f), 1.0f);

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private int tick;

    public ShadowBallAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // no entities
    }

    @Override
    public boolean tick() {
        tick++;
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        // Phase 1: form-up sphere above origin
        if (tick <= FORM) {
            // u rises from 1/34 to 1, so the radius grows from about 0.16 to 0.50, just under the
            // 0.52 used in the next phase.
            double u = tick / (double) FORM;
            double r = 0.15 + 0.35 * u;
            sphere(cx, cy + 1.0, cz, r, 40);
        }

        // Phase 2: full sphere with soul flames
        if (tick > FORM && tick <= FORM + SWELL) {
            double r = 0.52;
            sphere(cx, cy + 1.0, cz, r, 70);
            // The flames appear on the 18 swell ticks only, on top of a denser 70-point sphere.
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, cx, cy + 1.0, cz, 6, 0.22, 0.22, 0.22, 0.0);
        }

        // Phase 3: burst + reward
        if (tick == FORM + SWELL + 1) {
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 1.0, cz, 1, 0.0, 0.0, 0.0, 0.0);
        }
        if (tick > FORM + SWELL && tick <= FORM + SWELL + BURST) {
            // Places 36 dust points at 10-degree steps on a flat circle of radius 0.70 at sphere
            // height, repeated every burst tick.
            for (int i = 0; i < 36; i++) {
                double a = (Math.PI * 2 * i) / 36.0;
                level.sendParticles(PURPLE, cx + Math.cos(a) * 0.70, cy + 1.0, cz + Math.sin(a) * 0.70, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // At tick 68 the reward goes to the owner only if still online; there is no cleanup
        // because start() spawns nothing.
        if (tick >= TOTAL) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * Draws only the upper half of a sphere: for each of pts azimuth steps it places four rings at
     * elevations of 0, 30, 60 and 90 degrees, with odd steps nudged up by 0.05 radians. At 90
     * degrees cos(e) is 0, so those points meet near the top. With pts=40 that gives 160 positions
     * and 320 sendParticles calls per tick.
     */
    private void sphere(double cx, double y, double cz, double r, int pts) {
        for (int i = 0; i < pts; i++) {
            double a = (Math.PI * 2 * i) / pts;
            for (int j = 0; j < 4; j++) {
                double e = (Math.PI * j) / 6.0 + ((i % 2) * 0.05);
                double x = cx + Math.cos(a) * Math.cos(e) * r;
                double z = cz + Math.sin(a) * Math.cos(e) * r;
                double yy = y + Math.sin(e) * r;
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, x, yy, z, 1, 0.0, 0.0, 0.0, 0.0);
                level.sendParticles(ParticleTypes.SMOKE, x, yy, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
    }
}
