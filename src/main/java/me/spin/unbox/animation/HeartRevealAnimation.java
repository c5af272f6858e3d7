/*
 * Plays a timed reveal at a block for one player. A dust-particle heart is traced in over the
 * first 50 ticks. One to three item-showing entities pop up at tick 55, rise and then hover, and a
 * ring of sparkles fires. At tick 125 the entities are removed and the pending reward is granted.
 * The caller invokes start once and then tick once per server tick until tick returns true;
 * spawned entities are tracked through three parallel lists kept at the same indices.
 */
package me.spin.unbox.animation;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Heart draw for ~ (2.5s), pop reveal of ~(1–3) display entities, hover, cleanup.
 */
public final class HeartRevealAnimation implements IBoosterAnimation {
    // ---- timings (ticks @ 20tps)
    private static final int HEART_DRAW_TICKS = 50;
    /**
     * The reveal follows the finished heart by five ticks; entities float for FLOAT_TICKS and hold
     * for HOLD_TICKS, so movement ends at tick 115 and they stay parked until cleanup at TOTAL.
     */
    private static final int REVEAL_START = 55;
    private static final int FLOAT_TICKS  = 40;
    private static final int HOLD_TICKS   = 20;
    private static final int TOTAL        = 125;

    // ---- visuals
    private static final double HEART_SCALE = 2.2;
    /**
     * Number of points on the full outline; tick t lights the first round(t / 50 * 90) of them,
     * e.g. tick 10 shows 18 points.
     */
    private static final int    HEART_POINTS = 90;
    /**
     * The outline colour is blended per channel from C1 at the first point towards C2 at the last.
     */
    private static final float[] C1 = rgb(0xF9A8D4); // soft pink
    private static final float[] C2 = rgb(0xDB2777); // deep pink

    // ---- state
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos base;
    private int tick;

    /**
     * Entries at the same index describe one spawned entity: its id, where it rises from and where
     * it ends. They are appended together only when a spawn succeeded and cleared together, so the
     * three sizes always match.
     */
    private final List<Integer> displayIds = new ArrayList<>();
    private final List<Vec3> startPos = new ArrayList<>();
    private final List<Vec3> endPos   = new ArrayList<>();

    /**
     * Only the opener's UUID is kept, so the player is looked up again at the end and may by then
     * be offline.
     */
    public HeartRevealAnimation(ServerPlayer opener, ServerLevel level, BlockPos base) {
        this.owner = opener.getUUID();
        this.level = level;
        this.base = base;
    }

    @Override
    public void start() {
        level.playSound(null, base, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.8f, 1.3f);
    }

    @Override
    public boolean tick() {
        // Incremented before any check, so the first call runs as tick 1 and all phase checks
        // compare against one-based counts.
        tick++;

        // 1) Heart trace
        drawHeartParticles(tick);

        // 2) Reveal spawn
        if (tick == REVEAL_START) {
            level.playSound(null, base, SoundEvents.CHEST_OPEN, SoundSource.PLAYERS, 1.0f, 1.0f);
            spawnReveals();
        }

        // 3) Float & hover
        if (tick >= REVEAL_START && tick <= REVEAL_START + FLOAT_TICKS + HOLD_TICKS) {
            // Runs for ticks 55 through 115 inclusive; at tick 55 the entities just spawned are
            // placed at their start point (k = 0).
            animateDisplays();
        }

        // 4) Tiny sparkle burst
        if (tick == REVEAL_START + FLOAT_TICKS + 2) {
            // Fires at tick 97, two ticks after the rise finishes, while the entities hold at the
            // end point.
            sparkleBurst();
            level.playSound(null, base, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8f, 1.6f);
        }

        // 5) Done
        if (tick >= TOTAL) {
            // Entities are removed before the owner lookup, so they disappear even when the player
            // has left.
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            // With the owner offline no sound plays and no reward is granted, yet the animation
            // still reports completion.
            if (p != null) {
                level.playSound(null, base.getX() + 0.5, base.getY() + 1.2, base.getZ() + 0.5,
                        SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS, 0.9f, 1.7f);
                // A failure while granting is logged and swallowed, so tick still returns true and
                // is not called again.
                try {
                    RewardService.grantPendingReward(p, base);
                } catch (Throwable t) {
                    Unbox.getLogger().error("[Unbox] grantPendingReward failed: {}", t.getMessage());
                }
            }
            return true;
        }
        return false;
    }

    // ---------------- particles ----------------

