// Stand-in for Minecraft's SynchedEntityData: an entity's synced values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    /**
     * An unset key gives the accessor's default here; Minecraft's SynchedEntityData needs each key
     * defined first.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) { return (T) values.getOrDefault(key, key.defaultValue()); }

    public <T> void set(EntityDataAccessor<T> key, T value) { values.put(key, value); }
}
