/*
 * Maps a pack's animation key to a new animation bound to the opening player, the level and the
 * origin block. Keys are matched against a fixed set of lower-case names regardless of their case.
 * A null key, any other key, or a constructor that throws falls back to the plain
 * BoosterAnimation.
 */
package me.spin.unbox.animation;

import me.spin.unbox.Unbox;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class AnimationRegistry {
    private AnimationRegistry() {}

    public static IBoosterAnimation createForPack(String key, ServerPlayer owner, ServerLevel level, BlockPos origin) {
        // A null key becomes "default", which no case matches, so it ends on the default branch.
        if (key == null) key = "default";
        // Lower-casing lets "Fire" or "FIRE" pick the same branch as "fire"; the key as given is
        // still the one used in the log message.
        String k = key.toLowerCase();
        try {
            return switch (k) {
                case "fire" -> new FireAnimation(owner, level, origin);
                case "water" -> new WaterAnimation(owner, level, origin);
                case "grass" -> new GrassAnimation(owner, level, origin);
                case "electric" -> new ElectricAnimation(owner, level, origin);
                case "ice" -> new IceAnimation(owner, level, origin);
                case "rock" -> new RockAnimation(owner, level, origin);
                case "fighting" -> new FightingAnimation(owner, level, origin);
                case "ghost" -> new GhostAnimation(owner, level, origin);
                case "dragon" -> new DragonAnimation(owner, level, origin);
                case "flying" -> new FlyingAnimation(owner, level, origin);
                case "psychic" -> new PsychicAnimation(owner, level, origin);
                case "bug" -> new BugAnimation(owner, level, origin);
                case "dark" -> new DarkAnimation(owner, level, origin);
                case "steel" -> new SteelAnimation(owner, level, origin);
                case "fairy" -> new FairyAnimation(owner, level, origin);
                case "poison" -> new PoisonAnimation(owner, level, origin);
                case "ground" -> new GroundAnimation(owner, level, origin);

                case "dual" -> new DualFireDarkAnimation(owner, level, origin);
                case "rayquaza" -> new RayquazaAnimation(owner, level, origin);
                case "mew" -> new MewAnimation(owner, level, origin);

                // Any key not listed above builds the base animation with the same arguments.
                default -> new BoosterAnimation(owner, level, origin);
            };
        } catch (Throwable t) {
            // Catching Throwable covers errors as well as exceptions thrown by an animation
            // constructor, and only the message is logged. The fallback constructed next sits
            // outside the try, so a failure there reaches the caller.
            Unbox.getLogger().error("[Unbox] Failed to create animation '{}' – using default. Error: {}", key, t.getMessage());
            return new BoosterAnimation(owner, level, origin);
        }
    }
}
