/*
 * Plays a four-phase water show around a block for one player and then grants that player's
 * pending reward. start() spawns one armor stand wearing a turtle helmet and eight stands wearing
 * blue dye in a ring. Each tick() call advances one shared counter that selects the phase: the
 * helmet rises, then spins while the dye stands orbit, then a particle spiral closes in, then a
 * splash finale. On the last tick every spawned stand is discarded and the reward is handed over.
 * start() must run before the first tick(), since the phases read the helmet stand without a null
 * check.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SquirtleAnimation implements IBoosterAnimation {
    private static final int INTRO = 60;     // emerge
    private static final int PLAY = 120;    // spin + spiral of droplets around
    private static final int WATER_SPIRAL = 60; // water spiral
    private static final int FINALE = 60;   // splash & reward
    /**
     * Sum of the phases, 300 ticks: the intro covers ticks 1–60, play 61–180, the spiral 181–240
     * and the finale 241–300.
     */
    private static final int TOTAL = INTRO + PLAY + WATER_SPIRAL + FINALE;

    /**
     * Only the UUID is kept, and the player is looked up again when the show ends; if they are no
     * longer on the server, no reward is given.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private final Random rng = new Random();

    private ArmorStand squirtle;      // has turtle helmet
    private final List<ArmorStand> waterDroplets = new ArrayList<>();
    /**
     * Counts tick() calls and is incremented before any phase test, so the first call sees 1, not
     * 0.
     */
    private int tick;

    public SquirtleAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Spawn squirtle (use turtle helmet as prop)
        squirtle = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.25, origin.getZ() + 0.5);
        // Invisibility hides the stand's body while its head item still renders, so only the
        // helmet is seen; the finale turns this off.
        squirtle.setInvisible(true);
        squirtle.setNoGravity(true);
        squirtle.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        squirtle.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.TURTLE_HELMET));
        level.addFreshEntity(squirtle);

        // Initialize water droplets around center
        for (int i = 0; i < 8; i++) {
            double a = (Math.PI * 2 * i) / 8.0;
            // Each stand starts 45 degrees apart on a 0.9-block ring, holds still through the
            // intro and is first moved on tick 61.
            ArmorStand w = new ArmorStand(level, origin.getX() + 0.5 + Math.cos(a) * 0.9, origin.getY() + 0.7, origin.getZ() + 0.5 + Math.sin(a) * 0.9);
            w.setInvisible(true);
            w.setNoGravity(true);
            w.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            w.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.BLUE_DYE));
            level.addFreshEntity(w);
            waterDroplets.add(w);
        }
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.6, origin.getZ() + 0.5,
                SoundEvents.BUBBLE_COLUMN_WHIRLPOOL_INSIDE, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;

        // Intro: emerge (rise, bubbles)
        if (tick <= INTRO) {
            // t goes from 1/60 to 1, so the stand climbs 0.9 blocks, from 0.25 to 1.15 above the
            // origin; at tick 30 it is at 0.7.
            double t = tick / (double) INTRO;
            squirtle.setPos(squirtle.getX(), origin.getY() + 0.25 + 0.9 * t, squirtle.getZ());
            level.sendParticles(ParticleTypes.BUBBLE, squirtle.getX(), squirtle.getY() + 0.3, squirtle.getZ(),
                    4, 0.1, 0.1, 0.1, 0.05);
            // Splash bursts fire on ticks 10, 20 and so on up to 60.
            if (tick % 10 == 0) {
                level.sendParticles(ParticleTypes.SPLASH, squirtle.getX(), squirtle.getY() + 0.1, squirtle.getZ(),
                        3, 0.2, 0.0, 0.2, 0.0);
            }
        }

        // Play: Squirtle spins and shoots water around him
        if (tick > INTRO && tick <= INTRO + PLAY) {
            // t is 1 on tick 61 and 120 on tick 180.
            double t = tick - INTRO;
            
            // Water gun shooting effect
            if (tick % 30 == 0) {
                // Fires on ticks 90, 120, 150 and 180. It runs before the spin below, so the shot
                // follows the yaw set on the previous tick: on tick 90 that is 89*8 % 360 = 352
                // degrees.
                level.playSound(null, squirtle.getX(), squirtle.getY(), squirtle.getZ(), SoundEvents.GUARDIAN_ATTACK, SoundSource.PLAYERS, 0.6f, 1.5f);
                
                // Shoot water in the facing direction
                double direction = Math.toRadians(squirtle.getYRot());
                for (int i = 1; i <= 5; i++) {
                    // Five particle bursts step 0.3 blocks apart along the facing and reach 1.5
                    // blocks out; the negated angle maps the yaw onto x and z.
                    double x = squirtle.getX() + Math.sin(-direction) * i * 0.3;
                    double z = squirtle.getZ() + Math.cos(-direction) * i * 0.3;
                    level.sendParticles(ParticleTypes.FISHING, x, squirtle.getY() + 0.5, z, 2, 0.05, 0.05, 0.05, 0.02);
                }
            }

            // Spin squirtle
            float rotation = (tick * 8) % 360;
            // The int product is reduced mod 360 before widening to float, turning 8 degrees per
            // tick; tick 61 gives 488 % 360 = 128.
            squirtle.setYRot(rotation);
            squirtle.setYHeadRot(squirtle.getYRot());

            // Move water droplets in spiral around squirtle
            for (int i = 0; i < waterDroplets.size(); i++) {
                // Nothing moves these stands after tick 180, so they stay where that tick left
                // them until cleanup.
                ArmorStand w = waterDroplets.get(i);
                // The droplets stay evenly spaced while the whole ring turns 0.3 radians per tick.
                // Their radius wobbles between 0.9 and 1.1 and their height between 0.8 and 1.2
                // above the origin, and the +i offsets keep neighbours out of step.
                double a = (Math.PI * 2 * i) / waterDroplets.size() + t * 0.3;
                double r = 1.0 + 0.1 * Math.sin(t * 0.2 + i);
                double y = origin.getY() + 1.0 + 0.2 * Math.sin(t * 0.25 + i);
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                w.setPos(x, y, z);
                
                // Water effects around droplets
                level.sendParticles(ParticleTypes.BUBBLE, x, y, z, 1, 0.01, 0.01, 0.01, 0.0);
            }

            // Occasional water splashes around squirtle
            if (tick % 15 == 0) {
                level.sendParticles(ParticleTypes.SPLASH, squirtle.getX(), squirtle.getY() + 0.1, squirtle.getZ(), 2, 0.15, 0.0, 0.15, 0.0);
            }
        }

        // Water Spiral: Mystical water spiral around squirtle
        if (tick > INTRO + PLAY && tick <= INTRO + PLAY + WATER_SPIRAL) {
            double u = tick - (INTRO + PLAY);
            int points = 36;
            // u runs from 1 to 60, so the ring shrinks from 1.97 to 0.2 blocks while rising to 2.5
            // above the origin; at u = 30 it is 1.1 across in radius and 1.75 up.
            double radius = 2.0 - (u / WATER_SPIRAL) * 1.8; // spiral in
            double height = origin.getY() + 1.0 + (u / WATER_SPIRAL) * 1.5; // spiral up
            
            // 36 points sit 10 degrees apart and turn 0.1 radians per tick; i % 3 splits them into
            // 12 of each particle type.
            for (int i = 0; i < points; i++) {
                double a = (Math.PI * 2 * i) / points + u * 0.1;
                double x = origin.getX() + 0.5 + Math.cos(a) * radius;
                double z = origin.getZ() + 0.5 + Math.sin(a) * radius;
                
                // Different water effects along the spiral
                if (i % 3 == 0) {
                    level.sendParticles(ParticleTypes.BUBBLE, x, height, z, 1, 0.0, 0.1, 0.0, 0.01);
                } else if (i % 3 == 1) {
                    level.sendParticles(ParticleTypes.FISHING, x, height, z, 1, 0.0, 0.1, 0.0, 0.01);
                } else {
                    level.sendParticles(ParticleTypes.SPLASH, x, height, z, 1, 0.0, 0.1, 0.0, 0.01);
                }
            }
            
            // Occasional bubble sound
            if (tick % 20 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5,
                        SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 0.7f, 1.0f);
            }
        }

        // Finale: splash and reward
        if (tick > INTRO + PLAY + WATER_SPIRAL && tick <= TOTAL) {
            // Massive water splash at finale
            level.sendParticles(ParticleTypes.SPLASH, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                    15, 0.4, 0.4, 0.4, 0.2);
            level.sendParticles(ParticleTypes.FISHING, origin.getX() + 0.5, origin.getY() + 1.6, origin.getZ() + 0.5,
                    10, 0.3, 0.3, 0.3, 0.1);
            
            if (tick % 15 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5,
                        SoundEvents.AMBIENT_UNDERWATER_EXIT, SoundSource.PLAYERS, 0.8f, 1.4f);
            }
            // Runs on every finale tick, so from tick 241 the stand's body shows as well as the
            // helmet, and it spins 12 degrees per tick.
            squirtle.setInvisible(false);
            squirtle.setYRot((tick * 12) % 360);
            
            // Grand finale effect
            if (tick == TOTAL) {
                // Only tick 300 meets this test, so the extra burst lands just before cleanup on
                // the same call.
                level.sendParticles(ParticleTypes.SPLASH, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        30, 0.6, 0.6, 0.6, 0.3);
            }
        }

        // Cleanup runs before the lookup, so the stands are removed even when the player is
        // offline. Returning true marks the show finished, and every earlier call returns false.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5,
                        SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 0.9f, 1.2f);
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }

    /**
     * The null check covers a call when start() never ran; clearing the list means a second call
     * discards nothing twice.
     */
    private void cleanup() {
        if (squirtle != null) squirtle.discard();
        for (ArmorStand a : waterDroplets) a.discard();
        waterDroplets.clear();
    }
}
