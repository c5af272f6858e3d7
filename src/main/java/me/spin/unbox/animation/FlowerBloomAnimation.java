/*
 * Plays a flower-themed unboxing animation at a block, then grants the owner's pending reward.
 * start() spawns a centre stand wearing a chest and eight petal stands wearing glass panes. Each
 * tick() call advances one counter through four phases: the petals spread out, particles flutter,
 * the petals draw back in, and a ring bursts outward. On tick 88 it discards the stands, looks up
 * the owner by UUID to grant the reward, and returns true.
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

public final class FlowerBloomAnimation implements IBoosterAnimation {
    private static final int UNFURL = 36;     // flower assembles & pulses
    private static final int FLUTTER = 22;    // sparkle + falling leaves
    private static final int CLOSE = 18;      // close sequence
    private static final int BURST = 12;      // petal-pop burst
    /**
     * Phases by tick value: unfurl 1–36, flutter 37–58, close 59–76 and burst 77–88.
     */
    private static final int TOTAL = UNFURL + FLUTTER + CLOSE + BURST; // 88

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    private int tick = 0;

    private ArmorStand center;
    private final List<ArmorStand> petals = new ArrayList<>();

    /**
     * Dust colours are given as RGB components in 0..1, with particle size 1.0.
     */
    private static final DustParticleOptions PINK =
            new DustParticleOptions(new Vector3f(1f, 0.7f, 0.85f), 1.0f);
    private static final DustParticleOptions SOFT =
            new DustParticleOptions(new Vector3f(0.95f, 0.95f, 1.0f), 1.0f);

    public FlowerBloomAnimation(ServerPlayer sp, ServerLevel lvl, BlockPos pos) {
        this.owner = sp.getUUID(); this.level = lvl; this.origin = pos;
    }

    @Override
    public void start() {
        // Starts 0.22 above the block base; during the unfurl it rises by a further 0.20.
        center = new ArmorStand(level, origin.getX()+0.5, origin.getY()+0.22, origin.getZ()+0.5);
        center.setInvisible(true); center.setNoGravity(true);
        center.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        center.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(center);

        Item[] petalItems = new Item[]{Items.PINK_STAINED_GLASS_PANE, Items.MAGENTA_STAINED_GLASS_PANE,
                Items.WHITE_STAINED_GLASS_PANE, Items.LIGHT_GRAY_STAINED_GLASS_PANE};
        // Petals begin tightly packed on a 0.20 radius at 0.90 height, with their pane colours
        // cycling through the four items.
        for (int i=0;i<8;i++){
            double a = Math.PI*2*i/8.0;
            ArmorStand s = new ArmorStand(level, origin.getX()+0.5 + Math.cos(a)*0.20,
                    origin.getY()+0.90, origin.getZ()+0.5 + Math.sin(a)*0.20);
            s.setInvisible(true); s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(petalItems[i % petalItems.length]));
            level.addFreshEntity(s); petals.add(s);
        }
        level.playSound(null, origin, SoundEvents.BEE_LOOP, SoundSource.PLAYERS, 0.5f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;
        double cx = origin.getX()+0.5, cy = origin.getY(), cz = origin.getZ()+0.5;

        // Unfurl: petals spread outward
        if (tick <= UNFURL) {
            // Example: at tick 18, u = 0.5, so the petal radius is 0.65 and the centre stand sits
            // at +0.32; by tick 36 the radius is 1.10.
            double u = tick / (double) UNFURL;
            if (center != null) center.setPos(cx, cy + 0.22 + 0.20 * u, cz);
            for (int i=0;i<petals.size();i++) {
                // Each petal bobs with an amplitude of 0.15, offset by its index so that
                // neighbours move out of step.
                double a = Math.PI*2*i/petals.size(), r = 0.20 + u*0.90, y = cy + 0.90 + 0.15*Math.sin(tick*0.15 + i);
                petals.get(i).setPos(cx + Math.cos(a)*r, y, cz + Math.sin(a)*r);
                level.sendParticles(PINK, cx + Math.cos(a)*r, y, cz + Math.sin(a)*r, 1, 0,0,0, 0);
            }
            if (tick % 10 == 0) level.playSound(null, origin, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.6f, 1.8f);
        }

        // Flutter
        int flStart = UNFURL;
        // Flutter moves no stands, so the petals stay wherever the last unfurl tick left them.
        if (tick > flStart && tick <= flStart + FLUTTER) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, cx, cy+1.1, cz, 6, 0.35, 0.20, 0.35, 0);
            level.sendParticles(ParticleTypes.CHERRY_LEAVES, cx, cy+1.3, cz, 2, 0.30, 0.25, 0.30, 0);
            if (tick % 8 == 0) level.playSound(null, origin, SoundEvents.GRASS_PLACE, SoundSource.PLAYERS, 0.5f, 1.5f);
        }

        // Close
        int clStart = UNFURL + FLUTTER;
        // Each tick moves a petal 25% of its remaining distance toward (centre, +1.0). After 18
        // ticks, 0.75^18 ≈ 0.006 of the gap is left, so a 1.10 radius shrinks to under 0.01.
        if (tick > clStart && tick <= clStart + CLOSE) {
            for (int i=0;i<petals.size();i++) {
                ArmorStand s = petals.get(i);
                double dx = cx - s.getX(), dy = (cy + 1.0) - s.getY(), dz = cz - s.getZ();
                s.setPos(s.getX() + dx*0.25, s.getY() + dy*0.25, s.getZ() + dz*0.25);
            }
        }

        // Burst
        int burstStart = UNFURL + FLUTTER + CLOSE;
        // The flash and sound fire only on the first burst tick, 77.
        if (tick == burstStart + 1) { level.sendParticles(ParticleTypes.FLASH, cx, cy+1.1, cz, 1, 0,0,0, 0);
            level.playSound(null, origin, SoundEvents.GENERIC_SMALL_FALL, SoundSource.PLAYERS, 0.7f, 1.6f); }
        if (tick > burstStart && tick <= burstStart + BURST) {
            // f runs from 1/12 to 1, so the ring grows from about 0.27 to a 1.0 radius while
            // rising by up to 0.20.
            double f = (tick - burstStart)/(double)BURST;
            ring(cx, cy + 1.0 + 0.20*f, cz, 0.2 + 0.8*f, SOFT, 28);
        }

        // If the owner is offline at this point, the stands are still removed and true is
        // returned, but this code grants no reward.
        if (tick >= TOTAL) { cleanup();
            var p = level.getServer().getPlayerList().getPlayer(owner); if (p!=null) RewardService.grantPendingReward(p, origin);
            return true; }
        return false;
    }

    /**
     * Each of the pts evenly spaced points gets one coloured dust particle and one END_ROD
     * particle, so a 28-point ring sends 56 particles per tick.
     */
    private void ring(double cx, double y, double cz, double r, DustParticleOptions col, int pts){
        for (int i=0;i<pts;i++){
            double a = Math.PI*2*i/pts;
            level.sendParticles(col, cx + Math.cos(a)*r, y, cz + Math.sin(a)*r, 1,0,0,0, 0);
            level.sendParticles(ParticleTypes.END_ROD, cx + Math.cos(a)*r, y, cz + Math.sin(a)*r, 1,0,0,0, 0);
        }
    }

    /**
     * The petals list is cleared, so a second call discards nothing again.
     */
    private void cleanup(){
        if (center!=null) center.discard();
        for (var s : petals) if (s!=null) s.discard();
        petals.clear();
    }
}
