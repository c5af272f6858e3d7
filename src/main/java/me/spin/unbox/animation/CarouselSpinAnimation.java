/*
 * Runs a timed carousel effect above a block. start() spawns a chest-headed marker armor stand and
 * four pane-headed stands. Each tick() call then advances one step through slow, faster and burst
 * phases, moving the ring with moveRing and sending particles and note sounds. start() must run
 * before tick(), since tick() only moves entities that start() created. When the counter reaches
 * TOTAL, cleanup() discards the spawned stands, the owner is looked up by UUID and given the
 * pending reward if online, and tick() returns true; earlier calls return false.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

public final class CarouselSpinAnimation implements IBoosterAnimation {
    /**
     * Phase lengths in ticks are 32 slow, 28 faster and 14 burst, so TOTAL is 74 and the phases
     * cover ticks 1–32, 33–60 and 61–74.
     */
    private static final int SLOW = 28 + 4;
    private static final int FASTER = 24 + 4;
    private static final int BURST = 14;
    private static final int TOTAL = SLOW + FASTER + BURST;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private int tick;

    /**
     * The chest is only moved during the faster phase; through the slow phase it stays at its
     * spawn height of 0.22 above the block.
     */
    private ArmorStand chest;
    private final List<ArmorStand> horses = new ArrayList<>();

    /**
     * The dust colour is given as RGB floats (1.0, 0.85, 0.25) at particle scale 1.0.
     */
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.25f), 1.0f);

    public CarouselSpinAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Chest that whirls
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.22, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // 4 "horses" (armor stands with colorful heads)
        Item[] panes = {
            Items.WHITE_STAINED_GLASS_PANE,
            Items.LIGHT_BLUE_STAINED_GLASS_PANE,
            Items.LIME_STAINED_GLASS_PANE,
            Items.PINK_STAINED_GLASS_PANE
        };
        for (int i = 0; i < 4; i++) {
            // Stands are placed a quarter turn apart at radius 1.0, the same angles and radius
            // moveRing uses at t = 0, so the first slow tick shifts them only slightly.
            double a = (Math.PI * 2) * (i / 4.0);
            ArmorStand s = new ArmorStand(level, origin.getX() + 0.5 + Math.cos(a) * 1.0, origin.getY() + 0.95, origin.getZ() + 0.5 + Math.sin(a) * 1.0);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(panes[i]));
            level.addFreshEntity(s);
            horses.add(s);
        }

        level.playSound(null, origin, SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS, 0.75f, 1.8f);
    }

    @Override
    public boolean tick() {
        // The counter is incremented first, so the first tick() call runs with tick = 1.
        tick++;
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        // Slow waltz
        if (tick <= SLOW) {
            // The ring angle advances 0.06 radians per tick and reaches 1.92 at tick 32.
            double t = tick * 0.06;
            moveRing(horses, cx, cy, cz, 1.0, t);
            level.sendParticles(ParticleTypes.NOTE, cx, cy + 1.2, cz, 1, 0.2, 0.1, 0.2, 0.0);
            // The bell sounds on ticks 10, 20 and 30.
            if (tick % 10 == 0) {
                level.playSound(null, origin, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.6f, 1.9f);
            }
        }

        // Faster round
        if (tick > SLOW && tick <= SLOW + FASTER) {
            // The 1.92 offset continues from the slow phase's final angle, and the step rises to
            // 0.14 radians per tick: tick 33 gives 2.06 and tick 60 gives 5.84.
            double t = (tick - SLOW) * 0.14 + 1.92;
            moveRing(horses, cx, cy, cz, 1.05, t);
            // Chest whirls and bobs
            if (chest != null) {
                // The chest bobs 0.05 above or below 0.22 at a slower rate than the ring angle;
                // for example, t = 2.06 gives about 0.22 + 0.05·sin(1.44) ≈ 0.27.
                double y = cy + 0.22 + 0.05 * Math.sin(t * 0.7);
                chest.setPos(cx, y, cz);
                level.sendParticles(GOLD, cx, y + 0.25, cz, 2, 0.12, 0.06, 0.12, 0.0);
            }
            // The flute sounds on ticks 40, 48 and 56.
            if (tick % 8 == 0) {
                level.playSound(null, origin, SoundEvents.NOTE_BLOCK_FLUTE.value(), SoundSource.PLAYERS, 0.6f, 1.7f);
            }
        }

        // Burst
        if (tick == SLOW + FASTER + 1) {
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 1.1, cz, 1, 0, 0, 0, 0);
        }

        if (tick > SLOW + FASTER && tick <= TOTAL) {
            // Particles around chest to imply activated boosters
            level.sendParticles(ParticleTypes.END_ROD, cx, cy + 1.0, cz, 8, 0.35, 0.2, 0.35, 0.0);
        }

        // Cleanup runs before the reward lookup, so the stands are removed even when the owner is
        // offline and nothing is granted.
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

    /**
     * Spreads the list evenly around the centre, 2π / size apart, and rotates every stand by t.
     * Each stand gets its own bob of ±0.08 around 0.95 because its index offsets the sine phase.
     */
    private void moveRing(List<ArmorStand> list, double cx, double cy, double cz, double r, double t) {
        for (int i = 0; i < list.size(); i++) {
            double base = (Math.PI * 2) * i / list.size();
            double a = base + t;
            double y = cy + 0.95 + 0.08 * Math.sin(t * 1.2 + i);
            list.get(i).setPos(cx + Math.cos(a) * r, y, cz + Math.sin(a) * r);
        }
    }

    private void cleanup() {
        if (chest != null) chest.discard();
        // The list is cleared after discarding, so a repeated cleanup does not touch the same
        // stands again.
        for (ArmorStand s : horses) if (s != null) s.discard();
        horses.clear();
    }
}
