/*
 * Runs a timed, server-side show made of invisible armor stands wearing items, with particles and
 * sounds, and then grants a pending reward. start() spawns seven body-part stands and a ring of 16
 * spark stands. Each call to tick() then advances a counter and picks one of six phases by
 * cumulative tick ranges, moving the stands and sending particles and sounds. Once the counter
 * reaches TOTAL (700), every stand the animation created is discarded, and the reward is granted
 * if the owner is online. start() must run before the first tick(), because tick() dereferences
 * the part fields without null checks.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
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

/**
 * All state is held per instance: the spawned stands, the tick counter and the jump physics.
 * tick() returns true on the call that finishes the animation and false on every call before it.
 */
public class PikachuAnimation implements IBoosterAnimation {
    /**
     * Only the UUID is kept, so the player is looked up again at completion and may be absent by
     * then.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    /**
     * Unseeded, so bolt, note and burst placement differs on every run.
     */
    private final Random rng = new Random();

    // Phases (in ticks)
    private static final int INTRO = 80;
    /**
     * Phase lengths in ticks. tick() tests them cumulatively: intro 1-80, charge 81-180, jump
     * 181-300, thunder 301-440, dance 441-600, finale 601-700.
     */
    private static final int CHARGE = 100;
    private static final int JUMP = 120;
    private static final int THUNDER = 140;
    private static final int DANCE = 160;
    private static final int FINALE = 100;
    /**
     * 80+100+120+140+160+100 = 700 ticks, about 35 seconds at the standard 20 ticks per second.
     */
    private static final int TOTAL = INTRO + CHARGE + JUMP + THUNDER + DANCE + FINALE;

    // Animation entities
    private ArmorStand body;
    /**
     * The seven part fields stay null until start() assigns them. Only cleanup() checks them for
     * null.
     */
    private ArmorStand head;
    private ArmorStand leftCheek;
    private ArmorStand rightCheek;
    private ArmorStand tail;
    private ArmorStand leftEar;
    private ArmorStand rightEar;
    /**
     * Filled with 16 stands in start(). They are moved only during the intro, so afterwards they
     * stay where the last intro tick left them until cleanup().
     */
    private final List<ArmorStand> sparks = new ArrayList<>();
    /**
     * Charge-phase bolts. An entry is removed when its bolt reaches the center, and any left over
     * are not moved by later phases.
     */
    private final List<ArmorStand> electricity = new ArrayList<>();
    /**
     * Dance-phase notes. Each is removed once it floats above origin+3.0, and the rest are removed
     * in cleanup().
     */
    private final List<ArmorStand> notes = new ArrayList<>();
    
    /**
     * Incremented before any phase test, so the first tick() call is tick 1 and phase ranges start
     * at 1.
     */
    private int tick;
    /**
     * Set only on the first jump tick and cleared on landing. Phase 3 moves parts only while this
     * is true.
     */
    private boolean isJumping;
    /**
     * Vertical blocks per tick during the jump. It starts at 0.3 and drops by 0.015 every tick.
     */
    private double jumpVelocity;

