// Stand-in for Minecraft's Entity: position, rotation, flags, and membership of a level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    /**
     * These flags are write-only here, with no getter reading them, where Minecraft has
     * isInvisible, isNoGravity, isSilent and the like.
     */
    private boolean removed, noGravity, invisible, invulnerable, silent, glowing, customNameVisible;

    protected Entity(Level level) {
        this.level = level;
    }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }

    public SynchedEntityData getEntityData() { return entityData; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    /**
     * Only stores the coordinates; Minecraft's setPos also moves the bounding box.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public void setYHeadRot(float yHeadRot) {}

    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public void setNoGravity(boolean b) { noGravity = b; }

    public void setInvisible(boolean b) { invisible = b; }

    public void setInvulnerable(boolean b) { invulnerable = b; }

    public void setSilent(boolean b) { silent = b; }

    public void setGlowingTag(boolean b) { glowing = b; }

    public void setCustomNameVisible(boolean b) { customNameVisible = b; }

    public boolean isRemoved() { return removed; }

    public boolean isAlive() { return !removed; }

    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }
}
