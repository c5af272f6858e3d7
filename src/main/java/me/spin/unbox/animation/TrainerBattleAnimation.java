/*
 * Plays a server-side booster animation. Two invisible armor stands wearing concrete blocks face
 * each other across the origin block, and each throws a ball stand along a curved path to the
 * center. Impact bursts, a swirl and a shrinking ring follow, and then the owner's pending reward
 * is granted. start spawns the trainers. Each tick call advances one shared counter and tests it
 * against phase windows built from the timeline constants, so phases can overlap. For example, the
 * blue throw begins while the red ball is still in flight. Every stand spawned is recorded so
 * cleanup can remove it.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * One instance drives one run; tick reads the trainers' positions during the intro, so start must
 * have run before the first tick call.
 */
public class TrainerBattleAnimation implements IBoosterAnimation {

    // -------- Timeline --------
    private static final int INTRO            = 22;   // trainers spawn + idle pulse
    private static final int THROW_GAP        = 14;   // between red & blue throw starts
    private static final int THROW_DURATION   = 30;   // ball arc duration
    private static final int IMPACT_PAUSE     = 10;   // quick hit-stop
    private static final int BATTLE_SWIRL     = 26;   // “show” particles
    private static final int OUTRO            = 14;   // tiny finale
    /**
     * Sums to 116 ticks; the call whose counter reaches this value cleans up, grants the reward
     * and returns true, so the outro draws its ring from tick 104 to 116.
     */
    private static final int TOTAL            = INTRO + THROW_GAP + THROW_DURATION + IMPACT_PAUSE + BATTLE_SWIRL + OUTRO;

    // -------- Layout / Motion --------
    private static final double TRAINER_OFFSET_X = 2.8;    // each trainer stands this far from center
    private static final double TRAINER_Y        = 0.1;    // slight lift above the block
    private static final double TRAINER_HEAD_LIFT= 1.62;   // head height above the stand's feet

    /**
     * Added to the higher of the start and end heights to place the Bezier control point; the
     * curve itself peaks below that point, about 2.27 above the base at a throw's midpoint.
     */
    private static final double ARC_PEAK_Y      = 1.75;    // how high the ball arcs
    /**
     * Point count for the impact and outro rings; swirl uses four more than this.
     */
    private static final int    RING_POINTS     = 24;

    // -------- Actors --------
    // Balls
    private static final ItemStack BALL_PRIMARY = tryItem("pixelmon", "poke_ball")
            .orElse(new ItemStack(Items.FIRE_CHARGE)); // red-team
    /**
     * Each of these stacks is resolved once when the class initializes; if the pixelmon id is not
     * registered, tryItem returns empty and the vanilla fallback is used.
     */
    private static final ItemStack BALL_ALT     = tryItem("pixelmon", "great_ball")
            .orElse(new ItemStack(Items.GLOWSTONE_DUST)); // blue-team highlight

    // Trainers (plain concrete blocks worn as heads)
    private static final ItemStack TRAINER_RED_HEAD  = headOrBlock(DyeColor.RED);
    /**
     * These stacks are shared by every instance, which is why the spawn methods place copies in
     * the slots.
     */
    private static final ItemStack TRAINER_BLUE_HEAD = headOrBlock(DyeColor.BLUE);
    private static final ItemStack RED_HAND_ITEM     = tryItem("pixelmon", "fire_stone")
            .orElse(new ItemStack(Items.BLAZE_POWDER));
    private static final ItemStack BLUE_HAND_ITEM    = tryItem("pixelmon", "flame_orb")
            .orElse(new ItemStack(Items.MAGMA_CREAM));

    // -------- State --------
    private final UUID ownerId;
    private final ServerLevel level;
    private final BlockPos origin;

    /**
     * Both trainers stay null until start; the ball fields are non-null only during their flights
     * and are set back to null at impact so later ticks skip them.
     */
    private ArmorStand trainerRed;
    private ArmorStand trainerBlue;
    private ArmorStand ballRed;
    private ArmorStand ballBlue;

    /**
     * Incremented first in each tick call, so the first call sees 1, and every phase window below
     * compares against this value.
     */
    private int tick;
    /**
     * Holds every stand spawned here, trainers and balls alike, so cleanup can discard any that
     * are still in the world.
     */
    private final List<ArmorStand> ephemeral = new ArrayList<>();

