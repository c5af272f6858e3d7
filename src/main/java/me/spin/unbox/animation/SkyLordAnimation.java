/*
 * Stages a 360-tick reveal in which a shiny Pixelmon Rayquaza, moved only by setPos, descends
 * toward a floating ender-chest armor stand. It circles the crate, lifts with it, and ends in a
 * burst before the owner's pending reward is granted. The constructor precomputes orbit points,
 * start() spawns both entities, and tick() advances one counter through four phases. The phases
 * are chained with else-if, so only one runs per call. If the creature is missing or no longer
 * alive, tick() ends the animation early without granting anything.
 */
package me.spin.unbox.animation;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.PokemonFactory;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.registries.PixelmonSpecies;
import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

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

public class SkyLordAnimation implements IBoosterAnimation {

    // Cinematic crate opening stages
    private static final int DESCENT = 100;    // descent
    private static final int CIRCLE = 140;     // circles around the crate
    private static final int ASCENT = 80;      // slow majestic rise with crate
    private static final int FINALE = 40;      // burst + reveal

    /**
     * 360 ticks in all; the phase boundaries fall at 100, 240, 320 and 360, each upper bound
     * inclusive.
     */
    private static final int TOTAL = DESCENT + CIRCLE + ASCENT + FINALE;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    /**
     * Null when the species does not resolve or spawning fails; tick() treats that as an immediate
     * end.
     */
    private PixelmonEntity rayquaza;
    /**
     * Set in start() and moved only during the ascent phase.
     */
    private ArmorStand crate;

    /**
     * 24 orbit points at 15-degree steps, 4 blocks from the block centre. Phase 2 uses only their
     * X and Z and computes its own height.
     */
    private final List<BlockPos> circlePoints = new ArrayList<>();

    private int tick;

