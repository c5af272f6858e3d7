/*
 * Builds a chest-and-leaves display from invisible marker armor stands around a block and animates
 * it through rise, orbit and bloom phases. It then removes the stands and asks RewardService for
 * the owner's pending reward. start must run first: it creates the chest stand and the four leaf
 * stands that tick moves, and tick assumes chest is set. Each tick call raises a counter and
 * updates positions for the current window. It returns true on the hundredth call, after cleanup
 * and the reward request.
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

/** Grass tile. Leaves rise, orbit the spinning chest, then a cherry-leaf burst. ~5s. */
public class GrassAnimation implements IBoosterAnimation {

    private static final int INTRO = 30;
    private static final int PEAK  = 40;
    private static final int END   = 30;
    /**
     * Windows: rise on ticks 1–30, orbit on 31–70 and bloom on 71–100. Tick 100 also ends the run.
     */
    private static final int TOTAL = INTRO + PEAK + END; // 100 ticks = 5s

    /**
     * Only the UUID is kept, so the player is found again at the end. If they are offline the
     * lookup yields null and no grant call is made.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    private final List<ArmorStand> leaves = new ArrayList<>();
    private int tick;

    public GrassAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // Four leaf stands at radius 1, 90° apart (0°, 90°, 180°, 270°), start 0.4 below the block
        // so they have room to rise.
        for (int i = 0; i < 4; i++) {
            double ang = Math.PI / 2 * i;
            double r = 1.0;
            ArmorStand s = new ArmorStand(level,
                    origin.getX() + 0.5 + Math.cos(ang) * r,
                    origin.getY() - 0.4,
                    origin.getZ() + 0.5 + Math.sin(ang) * r);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.OAK_LEAVES));
            level.addFreshEntity(s);
            leaves.add(s);
        }
        // A null player argument plays the sound for every nearby listener.
        level.playSound(null, origin, SoundEvents.PARROT_AMBIENT, SoundSource.PLAYERS, 0.7f, 1.0f);
    }

    @Override
    public boolean tick() {
        tick++;

        // Intro: leaves rise from below toward the chest
        if (tick <= INTRO) {
            // lift runs from 1/30 up to 1. At tick 30 the leaves sit at origin Y + 0.5 and the
            // chest at origin Y + 0.2.
            double lift = tick / (double) INTRO;
            for (ArmorStand s : leaves) {
                s.setPos(s.getX(), origin.getY() - 0.4 + lift * 0.9, s.getZ());
            }
            chest.setPos(chest.getX(), origin.getY() + 0.2 * lift, chest.getZ());
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    origin.getX() + 0.5, origin.getY() + 0.8, origin.getZ() + 0.5,
                    10, 0.35, 0.25, 0.35, 0.0);
        }

        // Peak: leaves orbit with jitter
        if (tick > INTRO && tick <= INTRO + PEAK) {
            // t counts 1–40 within the orbit. Each leaf's angle starts from its even spacing and
            // advances 0.15 rad per tick, so by t = 40 it has turned 6 rad (about 344°). Radius
            // wobbles between 1.04 and 1.16, and height between 0.8 and 1.0 above origin. The + i
            // offsets keep the leaves out of step.
            double t = tick - INTRO;
            double omega = 0.15;
            for (int i = 0; i < leaves.size(); i++) {
                ArmorStand s = leaves.get(i);
                double base = 2 * Math.PI * i / leaves.size();
                double a = base + t * omega;
                double r = 1.1 + 0.06 * Math.sin(t * 0.27 + i);
                double y = origin.getY() + 0.9 + 0.1 * Math.sin(t * 0.21 + i);
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                s.setPos(x, y, z);
                // Yaw comes from the orbit angle in degrees, and head yaw copies it so the two
                // match.
                s.setYRot((float) Math.toDegrees(a));
                s.setYHeadRot(s.getYRot());
            }

            // The chest turns 7° per tick. The float cast happens before % 360, so t = 40 gives
            // 280°.
            chest.setYRot((float) (t * 7) % 360);
            chest.setYHeadRot(chest.getYRot());

            // Within the orbit window this fires on ticks 36, 48 and 60.
            if (tick % 12 == 0) {
                level.playSound(null, origin, SoundEvents.GRASS_STEP, SoundSource.PLAYERS, 0.5f, 1.1f);
            }
        }

        // End: cherry-leaf bloom, then resolve
        if (tick == INTRO + PEAK + 1) {
            level.playSound(null, origin, SoundEvents.GRASS_BREAK, SoundSource.PLAYERS, 0.8f, 1.0f);
        }
        // Runs for the 30 ticks 71–100, sixteen cherry particles each tick.
        if (tick > INTRO + PEAK && tick <= TOTAL) {
            level.sendParticles(ParticleTypes.CHERRY_LEAVES,
                    origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5,
                    16, 0.5, 0.4, 0.5, 0.01);
        }

        // Stands are discarded before the owner lookup, so they are removed even when the owner is
        // offline and no grant is made.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * Clearing the list after discarding means a repeated call finds no leaf stands left to
     * discard.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand s : leaves) s.discard();
        leaves.clear();
    }
}
