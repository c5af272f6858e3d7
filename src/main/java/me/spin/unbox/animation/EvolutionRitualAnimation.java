/*
 * Plays a three-phase ritual around a block using invisible armor stands. start spawns a
 * chest-headed stand and three item-headed stones, and each tick call advances one shared counter
 * that drives the stones through a rise, an orbit and a smoothstep convergence above the chest.
 * The charge and dance phases compute positions from the origin, while the burst moves each stone
 * from wherever the dance left it. tick dereferences the chest, so start must run first. On the
 * final tick it discards every stand, grants the owner's pending reward if they are online, and
 * returns true.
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
import net.minecraft.world.level.ItemLike;

public class EvolutionRitualAnimation implements IBoosterAnimation {
    /**
     * Phase lengths in ticks: the phases run over ticks 1–30, 31–70 and 71–96, and TOTAL (96) is
     * the tick on which the animation ends.
     */
    private static final int CHARGE = 30;
    private static final int DANCE = 40;
    private static final int BURST = 26;
    private static final int TOTAL = CHARGE + DANCE + BURST;

    /**
     * Only the UUID is kept, so the player is looked up again at the end and may have gone offline
     * by then.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private ArmorStand chest;
    private final List<ArmorStand> stones = new ArrayList<>(3);
    /**
     * Counts tick calls; it is incremented before any check, so the first call sees 1.
     */
    private int tick;

    public EvolutionRitualAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        this.chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.2, origin.getZ() + 0.5);
        this.chest.setInvisible(true);
        this.chest.setNoGravity(true);
        this.chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        this.chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // List order fixes each stone's index, which the charge phase uses to pick its particle:
        // flame, then splash, then spark.
        ArmorStand s1 = stone(origin.getX() + 0.5 + 1.0, origin.getY(), origin.getZ() + 0.5, Items.FIRE_CHARGE);
        ArmorStand s2 = stone(origin.getX() + 0.5 - 0.7, origin.getY(), origin.getZ() + 0.5 + 0.9, Items.PRISMARINE_CRYSTALS);
        ArmorStand s3 = stone(origin.getX() + 0.5 - 0.7, origin.getY(), origin.getZ() + 0.5 - 0.9, Items.GLOWSTONE_DUST);
        stones.add(s1);
        stones.add(s2);
        stones.add(s3);
        level.playSound(null, origin, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.9f, 1.0f);
    }

    /**
     * Spawns one floating stone stand with the item on its head, set up invisible, gravity-free
     * and flagged like the chest, and returns it without adding it to the list.
     */
    private ArmorStand stone(double x, double y, double z, ItemLike item) {
        ArmorStand s = new ArmorStand(level, x, y, z);
        s.setInvisible(true);
        s.setNoGravity(true);
        s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(item));
        level.addFreshEntity(s);
        return s;
    }

    @Override
    public boolean tick() {
        tick++;
        if (tick <= CHARGE) {
            // k runs from 1/30 to 1. At tick 15 the chest sits 0.4 above origin (0.2 + 0.4 × 0.5)
            // and the stones sit 0.4 above it (0.8 × 0.5); x and z stay as spawned.
            double k = (double) tick / CHARGE;
            double rise = 1.0 * k;
            chest.setPos(chest.getX(), origin.getY() + 0.2 + 0.4 * rise, chest.getZ());
            for (int i = 0; i < stones.size(); i++) {
                ArmorStand s = stones.get(i);
                s.setPos(s.getX(), origin.getY() + rise * 0.8, s.getZ());
                switch (i) {
                    case 0 -> level.sendParticles(ParticleTypes.FLAME, s.getX(), s.getY() + 0.6, s.getZ(), 4, 0.05, 0.05, 0.05, 0.0);
                    case 1 -> level.sendParticles(ParticleTypes.SPLASH, s.getX(), s.getY() + 0.6, s.getZ(), 6, 0.12, 0.02, 0.12, 0.0);
                    case 2 -> level.sendParticles(ParticleTypes.ELECTRIC_SPARK, s.getX(), s.getY() + 0.6, s.getZ(), 6, 0.12, 0.02, 0.12, 0.0);
                }
            }
            // Fires on ticks 6, 12, 18, 24 and 30, five pings in all.
            if (tick % 6 == 0) {
                level.playSound(null, origin, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.4f, 1.8f);
            }
        }
        if (tick > CHARGE && tick <= (CHARGE + DANCE)) {
            // t runs 1–40 and theta advances 0.2 rad per tick, about 1.27 turns over the phase;
            // the index offset keeps the stones 120° apart.
            float t = tick - CHARGE;
            double theta = t * 0.20;
            double r = 1.25;
            for (int i = 0; i < stones.size(); i++) {
                double a = theta + (Math.PI * 2 * i / stones.size());
                // Radius wobbles between 1.15 and 1.35 and height between 0.6 and 0.8 above
                // origin, with each stone out of step by its index.
                double rr = r + 0.1 * Math.sin(t * 0.35 + i);
                double yy = origin.getY() + 0.7 + 0.1 * Math.sin(t * 0.25 + i * 0.5);
                double x = origin.getX() + 0.5 + Math.cos(a) * rr;
                double z = origin.getZ() + 0.5 + Math.sin(a) * rr;
                ArmorStand s = stones.get(i);
                s.setPos(x, yy, z);
                // Yaw follows the orbit angle, so each head item turns with its position.
                s.setYRot((float) Math.toDegrees(a));
                s.setYHeadRot(s.getYRot());
                level.sendParticles(ParticleTypes.ENCHANT, x, yy + 0.5, z, 4, 0.05, 0.05, 0.05, 0.0);
            }
            // Turns 10° per tick, wrapped to 0–360; at t = 40 the chest faces 40°.
            chest.setYRot((t * 10.f) % 360.f);
            chest.setYHeadRot(chest.getYRot());
            if (tick % 10 == 0) {
                level.playSound(null, origin, SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.4f, 1.4f);
            }
        }
        // Plays once, on the first burst tick (71).
        if (tick == (CHARGE + DANCE) + 1) {
            level.playSound(null, origin, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8f, 0.9f);
        }
        if (tick > (CHARGE + DANCE) && tick <= TOTAL) {
            // smoothstep easing pulls the stones toward the point above the chest
            double k = (double) (tick - (CHARGE + DANCE)) / BURST;
            // Each tick moves a stone by the fraction e of its remaining distance. e climbs to 1
            // at k = 1 (tick 96), so the stones land exactly on the target; at k = 0.5, e = 0.5.
            double e = k * k * (3 - 2 * k);
            for (ArmorStand s : stones) {
                double x = s.getX() + (origin.getX() + 0.5 - s.getX()) * e;
                double y = s.getY() + (origin.getY() + 1.2 - s.getY()) * e;
                double z = s.getZ() + (origin.getZ() + 0.5 - s.getZ()) * e;
                s.setPos(x, y, z);
            }
            level.sendParticles(ParticleTypes.FLASH, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.CLOUD, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 18, 0.35, 0.2, 0.35, 0.01);
            // Even ticks 72 through 96 give thirteen blasts.
            if (tick % 2 == 0) {
                level.playSound(null, origin, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 0.5f, 1.2f);
            }
        }
        // Tick 96 has already run the burst step above before the stands are removed.
        if (tick >= TOTAL) {
            cleanup();
            var p = level.getServer().getPlayerList().getPlayer(owner);
            // An offline owner gets no reward from this call, but the method still reports
            // completion.
            if (p != null) {
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }

    /**
     * The null check guards a chest that start never created; clearing the list drops references
     * to the discarded stones.
     */
    private void cleanup() {
        if (chest != null) {
            chest.discard();
        }
        for (ArmorStand s : stones) {
            s.discard();
        }
        stones.clear();
    }
}
