/*
 * Runs a fire-themed sequence around a block. start() spawns an orange-dye-headed marker armor
 * stand and six blaze-powder-headed orbs, and each tick() call advances a counter through intro,
 * play, fire-spin and finale phases. The intro raises the central stand with flames. The play
 * phase spins it and orbits the orbs, with periodic lines of fire breath. The fire spin draws a
 * shrinking, climbing particle ring, and the finale makes the stand visible amid bursts. start()
 * must run before tick(), which reads the central stand without null checks. At TOTAL, the stands
 * are discarded, an online owner hears a final sound and gets the pending reward, and tick()
 * returns true.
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

public class CharmanderAnimation implements IBoosterAnimation {
    // Phases (ticks)
    private static final int INTRO = 30 + 30; // spawn and rise with fire
    private static final int PLAY = 60 + 40 + 20; // fire spin, breath, play
    private static final int FIRE_SPIN = 40 + 20; // spinning fire ring
    private static final int FINALE = 20 + 20 + 20; // evolve bubble
    private static final int TOTAL = INTRO + PLAY + FIRE_SPIN + FINALE;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private final Random rng = new Random();

    private ArmorStand charmander;      // The fire starter
    private final List<ArmorStand> flameOrbs = new ArrayList<>(); // Floating fire balls
    private int tick = 0;

    public CharmanderAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Spawn Charmander (orange dye as head)
        charmander = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.25, origin.getZ() + 0.5);
        charmander.setInvisible(true);
        charmander.setNoGravity(true);
        charmander.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        charmander.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.ORANGE_DYE));
        level.addFreshEntity(charmander);
        
        // Create initial flame orbs around Charmander
        for (int i = 0; i < 6; i++) {
            // Orbs start 60° apart at radius 0.9 and height 0.70, and they stay there through the
            // intro; the first play tick moves them onto the radius-1.0 orbit.
            double angle = (Math.PI * 2) * i / 6.0;
            ArmorStand orb = new ArmorStand(level, 
                    origin.getX() + 0.5 + Math.cos(angle) * 0.9, 
                    origin.getY() + 0.70, 
                    origin.getZ() + 0.5 + Math.sin(angle) * 0.9);
            orb.setInvisible(true);
            orb.setNoGravity(true);
            orb.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            orb.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.BLAZE_POWDER));
            level.addFreshEntity(orb);
            flameOrbs.add(orb);
        }
        
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.6, origin.getZ() + 0.5, 
                SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;
        
        // Phase 1: Intro rise with fire
        if (tick <= INTRO) {
            // Progress runs from 1/60 to 1, so the stand ends 0.9 above its spawn height, which is
            // 1.15 above the block.
            double progress = (double) tick / INTRO;
            double rise = progress * 0.9;
            
            // Rise up with flame effects
            charmander.setPos(charmander.getX(), origin.getY() + 0.25 + rise, charmander.getZ());
            
            // Fire emergence effects
            level.sendParticles(ParticleTypes.FLAME, charmander.getX(), charmander.getY() + 0.3, charmander.getZ(), 
                    4, 0.1, 0.1, 0.1, 0.05);
            
            // Smoke is sent every 10 ticks, giving six puffs across the intro.
            if (tick % 10 == 0) {
                level.sendParticles(ParticleTypes.SMOKE, charmander.getX(), charmander.getY() + 0.1, charmander.getZ(), 
                        2, 0.2, 0.0, 0.2, 0.0);
            }
        }

        // Phase 2: Main play and fire breath
        if (tick > INTRO && tick <= INTRO + PLAY) {
            double t = tick - INTRO;
            
            // Fire breath attack every 25 ticks
            if (tick % 25 == 0) {
                // The breath fires on ticks 75, 100, 125, 150 and 175.
                level.playSound(null, charmander.getX(), charmander.getY(), charmander.getZ(), 
                        SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.6f, 1.5f);
                
                // Create fire breath in front of Charmander
                double breathDirection = Math.toRadians(charmander.getYRot());
                // The yaw read here was set on the previous tick, because the spin below runs
                // after this block; for example, tick 75 uses 74·8 mod 360 = 232°.
                for (int j = 1; j <= 5; j++) {
                    // Points step 0.3 up to 1.5 blocks along (−sin yaw, cos yaw), the direction
                    // Minecraft treats as forward for that yaw.
                    double breathX = charmander.getX() + Math.sin(-breathDirection) * j * 0.3;
                    double breathZ = charmander.getZ() + Math.cos(-breathDirection) * j * 0.3;
                    level.sendParticles(ParticleTypes.FLAME, breathX, charmander.getY() + 0.5, breathZ, 
                            3, 0.05, 0.05, 0.05, 0.02);
                }
            }
            
            // Spinning flame orbs around Charmander
            charmander.setYRot((tick * 8) % 360);
            // The head rotation copies the body yaw of 8° per tick (for example, 800 mod 360 = 80°
            // at tick 100), so the head item turns too.
            charmander.setYHeadRot(charmander.getYRot());
            
            for (int i = 0; i < flameOrbs.size(); i++) {
                ArmorStand orb = flameOrbs.get(i);
                double base = (Math.PI * 2) * i / flameOrbs.size();
                // Orbs advance 0.3 radians per tick with radius 1.0 ± 0.1 and height 1.0 ± 0.2,
                // each offset in phase by its index. Nothing moves them after tick 180, so they
                // hold their last play position through the later phases.
                double angle = base + t * 0.3;
                double r = 1.0 + 0.1 * Math.sin(t * 0.2 + i);
                double y = origin.getY() + 1.0 + 0.2 * Math.sin(t * 0.25 + i);
                double x = origin.getX() + 0.5 + Math.cos(angle) * r;
                double z = origin.getZ() + 0.5 + Math.sin(angle) * r;
                
                orb.setPos(x, y, z);
                
                // Orb flame particles
                level.sendParticles(ParticleTypes.FLAME, x, y, z, 1, 0.01, 0.01, 0.01, 0.0);
            }
            
            // Ambient fire particles around Charmander
            level.sendParticles(ParticleTypes.FLAME, charmander.getX(), charmander.getY() + 0.2, charmander.getZ(), 
                    2, 0.1, 0.0, 0.1, 0.01);
        }
        
        // Phase 3: Fire Spin attack
        if (tick > INTRO + PLAY && tick <= INTRO + PLAY + FIRE_SPIN) {
            double t = tick - INTRO - PLAY;
            
            // Rotating fire ring that contracts and rises
            int fireRingPoints = 36;
            // Over t = 1 to 60, the radius shrinks from about 1.97 to 0.2 and the height climbs
            // from about 1.03 to 2.5; for example, t = 30 gives radius 1.1 at height 1.75. t is a
            // double, so these divisions are not integer divisions.
            double ringRadius = 2.0 - (t / FIRE_SPIN) * 1.8; // Contract over time
            double ringHeight = origin.getY() + 1.0 + (t / FIRE_SPIN) * 1.5; // Rise up
            
            for (int i = 0; i < fireRingPoints; i++) {
                // The ring has 36 points spaced 10° apart, and the whole ring turns 0.1 radians
                // per tick.
                double angle = (Math.PI * 2) * i / fireRingPoints + t * 0.1;
                double x = origin.getX() + 0.5 + Math.cos(angle) * ringRadius;
                double z = origin.getZ() + 0.5 + Math.sin(angle) * ringRadius;
                
                // Different flame particles for variety
                if (i % 3 == 0) {
                    // The particle type cycles by index through flame, soul fire flame and lava,
                    // giving 12 points of each.
                    level.sendParticles(ParticleTypes.FLAME, x, ringHeight, z, 1, 0.0, 0.1, 0.0, 0.01);
                } else if (i % 3 == 1) {
                    level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, ringHeight, z, 1, 0.0, 0.1, 0.0, 0.01);
                } else {
                    level.sendParticles(ParticleTypes.LAVA, x, ringHeight, z, 1, 0.0, 0.1, 0.0, 0.01);
                }
            }
            
            // Fire spin sound effects
            if (tick % 20 == 0) {
                // This sound fires on ticks 200, 220 and 240.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 
                        SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.7f, 1.0f);
            }
        }

        // Phase 4: Finale - Evolution bubble
        if (tick > INTRO + PLAY + FIRE_SPIN && tick <= TOTAL) {
            // Big evolution burst
            level.sendParticles(ParticleTypes.FLAME, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 
                    15, 0.4, 0.4, 0.4, 0.2);
            
            level.sendParticles(ParticleTypes.LAVA, origin.getX() + 0.5, origin.getY() + 1.6, origin.getZ() + 0.5, 
                    10, 0.3, 0.3, 0.3, 0.1);
            
            // Evolution sound buildup
            if (tick % 15 == 0) {
                // This sound plays on ticks 255, 270, 285 and 300.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 
                        SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.8f, 1.4f);
            }
            
            // Charmander appears
            charmander.setInvisible(false); // Make visible
            // The spin rate rises to 12° per tick; for example, tick 250 gives 3000 mod 360 =
            // 120°.
            charmander.setYRot((tick * 12) % 360); // Rapid spin

            // Only the last tick gets the explosion particle, and that same call then enters the
            // finish block below.
            if (tick == TOTAL) {
                level.sendParticles(ParticleTypes.EXPLOSION, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        if (tick >= TOTAL) {
            // The stands are discarded whether or not the owner is online.
            cleanup();
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            // The closing sound plays only for an online owner, just before the reward is granted.
            if (player != null) {
                // Evolution finale burst
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 
                        SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.9f, 1.2f);
                RewardService.grantPendingReward(player, origin);
            }
            return true;
        }
        
        return false;
    }

    private void cleanup() {
        if (charmander != null) {
            charmander.discard();
        }
        // There is no null check here; every orb came from start().
        for (ArmorStand orb : flameOrbs) {
            orb.discard();
        }
        flameOrbs.clear();
    }
}
