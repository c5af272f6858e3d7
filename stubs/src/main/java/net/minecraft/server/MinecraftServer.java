// Stand-in for Minecraft's MinecraftServer: one level, the player list, the commands, and an
// executor whose tasks run on the next tick. Its own messages go to the console.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer implements Executor, CommandSource {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel(this);
    private final Consumer<Component> console;

    public MinecraftServer(Consumer<Component> console) {
        this.console = console;
    }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public ServerLevel overworld() { return overworld; }

    /** The server console: op level 4. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4, this); }

    @Override
    public void sendSystemMessage(Component message) { console.accept(message); }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued before this tick; those they queue wait for the next one. */
    public void runQueuedTasks() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
    }
}
