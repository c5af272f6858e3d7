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
 * Bulbasaur booster: the stand rises, spins while leaves orbit and are released,
 * a petal ring gathers above it and it blooms before the reward.
 */
public class BulbasaurAnimation implements IBoosterAnimation {
    // Phase durations (ticks)
    private static final int INTRO = 60;      // 3s - Seed rises from ground
    private static final int PLAY = 120;      // 6s - Holding and spinning
    private static final int PETAL_DANCE = 60; // 3s - Petal explosion and dance
    private static final int FINALE = 60;     // 3s - Beautiful flower finale
    /**
     * 60 + 120 + 60 + 60 = 300 ticks. The phases are ticks 1–60, 61–180, 181–240 and 241–300.
     */
    private static final int TOTAL = INTRO + PLAY + PETAL_DANCE + FINALE; // 300 ticks = 15s

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private final Random rng = new Random();

    private ArmorStand bulbasaur;
    private final List<ArmorStand> leafSprites = new ArrayList<>();

    private int tick;

    public BulbasaurAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Start with the Bulbasaur armor stand invisible
        bulbasaur = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.25, origin.getZ() + 0.5);
        bulbasaur.setInvisible(true);
        bulbasaur.setNoGravity(true);
        bulbasaur.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        bulbasaur.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LIME_DYE));
        level.addFreshEntity(bulbasaur);

        // Prepare multiple leaf sprites for effects
        for (int i = 0; i < 8; i++) {
            // Eight leaves, 45° apart on a 0.9 ring. They stay there until phase 2 first moves
            // them at tick 61.
            double a = (Math.PI * 2 * i) / 8.0;
            ArmorStand leaf = new ArmorStand(level, origin.getX() + 0.5 + Math.cos(a) * 0.9, origin.getY() + 0.7, origin.getZ() + 0.5 + Math.sin(a) * 0.9);
            leaf.setInvisible(true);
            leaf.setNoGravity(true);
            leaf.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            leaf.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.OAK_LEAVES));
            level.addFreshEntity(leaf);
            leafSprites.add(leaf);
        }

        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.6, origin.getZ() + 0.5, SoundEvents.GRASS_STEP, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;
        int phase1End = INTRO;
        int phase2End = INTRO + PLAY;
        int phase3End = INTRO + PLAY + PETAL_DANCE;
        
        // Phase 1: Bulbasaur rises from the ground gracefully
        if (tick <= phase1End) {
            // t runs from 1/60 to 1, so the stand rises 0.9, to origin +1.15, keeping its x and z.
            double t = tick / (double) INTRO;
            bulbasaur.setPos(bulbasaur.getX(), origin.getY() + 0.25 + 0.9 * t, bulbasaur.getZ());
            
            // Delicate cherry leave particles during rising
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, bulbasaur.getX(), bulbasaur.getY() + 0.3, bulbasaur.getZ(), 4, 0.1, 0.1, 0.1, 0.05);
            // Spore bursts at ticks 10, 20 … 60.
            if (tick % 10 == 0) {
                level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, bulbasaur.getX(), bulbasaur.getY() + 0.1, bulbasaur.getZ(), 2, 0.2, 0, 0.2, 0.0);
            }
        }

        // Phase 2: Bulbasaur holds and manipulates
        if (tick > phase1End && tick <= phase2End) {
            double t = tick - phase1End;
            
            // Vine sound and a line of leaves in the facing direction every 30 ticks
            if (tick % 30 == 0) {
                // In phase 2 this fires at ticks 90, 120, 150 and 180.
                level.playSound(null, bulbasaur.getX(), bulbasaur.getY(), bulbasaur.getZ(), SoundEvents.VINE_STEP, SoundSource.PLAYERS, 0.6f, 1.5f);
                // Trigger leaf release at regular intervals
                double direction = Math.toRadians(bulbasaur.getYRot());
                for (int i = 1; i <= 5; i++) {
                    // -sin and cos of the yaw give Minecraft's facing vector (yaw 0 faces +Z).
                    // This places five puffs 0.3 to 1.5 blocks in front of the stand.
                    double leafX = bulbasaur.getX() + Math.sin(-direction) * i * 0.3;
                    double leafY = bulbasaur.getY() + 0.5;
                    double leafZ = bulbasaur.getZ() + Math.cos(-direction) * i * 0.3;
                    level.sendParticles(ParticleTypes.CHERRY_LEAVES, leafX, leafY, leafZ, 3, 0.05, 0.05, 0.05, 0.02);
                }
            }
            
            // Continuous slow rotation
            float currentYaw = tick * 8 % 360;
            // 8° per tick is a full turn every 45 ticks. The modulo runs in int arithmetic before
            // the widening to float.
            bulbasaur.setYRot(currentYaw);
            // Keeps the head yaw matched to the body yaw so both turn together.
            bulbasaur.setYHeadRot(bulbasaur.getYRot());
            
            // Orbiting leaf sprites
            for (int i = 0; i < leafSprites.size(); i++) {
                ArmorStand leaf = leafSprites.get(i);
                // The orbit advances 0.3 rad per tick. The leaves stop here at tick 180 and hang
                // in place until cleanup, since later phases never move them.
                double a = (Math.PI * 2 * i) / leafSprites.size() + t * 0.3;
                double r = 1.0 + 0.1 * Math.sin(t * 0.2 + i);
                double y = origin.getY() + 1.0 + 0.2 * Math.sin(t * 0.25 + i);
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                leaf.setPos(x, y, z);
                level.sendParticles(ParticleTypes.CHERRY_LEAVES, x, y, z, 1, 0.01, 0.01, 0.01, 0.0);
            }
            
            // Continuous floating leaf particles
            level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, bulbasaur.getX(), bulbasaur.getY() + 0.2, bulbasaur.getZ(), 2, 0.1, 0, 0.1, 0.01);
        }

        // Phase 3: Petal explosion and flower formation
        if (tick > phase2End && tick <= phase3End) {
            // u is a double, so u / PETAL_DANCE below is not integer division. An int u would keep
            // the ratio at 0 until u reached 60.
            double u = tick - phase2End;
            
            // Petal ring contracting inward
            int points = 36;
            // Radius shrinks from about 1.97 at u = 1 to 0.2 at u = 60. Height climbs from +1.025
            // to +2.5.
            double radius = 2.0 - (u / PETAL_DANCE) * 1.8; // Start wide, contract to center
            double height = origin.getY() + 1.0 + (u / PETAL_DANCE) * 1.5; // Rise up
            
            for (int i = 0; i < points; i++) {
                // 36 points, 10° apart, and the whole ring turns 0.1 rad per tick.
                double a = (Math.PI * 2 * i) / points + u * 0.1;
                double x = origin.getX() + 0.5 + Math.cos(a) * radius;
                double z = origin.getZ() + 0.5 + Math.sin(a) * radius;
                
                // Mix different particle types for visual variety
                if (i % 3 == 0) {
                    level.sendParticles(ParticleTypes.CHERRY_LEAVES, x, height, z, 1, 0.0, 0.1, 0.0, 0.01);
                } else if (i % 3 == 1) {
                    level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, x, height, z, 1, 0.0, 0.1, 0.0, 0.01);
                } else {
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, height, z, 1, 0.0, 0.1, 0.0, 0.01);
                }
            }
            
            // Fires at ticks 200, 220 and 240.
            if (tick % 20 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.PLAYERS, 0.7f, 1.0f);
            }
        }

        // Phase 4: Beautiful finale
        if (tick > phase3End && tick <= TOTAL) {
            // Bloom effect - gentle explosion of particles
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 15, 0.4, 0.4, 0.4, 0.2);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, origin.getX() + 0.5, origin.getY() + 1.6, origin.getZ() + 0.5, 10, 0.3, 0.3, 0.3, 0.1);
            
            // Sparkly finish
            if (tick % 15 == 0) {
                // Fires at ticks 255, 270, 285 and 300.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, SoundEvents.BEEHIVE_ENTER, SoundSource.PLAYERS, 0.8f, 1.4f);
            }
            
            // Reveal the Bulbasaur stand
            bulbasaur.setInvisible(false);
            // Spin during the finale
            bulbasaur.setYRot(tick * 12 % 360);
            
            // Final flash of particles
            if (tick == TOTAL) {
                // Sent on tick 300 only, the same call that discards the stands just below.
                level.sendParticles(ParticleTypes.FLASH, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            // The completion sound and reward need the owner online. Cleanup has already run
            // either way.
            if (player != null) {
                // Special completion sound
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 
                               SoundEvents.BEEHIVE_EXIT, SoundSource.PLAYERS, 0.9f, 1.2f);
                RewardService.grantPendingReward(player, origin);
            }
            return true;
        }
        return false;
    }

    private void cleanup() {
        if (bulbasaur != null) bulbasaur.discard();
        for (ArmorStand leaf : leafSprites) {
            leaf.discard();
        }
        leafSprites.clear();
    }
}
