/*
 * Plays a 170-tick display at a block for one player. start places an invisible stand wearing a
 * chest and fourteen invisible stands wearing coloured glass panes in a ring, and tick then drives
 * three back-to-back phases off the counter t. Ticks 1–60 sway the ring stands with matching dust
 * trails, ticks 61–130 sweep seven stacked rainbow arcs, and ticks 131–170 burst sparkles above
 * the chest. At tick 170 all stands are discarded and, if the opener is still online, the pending
 * reward is granted; tick then returns true.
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

public class HoOhAnimation implements IBoosterAnimation {
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos base;

    // timings
    private static final int FEATHERS = 60;    // 3.0s
    private static final int ARC      = 70;    // 3.5s
    private static final int ASCEND   = 40;    // 2.0s
    /**
     * Three consecutive phases that add up to 170 ticks.
     */
    private static final int TOTAL    = FEATHERS + ARC + ASCEND;

    /**
     * Incremented at the top of tick, so the first call runs as t = 1.
     */
    private int t;

    // entities
    private ArmorStand chest;              // head chest
    /**
     * Ring stands in spawn order; index i sets both a stand's base angle and its colour.
     */
    private final List<ArmorStand> plumes = new ArrayList<>();

    public HoOhAnimation(ServerPlayer opener, ServerLevel level, BlockPos base) {
        this.owner = opener.getUUID();
        this.level = level;
        this.base = base;
    }

    @Override
    public void start() {
        // Chest pedestal
        chest = new ArmorStand(level, base.getX() + 0.5, base.getY() + 0.22, base.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST)); // solid footprint
        level.addFreshEntity(chest);

        // Feather “billboards” (stacks of panes) to read a bit like Ho-Oh’s plumage
        Item[] panes = new Item[] {
                Items.RED_STAINED_GLASS_PANE, Items.ORANGE_STAINED_GLASS_PANE, Items.YELLOW_STAINED_GLASS_PANE,
                Items.LIME_STAINED_GLASS_PANE, Items.LIGHT_BLUE_STAINED_GLASS_PANE, Items.BLUE_STAINED_GLASS_PANE,
                Items.MAGENTA_STAINED_GLASS_PANE
        };
        // Fourteen stands spaced 2π/14 apart on a circle of radius 1.3; with seven panes, stands i
        // and i + 7 share a colour and sit half a turn apart.
        for (int i = 0; i < 14; i++) {
            double a = 2 * Math.PI * (i / 14.0);
            ArmorStand s = new ArmorStand(level,
                    base.getX() + 0.5 + Math.cos(a) * 1.3,
                    base.getY() + 0.80,
                    base.getZ() + 0.5 + Math.sin(a) * 1.3
            );
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            // Pane and trail use the same index i % 7, so each stand's trail follows the same
            // colour order as its glass.
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(panes[i % panes.length]));
            level.addFreshEntity(s);
            plumes.add(s);
        }

        level.playSound(null, base.getX()+0.5, base.getY()+0.7, base.getZ()+0.5,
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9f, 1.9f);
    }

    @Override
    public boolean tick() {
        t++;

        // Phase 1: FEATHERS — drifting rainbow motes
        if (t <= FEATHERS) {
            double phase = t;
            for (int i = 0; i < plumes.size(); i++) {
                ArmorStand s = plumes.get(i);
                // Base angle plus a sine wobble of up to ±0.8 radians, so stands sway around their
                // slot instead of orbiting.
                double ang = 2 * Math.PI * (i / (double) plumes.size()) + Math.sin(phase * 0.02 + i * 0.3) * 0.8;
                // The radius varies by ±0.05 around 1.3 and the height by ±0.12 around 0.80.
                double r = 1.3 + 0.05 * Math.sin(phase * 0.15 + i);
                double y = base.getY() + 0.80 + 0.12 * Math.cos(phase * 0.18 + i);
                double x = base.getX() + 0.5 + Math.cos(ang) * r;
                double z = base.getZ() + 0.5 + Math.sin(ang) * r;

                s.setPos(x, y, z);

                // colorful trails
                level.sendParticles(RAINBOW[i % RAINBOW.length], x, y, z, 1, 0, 0, 0, 0);
            }
            // Bells sound at t = 12, 24, 36, 48 and 60.
            if (t % 12 == 0)
                level.playSound(null, base.getX()+0.5, base.getY()+1.3, base.getZ()+0.5,
                        SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.7f, 1.4f);
        }

        // Phase 2: ARC — rainbow bow sweeps around the chest
        if (t > FEATHERS && t <= FEATHERS + ARC) {
            // u reaches 1 at t = 130.
            double u = (t - FEATHERS) / (double) ARC; // 0..1
            double radius = 2.0;
            for (int band = 0; band < RAINBOW.length; band++) {
                // Seven bands stacked from 1.2 to 1.62 blocks above the block.
                double y = base.getY() + 1.2 + band * 0.07; // stack bands vertically
                double start = Math.PI;                      // left
                double end   = Math.PI * (1.0 + u);          // sweep to ~180°
                int steps = 28;
                // Points j = 0..floor(28u) are drawn at angle π + πu·j/28, so the far end sits
                // near π + πu². At t = 95, u = 0.5 gives j up to 14 and a quarter-turn arc from π
                // to 1.25π; the full half turn appears only at u = 1.
                for (int j = 0; j <= (int)(steps * u); j++) {
                    double a = start + (end - start) * (j / (double) steps);
                    double x = base.getX() + 0.5 + Math.cos(a) * radius;
                    double z = base.getZ() + 0.5 + Math.sin(a) * radius;
                    level.sendParticles(RAINBOW[band], x, y, z, 1, 0, 0, 0, 0);
                }
            }
        }

        // Phase 3: ASCEND — sparkles and chimes above the chest
        if (t > FEATHERS + ARC && t <= TOTAL) {
            // Twelve rods and ten green sparkles each tick, spread ±0.35 around a point 1.5 above
            // the block; the ring stands are no longer moved.
            level.sendParticles(ParticleTypes.END_ROD,
                    base.getX()+0.5, base.getY()+1.5, base.getZ()+0.5, 12, 0.35, 0.35, 0.35, 0);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    base.getX()+0.5, base.getY()+1.5, base.getZ()+0.5, 10, 0.35, 0.35, 0.35, 0);
            // Chimes sound at t = 140, 154 and 168.
            if (t % 14 == 0)
                level.playSound(null, base.getX()+0.5, base.getY()+1.2, base.getZ()+0.5,
                        SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.8f, 1.7f);
        }

        if (t >= TOTAL) {
            // Stands are discarded before the owner lookup, so they vanish even when the player
            // has left.
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                level.playSound(null, base.getX()+0.5, base.getY()+1.2, base.getZ()+0.5,
                        SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS, 0.9f, 1.7f);

                // Not wrapped in a try block: an exception here leaves tick before it returns
                // true, after the stands are already gone.
                RewardService.grantPendingReward(p, base);
            }
            return true;
        }
        return false;
    }

    private void cleanup() {
        if (chest != null) chest.discard();
        // After the list is cleared, a repeated cleanup finds no ring stands to discard.
        for (ArmorStand s : plumes) s.discard();
        plumes.clear();
    }

    /**
     * Seven dust colours ordered from red to purple, used as the arc bands by band index and as
     * ring trails by index modulo 7.
     */
    private static final DustParticleOptions[] RAINBOW = new DustParticleOptions[] {
            new DustParticleOptions(new Vector3f(1.00f, 0.15f, 0.15f), 1.0f),
            new DustParticleOptions(new Vector3f(1.00f, 0.55f, 0.10f), 1.0f),
            new DustParticleOptions(new Vector3f(1.00f, 0.95f, 0.20f), 1.0f),
            new DustParticleOptions(new Vector3f(0.40f, 0.90f, 0.20f), 1.0f),
            new DustParticleOptions(new Vector3f(0.20f, 0.70f, 1.00f), 1.0f),
            new DustParticleOptions(new Vector3f(0.20f, 0.30f, 1.00f), 1.0f),
            new DustParticleOptions(new Vector3f(0.85f, 0.25f, 0.85f), 1.0f)
    };
}