    private void drawHeartParticles(int t) {
        // The fraction of the outline to show is clamped to 0..1; from tick 50 on, the whole heart
        // is redrawn every tick until the end.
        double frac = Math.min(1.0, Math.max(0.0, t / (double) HEART_DRAW_TICKS));
        int drawn = (int) Math.round(frac * HEART_POINTS);

        for (int i = 0; i < drawn; i++) {
            // Points are evenly spaced in the curve parameter, not in arc length.
            double theta = (Math.PI * 2) * (i / (double) HEART_POINTS);
            // The heart is centred 1.6 blocks above the block centre and, since heart returns Z =
            // 0, lies in a vertical plane facing along Z.
            Vec3 p = heart(theta).scale(HEART_SCALE).add(Vec3.atCenterOf(base).add(0, 1.6, 0));
            // tmix tops out at 89/90, so the last point is close to but not exactly C2.
            float tmix = (float) (i / (double) HEART_POINTS);
            float r = lerp(C1[0], C2[0], tmix);
            float g = lerp(C1[1], C2[1], tmix);
            float b = lerp(C1[2], C2[2], tmix);
            level.sendParticles(new DustParticleOptions(new Vector3f(r, g, b), 1.0f),
                    p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
    }

    private static Vec3 heart(double t) {
        // parametric heart curve, scaled down to block units; Z = 0
        double x = 16 * Math.pow(Math.sin(t), 3);
        // At t = 0 this gives 13 - 5 - 2 - 1 = 5 with x = 0, the top notch; after scaling it sits
        // about 0.69 blocks above the heart centre.
        double y = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);
        // Dividing by 16 maps the x range of ±16 to ±1 block, and HEART_SCALE then widens it to
        // ±2.2.
        return new Vec3(x, y, 0).scale(1.0 / 16.0);
    }

    // ---------------- reveal ----------------

    private void spawnReveals() {
        // nextInt(0, 3) yields 0, 1 or 2, so one to three entities are spawned.
        int count = 1 + ThreadLocalRandom.current().nextInt(0, 3);
        for (int i = 0; i < count; i++) {
            // The sprite item is preferred; when it cannot be built, a poke ball or, if that item
            // is not registered, a poppy is shown.
            ItemStack sprite = buildCelebrationSprite().orElseGet(this::fallbackPokeball);
            spawnOneDisplay(sprite);
        }
    }

    private void spawnOneDisplay(ItemStack stack) {
        ThreadLocalRandom rnd = ThreadLocalRandom.current();
        // The start point is jittered by up to 0.6 horizontally and sits 1.2 to 1.6 blocks above
        // the block centre, so several entities rise from different spots.
        Vec3 start = Vec3.atCenterOf(base).add(0, 1.0, 0)
                .add(rnd.nextDouble(-0.6, 0.6), 0.2 + rnd.nextDouble(0.0, 0.4), rnd.nextDouble(-0.6, 0.6));
        // Every entity ends at the same point, 2.2 above the block centre, so they converge while
        // hovering.
        Vec3 end   = Vec3.atCenterOf(base).add(0, 2.2, 0);

        // Falls back from an item display to a dropped item to an invisible armour stand holding
        // the item; if all three return null, nothing is tracked for this stack.
        Entity ent = trySpawnItemDisplay(stack, start);
        if (ent == null) ent = spawnItemEntity(stack, start);
        if (ent == null) ent = spawnArmorStandBillboard(stack, start);

        if (ent != null) {
            displayIds.add(ent.getId());
            startPos.add(start);
            endPos.add(end);
        }
    }

    private void animateDisplays() {
        // k counts ticks since the reveal, 0 to 60 within the window in which tick calls this.
        int k = tick - REVEAL_START;

        for (int i = 0; i < displayIds.size(); i++) {
            // Entities are looked up by id each tick; one that no longer resolves is skipped.
            Entity e = level.getEntity(displayIds.get(i));
            if (e == null) continue;

            Vec3 a = startPos.get(i);
            Vec3 b = endPos.get(i);

            if (k <= FLOAT_TICKS) {
                double tt = k / (double) FLOAT_TICKS;
                // Cubic ease-out, fast at first and slow on arrival: for k = 20, tt = 0.5 and s =
                // 1 - 0.125 = 0.875, so the entity is already 87.5% of the way up.
                double s = 1 - Math.pow(1 - tt, 3);
                Vec3 pos = lerp(a, b, s);
                e.setPos(pos);
                level.sendParticles(ParticleTypes.ENCHANT, pos.x, pos.y + 0.1, pos.z, 1, 0, 0, 0, 0);
            } else {
                // After the rise, the position is reapplied every tick so the entity stays pinned
                // at the end point.
                Vec3 pos = endPos.get(i);
                e.setPos(pos);
                level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 1, 0, 0, 0, 0.004);
            }
        }
    }

