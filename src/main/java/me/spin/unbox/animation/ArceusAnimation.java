/*
 * Plays a 400-tick scripted show of armor stands and particles around an origin block, then calls
 * RewardService for the owner. start spawns a central stand two blocks below origin and three ring
 * stands, and it must run before tick, which reads the central stand. Each tick call advances a
 * counter and runs the phase that owns that count. In order, the central stand rises, sixteen
 * shards spread out while the rings orbit, eighteen plates orbit and the centre turns visible, and
 * then everything closes in with a final burst. On tick 400 all stands are discarded and, if the
 * owner is online, the reward call is made.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

public class ArceusAnimation implements IBoosterAnimation {

    // Animation timings
    private static final int COSMIC_EMERGENCE = 80;    // Arceus emerging from the cosmic void
    private static final int REALITY_WARP = 100;      // Reality warping and shaping
    private static final int DIVINE_MANIFESTATION = 120;  // Divine plates and power activation
    private static final int ALPHA_OMEGA = 100;       // Ultimate transformation
    /**
     * The sum is 80 + 100 + 120 + 100 = 400 ticks. The phases cover ticks 1–80, 81–180, 181–300
     * and 301–400, and tick 400 both runs the last phase and ends the show.
     */
    private static final int TOTAL = COSMIC_EMERGENCE + REALITY_WARP + DIVINE_MANIFESTATION + ALPHA_OMEGA;

    /**
     * Kept as a UUID rather than the player object, so the player is looked up again at the end;
     * if they have left, that lookup gives null and no reward call is made.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    /**
     * Drives the random particle positions and colour picks; it is unseeded, so each run scatters
     * differently.
     */
    private final Random rng = new Random();

    // Main entities
    private ArmorStand arceus;
    /**
     * Rings are created in start, shards on tick 81 and plates on tick 181; cleanup discards and
     * empties all three lists.
     */
    private final List<ArmorStand> cosmicRings = new ArrayList<>();
    private final List<ArmorStand> realityShards = new ArrayList<>();
    private final List<ArmorStand> divinePlates = new ArrayList<>();

    // Animation state
    private int tick;
    /**
     * Together with the tick == 81 check, ensures the sixteen shards are spawned once.
     */
    private boolean hasRealityFractured = false;

    // Particle effects
    private final DustParticleOptions[] divineColors = {
            new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.0f), // Red
            new DustParticleOptions(new Vector3f(1.0f, 0.5f, 0.0f), 1.0f), // Orange
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 0.0f), 1.0f), // Yellow
            new DustParticleOptions(new Vector3f(0.0f, 1.0f, 0.0f), 1.0f), // Green
            new DustParticleOptions(new Vector3f(0.0f, 0.0f, 1.0f), 1.0f), // Blue
            new DustParticleOptions(new Vector3f(0.29f, 0.0f, 0.51f), 1.0f), // Indigo
            new DustParticleOptions(new Vector3f(0.58f, 0.0f, 0.83f), 1.0f)  // Violet
    };

    public ArceusAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Spawn the main Arceus entity (nether star head as a placeholder)
        arceus = new ArmorStand(level, origin.getX() + 0.5, origin.getY() - 2, origin.getZ() + 0.5);
        // Starts hidden two blocks below origin; the emergence phase lifts it, and it is made
        // visible only after tick 240.
        arceus.setInvisible(true);
        arceus.setNoGravity(true);
        arceus.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        arceus.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.NETHER_STAR)); // Placeholder
        arceus.setCustomNameVisible(true);
        level.addFreshEntity(arceus);

        // Spawn cosmic rings
        for (int i = 0; i < 3; i++) {
            // Rings are placed at origin here and first move on tick 81, when the warp phase
            // starts positioning them.
            ArmorStand ring = new ArmorStand(level, origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
            ring.setInvisible(true);
            ring.setNoGravity(true);
            ring.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            ring.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.END_ROD)); // Placeholder
            level.addFreshEntity(ring);
            cosmicRings.add(ring);
        }

        // Opening sound
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.6, origin.getZ() + 0.5,
                SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0f, 0.7f);

        // Initial cosmic particles
        for (int i = 0; i < 100; i++) {
            // 100 particles at a random angle, a radius of 0–2 and a height of 0–2 form a loose
            // cylinder of random colours above origin.
            double angle = rng.nextDouble() * Math.PI * 2;
            double radius = rng.nextDouble() * 2.0;
            double height = rng.nextDouble() * 2.0;
            double x = origin.getX() + 0.5 + Math.cos(angle) * radius;
            double z = origin.getZ() + 0.5 + Math.sin(angle) * radius;
            double y = origin.getY() + height;

            DustParticleOptions color = divineColors[rng.nextInt(divineColors.length)];
            level.sendParticles(color, x, y, z, 1, 0, 0, 0, 0.1);
        }
    }

    @Override
    public boolean tick() {
        // The counter starts at 0, so the first call works on tick 1, and every phase check below
        // compares against this incremented value.
        this.tick++;

        // COSMIC EMERGENCE - Arceus rises from the void
        if (tick <= COSMIC_EMERGENCE) {
            // progress runs from 1/80 to 1.0. For example, tick 40 gives 0.5, so the stand sits at
            // origin Y - 2 + 2 = origin Y; at tick 80 it reaches origin Y + 2, where it stays for
            // the rest of the show.
            double progress = tick / (double) COSMIC_EMERGENCE;

            // Rise from below
            double height = origin.getY() - 2 + (4 * progress);
            arceus.setPos(arceus.getX(), height, arceus.getZ());

            // Cosmic spiral particles
            int spiralPoints = 12;
            for (int i = 0; i < spiralPoints; i++) {
                // Twelve points sit 30 degrees apart. Adding progress × 4π turns the whole spiral
                // twice over the phase while its radius widens from near 0 to 2.
                double angle = (2 * Math.PI * i / spiralPoints) + (progress * Math.PI * 4);
                double radius = 2.0 * progress;
                double x = origin.getX() + 0.5 + Math.cos(angle) * radius;
                double z = origin.getZ() + 0.5 + Math.sin(angle) * radius;
                double y = origin.getY() + 1.0;

                // i % 7 cycles through the seven colours, so points 7–11 reuse the first five.
                DustParticleOptions color = divineColors[i % divineColors.length];
                level.sendParticles(color, x, y, z, 1, 0, 0.1, 0, 0.05);
            }

            // Reality tears
            if (tick % 10 == 0) {
                // Fires on ticks 10, 20, … 80, eight flashes in all.
                level.sendParticles(ParticleTypes.FLASH,
                        origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        1, 0, 0, 0, 0);
            }
        }

        // REALITY WARP - Shaping the world
        if (tick > COSMIC_EMERGENCE && tick <= COSMIC_EMERGENCE + REALITY_WARP) {
            // progress runs from 0.01 at tick 81 to 1.0 at tick 180.
            double progress = (tick - COSMIC_EMERGENCE) / (double) REALITY_WARP;

            // Fracture reality
            if (!hasRealityFractured && tick == COSMIC_EMERGENCE + 1) {
                // Runs only on tick 81, the first tick of this phase, so all 16 shards and all 16
                // glass sounds come in that single tick.
                hasRealityFractured = true;
                // Create reality shards floating around
                for (int i = 0; i < 16; i++) {
                    ArmorStand shard = new ArmorStand(level,
                            origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5);
                    shard.setInvisible(true);
                    shard.setNoGravity(true);
                    shard.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
                    shard.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PRISMARINE_SHARD));
                    level.addFreshEntity(shard);
                    realityShards.add(shard);

                    // Glass breaking sound for reality shards
                    level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                            SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.5f, 1.5f);
                }
            }

            // Animate reality shards
            for (int i = 0; i < realityShards.size(); i++) {
                ArmorStand shard = realityShards.get(i);
                // Shards sit 22.5 degrees apart (360 / 16) and keep their bearing. Their radius
                // grows from 0.03 to 3.0, and the sine makes each one bob ±0.5 around height 1,
                // offset by its index.
                double angle = (2 * Math.PI * i / realityShards.size());
                double radius = 3.0 * progress;
                double height = 1.0 + Math.sin(progress * Math.PI * 2 + i) * 0.5;

                double x = origin.getX() + 0.5 + Math.cos(angle) * radius;
                double z = origin.getZ() + 0.5 + Math.sin(angle) * radius;
                double y = origin.getY() + height;

                shard.setPos(x, y, z);
                // Spins the stand 8 degrees per tick, wrapped into 0–359.
                shard.setYRot((tick * 8) % 360);

                // Reality distortion particles
                DustParticleOptions color = divineColors[i % divineColors.length];
                level.sendParticles(color, x, y, z, 1, 0, 0, 0, 0.05);
            }

            // Cosmic ring expansion
            for (int i = 0; i < cosmicRings.size(); i++) {
                ArmorStand ring = cosmicRings.get(i);
                double angle = (2 * Math.PI * i / cosmicRings.size()) + (progress * Math.PI * 2);
                // Three rings at radii 1.5, 2.0 and 2.5 sit 120 degrees apart and make one full
                // turn together over the 100 ticks.
                double radius = 1.5 + (i * 0.5);

                double x = origin.getX() + 0.5 + Math.cos(angle) * radius;
                double z = origin.getZ() + 0.5 + Math.sin(angle) * radius;
                double y = origin.getY() + 1.0 + Math.sin(progress * Math.PI * 4 + i) * 0.3;

                ring.setPos(x, y, z);
                ring.setYRot((tick * 12) % 360);

                level.sendParticles(ParticleTypes.END_ROD, x, y, z, 2, 0.1, 0.1, 0.1, 0.02);
            }

            // Power surge effects
            if (tick % 30 == 0) {
                // Within ticks 81–180 this runs on ticks 90, 120, 150 and 180.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.8f, 0.5f);

                // Reality flash
                level.sendParticles(ParticleTypes.FLASH,
                        origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        1, 0, 0, 0, 0);

                // Cosmic pulse
                for (int i = 0; i < 360; i += 15) {
                    // 24 points sit every 15 degrees on a circle of radius 4. i / 60 gives 0–5, so
                    // each 60-degree arc takes one of the first six colours; for example, i = 135
                    // uses index 2.
                    double angle = Math.toRadians(i);
                    double x = origin.getX() + 0.5 + Math.cos(angle) * 4.0;
                    double z = origin.getZ() + 0.5 + Math.sin(angle) * 4.0;

                    DustParticleOptions color = divineColors[(i / 60) % divineColors.length];
                    level.sendParticles(color, x, origin.getY() + 1.0, z, 5, 0, 0, 0, 0);
                }
            }
        }

        // DIVINE MANIFESTATION - The plates appear
        if (tick > COSMIC_EMERGENCE + REALITY_WARP && tick <= COSMIC_EMERGENCE + REALITY_WARP + DIVINE_MANIFESTATION) {
            // progress runs from 1/120 at tick 181 to 1.0 at tick 300.
            double progress = (tick - COSMIC_EMERGENCE - REALITY_WARP) / (double) DIVINE_MANIFESTATION;

            // Create divine plates
            if (divinePlates.isEmpty() && tick == COSMIC_EMERGENCE + REALITY_WARP + 1) {
                // Spawn 18 plates in orbital formation
                for (int i = 0; i < 18; i++) {
                    // Both conditions hold only on tick 181, so the plates are spawned once.
                    ArmorStand plate = new ArmorStand(level,
                            origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5);
                    plate.setInvisible(true);
                    plate.setNoGravity(true);
                    plate.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
                    plate.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GLOWSTONE_DUST)); // Placeholder
                    level.addFreshEntity(plate);
                    divinePlates.add(plate);
                }
            }

            // Orbit the plates
            for (int i = 0; i < divinePlates.size(); i++) {
                ArmorStand plate = divinePlates.get(i);
                // Each of the 18 plates keeps a fixed bearing 20 degrees from the next. Only its
                // radius (0.5 to 3.5) and height (0.2 to 1.8 above origin) swing, and the index
                // offsets keep neighbouring plates out of step.
                double baseAngle = (2 * Math.PI * i / divinePlates.size());
                double radius = 2.0 + Math.sin(progress * Math.PI * 2 + i * 0.3) * 1.5;
                double height = 1.0 + Math.cos(progress * Math.PI * 3 + i * 0.2) * 0.8;

                double x = origin.getX() + 0.5 + Math.cos(baseAngle) * radius;
                double z = origin.getZ() + 0.5 + Math.sin(baseAngle) * radius;
                double y = origin.getY() + height;

                plate.setPos(x, y, z);
                // i × 20 staggers each plate's facing, and the sum is wrapped into 0–359.
                plate.setYRot((tick * 10 + i * 20) % 360);

                // Plate trail
                DustParticleOptions color = divineColors[i % divineColors.length];
                // Uses the same i % 7 colour that the plate keeps in the final phase, where
                // indexOf recovers i.
                level.sendParticles(color, x, y, z, 2, 0.1, 0.1, 0.1, 0.05);
            }

            // Divine power activation
            if (tick % 15 == 0) {
                // Runs on ticks 195, 210, … 300, eight pulses in this phase.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0f, 1.0f);

                // Divine aura expansion
                int points = 100;
                for (int i = 0; i < points; i++) {
                    // Taking phi as acos(2u − 1), with u uniform, spreads the points evenly over
                    // the sphere's surface instead of bunching them at the poles.
                    double phi = Math.acos(2.0 * rng.nextDouble() - 1.0);
                    double theta = 2.0 * Math.PI * rng.nextDouble();
                    double radius = 3.0;

                    double x = origin.getX() + 0.5 + radius * Math.sin(phi) * Math.cos(theta);
                    double y = origin.getY() + 1.0 + radius * Math.cos(phi);
                    double z = origin.getZ() + 0.5 + radius * Math.sin(phi) * Math.sin(theta);

                    DustParticleOptions color = divineColors[rng.nextInt(divineColors.length)];
                    level.sendParticles(color, x, y, z, 1, 0, 0, 0, 0.1);
                }
            }

            // Make Arceus fully visible
            if (progress > 0.5) {
                // True from tick 241 (progress 61/120 ≈ 0.51); the call repeats on every later
                // tick of the phase with no further change.
                arceus.setInvisible(false);
            }
        }

        // ALPHA/OMEGA - Ultimate transformation
        if (tick > COSMIC_EMERGENCE + REALITY_WARP + DIVINE_MANIFESTATION && tick <= TOTAL) {
            // progress runs from 0.01 at tick 301 to 1.0 at tick 400.
            double progress = (tick - COSMIC_EMERGENCE - REALITY_WARP - DIVINE_MANIFESTATION) / (double) ALPHA_OMEGA;

            // Convergence - all elements come together
            if (tick % 5 == 0) {
                // Converge to Arceus
                int spiralPoints = 24;
                for (int i = 0; i < spiralPoints; i++) {
                    double angle = 2 * Math.PI * i / spiralPoints;
                    // A ring of 24 points shrinks and climbs on every fifth tick (305, 310, …
                    // 400). At tick 350, progress 0.5 gives radius 2.5 and height 1.5; at tick 400
                    // it collapses to a point 3 blocks above origin.
                    double radius = 5.0 * (1.0 - progress);
                    double height = 3.0 * progress;

                    double x = origin.getX() + 0.5 + Math.cos(angle) * radius;
                    double z = origin.getZ() + 0.5 + Math.sin(angle) * radius;
                    double y = origin.getY() + height;

                    DustParticleOptions color = divineColors[i % divineColors.length];
                    level.sendParticles(color, x, y, z, 1, 0, 0, 0, 0.2);
                }
            }

            // Move plates towards Arceus
            if (progress > 0.7) {
                // From tick 371 (progress > 0.7), each plate moves 10% of its remaining gap per
                // tick toward a point one block above the central stand, which is origin Y + 3.
                // After the 30 ticks to 400, about 0.9^30 ≈ 4% of the starting gap is left.
                for (ArmorStand plate : divinePlates) {
                    double dx = arceus.getX() - plate.getX();
                    double dy = (arceus.getY() + 1.0) - plate.getY();
                    double dz = arceus.getZ() - plate.getZ();

                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    // Within 0.1 blocks of the target, a plate is left in place and emits no
                    // trail.
                    if (dist > 0.1) {
                        plate.setPos(
                                plate.getX() + dx * 0.1,
                                plate.getY() + dy * 0.1,
                                plate.getZ() + dz * 0.1
                        );

                        // Accretion disk effect
                        DustParticleOptions color = divineColors[divinePlates.indexOf(plate) % divineColors.length];
                        // indexOf searches the list for this plate to get its index, so the colour
                        // matches the one it had while orbiting.
                        level.sendParticles(color, plate.getX(), plate.getY(), plate.getZ(),
                                3, 0, 0, 0, 0.1);
                    }
                }

                // Move shards towards Arceus
                for (ArmorStand shard : realityShards) {
                    // Shards follow the same 10%-per-tick pull toward the same target but leave no
                    // trail.
                    double dx = arceus.getX() - shard.getX();
                    double dy = (arceus.getY() + 1.0) - shard.getY();
                    double dz = arceus.getZ() - shard.getZ();

                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (dist > 0.1) {
                        shard.setPos(
                                shard.getX() + dx * 0.1,
                                shard.getY() + dy * 0.1,
                                shard.getZ() + dz * 0.1
                        );
                    }
                }
            }

            // Final transformation
            if (progress > 0.9) {
                // Critical mass reached
                level.sendParticles(ParticleTypes.FLASH,
                        origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        1, 0, 0, 0, 0);

                // Explosion of power
                for (int i = 0; i < 200; i++) {
                    // The burst repeats on each of ticks 391–400 (progress above 0.9). Each of
                    // those ticks gives one flash, 200 particles within radius 5 at heights 0–3
                    // above origin, and a thunder sound.
                    double angle = rng.nextDouble() * 2 * Math.PI;
                    double radius = rng.nextDouble() * 5.0;
                    double height = rng.nextDouble() * 3.0 - 1.0;

                    double x = origin.getX() + 0.5 + Math.cos(angle) * radius;
                    double z = origin.getZ() + 0.5 + Math.sin(angle) * radius;
                    double y = origin.getY() + 1.0 + height;

                    DustParticleOptions color = divineColors[rng.nextInt(divineColors.length)];
                    level.sendParticles(color, x, y, z, 1, 0, 0, 0, 0.2);
                }

                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                        SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 2.0f, 0.7f);
            }
        }

        // End animation
        if (tick >= TOTAL) {
            // Stands are discarded before the owner check, so they are removed even when the owner
            // is offline.
            cleanup();

            // Looks the owner up by UUID in the server's player list; when they are not online
            // this is null, and neither the sound nor the reward call happens.
            var player = level.getServer().getPlayerList().getPlayer(owner);
            if (player != null) {
                // Divine approval sound
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5,
                        SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 2.0f, 1.0f);

                RewardService.grantPendingReward(player, origin);
            }
            // true marks the sequence as finished; every earlier tick returns false.
            return true;
        }

        return false;
    }

    private void cleanup() {
        // Discards every stand this object spawned and empties the lists. The null check covers a
        // call made before start has spawned the central stand.
        if (arceus != null) arceus.discard();
        for (ArmorStand ring : cosmicRings) ring.discard();
        for (ArmorStand shard : realityShards) shard.discard();
        for (ArmorStand plate : divinePlates) plate.discard();
        cosmicRings.clear();
        realityShards.clear();
        divinePlates.clear();
    }
}
