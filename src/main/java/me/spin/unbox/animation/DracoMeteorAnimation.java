/*
 * Plays a 60-tick particle-only sequence at a block and then grants the owner's pending reward. No
 * entities are spawned, so there is nothing to clean up. start() only plays a sound. Each tick()
 * call advances a counter through rain, impact and aftermath windows, and the call returns true on
 * tick 60.
 */
package me.spin.unbox.animation;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class DracoMeteorAnimation implements IBoosterAnimation {
    /**
     * Ticks 1–34 are rain, 35–48 are impact and 49–60 are aftermath, with TOTAL computed as 60.
     */
    private static final int RAIN = 34, IMPACT = 14, AFTER = 12, TOTAL = RAIN + IMPACT + AFTER;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private int tick;

    public DracoMeteorAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        level.playSound(null, origin, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.7f, 0.6f);
    }

    @Override
    public boolean tick() {
        tick++;
        double cx = origin.getX() + 0.5, cy = origin.getY(), cz = origin.getZ() + 0.5;

        if (tick <= RAIN) {
            // Four random drop points are chosen per tick inside a 3.6-block square centred on the
            // block, and each point gets lava drip with flame just below.
            for (int i = 0; i < 4; i++) {
                double ox = ThreadLocalRandom.current().nextDouble(-1.8, 1.8);
                double oz = ThreadLocalRandom.current().nextDouble(-1.8, 1.8);
                level.sendParticles(ParticleTypes.FALLING_LAVA, cx + ox, cy + 2.8, cz + oz, 1, 0.02, 0.0, 0.02, 0.0);
                level.sendParticles(ParticleTypes.FLAME, cx + ox, cy + 2.6, cz + oz, 1, 0.02, 0.0, 0.02, 0.0);
            }
            // This fires on ticks 8, 16, 24 and 32.
            if (tick % 8 == 0)
                level.playSound(null, origin, SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 0.5f, 1.3f);
        }
        // The one-off flash and explosion land on the first impact tick, tick 35, alongside that
        // tick's lava and smoke.
        if (tick == RAIN + 1) {
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 0.9, cz, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.EXPLOSION, cx, cy + 0.9, cz, 2, 0.2, 0.2, 0.2, 0.0);
        }
        if (tick > RAIN && tick <= RAIN + IMPACT) {
            level.sendParticles(ParticleTypes.LAVA, cx, cy + 0.9, cz, 6, 0.35, 0.12, 0.35, 0.0);
            level.sendParticles(ParticleTypes.SMOKE, cx, cy + 0.9, cz, 10, 0.35, 0.12, 0.35, 0.0);
        }
        if (tick > RAIN + IMPACT && tick <= RAIN + IMPACT + AFTER) {
            level.sendParticles(ParticleTypes.ASH, cx, cy + 0.9, cz, 6, 0.3, 0.1, 0.3, 0.0);
            level.sendParticles(ParticleTypes.SMALL_FLAME, cx, cy + 0.9, cz, 4, 0.2, 0.1, 0.2, 0.0);
        }
        // The reward is granted only if the owner is online, looked up by the saved UUID.
        if (tick >= TOTAL) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }
}
