/*
 * Runs a four-phase smoke-screen show and then grants the owning player's pending reward. start()
 * only plays a fuse sound and smoke and spawns nothing. Each tick() call bumps one counter whose
 * value picks the phase, and fixed ticks spawn or remove armor stands: three head-item stands
 * appear as the reveal begins and are discarded as the vanish begins, then a chest stand spawns
 * and hops through the last phase. On the final tick, cleanup removes whatever stands remain, and
 * the reward call runs inside a try block so a failure there is logged while the show still
 * reports it has finished.
 */
package me.spin.unbox.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.spin.unbox.Unbox;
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
 * Team Rocket ambush: a burst of smoke, Jessie / James / Meowth appear
 * behind the smoke, then vanish into it, and the chest hops back in at center.
 */
public final class TeamRocketAmbushAnimation implements IBoosterAnimation {

    // --- Timings (ticks) ---
    private static final int BOOM    = 12;
    private static final int REVEAL  = 32;
    private static final int VANISH  = 20;
    private static final int RETURN  = 18;
    /**
     * 82 ticks in all: the boom covers ticks 1–12, the reveal 13–44, the vanish 45–64 and the
     * return 65–82.
     */
    private static final int TOTAL   = BOOM + REVEAL + VANISH + RETURN;

    private final UUID owner;
    private final ServerLevel level;
    private final BlockPos origin;

    /**
     * Holds the trio only from tick 13 to tick 45 and is empty before and after.
     */
    private final List<ArmorStand> stands = new ArrayList<>();
    private int tick;
    /**
     * Null until tick 65, which is why the hop and cleanup check it.
     */
    private ArmorStand chest;

    public TeamRocketAmbushAnimation(ServerPlayer owner, ServerLevel level, BlockPos origin) {
        this.owner  = owner.getUUID();
        this.level  = level;
        this.origin = origin;
    }

