/*
 * Runs a 300-tick dragon-themed effect around a block and then grants the owner's pending reward.
 * start() spawns the chest stand, and it must run first because the charge phase moves that stand
 * every tick. tick() advances a counter through four windows: the chest rises and spins, six
 * dragon-head stands spawn and orbit, the heads spiral up and inward, and then a final burst
 * plays. On tick 300 every stand is discarded and true is returned.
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

public class DragonAnimation implements IBoosterAnimation {
    /**
     * Phase windows in ticks: charge 1–60, orbit 61–160, ascend 161–240 and burst 241–300, with
     * TOTAL at 300.
     */
    private static final int CHARGE = 60, ORBIT = 100, ASCEND = 80, BURST = 60, TOTAL = CHARGE + ORBIT + ASCEND + BURST;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    /**
     * Stays null until start() runs. cleanup() checks for this, and the charge phase assumes it is
     * set.
     */
    private ArmorStand chest;
    /**
     * Stays empty until tick 61, when the heads are spawned.
     */
    private final List<ArmorStand> heads = new ArrayList<>();
    private int tick;

    public DragonAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.2, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5,
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.9f, 0.6f);
    }

    @Override
    public boolean tick() {
        tick++;

        // The chest rises from +0.2 by 1/60 block per tick to +1.2 at tick 60 and stays at that
        // height afterwards. Its yaw advances 3 degrees per tick, and the ambient sound plays on
        // ticks 20, 40 and 60.
        if (tick <= CHARGE) {
            double t = tick / (double) CHARGE;
            chest.setPos(chest.getX(), origin.getY() + 0.2 + 1.0 * t, chest.getZ());
            chest.setYRot(tick * 3 % 360);
            chest.setYHeadRot(chest.getYRot());
            level.sendParticles(ParticleTypes.DRAGON_BREATH, chest.getX(), chest.getY() + 0.6, chest.getZ(), 8, 0.3, 0.3, 0.3, 0);
            if (tick % 20 == 0)
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        SoundEvents.ENDER_DRAGON_AMBIENT, SoundSource.PLAYERS, 0.7f, 0.9f);
        }

        // The heads are spawned in the same tick as the first orbit step, ahead of it, so the
        // orbit block moves them immediately. They start 60 degrees apart on a radius of 2, at the
        // chest's raised height.
        if (tick == CHARGE + 1) {
            for (int i = 0; i < 6; i++) {
                double ang = Math.PI * 2 * i / 6.0;
                ArmorStand h = new ArmorStand(level, origin.getX() + 0.5 + Math.cos(ang) * 2.0, origin.getY() + 1.2, origin.getZ() + 0.5 + Math.sin(ang) * 2.0);
                h.setInvisible(true);
                h.setNoGravity(true);
                h.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
                h.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.DRAGON_HEAD));
                // The yaw is set to the spawn angle in degrees, so each head's rotation depends on
                // its slot around the ring.
                h.setYRot((float) Math.toDegrees(ang));
                h.setYHeadRot(h.getYRot());
                level.addFreshEntity(h);
                heads.add(h);
            }
        }

        if (tick > CHARGE && tick <= CHARGE + ORBIT) {
            double t = tick - CHARGE;
            // At 0.06 rad per tick over 100 ticks, the ring turns 6 rad, just under one full
            // circle. Each head also bobs ±0.2 with a phase offset by its index.
            double omega = 0.06;
            for (int i = 0; i < heads.size(); i++) {
                double base = Math.PI * 2 * i / heads.size();
                double a = base + t * omega;
                double r = 2.0;
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                double y = origin.getY() + 1.2 + 0.2 * Math.sin(t * 0.3 + i);
                ArmorStand h = heads.get(i);
                h.setPos(x, y, z);
                level.sendParticles(ParticleTypes.END_ROD, x, y + 0.5, z, 2, 0, 0, 0, 0);
            }
        }

        if (tick > CHARGE + ORBIT && tick <= CHARGE + ORBIT + ASCEND) {
            double t = tick - (CHARGE + ORBIT);
            chest.setYRot(tick * 6 % 360);
            chest.setYHeadRot(chest.getYRot());
            for (int i = 0; i < heads.size(); i++) {
                ArmorStand h = heads.get(i);
                double a = Math.PI * 2 * i / heads.size() + t * 0.10;
                // The radius shrinks linearly from 2.0 to 1.0 at t = 80, while height gains 0.05
                // per tick, or 4.0 over the phase, plus a ±0.4 bob. The chest spins at twice the
                // charge rate.
                double r = 2.0 - (t / ASCEND) * 1.0;
                double y = origin.getY() + 1.2 + (t * 0.05) + 0.4 * Math.sin(t * 0.25 + i);
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                h.setPos(x, y, z);
                level.sendParticles(ParticleTypes.DRAGON_BREATH, x, y, z, 1, 0, 0, 0, 0);
            }
            // This fires on ticks 175, 200 and 225.
            if (tick % 25 == 0)
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 2.0, origin.getZ() + 0.5,
                        SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.9f, 0.8f);
        }

        // The death sound plays once, on the first burst tick.
        if (tick == CHARGE + ORBIT + ASCEND + 1)
            level.playSound(null, origin.getX() + 0.5, origin.getY() + 2.0, origin.getZ() + 0.5,
                    SoundEvents.ENDER_DRAGON_DEATH, SoundSource.PLAYERS, 1.0f, 1.0f);
        if (tick > CHARGE + ORBIT + ASCEND && tick <= TOTAL) {
            level.sendParticles(ParticleTypes.DRAGON_BREATH, origin.getX() + 0.5, origin.getY() + 2.5, origin.getZ() + 0.5, 40, 1.0, 0.8, 1.0, 0.1);
            // Within the burst window, the flash fires on ticks 250, 260 and so on through 300.
            if (tick % 10 == 0)
                level.sendParticles(ParticleTypes.FLASH, origin.getX() + 0.5, origin.getY() + 2.5, origin.getZ() + 0.5, 1, 0, 0, 0, 0);
        }

        // The stands are removed before the reward is attempted, and the reward is skipped when
        // the owner is offline.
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
        // Clearing the list after discarding leaves nothing for a repeat call to discard again.
        for (ArmorStand h : heads) h.discard();
        heads.clear();
    }
}
