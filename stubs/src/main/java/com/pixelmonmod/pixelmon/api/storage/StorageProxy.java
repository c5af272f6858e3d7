// Stand-in for Pixelmon's StorageProxy: each player's party and PC, kept by UUID.
package com.pixelmonmod.pixelmon.api.storage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class StorageProxy {
    private StorageProxy() {}

    /**
     * Kept only in memory here, unlike Pixelmon, which loads and saves each player's storage.
     */
    private static final Map<UUID, PlayerPartyStorage> PARTIES = new ConcurrentHashMap<>();
    private static final Map<UUID, PCStorage> PCS = new ConcurrentHashMap<>();

    public static CompletableFuture<PlayerPartyStorage> getParty(ServerPlayer player) {
        return CompletableFuture.completedFuture(PARTIES.computeIfAbsent(player.getUUID(), k -> new PlayerPartyStorage()));
    }

    public static CompletableFuture<PCStorage> getPC(ServerPlayer player) {
        return CompletableFuture.completedFuture(PCS.computeIfAbsent(player.getUUID(), k -> new PCStorage()));
    }
}
