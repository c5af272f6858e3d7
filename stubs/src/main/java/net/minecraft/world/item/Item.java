// Stand-in for Minecraft's Item: a named item type; every item stacks to 64.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final String name;

    public Item(String name) {
        this.name = name;
    }

    @Override
    public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return 64; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
