/*
 * Plays a 100-tick unboxing effect on the server at a block. start() spawns an invisible stand
 * wearing a chest and six feather stands. Each tick() call then moves a shared counter through
 * three phases: the chest rises, the feathers climb, and clouds burst. On the last call it removes
 * the stands and hands the reward to the owner. tick() depends on start() having run first,
 * because the phases use the chest and the feather list that start() fills. tick() returns true
 * only on that last call.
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

public class FlyingAnimation implements IBoosterAnimation {
    /**
     * Phase lengths are counted in tick() calls, so TOTAL is 30+40+30 = 100, and the phase bounds
     * in tick() are running sums of these.
     */
    private static final int INTRO = 30;     // chest rises
    private static final int ASCENT = 40;    // feathers climb
    private static final int BURST = 30;     // clouds & pop
    private static final int TOTAL = INTRO + ASCENT + BURST;

    /**
     * Only the UUID is kept, and the player is looked up again on the final tick; if they are
     * offline then, no reward is granted.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    private final List<ArmorStand> feathers = new ArrayList<>();

    /**
     * Incremented before any phase test, so the first tick() call sees 1 and the final one sees
     * TOTAL.
     */
    private int tick;

    public FlyingAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin){
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX()+0.5, origin.getY()+0.2, origin.getZ()+0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        for(int i=0;i<6;i++){
            // The offsets (i-2.5)*0.3 run from -0.75 to +0.75 along X, which centres the row of
            // six feathers on the block.
            ArmorStand f = new ArmorStand(level, origin.getX()+0.5 + (i-2.5)*0.3, origin.getY(), origin.getZ()+0.5);
            f.setInvisible(true);
            f.setNoGravity(true);
            f.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            f.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.FEATHER));
            level.addFreshEntity(f);
            feathers.add(f);
        }

        level.playSound(null, origin.getX()+0.5, origin.getY(), origin.getZ()+0.5,
                SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.6f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;

        if(tick <= INTRO){
            // Moving 0.02 per tick for 30 ticks lifts the chest 0.6 blocks, from +0.2 to +0.8.
            chest.setPos(chest.getX(), chest.getY()+0.02, chest.getZ());
            level.sendParticles(ParticleTypes.CLOUD, chest.getX(), chest.getY()+0.5, chest.getZ(), 4, 0.1,0.1,0.1, 0.0);
        }

        if(tick > INTRO && tick <= INTRO+ASCENT){
            double t = (tick-INTRO);
            for(int i=0;i<feathers.size();i++){
                var f = feathers.get(i);
                // Height is recomputed from origin rather than added up each tick. At t=40,
                // feather 0 sits at +2.0 and feather 5 at +3.0, each 0.2 above the one before.
                double y = origin.getY() + (t*0.05) + i*0.2;
                f.setPos(f.getX(), y, f.getZ());
                level.sendParticles(ParticleTypes.CLOUD, f.getX(), y, f.getZ(), 2, 0.05,0.05,0.05,0.0);
            }
            // Within ticks 31 to 70, this sound plays only on ticks 45 and 60.
            if(tick%15==0)
                level.playSound(null, origin.getX()+0.5, origin.getY()+1.0, origin.getZ()+0.5,
                        SoundEvents.PLAYER_BREATH, SoundSource.PLAYERS, 0.5f, 1.6f);
        }

        if(tick > INTRO+ASCENT && tick <= TOTAL){
            level.sendParticles(ParticleTypes.POOF,
                    origin.getX()+0.5, origin.getY()+2, origin.getZ()+0.5, 12, 0.5,0.5,0.5, 0.05);
            // This plays on ticks 80, 90 and 100.
            if(tick%10==0)
                level.playSound(null, origin.getX()+0.5, origin.getY()+1.0, origin.getZ()+0.5,
                        SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.8f, 1.0f);
        }

        // This runs in the same call as the last burst tick. The stands are discarded before the
        // reward call, and the true result marks the animation as finished.
        if(tick >= TOTAL){
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if(p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    private void cleanup(){
        if(chest!=null) chest.discard();
        for(var f : feathers) f.discard();
        feathers.clear();
    }
}
