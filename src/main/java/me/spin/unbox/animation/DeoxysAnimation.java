/*
 * Runs a 200-tick opening effect above a block, built from one chest-headed stand and sixteen
 * block-headed stands, and then grants the owner's pending reward. start() spawns all the stands
 * and must run before tick(), because tick() reads indices 0 to 7 of both node lists. Each tick()
 * call advances a shared counter through four fixed windows: the nodes grow into a cube, circle
 * and bob, spiral in opposite directions, and then a particle burst plays. On the final tick the
 * stands are removed and true is returned so the caller can stop ticking.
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class DeoxysAnimation implements IBoosterAnimation {
    /**
     * Phase lengths in ticks. The phases run back to back: 1–50, 51–110, 111–170, then 171–200,
     * where 170 + 30 equals TOTAL.
     */
    private static final int CUBE = 50, TETRA = 60, HELIX = 60, SNAP = 30, TOTAL = 200;

    /**
     * Only the UUID is kept, so the player is looked up again at the end and may have gone offline
     * by then.
     */
    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;
    /**
     * Stays null until start() runs, which cleanup() checks before discarding it.
     */
    private ArmorStand chest;
    private final List<ArmorStand> nodesA = new ArrayList<>();
    private final List<ArmorStand> nodesB = new ArrayList<>();
    private int tick;

    public DeoxysAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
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

        // Each pass spawns one copper-headed stand and one lapis-headed stand at the same central
        // point, so each list holds eight stands and list index i identifies a node in both lists.
        for (int i = 0; i < 8; i++) {
            ArmorStand a = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.7, origin.getZ() + 0.5);
            a.setInvisible(true);
            a.setNoGravity(true);
            a.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            a.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.COPPER_BLOCK));
            level.addFreshEntity(a);
            nodesA.add(a);

            ArmorStand b = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.7, origin.getZ() + 0.5);
            b.setInvisible(true);
            b.setNoGravity(true);
            b.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            b.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LAPIS_BLOCK));
            level.addFreshEntity(b);
            nodesB.add(b);
        }
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.6, origin.getZ() + 0.5,
                SoundEvents.COPPER_PLACE, SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;

        // The target grows with t from the centre out to its full offset. lerp then moves the
        // stand 30% of the remaining gap each tick, so it trails the moving target and eases in.
        if (tick <= CUBE) {
            double t = tick / (double) CUBE;
            double s = 1.2;
            for (int i = 0; i < 8; i++) {
                ArmorStand n = nodesA.get(i);
                // Bits 0, 1 and 2 of i pick the sign on x, y and z, so the eight indices map to
                // the eight cube corners. For example, i = 5 (binary 101) gives (+1.2, -1.2,
                // +1.2).
                double cx = ((i & 1) == 0 ? -1 : 1) * s;
                double cy = ((i & 2) == 0 ? -1 : 1) * s;
                double cz = ((i & 4) == 0 ? -1 : 1) * s;
                n.setPos(lerp(n.getX(), origin.getX() + 0.5 + cx * t, 0.3),
                        lerp(n.getY(), origin.getY() + 1.0 + cy * t, 0.3),
                        lerp(n.getZ(), origin.getZ() + 0.5 + cz * t, 0.3));
                level.sendParticles(ParticleTypes.CRIT, n.getX(), n.getY(), n.getZ(), 1, 0, 0, 0, 0);
            }
            for (int i = 0; i < 8; i++) {
                ArmorStand n = nodesB.get(i);
                // Indices 0–1 go on the y axis, 2–4 on the x axis and 5–7 on the z axis, each at
                // ±s. For example, i = 0 gives (0, -s, 0) and i = 6 gives (0, 0, +s).
                double fx = i < 2 ? 0 : (i < 5 ? ((i % 2 == 0) ? -s : s) : 0),
                        fy = i < 2 ? ((i == 0) ? -s : s) : 0,
                        fz = i >= 5 ? ((i % 2 == 1) ? -s : s) : 0;
                n.setPos(lerp(n.getX(), origin.getX() + 0.5 + fx * t, 0.3),
                        lerp(n.getY(), origin.getY() + 1.0 + fy * t, 0.3),
                        lerp(n.getZ(), origin.getZ() + 0.5 + fz * t, 0.3));
                level.sendParticles(ParticleTypes.END_ROD, n.getX(), n.getY(), n.getZ(), 1, 0, 0, 0, 0);
            }
            if (tick % 15 == 0) ping();
        }

        // From here on positions are set directly without lerp, so stands jump to the new pattern
        // on the first tick of each phase.
        if (tick > CUBE && tick <= CUBE + TETRA) {
            double t = tick - CUBE;
            double ang = t * 0.12;
            for (int i = 0; i < nodesA.size(); i++) {
                ArmorStand n = nodesA.get(i);
                // The nodes are spread evenly at 2π/8 apart, and the whole ring turns 0.12 rad per
                // tick, about 7.2 rad over the 60-tick phase.
                double r = 1.3, a = ang + (Math.PI * 2.0 * i / nodesA.size());
                double x = origin.getX() + 0.5 + Math.cos(a) * r, z = origin.getZ() + 0.5 + Math.sin(a) * r;
                double y = origin.getY() + 1.0 + 0.35 * Math.sin(t * 0.2 + i);
                n.setPos(x, y, z);
                level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, 0, 0, 0, 0);
            }
            for (int i = 0; i < nodesB.size(); i++) {
                ArmorStand n = nodesB.get(i);
                double h = origin.getY() + 1.0 + 0.6 * Math.sin(t * 0.18 + i);
                // i % 4 < 2 picks the x side and (i / 2) % 2 picks the z side, giving four
                // columns. Indices i and i + 4 share a column and differ only by the +i phase in
                // their bob.
                double x = origin.getX() + 0.5 + (i % 4 < 2 ? -0.8 : 0.8);
                double z = origin.getZ() + 0.5 + ((i / 2 % 2 == 0) ? -0.8 : 0.8);
                n.setPos(x, h, z);
                level.sendParticles(ParticleTypes.WITCH, x, h, z, 1, 0, 0, 0, 0);
            }
            if (tick % 20 == 0) ping();
        }

        // The two sets turn in opposite directions. The A set climbs 0.05 per tick from +0.8,
        // reaching +3.8 at t = 60, while the B set starts at +1.6 and sinks by the same rate.
        if (tick > CUBE + TETRA && tick <= CUBE + TETRA + HELIX) {
            double t = tick - (CUBE + TETRA);
            for (int i = 0; i < nodesA.size(); i++) {
                ArmorStand n = nodesA.get(i);
                double a = t * 0.22 + i * 0.7, r = 1.1;
                double x = origin.getX() + 0.5 + Math.cos(a) * r, z = origin.getZ() + 0.5 + Math.sin(a) * r;
                double y = origin.getY() + 0.8 + 0.05 * t + 0.2 * Math.sin(a);
                n.setPos(x, y, z);
                level.sendParticles(ParticleTypes.CRIT, x, y, z, 1, 0, 0, 0, 0);
            }
            for (int i = 0; i < nodesB.size(); i++) {
                ArmorStand n = nodesB.get(i);
                double a = -t * 0.22 + i * 0.7, r = 1.1;
                double x = origin.getX() + 0.5 + Math.cos(a) * r, z = origin.getZ() + 0.5 + Math.sin(a) * r;
                double y = origin.getY() + 1.6 - 0.05 * t + 0.2 * Math.cos(a);
                n.setPos(x, y, z);
                level.sendParticles(ParticleTypes.WITCH, x, y, z, 1, 0, 0, 0, 0);
            }
            if (tick % 18 == 0) ping();
        }

        // The stands are not moved in this phase, so they stay where the helix left them while the
        // burst plays at +1.4.
        if (tick > CUBE + TETRA + HELIX && tick <= TOTAL) {
            level.sendParticles(ParticleTypes.FLASH, origin.getX() + 0.5, origin.getY() + 1.4, origin.getZ() + 0.5, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.END_ROD, origin.getX() + 0.5, origin.getY() + 1.4, origin.getZ() + 0.5, 16, 0.5, 0.3, 0.5, 0.02);
        }

        // Tick 200 both draws the last burst and ends the run. The stands are removed before the
        // reward, and the reward is skipped when the owner is not online.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) RewardService.grantPendingReward(p, origin);
            return true;
        }
        return false;
    }

    private void ping() {
        level.playSound(null, origin.getX() + 0.5, origin.getY() + 1.2, origin.getZ() + 0.5,
                SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.PLAYERS, 0.7f, 1.6f);
    }

    /**
     * Moves a fraction k of the way from a to b. For example, a = 0, b = 1 and k = 0.3 gives 0.3.
     */
    private static double lerp(double a, double b, double k) {
        return a + (b - a) * k;
    }

    /**
     * The lists are emptied after discarding, so a second call finds no nodes to discard again.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        nodesA.forEach(Entity::discard);
        nodesB.forEach(Entity::discard);
        nodesA.clear();
        nodesB.clear();
    }
}