    /**
     * Only captures the owner, level and origin. No entity exists until start() is called.
     */
    public PikachuAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Create Pikachu body
        body = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5);
        // Invisible with no gravity, so only the worn head item shows and the stand stays exactly
        // where setPos puts it.
        body.setInvisible(true);
        body.setNoGravity(true);
        // The head-slot item is the only visible part of each stand.
        body.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.YELLOW_WOOL));
        // Bits 0x01 and 0x10 of the armor stand client flags make it small and a marker (no hitbox,
        // so no player can hit it or take its items). OR-ing them in keeps any other flag bits.
        byte flags = body.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
        body.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x11));
        // Spawns the stand into the level. From here the field refers to a live entity that
        // cleanup() must discard.
        level.addFreshEntity(body);

        // Create head
        head = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.9, origin.getZ() + 0.5);
        head.setInvisible(true);
        head.setNoGravity(true);
        head.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.YELLOW_WOOL));
        flags = head.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
        head.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x11));
        level.addFreshEntity(head);

        // Create cheeks
        leftCheek = new ArmorStand(level, origin.getX() + 0.3, origin.getY() + 0.9, origin.getZ() + 0.5);
        // The cheeks sit 0.2 blocks either side of the body center (x+0.3 and x+0.7), at head
        // height.
        leftCheek.setInvisible(true);
        leftCheek.setNoGravity(true);
        leftCheek.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.RED_DYE));
        flags = leftCheek.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
        leftCheek.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x11));
        level.addFreshEntity(leftCheek);

        rightCheek = new ArmorStand(level, origin.getX() + 0.7, origin.getY() + 0.9, origin.getZ() + 0.5);
        rightCheek.setInvisible(true);
        rightCheek.setNoGravity(true);
        rightCheek.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.RED_DYE));
        flags = rightCheek.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
        rightCheek.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x11));
        level.addFreshEntity(rightCheek);

        // Create tail
        tail = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.7, origin.getZ() + 0.2);
        // The tail sits 0.3 blocks behind the center on z (z+0.2), lower than the head.
        tail.setInvisible(true);
        tail.setNoGravity(true);
        tail.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.YELLOW_WOOL));
        flags = tail.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
        tail.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x11));
        level.addFreshEntity(tail);

        // Create ears
        leftEar = new ArmorStand(level, origin.getX() + 0.4, origin.getY() + 1.1, origin.getZ() + 0.5);
        // The ears sit 0.1 either side of center and above the head (y+1.1).
        leftEar.setInvisible(true);
        leftEar.setNoGravity(true);
        leftEar.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.YELLOW_WOOL));
        flags = leftEar.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
        leftEar.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x11));
        level.addFreshEntity(leftEar);

        rightEar = new ArmorStand(level, origin.getX() + 0.6, origin.getY() + 1.1, origin.getZ() + 0.5);
        rightEar.setInvisible(true);
        rightEar.setNoGravity(true);
        rightEar.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.YELLOW_WOOL));
        flags = rightEar.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
        rightEar.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x11));
        level.addFreshEntity(rightEar);

        // Create initial sparks
        for (int i = 0; i < 16; i++) {
            // Spreads the 16 stands evenly on a circle of radius 0.8. For example, i=4 gives angle
            // π/2, so the spark lands at x center and z center+0.8.
            double angle = (i / 16.0) * Math.PI * 2;
            double radius = 0.8;
            ArmorStand spark = new ArmorStand(level, 
                origin.getX() + 0.5 + Math.cos(angle) * radius,
                origin.getY() + 0.8,
                origin.getZ() + 0.5 + Math.sin(angle) * radius);
            spark.setInvisible(true);
            spark.setNoGravity(true);
            spark.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LIGHTNING_ROD));
            flags = spark.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
            spark.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x11));
            level.addFreshEntity(spark);
            sparks.add(spark);
        }

        // Initial sound
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
            SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    @Override
    public boolean tick() {
        // Incrementing first means the phase tests, the t values and the completion test all see
        // the new count.
        tick++;

        // Phase 1: Intro (rise up with spark animation)
        if (tick <= INTRO) {
            // Phase progress from 1/80 to 1. Tick 40 gives t=0.5, so the body is at origin+0.2+0.3
            // = origin+0.5.
            double t = tick / (double) INTRO;
            
            // Body rises up
            body.setPos(body.getX(), origin.getY() + 0.2 + 0.6 * t, body.getZ());
            // Every part rises by 0.6 over the intro, keeping its offset from the body. On tick 1
            // the body moves from its spawn height of +0.5 down to about +0.2075 and then climbs
            // to +0.8.
            head.setPos(head.getX(), origin.getY() + 0.6 + 0.6 * t, head.getZ());
            leftCheek.setPos(leftCheek.getX(), origin.getY() + 0.6 + 0.6 * t, leftCheek.getZ());
            rightCheek.setPos(rightCheek.getX(), origin.getY() + 0.6 + 0.6 * t, rightCheek.getZ());
            tail.setPos(tail.getX(), origin.getY() + 0.4 + 0.6 * t, tail.getZ());
            leftEar.setPos(leftEar.getX(), origin.getY() + 0.8 + 0.6 * t, leftEar.getZ());
            rightEar.setPos(rightEar.getX(), origin.getY() + 0.8 + 0.6 * t, rightEar.getZ());
            
            // Energy sparks around body
            if (tick % 2 == 0) {
                // Sent on even ticks only, so 40 times in the intro.
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, 
                    body.getX(), body.getY() + 0.4, body.getZ(), 
                    3, 0.3, 0.2, 0.3, 0.0);
            }
            
            // Cheek glow
            if (tick % 4 == 0) {
                // Every fourth tick, one particle per cheek.
                level.sendParticles(ParticleTypes.FIREWORK, 
                    leftCheek.getX(), leftCheek.getY(), leftCheek.getZ(), 
                    1, 0.05, 0.05, 0.05, 0.0);
                level.sendParticles(ParticleTypes.FIREWORK, 
                    rightCheek.getX(), rightCheek.getY(), rightCheek.getZ(), 
                    1, 0.05, 0.05, 0.05, 0.0);
            }
            
            // Rotate sparks
            for (int i = 0; i < sparks.size(); i++) {
                ArmorStand spark = sparks.get(i);
                // The t·2π term turns the whole ring once over the intro. The i-based term keeps
                // the 16 stands evenly spaced.
                double angle = (i / (double) sparks.size()) * Math.PI * 2 + t * Math.PI * 2;
                // The radius pulses between 0.6 and 1.0, twice over the intro, since sin(4πt)
                // completes two periods.
                double radius = 0.8 + 0.2 * Math.sin(t * Math.PI * 4);
                double x = origin.getX() + 0.5 + Math.cos(angle) * radius;
                double z = origin.getZ() + 0.5 + Math.sin(angle) * radius;
                // Adding i to the phase makes each spark bob out of step with its neighbours.
                double y = origin.getY() + 0.8 + 0.2 * Math.sin(t * Math.PI * 6 + i);
                spark.setPos(x, y, z);
                
                // Every third tick, each of the 16 sparks sends its own particle.
                if (tick % 3 == 0) {
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 
                        1, 0.02, 0.02, 0.02, 0.0);
                }
            }
            
            // Tail wag
            double tailWag = Math.sin(t * Math.PI * 8) * 0.15;
            // Runs after the rise above and reads getY() back, so the tail keeps its new height
            // while its x is replaced by the ±0.15 wag.
            tail.setPos(origin.getX() + 0.5 + tailWag, tail.getY(), origin.getZ() + 0.2);
            
            // Ear twitch
            double earTwitch = Math.sin(t * Math.PI * 10) * 0.05;
            // The ears move in opposite x directions by ±0.05, keeping the heights set by the
            // rise.
            leftEar.setPos(origin.getX() + 0.4 - earTwitch, leftEar.getY(), leftEar.getZ());
            rightEar.setPos(origin.getX() + 0.6 + earTwitch, rightEar.getY(), rightEar.getZ());
            
            // Thunder sound
            if (tick == INTRO) {
                // Fires once, on tick 80, the last intro tick.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.0f, 1.2f);
            }
        }
        // Phase 2: Charge electricity
        else if (tick > INTRO && tick <= INTRO + CHARGE) {
            // Progress within the charge phase. Tick 130 gives t=0.5.
            double t = (tick - INTRO) / (double) CHARGE;
            // A ±0.05 bob over five full periods in 100 ticks.
            double bob = Math.sin(t * Math.PI * 10) * 0.05;
            
            // Body bobs
            body.setPos(body.getX(), origin.getY() + 0.8 + bob, body.getZ());
            // The base heights here equal the intro's final heights (body +0.8, head +1.2, ears
            // +1.4), so the charge phase starts without a jump.
            head.setPos(head.getX(), origin.getY() + 1.2 + bob, head.getZ());
            leftCheek.setPos(leftCheek.getX(), origin.getY() + 1.2 + bob, leftCheek.getZ());
            rightCheek.setPos(rightCheek.getX(), origin.getY() + 1.2 + bob, rightCheek.getZ());
            tail.setPos(tail.getX(), origin.getY() + 1.0 + bob, tail.getZ());
            leftEar.setPos(leftEar.getX(), origin.getY() + 1.4 + bob, leftEar.getZ());
            rightEar.setPos(rightEar.getX(), origin.getY() + 1.4 + bob, rightEar.getZ());
            
            // Cheek sparks (charging)
            if (tick % 2 == 0) {
                // Every even tick, two particles per cheek.
                level.sendParticles(ParticleTypes.FIREWORK, 
                    leftCheek.getX(), leftCheek.getY(), leftCheek.getZ(), 
                    2, 0.08, 0.08, 0.08, 0.0);
                level.sendParticles(ParticleTypes.FIREWORK, 
                    rightCheek.getX(), rightCheek.getY(), rightCheek.getZ(), 
                    2, 0.08, 0.08, 0.08, 0.0);
            }
            
            // Create lightning bolts toward body
            if (tick % 5 == 0 && electricity.size() < 30) {
                // Ticks 81 to 180 contain 20 multiples of 5 (85 to 180), so at most 20 bolts spawn
                // in this phase.
                double angle = rng.nextDouble() * Math.PI * 2;
                // Bolts spawn 0.3 to 1.0 blocks from center horizontally and 0.8 to 1.6 above
                // origin.
                double radius = 0.3 + rng.nextDouble() * 0.7;
                ArmorStand bolt = new ArmorStand(level, 
                    origin.getX() + 0.5 + Math.cos(angle) * radius,
                    origin.getY() + 0.8 + rng.nextDouble() * 0.8,
                    origin.getZ() + 0.5 + Math.sin(angle) * radius);
                bolt.setInvisible(true);
                bolt.setNoGravity(true);
                bolt.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LIGHTNING_ROD));
                byte flags = bolt.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
                bolt.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x11));
                level.addFreshEntity(bolt);
                electricity.add(bolt);
            }
            
            // Move electricity inward
            for (int i = 0; i < electricity.size(); i++) {
                ArmorStand bolt = electricity.get(i);
                // The vector from the bolt to the target point at center, origin+1.0.
                double dx = origin.getX() + 0.5 - bolt.getX();
                double dy = origin.getY() + 1.0 - bolt.getY();
                double dz = origin.getZ() + 0.5 - bolt.getZ();
                double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                
                // Bolts within 0.2 of the target are discarded and dropped from the list.
                if (dist < 0.2) {
                    bolt.discard();
                    electricity.remove(i);
                    // remove(i) shifts later entries down, so stepping i back makes the loop visit
                    // the bolt that moved into slot i.
                    i--;
                    // Impact particles
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, 
                        bolt.getX(), bolt.getY(), bolt.getZ(), 
                        5, 0.1, 0.1, 0.1, 0.0);
                } else {
                    // Moves exactly 0.1 blocks along the unit direction. The distance test runs
                    // first and any bolt moved is at least 0.2 away, so a step never overshoots
                    // the target. A bolt 1.0 away needs about nine steps.
                    double speed = 0.1;
                    bolt.setPos(
                        bolt.getX() + dx * speed / dist,
                        bolt.getY() + dy * speed / dist,
                        bolt.getZ() + dz * speed / dist
                    );
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, 
                        bolt.getX(), bolt.getY(), bolt.getZ(), 
                        1, 0.05, 0.05, 0.05, 0.0);
                }
            }
            
            // Tail wag faster
            double tailWag = Math.sin(t * Math.PI * 16) * 0.2;
            // A faster, wider wag than the intro: ±0.2 over eight periods.
            tail.setPos(origin.getX() + 0.5 + tailWag, tail.getY(), origin.getZ() + 0.2);
            
            // Ear twitch
            double earTwitch = Math.sin(t * Math.PI * 20) * 0.1;
            // Ears twitch ±0.1 over ten periods.
            leftEar.setPos(origin.getX() + 0.4 - earTwitch, leftEar.getY(), leftEar.getZ());
            rightEar.setPos(origin.getX() + 0.6 + earTwitch, rightEar.getY(), rightEar.getZ());
            
            // Charging sound
            if (tick % 20 == 0) {
                // Ticks 100, 120, 140, 160 and 180 of the charge phase.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                    SoundEvents.BEE_LOOP, SoundSource.PLAYERS, 0.5f, 2.0f);
            }
            
            // Explosion at the end
            if (tick == INTRO + CHARGE) {
                // Runs once, on tick 180.
                level.sendParticles(ParticleTypes.FIREWORK, 
                    body.getX(), body.getY() + 0.4, body.getZ(), 
                    20, 0.5, 0.5, 0.5, 0.0);
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                    SoundEvents.BEE_LOOP, SoundSource.PLAYERS, 1.0f, 1.5f);
            }
        }
        // Phase 3: Jump with lightning trail
        else if (tick > INTRO + CHARGE && tick <= INTRO + CHARGE + JUMP) {
            // Progress within the jump phase, from 1/120 to 1.
            double t = (tick - INTRO - CHARGE) / (double) JUMP;
            
            // Physics for jump
            if (tick == INTRO + CHARGE + 1) {
                // Runs only on tick 181, so the jump starts once. Later ticks depend on isJumping
                // and jumpVelocity carrying over.
                isJumping = true;
                jumpVelocity = 0.3;
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                    SoundEvents.PARROT_FLY, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
            
            if (isJumping) {
                // The start height is the body's last charge position, about origin+0.8, because
                // bob is about zero at t=1.
                double currentY = body.getY();
                double newY = currentY + jumpVelocity;
                // Velocity is applied before it is reduced, so heights grow 0.3, 0.285, and so on.
                // The apex is about 3.15 blocks up after 20 to 21 ticks, and the body returns to
                // ground after about 41 ticks.
                jumpVelocity -= 0.015; // Gravity
                
                // Hit ground
                if (newY <= origin.getY() + 0.8 && jumpVelocity < 0) {
                    newY = origin.getY() + 0.8;
                    isJumping = false;
                    level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                        SoundEvents.SLIME_BLOCK_FALL, SoundSource.PLAYERS, 0.8f, 1.2f);
                }
                
                // Parts keep their vertical offsets from the body (head +0.4, tail +0.2, ears
                // +0.6) throughout the flight.
                body.setPos(body.getX(), newY, body.getZ());
                head.setPos(head.getX(), newY + 0.4, head.getZ());
                leftCheek.setPos(leftCheek.getX(), newY + 0.4, leftCheek.getZ());
                rightCheek.setPos(rightCheek.getX(), newY + 0.4, rightCheek.getZ());
                tail.setPos(tail.getX(), newY + 0.2, tail.getZ());
                leftEar.setPos(leftEar.getX(), newY + 0.6, leftEar.getZ());
                rightEar.setPos(rightEar.getX(), newY + 0.6, rightEar.getZ());
                
                // Rotate in air
                double rotation = t * 720; // 2 full rotations
                // The angle comes from the phase fraction t and is set only while isJumping is
                // true, so after landing the parts keep the last angle set here.
                body.setYRot((float) rotation);
                head.setYRot((float) rotation);
                leftCheek.setYRot((float) rotation);
                rightCheek.setYRot((float) rotation);
                tail.setYRot((float) rotation);
                leftEar.setYRot((float) rotation);
                rightEar.setYRot((float) rotation);
                
                // Lightning trail
                if (tick % 2 == 0) {
                    // The trail is sent on even airborne ticks only.
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, 
                        body.getX(), body.getY() + 0.2, body.getZ(), 
                        2, 0.2, 0.1, 0.2, 0.0);
                }
                
                // Tail whips
                double tailWag = Math.sin(t * Math.PI * 12) * 0.25;
                // Replaces the tail's x while keeping its jump height.
                tail.setPos(origin.getX() + 0.5 + tailWag, tail.getY(), origin.getZ() + 0.2);
            }
        }
        // Phase 4: Thunder storm
        else if (tick > INTRO + CHARGE + JUMP && tick <= INTRO + CHARGE + JUMP + THUNDER) {
            // Progress within the thunder phase, from 1/140 to 1.
            double t = (tick - INTRO - CHARGE - JUMP) / (double) THUNDER;
            
            // Body shakes with power
            double shake = Math.sin(t * Math.PI * 30) * 0.05;
            // Positions are rebuilt from origin on all three axes, so any x offset left from
            // earlier phases is dropped. The tail and ears are placed again further down, and
            // those later values are what this tick keeps.
            body.setPos(origin.getX() + 0.5 + shake, origin.getY() + 0.8, origin.getZ() + 0.5);
            head.setPos(origin.getX() + 0.5 + shake, origin.getY() + 1.2, origin.getZ() + 0.5);
            leftCheek.setPos(origin.getX() + 0.3 + shake, origin.getY() + 1.2, origin.getZ() + 0.5);
            rightCheek.setPos(origin.getX() + 0.7 + shake, origin.getY() + 1.2, origin.getZ() + 0.5);
            tail.setPos(origin.getX() + 0.5 + shake, origin.getY() + 1.0, origin.getZ() + 0.2);
            leftEar.setPos(origin.getX() + 0.4 + shake, origin.getY() + 1.4, origin.getZ() + 0.5);
            rightEar.setPos(origin.getX() + 0.6 + shake, origin.getY() + 1.4, origin.getZ() + 0.5);
            
            // Continuous sparks from cheeks
            level.sendParticles(ParticleTypes.FIREWORK, 
                leftCheek.getX(), leftCheek.getY(), leftCheek.getZ(), 
                3, 0.1, 0.1, 0.1, 0.0);
            // Sent on every tick of this phase, three per cheek.
            level.sendParticles(ParticleTypes.FIREWORK, 
                rightCheek.getX(), rightCheek.getY(), rightCheek.getZ(), 
                3, 0.1, 0.1, 0.1, 0.0);
            
            // Create lightning bolts toward random nearby points
            if (tick % 5 == 0) {
                // Each bolt aims at a random point 1.5 to 3.0 blocks out and 0 to 1.5 above
                // origin.
                double angle = rng.nextDouble() * Math.PI * 2;
                double distance = 1.5 + rng.nextDouble() * 1.5;
                double targetX = origin.getX() + 0.5 + Math.cos(angle) * distance;
                double targetZ = origin.getZ() + 0.5 + Math.sin(angle) * distance;
                double targetY = origin.getY() + rng.nextDouble() * 1.5;
                
                // Lightning bolt effect
                int segments = 10;
                // Interpolates from the center at origin+1.0 toward the target. segmentT runs 0 to
                // 0.9, so the last segment is 90% of the way there. For example, i=5 places a
                // segment halfway.
                for (int i = 0; i < segments; i++) {
                    double segmentT = i / (double) segments;
                    double x = origin.getX() + 0.5 + (targetX - origin.getX() - 0.5) * segmentT;
                    double y = origin.getY() + 1.0 + (targetY - origin.getY() - 1.0) * segmentT;
                    double z = origin.getZ() + 0.5 + (targetZ - origin.getZ() - 0.5) * segmentT;
                    
                    // Add some jitter
                    x += (rng.nextDouble() - 0.5) * 0.3;
                    // Each axis is jittered by up to ±0.15 so the path zigzags.
                    y += (rng.nextDouble() - 0.5) * 0.3;
                    z += (rng.nextDouble() - 0.5) * 0.3;
                    
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 
                        2, 0.1, 0.1, 0.1, 0.0);
                }
                
                // Impact at target
                level.sendParticles(ParticleTypes.FIREWORK, targetX, targetY, targetZ, 
                    10, 0.3, 0.3, 0.3, 0.0);
            }
            
            // Tail raises and lowers
            double tailRaise = Math.sin(t * Math.PI * 2) * 0.3;
            // The tail rises and falls ±0.3 once over the phase.
            tail.setPos(origin.getX() + 0.5, origin.getY() + 1.0 + tailRaise, origin.getZ() + 0.2);
            
            // Ears perked up
            double earRaise = Math.sin(t * Math.PI * 3) * 0.1;
            // Both ears move together by ±0.1 over 1.5 periods.
            leftEar.setPos(origin.getX() + 0.4, origin.getY() + 1.4 + earRaise, origin.getZ() + 0.5);
            rightEar.setPos(origin.getX() + 0.6, origin.getY() + 1.4 + earRaise, origin.getZ() + 0.5);
            
            // Thunder sounds
            if (tick % 15 == 0) {
                // Ticks 315, 330 and so on up to 435: nine thunder sounds in all.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                    SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 0.8f, 0.7f);
            }
            
            // Final lightning strike
            if (tick == INTRO + CHARGE + JUMP + THUNDER) {
                // Massive explosion
                level.sendParticles(ParticleTypes.FIREWORK, 
                    body.getX(), body.getY() + 0.4, body.getZ(), 
                    50, 1.0, 1.0, 1.0, 0.0);
                // Runs once, on tick 440.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.5f, 0.5f);
            }
        }
        // Phase 5: Electric dance and gather notes
        else if (tick > INTRO + CHARGE + JUMP + THUNDER && tick <= INTRO + CHARGE + JUMP + THUNDER + DANCE) {
            // Progress within the dance phase, from 1/160 to 1.
            double t = (tick - INTRO - CHARGE - JUMP - THUNDER) / (double) DANCE;
            
            // Dance moves
            double bounce = Math.abs(Math.sin(t * Math.PI * 8)) * 0.2;
            // abs() folds the four periods of sin(8πt) into eight bounces, each between 0 and 0.2.
            body.setPos(body.getX(), origin.getY() + 0.8 + bounce, body.getZ());
            head.setPos(head.getX(), origin.getY() + 1.2 + bounce, head.getZ());
            leftCheek.setPos(leftCheek.getX(), origin.getY() + 1.2 + bounce, leftCheek.getZ());
            rightCheek.setPos(rightCheek.getX(), origin.getY() + 1.2 + bounce, rightCheek.getZ());
            tail.setPos(tail.getX(), origin.getY() + 1.0 + bounce, tail.getZ());
            leftEar.setPos(leftEar.getX(), origin.getY() + 1.4 + bounce, leftEar.getZ());
            rightEar.setPos(rightEar.getX(), origin.getY() + 1.4 + bounce, rightEar.getZ());
            
            // Swaying
            double sway = Math.sin(t * Math.PI * 4) * 0.3;
            // Sets x after the bounce set y, and reads getY() back so both offsets hold. The
            // cheeks and ears keep their x spacing around the swayed center.
            body.setPos(origin.getX() + 0.5 + sway, body.getY(), body.getZ());
            head.setPos(origin.getX() + 0.5 + sway, head.getY(), head.getZ());
            leftCheek.setPos(origin.getX() + 0.3 + sway, leftCheek.getY(), leftCheek.getZ());
            rightCheek.setPos(origin.getX() + 0.7 + sway, rightCheek.getY(), rightCheek.getZ());
            tail.setPos(origin.getX() + 0.5 + sway, tail.getY(), tail.getZ());
            leftEar.setPos(origin.getX() + 0.4 + sway, leftEar.getY(), leftEar.getZ());
            rightEar.setPos(origin.getX() + 0.6 + sway, rightEar.getY(), rightEar.getZ());
            
            // Tail wag
            double tailWag = Math.sin(t * Math.PI * 20) * 0.4;
            // Overrides the sway for the tail alone with a ±0.4 wag and resets its z.
            tail.setPos(origin.getX() + 0.5 + tailWag, tail.getY(), origin.getZ() + 0.2);
            
            // Ear bounce
            double earBounce = Math.sin(t * Math.PI * 10) * 0.1;
            // Adds to the y that the bounce just set on this tick, so the offset does not build up
            // across ticks.
            leftEar.setPos(leftEar.getX(), leftEar.getY() + earBounce, leftEar.getZ());
            rightEar.setPos(rightEar.getX(), rightEar.getY() + earBounce, rightEar.getZ());
            
            // Hearts appear
            if (tick % 10 == 0) {
                // Every 10 ticks, two hearts above the head.
                level.sendParticles(ParticleTypes.HEART, 
                    head.getX(), head.getY() + 0.2, head.getZ(), 
                    2, 0.1, 0.1, 0.1, 0.0);
            }
            
            // Gather music notes
            if (tick % 15 == 0 && notes.size() < 10) {
                // Tries on every 15th tick while fewer than 10 notes are alive, which is 11
                // attempts (450 to 600).
                double angle = rng.nextDouble() * Math.PI * 2;
                // Notes spawn 0.5 to 1.0 blocks out and 1.0 to 1.5 above origin.
                double radius = 0.5 + rng.nextDouble() * 0.5;
                ArmorStand note = new ArmorStand(level, 
                    origin.getX() + 0.5 + Math.cos(angle) * radius,
                    origin.getY() + 1.0 + rng.nextDouble() * 0.5,
                    origin.getZ() + 0.5 + Math.sin(angle) * radius);
                note.setInvisible(true);
                note.setNoGravity(true);
                note.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.NOTE_BLOCK));
                byte flags = note.getEntityData().get(ArmorStand.DATA_CLIENT_FLAGS);
                note.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) (flags | 0x11));
                level.addFreshEntity(note);
                notes.add(note);
            }
            
            // Float notes toward sky
            for (int i = 0; i < notes.size(); i++) {
                ArmorStand note = notes.get(i);
                // A rise of 0.05 per tick means a note climbs the 1.5 to 2.0 blocks to the +3.0
                // limit in roughly 30 to 40 ticks.
                note.setPos(note.getX(), note.getY() + 0.05, note.getZ());
                if (note.getY() > origin.getY() + 3.0) {
                    note.discard();
                    notes.remove(i);
                    // Steps back so the note that shifted into slot i is not skipped. The particle
                    // check below still runs for the removed note, at its last position.
                    i--;
                }
                
                // On every fifth tick, one note particle per note.
                if (tick % 5 == 0) {
                    level.sendParticles(ParticleTypes.NOTE, 
                        note.getX(), note.getY(), note.getZ(), 
                        1, 0.02, 0.02, 0.02, 0.0);
                }
            }
            
            // Happy sounds
            if (tick % 20 == 0) {
                // Ticks 460, 480 and so on up to 600.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                    SoundEvents.PARROT_AMBIENT, SoundSource.PLAYERS, 0.8f, 1.5f);
            }
        }
        // Phase 6: Finale
        else if (tick > INTRO + CHARGE + JUMP + THUNDER + DANCE && tick <= TOTAL) {
            // Progress within the finale, from 1/100 to 1.
            double t = (tick - INTRO - CHARGE - JUMP - THUNDER - DANCE) / (double) FINALE;
            
            // Spin slowly in air
            double spin = t * 360;
            // One full turn over the finale, from 3.6 degrees up to 360.
            body.setYRot((float) spin);
            head.setYRot((float) spin);
            leftCheek.setYRot((float) spin);
            rightCheek.setYRot((float) spin);
            tail.setYRot((float) spin);
            leftEar.setYRot((float) spin);
            rightEar.setYRot((float) spin);
            
            // Rise up dramatically
            double rise = t * 0.5;
            // Lifts every part 0.5 above its dance base height, keeping the x each part had after
            // the dance.
            body.setPos(body.getX(), origin.getY() + 0.8 + rise, body.getZ());
            head.setPos(head.getX(), origin.getY() + 1.2 + rise, head.getZ());
            leftCheek.setPos(leftCheek.getX(), origin.getY() + 1.2 + rise, leftCheek.getZ());
            rightCheek.setPos(rightCheek.getX(), origin.getY() + 1.2 + rise, rightCheek.getZ());
            tail.setPos(tail.getX(), origin.getY() + 1.0 + rise, tail.getZ());
            leftEar.setPos(leftEar.getX(), origin.getY() + 1.4 + rise, leftEar.getZ());
            rightEar.setPos(rightEar.getX(), origin.getY() + 1.4 + rise, rightEar.getZ());
            
            // Epic particle burst
            if (tick % 5 == 0) {
                // Each burst lands 1.0 to 2.5 blocks out and 1.5 to 2.5 above origin.
                double angle = rng.nextDouble() * Math.PI * 2;
                double radius = 1.0 + rng.nextDouble() * 1.5;
                double x = origin.getX() + 0.5 + Math.cos(angle) * radius;
                double y = origin.getY() + 1.5 + rng.nextDouble() * 1.0;
                double z = origin.getZ() + 0.5 + Math.sin(angle) * radius;
                
                level.sendParticles(ParticleTypes.FIREWORK, x, y, z, 15, 0.5, 0.5, 0.5, 0.0);
            }
            
            // Electric ring
            if (tick % 2 == 0) {
                // On even ticks, END_ROD particles around the body.
                level.sendParticles(ParticleTypes.END_ROD, 
                    body.getX(), body.getY() + 0.4, body.getZ(), 
                    3, 0.3, 0.3, 0.3, 0.0);
            }
            
            // Celebration sounds
            if (tick % 10 == 0) {
                // Every 10 ticks, ten blasts in all.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                    SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 0.8f, 1.2f);
            }
            
            // Final sound
            if (tick == TOTAL) {
                // Fires on tick 700, the same call in which the completion block below runs.
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }

        // Complete
        if (tick >= TOTAL) {
            // Stands are discarded before the reward is granted. The >= test also matches any call
            // made after tick 700.
            cleanup();
            // The owner is looked up by UUID. If the owner is offline, the stands are still
            // removed but no sound plays and no reward is granted.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 1, origin.getZ() + 0.5,
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0f, 1.0f);
                // Grants the pending reward to the owner, passing the animation origin.
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        // False tells the caller to keep calling tick().
        return false;
    }

    /**
     * The null checks let this run even if start() never ran. Clearing the lists means a second
     * call discards nothing from them again.
     */
    private void cleanup() {
        if (body != null) body.discard();
        if (head != null) head.discard();
        if (leftCheek != null) leftCheek.discard();
        if (rightCheek != null) rightCheek.discard();
        if (tail != null) tail.discard();
        if (leftEar != null) leftEar.discard();
        if (rightEar != null) rightEar.discard();
        
        // Discards every spark, bolt and note still tracked, including any left over from earlier
        // phases.
        for (ArmorStand spark : sparks) spark.discard();
        sparks.clear();
        
        for (ArmorStand bolt : electricity) bolt.discard();
        electricity.clear();
        
        for (ArmorStand note : notes) note.discard();
        notes.clear();
    }
}
