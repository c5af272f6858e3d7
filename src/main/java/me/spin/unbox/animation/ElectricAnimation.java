/*
 * Plays a 100-tick electric effect above a block position for one player, then grants that
 * player's pending reward. start spawns a chest-wearing core stand at the centre and six
 * glowstone-dust stands on a 1.2-block ring, all invisible and gravity-free. Each tick call bumps
 * the shared counter. The core rises and turns; then the coils wobble while spawnArc draws
 * jittered spark lines between randomly chosen coils; then a flash and cloud burst repeat over the
 * centre. Arc choice and jitter come from one Random field. start must run before tick, and on the
 * last tick cleanup discards all seven stands before the owner is looked up.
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
 * Electric Animation: floating chest surrounded by wobbling coils with electric arcs and sparks,
 * then a thunder flash and reward grant.
 */
public class ElectricAnimation implements IBoosterAnimation {
    
    // Timing (ticks)
    private static final int INTRO = 30;  // chest rises and spins
    /**
     * Ticks 1-30 are the intro, 31-70 the peak and 71-100 the finale, so TOTAL is 100.
     */
    private static final int PEAK = 40;   // coils wobble + electric arcs + sparks
    private static final int END = 30;    // thunder flash + shockwave + reward
    private static final int TOTAL = INTRO + PEAK + END;
    
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    
    private ArmorStand core;
    /**
     * The peak phase indexes into this list with nextInt(coils.size()), so it must hold the six
     * coils spawned by start before tick 31.
     */
    private final List<ArmorStand> coils = new ArrayList<>(6);
    /**
     * Unseeded, so arc choice, pitch and jitter differ from run to run.
     */
    private final Random rng = new Random();
    
    private int tick;
    
