/*
 * Runs a server-side, fire-themed unboxing animation at a block position, then grants the owner's
 * pending reward. start() spawns invisible, gravity-free armour stands that wear display items: a
 * core, two halo halves, a focus stand and a ring of eight. After that, each tick() call advances
 * one counter through five consecutive phases. The phases move those stands and emit particles and
 * sounds. tick() reads the core stand without a null check, so start() must run first. On the last
 * tick it discards every stand and returns true.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * tick() returns false while the animation is still running and true once it has finished and
 * cleaned up.
 */
public class FireAnimation implements IBoosterAnimation {
    // Timeline (ticks, total ~7.2s @ 20tps)
    private static final int SUMMON = 28;           // orb rises, halo built, flames begin
    private static final int FIRE_SPIN = 46;        // ring and focus orbit
    private static final int SUNNY_DAY = 24;        // brief sunbeam flare
    private static final int FLAMETHROW = 24;       // wedge flamethrower (short arc)
    private static final int FINISHER = 22;         // expanding flame ring
    /**
     * Phases by tick value: summon 1–28, spin 29–74, sunny day 75–98, flamethrow 99–122 and
     * finisher 123–144; the reward step runs on tick 144 after the finisher frame.
     */
    private static final int TOTAL = SUMMON + FIRE_SPIN + SUNNY_DAY + FLAMETHROW + FINISHER; // ~144

    // Ball layout
    private static final int SATS = 8;
    /**
     * The core starts 0.20 above the block base and rises by 0.90 during the summon, so it stays
     * at 1.10 for every later phase.
     */
    private static final double CORE_Y_BASE = 0.20;
    private static final double CORE_Y_LIFT = 0.90;
    /**
     * Each ring stand's orbit radius swings between these two bounds during the spin.
     */
    private static final double ORBIT_R_MIN = 0.90;
    private static final double ORBIT_R_MAX = 1.20;

    private static final double TWO_PI = Math.PI * 2.0;

    // Display items, falling back to vanilla items when Pixelmon is absent
    private static final ItemStack CORE_ITEM = tryItem("pixelmon", "flame_orb").orElse(new ItemStack(Items.MAGMA_CREAM));
    private static final ItemStack HALO_RED_ITEM = tryItem("minecraft", "red_concrete").orElse(new ItemStack(Items.RED_CONCRETE));
    private static final ItemStack HALO_WHITE_ITEM = tryItem("minecraft", "white_concrete").orElse(new ItemStack(Items.WHITE_CONCRETE));
    private static final ItemStack HELIX_FOCUS_ITEM = tryItem("pixelmon", "fire_stone").orElse(new ItemStack(Items.FIRE_CHARGE));
    /**
     * Ring stand i wears entry i % 8; with SATS also 8, each stand gets a different item.
     */
    private static final ItemStack[] POKEBALL_RING = {
            tryItem("pixelmon", "poke_ball").orElse(new ItemStack(Items.FIRE_CHARGE)),
            tryItem("pixelmon", "great_ball").orElse(new ItemStack(Items.BLAZE_POWDER)),
            tryItem("pixelmon", "ultra_ball").orElse(new ItemStack(Items.BLAZE_ROD)),
            tryItem("pixelmon", "master_ball").orElse(new ItemStack(Items.REDSTONE_TORCH)),
            tryItem("pixelmon", "cherish_ball").orElse(new ItemStack(Items.RED_DYE)),
            tryItem("pixelmon", "premier_ball").orElse(new ItemStack(Items.QUARTZ)),
            tryItem("pixelmon", "luxury_ball").orElse(new ItemStack(Items.GLOWSTONE_DUST)),
            tryItem("pixelmon", "fast_ball").orElse(new ItemStack(Items.GUNPOWDER))
    };

    /**
     * The owner is kept by UUID and looked up again at the end, so a player who reconnects in
     * between can still be found.
     */
    private final UUID ownerId;
    private final ServerLevel level;
    private final BlockPos origin;

    /**
     * Null until start() runs; cleanup() checks each one for null before discarding it.
     */
    private ArmorStand core, haloTop, haloBot, helixFocus;
    private final List<ArmorStand> ring = new ArrayList<>(SATS);

    /**
     * Incremented before any phase logic, so the first tick() call sees 1, not 0.
     */
    private int tick = 0;

