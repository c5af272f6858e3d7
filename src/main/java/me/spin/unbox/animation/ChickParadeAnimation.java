/*
 * Runs an egg-hatching effect at a block and then grants the owner's pending reward. start only
 * plays the opening sound. Each call to tick advances the counter by one: ticks 1–24 crack the
 * egg, tick 25 spawns six invisible stands wearing yellow wool, ticks 25–58 parade them in a
 * circle, tick 59 removes them, and tick 72 grants the reward and returns true. The chicks list
 * carries the spawned stands from the spawn step to the parade and removal steps.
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
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ChickParadeAnimation implements IBoosterAnimation {
    private static final int CRACK = 24;
    private static final int PARADE = 34;
    private static final int VANISH = 14;
    /**
     * 24 + 34 + 14 = 72 calls before tick reports completion.
     */
    private static final int TOTAL = CRACK + PARADE + VANISH;

    /**
     * Only the owner's UUID is kept, and the player is looked up again at the end.
     */
    private final UUID owner; private final ServerLevel level; private final BlockPos origin;
    private int tick = 0;
    private final List<ArmorStand> chicks = new ArrayList<>();

    public ChickParadeAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID(); this.level = level; this.origin = origin;
    }

    @Override public void start() {
        level.playSound(null, origin, SoundEvents.CHICKEN_EGG, SoundSource.PLAYERS, 0.9f, 1.1f);
    }

    @Override public boolean tick() {
        tick++;

        double cx = origin.getX() + 0.5, cy = origin.getY(), cz = origin.getZ() + 0.5;

        // Phase 1: egg cracks (snowball crumbs + occasional cluck)
        if (tick <= CRACK) {
            for (int i = 0; i < 6; i++) {
                // Six points 60 degrees apart on a 0.25-block ring.
                double a = 2 * Math.PI * i / 6.0;
                double r = 0.25;
                level.sendParticles(ParticleTypes.ITEM_SNOWBALL, cx + Math.cos(a)*r, cy + 0.9, cz + Math.sin(a)*r, 1, 0,0,0, 0);
            }
            if (tick % 8 == 0) level.playSound(null, origin, SoundEvents.CHICKEN_AMBIENT, SoundSource.PLAYERS, 0.7f, 1.6f);
        }

        // Phase 2: spawn wool chick entities and march around
        final int pStart = CRACK;
        // Runs once, at tick 25; the parade block below also runs in this same call and moves the
        // chicks from their 0.6 spawn radius out to 0.7.
        if (tick == pStart + 1) {
            for (int i = 0; i < 6; i++) {
                double a = 2 * Math.PI * i / 6.0;
                ArmorStand s = new ArmorStand(level, cx + Math.cos(a)*0.6, cy + 0.22, cz + Math.sin(a)*0.6);
                s.setInvisible(true); s.setNoGravity(true);
                s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
                s.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(Items.YELLOW_WOOL));
                level.addFreshEntity(s);
                chicks.add(s);
            }
            level.playSound(null, origin, SoundEvents.CHICKEN_AMBIENT, SoundSource.PLAYERS, 0.8f, 1.8f);
        }
        if (tick > pStart && tick <= pStart + PARADE) {
            // At tick 25 t is 0.15 radians; at tick 58 it is 5.1, a little under one full lap.
            double t = (tick - pStart) * 0.15; // speed factor
            for (int i = 0; i < chicks.size(); i++) {
                // Spacing comes from the list size, so the chicks stay evenly spread for any spawn
                // count.
                double base = 2 * Math.PI * i / chicks.size();
                double a = base + t; // walking around
                double r = 0.70;
                // Each chick's bob is offset by its index, so they don't rise and fall together.
                double y = cy + 0.22 + 0.05 * Math.sin(t * 2.0 + i); // bobbing
                chicks.get(i).setPos(cx + Math.cos(a)*r, y, cz + Math.sin(a)*r);
                level.sendParticles(ParticleTypes.CLOUD, cx + Math.cos(a)*r, y + 0.05, cz + Math.sin(a)*r, 1, 0, 0, 0, 0);
            }
        }

        // Phase 3: disperse (destroy) and fireworks
        final int vStart = CRACK + PARADE;
        // Runs once, at tick 59; ticks 60–71 only count toward TOTAL.
        if (tick == vStart + 1) {
            level.playSound(null, origin, SoundEvents.GENERIC_SMALL_FALL, SoundSource.PLAYERS, 0.7f, 1.6f);
            for (ArmorStand s : chicks) {
                level.sendParticles(ParticleTypes.POOF, s.getX(), s.getY()+0.05, s.getZ(), 1, 0.10, 0.05, 0.10, 0.0);
                s.discard();
            }
            chicks.clear();
        }

        if (tick >= TOTAL) {
            // little celebratory fireworks at the nest
            level.sendParticles(ParticleTypes.END_ROD, cx, cy + 1.0, cz, 6, 0.30, 0.15, 0.30, 0.0);
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            // Skipped when the owner is offline; true is returned either way.
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }
}
