/*
 * Plays an 86-tick water-themed opening built only from sounds and particles, so it spawns no
 * entities and has nothing to clean up, then grants the owner's pending reward. Ticks 1–46 draw a
 * rising ring, 47–70 send cloud gusts with a sound on every tick, and 71–86 splash with a flash on
 * tick 71; tick 86 returns true.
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

/** Lugia: vórtice + gustos + splash + reward. */
public final class LugiaShrineAnimation implements IBoosterAnimation {

    /**
     * Phase lengths in ticks; TOTAL is 46 + 24 + 16 = 86.
     */
    private static final int VORTEX = 46;
    private static final int GUSTS  = 24;
    private static final int PEAK   = 16;
    private static final int TOTAL  = VORTEX + GUSTS + PEAK;

    /**
     * Stored as a UUID and resolved only at the end; no reward is given if the player is offline.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private int tick;

    public LugiaShrineAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override public void start() {
        // só efeitos + reward no final
        level.playSound(null, origin, SoundEvents.WATER_AMBIENT, SoundSource.PLAYERS, 0.7f, 1.0f);
    }

    @Override public boolean tick() {
        tick++;
        // Block center in x and z; y is the block's base.
        double cx = origin.getX()+0.5, cy = origin.getY(), cz = origin.getZ()+0.5;

        if (tick <= VORTEX) {
            // The ring climbs from 0.5 to 1.5 above the block and widens from radius 0.45 to 0.7;
            // the paddle sound plays every sixth tick, from 6 to 42.
            double t = tick / (double) VORTEX;
            double y = cy + 0.5 + 1.0 * t;
            ring(cx, y, cz, 0.45 + 0.25*t, 28);
            if (tick % 6 == 0) level.playSound(null, origin, SoundEvents.BOAT_PADDLE_WATER, SoundSource.PLAYERS, 0.5f, 1.2f);
        }

        // Both window starts derive from the phase constants, so changing one length shifts every
        // later window.
        int gustStart = VORTEX;
        if (tick > gustStart && tick <= gustStart + GUSTS) {
            level.sendParticles(ParticleTypes.CLOUD, cx, cy+1.1, cz, 8, 0.45,0.2,0.45, 0.0);
            level.playSound(null, origin, SoundEvents.GUARDIAN_ATTACK, SoundSource.PLAYERS, 0.6f, 1.0f);
        }

        int peakStart = VORTEX + GUSTS;
        if (tick == peakStart + 1) {
            level.sendParticles(ParticleTypes.FLASH, cx, cy+1.2, cz, 1, 0,0,0, 0.0);
        }
        if (tick > peakStart && tick <= peakStart + PEAK) {
            level.sendParticles(ParticleTypes.SPLASH, cx, cy+1.1, cz, 12, 0.35,0.2,0.35, 0.0);
        }

        // The reward is granted only if the owner is online at this moment.
        if (tick >= TOTAL) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * Draws pts evenly spaced points on a circle of radius r, each one a splash with a bubble 0.05
     * below it; a pts of 0 draws nothing.
     */
    private void ring(double cx, double y, double cz, double r, int pts) {
        for (int i=0;i<pts;i++){
            double a = (Math.PI*2*i)/pts;
            level.sendParticles(ParticleTypes.SPLASH, cx+Math.cos(a)*r, y, cz+Math.sin(a)*r, 1, 0,0,0, 0.0);
            level.sendParticles(ParticleTypes.BUBBLE, cx+Math.cos(a)*r, y-0.05, cz+Math.sin(a)*r, 1, 0,0,0, 0.0);
        }
    }
}
