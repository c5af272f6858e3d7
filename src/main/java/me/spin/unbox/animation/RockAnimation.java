/*
 * Spawns a ring of six invisible armor stands wearing stone blocks around a chest-headed stand at
 * origin. It then drives them through a fixed 100-tick show and grants the owner's pending reward.
 * start() must run before tick(), because tick() moves the chest and rocks that start() creates.
 * Each tick() call advances one counter: ticks 1–30 hover the chest, 31–70 bob the rocks, and
 * 71–100 sink them under a cloud burst. Tick 100 removes every stand and hands off to
 * RewardService. The owner is kept as a UUID and looked up only at the end, so a player who is
 * offline then gets no grant here.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.spin.unbox.reward.RewardService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public class RockAnimation implements IBoosterAnimation {

    /**
     * Phase lengths in ticks, each taking the inclusive range after the previous one: with these
     * values INTRO covers 1–30, PEAK 31–70 and END 71–100.
     */
    private static final int INTRO = 30;
    private static final int PEAK = 40;
    private static final int END = 30;

    private static final int TOTAL = INTRO + PEAK + END;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    /**
     * Set by start() and null until then, which cleanup() tolerates.
     */
    private ArmorStand chest;
    /**
     * Filled by start() and emptied by cleanup(); in tick(), each rock's index parity picks its
     * bob phase.
     */
    private final List<ArmorStand> rocks = new ArrayList<>();

    /**
     * Counts calls to tick() and is incremented before any phase check, so the first call is tick
     * 1.
     */
    private int tick;

    public RockAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // base chest
        chest = new ArmorStand(level, origin.getX()+0.5, origin.getY()+0.05, origin.getZ()+0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // surrounding rocks
        Item[] heads = new Item[]{
                Items.STONE, Items.COBBLESTONE, Items.MOSSY_COBBLESTONE, Items.STONE
        };
        // Six stands at 60-degree steps on a 1.1-block radius; the heads cycle through the
        // four-item array, so rocks 4 and 5 wear stone and cobblestone again.
        for (int i = 0; i < 6; i++) {
            double ang = Math.PI * 2 * i / 6;
            double r = 1.1;
            ArmorStand s = new ArmorStand(level, origin.getX()+0.5 + Math.cos(ang)*r, origin.getY(), origin.getZ()+0.5 + Math.sin(ang)*r);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(heads[i % heads.length]));
            level.addFreshEntity(s);
            rocks.add(s);
        }

        level.playSound(null, origin.getX()+0.5, origin.getY()+0.5, origin.getZ()+0.5, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.8f, 0.6f);
    }

    @Override
    public boolean tick() {
        tick++;

        // Phase 1: chest hovers while stone dust kicks up
        if (tick <= INTRO) {
            // Adds ±0.04 of jitter around a fixed lift of 0.25 above origin; the chest keeps
            // whatever height tick 30 leaves it at for the rest of the show.
            double j = Math.sin(tick * 0.6) * 0.04;
            chest.setPos(chest.getX(), origin.getY()+0.05 + 0.2 + j, chest.getZ());

            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                    origin.getX()+0.5, origin.getY()+0.1, origin.getZ()+0.5, 8, 0.4, 0.1, 0.4, 0.02);

            // Fires on ticks 8, 16 and 24 only, since the phase ends at 30.
            if (tick % 8 == 0) {
                level.playSound(null, origin.getX()+0.5, origin.getY(), origin.getZ()+0.5, SoundEvents.ANVIL_STEP, SoundSource.PLAYERS, 0.5f, 0.7f);
            }
        }

        // Phase 2: rocks bob and sway in place
        if (tick > INTRO && tick <= INTRO + PEAK) {
            // t runs from 1 to 40; adding PI for odd rocks shifts their sine argument by PI*0.35,
            // so neighbouring rocks peak at different times.
            double t = (tick - INTRO);
            for (int i = 0; i < rocks.size(); i++) {
                ArmorStand s = rocks.get(i);
                double phase = (i % 2 == 0) ? t : t + Math.PI; // alternate rocks move out of phase
                // The absolute sine keeps lift between 0 and 0.35, so rocks rise above origin and
                // never dip below it.
                double lift = Math.abs(Math.sin(phase * 0.35)) * 0.35;
                s.setPos(s.getX(), origin.getY() + lift, s.getZ());
                // Sways yaw within ±15 degrees; head yaw is copied so the worn block turns with
                // the body.
                s.setYRot((float) (Math.sin(phase * 0.2) * 15));
                s.setYHeadRot(s.getYRot());

                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.COBBLESTONE.defaultBlockState()),
                        s.getX(), origin.getY()+0.05, s.getZ(), 3, 0.15, 0.05, 0.15, 0.02);
            }

            // Lands on ticks 40, 50, 60 and 70.
            if (tick % 10 == 0) {
                level.playSound(null, origin.getX()+0.5, origin.getY(), origin.getZ()+0.5, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.7f, 0.6f);
            }
        }

        // Phase 3: reveal effect and reward
        if (tick == INTRO + PEAK + 1) {
            // Plays once, on tick 71, the first tick after the peak.
            level.playSound(null, origin.getX()+0.5, origin.getY(), origin.getZ()+0.5, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.6f, 0.8f);
        }
        if (tick > INTRO + PEAK && tick <= TOTAL) {
            for (ArmorStand s : rocks) {
                // Each rock drops 0.02 per tick from its last bob height, 0.6 blocks over the 30
                // end ticks.
                s.setPos(s.getX(), s.getY()-0.02, s.getZ());
            }
            level.sendParticles(ParticleTypes.CLOUD, origin.getX()+0.5, origin.getY()+0.6, origin.getZ()+0.5, 18, 0.5, 0.25, 0.5, 0.02);
        }

        // At tick 100 the stands are removed before the reward lookup; the reward is skipped when
        // getPlayer finds no online player for the UUID.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * Discards the chest and every rock, then empties the list so the rock stands are no longer
     * referenced.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand s : rocks) s.discard();
        rocks.clear();
    }
}
