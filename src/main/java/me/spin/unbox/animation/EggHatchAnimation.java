/*
 * Plays an 82-tick egg-hatching effect above a block position for one player, then grants that
 * player's pending reward. start spawns one invisible, gravity-free armor stand wearing an egg
 * item and plays an opening sound. The item is resolved from the item registry, with a terracotta
 * fallback. Each tick call increments the shared counter and draws particles through the ring,
 * crackBurst and sparkleRing helpers, depending on the phase: spinning rings, then radial crack
 * bursts, then a widening sparkle ring. On the final tick cleanup removes the stand, the owner is
 * looked up by UUID, and returning true tells the caller to stop.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

public final class EggHatchAnimation implements IBoosterAnimation {
    // --- phase timings ---
    private static final int SPIRAL = 40;   // particle rings spin and widen
    /**
     * The phases cover ticks 1-40, 41-64 and 65-82, so TOTAL is 82.
     */
    private static final int CRACKS = 24;   // line burst of “crack” particles radiates around egg
    private static final int HATCH  = 18;   // pop + sparkle ring
    private static final int TOTAL  = SPIRAL + CRACKS + HATCH;
    
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;  // ground
    
    private int tick;
    private ArmorStand egg;                      // base egg
    private final List<ArmorStand> temps = new ArrayList<>(); // nothing else needed long-term
    
    // colors
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(0.98f, 0.98f, 1.00f), 1.0f);
    /**
     * Dust colours are RGB components in 0-1 with particle scale 1.0; WHITE is slightly bluish and
     * GREEN is a light green.
     */
    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.5f, 0.95f, 0.4f), 1.0f);
    
    public EggHatchAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner  = owner.getUUID();
        this.level  = level;
        this.origin = origin;
    }
    
    @Override
    public void start() {
        // Base egg (invisible stand with a Pixelmon egg item on the head)
        egg = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.22, origin.getZ() + 0.5);
        egg.setInvisible(true);
        egg.setNoGravity(true);
        egg.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        egg.setItemSlot(EquipmentSlot.HEAD, eggItem());
        level.addFreshEntity(egg);
        
        level.playSound(null, origin, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.7f, 1.1f);
    }
    
    @Override
    public boolean tick() {
        tick++;
        
        // Block centre at ground level; each phase adds its own height.
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;
        
        // ------------- PHASE 1: SPIRAL -------------
        if (tick <= SPIRAL) {
            // u grows from 1/40 to 1, so the white ring widens from about 0.46 to 0.70 and the
            // green ring from about 0.35 to 0.50, while their shared height bobs 0.2 blocks.
            double u = tick / (double) SPIRAL;
            double y = cy + 0.85 + 0.2 * Math.sin(tick * 0.15);
            // two counter-rotating rings
            ring(cx, y, cz, 0.45 + 0.25 * u, WHITE, 28, tick * 0.20);
            // The negative angle step turns the green ring opposite to the white one, 0.18 rad per
            // tick against 0.20.
            ring(cx, y - 0.18, cz, 0.35 + 0.15 * u, GREEN, 24, -tick * 0.18);
            // Chimes on ticks 10, 20, 30 and 40.
            if (tick % 10 == 0) {
                level.playSound(null, origin, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.8f);
            }
        }
        
        // ------------- PHASE 2: CRACKS -------------
        final int crackStart = SPIRAL;
        final int crackEnd = SPIRAL + CRACKS;
        // Fires once, on tick 41, the first crack tick.
        if (tick == crackStart + 1) {
            level.playSound(null, origin, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8f, 1.4f);
        }
        if (tick > crackStart && tick <= crackEnd) {
            // radial burst of "crack" particles, alternating colors each tick
            double y = cy + 0.95;
            // Even ticks draw white and odd ticks green, so tick 41 is green and tick 42 is white.
            crackBurst(cx, y, cz, (tick & 1) == 0 ? WHITE : GREEN);
            // Egg sounds play on ticks 42, 48, 54 and 60.
            if (tick % 6 == 0) {
                level.playSound(null, origin, SoundEvents.CHICKEN_EGG, SoundSource.PLAYERS, 0.8f, 1.1f);
            }
        }
        
        // ------------- PHASE 3: HATCH + SPARKLES -------------
        final int hatchStart = crackEnd;
        // The flash and sound fire once, on tick 65, the first hatch tick.
        if (tick == hatchStart + 1) {
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 1.0, cz, 1, 0, 0, 0, 0);
            level.playSound(null, origin, SoundEvents.POLAR_BEAR_AMBIENT_BABY, SoundSource.PLAYERS, 0.6f, 1.8f);
        }
        if (tick > hatchStart && tick <= hatchStart + HATCH) {
            // f runs from 1/18 to 1; at f=1 the ring has radius 1.0 and sits 1.2 above the ground.
            double f = (tick - hatchStart) / (double) HATCH;
            // growing sparkle shell pulses
            sparkleRing(cx, cy + 1.0 + 0.2 * f, cz, 0.2 + 0.8 * f);
        }
        
        // Tick 82 is both the last hatch tick and the finishing tick, so the final sparkle ring
        // and cleanup happen in the same call.
        if (tick >= TOTAL) {
            cleanup();
            // grant reward on completion:
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                // The level-up sound plays only when the owner is online, together with the
                // reward.
                level.playSound(null, origin, SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.6f);
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }
    
    // ---------------- helpers ----------------
    
    private ItemStack eggItem() {
        // Pixelmon egg id
        Optional<Item> pxEgg = BuiltInRegistries.ITEM.getOptional(
                ResourceLocation.parse("pixelmon:egg")
        );
        // getOptional is empty when the id is not registered, and the stand then wears white
        // terracotta instead.
        return new ItemStack(pxEgg.orElse(Items.WHITE_TERRACOTTA)); // fallback so stuff never breaks
    }
    
    /**
     * Ten points at 36-degree steps, each at a fresh random radius of 0.25 to 0.45, so the burst
     * jitters from tick to tick; a small flame sits 0.03 below each dust point.
     */
    private void crackBurst(double cx, double y, double cz, DustParticleOptions color) {
        // radial points flashing as if “cracks” racing around the shell
        for (int i = 0; i < 10; i++) {
            double a = 2 * Math.PI * i / 10.0;
            double r = 0.25 + 0.20 * Math.random();
            double x = cx + Math.cos(a) * r;
            double z = cz + Math.sin(a) * r;
            level.sendParticles(color, x, y, z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.SMALL_FLAME, x, y - 0.03, z, 1, 0.01, 0.01, 0.01, 0);
        }
    }
    
    /**
     * Places pts dust particles evenly on a horizontal circle, and ang rotates the whole set;
     * passing a tick-scaled ang makes the ring appear to spin.
     */
    private void ring(double cx, double y, double cz, double r, DustParticleOptions col, int pts, double ang) {
        for (int i = 0; i < pts; i++) {
            double a = ang + (2 * Math.PI * i / pts);
            level.sendParticles(col, cx + Math.cos(a) * r, y, cz + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
    }
    
    /**
     * Always 28 end-rod particles on a flat circle; the caller grows r each tick, so the ring
     * expands.
     */
    private void sparkleRing(double cx, double y, double cz, double r) {
        for (int i = 0; i < 28; i++) {
            double a = 2 * Math.PI * i / 28.0;
            level.sendParticles(ParticleTypes.END_ROD, cx + Math.cos(a) * r, y, cz + Math.sin(a) * r, 1, 0, 0, 0, 0);
        }
    }
    
    private void cleanup() {
        // The null check covers a call made before start has created the egg.
        if (egg != null) egg.discard();
        for (ArmorStand s : temps) if (s != null) s.discard();
        temps.clear();
    }
}
