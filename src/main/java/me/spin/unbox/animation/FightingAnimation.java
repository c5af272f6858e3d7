/*
 * Plays a punch-themed reveal around a block. start spawns a chest-headed marker stand and four
 * iron-block fist stands hovering on the x and z axes. Each tick call then advances one counter
 * through an intro, a pounding peak and a widening shockwave ring. Fist heights are recomputed
 * from the origin each tick, while x and z stay where the fists spawned. tick dereferences the
 * chest, so start must run first; on tick 100 it discards every stand, grants the owner's pending
 * reward if they are online, and returns true.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

public class FightingAnimation implements IBoosterAnimation {
    /**
     * The phases cover ticks 1–30, 31–70 and 71–100.
     */
    private static final int INTRO = 30;
    private static final int PEAK = 40;
    private static final int END = 30;
    private static final int TOTAL = INTRO + PEAK + END;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private ArmorStand chest;
    private final List<ArmorStand> fists = new ArrayList<>();
    private int tick;

    /**
     * Red dust at full size, shared by every instance.
     */
    private static final DustParticleOptions RED_PULSE = new DustParticleOptions(new Vector3f(0.9f, 0.1f, 0.1f), 1.0f);

    public FightingAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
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
        // List order matters: indices 0 and 1 are the x-axis pair and indices 2 and 3 are the
        // z-axis pair, which the peak phase splits by i < 2.
        double[][] offs = {{1.1, 0}, {-1.1, 0}, {0, 1.1}, {0, -1.1}};
        for (double[] o : offs) {
            ArmorStand s = new ArmorStand(level, origin.getX() + 0.5 + o[0], origin.getY() + 1.4, origin.getZ() + 0.5 + o[1]);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_BLOCK));
            level.addFreshEntity(s);
            fists.add(s);
        }
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5, SoundEvents.NOTE_BLOCK_GUITAR, SoundSource.PLAYERS, 0.9f, 1.0f);
    }

    @Override
    public boolean tick() {
        tick++;

        if (tick <= INTRO) {
            double t = tick / (double) INTRO;
            // p swings between 0 and 1 and only shapes the bass pitch, which ranges from 1.2 to
            // 1.4.
            double p = 0.5 + 0.5 * Math.sin(tick * 0.4);
            // The chest climbs from 0.2 to 0.45 above origin over the intro.
            chest.setPos(chest.getX(), origin.getY() + 0.2 + 0.25 * t, chest.getZ());
            level.sendParticles(RED_PULSE, chest.getX(), chest.getY() + 0.6, chest.getZ(), 6, 0.25, 0.2, 0.25, 0.0);
            for (int i = 0; i < fists.size(); i++) {
                ArmorStand f = fists.get(i);
                // Fists bob by only ±0.03 around their spawn height, each out of step by its
                // index.
                double bob = Math.sin(tick * 0.9 + i) * 0.03;
                f.setPos(f.getX(), origin.getY() + 1.4 + bob, f.getZ());
            }
            // Plays bass on ticks 10, 20 and 30.
            if (tick % 10 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5, SoundEvents.NOTE_BLOCK_BASS, SoundSource.PLAYERS, 0.6f, (float) (1.2f + 0.2f * p));
            }
        }

        if (tick > INTRO && tick <= INTRO + PEAK) {
            double t = tick - INTRO;
            for (int i = 0; i < fists.size(); i++) {
                ArmorStand f = fists.get(i);
                // the two fist pairs strike in opposite phase
                double phase = (i < 2) ? 0.0 : Math.PI / 2;
                // |sin| repeats every π, so stroke runs from 0 to 1 and fist height ranges from
                // 1.2 (impact) to 2.0 above origin.
                double stroke = Math.abs(Math.sin(t * 0.35 + phase));
                double y = origin.getY() + 1.2 + stroke * 0.8;
                f.setPos(f.getX(), y, f.getZ());
                // Impacts fire only on ticks divisible by 8 while a fist is near the bottom. At
                // tick 48, t = 18 gives sin(6.3) ≈ 0.017 for the x pair, which strikes at pitch
                // 0.9, while the z pair's cos(6.3) ≈ 1 keeps it at the top.
                if (tick % 8 == 0 && stroke < 0.15) {
                    // The cloud and drum sit at floor level under the fist, not at the fist
                    // itself.
                    level.sendParticles(ParticleTypes.CLOUD, f.getX(), origin.getY() + 0.05, f.getZ(), 6, 0.15, 0.05, 0.15, 0.01);
                    level.playSound(null, f.getX(), origin.getY(), f.getZ(), SoundEvents.NOTE_BLOCK_BASEDRUM, SoundSource.PLAYERS, 0.8f, (i < 2) ? 0.9f : 1.2f);
                }
            }
            // Adds 10° of yaw per tick, wrapped to 0–360.
            chest.setYRot((float) t * 10.f % 360.f);
            chest.setYHeadRot(chest.getYRot());
        }

        // Plays once, on the first tick of the end phase.
        if (tick == INTRO + PEAK + 1) {
            level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.6f, 1.2f);
        }

        if (tick > INTRO + PEAK && tick <= TOTAL) {
            // Ring radius grows 0.06 per tick, from 0.36 at tick 71 to 2.10 at tick 100; meanwhile
            // the fists stay at their last peak height.
            double rr = 0.30 + 0.06 * (tick - (INTRO + PEAK));
            int pts = 28;
            // 28 points each send a sweep and a crit particle, 56 particles per tick.
            for (int i = 0; i < pts; i++) {
                double a = Math.PI * 2 * i / pts;
                double x = origin.getX() + 0.5 + Math.cos(a) * rr;
                double z = origin.getZ() + 0.5 + Math.sin(a) * rr;
                double y = origin.getY() + 0.10;
                level.sendParticles(ParticleTypes.SWEEP_ATTACK, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
                level.sendParticles(ParticleTypes.CRIT, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            // An offline owner gets no reward here, yet the animation still reports that it has
            // finished.
            if (p != null) {
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }

    /**
     * The null check guards a chest that start never created.
     */
    private void cleanup() {
        if (chest != null) {
            chest.discard();
        }

        for (ArmorStand f : fists) {
            f.discard();
        }
        fists.clear();
    }
}
