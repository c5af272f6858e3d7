/*
 * Plays a 100-tick fire-versus-dark show around a block position for one player, then hands that
 * player their pending reward. start spawns thirteen invisible, gravity-free armor stands: a
 * chest-wearing centre stand, six blaze-powder stands on a 1.4-block ring and six black-wool
 * stands on a 0.9-block ring. It also plays an opening sound. Each tick call advances the shared
 * tick counter and picks a phase from its value: the chest rises, then both rings orbit in
 * opposite directions, then a burst repeats at the centre. start must run before tick, because
 * tick moves the stands start created. When tick returns true, cleanup has already discarded every
 * stand.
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
 * Dueling fire chest vs. a ring of dark wisps, then a finisher + reward.
 * Uses invisible ArmorStands (some with items) and vanilla flame/smoke VFX only.
 */
public class DualFireDarkAnimation implements IBoosterAnimation {
    
    /**
     * Phase lengths in ticks: the chest rises during ticks 1-30, the rings orbit during 31-70 and
     * the finisher fires during 71-100, so TOTAL is 100.
     */
    private static final int INTRO = 30;
    private static final int CLASH = 40;
    private static final int FINISH = 30;
    private static final int TOTAL = INTRO + CLASH + FINISH;
    
    /**
     * Only the UUID is kept, so the player entity is looked up again when the animation ends
     * instead of being held from construction.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    
    /**
     * Null until start runs; cleanup skips it when null.
     */
    private ArmorStand chest;
    private final List<ArmorStand> fireRing = new ArrayList<>();
    private final List<ArmorStand> darkRing = new ArrayList<>();
    
    /**
     * Counts tick calls; it is incremented before any phase test, so the first call sees 1 and
     * every phase uses inclusive upper bounds.
     */
    private int tick;
    
