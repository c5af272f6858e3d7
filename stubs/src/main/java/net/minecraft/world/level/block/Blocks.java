// Stand-in for Minecraft's Blocks: the blocks whose particles the animations send.
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}

    public static final Block COBBLESTONE = new Block("cobblestone");
    public static final Block DIRT = new Block("dirt");
    public static final Block GRAVEL = new Block("gravel");
    public static final Block SAND = new Block("sand");
    public static final Block STONE = new Block("stone");
}