    @Override
    public void start() {
        // Deploy / fuse cue
        level.playSound(null, origin, SoundEvents.TNT_PRIMED, SoundSource.PLAYERS, 0.8f, 1.2f);
        level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, origin.getX() + 0.5, origin.getY() + 0.9, origin.getZ() + 0.5,
                10, 0.5, 0.2, 0.5, 0.02);
        level.sendParticles(ParticleTypes.CLOUD, origin.getX() + 0.5, origin.getY() + 0.9, origin.getZ() + 0.5,
                18, 0.5, 0.2, 0.5, 0.01);
    }

    @Override
    public boolean tick() {
        tick++;

        // The block centre on x and z; y is the block's base, and every height below is an offset
        // from it.
        final double cx = origin.getX() + 0.5;
        final double cy = origin.getY();
        final double cz = origin.getZ() + 0.5;

        // ---------------- Phase 1: The big boom ----------------
        if (tick <= BOOM) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, cx, cy + 0.9, cz, 6, 0.45, 0.15, 0.45, 0.01);
        }

        // ---------------- Phase 2: Reveal under smoke ----------------
        int revealStart = BOOM;
        int revealEnd   = BOOM + REVEAL;

        // Spawn the trio just above the ground
        if (tick == revealStart + 1) {
            // Tick 13, the first reveal tick; the smoke block below keeps running through tick 44.
            spawnTrio(cx, cy, cz);

            level.playSound(null, origin, SoundEvents.GHAST_AMBIENT, SoundSource.PLAYERS, 0.6f, 2.0f);
            level.playSound(null, origin, SoundEvents.CAT_AMBIENT,   SoundSource.PLAYERS, 0.8f, 1.0f);
        }
        // While they are shown, keep smoke cover over the room
        if (tick > revealStart && tick <= revealEnd) {
            level.sendParticles(ParticleTypes.CLOUD, cx, cy + 1.0, cz, 4, 0.35, 0.12, 0.35, 0.008);
        }

        // ---------------- Phase 3: Vanish in smoke ----------------
        int vanishStart = revealEnd;
        int vanishEnd   = revealEnd + VANISH;

        // Tick 45: the stands are discarded and the list cleared, so cleanup later finds none of
        // the trio left to remove.
        if (tick == vanishStart + 1) {
            level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, cx, cy + 1.0, cz, 8, 0.4, 0.2, 0.4, 0.01);
            level.playSound(null, origin, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 0.9f, 1.4f);
            // Remove the trio under the smoke
            for (ArmorStand s : stands) s.discard();
            stands.clear();
        }

        // Smoke on ticks 45 to 64 covers the gap before the chest appears.
        if (tick > vanishStart && tick <= vanishEnd) {
            level.sendParticles(ParticleTypes.LARGE_SMOKE, cx, cy + 0.9, cz, 6, 0.40, 0.12, 0.40, 0.008);
            // (No extra discard here; we vanished them at tick == vanishStart + 1)
        }

        // ---------------- Phase 4: The chest returns ----------------
        int returnStart = vanishEnd;
        // Tick 65: the spawn height matches the lift formula's base of 0.22, and the hop block
        // below repositions the chest on this same call.
        if (tick == returnStart + 1) {
            // Spawn chest just above the ground
            chest = new ArmorStand(level, cx, cy + 0.22, cz);
            chest.setInvisible(true);
            chest.setNoGravity(true);
            chest.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10); // marker: no hitbox, so no player can hit it or take its items
            chest.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHEST));
            level.addFreshEntity(chest);

            level.playSound(null, origin, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.8f, 1.6f);
            level.playSound(null, origin, SoundEvents.GENERIC_SMALL_FALL,    SoundSource.PLAYERS, 0.6f, 2.0f);
        }
        if (tick > returnStart && tick <= returnStart + RETURN) {
            // Brief hop that settles back down
            double t = (tick - returnStart) / (double) RETURN; // 0..1
            double lift = 0.22 + 0.25 * Math.sin(t * Math.PI); // small arc hop
            if (chest != null) {
                chest.setPos(cx, cy + lift, cz);
                // Teleport-y effects
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, cx, cy + lift + 0.25, cz, 3, 0.12, 0.06, 0.12, 0.0);
                level.sendParticles(ParticleTypes.END_ROD,        cx, cy + lift + 0.15, cz, 1, 0.08, 0.04, 0.08, 0.0);
            }
        }

        // ---------------- Finish: cleanup + reward ----------------
        if (tick >= TOTAL) {
            // Runs on tick 82, after the hop's last step; true marks the show finished and false
            // keeps it going.
            cleanup();
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) {
                // The catch takes any Throwable and logs only its message, so the show still ends
                // and returns true even when granting fails.
                try { RewardService.grantPendingReward(p, origin); }
                catch (Throwable t) { Unbox.getLogger().error("[Unbox] grantPendingReward failed: {}", t.getMessage()); }
            }
            return true;
        }

        return false;
    }

    // ----------------- Helpers -----------------

    private void spawnTrio(double cx, double cy, double cz) {
        // Height of the trio above the ground
        final double height = 0.22;

        // Jessie
        ArmorStand jessie = new ArmorStand(level, cx - 0.9, cy + height, cz - 0.3);
        jessie.setInvisible(true);
        jessie.setNoGravity(true);
        jessie.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        jessie.setYRot(25f);
        jessie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.MAGENTA_STAINED_GLASS_PANE)); // placeholder “hair strand”
        level.addFreshEntity(jessie);
        // Adding each stand to the list is what lets the vanish step and cleanup discard it.
        stands.add(jessie);

        // James
        ArmorStand james = new ArmorStand(level, cx + 0.9, cy + height, cz - 0.3);
        james.setInvisible(true);
        james.setNoGravity(true);
        james.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        james.setYRot(-25f);
        james.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.BLUE_STAINED_GLASS_PANE)); // placeholder “hair strand”
        level.addFreshEntity(james);
        stands.add(james);

        // Meowth
        ArmorStand meowth = new ArmorStand(level, cx, cy + height, cz + 0.6);
        meowth.setInvisible(true);
        meowth.setNoGravity(true);
        meowth.getEntityData().set(ArmorStand.DATA_CLIENT_FLAGS, (byte) 0x10);
        meowth.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.WHITE_CONCRETE));          // placeholder coin
        level.addFreshEntity(meowth);
        stands.add(meowth);
    }

    private void cleanup() {
        if (chest != null) chest.discard();
        // Entries are null-checked before discard, and the list is then cleared so a repeat call
        // does nothing more.
        for (ArmorStand s : stands) if (s != null) s.discard();
        stands.clear();
    }
}
