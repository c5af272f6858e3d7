/*
 * Plays a 300-tick chest-opening effect at a block position, then hands out the owner's pending
 * reward. start() spawns one chest-headed marker stand and eight pink-dye stands. Each tick() call
 * then advances a counter through four back-to-back phases that move those stands and emit
 * particles and sounds. The stands have no gravity, so only setPos moves them. tick() uses chest,
 * so start() must run first; it returns false until the counter reaches TOTAL, then removes every
 * spawned stand and grants the reward if the owner is still online.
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

/**
 * Mew — heart and ENCHANT particles as the chest rises, a playful wiggle
 * with orbiting sparks, a shrinking END_ROD ring, then an
 * END_ROD/HAPPY_VILLAGER celebration.
 */
public class MewAnimation implements IBoosterAnimation {

    /**
     * Phase lengths in ticks. The phases run back to back, so TOTAL = 60 + 120 + 60 + 60 = 300,
     * and each phase window in tick() comes from the sums of the earlier lengths.
     */
    private static final int INTRO = 60;
    private static final int PLAY = 120;
    private static final int TWINKLE = 60;
    private static final int FINALE = 60;
    private static final int TOTAL = INTRO + PLAY + TWINKLE + FINALE;

    /**
     * Kept as a UUID and resolved again at the end, so a player who has left by then resolves to
     * null and gets no reward.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private final Random rng = new Random();

    /**
     * Null until start() runs; start() also fills sparks, and cleanup() empties it.
     */
    private ArmorStand chest;
    private final List<ArmorStand> sparks = new ArrayList<>();
    private int tick;

    public MewAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.25,
                origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // Eight sparks 45 degrees apart on a 0.9-block circle, 0.7 above the origin; they hold
        // this spot through the intro and only start moving in the play phase.
        for (int i = 0; i < 8; i++) {
            double a = 2 * Math.PI * i / 8;
            ArmorStand s = new ArmorStand(level,
                    origin.getX() + 0.5 + Math.cos(a) * 0.9,
                    origin.getY() + 0.7,
                    origin.getZ() + 0.5 + Math.sin(a) * 0.9);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PINK_DYE));
            level.addFreshEntity(s);
            sparks.add(s);
        }

        // A null player argument plays the chime for every nearby player, with nobody excluded.
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.6, origin.getZ() + 0.5,
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.8f);
    }

    @Override
    public boolean tick() {
        tick++;

        if (tick <= INTRO) {
            // t runs from 1/60 to 1, lifting the chest linearly from +0.25 to +1.15 (tick 30 gives
            // +0.70) while X and Z stay put.
            double t = tick / (double) INTRO;
            chest.setPos(chest.getX(), origin.getY() + 0.25 + 0.9 * t, chest.getZ());

            level.sendParticles(ParticleTypes.HEART, chest.getX(), chest.getY() + 0.6,
                    chest.getZ(), 2, 0.05, 0.05, 0.05, 0);
            level.sendParticles(ParticleTypes.ENCHANT, chest.getX(), chest.getY() + 0.6,
                    chest.getZ(), 6, 0.20, 0.20, 0.20, 0);
        }

        if (tick > INTRO && tick <= INTRO + PLAY) {
            // t counts play ticks 1 to 120 and drives both the hop-height bob and the spark orbit.
            double t = tick - INTRO;
            // Hops fall on ticks 80, 100, ..., 180. tick % 40 below 20 clears the invisible flag
            // on 80, 120 and 160 and sets it on 100, 140 and 180.
            if (tick % 20 == 0) {
                boolean visible = (tick % 40) < 20;
                chest.setInvisible(!visible);
                // Random offsets in [-0.6, 0.6) on each horizontal axis. At tick 80, t = 20 gives
                // a height of 1.10 + sin(4) * 0.3, about +0.87.
                double dx = (rng.nextDouble() - 0.5) * 1.2;
                double dz = (rng.nextDouble() - 0.5) * 1.2;
                chest.setPos(origin.getX() + 0.5 + dx,
                        origin.getY() + 1.10 + Math.sin(t * 0.2) * 0.3,
                        origin.getZ() + 0.5 + dz);
                level.playSound(null, chest.getX(), chest.getY(), chest.getZ(),
                        SoundEvents.AMETHYST_BLOCK_STEP, SoundSource.PLAYERS, 0.6f, 1.8f);
                level.sendParticles(ParticleTypes.END_ROD, chest.getX(), chest.getY(),
                        chest.getZ(), 8, 0.18, 0.18, 0.18, 0.01);
            }
            // Spins 10 degrees per tick; the head rotation is set to match so the chest worn on
            // the head turns with the body.
            chest.setYRot(((float) (tick * 10)) % 360);
            chest.setYHeadRot(chest.getYRot());

            for (int i = 0; i < sparks.size(); i++) {
                ArmorStand s = sparks.get(i);
                // Base angles stay evenly spread while the whole ring turns 0.25 rad per play
                // tick. The +i phase makes each spark's radius (0.87 to 1.03) and height (0.82 to
                // 1.18 above origin) wave out of step with the others.
                double a = 2 * Math.PI * i / sparks.size() + t * 0.25;
                double r = 0.95 + 0.08 * Math.sin(t * 0.4 + i);
                double y = origin.getY() + 1.0 + 0.18 * Math.sin(t * 0.3 + i);
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                s.setPos(x, y, z);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y, z, 1, 0.01, 0.01, 0.01, 0);
            }
        }

        if (tick > INTRO + PLAY && tick <= INTRO + PLAY + TWINKLE) {
            double u = tick - (INTRO + PLAY);
            int points = 40;
            // The ring shrinks from radius 1.39 at u = 1 to 0.80 at u = 60, rising from +1.21 to
            // +1.80 and turning 0.2 rad per tick. The sparks are no longer moved and stay where
            // the play phase left them.
            double r = 1.4 - 0.01 * u;
            double h = origin.getY() + 1.2 + 0.01 * u;
            for (int i = 0; i < points; i++) {
                double a = 2 * Math.PI * i / points + u * 0.2;
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                level.sendParticles(ParticleTypes.END_ROD, x, h, z, 1, 0, 0, 0, 0);
            }
        }

        if (tick > INTRO + PLAY + TWINKLE && tick <= TOTAL) {
            level.sendParticles(ParticleTypes.END_ROD, origin.getX() + 0.5,
                    origin.getY() + 1.6, origin.getZ() + 0.5, 12, 0.35, 0.35, 0.35, 0);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, origin.getX() + 0.5,
                    origin.getY() + 1.6, origin.getZ() + 0.5, 10, 0.35, 0.35, 0.35, 0);
            // Harp plays on ticks 252, 264, 276, 288 and 300.
            if (tick % 12 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2,
                        origin.getZ() + 0.5, SoundEvents.NOTE_BLOCK_HARP.value(),
                        SoundSource.PLAYERS, 0.8f, 1.6f);
            }
            // Cleared on every finale tick, undoing the hidden state set by the last hop at tick
            // 180.
            chest.setInvisible(false);
        }

        // Runs on the tick that reaches 300 and on any call after it. An owner who is not online
        // gets neither the closing harp nor the reward.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2,
                        origin.getZ() + 0.5, SoundEvents.NOTE_BLOCK_HARP.value(),
                        SoundSource.PLAYERS, 0.9f, 1.8f);
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }

        return false;
    }

    /**
     * Discards the chest if start() created it, then every spark, then empties the list so a
     * second call has nothing left to discard.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand s : sparks) s.discard();
        sparks.clear();
    }
}
