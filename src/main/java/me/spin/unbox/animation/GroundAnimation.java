/*
 * Runs a ground-themed display. A chest and eight dirt or gravel blocks, worn by invisible marker
 * armor stands, first orbit, then bounce, then give way to a sand and cloud burst. After that the
 * stands are removed and RewardService is asked for the owner's pending reward. start creates the
 * stands that tick moves. tick raises a counter by one per call, picks the phase by window, and
 * returns true on the hundredth call. Positions carry between phases: the bounce keeps each
 * chunk's horizontal spot from the last orbit tick.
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

/** Sand/dirt tile. Dirt and gravel chunks orbit the chest, then quake and burst. ~5s. */
public class GroundAnimation implements IBoosterAnimation {

    private static final int INTRO = 30;
    private static final int RUMBLE = 40;
    private static final int BURST = 30;
    /**
     * Windows: orbit on ticks 1–30, rumble on 31–70 and burst on 71–100. Tick 100 also cleans up
     * and ends the run.
     */
    private static final int TOTAL = INTRO + RUMBLE + BURST; // 100 ticks = 5s

    /**
     * Only the UUID is stored. The player is fetched again at the end, and a null result (owner
     * offline) skips the reward call.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    private final List<ArmorStand> chunks = new ArrayList<>();
    private int tick;

    public GroundAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // The chest sits 0.15 above the block base and is never moved by tick.
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.15, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // Eight chunks 45° apart at radius 1.1. i % 4 over this array makes even indices dirt and
        // odd ones gravel.
        Item[] heads = {Items.DIRT, Items.GRAVEL, Items.DIRT, Items.GRAVEL};
        for (int i = 0; i < 8; i++) {
            double ang = Math.PI * 2 * i / 8;
            double r = 1.1;
            ArmorStand s = new ArmorStand(level,
                    origin.getX() + 0.5 + Math.cos(ang) * r,
                    origin.getY() + 0.05,
                    origin.getZ() + 0.5 + Math.sin(ang) * r);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(heads[i % heads.length]));
            level.addFreshEntity(s);
            chunks.add(s);
        }
        level.playSound(null, origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5,
                SoundEvents.ANVIL_STEP, SoundSource.PLAYERS, 0.7f, 0.8f);
    }

    @Override
    public boolean tick() {
        tick++;

        // Intro: chunks orbit the chest, kicking up dirt debris
        if (tick <= INTRO) {
            double t = tick;
            // The orbit turns 0.1 rad per tick from each chunk's even spacing, about 3 rad (172°)
            // by tick 30. Radius wobbles between 1.11 and 1.19, and height between 0.03 and 0.13
            // above origin. The per-index offsets keep the chunks out of step.
            double omega = 0.1;
            for (int i = 0; i < chunks.size(); i++) {
                ArmorStand s = chunks.get(i);
                double base = 2 * Math.PI * i / chunks.size();
                double a = base + t * omega;
                double r = 1.15 + 0.04 * Math.sin(t * 0.25 + i);
                double x = origin.getX() + 0.5 + Math.cos(a) * r;
                double z = origin.getZ() + 0.5 + Math.sin(a) * r;
                double y = origin.getY() + 0.08 + 0.05 * Math.sin(t * 0.3 + i);
                s.setPos(x, y, z);
                // One dirt particle per chunk per tick, at ground level under each chunk, so eight
                // per tick.
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.DIRT.defaultBlockState()),
                        x, origin.getY() + 0.05, z, 1, 0.05, 0.02, 0.05, 0.01);
            }
        }

        // Peak: chunks bounce up and down in alternating phase with gravel debris
        if (tick > INTRO && tick <= INTRO + RUMBLE) {
            double t = tick - INTRO;
            for (int i = 0; i < chunks.size(); i++) {
                ArmorStand s = chunks.get(i);
                // Odd-indexed chunks get t shifted by π before it is scaled by 0.35. Lift is |sin|
                // times 0.25, so it stays within 0–0.25. For example, t = 5 gives sin(1.75) ≈ 0.98
                // and a lift of about 0.25.
                double phase = i % 2 == 0 ? t : t + Math.PI;
                double lift = Math.abs(Math.sin(phase * 0.35)) * 0.25;
                // Only Y changes here, so each chunk holds the horizontal spot where the orbit
                // left it.
                s.setPos(s.getX(), origin.getY() + 0.06 + lift, s.getZ());
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GRAVEL.defaultBlockState()),
                        s.getX(), origin.getY() + 0.05, s.getZ(), 2, 0.1, 0.02, 0.1, 0.02);
            }
            // Within the rumble window this fires on ticks 32, 40, 48, 56 and 64.
            if (tick % 8 == 0) level.playSound(null, origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5,
                    SoundEvents.ANVIL_STEP, SoundSource.PLAYERS, 0.6f, 0.7f);
        }

        // End: burst outward into cloud & sand puffs
        if (tick == INTRO + RUMBLE + 1) {
            // The explosion sound plays once, on tick 71, the first burst tick.
            level.playSound(null, origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5,
                    SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.8f, 0.9f);
        }
        if (tick > INTRO + RUMBLE && tick <= TOTAL) {
            // For each of ticks 71–100: twenty sand particles and fourteen cloud particles around
            // 0.6–0.7 above the block.
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SAND.defaultBlockState()),
                    origin.getX() + 0.5, origin.getY() + 0.6, origin.getZ() + 0.5,
                    20, 0.6, 0.25, 0.6, 0.05);
            level.sendParticles(ParticleTypes.CLOUD,
                    origin.getX() + 0.5, origin.getY() + 0.7, origin.getZ() + 0.5,
                    14, 0.45, 0.25, 0.45, 0.02);
        }

        // Stands are removed before the owner lookup, so they go even when no reward call follows.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * The list is emptied after discarding, so a repeated call finds no chunk stands left.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand s : chunks) s.discard();
        chunks.clear();
    }
}
