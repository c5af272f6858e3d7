/*
 * Plays a 66-tick gift-wrap effect at a block using invisible marker armor stands. start() places
 * the chest and two ribbon stands at the block centre. Each tick() call then moves a shared
 * counter through three phases: the ribbons sweep across, a bow appears and bobs, then light
 * particles pop. The chest is kept in its own field, while the ribbons and the later bow go into
 * temps, so cleanup() can remove them all together. On the last tick the stands are discarded and
 * the owner, if online, receives the reward.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

public final class GiftRibbonAnimation implements IBoosterAnimation {

    /**
     * Phase lengths are counted in tick() calls, so TOTAL is 30+22+14 = 66.
     */
    private static final int WRAP = 30;   // ribbons approaching
    private static final int BOW  = 22;   // ribbon tied on top
    private static final int POP  = 14;   // particle burst
    private static final int TOTAL= WRAP+BOW+POP;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private int tick;

    private ArmorStand chest, ribbonX, ribbonZ, bow;
    /**
     * Holds both ribbons and, from tick 31 on, the bow; cleanup() discards every entry and then
     * empties the list.
     */
    private final List<ArmorStand> temps = new ArrayList<>();

    /**
     * Near-white dust particle at scale 1.0, used for the sparkle trail along both ribbon paths.
     */
    private static final DustParticleOptions SPARKLE =
            new DustParticleOptions(
                    new Vector3f(0.95f,0.95f,1.0f), 1.0f
            );

    public GiftRibbonAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin){
        this.owner = owner.getUUID();
        this.level = level;
        this.origin= origin;
    }

    @Override
    public void start() {
        // chest (idle)
        chest = new ArmorStand(level, origin.getX()+0.5, origin.getY()+0.22, origin.getZ()+0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // two ribbons coming from X and Z
        Item mat = Items.RED_STAINED_GLASS_PANE; // colored ribbon
        ribbonX = new ArmorStand(level, origin.getX()+0.5, origin.getY()+0.90, origin.getZ()+0.5);
        ribbonX.setInvisible(true); ribbonX.setNoGravity(true);
        ribbonX.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        ribbonX.setItemSlot(EquipmentSlot.HEAD, new ItemStack(mat));
        level.addFreshEntity(ribbonX); temps.add(ribbonX);

        ribbonZ = new ArmorStand(level, origin.getX()+0.5, origin.getY()+0.90, origin.getZ()+0.5);
        ribbonZ.setInvisible(true); ribbonZ.setNoGravity(true);
        ribbonZ.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        ribbonZ.setItemSlot(EquipmentSlot.HEAD, new ItemStack(mat));
        level.addFreshEntity(ribbonZ); temps.add(ribbonZ);

        level.playSound(null, origin, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.75f, 1.6f);
    }

    @Override
    public boolean tick() {
        tick++;
        // cx and cz are the block centre and cy the block floor; every position below is an offset
        // from them.
        double cx=origin.getX()+0.5, cy=origin.getY(), cz=origin.getZ()+0.5;

        // 1) ribbons drive in from X and Z
        if (tick <= WRAP) {
            // u runs from 1/30 on tick 1 to 1.0 on tick 30. At tick 15 it is 0.5, which puts both
            // ribbons exactly over the centre.
            double u = tick / (double)WRAP;
            double rx = cx - 0.9 + 1.8*u;     // X slides from -0.9..+0.9 offset
            ribbonX.setPos(rx, cy+0.90, cz);

            // This uses 1-u, so ribbonZ moves the opposite way to ribbonX, from about cz+0.84 on
            // tick 1 to cz-0.9 on tick 30. After this phase neither ribbon is moved again, so they
            // stay at their end points.
            double rz = cz - 0.9 + 1.8*(1-u); // Z slides from +0.9..-0.9
            ribbonZ.setPos(cx, cy+0.90, rz);

            // soft sparkle where ribbons pass over the chest
            for (double t=0; t<=1; t+=0.2) {
                // The sparkles mark the whole crossing path on every tick, not only the ribbon's
                // current spot.
                level.sendParticles(SPARKLE, cx - 0.9 + 1.8*t, cy+0.9, cz, 1, 0,0,0, 0.0);
                level.sendParticles(SPARKLE, cx, cy+0.9, cz - 0.9 + 1.8*t, 1, 0,0,0, 0.0);
            }
        }

        // 2) tie the bow (use a red wool “bow” you can swap for a custom model if you want)
        if (tick==WRAP+1) {
            // The bow is spawned on tick 31 only. In the same call, the next block moves it off
            // this spawn height.
            bow = new ArmorStand(level, cx, cy+1.15, cz);
            bow.setInvisible(true); bow.setNoGravity(true);
            bow.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            bow.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.RED_WOOL)); // quick placeholder bow
            level.addFreshEntity(bow); temps.add(bow);
        }
        if (tick>WRAP && tick<=WRAP+BOW) {
            // t runs from 0.25 to 5.5 radians over ticks 31 to 52, so the bow bobs between about
            // +1.07 and +1.17.
            double t = (tick-WRAP) * 0.25;
            if (bow!=null) bow.setPos(cx, cy+1.12 + 0.05*Math.sin(t), cz);
            // Within the bow phase, this plays on ticks 32, 40 and 48.
            if (tick%8==0)
                level.playSound(null, origin, SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS, 0.7f, 1.9f);
        }

        // 3) “pop” + party pop
        if (tick==WRAP+BOW+1) {
            // This fires once, on tick 53, the first tick of the pop phase.
            level.playSound(null, origin, SoundEvents.GENERIC_SMALL_FALL, SoundSource.PLAYERS, 0.8f, 1.8f);
            level.sendParticles(ParticleTypes.FLASH, cx, cy+1.15, cz, 1, 0,0,0, 0.0);
        }
        if (tick>WRAP+BOW && tick<=WRAP+BOW+POP) {
            level.sendParticles(ParticleTypes.END_ROD, cx, cy+1.0, cz, 8, 0.35,0.2,0.35, 0.0);
        }

        // Cleanup runs before grant(), so the stands are gone before the reward call is made.
        if (tick>=TOTAL) { cleanup(); grant(); return true; }
        return false;
    }

    private void grant(){
        // The player is looked up by UUID at the end; if they are offline, no reward is given.
        var p = level.getServer().getPlayerList().getPlayer(owner);
        if (p != null) RewardService.grantPendingReward(p, origin);
    }

    private void cleanup(){
        if(chest!=null) chest.discard();
        for(var s: temps) if(s!=null) s.discard();
        temps.clear();
    }
}
