/*
 * Plays a 78-tick badge effect at a block for one player, then grants that player a pending
 * reward. start() spawns an invisible marker stand wearing a chest and eight stands wearing
 * coloured panes in a ring. Each tick() call advances one counter that selects the phase: a white
 * dust column, then the panes circling the centre, then the panes drawn together at one point. On
 * the tick that reaches TOTAL, every stand is discarded, RewardService grants the reward if the
 * owner is still online, and true is returned so the caller stops ticking.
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

/** Badge ceremony: spotlight -> orbiting small panes -> panes pulled together at the center. */
public final class BadgeCeremonyAnimation implements IBoosterAnimation {

    private static final int SPOTLIGHT = 26;
    private static final int ORBIT = 36;
    private static final int UNITE = 16;
    /**
     * 78 ticks in all. Because tick is incremented before it is tested, the phases cover ticks
     * 1–26, 27–62 and 63–78.
     */
    private static final int TOTAL = SPOTLIGHT + ORBIT + UNITE;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private int tick;
    /**
     * start() fills this in ring order, so pane i matches the angle 2πi/size that the orbit phase
     * recomputes.
     */
    private final List<ArmorStand> panes = new ArrayList<>();
    private ArmorStand chest;

    private static final DustParticleOptions WHITE =
            new DustParticleOptions(new Vector3f(0.95F, 0.95F, 1.0F), 1.0F);

    public BadgeCeremonyAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.22, origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        level.playSound(null, origin, SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 0.8f, 1.3f);

        Item[] colors = {
                Items.RED_STAINED_GLASS_PANE, Items.ORANGE_STAINED_GLASS_PANE, Items.YELLOW_STAINED_GLASS_PANE,
                Items.LIME_STAINED_GLASS_PANE, Items.LIGHT_BLUE_STAINED_GLASS_PANE, Items.BLUE_STAINED_GLASS_PANE,
                Items.MAGENTA_STAINED_GLASS_PANE, Items.PURPLE_STAINED_GLASS_PANE
        };
        // Stand i sits at angle 2πi/8 on a radius-1 circle one block above the origin. For
        // example, i=2 gives a=π/2, so that pane starts 1 block along +z.
        for (int i = 0; i < 8; i++) {
            double a = 2 * Math.PI * i / 8.0;
            ArmorStand s = new ArmorStand(level, origin.getX() + 0.5 + Math.cos(a) * 1.0, origin.getY() + 1.0,
                    origin.getZ() + 0.5 + Math.sin(a) * 1.0);
            s.setInvisible(true);
            s.setNoGravity(true);
            // Same marker flag as the chest stand.
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(colors[i % colors.length]));
            level.addFreshEntity(s);
            panes.add(s);
        }
    }

    @Override
    public boolean tick() {
        tick++;
        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        // Spotlight
        if (tick <= SPOTLIGHT) {
            // Steps of 0.08 from +0.7 to +1.7 give about 13 dust particles per tick, stacked into
            // a thin column.
            for (double y = cy + 0.7; y <= cy + 1.7; y += 0.08) {
                level.sendParticles(WHITE, cx, y, cz, 1, 0, 0, 0, 0);
            }
            if (tick % 8 == 0) level.playSound(null, origin, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.7f, 1.9f);
        }

        // Orbit
        if (tick > SPOTLIGHT && tick <= SPOTLIGHT + ORBIT) {
            // t grows by 0.12 rad per tick, so all panes turn together at one speed; at tick 27, t
            // is 3.24. sin(t + i) gives each pane its own bob phase.
            double t = tick * 0.12;
            for (int i = 0; i < panes.size(); i++) {
                double base = 2 * Math.PI * i / panes.size();
                double a = base + t;
                double r = 1.1;
                double y = cy + 1.0 + 0.10 * Math.sin(t + i);
                panes.get(i).setPos(cx + Math.cos(a) * r, y, cz + Math.sin(a) * r);
            }
            if (tick % 10 == 0) level.playSound(null, origin, SoundEvents.NOTE_BLOCK_CHIME.value(), SoundSource.PLAYERS, 0.7f, 1.7f);
        }

        // Unite
        int uniteStart = SPOTLIGHT + ORBIT;
        // Runs once, on the first unite tick (tick 63).
        if (tick == uniteStart + 1) {
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 1.1, cz, 1, 0, 0, 0, 0);
        }
        if (tick > uniteStart && tick <= uniteStart + UNITE) {
            for (ArmorStand s : panes) {
                double dx = cx - s.getX();
                double dy = (cy + 1.1) - s.getY();
                double dz = cz - s.getZ();
                // Each tick closes a quarter of the remaining gap. After the 16 unite ticks, about
                // 0.75^16 ≈ 1% of the starting distance is left, so the panes converge without
                // exactly reaching the centre point.
                s.setPos(s.getX() + dx * 0.25, s.getY() + dy * 0.25, s.getZ() + dz * 0.25);
            }
            level.sendParticles(ParticleTypes.END_ROD, cx, cy + 1.1, cz, 6, 0.3, 0.15, 0.3, 0);
        }

        if (tick >= TOTAL) {
            cleanup();
            // Looked up by UUID because the owner may have left since the animation began. If they
            // are absent, the stands are still removed but no reward is granted.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand s : panes) if (s != null) s.discard();
        panes.clear();
    }
}
