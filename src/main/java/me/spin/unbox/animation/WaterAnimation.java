/*
 * Plays a 100-tick server-side show over a block: start() spawns an invisible chest-headed armor
 * stand and three bucket-headed ones, and each later tick() call advances a shared counter through
 * a lift, an orbit and a splash finale. start() must run before the first tick(). On the last tick
 * the stands are discarded, and the owner, if online, gets the pending reward from RewardService;
 * tick() then returns true.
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

/** Water theme: bubble column + water buckets orbiting around a lifted chest. */
public class WaterAnimation implements IBoosterAnimation {
    /**
     * Phase lengths in ticks: TOTAL is 100, so ticks 1-30 lift, 31-70 orbit and 71-100 splash.
     */
    private static final int INTRO = 30, PEAK = 40, END = 30, TOTAL = INTRO + PEAK + END;

    /**
     * Kept as a UUID and resolved again at the end, so an owner who has logged out is skipped when
     * the reward is granted.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    private final List<ArmorStand> buckets = new ArrayList<>();
    private int tick;

    public WaterAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID(); this.level = level; this.origin = origin;
    }

    @Override public void start() {
        chest = new ArmorStand(level, origin.getX()+0.5, origin.getY()+0.05, origin.getZ()+0.5);
        chest.setInvisible(true); chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // Buckets start 120 degrees apart on a 1.1-block circle at ground level and stay there
        // during the lift.
        for (int i=0;i<3;i++) {
            double ang = Math.PI*2*i/3; double r=1.1;
            ArmorStand s = new ArmorStand(level, origin.getX()+0.5+Math.cos(ang)*r, origin.getY()+0.05, origin.getZ()+0.5+Math.sin(ang)*r);
            s.setInvisible(true); s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.WATER_BUCKET));
            level.addFreshEntity(s); buckets.add(s);
        }
        level.playSound(null, origin, SoundEvents.BUBBLE_COLUMN_UPWARDS_AMBIENT, SoundSource.PLAYERS, 0.7f, 1.0f);
    }

    @Override public boolean tick() {
        tick++;
        if (tick <= INTRO) {
            // lift runs from 1/30 to 1, so the chest rises linearly by 0.8 blocks and reaches
            // origin Y + 0.85 on tick 30.
            double lift = tick/(double)INTRO;
            chest.setPos(chest.getX(), origin.getY()+0.05 + 0.8*lift, chest.getZ());
            level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, chest.getX(), chest.getY()-0.3, chest.getZ(), 8, 0.12, 0.4, 0.12, 0.0);
            if (tick%6==0) level.playSound(null, origin, SoundEvents.BUBBLE_COLUMN_UPWARDS_INSIDE, SoundSource.PLAYERS, 0.5f, 1.2f);
        }
        if (tick > INTRO && tick <= INTRO+PEAK) {
            // t runs 1 to 40; at 0.18 rad per tick the buckets turn about 7.2 rad, a little over
            // one circle. Radius and height wobble by 0.05 and 0.1, offset per bucket by i.
            double t = tick-INTRO; double omega=0.18;
            for (int i=0;i<buckets.size();i++) {
                ArmorStand s = buckets.get(i);
                double base = Math.PI*2*i/buckets.size();
                double a = base + t*omega;
                double r = 1.2 + 0.05*Math.sin(t*0.33+i);
                double y = origin.getY()+0.9 + 0.1*Math.sin(t*0.23+i);
                double x = origin.getX()+0.5 + Math.cos(a)*r;
                double z = origin.getZ()+0.5 + Math.sin(a)*r;
                s.setPos(x,y,z); s.setYRot((float)Math.toDegrees(a)); s.setYHeadRot(s.getYRot());
                level.sendParticles(ParticleTypes.SPLASH, x, y+0.5, z, 2, 0.08,0.08,0.08, 0.01);
            }
            // Spins the chest 8 degrees per tick, 320 degrees over the orbit.
            chest.setYRot(((float)t*8)%360); chest.setYHeadRot(chest.getYRot());
            if (tick%10==0) level.playSound(null, origin, SoundEvents.DOLPHIN_AMBIENT, SoundSource.PLAYERS, 0.4f, 1.3f);
        }
        if (tick > INTRO+PEAK && tick <= TOTAL) {
            level.sendParticles(ParticleTypes.SPLASH, origin.getX()+0.5, origin.getY()+1.2, origin.getZ()+0.5, 14, 0.45, 0.35, 0.45, 0.02);
            if (tick%6==0) level.playSound(null, origin, SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.6f, 1.0f);
        }
        // Runs on tick 100, the same call that drew the last splash; the stands are removed
        // whether or not the owner is online.
        if (tick >= TOTAL) { cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner); if (p!=null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    private void cleanup() { if (chest!=null) chest.discard(); for (ArmorStand s: buckets) s.discard(); buckets.clear(); }
}
