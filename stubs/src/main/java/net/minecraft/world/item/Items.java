// Stand-in for Minecraft's Items: every item the mod names or the curated packs use, registered under
// minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Registers only the items listed here, a small part of Minecraft's items, so any other item id is
 * absent from the registry.
 */
public final class Items {
    private Items() {}

    public static final Item AIR = register("air");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item ANVIL = register("anvil");
    public static final Item BLACK_WOOL = register("black_wool");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item BLUE_CONCRETE = register("blue_concrete");
    public static final Item BLUE_DYE = register("blue_dye");
    public static final Item BLUE_ICE = register("blue_ice");
    public static final Item BLUE_STAINED_GLASS_PANE = register("blue_stained_glass_pane");
    /**
     * Stacks to 64 here, as every item does; Minecraft stacks cake to 1.
     */
    public static final Item CAKE = register("cake");
    public static final Item CARROT = register("carrot");
    /**
     * Stacks to 64 here; in Minecraft it stacks to 1.
     */
    public static final Item CARROT_ON_A_STICK = register("carrot_on_a_stick");
    public static final Item CHEST = register("chest");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item COPPER_BLOCK = register("copper_block");
    public static final Item CRYING_OBSIDIAN = register("crying_obsidian");
    public static final Item DIRT = register("dirt");
    public static final Item DRAGON_BREATH = register("dragon_breath");
    public static final Item DRAGON_HEAD = register("dragon_head");
    public static final Item EMERALD_BLOCK = register("emerald_block");
    public static final Item ENDER_CHEST = register("ender_chest");
    public static final Item END_ROD = register("end_rod");
    public static final Item FEATHER = register("feather");
    public static final Item FIRE_CHARGE = register("fire_charge");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item GRAVEL = register("gravel");
    public static final Item GUNPOWDER = register("gunpowder");
    public static final Item IRON_BLOCK = register("iron_block");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item LAPIS_BLOCK = register("lapis_block");
    public static final Item LIGHTNING_ROD = register("lightning_rod");
    public static final Item LIGHT_BLUE_STAINED_GLASS_PANE = register("light_blue_stained_glass_pane");
    public static final Item LIGHT_GRAY_STAINED_GLASS_PANE = register("light_gray_stained_glass_pane");
    public static final Item LIME_DYE = register("lime_dye");
    public static final Item LIME_STAINED_GLASS_PANE = register("lime_stained_glass_pane");
    public static final Item MAGENTA_STAINED_GLASS_PANE = register("magenta_stained_glass_pane");
    public static final Item MAGMA_CREAM = register("magma_cream");
    public static final Item MOSSY_COBBLESTONE = register("mossy_cobblestone");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item NOTE_BLOCK = register("note_block");
    public static final Item OAK_LEAVES = register("oak_leaves");
    public static final Item OAK_SAPLING = register("oak_sapling");
    public static final Item ORANGE_DYE = register("orange_dye");
    public static final Item ORANGE_STAINED_GLASS_PANE = register("orange_stained_glass_pane");
    public static final Item PACKED_ICE = register("packed_ice");
    public static final Item PINK_DYE = register("pink_dye");
    public static final Item PINK_STAINED_GLASS = register("pink_stained_glass");
    public static final Item PINK_STAINED_GLASS_PANE = register("pink_stained_glass_pane");
    public static final Item POPPY = register("poppy");
    public static final Item PRISMARINE_CRYSTALS = register("prismarine_crystals");
    public static final Item PRISMARINE_SHARD = register("prismarine_shard");
    public static final Item PURPLE_STAINED_GLASS_PANE = register("purple_stained_glass_pane");
    public static final Item QUARTZ = register("quartz");
    public static final Item QUARTZ_SLAB = register("quartz_slab");
    public static final Item REDSTONE_LAMP = register("redstone_lamp");
    public static final Item REDSTONE_TORCH = register("redstone_torch");
    public static final Item RED_CONCRETE = register("red_concrete");
    public static final Item RED_DYE = register("red_dye");
    public static final Item RED_STAINED_GLASS_PANE = register("red_stained_glass_pane");
    public static final Item RED_WOOL = register("red_wool");
    public static final Item SAND = register("sand");
    public static final Item SKELETON_SKULL = register("skeleton_skull");
    public static final Item SLIME_BALL = register("slime_ball");
    /**
     * Stacks to 64 here; in Minecraft snowballs stack to 16.
     */
    public static final Item SNOWBALL = register("snowball");
    public static final Item SOUL_TORCH = register("soul_torch");
    public static final Item STONE = register("stone");
    /**
     * Stacks to 64 here; in Minecraft it stacks to 1.
     */
    public static final Item TURTLE_HELMET = register("turtle_helmet");
    /**
     * Stacks to 64 here; in Minecraft it stacks to 1.
     */
    public static final Item WATER_BUCKET = register("water_bucket");
    /**
     * Stacks to 64 here; in Minecraft banners stack to 16.
     */
    public static final Item WHITE_BANNER = register("white_banner");
    public static final Item WHITE_CONCRETE = register("white_concrete");
    public static final Item WHITE_STAINED_GLASS_PANE = register("white_stained_glass_pane");
    public static final Item WHITE_TERRACOTTA = register("white_terracotta");
    /**
     * Stacks to 64 here; in Minecraft it stacks to 1.
     */
    public static final Item WRITABLE_BOOK = register("writable_book");
    public static final Item YELLOW_STAINED_GLASS_PANE = register("yellow_stained_glass_pane");
    public static final Item YELLOW_WOOL = register("yellow_wool");

    /**
     * Builds each Item from its name alone, where Minecraft also passes properties such as stack
     * size and rarity.
     */
    private static Item register(String name) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), new Item(name));
    }

    /** Loads this class, so that every item above is registered. */
    public static void bootstrap() {}
}
