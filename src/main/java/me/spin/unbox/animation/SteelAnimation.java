/*
 * Plays a short three-phase iron-themed show and then grants one player's pending reward. start()
 * spawns a chest-headed armor stand at the centre and six iron-ingot stands on a ring. Each tick()
 * call bumps one counter that picks the phase: the chest rises, then the ingots orbit in
 * alternating directions, then a flash-and-cloud burst plays with three anvil strikes. When the
 * counter reaches the total, all stands are discarded and the owner is looked up by UUID and
 * rewarded if online. start() must run first, as the intro reads the chest stand without a null
 * check.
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

public class SteelAnimation implements IBoosterAnimation {
    private static final int INTRO = 30;    // chest rises
    private static final int CLOCK = 40;    // ingots circle center
    private static final int BURST = 30;    // final burst & reward
    /**
     * 100 ticks in all: the intro covers ticks 1–30, the orbit 31–70 and the burst 71–100.
     */
    private static final int TOTAL = INTRO + CLOCK + BURST;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    private final List<ArmorStand> ingots = new ArrayList<>();
    private int tick;

    public SteelAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.15, origin.getZ() + 0.5);
        // Invisibility hides the stand's body, while the chest on its head still renders.
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        for (int i = 0; i < 6; i++) {
            double a = (Math.PI * 2 * i) / 6.0;
            // Six stands sit 60 degrees apart on a 1.1-block ring, 0.2 above the origin; at tick
            // 31 they jump to orbit height near 0.9.
            ArmorStand s = new ArmorStand(level, origin.getX() + 0.5 + Math.cos(a) * 1.1, origin.getY() + 0.2, origin.getZ() + 0.5 + Math.sin(a) * 1.1);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_INGOT));
            level.addFreshEntity(s);
            ingots.add(s);
        }

        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5,
                SoundEvents.ANVIL_PLACE, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;
        if (tick <= INTRO) {
            // The chest climbs 0.4 blocks, from 0.15 to 0.55 above the origin, and stays there
            // after tick 30.
            double t = tick / (double) INTRO;
            chest.setPos(chest.getX(), origin.getY() + 0.15 + 0.4 * t, chest.getZ());
            level.sendParticles(ParticleTypes.CRIT, chest.getX(), chest.getY() + 0.6, chest.getZ(),
                    6, 0.15, 0.15, 0.15, 0.0);
        }

        if (tick > INTRO && tick <= INTRO + CLOCK) {
            double t = tick - INTRO;
            for (int i = 0; i < ingots.size(); i++) {
                ArmorStand s = ingots.get(i);
                double base = (Math.PI * 2 * i) / ingots.size();
                // Even indices turn one way and odd ones the other at 0.18 radians per tick, so
                // neighbouring ingots cross. The radius stays within 1.05–1.15 and the height
                // within 0.82–0.98 above the origin.
                double a = base + (i % 2 == 0 ? t * 0.18 : -t * 0.18);
                double r = 1.1 + 0.05 * Math.sin(t * 0.25 + i);
                double y = origin.getY() + 0.9 + 0.08 * Math.sin(t * 0.22 + i);
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                s.setPos(x, y, z);
                // The yaw follows the orbit angle, converted from radians to degrees.
                s.setYRot((float) Math.toDegrees(a));
                s.setYHeadRot(s.getYRot());
                level.sendParticles(ParticleTypes.CRIT, x, y + 0.4, z, 1, 0.01, 0.01, 0.01, 0.0);
            }
            // Fires on ticks 40 and 60 only, since tick 80 is past the orbit.
            if (tick % 20 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.9, origin.getZ() + 0.5,
                        SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8f, 0.8f);
            }
        }

        // Three anvil strikes sound on ticks 71, 77 and 83, six ticks apart, at the start of the
        // burst.
        if (tick == INTRO + CLOCK + 1 || tick == INTRO + CLOCK + 7 || tick == INTRO + CLOCK + 13) {
            level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                    SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.9f, 1.0f);
        }
        // A flash and a cloud burst are sent on each of the 30 burst ticks.
        if (tick > INTRO + CLOCK && tick <= TOTAL) {
            level.sendParticles(ParticleTypes.FLASH, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5,
                    1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(ParticleTypes.CLOUD, origin.getX() + 0.5, origin.getY() + 1.1, origin.getZ() + 0.5,
                    10, 0.25, 0.2, 0.25, 0.01);
        }

        // The stands are discarded before the lookup, so they are removed even when the owner is
        // offline; true ends the show and false keeps it running.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand s : ingots) s.discard();
        ingots.clear();
    }
}
