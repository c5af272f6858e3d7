// Stand-in for Minecraft's ServerLevel: a level on the server, counting the particles sent in it.
package net.minecraft.server.level;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private int particleCount;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    /**
     * Only tallies count and returns it; Minecraft sends the particles and returns how many
     * players got them.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        particleCount += count;
        return count;
    }

    public int getParticleCount() { return particleCount; }
}
