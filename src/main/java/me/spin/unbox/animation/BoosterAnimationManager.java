/*
 * Keeps at most one running animation per player and drives them all from the server tick.
 * Starting puts the animation into a concurrent map keyed by the player's UUID and calls its
 * start(). After each server tick every entry's tick() runs, and entries that finish or throw are
 * removed.
 */
package me.spin.unbox.animation;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.spin.unbox.Unbox;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "unbox")
public class BoosterAnimationManager {

    /**
     * Keyed by UUID rather than by player object, so an entry outlives a logout; the animations
     * shown look their owner up again by UUID when they finish.
     */
    private static final Map<UUID, IBoosterAnimation> ACTIVE = new ConcurrentHashMap<>();

    public static void start(ServerPlayer player, ServerLevel level, BlockPos pos) {
        tryStart(player, level, pos, new BoosterAnimation(player, level, pos));
    }

    public static void start(ServerPlayer player, ServerLevel level, BlockPos pos, IBoosterAnimation animation) {
        tryStart(player, level, pos, animation);
    }

    public static boolean tryStart(ServerPlayer player, ServerLevel level, BlockPos pos, IBoosterAnimation animation) {
        UUID id = player.getUUID();
        // putIfAbsent claims the slot atomically. If another animation is already running, the new
        // one is rejected and its start() is never called, so it spawns nothing.
        IBoosterAnimation prev = ACTIVE.putIfAbsent(id, animation);
        if (prev != null) {
            return false;
        }
        animation.start();
        return true;
    }

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    public static void endFor(ServerPlayer player) {
        // The entry is removed first, so the server tick never runs it again. It is ticked here to
        // its end, where it discards its entities; an exception stops it and is ignored.
        IBoosterAnimation anim = ACTIVE.remove(player.getUUID());
        if (anim != null) {
            try {
                while (!anim.tick()) { } // run it to its last tick before dropping it
            } catch (Throwable ignored) {
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        Iterator<Map.Entry<UUID, IBoosterAnimation>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, IBoosterAnimation> entry = it.next();
            IBoosterAnimation anim = entry.getValue();
            boolean done = false;
            try {
                done = anim.tick();
            } catch (Throwable t) {
                Unbox.getLogger().error("[Unbox] Animation tick error: {}", t.getMessage());
                done = true;
            }
            if (done) {
                // Removing through the iterator is supported by ConcurrentHashMap's entry set
                // view.
                it.remove();
            }
        }
    }
}
