// Stand-in for Minecraft's Level: the live entities, and a count of the sounds played in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class Level {
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected int soundCount;

    public abstract MinecraftServer getServer();

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public void removeEntity(Entity entity) { entities.remove(entity.getId()); }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    /**
     * Plays nothing in this stub and only counts the call, unlike Minecraft, which sends the sound
     * to the players nearby.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundCount++;
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        soundCount++;
    }

    public int getSoundCount() { return soundCount; }
}