    public SkyLordAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
        // Build a circular orbit path around origin
        for (int i = 0; i < 24; i++) {
            double angle = (Math.PI * 2 * i) / 24.0;
            double x = origin.getX() + 0.5 + Math.cos(angle) * 4.0;
            double z = origin.getZ() + 0.5 + Math.sin(angle) * 4.0;
            // The (int) cast truncates toward zero, so each stored point sits on a whole block
            // coordinate rather than at a block centre.
            circlePoints.add(new BlockPos((int) x, origin.getY() + 3, (int) z));
        }
    }

    @Override
    public void start() {
        // crate prop
        crate = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.2, origin.getZ() + 0.5);
        crate.setInvisible(true);
        crate.setNoGravity(true);
        crate.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        crate.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.ENDER_CHEST));
        level.addFreshEntity(crate);

        // Rayquaza descending
        Species rayquazaSpecies = PixelmonSpecies.RAYQUAZA.getValueUnsafe();
        // A null species skips the spawn entirely, leaving rayquaza null.
        if (rayquazaSpecies != null) {
            Pokemon pokemon = PokemonFactory.create(rayquazaSpecies);
            pokemon.setShiny(true);
            // Spawns 12 blocks above origin, the starting height of the descent phase.
            rayquaza = pokemon.getOrSpawnPixelmon(level, origin.getX() + 0.5, origin.getY() + 12.0, origin.getZ() + 0.5);
            if (rayquaza != null) {
                // With gravity and AI off, and with damage and despawning blocked, only the setPos
                // calls in tick() move the creature, and it lasts the whole show.
                rayquaza.setNoGravity(true);
                rayquaza.setInvulnerable(true);
                rayquaza.setSilent(false);
                rayquaza.setPersistenceRequired();
                rayquaza.setNoAi(true);
            }
        }

        level.playSound(null, origin.getX() + 0.5, origin.getY() + 8.0, origin.getZ() + 0.5,
                SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.2f, 0.8f);
    }

    @Override
    public boolean tick() {
        tick++;

        // Checked before any phase, so a creature that was never spawned or has been removed ends
        // the animation on this tick; no reward is granted on this path.
        if (rayquaza == null || !rayquaza.isAlive()) {
            cleanup();
            return true;
        }

        // Phase 1: Majestic descent (0-100)
        if (tick <= DESCENT) {
            // progress runs from 0.01 to 1, lowering the creature 0.07 blocks per tick from
            // Y+11.93 to Y+5 at tick 100.
            double progress = (double) tick / DESCENT;
            double currentY = origin.getY() + 12.0 - (progress * 7.0); // descend to Y+5
            rayquaza.setPos(origin.getX() + 0.5, currentY, origin.getZ() + 0.5);
            // Spins 2 degrees per tick during the descent.
            rayquaza.setYRot((tick * 2) % 360.0f);
            rayquaza.setYHeadRot(rayquaza.getYRot());

            // Descending effects
            level.sendParticles(ParticleTypes.CLOUD, rayquaza.getX(), rayquaza.getY() + 1.0, rayquaza.getZ(), 8, 1.2, 0.5, 1.2, 0.02);
            // Sparks and thunder on ticks 20, 40, 60, 80 and 100.
            if (tick % 20 == 0) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, rayquaza.getX(), rayquaza.getY(), rayquaza.getZ(), 15, 1.0, 1.0, 1.0, 0.1);
                level.playSound(null, rayquaza.getX(), rayquaza.getY(), rayquaza.getZ(),
                        SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.4f, 1.2f);
            }
        }

        // Phase 2: Gentle circling around crate (100-240)
        else if (tick <= DESCENT + CIRCLE) {
            double circleProgress = (double) (tick - DESCENT) / CIRCLE;
            // Multiplying by 72 (24 points × 3) and wrapping gives three laps. Tick 170 has
            // progress 0.5, giving index 36 % 24 = 12, the far side; tick 240 gives 72 % 24 = 0,
            // back at the start. The creature jumps from point to point rather than interpolating
            // between them.
            int pointIndex = (int) (circleProgress * circlePoints.size() * 3) % circlePoints.size(); // 3 full circles

            BlockPos targetPoint = circlePoints.get(pointIndex);
            double yOffset = Math.sin(circleProgress * Math.PI * 6) * 1.5; // gentle vertical bobbing
            // Three full sine periods over the phase, so the height swings between Y+3.5 and
            // Y+6.5.
            double targetY = origin.getY() + 5.0 + yOffset;

            rayquaza.setPos(targetPoint.getX(), targetY, targetPoint.getZ());

            // Face the crate
            double dx = (origin.getX() + 0.5) - rayquaza.getX();
            double dz = (origin.getZ() + 0.5) - rayquaza.getZ();
            // atan2(-dx, dz) converted to degrees matches Minecraft's yaw convention, where 0
            // faces +Z, so the creature turns toward the crate centre.
            float yaw = (float) (Math.atan2(-dx, dz) * 180.0 / Math.PI);
            rayquaza.setYRot(yaw);
            rayquaza.setYHeadRot(yaw);

            // Majestic circling effects
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, rayquaza.getX(), rayquaza.getY(), rayquaza.getZ(),
                    3, 0.3, 0.3, 0.3, 0.0);
            // crate is non-null here because start() sets it before spawning the creature, and the
            // check above ensures the creature exists.
            level.sendParticles(ParticleTypes.END_ROD, crate.getX(), crate.getY() + 0.5, crate.getZ(), 2, 0.2, 0.2, 0.2, 0.01);

            // Rare ominous roars
            if (tick % 35 == 0) {
                // Growls fall on ticks 105, 140, 175 and 210, the multiples of 35 within this
                // phase.
                level.playSound(null, rayquaza.getX(), rayquaza.getY(), rayquaza.getZ(),
                        SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.6f, 1.4f);
            }
        }

        // Phase 3: Slow majestic rise with crate (240-320)
        else if (tick <= DESCENT + CIRCLE + ASCENT) {
            // ascentProgress runs from 1/80 to 1: the creature rises from about Y+5.1 to Y+13 over
            // the block centre, while the crate climbs from about Y+0.25 to Y+4.2.
            double ascentProgress = (double) (tick - DESCENT - CIRCLE) / ASCENT;
            double targetY = origin.getY() + 5.0 + (ascentProgress * 8.0); // rise to Y+13
            double crateY = origin.getY() + 0.2 + (ascentProgress * 4.0); // crate rises about 4 blocks

            // Slow, controlled rise
            rayquaza.setPos(origin.getX() + 0.5, targetY, origin.getZ() + 0.5);
            crate.setPos(crate.getX(), crateY, crate.getZ());

            // Slow majestic rotation
            rayquaza.setYRot((tick * 4) % 360);
            rayquaza.setYHeadRot(rayquaza.getYRot());
            crate.setYRot((tick * 6) % 360);
            crate.setYHeadRot(crate.getYRot());

            // Subtle carrying effect - simple particle trail
            double steps = 10.0;
            // Because steps is a double, i runs from 0 through 10 inclusive, giving 11 points from
            // the creature down to the crate.
            for (int i = 0; i <= steps; i++) {
                double lerpY = rayquaza.getY() + (crate.getY() - rayquaza.getY()) * (i / steps);
                level.sendParticles(ParticleTypes.DRAGON_BREATH, rayquaza.getX(), lerpY, rayquaza.getZ(),
                        1, 0.1, 0.1, 0.1, 0.0);
            }

            // Majestic ascending effects
            if (tick % 15 == 0) {
                // Beacon sound on ticks 255, 270, 285, 300 and 315.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 6.0, origin.getZ() + 0.5,
                        SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.6f);
            }
        }

        // Phase 4: Cinematic finale (320-360)
        else if (tick <= TOTAL) {
            // Massive burst at peak height
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, origin.getX() + 0.5, origin.getY() + 8.0, origin.getZ() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
            level.sendParticles(ParticleTypes.DRAGON_BREATH, origin.getX() + 0.5, origin.getY() + 8.0, origin.getZ() + 0.5, 25, 2.0, 2.0, 2.0, 0.15);
            level.sendParticles(ParticleTypes.END_ROD, origin.getX() + 0.5, origin.getY() + 8.0, origin.getZ() + 0.5, 30, 1.5, 1.5, 1.5, 0.1);

            // The death sound plays once, on tick 321, while the bursts above repeat on every
            // finale tick.
            if (tick == DESCENT + CIRCLE + ASCENT + 1) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 8.0, origin.getZ() + 0.5,
                        SoundEvents.ENDER_DRAGON_DEATH, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }

        // Reached on tick 360: the entities are removed first, and the owner gets the reward only
        // when online.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(owner);
            if (player != null) {
                RewardService.grantPendingReward(player, origin);
            }
            return true;
        }
        return false;
    }

    /**
     * Nulling the fields makes a second call harmless and sends any later tick() down the
     * early-exit path.
     */
    private void cleanup() {
        if (rayquaza != null) {
            rayquaza.discard();
            rayquaza = null;
        }
        if (crate != null) {
            crate.discard();
            crate = null;
        }
    }
}
