/*
 * Plays a 100-tick opening effect for one player around a block position, using invisible marker
 * armor stands that wear items on their heads, then grants that player's pending reward. start()
 * must run before the first tick() because the intro phase moves the chest stand that start()
 * creates. Each tick() advances one shared counter through three windows: ticks 1–30 raise the
 * chest, 31–70 orbit the snowballs, and 71–100 spawn ice shards and fly them outward. On tick 100
 * every spawned stand is discarded and tick() returns true; before that it returns false.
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

public class IceAnimation implements IBoosterAnimation {
    /**
     * Phase lengths in ticks; TOTAL is 30 + 40 + 30 = 100, the tick on which cleanup and the
     * reward happen.
     */
    private static final int INTRO = 30;
    private static final int PEAK = 40;
    private static final int END = 30;
    private static final int TOTAL = INTRO + PEAK + END;

    /**
     * Only the UUID is kept, so the player is looked up again at the end and may be offline by
     * then.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    /**
     * chest stays null until start() runs; cleanup() discards every stand held here and in both
     * lists.
     */
    private ArmorStand chest;
    private final List<ArmorStand> snowballs = new ArrayList<>();
    private final List<ArmorStand> shards = new ArrayList<>();

    /**
     * Counts calls to tick(); it is incremented before any phase check, so the first call sees 1.
     */
    private int tick;

    public IceAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Placed at the block's center in x and z and 0.1 above its base; the intro lifts it from
        // here.
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.1, origin.getZ() + 0.5);
        chest.setInvisible(true); chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // Four snowballs at 0, 90, 180 and 270 degrees on a radius of 1.0; the peak phase uses the
        // same index spacing, so each keeps its slot on the circle.
        for (int i = 0; i < 4; i++) {
            double ang = Math.PI * 0.5 * i, r = 1.0;
            ArmorStand s = new ArmorStand(level, origin.getX()+0.5+Math.cos(ang)*r, origin.getY()-0.2, origin.getZ()+0.5+Math.sin(ang)*r);
            s.setInvisible(true); s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.SNOWBALL));
            level.addFreshEntity(s); snowballs.add(s);
        }
        level.playSound(null, origin.getX()+.5, origin.getY()+.5, origin.getZ()+.5, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.8f);
    }

    @Override
    public boolean tick() {
        tick++;

        // INTRO
        if (tick <= INTRO) {
            // t runs from 1/30 to 1, so the chest climbs 0.6 blocks in total and ends 0.7 above
            // the block; the glass step plays on ticks 10, 20 and 30.
            double t = tick / (double) INTRO;
            chest.setPos(chest.getX(), origin.getY() + 0.1 + 0.6 * t, chest.getZ());
            level.sendParticles(ParticleTypes.SNOWFLAKE, chest.getX(), chest.getY()+0.6, chest.getZ(), 8, 0.25,0.25,0.25, 0.0);
            if (tick % 10 == 0) level.playSound(null, origin.getX()+.5, origin.getY()+.5, origin.getZ()+.5, SoundEvents.GLASS_STEP, SoundSource.PLAYERS, 0.5f, 1.2f);
        }

        // PEAK: ícones ROTACIONAM em volta do baú
        if (tick > INTRO && tick <= INTRO + PEAK) {
            // t counts 1 to 40 within the peak; at omega 0.08 rad per tick the ring turns 3.2 rad,
            // about half a circle, while the radius wobbles between 1.06 and 1.14 and the height
            // by up to 0.08.
            double t = (tick - INTRO);
            double omega = 0.08;
            for (int i = 0; i < snowballs.size(); i++) {
                ArmorStand s = snowballs.get(i);
                double base = (Math.PI * 2.0 * i) / snowballs.size();
                double a = base + t * omega;
                double r = 1.1 + 0.04 * Math.sin(t * 0.2 + i);
                double y = origin.getY() + 0.95 + 0.08 * Math.sin(t * 0.17 + i);
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                s.setPos(x, y, z);
                s.setYRot((float) Math.toDegrees(a));
                s.setYHeadRot(s.getYRot());
            }
            // Chest yaw grows 4 degrees per tick and reaches 160 at t = 40; the modulo keeps it
            // below 360.
            chest.setYRot(((float) t * 4.0f) % 360);
            chest.setYHeadRot(chest.getYRot());

            level.sendParticles(ParticleTypes.SNOWFLAKE, origin.getX()+.5, origin.getY()+1.3, origin.getZ()+.5, 10, 0.35,0.6,0.35, 0.0);
            // Fires on ticks 42, 56 and 70, the multiples of 14 inside the peak window.
            if (tick % 14 == 0) level.playSound(null, origin.getX()+.5, origin.getY()+.5, origin.getZ()+.5, SoundEvents.GLASS_FALL, SoundSource.PLAYERS, 0.5f, 1.5f);
        }

        // EXPLOSÃO → FRAGMENTOS
        if (tick == INTRO + PEAK + 1) {
            // Runs only on tick 71, the first tick after the peak, so the eight shards are created
            // once.
            level.playSound(null, origin.getX()+.5, origin.getY()+.5, origin.getZ()+.5, SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.9f, 1.0f);
            for (int i = 0; i < 8; i++) {
                // Eight shards at 45-degree steps, all starting from the same point 1.1 above the
                // block.
                double ang = (Math.PI * 2.0 * i) / 8.0;
                ArmorStand shard = new ArmorStand(level, origin.getX()+0.5, origin.getY()+1.1, origin.getZ()+0.5);
                shard.setInvisible(true); shard.setNoGravity(true);
                shard.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
                shard.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.PACKED_ICE));
                shard.setYRot((float) Math.toDegrees(ang));
                shard.setYHeadRot(shard.getYRot());
                level.addFreshEntity(shard); shards.add(shard);
            }
        }

        if (tick > INTRO + PEAK && tick <= INTRO + PEAK + END) {
            // Each shard moves 0.10 blocks per tick along its spawn angle and rises 0.01; over
            // ticks 71 to 100 that is 30 steps, so 3.0 blocks out and 0.3 up. The angle is rebuilt
            // from the index and list size, which matches the spawn angle while the list holds the
            // eight shards in spawn order.
            double speed = 0.10;
            for (int i = 0; i < shards.size(); i++) {
                ArmorStand s = shards.get(i);
                double ang = (Math.PI * 2.0 * i) / shards.size();
                double x = s.getX() + Math.cos(ang) * speed;
                double z = s.getZ() + Math.sin(ang) * speed;
                double y = s.getY() + 0.01;
                s.setPos(x, y, z);
                level.sendParticles(ParticleTypes.SNOWFLAKE, x, y, z, 1, 0,0,0, 0.0);
            }
        }

        // Checked after the shard step, so on tick 100 the shards still move once before they are
        // discarded.
        if (tick >= TOTAL) {
            cleanup();
            // The reward is granted only if the owner is online; cleanup has already run either
            // way.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * Discards every stand and empties both lists; the null check covers a chest that start()
     * never created.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand s : snowballs) s.discard();
        for (ArmorStand s : shards) s.discard();
        snowballs.clear(); shards.clear();
    }
}