    public ElectricAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner  = owner.getUUID();
        this.level  = level;
        this.origin = origin;
    }
    
    @Override
    public void start() {
        // Core chest (fx-only)
        core = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.15, origin.getZ() + 0.5);
        core.setInvisible(true);
        core.setNoGravity(true);
        core.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        core.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(core);
        
        // Six coil capsules (invisible stands with item heads)
        double radius = 1.2;
        for (int i = 0; i < 6; i++) {
            double a = (2 * Math.PI * i) / 6.0;
            double x = origin.getX() + 0.5 + Math.cos(a) * radius;
            double z = origin.getZ() + 0.5 + Math.sin(a) * radius;
            
            ArmorStand coil = new ArmorStand(level, x, origin.getY() + 0.15, z);
            coil.setInvisible(true);
            coil.setNoGravity(true);
            coil.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            coil.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GLOWSTONE_DUST)); // placeholder “coil” visual
            // Yaw is the coil's ring angle converted to degrees, and the head yaw is set to match.
            coil.setYRot((float) Math.toDegrees(a));
            coil.setYHeadRot(coil.getYRot());
            level.addFreshEntity(coil);
            coils.add(coil);
        }
        
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5,
                SoundEvents.COPPER_BULB_TURN_ON, SoundSource.PLAYERS, 0.7f, 1.4f);
    }
    
    @Override
    public boolean tick() {
        tick++;
        
        // Phase 1: core rises and turns with sparks
        if (tick <= INTRO) {
            // t runs from 1/30 to 1, lifting the core from 0.15 to 0.70 above the block and
            // turning it to 90 degrees of yaw by tick 30.
            double t = tick / (double) INTRO;
            core.setPos(core.getX(), origin.getY() + 0.15 + 0.55 * t, core.getZ());
            core.setYRot((float)(t * 90));
            core.setYHeadRot(core.getYRot());
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, core.getX(), core.getY()+0.6, core.getZ(), 10, 0.25, 0.2, 0.25, 0);
            // Burnout crackles play on ticks 6, 12, 18, 24 and 30.
            if (tick % 6 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5,
                        SoundEvents.REDSTONE_TORCH_BURNOUT, SoundSource.PLAYERS, 0.5f, 1.9f);
            }
        }
        
        // Phase 2: climax — sporadic lightning arcs & spark bursts
        if (tick > INTRO && tick <= INTRO + PEAK) {
            // t counts 1 to 40 within the peak.
            double t = (tick - INTRO);
            
            // Coils float with slight wobble around the core
            for (int i = 0; i < coils.size(); i++) {
                ArmorStand c = coils.get(i);
                // Bob is up to 0.10 vertically and sway up to 0.06 radially, each offset by index
                // so the coils move out of step. The coils jump from their spawn height of 0.15 to
                // about 0.95 on tick 31.
                double bob   = 0.10 * Math.sin(t * 0.28 + i);
                double sway  = 0.06 * Math.sin(t * 0.18 + i * 1.7);
                // Each coil keeps a fixed angle, so the coils wobble in place rather than
                // orbiting.
                double ang   = (Math.PI * 2.0) * i / coils.size();
                double r     = 1.2 + sway;
                
                double x = origin.getX() + 0.5 + Math.cos(ang) * r;
                double z = origin.getZ() + 0.5 + Math.sin(ang) * r;
                double y = origin.getY() + 0.95 + bob;
                
                c.setPos(x, y, z);
                // Faces along its ring angle with up to 10 degrees of wiggle either way.
                c.setYRot((float) Math.toDegrees(ang) + (float)(Math.sin(t * 0.6 + i) * 10));
                c.setYHeadRot(c.getYRot());
                
                // Spark bursts per coil
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y + 0.45, z, 2, 0.05, 0.05, 0.05, 0);
            }
            
            // Electric arcs between random coils
            if (tick % 2 == 0) {
                // On even peak ticks, 20 in all, one arc is drawn.
                int a = rng.nextInt(coils.size());
                // The offset is 2, 3 or 4 modulo 6, so the target is never the same coil or an
                // adjacent one; a=5 with nextInt returning 1 gives (5+3)%6 = 2.
                int b = (a + 2 + rng.nextInt(3)) % coils.size(); // jump a couple coils
                ArmorStand ca = coils.get(a);
                ArmorStand cb = coils.get(b);
                // Arcs run between points 0.45 above each stand, the same height as the per-coil
                // sparks.
                spawnArc(ca.getX(), ca.getY() + 0.45, ca.getZ(), cb.getX(), cb.getY() + 0.45, cb.getZ(), 12);
                
                // spark crackles
                float pitch = 1.3f + (rng.nextBoolean() ? 0.2f : -0.1f);
                // Pitch is 1.5 or 1.2, picked at random per arc.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        SoundEvents.COPPER_BULB_TURN_ON, SoundSource.PLAYERS, 0.35f, pitch);
            }
            
            // Core intermittent sparks
            if (tick % 3 == 0) {
                // Crit bursts fire on ticks 33, 36 and so on up to 69, thirteen times in all.
                level.sendParticles(ParticleTypes.CRIT, core.getX(), core.getY() + 0.7, core.getZ(), 6, 0.22, 0.15, 0.22, 0.01);
            }
        }
        
        // Phase 3: finale thunder flash + ring
        if (tick == INTRO + PEAK + 1) {
            // Thunder plays once, on tick 71.
            level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5,
                    SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.9f, 1.0f);
        }
        if (tick > INTRO + PEAK && tick <= TOTAL) {
            // Concussive flash at top of core
            level.sendParticles(ParticleTypes.FLASH, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 1, 0,0,0,0);
            // Small ring shock
            level.sendParticles(ParticleTypes.CLOUD, origin.getX() + 0.5, origin.getY() + 1.1, origin.getZ() + 0.5, 12, 0.35, 0.2, 0.35, 0.01);
            // The flash and cloud repeat on every finale tick; the sparks come only on even ones.
            if (tick % 2 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 6, 0.25, 0.25, 0.25, 0);
            }
        }
        
        // Tick 100 draws the last finale particles and then finishes in the same call.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                // If the owner is offline, nothing is granted here, but true is still returned.
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------------------------------------------------
    private void spawnArc(double ax, double ay, double az, double bx, double by, double bz, int segments) {
        // Jittered lightning bolt using sparks
        double dx = (bx - ax) / segments;
        double dy = (by - ay) / segments;
        double dz = (bz - az) / segments;
        
        for (int i = 0; i <= segments; i++) {
            // Jitter is at most 0.02 blocks either way on each axis, which keeps the bolt close to
            // the straight line.
            double jx = (rng.nextDouble() - 0.5) * 0.04;
            double jy = (rng.nextDouble() - 0.5) * 0.04;
            double jz = (rng.nextDouble() - 0.5) * 0.04;
            double x = ax + dx * i + jx;
            double y = ay + dy * i + jy;
            double z = az + dz * i + jz;
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 1, 0, 0, 0, 0);
        }
    }
    
    private void cleanup() {
        // The core reference stays set after discard, while the coil list is emptied.
        if (core != null) core.discard();
        for (ArmorStand c : coils) c.discard();
        coils.clear();
    }
}
