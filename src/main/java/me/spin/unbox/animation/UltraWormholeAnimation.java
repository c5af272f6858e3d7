/*
 * Runs a server-side wormhole animation around a chest worn by an invisible marker armor stand. A
 * rotating dust ring opens, then shrinks while particle streams converge and the chest rises; a
 * flash marks the peak, and a small ring fades out before the owner's pending reward is granted.
 * start spawns the chest stand. Each tick call advances one counter and selects the phase from
 * four back-to-back windows that never overlap. The call where the counter reaches TOTAL removes
 * the stand, grants the reward if the owner is online and returns true.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.spin.unbox.Unbox;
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

public final class UltraWormholeAnimation implements IBoosterAnimation {

    // ---------- Tuning ----------
    private static final int OPEN      = 40;   // portal ring halo appears
    private static final int PULL      = 45;   // chest rises + start pulling
    private static final int PEAK      = 18;   // peak lift + implosion
    private static final int OUTRO     = 12;   // fading ring, then reward
    /**
     * The windows are open 1–40, pull 41–85, peak 86–103 and outro 104–115, with each bound
     * written inline in tick as a sum of these constants.
     */
    private static final int TOTAL     = OPEN + PULL + PEAK + OUTRO; // 115 ticks

    // ---------- Vars ----------
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    /**
     * Set by start and moved during the pull phase.
     */
    private ArmorStand chest;
    private final List<ArmorStand> fx = new ArrayList<>();
    private int tick;

    /**
     * Color components in the 0 to 1 range, with particle size 1.0.
     */
    private static final DustParticleOptions DARK_PURPLE = new DustParticleOptions(new Vector3f(0.30f, 0.00f, 0.45f), 1.0f);
    private static final DustParticleOptions VOID_BLACK  = new DustParticleOptions(new Vector3f(0.05f, 0.05f, 0.08f), 1.0f);

    public UltraWormholeAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    /**
     * Places the chest 0.22 above the block, the same height the pull phase lifts from, so the
     * rise starts without a jump.
     */
    @Override
    public void start() {
        // spawn the “booster chest” (armor stand with chest helmet)
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.22, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // opening cue
        level.playSound(null, origin, SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.9f, 0.7f);
    }

    @Override
    public boolean tick() {
        tick++;
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        // phase 1: open – halo ring + soft swirl
        if (tick <= OPEN) {
            // t runs from 1/40 to 1, so the ring's angular offset completes one full turn during
            // the phase.
            double t = tick / (double)OPEN;
            // The radius oscillates between 1.4 and 1.8.
            double r = 1.6 + 0.2 * Math.sin(tick * 0.15);
            drawRing(cx, cy + 0.9, cz, r, DARK_PURPLE, 48, t * Math.PI * 2);
            // Portal particles on even ticks only.
            if ((tick & 1) == 0) {
                level.sendParticles(ParticleTypes.PORTAL, cx, cy + 0.9, cz, 8, 0.5, 0.05, 0.5, 0.02);
            }
            // The ambient sound plays on ticks 10, 20, 30 and 40.
            if (tick % 10 == 0) {
                level.playSound(null, origin, SoundEvents.PORTAL_AMBIENT, SoundSource.PLAYERS, 0.45f, 0.7f);
            }
        }

        // phase 2: pull – rift shrinks + box rises
        if (tick > OPEN && tick <= OPEN + PULL) {
            double t = (tick - OPEN) / (double)PULL; // 0→1
            // The radius falls linearly from about 1.58 on tick 41 to 0.7 on tick 85.
            double r = 1.6 - 0.9 * t;
            drawRing(cx, cy + 0.9, cz, Math.max(0.35, r), VOID_BLACK, 54, tick * 0.22);

            // suction streams
            for (int i = 0; i < 10; i++) {
                // Multiplication and % share precedence and evaluate left to right, so the full
                // angle is computed before it wraps into 0 to 2π; the ten streams are 36 degrees
                // apart and turn with tick.
                double ang = (Math.PI * 2) * (i / 10.0 + tick * 0.07) % (Math.PI * 2);
                double rr = 1.4;
                double x1 = cx + Math.cos(ang) * rr;
                double z1 = cz + Math.sin(ang) * rr;
                // lerp ranges from 0.3 to 1.0, placing each particle between 0.98 and 0 blocks
                // from the center along its spoke.
                double lerp = 0.65 + 0.35 * Math.sin((tick + i) * 0.12);
                double x = x1 + (cx - x1) * lerp;
                double z = z1 + (cz - z1) * lerp;
                level.sendParticles(ParticleTypes.END_ROD, x, cy + 0.9, z, 1, 0, 0, 0, 0);
            }

            // box rise smoothly
            if (chest != null) {
                // Lift rises from about 0.233 to 0.82; after the pull phase nothing moves the
                // chest again, so it stays at 0.82 until cleanup.
                double lift = 0.22 + 0.6 * t;
                chest.setPos(cx, cy + lift, cz);
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, cx, cy + lift + 0.25, cz, 2, 0.08, 0.04, 0.08, 0.0);
            }

            // Within this window the sound plays on ticks 54 and 72.
            if (tick % 18 == 0) {
                level.playSound(null, origin, SoundEvents.END_PORTAL_SPAWN, SoundSource.PLAYERS, 0.6f, 0.9f);
            }
        }

        // phase 3: peak & implode
        if (tick > OPEN + PULL && tick <= OPEN + PULL + PEAK) {
            // The flash and sounds fire once, on tick 86, while the bursts below repeat on every
            // peak tick.
            if (tick == OPEN + PULL + 1) {
                // implosion flash
                level.sendParticles(ParticleTypes.FLASH, cx, cy + 1.1, cz, 1, 0, 0, 0, 0);
                level.playSound(null, origin, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.9f, 0.8f);
                level.playSound(null, origin, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.8f, 1.1f);
            }
            // small tight burst at peak
            level.sendParticles(ParticleTypes.PORTAL, cx, cy + 1.0, cz, 20, 0.3, 0.25, 0.3, 0.05);
            level.sendParticles(ParticleTypes.SOUL, cx, cy + 1.05, cz, 6, 0.2, 0.1, 0.2, 0.0);
        }

        // phase 4: outro – shrinking ring fade
        if (tick > OPEN + PULL + PEAK && tick <= OPEN + PULL + PEAK + OUTRO) {
            // f drops from 11/12 on tick 104 to 0 on tick 115, shrinking the radius from about
            // 1.06 to 0.6.
            double t = (tick - (OPEN + PULL + PEAK)) / (double)OUTRO;
            double f = 1.0 - t;
            drawRing(cx, cy + 1.0, cz, 0.6 + 0.5 * f, DARK_PURPLE, 36, tick * 0.15);
        }

        if (tick >= TOTAL) {
            // Cleanup comes first, so the stand is removed even if granting fails or the owner is
            // offline.
            cleanup();
            // grant reward; a failure is logged instead of thrown
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                try {
                    RewardService.grantPendingReward(p, origin);
                } catch (Throwable e) {
                    // Only the message is logged; the method still returns true, so the animation
                    // ends either way.
                    Unbox.getLogger().error("[Unbox] grantPendingReward failed: {}", e.getMessage());
                }
            }
            return true;
        }
        return false;
    }

    // ---------- Helpers ----------

    private void drawRing(double cx, double cy, double cz, double radius, DustParticleOptions dust, int count, double offset) {
        // Each point gets two particles at the same spot, a colored dust and a soul flame, and the
        // offset rotates the whole ring.
        for (int i = 0; i < count; i++) {
            double a = offset + (Math.PI * 2) * i / count;
            double x = cx + Math.cos(a) * radius;
            double z = cz + Math.sin(a) * radius;
            level.sendParticles(dust, x, cy, z, 1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, cy, z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    private void cleanup() {
        // The null check covers a tick that reaches TOTAL without start having run.
        if (chest != null) chest.discard();
        for (ArmorStand s : fx) s.discard();
        fx.clear();
    }
}
