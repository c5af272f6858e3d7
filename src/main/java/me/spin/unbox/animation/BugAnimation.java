/*
 * Runs a timed chest-and-ring effect above a block, then hands over the pending reward. start()
 * spawns one invisible chest-headed armor stand and seven item-headed stands in a ring, and must
 * run before tick(), which reads those stands. The caller then invokes tick() repeatedly; a
 * counter moves through three phases: the chest rises, the ring orbits, then the ring drifts
 * outward. On the final tick the stands are discarded, the owner is looked up and rewarded if
 * online, and tick() returns true to signal the effect is over.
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

/**
 * Bug booster: the chest rises, beetle stands orbit around it and then scatter before the reward.
 */
public class BugAnimation implements IBoosterAnimation {
    /**
     * Phase lengths in ticks; TOTAL adds up to 100.
     */
    private static final int INTRO = 30;
    private static final int PEAK = 40;
    private static final int END = 30;
    private static final int TOTAL = INTRO + PEAK + END;

    /**
     * Only the UUID is kept, so the player is looked up again at the end, and a player who is
     * offline by then is not rewarded.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    private final List<ArmorStand> beetles = new ArrayList<>();

    private int tick;

    public BugAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.15, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);
        // Seven stands sit at equal angles of 2π/7 on a 0.6 radius around the block centre. Index
        // i fixes each stand's slot in the later phases.
        for (int i = 0; i < 7; i++) {
            double ang = (Math.PI * 2 * i) / 7.0;
            ArmorStand b = new ArmorStand(level, origin.getX() + 0.5 + Math.cos(ang) * 0.6, origin.getY() + 0.10, origin.getZ() + 0.5 + Math.sin(ang) * 0.6);
            b.setInvisible(true);
            b.setNoGravity(true);
            b.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            b.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARROT_ON_A_STICK));
            level.addFreshEntity(b);
            beetles.add(b);
        }
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.6, origin.getZ() + 0.5, SoundEvents.BEE_LOOP, SoundSource.PLAYERS, 0.6f, 1.3f);
    }

    @Override
    public boolean tick() {
        tick++;
        // The phases are separate ifs on disjoint ranges: ticks 1–30 intro, 31–70 peak, 71–100
        // end.
        if (tick <= INTRO) {
            // t runs from 1/30 to 1, so the chest climbs from 0.15 to 0.55 above origin; tick 15
            // gives 0.35.
            double t = tick / (double) INTRO;
            chest.setPos(chest.getX(), origin.getY() + 0.15 + 0.4 * t, chest.getZ());
            level.sendParticles(ParticleTypes.CRIT, chest.getX(), chest.getY() + 0.6, chest.getZ(), 8, 0.2, 0.2, 0.2, 0.0);
        }
        if (tick > INTRO && tick <= INTRO + PEAK) {
            double t = tick - INTRO;
            for (int i = 0; i < beetles.size(); i++) {
                ArmorStand b = beetles.get(i);
                // Each stand keeps its slot angle plus 0.28 rad per tick, and its radius wobbles
                // between 0.62 and 0.78; at t=10, stand 0 is at angle 2.8.
                double a = (Math.PI * 2 * i) / beetles.size() + t * 0.28;
                double r = 0.7 + 0.08 * Math.sin(t * 0.6 + i);
                double y = origin.getY() + 0.9 + 0.12 * Math.sin(t * 0.35 + i);
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                // Scaling z by cos(t*0.2) flattens the circle into an ellipse that collapses and
                // flips about every 31 ticks.
                double z = origin.getZ() + 0.5 + Math.sin(a) * r * Math.cos(t * 0.2);
                b.setPos(x, y, z);
                level.sendParticles(ParticleTypes.CRIT, x, y, z, 1, 0.01, 0.01, 0.01, 0.0);
            }
            // Within ticks 31–70 this fires on ticks 42, 56 and 70.
            if (tick % 14 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, SoundEvents.BEE_STING, SoundSource.PLAYERS, 0.5f, 1.6f);
            }
        }
        // Each stand moves 0.12 outward along its own start angle and 0.02 up per tick, starting
        // from wherever the orbit left it. Over 30 ticks that adds 3.6 blocks out and 0.6 up.
        if (tick > INTRO + PEAK && tick <= TOTAL) {
            for (int i = 0; i < beetles.size(); i++) {
                ArmorStand b = beetles.get(i);
                double ang = (Math.PI * 2 * i) / beetles.size();
                double x = b.getX() + Math.cos(ang) * 0.12;
                double z = b.getZ() + Math.sin(ang) * 0.12;
                double y = b.getY() + 0.02;
                b.setPos(x, y, z);
                level.sendParticles(ParticleTypes.ANGRY_VILLAGER, x, y, z, 1, 0, 0, 0, 0.0);
            }
        }
        // Stands are removed before the reward is granted at the origin.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * The null check covers a cleanup that runs before start() has created the chest.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand b : beetles) b.discard();
        beetles.clear();
    }
}
