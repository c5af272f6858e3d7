/*
 * Remembers one pending pack id per player and, when a reward is granted, consumes it, resolves
 * the pack and grants its Pokémon through PokemonRewardBuilder. The pack's on-open commands run
 * afterwards. setPendingPack has to be called before grantPendingReward for a specific pack to be
 * used; otherwise the id "default" is looked up.
 */
package me.spin.unbox.reward;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.spin.unbox.Unbox;
import me.spin.unbox.pack.PackDefinition;
import me.spin.unbox.pack.PackManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class RewardService {

    private RewardService() {}

    /**
     * Keyed by player UUID and concurrent, so setting and consuming can happen from different
     * threads; a second set replaces the first.
     */
    private static final Map<UUID, String> PENDING_PACK = new ConcurrentHashMap<>();

    public static void setPendingPack(ServerPlayer player, String packId) {
        if (player == null || packId == null) return;
        PENDING_PACK.put(player.getUUID(), packId);
    }

    public static void clearPending(ServerPlayer player) {
        if (player == null) return;
        PENDING_PACK.remove(player.getUUID());
    }

    public static void grantPendingReward(ServerPlayer player, BlockPos origin) {
        if (player == null) return;

        // remove consumes the pending id, so each set pays out once, and a repeat grant falls back
        // to "default".
        String packId = PENDING_PACK.remove(player.getUUID());
        if (packId == null) {
            packId = "default";
        }

        PackDefinition def = PackManager.byIdOrName(packId);
        // The pending id is already consumed here, so an unknown pack grants nothing and leaves
        // nothing pending.
        if (def == null) {
            Unbox.getLogger().warn("[Unbox] No pack definition found for '{}'; skipping reward.", packId);
            return;
        }

        ServerLevel level = player.serverLevel();
        PokemonRewardBuilder.grantPackRewards(player, level, def);

        if (def.onOpenCommands != null && !def.onOpenCommands.isEmpty()) {
            MinecraftServer server = player.getServer();
            String name = player.getGameProfile().getName();
            // Blank entries are skipped, {player} is replaced with the player's name, and each
            // command runs with the server's own command source rather than the player's.
            for (String raw : def.onOpenCommands) {
                if (raw == null || raw.isBlank()) continue;
                String cmd = raw.replace("{player}", name);
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), cmd);
            }
        }
    }
}
