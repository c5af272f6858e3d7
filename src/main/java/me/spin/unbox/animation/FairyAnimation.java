/*
 * Runs a fairy-themed reveal around a block. start spawns a chest-headed marker stand and six
 * glass-headed sprite stands on a ring, then each tick call advances one counter through three
 * phases: the chest rises during the intro, the sprites orbit during the dance, and glitter bursts
 * above the chest at the end. On the final tick the stands are discarded and, if the owner is
 * still online, a closing harp plays and their pending reward is granted; tick returns true only
 * then. start must run first because tick uses the chest.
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

public class FairyAnimation implements IBoosterAnimation {
    /**
     * The phases cover ticks 1–30, 31–70 and 71–100.
     */
    private static final int INTRO = 30;
    private static final int DANCE = 40;
    private static final int GLITTER = 30;
    private static final int TOTAL = INTRO + DANCE + GLITTER;
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private ArmorStand chest;
    private final List<ArmorStand> sprites = new ArrayList<>();
    private int tick;

    public FairyAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        this.chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.15, origin.getZ() + 0.5);
        this.chest.setInvisible(true);
        this.chest.setNoGravity(true);
        this.chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        this.chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);
        // Sprites sit 60° apart at radius 1 on the block's floor level and stay there, unmoved,
        // until the dance starts.
        for (int i = 0; i < 6; i++) {
            double a = Math.PI * 2 * i / 6.0;
            ArmorStand s = new ArmorStand(level, origin.getX() + 0.5 + Math.cos(a) * 1.0, origin.getY() + 0.0, origin.getZ() + 0.5 + Math.sin(a) * 1.0);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PINK_STAINED_GLASS));
            level.addFreshEntity(s);
            sprites.add(s);
        }
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.6f);
    }

    @Override
    public boolean tick() {
        tick++;
        if (tick <= INTRO) {
            // Moves relative to the current height, so 30 steps lift the chest 0.6, from 0.15 to
            // 0.75 above origin.
            chest.setPos(chest.getX(), chest.getY() + 0.02, chest.getZ());
            level.sendParticles(ParticleTypes.NOTE, chest.getX(), chest.getY() + 0.6, chest.getZ(), 4, 0.05, 0.05, 0.05, 0.0);
        }

        if (tick > INTRO && tick <= INTRO + DANCE) {
            double t = tick - INTRO;
            double w = 0.20;
            for (int i = 0; i < sprites.size(); i++) {
                ArmorStand s = sprites.get(i);
                // The angle advances 0.2 rad per tick, with the six sprites spaced 60° apart;
                // radius wobbles between 1.02 and 1.18 and height between 0.75 and 1.05 above
                // origin.
                double a = t * w + (Math.PI * 2 * i / sprites.size());
                double r = 1.1 + 0.08 * Math.sin(t * 0.3 + i);
                double y = origin.getY() + 0.9 + 0.15 * Math.sin(t * 0.22 + i);
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                s.setPos(x, y, z);
                s.setYRot((float) Math.toDegrees(a));
                s.setYHeadRot(s.getYRot());
                level.sendParticles(ParticleTypes.END_ROD, x, y + 0.4, z, 1, 0.01, 0.01, 0.01, 0.0);
            }
            // Within ticks 31–70 this chimes on ticks 36, 48 and 60.
            if (tick % 12 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.1, origin.getZ() + 0.5, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.8f);
            }
        }

        // Sprites are not moved here, so they hang at their last dance positions until cleanup.
        if (tick > INTRO + DANCE && tick <= TOTAL) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 10, 0.35, 0.35, 0.35, 0.0);
            level.sendParticles(ParticleTypes.END_ROD, origin.getX() + 0.5, origin.getY() + 1.3, origin.getZ() + 0.5, 8, 0.25, 0.25, 0.25, 0.0);
            // Harps on ticks 80, 90 and 100, so tick 100 plays both this one and the
            // higher-pitched closing harp below.
            if (tick % 10 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS, 0.8f, 1.2f);
            }
        }

        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            // Unlike the other sounds, the closing harp plays only when the owner is online.
            if (p != null) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS, 0.9f, 1.6f);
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

        for (ArmorStand s : sprites) {
            s.discard();
        }
        sprites.clear();
    }
}
