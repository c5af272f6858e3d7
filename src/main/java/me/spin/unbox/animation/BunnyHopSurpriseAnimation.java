/*
 * Plays a bunny effect at a block: a bouncing chest with two ears, then circling carrots, then a
 * burst, before granting the pending reward. start() spawns three invisible marker armor stands: a
 * chest and two glass-pane ears. tick() advances a shared counter. For 24 ticks the stands bounce
 * together. On tick 25 six carrot item entities appear and orbit for 32 ticks. A 14-tick particle
 * pop follows. The carrots are tracked by entity id and resolved through the level on each tick,
 * so one that has vanished is skipped. At tick 70, cleanup discards everything, the owner is
 * rewarded if online, and tick() returns true.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Bunny Hop Surprise booster animation.
 */
public final class BunnyHopSurpriseAnimation implements IBoosterAnimation {
    // Timeline (ticks)
    private static final int EARS = 24;
    /**
     * With EARS these give TOTAL = 70 ticks. Changing any one shifts every later phase start.
     */
    private static final int CARROTS = 32;
    private static final int POP = 14;
    private static final int TOTAL = EARS + CARROTS + POP; // 70

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private int tick;

    private ArmorStand chest;
    private ArmorStand leftEar;
    private ArmorStand rightEar;
    /**
     * Entity ids, not references. Each id is looked up with level.getEntity whenever it is used.
     */
    private final List<Integer> carrotIds = new ArrayList<>();

    public BunnyHopSurpriseAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.22, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // The ears sit 0.35 to either side of the centre on the x axis. tick() moves them to 0.95
        // above the bounce height.
        leftEar = new ArmorStand(level, origin.getX() + 0.35, origin.getY() + 1.15, origin.getZ() + 0.5);
        leftEar.setInvisible(true);
        leftEar.setNoGravity(true);
        leftEar.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        leftEar.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.WHITE_STAINED_GLASS_PANE));
        level.addFreshEntity(leftEar);

        rightEar = new ArmorStand(level, origin.getX() - 0.35, origin.getY() + 1.15, origin.getZ() + 0.5);
        rightEar.setInvisible(true);
        rightEar.setNoGravity(true);
        rightEar.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        rightEar.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PINK_STAINED_GLASS_PANE));
        level.addFreshEntity(rightEar);

        level.playSound(null, origin, SoundEvents.RABBIT_AMBIENT, SoundSource.PLAYERS, 0.7f, 1.4f);
    }

    @Override
    public boolean tick() {
        tick++;
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        // The bounce ranges from 0.10 to 0.34 with a period of about 18 ticks; tick 1 gives about
        // 0.26. After tick 24 the stands stay where the last bounce left them.
        if (tick <= EARS) {
            double bounce = 0.22 + 0.12 * Math.sin(tick * 0.35);
            if (chest != null) chest.setPos(cx, cy + bounce, cz);
            if (leftEar != null) leftEar.setPos(cx + 0.35, cy + 0.95 + bounce, cz);
            if (rightEar != null) rightEar.setPos(cx - 0.35, cy + 0.95 + bounce, cz);
            level.sendParticles(ParticleTypes.CLOUD, cx, cy + 0.65, cz, 2, 0.25, 0.08, 0.25, 0.0);
            // The jump sound plays on ticks 8, 16 and 24.
            if (tick % 8 == 0) level.playSound(null, origin, SoundEvents.SLIME_JUMP, SoundSource.PLAYERS, 0.5f, 1.6f);
        }

        int hopStart = EARS;
        // The equality check spawns the carrots exactly once, on tick 25. The orbit block below
        // then positions them in the same tick.
        if (tick == hopStart + 1) {
            for (int i = 0; i < 6; i++) {
                ItemEntity it = new ItemEntity(level, cx, cy + 0.9, cz, new ItemStack(Items.CARROT));
                // Together these make the carrots impossible to pick up, free of despawning,
                // floating and invulnerable. They stay until cleanup discards them.
                it.setNeverPickUp();
                it.setUnlimitedLifetime();
                it.setNoGravity(true);
                it.setInvulnerable(true);
                level.addFreshEntity(it);
                carrotIds.add(it.getId());
            }
        }

        if (tick > hopStart && tick <= hopStart + CARROTS) {
            // The angle grows 0.15 rad per tick, reaching 4.8 rad after 32 ticks. That is less
            // than one full turn.
            double t = (tick - hopStart) * 0.15;
            for (int i = 0; i < carrotIds.size(); i++) {
                Entity e = level.getEntity(carrotIds.get(i));
                // A missing carrot is skipped. Its slot stays empty because spacing uses the list
                // size, not the number of carrots found.
                if (e == null) continue;
                // Six carrots are spaced π/3 apart on a radius of 1.0.
                double base = (Math.PI * 2.0 * i) / carrotIds.size();
                double a = base + t;
                double r = 1.0;
                double y = cy + 0.9 + 0.15 * Math.sin(t * 2.0 + i);
                e.setPos(cx + Math.cos(a) * r, y, cz + Math.sin(a) * r);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, e.getX(), e.getY() + 0.05, e.getZ(), 1, 0, 0, 0, 0.0);
            }
        }

        int popStart = EARS + CARROTS;
        // The pop sound plays once, on tick 57. The particles below run on ticks 57 through 70.
        if (tick == popStart + 1) level.playSound(null, origin, SoundEvents.GENERIC_SMALL_FALL, SoundSource.PLAYERS, 0.7f, 1.7f);
        if (tick > popStart && tick <= popStart + POP) level.sendParticles(ParticleTypes.END_ROD, cx, cy + 1.0, cz, 6, 0.3, 0.15, 0.3, 0.0);

        // Stands and carrots are removed before the reward is granted.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    private void cleanup() {
        if (chest != null) chest.discard();
        if (leftEar != null) leftEar.discard();
        if (rightEar != null) rightEar.discard();
        // The isRemoved check skips carrots that are already gone.
        for (int id : carrotIds) {
            Entity e = level.getEntity(id);
            if (e != null && !e.isRemoved()) e.discard();
        }
        carrotIds.clear();
    }
}
