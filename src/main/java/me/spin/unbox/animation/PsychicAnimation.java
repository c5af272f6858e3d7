/*
 * Plays a 100-tick effect around a chest worn on the head of a hidden armor stand, then grants the
 * owner's pending reward. start() spawns the stand 0.2 above the origin block and plays an opening
 * sound. Each tick() call advances one counter through a 40-tick rise, a 40-tick spin and a
 * 20-tick expanding particle ring. tick() reads and moves the stand made by start(), so start()
 * must run first.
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PsychicAnimation implements IBoosterAnimation {
    private static final int INTRO = 40;
    private static final int SPIN  = 40;
    private static final int BURST = 20;
    /**
     * Phases cover ticks 1–40, 41–80 and 81–100, and tick() returns true once the counter reaches
     * 100.
     */
    private static final int TOTAL = INTRO + SPIN + BURST;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    /**
     * Set only in start(); tick() uses it without a null check.
     */
    private ArmorStand chest; // invisible armor stand w/ chest model
    private int tick;

    public PsychicAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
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
        // If you have a custom model, set helmet to it
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        level.playSound(null, origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5,
                SoundEvents.ENDERMAN_AMBIENT, SoundSource.PLAYERS, 0.6f, 1.1f);
    }

    @Override
    public boolean tick() {
        tick++;

        if (tick <= INTRO) {
            // float up + enchant dust
            chest.setPos(chest.getX(), chest.getY() + 0.02, chest.getZ());
            level.sendParticles(ParticleTypes.ENCHANT, chest.getX(), chest.getY() + 0.6, chest.getZ(),
                    10, 0.2, 0.2, 0.2, 0.0);
        }

        if (tick > INTRO && tick <= INTRO + SPIN) {
            // spin fast and envelop in portal-ish motes
            chest.setYRot(tick * 12 % 360);
            chest.setYHeadRot(chest.getYRot());
            level.sendParticles(ParticleTypes.PORTAL, chest.getX(), chest.getY() + 0.8, chest.getZ(),
                    12, 0.3, 0.3, 0.3, 0.0);
            // Screams at ticks 60 and 80, the multiples of 20 in this phase.
            if (tick % 20 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        SoundEvents.ENDERMAN_SCREAM, SoundSource.PLAYERS, 0.6f, 1.4f);
            }
        }

        if (tick > INTRO + SPIN && tick <= TOTAL) {
            // expanding ring of enchant particles around pedestal
            double r = (tick - (INTRO + SPIN)) * 0.25 + 0.5;
            int points = 32;
            for (int i = 0; i < points; i++) {
                double a = 2 * Math.PI * i / points;
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                double y = origin.getY() + 1.0;
                level.sendParticles(ParticleTypes.ENCHANT, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        // The stand is discarded before the owner is looked up, and an offline owner gets no grant
        // here.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                // Replace with real rewards later
            	RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }

    /**
     * Discards the stand if start() created it.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
    }
}
