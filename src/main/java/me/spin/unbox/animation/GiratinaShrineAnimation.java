/*
 * Plays a particle-only shrine effect above a block and, when it ends, calls RewardService to
 * grant the owner's pending reward. The constructor keeps the owner's UUID, the level and the
 * position. start spawns nothing, so tick alone drives every phase from a counter it raises by one
 * per call. Each call chooses its particles by the window the counter is in, and returns true on
 * the final tick and false before it.
 */
package me.spin.unbox.animation;

import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.joml.Vector3f;

/** Giratina shrine. Black smoke, rising souls and soul flames, then a flash. ~4s. */
public final class GiratinaShrineAnimation implements IBoosterAnimation {

    private static final int GLOOM  = 40;
    private static final int SOULS  = 24;
    private static final int PEAK   = 16;
    /**
     * Windows by tick: gloom on 1–40, souls on 41–64, and the flash on 65 only. Ticks 66–80 emit
     * nothing, and tick 80 ends the run.
     */
    private static final int TOTAL  = GLOOM + SOULS + PEAK; // 80 ticks = 4s

    private static final DustParticleOptions BLACK =
            new DustParticleOptions(new Vector3f(0.03f, 0.03f, 0.05f), 1.0f);

    /**
     * Only the UUID is kept, so the player is looked up again at the end. If they are offline the
     * lookup gives null and grantPendingReward is not called.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private int tick;

    public GiratinaShrineAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() { /* nothing spawned; atmosphere is particle-driven */ }

    @Override
    public boolean tick() {
        tick++;
        // X and Z are shifted by 0.5 to centre on the block, while Y stays at its base.
        double cx = origin.getX() + 0.5, cy = origin.getY(), cz = origin.getZ() + 0.5;

        if (tick <= GLOOM) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE,
                    cx, cy + 0.9, cz, 8, 0.4, 0.2, 0.4, 0.0);
            // Twenty single dust particles per tick, each placed by hand within ±0.3 of the centre
            // horizontally and ±0.15 vertically. Zero spread keeps each one exactly there.
            for (int i = 0; i < 20; i++) {
                level.sendParticles(BLACK,
                        cx + (Math.random() - 0.5) * 0.6,
                        cy + 0.9 + (Math.random() - 0.5) * 0.3,
                        cz + (Math.random() - 0.5) * 0.6, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }

        int soulsStart = GLOOM;
        if (tick > soulsStart && tick <= soulsStart + SOULS) {
            level.sendParticles(ParticleTypes.SOUL, cx, cy + 0.9, cz, 6, 0.25, 0.15, 0.25, 0.0);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, cx, cy + 1.0, cz, 6, 0.25, 0.15, 0.25, 0.0);
        }

        int peakStart = GLOOM + SOULS;
        if (tick == peakStart + 1) {
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 1.1, cz, 1, 0.0, 0.0, 0.0, 0.0);
        }

        if (tick >= TOTAL) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }
}
