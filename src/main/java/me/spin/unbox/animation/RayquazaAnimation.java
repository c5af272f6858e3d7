/*
 * Plays a 360-tick effect: a chest worn by a hidden armor stand rises and spins, a ring of twelve
 * hidden stands wearing emerald blocks orbits it and then spirals upward, and a flash and cloud
 * burst close it before the owner's pending reward is granted. start() spawns all thirteen stands
 * and keeps them in chest and rings. Each tick() call advances one counter and repositions the
 * stands for the current phase, so start() must run first. cleanup() discards every stand it
 * holds.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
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

public class RayquazaAnimation implements IBoosterAnimation {
    private static final int JETSTREAM = 4 * 20; // chest rise + spin
    private static final int EMERALD   = 6 * 20; // orbit smooth
    private static final int SKYSPIN   = 5 * 20; // jetstream climb + swirl
    private static final int BURST     = 3 * 20; // flash & cloud burst
    /**
     * Phases cover ticks 1–80, 81–200, 201–300 and 301–360, and tick() returns true once the
     * counter reaches 360.
     */
    private static final int TOTAL     = JETSTREAM + EMERALD + SKYSPIN + BURST;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    /**
     * The twelve orbiting stands; each one's index fixes its base angle and its phase offsets in
     * the orbit formulas.
     */
    private final List<ArmorStand> rings = new ArrayList<>();
    private int tick;

    public RayquazaAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.3, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // Twelve stands start 30 degrees apart on a radius-2 circle, 1.2 above the block, and stay
        // there until the orbit phase begins at tick 81.
        for (int i = 0; i < 12; i++) {
            double a = (Math.PI * 2 * i) / 12.0;
            ArmorStand s = new ArmorStand(level,
                    origin.getX() + 0.5 + Math.cos(a) * 2.0,
                    origin.getY() + 1.2,
                    origin.getZ() + 0.5 + Math.sin(a) * 2.0);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.EMERALD_BLOCK));
            level.addFreshEntity(s);
            rings.add(s);
        }

        level.playSound(null, origin.getX() + .5, origin.getY() + .7, origin.getZ() + .5,
                SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.8f, 1.0f);
    }

    @Override
    public boolean tick() {
        tick++;

        if (tick <= JETSTREAM) {
            // Example: tick 40 gives t = 0.5 and a height of 0.85 above the block; tick 80 ends at
            // 1.4, where the chest stays for the rest of the animation.
            double t = tick / (double) JETSTREAM; // 0..1
            chest.setPos(chest.getX(), origin.getY() + 0.3 + 1.1 * t, chest.getZ());
            // Yaw turns 6 degrees per tick, one full turn every 60 ticks, and the head yaw follows
            // it.
            chest.setYRot((tick * 6) % 360);
            chest.setYHeadRot(chest.getYRot());
            level.sendParticles(ParticleTypes.END_ROD, chest.getX(), chest.getY() + 0.6, chest.getZ(),
                    14, 0.35, 0.35, 0.35, 0.02);
            // Wind bursts at ticks 20, 40, 60 and 80.
            if (tick % 20 == 0) {
                level.playSound(null, origin.getX() + .5, origin.getY() + 1.4, origin.getZ() + .5,
                        SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 0.7f, 1.1f);
            }
        }

        if (tick > JETSTREAM && tick <= JETSTREAM + EMERALD) {
            // t runs from 1 to 120 in this phase.
            double t = (tick - JETSTREAM);
            for (int i = 0; i < rings.size(); i++) {
                ArmorStand s = rings.get(i);
                // Each angle advances 0.05 radians per tick from its base, 6 radians in total,
                // just under one turn; the radius breathes between 1.75 and 2.25 and the height
                // between 0.7 and 1.7, offset by index so the ring ripples.
                double a = (Math.PI * 2 * i) / rings.size() + (t * 0.05);
                double r = 2.0 + 0.25 * Math.sin((t * 0.25) + (i * 0.5));
                double y = origin.getY() + 1.2 + 0.5 * Math.sin((t * 0.18) + (i * 0.7));
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                s.setPos(x, y, z);
                level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, 0.02, 0.02, 0.02, 0.0);
            }
            // Growls at ticks 120, 160 and 200.
            if (tick % 40 == 0) {
                level.playSound(null, origin.getX() + .5, origin.getY() + 2.0, origin.getZ() + .5,
                        SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.8f, 0.9f);
            }
        }

        // TOTAL - BURST is 300, so this phase covers ticks 201–300 with t from 1 to 100.
        if (tick > JETSTREAM + EMERALD && tick <= TOTAL - BURST) {
            double t = tick - (JETSTREAM + EMERALD);
            for (int i = 0; i < rings.size(); i++) {
                ArmorStand s = rings.get(i);
                // Angular speed rises to 0.13 radians per tick while the radius shrinks 0.009 per
                // tick to 1.3 at t = 100 and the base height climbs 0.06 per tick from 1.5 to 7.5,
                // making an inward, upward spiral.
                double a = (Math.PI * 2 * i) / rings.size() + (t * 0.13);
                double r = 2.2 - (t * 0.009); // ~2.0 at ~20 ticks
                double y = origin.getY() + 1.5 + (t * 0.06) + (0.35 * Math.sin(t * 0.22 + i));
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                s.setPos(x, y, z);
                level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, 0.00, 0.00, 0.00, 0.00);
            }
            // Plays at ticks 225, 250, 275 and 300.
            if (tick % 25 == 0) {
                level.playSound(null, origin.getX() + .5, origin.getY() + 2.5, origin.getZ() + .5,
                        SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.7f, 1.0f);
            }
        }

        // A flash, 20 cloud and 18 end-rod particles are sent every tick of the last 60, 3.0 to
        // 3.2 above the block, while the stands stay where the spiral left them.
        if (tick > TOTAL - BURST && tick <= TOTAL) {
            level.sendParticles(ParticleTypes.FLASH, origin.getX() + .5, origin.getY() + 3.2, origin.getZ() + .5, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.CLOUD, origin.getX() + .5, origin.getY() + 3.0, origin.getZ() + .5, 20, 0.7, 0.5, 0.7, 0.02);
            level.sendParticles(ParticleTypes.END_ROD, origin.getX() + .5, origin.getY() + 3.0, origin.getZ() + .5, 18, 0.6, 0.5, 0.6, 0.02);
        }

        // The stands are discarded first, and the reward goes only to an owner still online, found
        // by UUID.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
            	RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }

    /**
     * Clearing rings after discarding keeps a second call from discarding those stands again; the
     * chest reference is kept.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand s : rings) s.discard();
        rings.clear();
    }
}
