/*
 * Stages an amethyst ring around a rising chest. start() spawns a chest-headed marker armor stand
 * and ringCount shard stands set below the block, and each tick() call advances one step through
 * intro, orbit and finale phases. The intro lifts everything, the orbit spins the shards around
 * the turning chest with chime pulses, and the finale pulls the shards to a point above the chest
 * while fireworks burst. start() must run before tick(), because tick() uses the chest without a
 * null check. At TOTAL the stands are discarded, an online owner gets the pending reward, and
 * tick() returns true.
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

public class CelestialArenaAnimation implements IBoosterAnimation {
    // Phases (ticks)
    private static final int INTRO = 6 + 4 + 6 + 6; // spawn + rise + readiness
    private static final int ORBIT = 48; // orbit motion + chime pulses
    private static final int FINALE = 20 + 10; // crack open + loot pop
    /**
     * 22 + 48 + 30 gives TOTAL = 100: the intro runs on ticks 1–22, the orbit on 23–70 and the
     * finale on 71–100.
     */
    private static final int TOTAL = INTRO + ORBIT + FINALE;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    private final List<ArmorStand> ring = new ArrayList<>();

    private int tick = 0;
    /**
     * The orbit spacing also divides by this count, so it must match the number of shards start()
     * adds.
     */
    private final int ringCount = 12; // amethyst shards count

    public CelestialArenaAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // spawn chest at origin
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.15, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // build ring of shards as armor stands
        for (int i = 0; i < ringCount; i++) {
            double angle = (Math.PI * 2) * i / ringCount;
            double r = 1.25;
            double x = origin.getX() + 0.5 + Math.cos(angle) * r;
            double z = origin.getZ() + 0.5 + Math.sin(angle) * r;
            // Shards start 0.20 below the block's base, so the intro's full lift of 0.9 brings
            // them to 0.70, the height the orbit phase starts from.
            ArmorStand shard = new ArmorStand(level, x, origin.getY() - 0.20, z);
            shard.setInvisible(true);
            shard.setNoGravity(true);
            shard.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            shard.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.AMETHYST_SHARD));
            level.addFreshEntity(shard);
            ring.add(shard);
        }

        // intro sounds
        level.playSound(null, origin, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8f, 1.0f);
        level.playSound(null, origin, SoundEvents.AMETHYST_CLUSTER_HIT, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;


        // Phase 1: Intro lift
        if (tick <= INTRO) {
            // The lift reaches the full 0.9 at tick 22; for example, tick 11 gives 0.45. The chest
            // rises by only half of this, ending 0.45 higher.
            double lift = (tick / (double) INTRO) * 0.9; // rise up to ~0.9 above base
            // chest rises
            chest.setPos(chest.getX(), origin.getY() + 0.15 + lift * 0.5, chest.getZ());
            // ring rises
            for (ArmorStand s : ring) {
                // Ending at base + 0.70 matches the orbit phase's centre height, so the shards do
                // not jump at the handoff.
                s.setPos(s.getX(), origin.getY() - 0.20 + lift, s.getZ());
            }
            // magical particles
            if (tick % 3 == 0) {
                level.sendParticles(ParticleTypes.ENCHANT, origin.getX() + 0.5, origin.getY() + 0.9, origin.getZ() + 0.5,
                        16, 0.6, 0.2, 0.6, 0.0);
            }
        }

        // Phase 2: Orbit + pulse
        if (tick > INTRO && tick <= INTRO + ORBIT) {
            // t runs from 1 to 48; at 0.18 radians per tick the ring turns 8.64 radians in total,
            // about 1.4 revolutions.
            float t = tick - INTRO;
            double omega = 0.18; // radians per tick
            for (int i = 0; i < ring.size(); i++) {
                ArmorStand s = ring.get(i);
                // Uses ringCount rather than ring.size(); these give the same 30° spacing because
                // start() adds exactly ringCount shards.
                double base = (Math.PI * 2) * i / ringCount;
                double angle = base + t * omega;
                double r = 1.25 + 0.05 * Math.sin(t * 0.3 + i);
                double y = origin.getY() + 0.70 + 0.12 * Math.sin(t * 0.25 + i);
                double x = origin.getX() + 0.5 + Math.cos(angle) * r;
                double z = origin.getZ() + 0.5 + Math.sin(angle) * r;
                s.setPos(x, y, z);
                // Each shard faces along its orbit angle, and the head rotation is copied because
                // the head slot is what carries the shard item.
                s.setYRot((float) Math.toDegrees(angle));
                s.setYHeadRot(s.getYRot());
            }
            // chest gently spins
            chest.setYRot((t * 12f) % 360f);
            // The head rotation follows the chest's yaw, which advances 12° per tick and wraps to
            // 0 every 30 ticks.
            chest.setYHeadRot(chest.getYRot());
            // pulse sound every 8 ticks
            if (tick % 8 == 0) {
                // Chimes fall on ticks 24, 32, 40, 48, 56 and 64.
                level.playSound(null, origin, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.5f, 1.5f);
            }
            // center particles
            if (tick % 4 == 0) {
                level.sendParticles(ParticleTypes.END_ROD, origin.getX() + 0.5, origin.getY() + 1.3, origin.getZ() + 0.5,
                        6, 0.25, 0.25, 0.25, 0.01);
            }
        }

        // Phase 3: Finale: converge and pop
        if (tick == INTRO + ORBIT + 1) {
            // crack open start
            level.playSound(null, origin, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.PLAYERS, 0.75f, 1.2f);
        }

        if (tick > INTRO + ORBIT && tick <= TOTAL) {
            // The phase runs from 1/30 at tick 71 up to exactly 1 at tick 100.
            double phase = (tick - (INTRO + ORBIT)) / (double) FINALE; // 0..1
            // Shards converge above the chest
            for (int i = 0; i < ring.size(); i++) {
                ArmorStand s = ring.get(i);
                // move toward the point above the chest
                double ix = s.getX(); double iy = s.getY(); double iz = s.getZ();
                double tx = origin.getX() + 0.5; double ty = origin.getY() + 1.2; double tz = origin.getZ() + 0.5;
                double a = phase * phase * phase; // ease in
                // Each shard moves a fraction of its remaining distance from its current position,
                // so the motion compounds. For example, tick 85 gives phase 0.5 and a = 0.125,
                // closing 12.5% of the gap. At tick 100, a = 1 puts every shard exactly on the
                // target.
                s.setPos(ix + (tx - ix) * a, iy + (ty - iy) * a, iz + (tz - iz) * a);
            }
            // final burst particles
            level.sendParticles(ParticleTypes.FIREWORK, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5,
                    24, 0.35, 0.35, 0.35, 0.02);
        }

        if (tick >= TOTAL) {
            // cleanup visuals
            cleanup();
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            if (player != null) {
                RewardService.grantPendingReward(player, origin);
            }
            return true;
        }
        return false;
    }

    private void cleanup() {
        if (chest != null) {
            chest.discard();
        }
        // There is no null check here; every entry in the ring came from start().
        for (ArmorStand s : ring) s.discard();
        ring.clear();
    }
}
