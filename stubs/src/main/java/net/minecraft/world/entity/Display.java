// Stand-in for Minecraft's Display entities; only the item display is used.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(Level level) {
        super(level);
    }

    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;

        public ItemDisplay(Level level) {
            super(level);
        }

        public void setItemStack(ItemStack stack) { itemStack = stack; }
    }
}
