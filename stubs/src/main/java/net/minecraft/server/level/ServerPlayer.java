// Stand-in for Minecraft's ServerPlayer: a connected player with an op level; what the player is
// shown goes to the connection that the stand-in server sets.
package net.minecraft.server.level;

import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    private int permissionLevel;
    /**
     * Messages are dropped until setConnection is called, where Minecraft sends them over the
     * player's network connection.
     */
    private BiConsumer<Component, Boolean> connection = (message, actionBar) -> {};

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, long seed) {
        super(level, profile, seed);
        this.server = server;
    }

    public void setConnection(BiConsumer<Component, Boolean> connection) { this.connection = connection; }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    /**
     * Sets the level directly; Minecraft's ServerPlayer takes it from the server's operator list.
     */
    public void setPermissionLevel(int level) { permissionLevel = level; }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { connection.accept(message, actionBar); }

    @Override
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this, permissionLevel, server);
    }
}
