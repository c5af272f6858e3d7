// Stand-in for Minecraft's ArmorStand.
package net.minecraft.world.entity.decoration;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /** Bit flags of the stand; 0x01 makes it small. */
    public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = new EntityDataAccessor<>(15, (byte) 0);

    public ArmorStand(Level level) {
        super(level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(level);
        setPos(x, y, z);
    }
}
