/*
 * Runs the default unboxing effect over 80 ticks: a chest stand and four glowstone-dust stands
 * rise together and spin, then the four outer stands drift outward while a firework burst plays.
 * All five stands share one list with the chest stored first. The lift and spin phases treat every
 * stand alike, while the burst phase skips index 0 so only the corner stands move. When tick()
 * reaches the total, it discards the stands, grants the pending reward through RewardService if
 * the owner is online, and returns true.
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public class BoosterAnimation implements IBoosterAnimation {

    private static final int LIFT_TICKS = 20;
    private static final int SPIN_TICKS = 40;
    private static final int BURST_TICKS = 20;
    /**
     * 80 ticks: lift on ticks 1–20, spin on 21–60, burst on 61–80.
     */
    private static final int TOTAL_TICKS = LIFT_TICKS + SPIN_TICKS + BURST_TICKS;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    /**
     * The chest must stay at index 0, since the burst loop starts at index 1.
     */
    private final List<ArmorStand> stands = new ArrayList<>();
    private int tick = 0;

    public BoosterAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Booster chest in middle
        ArmorStand chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.1, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);
        stands.add(chest);

        // Sparks at the four corners
        for (int i = 0; i < 4; i++) {
            // i = 0..3 maps through i%2 for x and i/2 for z to (−0.6,−0.6), (0.6,−0.6), (−0.6,0.6)
            // and (0.6,0.6).
            double dx = (i % 2 == 0) ? -0.6 : 0.6;
            double dz = (i / 2 == 0) ? -0.6 : 0.6;
            ArmorStand spark = new ArmorStand(level, origin.getX() + 0.5 + dx, origin.getY() + 0.05, origin.getZ() + 0.5 + dz);
            spark.setInvisible(true);
            spark.setNoGravity(true);
            spark.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            spark.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GLOWSTONE_DUST));
            level.addFreshEntity(spark);
            stands.add(spark);
        }

        level.playSound(null, origin, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;

        if (tick <= LIFT_TICKS) {
            // The height is set, not added, so from tick 1 every stand shares the chest's height.
            // Tick 1 puts them at +0.145 above the block and tick 20 at +1.0.
            double lift = (tick / (double) LIFT_TICKS) * 0.9;
            for (ArmorStand s : stands) {
                s.setPos(s.getX(), origin.getY() + 0.1 + lift, s.getZ());
            }
            if (tick % 5 == 0) {
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, origin.getX() + 0.5, origin.getY() + 0.8, origin.getZ() + 0.5, 6, 0.15, 0.15, 0.15, 0);
            }
        }

        if (tick > LIFT_TICKS && tick <= LIFT_TICKS + SPIN_TICKS) {
            // 18 degrees per tick: tick 21 gives 18 and tick 60 gives 720, so the 40 spin ticks
            // make two full turns.
            float yRot = (tick - LIFT_TICKS) * 18.0f;
            for (ArmorStand s : stands) {
                s.setYRot(yRot);
                s.setYHeadRot(yRot);
            }
            if (tick % 8 == 0) {
                level.playSound(null, origin, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.5f, 1.5f);
            }
        }

        if (tick == LIFT_TICKS + SPIN_TICKS + 1) {
            level.playSound(null, origin, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 0.9f, 1.0f);
            level.sendParticles(ParticleTypes.FIREWORK, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5, 30, 0.3, 0.3, 0.3, 0.02);
        }

        if (tick > LIFT_TICKS + SPIN_TICKS && tick <= TOTAL_TICKS) {
            for (int i = 1; i < stands.size(); i++) {
                ArmorStand s = stands.get(i);
                // Horizontal unit vector from the centre to the stand; a corner stand gives about
                // (±0.707, 0, ±0.707).
                Vec3 dir = new Vec3(s.getX() - (origin.getX() + 0.5), 0, s.getZ() - (origin.getZ() + 0.5)).normalize();
                // Over the 20 burst ticks, each corner stand travels 1.2 blocks outward and rises
                // 0.4.
                s.setPos(s.getX() + dir.x * 0.06, s.getY() + 0.02, s.getZ() + dir.z * 0.06);
            }
            if (tick % 2 == 0) {
                level.sendParticles(ParticleTypes.END_ROD, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5, 6, 0.2, 0.2, 0.2, 0.01);
            }
        }

        if (tick >= TOTAL_TICKS) {
            cleanup();
            // Null if the owner has logged off. Cleanup has already run, so only the reward is
            // skipped.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            if (player != null) {
                RewardService.grantPendingReward(player, origin);
            }
            return true;
        }

        return false;
    }

    private void cleanup() {
        for (ArmorStand s : stands) {
            s.discard();
        }
        stands.clear();
    }
}