    private void sparkleBurst() {
        // Forty points on a horizontal circle of radius 0.7 at the hover height.
        Vec3 c = Vec3.atCenterOf(base).add(0, 2.2, 0);
        for (int i = 0; i < 40; i++) {
            double a = (Math.PI * 2) * (i / 40.0);
            Vec3 p = c.add(Math.cos(a) * 0.7, 0, Math.sin(a) * 0.7);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, p.x, p.y, p.z, 1, 0, 0.02, 0, 0);
        }
    }

    // ---------------- spawning helpers ----------------

    private Entity trySpawnItemDisplay(ItemStack stack, Vec3 pos) {
        try {
            // A null from create ends this attempt and lets the caller try the next fallback.
            Display.ItemDisplay d = EntityType.ITEM_DISPLAY.create(level);
            if (d == null) return null;

            // Try common setter names via reflection
            boolean applied = false;
            try {
                // The item setter is found by name through reflection, first setItem and then
                // setItemStack; getMethod finds public methods only.
                var m = Display.ItemDisplay.class.getMethod("setItem", ItemStack.class);
                m.invoke(d, stack);
                applied = true;
            } catch (NoSuchMethodException ignored) {}

            if (!applied) {
                try {
                    var m = Display.ItemDisplay.class.getMethod("setItemStack", ItemStack.class);
                    m.invoke(d, stack);
                    applied = true;
                } catch (NoSuchMethodException ignored) {}
            }

            if (!applied) {
                // last ditch: find any 1-arg method accepting ItemStack
                for (var m : Display.ItemDisplay.class.getDeclaredMethods()) {
                    // The last attempt takes the first declared method of any visibility whose
                    // single parameter accepts an ItemStack.
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 1 && ItemStack.class.isAssignableFrom(p[0])) {
                        m.setAccessible(true);
                        m.invoke(d, stack);
                        applied = true;
                        break;
                    }
                }
            }

            // If no setter ran, null is returned so the caller falls back.
            if (!applied) return null;

            d.setPos(pos);
            d.setGlowingTag(true);
            d.setInvulnerable(true);

            level.addFreshEntity(d);
            return d;
        } catch (Throwable t) {
            // Reflection and spawn errors, including ones thrown by the invoked setter, land here
            // and send the caller to the next fallback.
            Unbox.getLogger().warn("[Unbox] ItemDisplay failed, falling back: {}", t.getMessage());
            return null;
        }
    }

    private Entity spawnItemEntity(ItemStack stack, Vec3 pos) {
        try {
            // The dropped item gets a copy, so it does not share the stack passed in.
            ItemEntity it = new ItemEntity(level, pos.x, pos.y, pos.z, stack.copy());
            // No one can pick it up, and with unlimited lifetime it cannot despawn before cleanup
            // discards it.
            it.setNeverPickUp();
            it.setUnlimitedLifetime();
            it.setNoGravity(true);
            it.setGlowingTag(true);
            it.setInvulnerable(true);
            // Zero motion plus no gravity keeps the item where it spawns until animateDisplays
            // moves it.
            it.setDeltaMovement(0, 0, 0);
            level.addFreshEntity(it);
            return it;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private Entity spawnArmorStandBillboard(ItemStack handItem, Vec3 pos) {
        try {
            // The stand is made invisible, so only the held item shows.
            ArmorStand as = EntityType.ARMOR_STAND.create(level);
            if (as == null) return null;
            as.setInvisible(true);
            as.setNoGravity(true);
            as.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
            as.setInvulnerable(true);
            as.setPos(pos);
            // The stack itself is handed over here, not a copy.
            as.setItemInHand(InteractionHand.MAIN_HAND, handItem);
            level.addFreshEntity(as);
            return as;
        } catch (Throwable ignored) {
            return null;
        }
    }

    // ---------------- celebration sprite ----------------

    private Optional<ItemStack> buildCelebrationSprite() {
        try {
            // getOptional is empty when no item is registered under that id, which makes this
            // method return empty.
            var spriteItem = BuiltInRegistries.ITEM
                    .getOptional(ResourceLocation.parse("pixelmon:sprite"))
                    .orElse(null);
            if (spriteItem == null) return Optional.empty();

            ItemStack s = new ItemStack(spriteItem);
            // Minimal NBT; tweak keys if your sprite item expects different fields
            CompoundTag tag = new CompoundTag();
            tag.putString("pokemon", "Eevee"); // or your species id
            tag.putString("pixelmon", "Eevee");
            // The tag is attached to the stack as its custom data component.
            s.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            return Optional.of(s);
        } catch (Throwable ignored) {
            return Optional.empty();
        }
    }

    private ItemStack fallbackPokeball() {
        var ball = BuiltInRegistries.ITEM
                .getOptional(ResourceLocation.parse("pixelmon:poke_ball"))
                .orElse(Items.POPPY);
        return new ItemStack(ball);
    }

    // ---------------- cleanup ----------------

    private void cleanup() {
        // Tracked entities that still resolve and are not already removed are discarded.
        for (int id : displayIds) {
            Entity e = level.getEntity(id);
            if (e != null && !e.isRemoved()) e.discard();
        }
        // With the lists cleared, a later animateDisplays call finds nothing to move.
        displayIds.clear();
        startPos.clear();
        endPos.clear();
    }

    // ---------------- utils ----------------

    private static float[] rgb(int hex) {
        // Splits a 0xRRGGBB int into channels scaled to 0..1, e.g. 0xFF8000 gives {1.0, about
        // 0.502, 0.0}.
        return new float[] {
                ((hex >> 16) & 0xFF) / 255f,
                ((hex >>  8) & 0xFF) / 255f,
                (hex & 0xFF) / 255f
        };
    }

    private static float lerp(float a, float b, float t) {
        // Linear blend: t = 0 gives a and t = 1 gives b.
        return a + (b - a) * t;
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        // The same blend per axis, e.g. a = (0,0,0), b = (0,2,0) and t = 0.875 give (0,1.75,0).
        return a.add(b.subtract(a).scale(t));
    }
}
