/*
 * Plays a dark ritual around a chest prop over 160 ticks and then grants the owner's pending
 * reward. start must run first, because it spawns the floating chest and six sentinel stands that
 * tick moves, and tick uses chest without a null check. Ticks 1–40 lift and spin the chest, ticks
 * 41–110 orbit the sentinels, and ticks 111–160 pull them into the center. At tick 160 every
 * spawned stand is discarded, the reward is granted if the owner is online, and tick returns true.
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
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

public class DarkAnimation implements IBoosterAnimation{
    private static final int VEIL = 40, RITUAL = 70, IMPLODE = 50;
    /**
     * 40 + 70 + 50 = 160 calls to finish.
     */
    private static final int TOTAL = VEIL + RITUAL + IMPLODE;

    private final UUID owner; private final ServerLevel level; private final BlockPos origin;
    private ArmorStand chest; private final List<ArmorStand> sentinels = new ArrayList<>();
    private int tick = 0;

    public DarkAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID(); this.level = level; this.origin = origin;
    }

    @Override public void start() {
        // Floating chest (ArmorStand Head = CHEST)
        chest = new ArmorStand(level, origin.getX()+.5, origin.getY()+.20, origin.getZ()+.5);
        chest.setInvisible(true); chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(net.minecraft.world.item.Items.CHEST));
        level.addFreshEntity(chest);

        // Sentinels (invisible ArmorStands)
        for (int i = 0; i < 6; i++) {
            // Sentinels start 60 degrees apart on a 1.3-block ring near the ground; the first
            // ritual tick jumps them to orbit height and radius.
            double ang = 2*Math.PI * i / 6.0, r = 1.3;
            ArmorStand s = new ArmorStand(level, origin.getX()+.5 + Math.cos(ang)*r, origin.getY()+.10, origin.getZ()+.5 + Math.sin(ang)*r);
            s.setInvisible(true); s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new ItemStack(net.minecraft.world.item.Items.BLACK_WOOL));
            level.addFreshEntity(s); sentinels.add(s);
        }

        level.playSound(null, origin.getX()+.5, origin.getY()+.6, origin.getZ()+.5, SoundEvents.WITHER_SPAWN, SoundSource.PLAYERS, .7f, 1f);
    }

    @Override public boolean tick() {
        tick++;

        // Phase 1: Soul veil rise for the Soul Chest
        if (tick <= VEIL) {
            // t runs from 1/40 to 1, lifting the chest from 0.2 to 1.0 blocks above the origin by
            // tick 40.
            double t = (double) tick / VEIL;
            chest.setPos(chest.getX(), origin.getY()+.20 + .8*t, chest.getZ()); // lift
            // Turns 3 degrees per tick, reaching 120 degrees at tick 40.
            chest.setYRot((tick*3) % 360); chest.setYHeadRot(chest.getYRot());

            // swirling souls and smoke under the chest
            level.sendParticles(ParticleTypes.SMOKE, chest.getX(), chest.getY()+.6, chest.getZ(), 8, .25,.25,.25, .02);
            if (tick % 4 == 0) {
                level.sendParticles(ParticleTypes.SCULK_SOUL, chest.getX(), chest.getY()+.6, chest.getZ(), 2, .05,.05,.05, 0.0);
            }
            if (tick % 20 == 0) level.playSound(null, origin.getX()+.5, origin.getY()+1, origin.getZ()+.5, SoundEvents.WITHER_AMBIENT, SoundSource.PLAYERS, .5f, .9f);
        }

        // Phase 2: Sentinel ritual (orbit + bob)
        if (tick > VEIL && tick <= VEIL + RITUAL) {
            // t counts from 1 to 70 within the ritual.
            double t = (tick - VEIL);
            double omega = 0.12;
            for (int i = 0; i < sentinels.size(); i++) {
                ArmorStand s = sentinels.get(i);
                double base = 2*Math.PI * i / sentinels.size();
                // Even sentinels turn one way and odd ones the other, at 0.12 radians per tick; by
                // t = 70 each has moved 8.4 radians, about 1.3 laps.
                double a = base + (i % 2 == 0 ? 1 : -1) * t * omega;
                double r = 1.35 + 0.05*Math.sin(t*0.25 + i); // gentle wobble
                // Height wobbles by 0.14 around 0.9 above the origin, phase-shifted by index.
                double y = origin.getY()+.90 + 0.14*Math.sin(t*0.20 + i);
                double x = origin.getX()+.5 + Math.cos(a)*r;
                double z = origin.getZ()+.5 + Math.sin(a)*r;

                s.setPos(x, y, z);
                s.setYRot((float) Math.toDegrees(a));
                s.setYHeadRot(s.getYRot());

                level.sendParticles(ParticleTypes.SMOKE, x, y, z, 1, 0.04,0.04,0.04, 0.01);
                if (tick % 3 == 0) level.sendParticles(ParticleTypes.SCULK_SOUL, x, y+.30, z, 1, 0.0,0.0,0.0, 0.0);
            }
            // Fires at ticks 48, 64, 80 and 96.
            if (tick % 16 == 0) level.playSound(null, origin.getX()+.5, origin.getY()+1.2, origin.getZ()+.5, SoundEvents.AMBIENT_CAVE.value(), SoundSource.PLAYERS, .6f, .8f);
        }

        // Transition cue
        if (tick == VEIL + RITUAL + 1) {
            // Tick 111 is also the first implode tick, so this cue and the first pull happen in
            // the same call.
            level.playSound(null, origin.getX()+.5, origin.getY()+1.2, origin.getZ()+.5, SoundEvents.WITHER_SHOOT, SoundSource.PLAYERS, .7f, 1.0f);
        }

        // Phase 3: clean implosion (no damage), then reward
        if (tick > VEIL + RITUAL && tick <= VEIL + RITUAL + IMPLODE) {
            // 0.02 at tick 111, 0.5 at tick 135, 1 at tick 160.
            double u = (tick - VEIL - RITUAL) / (double) IMPLODE; // 0..1
            for (int i = 0; i < sentinels.size(); i++) {
                ArmorStand s = sentinels.get(i);
                double ix = s.getX();
                double iy = s.getY();
                double iz = s.getZ(); // current positions
                double tx = origin.getX()+.5;
                double ty = origin.getY()+.90;
                double tz = origin.getZ()+.5; // center above chest
                double a = u * u * (3 - 2*u); // smoothstep
                // Each step blends from the stand's current position, not its start, so the moves
                // compound and it closes in faster than smoothstep alone. At u = 1, a is 1, so it
                // lands on the center, 0.02 below the target height.
                s.setPos(ix + (tx - ix)*a, iy + (ty - iy)*a - 0.02, iz + (tz - iz)*a);
                level.sendParticles(ParticleTypes.SMOKE, s.getX(), s.getY(), s.getZ(), 1, .02,.02,.02, .01);
            }
            // faint smoke wisps at the center
            level.sendParticles(ParticleTypes.SMOKE, origin.getX()+.5, origin.getY()+1.1, origin.getZ()+.5, 12, .45*(1-u), .30, .45*(1-u), .02);
            // The wisp spread above scales with 1 - u and shrinks to zero at tick 160; this sound
            // fires once, at tick 155.
            if (tick == VEIL + RITUAL + 45) {
                level.playSound(null, origin.getX()+.5, origin.getY()+1, origin.getZ()+.5, SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, .9f, 1f);
            }
        }

        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    /**
     * The chest stays in the world until here, since no phase removes it earlier.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand s : sentinels) s.discard();
        sentinels.clear();
    }
}
