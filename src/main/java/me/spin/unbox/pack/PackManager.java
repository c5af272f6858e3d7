/*
 * Keeps the loaded pack definitions in memory, resolves a player-given key to a pack, and builds
 * the booster item for a pack. reload replaces the pack map from PackLoader and rebuilds a second
 * index from each pack's cleaned display name to its id; byIdOrName tries the id first, then that
 * index. Both maps are static and shared, and until reload runs every lookup returns null.
 */
package me.spin.unbox.pack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import me.spin.unbox.util.ColorTranslator;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public final class PackManager {

    /**
     * Replaced as a whole on reload rather than edited in place.
     */
    private static Map<String, PackDefinition> PACKS = new LinkedHashMap<>();

    private static final Map<String, String> NAME_TO_ID = new HashMap<>();

    public static void reload() {
        PACKS = PackLoader.loadAll();
        NAME_TO_ID.clear();
        for (var e : PACKS.entrySet()) {
            // Two packs with the same cleaned name share one key, so the one later in iteration
            // order wins.
            NAME_TO_ID.put(cleanName(e.getValue().name), e.getKey());
        }
    }

    /**
     * The view wraps the map current at call time; after a reload, a view taken earlier still
     * shows the old packs.
     */
    public static Collection<PackDefinition> all() {
        return Collections.unmodifiableCollection(PACKS.values());
    }

    public static PackDefinition byIdOrName(String key) {
        if (key == null) return null;
        // The key is lowercased first, so a pack is found by id only if its map key is lowercase.
        key = key.toLowerCase(Locale.ROOT);

        var byId = PACKS.get(key);
        if (byId != null) return byId;

        // Cleaned the same way as in reload, so typing "fire" finds a pack named "&6Fire".
        var mapped = NAME_TO_ID.get(cleanName(key));
        return mapped == null ? null : PACKS.get(mapped);
    }

    public static ItemStack makeItem(PackDefinition def, int count) {
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(def.itemId.toLowerCase(Locale.ROOT)))
                .orElse(BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:chest")));
        // Count is clamped to 1..64; 0 gives 1 and 100 gives 64. An unknown item id falls back to
        // minecraft:chest.
        ItemStack stack = new ItemStack(item, Math.max(1, Math.min(64, count)));

        Component title = ColorTranslator.translateToComponent(def.name);
        stack.set(DataComponents.CUSTOM_NAME, title);

        var loreLines = new ArrayList<Component>();
        if (def.lore != null && !def.lore.isEmpty()) {
            // Splits on a typed backslash-n as well as a real newline, so "A\nB" from config
            // becomes two lore lines.
            for (String line : def.lore.split("\\\\n|\\n")) {
                loreLines.add(
                        ColorTranslator.translateToComponent(line)
                                .copy()
                                .setStyle(Style.EMPTY.withItalic(false))
                );
            }
        } else {
            loreLines.add(ColorTranslator.translateToComponent("&7Right-click to open"));
        }
        stack.set(DataComponents.LORE, new ItemLore(loreLines));

        var tag = new CompoundTag();
        tag.putBoolean("unbox_booster", true);
        tag.putString("booster_id", def.id);
        // BoosterUseListener reads this key to pick the animation, so the value is fixed on the
        // item when it is made.
        tag.putString("unbox_animation", def.animation == null ? "default" : def.animation);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));

        return stack;
    }

    private static String cleanName(String s) {
        // The text the player sees, lowercased, e.g. "&6Fire" becomes "fire".
        return ColorTranslator.translateToComponent(s).getString().toLowerCase(Locale.ROOT);
    }

    private static String colorize(String s) {
        if (s == null) return "";
        return s.replace('&', '§');
    }
}
