/*
 * Plays a 100-tick chest-opening effect. start() spawns a chest-headed marker stand and six stands
 * wearing slime balls and skeleton skulls in turn. Each tick() call then advances a counter
 * through three back-to-back phases. The chest rises among spore particles, the six stands circle
 * it on wobbling paths with slime sounds, and a final stretch emits slime and sneeze particles at
 * fixed points above the block. On the tick that reaches TOTAL it discards every stand, grants the
 * reward if the owner is still online, and returns true; before that it returns false.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Poison — spore clouds drift as the chest rises, slime and skull décor
 * orbits the chest with slime squishes, then a burst of slime and sneeze
 * particles reveals the reward.
 */
public class PoisonAnimation implements IBoosterAnimation {

    private static final int INTRO = 30;   // chest rises
    private static final int TOXIC = 40;   // toxic field develops
    private static final int BURST = 30;   // slime burst, reveal
    /**
     * TOTAL is 30 + 40 + 30 = 100 ticks; the phase windows in tick() come from these running sums.
     */
    private static final int TOTAL = INTRO + TOXIC + BURST;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private ArmorStand chest;
    /**
     * Filled by start(), moved only during the toxic phase, and emptied by cleanup().
     */
    private final List<ArmorStand> toxins = new ArrayList<>();
    private int tick;

    public PoisonAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        chest = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.15,
                origin.getZ() + 0.5);
        chest.setInvisible(true);
        chest.setNoGravity(true);
        chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
        level.addFreshEntity(chest);

        // i % 2 alternates the items, so even indices wear slime balls and odd ones skulls, three
        // of each.
        Item[] heads = {Items.SLIME_BALL, Items.SKELETON_SKULL};
        for (int i = 0; i < 6; i++) {
            // Six stands 60 degrees apart on a radius-1.0 circle near ground level; they stay
            // there until the toxic phase.
            double a = 2 * Math.PI * i / 6;
            ArmorStand s = new ArmorStand(level,
                    origin.getX() + 0.5 + Math.cos(a) * 1.0,
                    origin.getY() + 0.05,
                    origin.getZ() + 0.5 + Math.sin(a) * 1.0);
            s.setInvisible(true);
            s.setNoGravity(true);
            s.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
            s.setItemSlot(EquipmentSlot.HEAD, new ItemStack(heads[i % heads.length]));
            level.addFreshEntity(s);
            toxins.add(s);
        }

        level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.4, origin.getZ() + 0.5,
                SoundEvents.SPIDER_AMBIENT, SoundSource.PLAYERS, 0.7f, 1.2f);
    }

    @Override
    public boolean tick() {
        tick++;

        if (tick <= INTRO) {
            // Chest slowly rises amid spores.
            chest.setPos(chest.getX(), chest.getY() + 0.015, chest.getZ());
            level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                    chest.getX(), chest.getY() + 0.6, chest.getZ(),
                    8, 0.30, 0.25, 0.30, 0);
            // Sneeze puffs on ticks 8, 16 and 24.
            if (tick % 8 == 0) {
                level.sendParticles(ParticleTypes.SNEEZE,
                        chest.getX(), chest.getY() + 0.6, chest.getZ(),
                        2, 0.05, 0.05, 0.05, 0);
            }
        }

        if (tick > INTRO && tick <= INTRO + TOXIC) {
            // t runs from 1 to 40 over ticks 31 to 70.
            double t = tick - INTRO;
            for (int i = 0; i < toxins.size(); i++) {
                ArmorStand s = toxins.get(i);
                double a = 2 * Math.PI * i / toxins.size();
                // X and Z use different angles (a + 0.22t versus 1.3a + 0.18t), so each stand
                // traces a wobbling loop rather than a circle. The radius stays within 1.0 +/-
                // 0.08 and the height within 0.85 +/- 0.14 above the origin.
                double x = origin.getX() + 0.5
                        + Math.cos(a + t * 0.22) * (1.0 + 0.08 * Math.sin(t * 0.6 + i));
                double z = origin.getZ() + 0.5
                        + Math.sin(a * 1.3 + t * 0.18) * (1.0 + 0.08 * Math.cos(t * 0.5 + i));
                double y = origin.getY() + 0.85 + 0.14 * Math.sin(t * 0.28 + i);
                s.setPos(x, y, z);

                level.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR,
                        x, y, z, 1, 0.02, 0.02, 0.02, 0);
                // Stands 0, 2 and 4 squish on ticks 40, 50, 60 and 70, three sounds at once each
                // time.
                if (i % 2 == 0 && tick % 10 == 0) {
                    level.playSound(null, x, y, z, SoundEvents.SLIME_SQUISH,
                            SoundSource.PLAYERS, 0.5f, 1.0f);
                }
            }
        }

        // Emitted at fixed points above the block, not at the chest, which stays at +0.60; the
        // toxin stands stay where tick 70 left them.
        if (tick > INTRO + TOXIC && tick <= INTRO + TOXIC + BURST) {
            level.sendParticles(ParticleTypes.ITEM_SLIME,
                    origin.getX() + 0.5, origin.getY() + 1.0, origin.getZ() + 0.5,
                    10, 0.25, 0.20, 0.25, 0.01);
            level.sendParticles(ParticleTypes.SNEEZE,
                    origin.getX() + 0.5, origin.getY() + 1.1, origin.getZ() + 0.5,
                    6, 0.20, 0.15, 0.20, 0);
            // Pops on ticks 72, 84 and 96.
            if (tick % 12 == 0) {
                level.playSound(null, origin.getX() + 0.5, origin.getY() + 0.9,
                        origin.getZ() + 0.5, SoundEvents.BUBBLE_COLUMN_BUBBLE_POP,
                        SoundSource.PLAYERS, 0.8f, 0.8f);
            }
        }

        // From tick 100 on, discards all stands, then grants the reward only if the owner's UUID
        // resolves to an online player.
        if (tick >= TOTAL) {
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }

        return false;
    }

    /**
     * The null check covers cleanup before start(); clearing the list means a repeat call finds no
     * toxins to discard.
     */
    private void cleanup() {
        if (chest != null) chest.discard();
        for (ArmorStand s : toxins) s.discard();
        toxins.clear();
    }
}