    public FireAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.ownerId = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Adding 0.5 to x and z centres the effect on the block rather than on its corner.
        double cx = origin.getX() + 0.5, cy = origin.getY() + CORE_Y_BASE, cz = origin.getZ() + 0.5;

        core = new ArmorStand(level, cx, cy, cz);
        core.setInvisible(true); core.setNoGravity(true);
        core.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        // Each stand gets its own copy, so the static template stacks are never handed to an
        // entity.
        core.setItemSlot(EquipmentSlot.HEAD, CORE_ITEM.copy());
        level.addFreshEntity(core);

        // The halo halves start 0.05 above and below the core; the summon phase first widens this
        // gap and then closes it.
        haloTop = new ArmorStand(level, cx, cy + 0.05, cz);
        haloTop.setInvisible(true); haloTop.setNoGravity(true);
        haloTop.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        haloTop.setItemSlot(EquipmentSlot.HEAD, HALO_RED_ITEM.copy());
        level.addFreshEntity(haloTop);

        haloBot = new ArmorStand(level, cx, cy - 0.05, cz);
        haloBot.setInvisible(true); haloBot.setNoGravity(true);
        haloBot.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        haloBot.setItemSlot(EquipmentSlot.HEAD, HALO_WHITE_ITEM.copy());
        level.addFreshEntity(haloBot);

        helixFocus = new ArmorStand(level, cx, cy + 0.35, cz);
        helixFocus.setInvisible(true); helixFocus.setNoGravity(true);
        helixFocus.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        helixFocus.setItemSlot(EquipmentSlot.HEAD, HELIX_FOCUS_ITEM.copy());
        level.addFreshEntity(helixFocus);

