/*
 * Plays an 80-tick birthday effect at a block for one player, then grants that player a pending
 * reward. start() spawns one invisible marker stand wearing a cake. tick() advances a counter
 * through three phases: flame particles above the cake, then a turning ring of seven coloured dust
 * particles with notes, then repeated firework bursts with flashes. On the final tick the cake
 * stand is discarded; if the owner is online, a level-up sound plays and RewardService grants the
 * reward.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;

/** Birthday cake party: cake, candles, confetti shower, and a quick firework pop. */
public final class BirthdayCakePartyAnimation implements IBoosterAnimation {

    private static final int CANDLES = 36;
    private static final int CONFETTI = 28;
    private static final int FIREWORK = 16;
    /**
     * 80 ticks: candles on ticks 1–36, confetti on 37–64, firework on 65–80.
     */
    private static final int TOTAL = CANDLES + CONFETTI + FIREWORK;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    private int tick;
    private ArmorStand cake;
    /**
     * Seven dust colours, built once in the constructor. The confetti phase emits one particle per
     * entry each tick, so adding a colour adds one more particle to the ring.
     */
    private final List<DustParticleOptions> confetti = new ArrayList<>();

    public BirthdayCakePartyAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner = owner.getUUID();
        this.level = level;
        this.origin = origin;

        confetti.add(new DustParticleOptions(new Vector3f(1.0F, 0.2F, 0.2F), 1.0F));
        confetti.add(new DustParticleOptions(new Vector3f(1.0F, 0.6F, 0.2F), 1.0F));
        confetti.add(new DustParticleOptions(new Vector3f(1.0F, 1.0F, 0.3F), 1.0F));
        confetti.add(new DustParticleOptions(new Vector3f(0.4F, 1.0F, 0.3F), 1.0F));
        confetti.add(new DustParticleOptions(new Vector3f(0.3F, 0.7F, 1.0F), 1.0F));
        confetti.add(new DustParticleOptions(new Vector3f(0.3F, 0.3F, 1.0F), 1.0F));
        confetti.add(new DustParticleOptions(new Vector3f(0.9F, 0.3F, 0.9F), 1.0F));
    }

    @Override
    public void start() {
        cake = new ArmorStand(level, origin.getX() + 0.5, origin.getY() + 0.22, origin.getZ() + 0.5);
        cake.setInvisible(true);
        cake.setNoGravity(true);
        cake.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
        cake.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CAKE));
        level.addFreshEntity(cake);
        level.playSound(null, origin, SoundEvents.NOTE_BLOCK_HARP.value(), SoundSource.PLAYERS, 0.7f, 1.8f);
    }

    @Override
    public boolean tick() {
        tick++;

        double cx = origin.getX() + 0.5;
        double cy = origin.getY();
        double cz = origin.getZ() + 0.5;

        // Candles over the cake
        if (tick <= CANDLES) {
            level.sendParticles(ParticleTypes.FLAME, cx, cy + 1.1, cz, 3, 0.2, 0.02, 0.2, 0.0);
            // Crackles at ticks 10, 20 and 30.
            if (tick % 10 == 0) level.playSound(null, origin, SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 0.4f, 1.0f);
        }

        // Confetti shower
        int conStart = CANDLES;
        if (tick > conStart && tick <= conStart + CONFETTI) {
            for (int i = 0; i < confetti.size(); i++) {
                // Entry i sits on a radius-0.5 circle at angle (tick + i) * 0.3. Neighbouring
                // colours are therefore 0.3 rad apart, and the whole ring turns 0.3 rad each tick;
                // at tick 37, colour 0 is at 11.1 rad.
                double ox = Math.cos((tick + i) * 0.3) * 0.5;
                double oz = Math.sin((tick + i) * 0.3) * 0.5;
                level.sendParticles(confetti.get(i), cx + ox, cy + 1.2, cz + oz, 1, 0.02, 0.02, 0.02, 0);
            }
            level.sendParticles(ParticleTypes.NOTE, cx, cy + 1.2, cz, 2, 0.25, 0.1, 0.25, 0);
            // Only ticks 48 and 60 fall inside the confetti window.
            if (tick % 12 == 0) level.playSound(null, origin, SoundEvents.VILLAGER_CELEBRATE, SoundSource.PLAYERS, 0.7f, 1.6f);
        }

        // Final firework pop
        int fwStart = CANDLES + CONFETTI;
        // Plays once, at tick 65.
        if (tick == fwStart + 1) {
            level.playSound(null, origin, SoundEvents.FIREWORK_ROCKET_TWINKLE, SoundSource.PLAYERS, 0.8f, 1.2f);
        }
        if (tick > fwStart && tick <= fwStart + FIREWORK) {
            // Repeats on every firework tick, 16 bursts in all, each with its own flash.
            level.sendParticles(ParticleTypes.FIREWORK, cx, cy + 1.2, cz, 24, 0.35, 0.25, 0.35, 0.02);
            level.sendParticles(ParticleTypes.FLASH, cx, cy + 1.2, cz, 1, 0, 0, 0, 0);
        }

        if (tick >= TOTAL) {
            cleanup();
            // Returns null if the owner has left. The cake is removed either way, but the sound
            // and the reward both need a player.
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                level.playSound(null, origin, SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.9f, 1.6f);
                RewardService.grantPendingReward(p, origin);
            }
            return true;
        }
        return false;
    }

    private void cleanup() {
        if (cake != null) cake.discard();
    }
}