    public TrainerBattleAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        // Only the UUID is kept; the player is looked up again when the run ends, and if they are
        // no longer online the lookup returns null and no grant is made.
        this.ownerId = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Center of the block in x and z, with y at the block's bottom; tick recomputes the same
        // three values.
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        // Spawn trainers facing each other
        trainerRed  = spawnTrainer(cx - TRAINER_OFFSET_X, cy + TRAINER_Y, cz, TRAINER_RED_HEAD,  RED_HAND_ITEM, 90f);
        // Yaws of 90 and -90 turn the two stands to face opposite directions along the x axis,
        // toward each other.
        trainerBlue = spawnTrainer(cx + TRAINER_OFFSET_X, cy + TRAINER_Y, cz, TRAINER_BLUE_HEAD, BLUE_HAND_ITEM, -90f);

        // A null player argument means no listener is left out, so everyone in range hears the
        // sound.
        level.playSound(null, origin, SoundEvents.ARMOR_STAND_PLACE, SoundSource.PLAYERS, 0.7f, 1.0f);
        level.playSound(null, origin, SoundEvents.BLAZE_AMBIENT,     SoundSource.PLAYERS, 0.4f, 1.0f);

        // Quick pop “hello”
        puff(trainerRed.getX(), trainerRed.getY() + TRAINER_HEAD_LIFT, trainerRed.getZ());
        puff(trainerBlue.getX(), trainerBlue.getY() + TRAINER_HEAD_LIFT, trainerBlue.getZ());
    }

    @Override
    public boolean tick() {
        tick++;

        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        // 1) INTRO: idle “talk” particles above torsos
        if (tick <= INTRO) {
            // Pitch sways within plus or minus 4 degrees; blue gets the negated value so the two
            // stands nod against each other.
            float dip = (float)(4f * Math.sin(tick * 0.15));
            if (trainerRed  != null) trainerRed.setXRot(dip);
            if (trainerBlue != null) trainerBlue.setXRot(-dip);
            // The mask is zero on every fourth tick (4, 8, up to 20), which throttles the sparks.
            if ((tick & 3) == 0) {
                idleSpark(trainerRed.getX(),  trainerRed.getY()  + TRAINER_HEAD_LIFT, trainerRed.getZ(),  true);
                idleSpark(trainerBlue.getX(), trainerBlue.getY() + TRAINER_HEAD_LIFT, trainerBlue.getZ(), false);
            }
        }

        // 2) RED THROW
        int redThrowStart = INTRO;
        // The red throw fires on the first tick after the intro, tick 23, and the ball spawned
        // here is positioned by the arc branch in the same call.
        if (tick == redThrowStart + 1) {
            throwPose(trainerRed, 18f);
            spawnRedBall();
            level.playSound(null, origin, SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.8f, 0.85f);
        }
        if (tick > redThrowStart && tick <= redThrowStart + THROW_DURATION) {
            // u runs from 1/30 on tick 23 to 1.0 on tick 52, the last flight tick, where the ball
            // sits on chestImpact.
            double u = (tick - redThrowStart) / (double) THROW_DURATION;
            updateBallArc(ballRed, leftStart(), chestImpact(cy), u);
            // Trail particles appear on even ticks only.
            if ((tick & 1) == 0) ballTrail(ballRed.getX(), ballRed.getY() + 0.1, ballRed.getZ());
        }
        // On tick 53 the red ball is removed and nulled, so neither the arc branch nor cleanup
        // touches it again.
        if (tick == redThrowStart + THROW_DURATION + 1) {
            impactBurst(cx, cy + 0.8, cz);
            level.playSound(null, origin, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.8f, 1.2f);
            discardIf(ballRed);
            ballRed = null;
        }

        // 3) BLUE THROW
        int blueThrowStart = redThrowStart + THROW_GAP;
        // Blue starts 14 ticks after red, at tick 37, so both balls are airborne together from
        // tick 37 to 52.
        if (tick == blueThrowStart + 1) {
            throwPose(trainerBlue, -18f);
            spawnBlueBall();
            level.playSound(null, origin, SoundEvents.SNOWBALL_THROW, SoundSource.PLAYERS, 0.8f, 0.95f);
        }
        if (tick > blueThrowStart && tick <= blueThrowStart + THROW_DURATION) {
            double u = (tick - blueThrowStart) / (double) THROW_DURATION;
            updateBallArc(ballBlue, rightStart(), chestImpact(cy), u);
            if ((tick & 1) == 0) ballTrail(ballBlue.getX(), ballBlue.getY() + 0.1, ballBlue.getZ());
        }
        // Blue lands on tick 67, the same tick the impact pause begins.
        if (tick == blueThrowStart + THROW_DURATION + 1) {
            impactBurst(cx, cy + 0.8, cz);
            level.playSound(null, origin, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.8f, 1.2f);
            discardIf(ballBlue);
            ballBlue = null;
        }

        // 4) IMPACT PAUSE (hit-stop drama)
        int impactPauseStart = Math.max(redThrowStart + THROW_DURATION, blueThrowStart + THROW_DURATION) + 1;
        if (tick >= impactPauseStart && tick < impactPauseStart + IMPACT_PAUSE) {
            // The flash and flames repeat on even ticks, giving five pulses in the ten-tick pause.
            if ((tick & 1) == 0) {
                level.sendParticles(ParticleTypes.FLASH, cx, cy + 0.9, cz, 1, 0, 0, 0, 0);
                level.sendParticles(ParticleTypes.SMALL_FLAME, cx, cy + 0.8, cz, 8, 0.18, 0.12, 0.18, 0.012);
            }
        }

        // 5) BATTLE SWIRL (overlay from both sides)
        int swirlStart = impactPauseStart + IMPACT_PAUSE;
        if (tick >= swirlStart && tick < swirlStart + BATTLE_SWIRL) {
            // p runs from 0 to 25/26; at p = 0.5 the cubic ease gives 0.875, lifting the swirl to
            // 1.3 above the base while its radius widens from 0.35 toward 0.7.
            double p = (tick - swirlStart) / (double) BATTLE_SWIRL;
            double y = cy + 0.6 + easeOutCubic(p) * 0.8;
            swirl(cx, y, cz, 0.35 + 0.35 * p, true);   // red half
            swirl(cx, y, cz, 0.35 + 0.35 * p, false);  // blue half
            // Sounds on multiples of 5 inside the window: 80, 85, 90, 95 and 100.
            if (tick % 5 == 0) level.playSound(null, origin, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.45f, 1.0f);
        }

        // 6) OUTRO (small ring)
        int outroStart = swirlStart + BATTLE_SWIRL;
        if (tick > outroStart && tick <= outroStart + OUTRO) {
            // f falls from 13/14 on tick 104 to 0 on tick 116, so the ring radius shrinks from
            // about 1.34 to 0.6.
            double f = 1.0 - ((tick - outroStart) / (double) OUTRO);
            ring(cx, cy + 0.55, cz, 0.6 + 0.8 * f, RING_POINTS);
        }

        // Cleanup runs before the owner lookup, so the stands are removed even when the player is
        // offline and no grant happens.
        if (tick >= TOTAL) {
            cleanup();

            ServerPlayer p = level.getServer().getPlayerList().getPlayer(ownerId);
            if (p != null) {
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }

    // ===================== Actor Spawning / Control =====================

    private ArmorStand spawnTrainer(double x, double y, double z, ItemStack headItem, ItemStack handItem, float yaw) {
        // Invisible and gravity-free, so only the worn items are seen and the stand hovers at the
        // given height.
        ArmorStand as = new ArmorStand(level, x, y, z);
        as.setInvisible(true);
        as.setNoGravity(true);
        as.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        as.setYRot(yaw);
        // Copies keep the shared static stacks out of the entity's slots.
        as.setItemSlot(EquipmentSlot.HEAD, headItem.copy());
        as.setItemSlot(EquipmentSlot.MAINHAND, handItem.copy());
        level.addFreshEntity(as);
        // Trainers are tracked both in their fields and in this list.
        ephemeral.add(as);
        return as;
    }

    private void spawnRedBall() {
        // Discards any earlier red ball first, so at most one red ball exists at a time.
        if (ballRed != null) discardIf(ballRed);
        ballRed = spawnBall(BALL_PRIMARY);
    }

    private void spawnBlueBall() {
        if (ballBlue != null) discardIf(ballBlue);
        ballBlue = spawnBall(BALL_ALT);
    }

    private ArmorStand spawnBall(ItemStack head) {
        // Spawned at 0,0,0; the arc update in the same tick call moves it onto the curve before
        // anything else reads it.
        ArmorStand as = new ArmorStand(level, 0, 0, 0);
        as.setInvisible(true);
        as.setNoGravity(true);
        // Same marker flag the trainers use.
        as.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        as.setItemSlot(EquipmentSlot.HEAD, head.copy());
        level.addFreshEntity(as);
        ephemeral.add(as);
        return as;
    }

    private void throwPose(ArmorStand trainer, float xTilt) {
        if (trainer == null) return;
        // The intro stops writing pitch after tick 22, so this tilt holds for the rest of the run.
        trainer.setXRot(xTilt);
        // a tiny flourish forward
        level.sendParticles(ParticleTypes.CLOUD, trainer.getX(), trainer.getY() + TRAINER_HEAD_LIFT, trainer.getZ(), 6, 0.08, 0.05, 0.08, 0.01);
    }

    // ===================== Motion Math =====================

    private void updateBallArc(ArmorStand ball, Vec3d start, Vec3d end, double u) {
        if (ball == null) return;
        // The control point is rebuilt on every call; with fixed endpoints it is the same each
        // time.
        Vec3d ctrl = controlForArc(start, end, ARC_PEAK_Y);
        // Clamping keeps the ball on the curve even if u strays outside 0 to 1.
        Vec3d pos = quadraticBezier(start, ctrl, end, clamp01(u));
        ball.setPos(pos.x, pos.y, pos.z);
        // spin for extra life
        float spin = (float)(u * 720.0);
        ball.setYRot(spin);
        ball.setYHeadRot(spin);
    }

    private Vec3d leftStart() {
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;
        // Starts 0.3 inward from the red trainer and 0.15 below head height: x = cx - 2.5, y =
        // base + 1.57.
        return new Vec3d(cx - TRAINER_OFFSET_X + 0.3, cy + TRAINER_Y + TRAINER_HEAD_LIFT - 0.15, cz + 0.0);
    }

    private Vec3d rightStart() {
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;
        // Mirror of leftStart on the blue side: x = cx + 2.5.
        return new Vec3d(cx + TRAINER_OFFSET_X - 0.3, cy + TRAINER_Y + TRAINER_HEAD_LIFT - 0.15, cz + 0.0);
    }

    /**
     * baseY is the block's bottom, so the impact point is 0.85 above it, at the block center.
     */
    private Vec3d chestImpact(double baseY) {
        return new Vec3d(origin.getX() + 0.5, baseY + 0.85, origin.getZ() + 0.5);
    }

    private Vec3d controlForArc(Vec3d start, Vec3d end, double peakRaise) {
        double mx = (start.x + end.x) * 0.5;
        double mz = (start.z + end.z) * 0.5;
        // Using the higher endpoint keeps the control point above both ends; with 1.57 and 0.85 it
        // sits at base + 3.32.
        double my = Math.max(start.y, end.y) + peakRaise;
        return new Vec3d(mx, my, mz);
    }

    private Vec3d quadraticBezier(Vec3d a, Vec3d c, Vec3d b, double t) {
        double it = 1.0 - t;
        // At t = 0.5 the weights are 0.25, 0.5 and 0.25, so the red ball's midpoint is x = cx -
        // 1.25 and y = base + 2.265.
        double x = it * it * a.x + 2 * it * t * c.x + t * t * b.x;
        double y = it * it * a.y + 2 * it * t * c.y + t * t * b.y;
        double z = it * it * a.z + 2 * it * t * c.z + t * t * b.z;
        return new Vec3d(x, y, z);
    }

    private static double clamp01(double v) { return v < 0 ? 0 : (v > 1 ? 1 : v); }
    /**
     * Fast start, slow finish: 0 maps to 0, 0.5 to 0.875 and 1 to 1.
     */
    private static double easeOutCubic(double t) { double u = 1.0 - clamp01(t); return 1.0 - u * u * u; }

    // ===================== FX Helpers =====================

    private void impactBurst(double x, double y, double z) {
        level.sendParticles(ParticleTypes.FLASH, x, y, z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.FLAME, x, y, z, 20, 0.22, 0.18, 0.22, 0.02);
        level.sendParticles(ParticleTypes.SMOKE, x, y + 0.05, z, 8, 0.16, 0.12, 0.16, 0.01);
        // The ring sits just below the burst center.
        ring(x, y - 0.05, z, 0.5, RING_POINTS);
    }

    private void ballTrail(double x, double y, double z) {
        level.sendParticles(ParticleTypes.CRIT, x, y, z, 2, 0.02, 0.02, 0.02, 0.01);
        level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, 0.01, 0.01, 0.01, 0.005);
    }

    private void idleSpark(double x, double y, double z, boolean red) {
        if (red) {
            level.sendParticles(ParticleTypes.FLAME, x, y, z, 2, 0.06, 0.04, 0.06, 0.008);
        } else {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 2, 0.06, 0.04, 0.06, 0.008);
        }
    }

    private void swirl(double cx, double y, double cz, double radius, boolean red) {
        // 28 points per half of the swirl.
        int pts = RING_POINTS + 4;
        for (int i = 0; i < pts; i++) {
            // The phase advances 0.15 radians per tick so the ring rotates, and the points are
            // spaced 2π/28 apart.
            double t = (tick * 0.15) + (i * (Math.PI * 2 / pts));
            // The blue half uses 90% of the radius, so the two rings sit slightly apart instead of
            // on top of each other.
            double x = cx + Math.cos(t) * radius * (red ? 1.0 : 0.9);
            double z = cz + Math.sin(t) * radius * (red ? 1.0 : 0.9);
            if (red) {
                // The height wobbles through two cycles per lap; red uses sine and blue uses
                // cosine, so their peaks are offset.
                level.sendParticles(ParticleTypes.FLAME, x, y + 0.05 * Math.sin(t * 2.0), z, 1, 0.01, 0.01, 0.01, 0.0);
            } else {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y + 0.05 * Math.cos(t * 2.0), z, 1, 0.01, 0.01, 0.01, 0.0);
            }
        }
    }

    private void ring(double cx, double y, double cz, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // Evenly spaced angles starting at angle 0.
            double angle = (Math.PI * 2) * i / points;
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.SMALL_FLAME, x, y, z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    private void puff(double x, double y, double z) {
        level.sendParticles(ParticleTypes.CLOUD, x, y, z, 6, 0.08, 0.05, 0.08, 0.01);
    }

    // ===================== Utils / Cleanup =====================

    private record Vec3d(double x, double y, double z) {}

    private static Optional<ItemStack> tryItem(String namespace, String id) {
        try {
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath(namespace, id);
            // getOptional is empty for an unregistered id, which becomes null here and falls
            // through to the empty result.
            Item item = BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
            if (item != null) return Optional.of(new ItemStack(item));
        } catch (Throwable ignored) {}
        return Optional.empty();
    }

    private static ItemStack headOrBlock(DyeColor color) {
        // Only RED and BLUE are passed in; any other color would get white concrete.
        return switch (color) {
            case RED  -> new ItemStack(Items.RED_CONCRETE);
            case BLUE -> new ItemStack(Items.BLUE_CONCRETE);
            default   -> new ItemStack(Items.WHITE_CONCRETE);
        };
    }

    private void discardIf(ArmorStand as) {
        // The isRemoved check makes repeat calls harmless, which matters because cleanup reaches
        // trainers and balls through both their fields and the ephemeral list.
        if (as != null && !as.isRemoved()) as.discard();
    }

    private void cleanup() {
        discardIf(trainerRed);
        discardIf(trainerBlue);
        discardIf(ballRed);
        discardIf(ballBlue);
        for (ArmorStand a : ephemeral) discardIf(a);
        // Clearing drops references to stands that have already been discarded.
        ephemeral.clear();
    }
}
