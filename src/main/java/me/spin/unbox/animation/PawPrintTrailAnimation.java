/*
 * Plays a 68-tick effect that lays a trail of brown dust prints toward a chest-headed marker
 * stand, pulses the stand with a cream glow, and draws a large paw of dust rings before granting
 * the owner's pending reward. start() spawns the stand; tick() then advances a counter through
 * three back-to-back phases. It returns true once the counter reaches TOTAL, after removing the
 * stand. The owner is kept by UUID and looked up at the end, so an owner who is not online gets no
 * reward.
 */
package me.spin.unbox.animation;

import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

/**
 * Paw Print Trail — brown paw prints march up to the chest, then a soft
 * cream glow and a large paw print before the reward is granted.
 */
public final class PawPrintTrailAnimation implements IBoosterAnimation {

    private static final int STEPS = 34;          // print placement
    private static final int GLOW = 18;
    private static final int PAW = 16;          // large paw drawing
    /**
     * TOTAL is 34 + 18 + 16 = 68 ticks; glowStart and pawStart in tick() are derived from these
     * sums.
     */
    private static final int TOTAL = STEPS + GLOW + PAW;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private int tick;

    private ArmorStand chest;

    /**
     * Dust colours are RGB fractions in 0..1, drawn at particle scale 1.0.
     */
    private static final DustParticleOptions BROWN =
            new DustParticleOptions(new Vector3f(0.38f, 0.26f, 0.18f), 1.0f);
    private static final DustParticleOptions CREAM =
            new DustParticleOptions(new Vector3f(0.90f, 0.84f, 0.72f), 1.0f);

    public PawPrintTrailAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.22,
                origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        level.playSound(null, origin, SoundEvents.WOLF_WHINE,
                SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        if (tick <= STEPS) {
            double t = tick / (double) STEPS;
            // Prints march along +Z toward the chest, alternating sides.
            double pathLen = 2.2;
            // z moves from about 2.14 blocks behind the centre at tick 1 (2.2 * 33/34) to the
            // centre itself at tick 34.
            double z = cz - pathLen * (1.0 - t);
            // tick % 6 below 3 puts a print on the left, so ticks 1-2 go left, 3-5 right and 6-8
            // left, giving groups of three per side.
            double side = (tick % 6 < 3) ? -0.18 : 0.18;
            level.sendParticles(BROWN,
                    cx + side, cy + 0.7, z, 1, 0, 0, 0, 0);
            // Purrs on ticks 10, 20 and 30.
            if (tick % 10 == 0) {
                level.playSound(null, origin, SoundEvents.CAT_PURR,
                        SoundSource.PLAYERS, 0.5f, 1.8f);
            }
        }

        int glowStart = STEPS;
        if (tick > glowStart && tick <= glowStart + GLOW) {
            // Bobs the stand between +0.14 and +0.30 over ticks 35 to 52; the null check lets this
            // phase run even if start() was never called.
            double pul = 0.22 + Math.sin(tick * 0.35) * 0.08;
            if (chest != null) {
                chest.setPos(cx, cy + pul, cz);
            }
            level.sendParticles(CREAM,
                    cx, cy + 1.0, cz, 3, 0.25, 0.12, 0.25, 0);
        }

        int pawStart = glowStart + GLOW;
        // Fires once, on tick 53, the first paw tick.
        if (tick == pawStart + 1) {
            level.playSound(null, origin, SoundEvents.GENERIC_SMALL_FALL,
                    SoundSource.PLAYERS, 0.8f, 1.6f);
        }
        if (tick > pawStart && tick <= pawStart + PAW) {
            // Redrawn on every tick from 53 to 68, 94 particles each time (30 for the pad plus 16
            // for each of four toes).
            drawPaw(cx, cy + 1.0, cz, 0.35);
        }

        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }

    /** Stylized paw: pad + four toes, each drawn as a ring of particles. */
    private void drawPaw(double cx, double y, double cz, double r) {
        // Pad of radius r. Toes have radius 0.38r (0.133 for r = 0.35); the outer pair sits beside
        // the pad and above it, and the inner pair sits higher and shifted toward +Z.
        circle(cx, y, cz, r, BROWN, 30);
        double tr = r * 0.38;
        circle(cx - r * 0.45, y + 0.22, cz, tr, BROWN, 16);
        circle(cx + r * 0.45, y + 0.22, cz, tr, BROWN, 16);
        circle(cx - r * 0.20, y + 0.35, cz + r * 0.35, tr, BROWN, 16);
        circle(cx + r * 0.20, y + 0.35, cz + r * 0.35, tr, BROWN, 16);
    }

    /**
     * Draws pts evenly spaced particles on a horizontal circle of radius r at height y; pts of
     * zero draws nothing.
     */
    private void circle(double cx, double y, double cz, double r,
                        DustParticleOptions col, int pts) {
        for (int i = 0; i < pts; i++) {
            double a = 2 * Math.PI * i / pts;
            level.sendParticles(col,
                    cx + Math.cos(a) * r, y, cz + Math.sin(a) * r,
                    1, 0, 0, 0, 0);
        }
    }

    /**
     * Null check covers the case where start() never spawned the stand.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
    }
}
