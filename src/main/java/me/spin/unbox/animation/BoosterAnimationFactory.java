/*
 * Builds an animation from an id string by calling the matching constructor with the same player,
 * level and position; it does not call start() itself. The id is matched in lower case against a
 * fixed set of keys. A null or unlisted id falls back to BoosterAnimation. The private constructor
 * leaves only the static method usable.
 */
package me.spin.unbox.animation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class BoosterAnimationFactory {

    private BoosterAnimationFactory() {}

    /**
     * Every branch creates a new instance, so each call returns its own animation state.
     * BoosterAnimationManager.start and tryStart accept such an instance and call start() on it
     * only when that player has no animation running.
     */
    public static IBoosterAnimation create(String id, ServerPlayer player, ServerLevel level, BlockPos pos) {
        // Lower-casing makes ids case-insensitive, so "Fire" and "FIRE" both reach the fire case.
        // Null becomes "default", which no case lists, so it lands in the default branch.
        String key = id == null ? "default" : id.toLowerCase();
        // Because key was lower-cased above, a case label can only match if it is written entirely
        // in lower case. An id not listed here can never select its class.
        return switch (key) {
            case "fire" -> new FireAnimation(player, level, pos);
            case "water" -> new WaterAnimation(player, level, pos);
            case "grass" -> new GrassAnimation(player, level, pos);
            case "electric" -> new ElectricAnimation(player, level, pos);
            case "celestial" -> new CelestialArenaAnimation(player, level, pos);
            case "evolution" -> new EvolutionRitualAnimation(player, level, pos);
            case "ice" -> new IceAnimation(player, level, pos);
            case "rock" -> new RockAnimation(player, level, pos);
            case "fighting" -> new FightingAnimation(player, level, pos);
            case "ghost" -> new GhostAnimation(player, level, pos);
            case "dragon" -> new DragonAnimation(player, level, pos);
            case "flying" -> new FlyingAnimation(player, level, pos);
            case "psychic" -> new PsychicAnimation(player, level, pos);
            case "bug" -> new BugAnimation(player, level, pos);
            case "dark" -> new DarkAnimation(player, level, pos);
            case "steel" -> new SteelAnimation(player, level, pos);
            case "fairy" -> new FairyAnimation(player, level, pos);
            case "poison" -> new PoisonAnimation(player, level, pos);
            case "ground" -> new GroundAnimation(player, level, pos);
            case "dual_fire_dark" -> new DualFireDarkAnimation(player, level, pos);
            case "rayquaza" -> new RayquazaAnimation(player, level, pos);
            case "mew" -> new MewAnimation(player, level, pos);
            case "skylord" -> new SkyLordAnimation(player, level, pos);
            case "lugia" -> new LugiaAnimation(player, level, pos);
            case "hooh" -> new HoOhAnimation(player, level, pos);
            case "giratina" -> new GiratinaAnimation(player, level, pos);
            case "deoxys" -> new DeoxysAnimation(player, level, pos);
            case "pikachu" -> new PikachuAnimation(player, level, pos);
            case "charmander" -> new CharmanderAnimation(player, level, pos);
            case "squirtle" -> new SquirtleAnimation(player, level, pos);
            case "bulbasaur" -> new BulbasaurAnimation(player, level, pos);
            case "arceus" -> new ArceusAnimation(player, level, pos);
            case "heart" -> new HeartRevealAnimation(player, level, pos);
            case "trainer" -> new TrainerBattleAnimation(player, level, pos);
            case "scan" -> new PokedexScanAnimation(player, level, pos);
            case "wormhole" -> new UltraWormholeAnimation(player, level, pos);
            case "teamrocket" -> new TeamRocketAmbushAnimation(player, level, pos);
            case "hatch" -> new EggHatchAnimation(player, level, pos);
            case "beam" -> new SolarBeamAnimation(player, level, pos);
            case "shadow" -> new ShadowBallAnimation(player, level, pos);
            case "dracometeor" -> new DracoMeteorAnimation(player, level, pos);
            case "lugiashrine" -> new LugiaShrineAnimation(player, level, pos);
            case "celebishrine" -> new CelebiShrineAnimation(player, level, pos);
            case "giratinashrine" -> new GiratinaShrineAnimation(player, level, pos);
            case "contest" -> new ContestSparkleStageAnimation(player, level, pos);
            case "badge" -> new BadgeCeremonyAnimation(player, level, pos);
            case "flower" -> new FlowerBloomAnimation(player, level, pos);
            case "bunnyhop" -> new BunnyHopSurpriseAnimation(player, level, pos);
            case "birthdaycake" -> new BirthdayCakePartyAnimation(player, level, pos);
            case "chickparade" -> new ChickParadeAnimation(player, level, pos);
            case "carousel" -> new CarouselSpinAnimation(player, level, pos);
            case "pawprint" -> new PawPrintTrailAnimation(player, level, pos);
            case "candy" -> new CandySwirlAnimation(player, level, pos);
            case "giftribbon" -> new GiftRibbonAnimation(player, level, pos);
            // Any id not listed, such as a misspelt one, yields the basic lift, spin and burst
            // animation instead of an error.
            default -> new BoosterAnimation(player, level, pos);
        };
    }
}
