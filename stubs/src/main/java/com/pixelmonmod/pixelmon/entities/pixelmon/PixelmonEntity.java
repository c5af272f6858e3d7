// Stand-in for Pixelmon's PixelmonEntity: a Pokémon in the level.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PixelmonEntity extends LivingEntity {
    public PixelmonEntity(Level level) {
        super(level);
    }

    public void setNoAi(boolean noAi) {}

    public void setPersistenceRequired() {}
}
