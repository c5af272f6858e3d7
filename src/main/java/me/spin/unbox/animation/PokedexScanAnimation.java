/*
 * Plays a timed scan effect at a block position over 134 server ticks, then gives the owner their
 * pending reward. start() spawns a hidden armor stand holding a redstone lamp and plays opening
 * sounds. Each tick() call advances one counter and runs whichever phase it falls in: boot glow, a
 * red particle line sweeping across, a rising cyan ring, a floating entry item, then a shrinking
 * white ring. The entry item is spawned once, first as an item display, else as a floating item
 * entity, else as an armor stand holding it. The id of each entity it spawns goes into one list,
 * and cleanup() discards them before the reward is granted.
 */
package me.spin.unbox.animation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.spin.unbox.Unbox;
import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Pokédex lab scan:
 *  - Scanner rig (invisible armor stand holding a redstone lamp)
 *  - Moving laser sweep over the top
 *  - Iris analysis ring
 *  - Specimen entry display (Pokédex sprite card):
 *      strategy A -> item_display
 *      strategy B -> item entity hovering (fallback)
 *      strategy C -> armor stand holding the item (last resort)
 *
 * You can tweak durations and radii via the constants.
 */
public final class PokedexScanAnimation implements IBoosterAnimation {

    // ------------ timing (ticks) ------------
    private static final int BOOT         = 18;
    private static final int SWEEP        = 38;
    private static final int ANALYZE      = 34;
    private static final int MATERIAL     = 28;
    private static final int OUTRO        = 16;
    /**
     * Phases run back to back: boot covers ticks 1–18, sweep 19–56, analyze 57–90, materialize
     * 91–118 and outro 119–134, so tick() first returns true on its 134th call.
     */
    private static final int TOTAL        = BOOT + SWEEP + ANALYZE + MATERIAL + OUTRO;

    // ------------ tuning ------------
    private static final double SCAN_Y_OFFSET = 0.90; // laser plane above platform
    /**
     * The analyze ring climbs linearly from 0.70 to 1.70 blocks above the origin block's base, and
     * RING_SEGMENTS particles are placed around each ring, one every 10 degrees.
     */
    private static final double RING_START_Y  = 0.70;
    private static final double RING_END_Y    = 1.70;
    private static final int    RING_SEGMENTS = 36;

    /**
     * Only the UUID is kept, so the reward step looks the player up again at the end and skips the
     * grant if they are offline.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    /**
     * Starts at 0 and is incremented before any phase test, so the first tick() call sees 1.
     */
    private int tick;
    /**
     * Ids of the scanner rig and the entry item, discarded together in cleanup(); they are
     * resolved through level.getEntity, which yields null once an entity is gone.
     */
    private final List<Integer> spawned = new ArrayList<>();

    // specimen entry references
    private Integer entryId = null;     // item/armorstand id to float

    // custom particles
    private static final DustParticleOptions RED_BEAM = new DustParticleOptions(new Vector3f(1.0f, 0.2f, 0.2f), 1.0f);
    /**
     * Dust colors are RGB parts in 0..1 at particle scale 1.0: cyan for the analyze ring,
     * near-white for the entry glint and outro ring.
     */
    private static final DustParticleOptions CYAN_HOLO = new DustParticleOptions(new Vector3f(0.3f, 0.95f, 1.0f), 1.0f);
    private static final DustParticleOptions WHITE_SOFT = new DustParticleOptions(new Vector3f(0.95f, 0.95f, 1.0f), 1.0f);

