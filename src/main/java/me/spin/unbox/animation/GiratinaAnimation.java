/*
 * Plays a 160-tick vortex effect at a block using invisible marker armor stands. start() spawns a
 * chest stand and six crying-obsidian stands on a ring of radius 1.4. tick() then advances a
 * shared counter through three phases: the stands lift, the totems orbit, and the totems are
 * pulled toward the chest. Each phase sets totem positions from the counter, except the last,
 * which moves them from wherever the previous tick left them. On the final tick all stands are
 * discarded and the owner, if still online, gets the reward.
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

/**
 * Chest and six crying-obsidian totems rise, the totems swirl in a vortex,
 * then get pulled into the chest before the reward is granted.
 */
public class GiratinaAnimation implements IBoosterAnimation {

    /**
     * Phase lengths are counted in tick() calls, so TOTAL is 50+70+40 = 160.
     */
    private static final int AWAKEN = 50;
    private static final int TWIST  = 70;
    private static final int SNAP   = 40;
    private static final int TOTAL  = AWAKEN + TWIST + SNAP;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    private final List<ArmorStand> totems = new ArrayList<>();

    private int tick;

    public GiratinaAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin){
        this.owner=owner.getUUID(); this.level=level; this.origin=origin;
    }

    @Override
    public void start() {
        // coffre
        chest = new ArmorStand(level, origin.getX()+0.5, origin.getY()+0.18, origin.getZ()+0.5);
        chest.setInvisible(true); chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // 6 obsidian totems dressés en runes
        for(int i=0;i<6;i++){
            // Six angles 60 degrees apart put the totems at equal spacing on a radius-1.4 ring
            // around the block centre.
            double a=2*Math.PI*i/6.0;
            ArmorStand s=new ArmorStand(level,
                    origin.getX()+0.5+Math.cos(a)*1.4,
                    origin.getY()-0.1,
                    origin.getZ()+0.5+Math.sin(a)*1.4);
            s.setInvisible(true); s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD,new ItemStack(Items.CRYING_OBSIDIAN));
            level.addFreshEntity(s); totems.add(s);
        }

        level.playSound(null, origin.getX()+0.5, origin.getY()+0.5, origin.getZ()+0.5,
                SoundEvents.PORTAL_TRIGGER,
                SoundSource.PLAYERS,
                0.7f, 0.5f);
    }

    @Override
    public boolean tick() {
        tick++;

        /*—— Phase 1 : windsong & fog ——*/
        if(tick<=AWAKEN){
            // t runs from 0.02 to 1.0, lifting the chest from +0.18 to +0.68 and the totems from
            // their -0.1 spawn height to +0.6.
            double t=tick/(double)AWAKEN;
            chest.setPos(chest.getX(), origin.getY()+0.18 + 0.5*t, chest.getZ()); // levite
            for(ArmorStand s: totems){
                s.setPos(s.getX(), origin.getY() + 0.6*t, s.getZ());
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, s.getX(), s.getY(), s.getZ(), 2, 0.02,0.02,0.02,0);
            }
            // Within this phase, the sound plays on ticks 18 and 36.
            if(tick%18==0)
                level.playSound(null, origin.getX()+0.5, origin.getY()+1, origin.getZ()+0.5,
                        SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 0.6f, 0.9f);
        }

        /*—— Phase 2 : vortex d’ombre ——*/
        if(tick>AWAKEN && tick<=AWAKEN+TWIST){
            double t=tick-AWAKEN;
            for(int i=0;i<totems.size();i++){
                ArmorStand s=totems.get(i);
                double base=2*Math.PI*i/totems.size();
                // The radius swings between 0.6 and 1.4, and the +i term offsets each totem's
                // swing.
                double r=1+0.4*Math.sin(t*0.12+i);
                // The angle shrinks by 0.18 radians per tick, which is about 12.6 radians, or two
                // turns, over the 70 ticks. On tick 51 the totems jump from the lift ring onto
                // this path.
                double a=base - t*0.18;                         // rotation
                double x=origin.getX()+0.5 + Math.cos(a)*r;
                double z=origin.getZ()+0.5 + Math.sin(a)*r;
                double y=origin.getY()+0.7 + 0.2*Math.cos(t*0.22+i);
                s.setPos(x,y,z);
                level.sendParticles(ParticleTypes.REVERSE_PORTAL,x,y,z,1,0,0,0,0);
            }
            level.sendParticles(ParticleTypes.ASH,
                    origin.getX()+0.5, origin.getY()+1.2, origin.getZ()+0.5,
                    6, 0.25,0.2,0.25,0.01);
        }

        /*—— Phase 3 : déchirure & siphon ——*/
        if(tick==AWAKEN+TWIST+1){
            // This fires once, on tick 111, the first tick of the pull phase.
            level.playSound(null, origin.getX()+0.5, origin.getY()+1.2, origin.getZ()+0.5,
                    SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 0.8f, 0.6f);
        }
        if(tick>AWAKEN+TWIST && tick<=TOTAL){
            double u=(tick-(AWAKEN+TWIST))/ (double)SNAP;
            for(ArmorStand s:totems){
                // siphon toward chest
                double x=s.getX() + (origin.getX()+0.5 - s.getX())*0.18;
                double y=s.getY() + (origin.getY()+1.1 - s.getY())*0.18;
                double z=s.getZ() + (origin.getZ()+0.5 - s.getZ())*0.18;
                s.setPos(x,y,z);
            }
            // A flash is sent on every tick from 111 to 160.
            level.sendParticles(ParticleTypes.FLASH,
                    origin.getX()+0.5, origin.getY()+1.2, origin.getZ()+0.5,
                    1, 0,0,0,0);
        }

        // Cleanup runs before grant(), so the stands are gone before the reward call is made.
        if(tick>=TOTAL){ cleanup(); grant(); return true;}
        return false;
    }

    private void grant(){
        // The player is looked up by UUID; if they are offline, no reward is given.
        var p=level.getServer().getPlayerList().getPlayer(owner);
        if(p!=null) RewardService.grantPendingReward(p,origin);
    }
    private void cleanup(){
        if(chest!=null) chest.discard();
        for(var s:totems) s.discard();
        totems.clear();
    }
}