        // Ring stands start on a 0.95 radius, evenly spaced by 2π/8, at 0.45 above the core.
        for (int i = 0; i < SATS; i++) {
            double a = TWO_PI * i / SATS;
            double r = 0.95;
            ArmorStand s = new ArmorStand(level, cx + Math.cos(a) * r, cy + 0.45, cz + Math.sin(a) * r);
            s.setInvisible(true); s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, POKEBALL_RING[i % POKEBALL_RING.length].copy());
            level.addFreshEntity(s);
            ring.add(s);
        }

        // A null player argument means no nearby listener is excluded from hearing the sound.
        level.playSound(null, origin, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.95f, 1.15f);
        level.playSound(null, origin, SoundEvents.BLAZE_AMBIENT, SoundSource.PLAYERS, 0.4f, 1.0f);
    }

    @Override
    public boolean tick() {
        tick++;

        final double cx = origin.getX() + 0.5, cz = origin.getZ() + 0.5;

        // SUMMON: core rises, halo closes with flames
        if (tick <= SUMMON) {
            // Example: at tick 14, t = 0.5, easeOutCubic gives 0.875, and the lift is 0.7875.
            double t = tick / (double) SUMMON, lift = easeOutCubic(t) * CORE_Y_LIFT;
            double y = origin.getY() + CORE_Y_BASE + lift;
            core.setPos(cx, y, cz);

            // t*1.4 reaches 1 at tick 20 (20/28*1.4), so from then on the split is 0 and the
            // halves overlap; at tick 1 the split is just under 0.10.
            double split = 0.10 * (1.0 - easeInCubic(Math.min(1.0, t * 1.4)));
            haloTop.setPos(cx, y + split, cz);
            haloBot.setPos(cx, y - split, cz);
            helixFocus.setPos(cx, y + 0.35, cz);

            // Particles are emitted only on even ticks, which halves the particle volume.
            if ((tick & 1) == 0) {
                level.sendParticles(ParticleTypes.FLAME, cx, y + 0.55, cz, 14, 0.14, 0.12, 0.14, 0.012);
                level.sendParticles(ParticleTypes.SMALL_FLAME, cx, y + 0.45, cz, 10, 0.10, 0.08, 0.10, 0.010);
                level.sendParticles(ParticleTypes.DRIPPING_LAVA, cx, y + 0.40, cz, 3, 0.05, 0.05, 0.05, 0.0);
            }
            if (tick % 7 == 0) level.playSound(null, origin, SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.55f, 1.0f);
        }

        // FIRE_SPIN: orbit with ring/focus
        if (tick > SUMMON && tick <= SUMMON + FIRE_SPIN) {
            final double angSpeed = 0.45;
            final double focusSpeed = -0.60;
            // The core no longer moves after the summon, so baseY is fixed at origin y + 1.05.
            double baseY = core.getY() - 0.05;

            // The angle uses the absolute tick, not a phase-local one, so on tick 29 each stand
            // jumps from its start slot to base + 0.45*29 rad.
            double t = tick;
            for (int i = 0; i < ring.size(); i++) {
                ArmorStand s = ring.get(i);
                double base = TWO_PI * i / ring.size();
                double a = base + angSpeed * t;
                double phase = i * 0.7;
                // The sine's phase is offset per stand, so the radii breathe out of step; sin = 1
                // gives 1.20 and sin = -1 gives 0.90.
                double radius = lerp(ORBIT_R_MIN, ORBIT_R_MAX, 0.5 + 0.5 * Math.sin(0.20 * t + phase));
                double y = baseY + 0.14 * Math.sin(0.30 * t + i);
                double x = cx + Math.cos(a) * radius, z = cz + Math.sin(a) * radius;
                s.setPos(x, y, z);
                s.setYRot((float) Math.toDegrees(a));
                s.setYHeadRot(s.getYRot());
                if (((tick + i) % 2) == 0) level.sendParticles(ParticleTypes.FLAME, x, y + 0.12, z, 3, 0.05, 0.05, 0.05, 0.012);
            }

            // focusSpeed is negative, so the focus circles at a 0.35 radius against the ring's
            // direction.
            double r2 = 0.35, a2 = focusSpeed * t;
            helixFocus.setPos(cx + Math.cos(a2) * r2, baseY + 0.25, cz + Math.sin(a2) * r2);
            helixFocus.setYRot((float) Math.toDegrees(a2));
            if ((tick & 1) == 0) {
                level.sendParticles(ParticleTypes.FLAME, cx, baseY + 0.35, cz, 22, 0.28, 0.60, 0.28, 0.012);
                level.sendParticles(ParticleTypes.SMOKE, cx, baseY + 0.35, cz, 6, 0.18, 0.44, 0.18, 0.010);
            }
            if (tick % 10 == 0) level.playSound(null, origin, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.60f, 1.0f);
        }

        // SUNNY_DAY: sunbeam flare
        if (tick == SUMMON + FIRE_SPIN + 1) level.playSound(null, origin, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.75f, 1.15f);
        // flare eases from about 0.08 up to 1 and widens the particle spread as the phase goes on.
        if (tick > SUMMON + FIRE_SPIN && tick <= SUMMON + FIRE_SPIN + SUNNY_DAY) {
            double t = (tick - (SUMMON + FIRE_SPIN)) / (double) SUNNY_DAY, flare = easeOutQuad(t), y = core.getY() + 0.20;
            level.sendParticles(ParticleTypes.FLASH, cx, y, cz, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.SMALL_FLAME, cx, y, cz, 24, 0.35 * flare, 0.12 + 0.55 * flare, 0.35 * flare, 0.012);
            level.sendParticles(ParticleTypes.LAVA, cx, y, cz, 2, 0.15, 0.40, 0.15, 0.0);
            level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, cx, y + 0.10, cz, 1, 0.02, 0.02, 0.02, 0.01);
            for (int i = 0; i < ring.size(); i++) {
                ArmorStand s = ring.get(i);
                // Each tick moves a stand 0.75% further out along its line from the centre; over
                // 24 ticks that scales its radius by about 1.196 and raises it by 0.072.
                double dx = s.getX() - cx, dz = s.getZ() - cz, push = 0.0075;
                s.setPos(s.getX() + dx * push, s.getY() + 0.003, s.getZ() + dz * push);
            }
        }

        // FLAMETHROW: short wedge flamethrower
        if (tick == (SUMMON + FIRE_SPIN + SUNNY_DAY + 1)) {
            level.playSound(null, origin, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.95f, 0.90f);
            level.playSound(null, origin, SoundEvents.FLINTANDSTEEL_USE, SoundSource.PLAYERS, 0.60f, 0.85f);
        }
        if (tick > (SUMMON + FIRE_SPIN + SUNNY_DAY) && tick <= (SUMMON + FIRE_SPIN + SUNNY_DAY + FLAMETHROW)) {
            // local runs 1..24, so the sweep begins just past -115°, not exactly on it.
            int local = tick - (SUMMON + FIRE_SPIN + SUNNY_DAY);
            double sweepNorm = local / (double) FLAMETHROW;
            // Example: local 12 gives sweepNorm 0.5, eased to 0.5, so the angle is 0° and the tip
            // sits 2.75 along +x from the centre.
            double startDeg = -115.0, endDeg = 115.0, angleDeg = lerp(startDeg, endDeg, easeInOutQuad(sweepNorm)), ang = Math.toRadians(angleDeg), dist = 2.75;
            // A second, smaller burst is drawn at the midpoint between the centre and the tip on
            // even ticks, filling in the stream.
            double tipX = cx + Math.cos(ang) * dist, tipZ = cz + Math.sin(ang) * dist, tipY = core.getY() + 0.10;
            level.sendParticles(ParticleTypes.FLAME, tipX, tipY, tipZ, 28, 0.24, 0.18, 0.24, 0.022);
            level.sendParticles(ParticleTypes.SMOKE, tipX, tipY + 0.05, tipZ, 6, 0.18, 0.14, 0.18, 0.012);
            if ((tick & 1) == 0) level.sendParticles(ParticleTypes.SMALL_FLAME, (cx + tipX) * 0.5, tipY - 0.05, (cz + tipZ) * 0.5, 8, 0.14, 0.10, 0.14, 0.016);
            if (tick % 4 == 0) level.playSound(null, origin, SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.55f, 1.0f);
        }

        // FINISHER: expanding flame ring burst
        int finStart = SUMMON + FIRE_SPIN + SUNNY_DAY + FLAMETHROW;

        if (tick > finStart && tick <= (finStart + FINISHER)) {
            double p = (tick - finStart) / (double) FINISHER;
            // p runs from 1/22 to 1, so the ring grows from just above 0.32 to 2.15 and expands
            // fastest at the start.
            double ringR = lerp(0.32, 2.15, easeOutCubic(p)), y = core.getY() + 0.30;
            ringParticles(cx, y, cz, ringR, 30);
            level.sendParticles(ParticleTypes.FIREWORK, cx, y + 0.18, cz, 36, 0.46, 0.46, 0.46, 0.022);
            if ((tick & 1) == 0) level.sendParticles(ParticleTypes.FLASH, cx, y, cz, 1, 0, 0, 0, 0);
        }

        // end → reward
        if (tick >= TOTAL) {
            cleanup();
            // If the owner is not online at this point, this code grants no reward, but it still
            // returns true.
            var p = level.getServer().getPlayerList().getPlayer(ownerId);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    // ---- helpers ----
    private static Optional<ItemStack> tryItem(String namespace, String path) {
        // Any Throwable from building the id or reading the registry is swallowed, and the method
        // returns an empty Optional.
        try {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
            Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
            if (item != null) return Optional.of(new ItemStack(item));
        } catch (Throwable ignored) {}
        return Optional.empty();
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static double easeInCubic(double t) {
        return t * t * t;
    }

    private static double easeOutCubic(double t) {
        double u = 1 - t;
        return 1 - u * u * u;
    }

    private static double easeOutQuad(double t) {
        return 1 - (1 - t) * (1 - t);
    }

    private static double easeInOutQuad(double t) {
        // Example: t = 0.25 gives 0.125 and t = 0.75 gives 1 - 0.5²/2 = 0.875, which is symmetric
        // about 0.5.
        return t < 0.5 ? 2 * t * t : 1 - Math.pow(-2 * t + 2, 2) / 2;
    }

    /**
     * Places count FLAME points evenly around a horizontal circle; (i & 3) == 0 adds a SMALL_FLAME
     * on every fourth point (8 of 30 in the finisher).
     */
    private void ringParticles(double cx, double y, double cz, double radius, int count) {
        for (int i = 0; i < count; i++) {
            double a = TWO_PI * i / count, x = cx + Math.cos(a) * radius, z = cz + Math.sin(a) * radius;
            level.sendParticles(ParticleTypes.FLAME, x, y, z, 1, 0.02, 0.02, 0.02, 0.0);
            if ((i & 3) == 0) level.sendParticles(ParticleTypes.SMALL_FLAME, x, y + 0.02, z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    /**
     * The ring list is cleared after discarding, so a second call discards no ring stand twice.
     */
    private void cleanup() {
        if (core != null) core.discard();
        if (haloTop != null) haloTop.discard();
        if (haloBot != null) haloBot.discard();
        if (helixFocus != null) helixFocus.discard();
        for (ArmorStand s : ring) s.discard();
        ring.clear();
    }
}