    /**
     * Nothing is spawned here; start() creates the scanner rig.
     */
    public PokedexScanAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level  = level;
        this.origin = origin;
    }

    // ---------------- IBoosterAnimation ----------------

    @Override
    public void start() {
        // Scanner rig (invisible armor stand holding a REDSTONE_LAMP)
        ArmorStand scanner = EntityType.ARMOR_STAND.create(level);
        // If create returns null the animation runs without a rig, and the id list stays empty
        // until the entry spawns.
        if (scanner != null) {
            scanner.setInvisible(true);
            scanner.setNoGravity(true);
            scanner.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
            scanner.setInvulnerable(true);
            scanner.setPos(origin.getX() + 0.5, origin.getY() + (SCAN_Y_OFFSET + 0.55), origin.getZ() + 0.5); // head above laser
            scanner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.REDSTONE_LAMP));
            level.addFreshEntity(scanner);
            // Recording the id lets cleanup() remove the rig at the end; nothing else in this
            // class moves or reads it.
            spawned.add(scanner.getId());
        }

        // Boot chirps
        level.playSound(null, origin, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.PLAYERS, 0.7f, 1.6f);
        level.playSound(null, origin, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.6f, 1.05f);
    }

    @Override
    public boolean tick() {
        tick++;
        // Center of the origin block in X and Z; every effect below is placed relative to this
        // point and the block's lower Y.
        double cx = origin.getX() + 0.5;
        double cz = origin.getZ() + 0.5;
        double baseY = origin.getY();

        // ----- BOOT (beeps + core glow) -----
        if (tick <= BOOT) {
            // One end-rod particle per tick at the rig's head height; the bell plays at ticks 8
            // and 16, the only multiples of 8 among the 18 boot ticks.
            level.sendParticles(ParticleTypes.END_ROD, cx, baseY + (SCAN_Y_OFFSET + 0.55), cz, 1, 0.03, 0.03, 0.03, 0.0);
            if (tick % 8 == 0) {
                level.playSound(null, origin, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.6f, 1.8f);
            }
        }

        // ----- SWEEP (laser passes over platform center) -----
        final int sweepStart = BOOT;
        final int sweepEnd   = BOOT + SWEEP;
        // Phase windows are half-open (start, end], so each tick falls in at most one phase and a
        // boundary tick goes to the earlier phase.
        if (tick > sweepStart && tick <= sweepEnd) {
            // Example: at tick 19 u is 1/38 and the line sits near cx - 0.8; at tick 56 u reaches
            // 1 and the line ends at cx + 0.8.
            double u = (tick - sweepStart) / (double) SWEEP; // 0..1
            // laser line along X, locked center Z
            double width = 1.6; // platform inner safe width
            double xStart = cx - width / 2.0;
            double x = xStart + width * u;
            double y = baseY + SCAN_Y_OFFSET;
            // line of particles across
            for (int k = -6; k <= 6; k++) {
                double dx = (k * 0.04);
                level.sendParticles(RED_BEAM, x + dx, y, cz, 1, 0, 0, 0, 0);
            }
            // subtle analysis motes
            if (tick % 2 == 0) {
                // Motes appear on even ticks, jittered up to 0.2 either side of the beam and 0.05
                // to 0.20 above it, while Z stays on the center line.
                double gX = x + ThreadLocalRandom.current().nextDouble(-0.2, 0.2);
                double gY = y + ThreadLocalRandom.current().nextDouble(0.05, 0.20);
                level.sendParticles(ParticleTypes.ENCHANT, gX, gY, cz, 1, 0, 0, 0, 0);
            }
            // Within ticks 19–56 this fires at 20, 30, 40 and 50.
            if (tick % 10 == 0) {
                level.playSound(null, origin, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.45f, 1.4f);
            }
        }

        // ----- ANALYZE (iris ring rises; shimmer) -----
        final int anaStart = sweepEnd;
        final int anaEnd   = sweepEnd + ANALYZE;
        if (tick > anaStart && tick <= anaEnd) {
            // Example: tick 74 gives tNorm 0.5 and a ring 1.20 above the base; the radius swings
            // between 0.40 and 0.70 as sin(tick * 0.2) repeats about every 31 ticks.
            double tNorm = (tick - anaStart) / (double) ANALYZE; // 0..1
            double y = baseY + lerp(RING_START_Y, RING_END_Y, tNorm); // simple rise
            ring(cx, y, cz, 0.55 + 0.15 * Math.sin(tick * 0.2), CYAN_HOLO, RING_SEGMENTS);

            // light biofield sparkles inside ring
            if (tick % 3 == 0) {
                level.sendParticles(ParticleTypes.END_ROD, cx, y - 0.2, cz, 2, 0.2, 0.05, 0.2, 0.0);
            }
            // Chimes at ticks 60, 72 and 84 within this phase.
            if (tick % 12 == 0) {
                level.playSound(null, origin, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.6f, 1.9f);
            }
        }

        // ----- MATERIALIZE specimen entry (Pokédex sprite card) -----
        final int matStart = anaEnd;
        final int matEnd   = anaEnd + MATERIAL;
        // True only on tick 91, the first materialize tick, so the entry is built and spawned
        // once.
        if (tick == matStart + 1) {
            // buildPokedexEntry returns empty when its registry lookup finds nothing or throws,
            // and a writable book is shown instead.
            ItemStack entry = buildPokedexEntry().orElse(new ItemStack(Items.WRITABLE_BOOK));
            // A) item_display
            Entity disp = trySpawnItemDisplay(entry, new Vec3(cx, baseY + 1.10, cz));
            // Each strategy returns null on failure, so the next one is tried at the same point
            // 1.10 above the base.
            if (disp == null) {
                // B) item entity hover
                disp = spawnItemEntity(entry, new Vec3(cx, baseY + 1.10, cz));
            }
            if (disp == null) {
                // C) armor stand holding item ("card"), last fallback
                disp = spawnArmorStandBillboard(entry, new Vec3(cx, baseY + 1.10, cz));
            }
            // If all three fail, entryId stays null and the hover step below does nothing, but the
            // sound and later phases still run.
            if (disp != null) {
                entryId = disp.getId();
                spawned.add(entryId);
            }
            level.playSound(null, origin, SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.PLAYERS, 0.7f, 1.1f);
        }

        // Animate card (slow hover + data-glint)
        if (tick > matStart && tick <= matEnd && entryId != null) {
            Entity e = level.getEntity(entryId);
            if (e != null) {
                double tNorm = (tick - matStart) / (double) MATERIAL; // 0..1
                // The hover makes one full sine cycle over the 28 ticks: tick 97 gives tNorm 0.25
                // and the peak of 1.25, and tick 118 brings it back to 1.10.
                double y = baseY + 1.10 + 0.15 * Math.sin(tNorm * Math.PI * 2.0);
                e.setPos(cx, y, cz);
                // light soft glint particles
                level.sendParticles(WHITE_SOFT, cx, y + 0.02, cz, 1, 0.02, 0.02, 0.02, 0.0);
            }
            // Gated on tick alone, so the resonate sound plays at ticks 96, 104 and 112 even if
            // the entry entity was lost.
            if (tick % 8 == 0) {
                level.playSound(null, origin, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.35f, 1.9f);
            }
        }

        // ----- OUTRO: flash, collapse ring, cleanup -----
        final int outStart = matEnd;
        // Tick 119 fires the flash and the deactivate sound once.
        if (tick == outStart + 1) {
            level.sendParticles(ParticleTypes.FLASH, cx, baseY + 1.10, cz, 1, 0, 0, 0, 0);
            level.playSound(null, origin, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6f, 1.0f);
        }
        if (tick > outStart && tick <= outStart + OUTRO) {
            // f falls from 15/16 at tick 119 to 0 at tick 134, shrinking the ring from about 0.93
            // to 0.7 in radius and lowering it from about 1.56 to 1.0.
            double f = 1.0 - ((tick - outStart) / (double) OUTRO);
            ring(cx, baseY + 1.0 + 0.6 * f, cz, 0.7 + 0.25 * f, WHITE_SOFT, RING_SEGMENTS);
            level.sendParticles(ParticleTypes.END_ROD, cx, baseY + 1.10, cz, 2, 0.22, 0.1, 0.22, 0.0);
        }

        // This is the only place tick() returns true; the entities are removed first, and a
        // Throwable from the reward call is logged with its message only, so true is still
        // returned.
        if (tick >= TOTAL) {
            cleanup();
            // The owner is found by UUID in the server's player list; if offline, the harp and
            // reward are skipped, though cleanup has already run.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                level.playSound(null, origin, SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS, 0.8f, 1.7f);
                try { RewardService.grantPendingReward(p, origin); } catch (Throwable t) {
                    Unbox.getLogger().error("[Unbox] grantPendingReward failed: {}", t.getMessage());
                }
            }
            return true;
        }
        return false;
    }

    // ---------------- helpers ----------------

    private void ring(double cx, double y, double cz, double radius, DustParticleOptions color, int segments) {
        for (int i = 0; i < segments; i++) {
            double a = 2 * Math.PI * i / segments;
            double x = cx + Math.cos(a) * radius;
            double z = cz + Math.sin(a) * radius;
            level.sendParticles(color, x, y, z, 1, 0, 0, 0, 0);
        }
    }

    /**
     * Builds a Pokédex "specimen card" item.
     * If Pixelmon has a sprite item, use it; else return empty so the caller falls back to a book.
     * No Pixelmon API usage - just registry lookups.
     */
    private Optional<ItemStack> buildPokedexEntry() {
        try {
            // 1) Try Pixelmon sprite item
            Item spriteItem = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse("pixelmon:sprite")).orElse(null);
            if (spriteItem != null) {
                ItemStack sprite = new ItemStack(spriteItem);
                // Attach custom data naming the species under both keys
                CompoundTag tag = new CompoundTag();
                tag.putString("pokemon", "Pikachu");
                tag.putString("pixelmon", "Pikachu");
                sprite.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                return Optional.of(sprite);
            }
        } catch (Throwable ignored) {}
        // 2) Fallback: caller uses a book
        return Optional.empty();
    }

    /**
     * Attempts to spawn an Item Display and set its item via reflection.
     */
    private Entity trySpawnItemDisplay(ItemStack stack, Vec3 pos) {
        // Returns null rather than throwing: a null create, no usable item setter, or any
        // Throwable (logged as a warning) all send the caller to the next strategy.
        try {
            Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(level);
            if (d == null) return null;

            // Attempt a public setItem(ItemStack) first.
            boolean applied = false;
            try {
                // getMethod sees only public methods, inherited ones included;
                // NoSuchMethodException moves on to the next name, while an exception from the
                // setter itself reaches the outer catch.
                Method m = Display.ItemDisplay.class.getMethod("setItem", ItemStack.class);
                m.invoke(d, stack);
                applied = true;
            } catch (NoSuchMethodException ignored) {}
            if (!applied) {
                // sometimes mapping names differ; trying "setItemStack"
                try {
                    Method m = Display.ItemDisplay.class.getMethod("setItemStack", ItemStack.class);
                    m.invoke(d, stack);
                    applied = true;
                } catch (NoSuchMethodException ignored) {}
            }
            if (!applied) {
                // last resort: any 1-arg ItemStack setter
                for (Method m : Display.ItemDisplay.class.getDeclaredMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 1 && ItemStack.class.isAssignableFrom(p[0])) {
                        m.setAccessible(true);
                        m.invoke(d, stack);
                        applied = true;
                        break;
                    }
                }
            }
            // The entity is added to the level only once some item setter has run; otherwise it is
            // abandoned unspawned.
            if (!applied) return null;

            // Position, glow outline and invulnerability are set before addFreshEntity, so the
            // entity enters the world already configured.
            d.setPos(pos);
            d.setGlowingTag(true);
            d.setInvulnerable(true);
            level.addFreshEntity(d);
            return d;
        } catch (Throwable t) {
            Unbox.getLogger().warn("[Unbox] ItemDisplay failed, using fallback: {}", t.getMessage());
            return null;
        }
    }

    /** Fallback: floating item entity (no-gravity, stationary). */
    private Entity spawnItemEntity(ItemStack stack, Vec3 pos) {
        try {
            // The item entity gets a copy, so the caller's stack is not shared with it.
            ItemEntity it = new ItemEntity(level, pos.x, pos.y, pos.z, stack.copy());
            // Blocking pickup and lifting the despawn timer keep the item present for the whole
            // phase; zero velocity without gravity keeps it from drifting.
            it.setNeverPickUp();
            it.setUnlimitedLifetime();
            it.setNoGravity(true);
            it.setGlowingTag(true);
            it.setInvulnerable(true);
            it.setDeltaMovement(0, 0, 0);
            level.addFreshEntity(it);
            return it;
        } catch (Throwable t) { return null; }
    }

    /** Last resort: invisible armor stand holding the item like a card. */
    private Entity spawnArmorStandBillboard(ItemStack handItem, Vec3 pos) {
        try {
            ArmorStand as = EntityType.ARMOR_STAND.create(level);
            if (as == null) return null;
            as.setInvisible(true);
            as.setNoGravity(true);
            // Same marker flag as the scanner rig in start().
            as.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            as.setInvulnerable(true);
            as.setPos(pos);
            as.setItemInHand(InteractionHand.MAIN_HAND, handItem);
            level.addFreshEntity(as);
            return as;
        } catch (Throwable t) { return null; }
    }

    /**
     * Discards only entities that still resolve and are not already removed, then empties the list
     * and clears entryId so the hover step stops touching the entry.
     */
    private void cleanup() {
        for (int id : spawned) {
            Entity e = level.getEntity(id);
            if (e != null && !e.isRemoved()) e.discard();
        }
        spawned.clear();
        entryId = null;
    }

    /**
     * Linear interpolation: t = 0 gives a and t = 1 gives b; for example lerp(0.70, 1.70, 0.5) is
     * 1.20.
     */
    private static double lerp(double a, double b, double t) { return a + (b - a) * t; }
}
