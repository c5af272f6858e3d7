/*
 * Creates and inspects item stacks that carry a booster marker in their custom data component: a
 * boolean flag, a pack id and an optional animation key. Creation helpers set the display name and
 * lore first, then write the marker; readers work on a copy of the stored tag, and the id and
 * animation readers fall back to "default" when a key is absent. Because custom data hands out tag
 * copies, every edit reads a copy, changes it and sets a new component back on the stack.
 */
package me.spin.unbox.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

public final class BoosterItemUtil {
    public static final String BOOSTER_TAG = "unbox_booster"; // flag
    public static final String BOOSTER_ID  = "booster_id";

    private BoosterItemUtil() {}

    public static ItemStack createBoosterChestStack(int count) { return createBoosterChestStack(count, "default"); }

    public static ItemStack createBoosterChestStack(int count, String id) {
        // Only the upper bound is applied, so a request of 100 yields one stack of 64;
        // giveBoosterChests is the path that splits larger counts.
        ItemStack stack = new ItemStack(Items.CHEST, Math.min(64, count));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("§dBooster Chest §7(Use to Open)"));
        stack.set(DataComponents.LORE, new ItemLore(List.of(
            Component.literal("Right-click to open a themed Pixelmon booster.")
                .setStyle(net.minecraft.network.chat.Style.EMPTY),
            Component.literal("Theme: " + id)
                .setStyle(net.minecraft.network.chat.Style.EMPTY)
        )));
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(BOOSTER_TAG, true);
        tag.putString(BOOSTER_ID, id);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static boolean isBoosterChest(ItemStack stack) {
        if (stack.isEmpty()) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return false;
        // getBoolean yields false when the flag key is missing, so stacks holding unrelated custom
        // data are not treated as boosters.
        return data.copyTag().getBoolean(BOOSTER_TAG);
    }

    public static String getBoosterId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return "default";
        CompoundTag tag = data.copyTag();
        // Unlike isBoosterChest there is no empty-stack check; any stack without the id key
        // reports "default".
        return tag.contains(BOOSTER_ID) ? tag.getString(BOOSTER_ID) : "default";
    }

    public static void giveBoosterChests(ServerPlayer player, int count, String id) {
        int remaining = count;
        // Splits the total into stacks of at most 64, so 150 gives 64, 64 and 22; a count of zero
        // or less gives nothing.
        while (remaining > 0) {
            int give = Math.min(remaining, 64);
            ItemStack s = createBoosterChestStack(give, id);
            boolean added = player.getInventory().add(s);
            // The stack left after the add attempt is dropped at the player, so items the
            // inventory could not take are not lost.
            if (!added) player.drop(s, false);
            remaining -= give;
        }
    }

    public static void giveBoosterChests(ServerPlayer player, int count) { giveBoosterChests(player, count, "default"); }

    private static final String ANIM_KEY    = "unbox_animation";

    /**
     * Replaces the whole custom data tag, so keys set earlier by other code are discarded; a null
     * pack id becomes "default" and a null or empty animation key is simply left out.
     */
    public static void markBooster(ItemStack stack, String packId, String animationKey) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(BOOSTER_TAG, true);
        tag.putString(BOOSTER_ID, packId == null ? "default" : packId);
        if (animationKey != null && !animationKey.isEmpty()) {
            tag.putString(ANIM_KEY, animationKey);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static String getAnimationKey(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return "default";
        var tag = cd.copyTag();
        // getString returns an empty string for a missing key, so both an absent and an empty
        // animation key read as "default".
        return tag.getString(ANIM_KEY).isEmpty() ? "default" : tag.getString(ANIM_KEY);
    }

    public static void setAnimationKey(ItemStack stack, String animationKey) {
        // Starts from the existing tag, so the pack id and any other keys survive, unlike
        // markBooster.
        var tag = getOrCreateCustomTag(stack);
        tag.putBoolean(BOOSTER_TAG, true); // ensure marked
        if (!tag.contains(BOOSTER_ID)) tag.putString(BOOSTER_ID, "default");
        tag.putString(ANIM_KEY, animationKey == null ? "default" : animationKey);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void setPackId(ItemStack stack, String packId) {
        var tag = getOrCreateCustomTag(stack);
        tag.putBoolean(BOOSTER_TAG, true); // ensure marked
        tag.putString(BOOSTER_ID, packId == null ? "default" : packId);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Returns a detached copy; edits to it take effect only after being set back as a new
     * CUSTOM_DATA component, as the setters here do.
     */
    public static CompoundTag getOrCreateCustomTag(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        return (cd == null) ? new CompoundTag() : cd.copyTag();
    }

    public static void setDisplay(ItemStack stack, net.minecraft.network.chat.Component name,
                                  java.util.List<net.minecraft.network.chat.Component> lore) {
        if (name != null) {
            stack.set(DataComponents.CUSTOM_NAME, name);
        }
        if (lore != null) {
            List<net.minecraft.network.chat.Component> clean =
                    new ArrayList<>(lore.size());
            for (net.minecraft.network.chat.Component c : lore) {
                // Each line is copied and its top-level style replaced with a non-italic one, so
                // custom lore does not show in the default italic; the caller's components stay
                // unmodified.
                clean.add(c.copy().setStyle(Style.EMPTY.withItalic(false)));
            }
            stack.set(DataComponents.LORE, new ItemLore(clean));
        }
    }

    public static ItemStack createPackStack(String name, String lore, String itemId, int count, String packId, String animationKey) {
        Item item = resolveItem(itemId);
        // Count is clamped to the range 1 to 64, so 0 becomes 1 and 100 becomes 64.
        ItemStack stack = new ItemStack(item, Math.max(1, Math.min(64, count)));

        net.minecraft.network.chat.Component title =
                (name != null && !name.isEmpty()) ? Component.literal(name) : Component.literal("§dBooster Pack");

        java.util.List<net.minecraft.network.chat.Component> loreLines = new java.util.ArrayList<>();
        if (lore != null && !lore.isEmpty()) {
            // The regex matches either a literal backslash followed by n or a real newline, so
            // both the text Line A\nLine B from a config value and a multi-line string split into
            // two lore lines.
            for (String line : lore.split("\\\\n|\\n")) {
                loreLines.add(Component.literal(line));
            }
        } else {
            loreLines.add(Component.literal("Right-click to open").withStyle(net.minecraft.ChatFormatting.GRAY));
        }

        setDisplay(stack, title, loreLines);
        markBooster(stack, packId, animationKey); // reuse helper
        return stack;
    }

    private static Item resolveItem(String id) {
        try {
            if (id == null || id.isEmpty()) return Items.CHEST;
            // Ids are lower-cased before parsing; a malformed id throws and is caught below, and a
            // well-formed but unregistered id also falls back to a chest.
            var rl = ResourceLocation.parse(id.toLowerCase(java.util.Locale.ROOT));
            return BuiltInRegistries.ITEM.getOptional(rl).orElse(Items.CHEST);
        } catch (Exception e) {
            return Items.CHEST;
        }
    }


}
