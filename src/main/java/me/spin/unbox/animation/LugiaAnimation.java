/*
 * Plays a 180-tick wind-themed opening for one player around a block, using invisible marker armor
 * stands and particles, then grants the player's pending reward. start() spawns a chest stand and
 * two rings of ten quartz-slab stands, and it must run before tick(), whose first phase moves the
 * chest. tick() increments a counter and runs four back-to-back windows: 1–40 lifts and spins the
 * chest while cloud spokes close in, 41–100 spins the two rings in opposite directions, 101–150
 * draws a narrowing, rising cloud funnel, and 151–180 repeats a flash and poof burst. At tick 180
 * all stands are discarded, the reward is attempted, and tick() returns true.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LugiaAnimation implements IBoosterAnimation {
    /**
     * Phase lengths in ticks; TOTAL is 40 + 60 + 50 + 30 = 180.
     */
    private static final int DRAW   = 40;
    private static final int RINGS  = 60;
    private static final int FUNNEL = 50;
    private static final int BURST  = 30;
    private static final int TOTAL  = DRAW + RINGS + FUNNEL + BURST;

    /**
     * Kept as a UUID so the player is fetched again at the end; a player who is offline then gets
     * no reward from this class.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    /**
     * outer and inner hold ten stands each, paired by index; cleanup() discards them along with
     * the chest.
     */
    private ArmorStand chest;
    private final List<ArmorStand> outer = new ArrayList<>();
    private final List<ArmorStand> inner = new ArrayList<>();

    private int tick;

    public LugiaAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX()+0.5, origin.getY()+0.25, origin.getZ()+0.5);
        chest.setInvisible(true); chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // Each index gets one outer stand on radius 1.9 at height 1.1 and one inner stand on
        // radius 1.2 at height 0.7, both at 36-degree steps; the ring phase recomputes these same
        // base angles from the index.
        for (int i = 0; i < 10; i++) {
            double a = (Math.PI*2*i)/10.0, r2 = 1.9;
            ArmorStand s1 = new ArmorStand(level, origin.getX()+0.5+Math.cos(a)*r2, origin.getY()+1.1, origin.getZ()+0.5+Math.sin(a)*r2);
            s1.setInvisible(true); s1.setNoGravity(true);
            s1.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s1.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.QUARTZ_SLAB));
            level.addFreshEntity(s1); outer.add(s1);

            ArmorStand s2 = new ArmorStand(level, origin.getX()+0.5+Math.cos(a)*1.2, origin.getY()+0.7, origin.getZ()+0.5+Math.sin(a)*1.2);
            s2.setInvisible(true); s2.setNoGravity(true);
            s2.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s2.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.QUARTZ_SLAB));
            level.addFreshEntity(s2); inner.add(s2);
        }

        level.playSound(null, origin.getX()+.5, origin.getY()+.6, origin.getZ()+.5, SoundEvents.TRIDENT_RIPTIDE_1, SoundSource.PLAYERS, 0.8f, 1.1f);
    }

    @Override
    public boolean tick() {
        tick++;

        if (tick <= DRAW) {
            // t goes from 0.025 to 1, so the chest climbs 0.7 blocks to 0.95 above the block and
            // turns 6 degrees per tick, which is 240 degrees at tick 40 after the modulo.
            double t = tick / (double) DRAW;
            chest.setPos(chest.getX(), origin.getY()+0.25 + 0.7*t, chest.getZ());
            chest.setYRot((tick*6) % 360); chest.setYHeadRot(chest.getYRot());
            // Twenty cloud points at 18-degree steps; the radius 2.4 × (1 − t) pulls them inward
            // from 2.34 on tick 1 to 0 on tick 40, and each point keeps a fixed height offset
            // taken from its index.
            int spokes = 20;
            for (int i = 0; i < spokes; i++) {
                double a = (Math.PI*2*i)/spokes;
                double r = 2.4;
                double x = origin.getX()+0.5 + Math.cos(a)*r*(1 - t);
                double z = origin.getZ()+0.5 + Math.sin(a)*r*(1 - t);
                double y = origin.getY()+0.9 + 0.2 * Math.sin(i*0.7);
                level.sendParticles(ParticleTypes.CLOUD, x,y,z, 1, 0,0,0, 0.0);
            }
            // Plays on ticks 20 and 40.
            if (tick % 20 == 0) level.playSound(null, origin.getX()+.5, origin.getY()+1.0, origin.getZ()+.5, SoundEvents.TRIDENT_RIPTIDE_2, SoundSource.PLAYERS, 0.7f, 1.0f);
        }

        if (tick > DRAW && tick <= DRAW+RINGS) {
            // t counts 1 to 60; the outer ring's angle grows by 0.16 rad per tick (9.6 rad, about
            // 1.5 turns) and the inner ring's shrinks by 0.22 (13.2 rad, about 2.1 turns), so they
            // spin against each other. After tick 100 both rings stay where this phase left them
            // until cleanup.
            double t = (tick - DRAW);
            for (int i = 0; i < outer.size(); i++) {
                ArmorStand s = outer.get(i);
                double base = (Math.PI*2*i)/outer.size();
                double a = base + t*0.16;
                double x = origin.getX()+0.5 + Math.cos(a)*1.9;
                double z = origin.getZ()+0.5 + Math.sin(a)*1.9;
                double y = origin.getY()+1.1 + 0.1*Math.sin(t*0.25 + i);
                s.setPos(x,y,z);
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, x, y+0.4, z, 1, 0,0,0, 0.0);
            }
            for (int i = 0; i < inner.size(); i++) {
                ArmorStand s = inner.get(i);
                double base = (Math.PI*2*i)/inner.size();
                double a = base - t*0.22;
                double x = origin.getX()+0.5 + Math.cos(a)*1.2;
                double z = origin.getZ()+0.5 + Math.sin(a)*1.2;
                double y = origin.getY()+0.7 + 0.08*Math.sin(t*0.32 + i);
                s.setPos(x,y,z);
                level.sendParticles(ParticleTypes.CRIT, x, y+0.25, z, 1, 0,0,0, 0.0);
            }
            // Plays on ticks 60 and 90.
            if (tick % 30 == 0) level.playSound(null, origin.getX()+.5, origin.getY()+1.4, origin.getZ()+.5, SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.PLAYERS, 0.8f, 1.0f);
        }

        if (tick > DRAW+RINGS && tick <= DRAW+RINGS+FUNNEL) {
            // u counts 1 to 50; the 42-point circle shrinks from radius 1.59 to 1.1 and rises from
            // 1.23 to 2.7 above the block while rotating 0.2 rad per tick. Its sound plays on
            // ticks 125 and 150.
            double u = (tick - (DRAW+RINGS));
            int points = 42;
            double r = 1.6 - 0.01*u;
            double h = origin.getY()+1.2 + u*0.03;
            for (int i = 0; i < points; i++) {
                double a = (Math.PI*2*i)/points + u*0.2;
                double x = origin.getX()+0.5 + Math.cos(a)*r;
                double z = origin.getZ()+0.5 + Math.sin(a)*r;
                level.sendParticles(ParticleTypes.CLOUD, x, h, z, 1, 0,0,0, 0.0);
            }
            if (tick % 25 == 0) level.playSound(null, origin.getX()+.5, origin.getY()+1.8, origin.getZ()+.5, SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 0.8f, 1.0f);
        }

        if (tick > DRAW+RINGS+FUNNEL && tick <= DRAW+RINGS+FUNNEL+BURST) {
            // Emits one flash and 24 poof particles on every tick from 151 to 180, about 2 blocks
            // above the block.
            level.sendParticles(ParticleTypes.FLASH, origin.getX()+.5, origin.getY()+2.2, origin.getZ()+.5, 1, 0,0,0, 0.0);
            level.sendParticles(ParticleTypes.POOF, origin.getX()+.5, origin.getY()+2.0, origin.getZ()+.5, 24, 0.7,0.5,0.7, 0.02);
        }

        // Runs after the burst particles of tick 180; cleanup runs before the player lookup, so
        // the stands are removed even when no player is found.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * Discards the chest if start() created it, then every ring stand, and empties both lists.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        outer.forEach(Entity::discard);
        inner.forEach(Entity::discard);
        outer.clear(); inner.clear();
    }
}