    public DualFireDarkAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }
    
    @Override
    public void start() {
        // Chest: invisible stand wearing a chest in the head slot
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.2, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);
        
        // Fire ring — six invisible stands each wearing blaze powder
        for (int i = 0; i < 6; i++) {
            // Six stands at 60-degree steps; for i=1, a = pi/3, which places that stand 0.5*1.4
            // along X and 0.866*1.4 along Z from the block centre.
            double a = (Math.PI * 2.0) * i / 6.0;
            ArmorStand s = new ArmorStand(level,
                    origin.getX() + 0.5 + Math.cos(a) * 1.4,
                    origin.getY() + 0.4,
                    origin.getZ() + 0.5 + Math.sin(a) * 1.4);
            s.setInvisible(true);
            s.setNoGravity(true);
            // Same flag value as the chest stand, applied to each ring stand.
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.BLAZE_POWDER));
            level.addFreshEntity(s);
            fireRing.add(s);
        }
        
        // Dark ring — six invisible stands with dark wool
        for (int i = 0; i < 6; i++) {
            double a = (Math.PI * 2.0) * i / 6.0;
            ArmorStand s = new ArmorStand(level,
                    origin.getX() + 0.5 + Math.cos(a) * 0.9,
                    origin.getY() + 0.8,
                    origin.getZ() + 0.5 + Math.sin(a) * 0.9);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.BLACK_WOOL));
            level.addFreshEntity(s);
            darkRing.add(s);
        }
        
        // A null player argument means no listener is excluded, so everyone nearby hears it, the
        // owner included.
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.6, origin.getZ() + 0.5,
                SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.7f, 1.1f);
    }
    
    @Override
    public boolean tick() {
        tick++;
        
        // Phase 1: chest rises with flame/smoke
        if (tick <= INTRO) {
            // t runs from 1/30 to 1, lifting the chest linearly from 0.2 to 0.9 above the block; X
            // and Z are reused, so it stays centred.
            double t = tick / (double) INTRO;
            chest.setPos(chest.getX(), origin.getY() + 0.2 + 0.7 * t, chest.getZ());
            level.sendParticles(ParticleTypes.FLAME, chest.getX(), chest.getY(), chest.getZ(), 10, 0.25, 0.3, 0.25, 0.01);
            level.sendParticles(ParticleTypes.SMOKE, chest.getX(), chest.getY(), chest.getZ(), 6, 0.25, 0.25, 0.25, 0.02);
        }
        
        // Phase 2: orbit both sets
        if (tick > INTRO && tick <= INTRO + CLASH) {
            // t counts 1 to 40 within this phase; the base angle keeps the six stands evenly
            // spaced while the whole ring turns 0.22 rad per tick, about 1.4 turns over the phase.
            double t = tick - INTRO;
            
            // Orbit fire ring around center
            for (int i = 0; i < fireRing.size(); i++) {
                ArmorStand s = fireRing.get(i);
                double base = (Math.PI * 2.0) * i / fireRing.size();
                double a = base + t * 0.22;
                double x = origin.getX() + 0.5 + Math.cos(a) * 1.4;
                double z = origin.getZ() + 0.5 + Math.sin(a) * 1.4;
                // Each stand bobs 0.2 blocks, and adding i puts neighbours out of step. The orbit
                // height differs from the spawn height set in start, so the stands jump to the
                // orbit on tick 31.
                double y = origin.getY() + 0.6 + 0.2 * Math.sin(t * 0.3 + i);
                s.setPos(x, y, z);
                level.sendParticles(ParticleTypes.FLAME, x, y, z, 1, 0.02, 0.02, 0.02, 0.0);
            }
            for (int i = 0; i < darkRing.size(); i++) {
                ArmorStand s = darkRing.get(i);
                double base = (Math.PI * 2.0) * i / darkRing.size();
                // Subtracting the angle turns this inner ring the opposite way, at 0.28 rad per
                // tick.
                double a = base - t * 0.28;
                double x = origin.getX() + 0.5 + Math.cos(a) * 0.9;
                double z = origin.getZ() + 0.5 + Math.sin(a) * 0.9;
                double y = origin.getY() + 0.9 + 0.12 * Math.sin(t * 0.22 + i);
                s.setPos(x, y, z);
                level.sendParticles(ParticleTypes.SMOKE, x, y, z, 1, 0.02, 0.02, 0.02, 0.01);
            }
            
            // Intermittent pulse sounds
            if (tick % 12 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.1, origin.getZ() + 0.5,
                        SoundEvents.WITHER_AMBIENT, SoundSource.PLAYERS, 0.5f, 0.9f);
            }
        }
        
        // Phase 3: finisher at center
        if (tick > INTRO + CLASH && tick <= TOTAL) {
            // Small fire burst
            level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                    SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.8f, 1.0f);
            // This block runs on all 30 finisher ticks, so the explosion sound, flash and
            // particles repeat every tick rather than playing once.
            level.sendParticles(ParticleTypes.FLASH, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.FLAME, origin.getX() + 0.5, origin.getY() + 1.1, origin.getZ() + 0.5, 24, 0.5, 0.4, 0.5, 0.02);
            level.sendParticles(ParticleTypes.SMOKE, origin.getX() + 0.5, origin.getY() + 1.1, origin.getZ() + 0.5, 18, 0.5, 0.4, 0.5, 0.03);
        }
        
        // Done: clean up and grant reward
        if (tick >= TOTAL) {
            // cleanup runs before the player lookup, so the stands are removed even when the owner
            // is offline.
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            // If the owner is not online, no reward is granted here, yet true is still returned so
            // the caller stops ticking.
            if (p != null) {
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }
    
    private void cleanup() {
        // Clearing the ring lists afterwards means a later call finds no ring stands to discard
        // again.
        if (chest != null) chest.discard();
        for (ArmorStand s : fireRing) s.discard();
        for (ArmorStand s : darkRing) s.discard();
        fireRing.clear();
        darkRing.clear();
    }
}
