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

/**
 * Ghosts haunt the chest, circle above it, then vanish in a swirl of souls –
 * and finally the reward is granted.
 */
public class GhostAnimation implements IBoosterAnimation {

    private static final int INTRO   = 30;   // flicker chest into existence
    private static final int PEAK   = 40;   // ghosts orbit
    private static final int END    = 30;   // ghosts swirl away
    /**
     * 30 + 40 + 30 = 100 ticks. Phases compare tick against these running sums.
     */
    private static final int TOTAL  = INTRO + PEAK + END;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    private final List<ArmorStand> flames = new ArrayList<>();
    private int tick;

    public GhostAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin){
        this.owner=owner.getUUID(); this.level=level; this.origin=origin;
    }

    @Override
    public void start() {
        // flickering chest
        chest = new ArmorStand(level, origin.getX()+0.5, origin.getY()+0.15, origin.getZ()+0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // five fiery ghosts
        for(int i=0;i<5;i++){
            // Five stands 72 degrees apart on a radius-1 ring, spawned 0.2 below origin.
            double ang = i*Math.PI*2/5;
            double r   = 1.0;
            ArmorStand s = new ArmorStand(level,
                    origin.getX()+0.5+Math.cos(ang)*r,
                    origin.getY()-0.2,
                    origin.getZ()+0.5+Math.sin(ang)*r);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.SOUL_TORCH)); // torch as ghost head
            level.addFreshEntity(s);
            flames.add(s);
        }

        level.playSound(null, origin.getX()+0.5, origin.getY()+0.5, origin.getZ()+0.5,
                SoundEvents.AMBIENT_CAVE.value(), SoundSource.PLAYERS, 0.7f, 0.8f);
    }

    @Override
    public boolean tick() {
        tick++;

        /*— Phase 1: chest flicker — */
        if(tick<=INTRO){
            // The head chest alternates in 3-tick runs: ticks 1-2 shown, 3-5 hidden, and so on.
            // That is five cycles over 30 ticks; the stand itself stays invisible.
            boolean visible = (tick%6)<3;
            chest.setItemSlot(EquipmentSlot.HEAD, visible ? new ItemStack(Items.CHEST) : ItemStack.EMPTY);
            // Y is set from origin, not the current Y, so the 0.05 lift never accumulates.
            chest.setPos(chest.getX(), origin.getY()+0.15+(visible?0.05:0), chest.getZ());
            level.sendParticles(ParticleTypes.SOUL, chest.getX(), chest.getY()+0.6, chest.getZ(),
                    4, 0.12,0.12,0.12,0.0);
            if(tick%15==0)
                level.playSound(null, origin.getX()+0.5, origin.getY()+0.5, origin.getZ()+0.5,
                        SoundEvents.GHAST_AMBIENT, SoundSource.PLAYERS, 0.5f, 1.8f);
        }

        /*— Phase 2: ghosts orbit en échelon around chest — */
        if(tick>INTRO && tick<=INTRO+PEAK){
            double t=tick-INTRO;
            // 0.13 rad per tick over 40 ticks is about 5.2 rad, just under one full turn.
            double omega = 0.13;                // angular speed (rad/tick)
            for(int i=0;i<flames.size();i++){
                ArmorStand s = flames.get(i);
                // Start angles are spread by the list size, so the ring stays even for any number
                // of stands.
                double base  = 2*Math.PI*i/flames.size();
                double a     = base + t*omega;                     // ever-increasing angle
                // Radius stays between 1.10 and 1.20. Y stays between 0.77 and 1.13 above origin.
                // The +i term puts each stand out of phase.
                double r     = 1.15 + 0.05*Math.sin(t*0.22+i);     // breathing radius
                double y     = origin.getY()+0.95+0.18*Math.sin(t*0.18+i); // heart-beat float
                double x     = origin.getX()+0.5 + Math.cos(a)*r;
                double z     = origin.getZ()+0.5 + Math.sin(a)*r;

                s.setPos(x,y,z);
                s.setYRot((float)Math.toDegrees(a)); // yaw follows the orbit angle
                s.setYHeadRot(s.getYRot());

                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x,y+0.4,z,1,0,0,0,0.0);
            }

            // chest spin
            chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
            // The chest is shown on every tick of this phase, whatever the flicker left. t*6
            // reaches at most 240, so the modulo never wraps here.
            chest.setYRot((float)t*6 % 360); // 6 degrees per tick
            chest.setYHeadRot(chest.getYRot());

            if(tick%18==0)
                level.playSound(null, origin.getX()+0.5, origin.getY()+1.0, origin.getZ()+0.5,
                        SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.6f, 1.0f);
        }

        /*— Phase 3: ghosts swirl up and vanish — */
        if(tick>INTRO+PEAK && tick<=TOTAL){
            // u runs from 1/30 up to exactly 1 and is never 0, since tick is strictly past
            // INTRO+PEAK.
            double u=(tick-(INTRO+PEAK))/ (double)END;   // 0→1
            for(int i=0;i<flames.size();i++){
                ArmorStand s=flames.get(i);
                double base=2*Math.PI*i/flames.size();
                double a=base + u*Math.PI*4;  // 2 full turns while ascending
                // Radius shrinks to 0 at u = 1, so all stands meet on the centre line 1.7 above
                // origin.
                double r=1.2*(1-u);
                double y=origin.getY()+0.9+u*0.8;
                double x=origin.getX()+0.5+Math.cos(a)*r;
                double z=origin.getZ()+0.5+Math.sin(a)*r;
                s.setPos(x,y,z); s.setYRot((float)Math.toDegrees(a)); s.setYHeadRot(s.getYRot());
                level.sendParticles(ParticleTypes.SOUL, x,y,z,2,0.02,0.02,0.02,0.0);
            }
            // Particle spread scales with (1-u) and collapses to a point on the last tick.
            level.sendParticles(ParticleTypes.SOUL,
                    origin.getX()+0.5, origin.getY()+1.2+u*0.4, origin.getZ()+0.5,
                    8, 0.25*(1-u),0.15,0.25*(1-u),0);
        }

        if(tick>=TOTAL){
            cleanup();
            // If the owner is offline, the stands are still removed but no reward is given.
            ServerPlayer p=level.getServer().getPlayerList().getPlayer(owner);
            if(p!=null) RewardService.grantPendingReward(p,origin);
            return true;
        }
        return false;
    }

    private void cleanup(){
        if(chest!=null) chest.discard();
        for(ArmorStand s:flames) s.discard();
        flames.clear();
    }
}
