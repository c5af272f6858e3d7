/*
 * Builds seventeen booster-pack YAML files from data held in Java and writes them into
 * config/unbox/packs, one file per type theme. writeAll puts each pack's header fields and its
 * Entry rows through yaml, which turns them into text by hand. Each Entry comes from peLvlNat: it
 * starts from default IV/EV ranges and replaces some of them with the StatSpec arrays that the
 * preset helpers return, such as atkSpec or balancedSpecLegend. Nature weights come from the nats*
 * maps. Nothing is kept between calls except the PACKS_DIR constant, so every call to writeAll
 * rebuilds all the strings from scratch before any file is written.
 */
package me.spin.unbox.pack;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.spin.unbox.Unbox;

/**
 * Every member is static. Callers use writeAll and never create an instance of this class.
 */
public final class PackBootstrapper {
    private PackBootstrapper() {
    }

    /**
     * This is a relative path, so it resolves against the process's current working directory.
     * Each pack's filename is resolved beneath it.
     */
    private static final Path PACKS_DIR = Path.of("config/unbox/packs");

    /** Public API: write curated packs; optionally overwrite. */
    public static void writeAll(boolean overwriteExisting) {
        // The directory has to exist first, because Files.writeString with CREATE makes the file
        // but not missing parent directories. createDirectories does nothing when the directory
        // already exists, and it throws if the path exists as a regular file.
        try {
            Files.createDirectories(PACKS_DIR);
        } catch (IOException e) {
            Unbox.getLogger().error("[Unbox] Could not create packs dir", e);
            // Returning here means no pack is written and the closing "Wrote" info line is never
            // logged. Only this error, with its stack trace, appears.
            return;
        }

        // All seventeen packs are built in memory before any file is touched, so an exception
        // while building (for example a bad pair passed to mapOf) writes nothing. Every pack
        // passes 3 as pokemon-amount, true for broadcast and an empty command list. Entry ids
        // start at 0 in each pack. The first map given to peLvlNat is the forms map, so Vulpix's
        // alola/base weights end up under "form:" with an empty palette. Chances are written as
        // given and never normalized: Fire's twelve chances add up to 100, but no total is
        // checked. A species may appear in several packs, as Articuno does in ice and flying.
        List<PackFile> packs = new ArrayList<>();

        // ========= Elemental packs =========

        // Fire
        packs.add(new PackFile("fire.yml", yaml(
                "&#F97316:#DC2626:b Fire Booster",
                "&#FFA94D:#FF6B6B Sear the skies with scorching pulls!",
                "minecraft:blaze_powder",
                3,
                true,
                "&6{player} &7opened a &cFire Booster&7 and pulled &c{pokemon}&7!",
                "fire",
                List.of(),
                List.of(
                        peLvlNat(0, "Charmander", 18.0,
                                null, null,
                                lvl(5, 25),
                                natsBalanced(),
                                atkSpec(), spaSpec(), speSpec()),

                        peLvlNat(1, "Vulpix", 15.0,
                                mapOf("alola", 20.0, "base", 80.0), null,
                                lvl(10, 28),
                                natsSpecial(),
                                spaSpec(), speSpec(),
                                hpLite()),

                        peLvlNat(2, "Growlithe", 14.0,
                                mapOf("hisui", 15.0, "base", 85.0), null,
                                lvl(10, 28),
                                natsPhysical(),
                                atkSpec(),
                                hpMid(),
                                defLite()),

                        peLvlNat(3, "Ponyta", 12.0,
                                null, null,
                                lvl(8, 26),
                                natsSpeed(),
                                speSpec(),
                                atkLite(), spaLite()),

                        // Mid tier: SpA/HP-flex (Magmar keeps SpA/Spe but adds HP)
                        peLvlNat(4, "Magmar", 7.5,
                                null, null,
                                lvl(22, 38),
                                natsSpecial(),
                                spaSpec(),
                                speLite(),
                                hpLite()),

                        peLvlNat(5, "Flareon", 6.5,
                                null, null,
                                lvl(26, 42),
                                natsPhysical(),
                                atkSpec(),
                                spdLite(), hpLite()),

                        // Utility/flex uncommons (less than 10%)
                        peLvlNat(6, "Houndour", 8.5,
                                null, null,
                                lvl(12, 30),
                                natsSpecial(),
                                spaLite(), speSpec(), hpLite()),

                        peLvlNat(7, "Torchic", 7.0,
                                null, null,
                                lvl(5, 22),
                                natsBalanced(),
                                spaLite(), speLite(), atkLite()),

                        peLvlNat(8, "Chimchar", 6.0,
                                null, null,
                                lvl(5, 22),
                                natsSpeed(),
                                speSpec(), atkLite(), spaLite()),

                        // Rare 1–4%
                        peLvlNat(9, "Litleo", 3.5,
                                null, null,
                                lvl(10, 28),
                                natsSpecial(),
                                spaMid(), speMid()),

                        peLvlNat(10, "Scorbunny", 1.8,
                                null, null,
                                lvl(5, 20),
                                natsSpeed(),
                                speSpec(), atkLite()),

                        // Mythic fire: best IVs + EVs (all stats)
                        peLvlNat(11, "Victini", 0.20,
                                null, null,
                                lvl(70, 80),
                                natsLegendary(),
                                balancedSpecLegend())
                ))));

        // Water
        packs.add(new PackFile("water.yml", yaml(
                "&#0EA5E9:#22D3EE:b Water Booster",
                "&#22D3EE:#A5F3FC Dive into tide-blessed fortune.",
                "minecraft:prismarine_crystals",
                3,
                true,
                "&b{player} &7opened a &9Water Booster&7 and pulled &9{pokemon}&7!",
                "water",
                List.of(),
                List.of(
                        peLvlNat(0, "Squirtle", 16.0, null, null, lvl(5, 25), natsTank(), defSpec(), hpMid()),
                        peLvlNat(1, "Psyduck", 12.0, null, null, lvl(8, 26), natsSpecial(), spaLite(), hpMid()),
                        peLvlNat(2, "Poliwag", 11.0, null, null, lvl(5, 22), natsSpeed(), speLite(), spaLite()),
                        peLvlNat(3, "Tentacool", 9.5, null, null, lvl(15, 32), natsSpecialTank(), spdSpec(), spaLite()),

                        // Bulky specials / flex
                        peLvlNat(4, "Lapras", 2.2, null, null, lvl(35, 50), natsTank(), bulkySpecRare()),
                        peLvlNat(5, "Vaporeon", 6.5, null, null, lvl(24, 42), natsBulkySpecial(), hpSpec(), spaLite()),

                        // Utility uncommons: partial specs
                        peLvlNat(6, "Totodile", 10.0, null, null, lvl(5, 25), natsPhysical(), atkSpec(), defLite()),
                        peLvlNat(7, "Mudkip", 9.0, null, null, lvl(5, 25), natsTank(), defSpec(), hpLite()),
                        peLvlNat(8, "Piplup", 7.5, null, null, lvl(5, 25), natsTank(), defMid(), spdLite()),
                        peLvlNat(9, "Buizel", 6.5, null, null, lvl(8, 26), natsSpeed(), speSpec(), atkLite()),
                        peLvlNat(10, "Froakie", 3.8, null, null, lvl(5, 22), natsSpeed(), speSpec(), spaLite()),

                        // Mythic water: best IVs + EVs (all stats)
                        peLvlNat(11, "Manaphy", 0.30, null, null, lvl(70, 80), natsLegendary(), balancedSpecLegend())
                ))));

        // Grass
        packs.add(new PackFile("grass.yml", yaml(
                "&#10B981:#84CC16:b Grass Booster",
                "&#34D399:#A7F3D0 Flourish with verdant rewards.",
                "minecraft:oak_sapling",
                3,
                true,
                "&a{player} &7opened a &aGrass Booster&7 and pulled &a{pokemon}&7!",
                "grass",
                List.of(),
                List.of(
                        peLvlNat(0, "Bulbasaur", 16.0, null, null, lvl(5, 25), natsBalanced(), spdLite(), spaLite(), hpMid()),
                        peLvlNat(1, "Oddish", 12.0, null, null, lvl(5, 22), natsSpecial(), spaLite(), defLite()),
                        peLvlNat(2, "Bellsprout", 10.5, null, null, lvl(5, 22), natsPhysical(), atkLite(), speLite()),
                        peLvlNat(3, "Exeggcute", 8.5, null, null, lvl(10, 28), natsSpecial(), spaMid(), spdLite()),
                        peLvlNat(4, "Tangela", 6.5, null, null, lvl(20, 38), natsTank(), defSpec(), spdLite()),
                        peLvlNat(5, "Chikorita", 10.5, null, null, lvl(5, 25), natsTank(), spdSpec(), hpLite()),
                        peLvlNat(6, "Treecko", 9.5, null, null, lvl(5, 25), natsSpeed(), speSpec(), spaLite()),
                        peLvlNat(7, "Turtwig", 8.0, null, null, lvl(5, 25), natsTank(), defMid(), hpMid()),
                        peLvlNat(8, "Snivy", 7.0, null, null, lvl(5, 25), natsSpeed(), speMid(), spdLite()),
                        peLvlNat(9, "Rowlet", 5.0, null, null, lvl(5, 22), natsBalanced(), balancedLite()),
                        peLvlNat(10, "Sprigatito", 1.3, null, null, lvl(5, 22), natsSpeed(), speSpec(), atkLite())
                ))));

        // Electric
        packs.add(new PackFile("electric.yml", yaml(
                "&#7C3AED:#EC4899:b Electric Booster",
                "&#06B6D4:#22D3EE Crackling energy awaits.",
                "minecraft:redstone_torch",
                3,
                true,
                "&e{player} &7opened an &eElectric Booster&7 and pulled &e{pokemon}&7!",
                "electric",
                List.of(),
                List.of(
                        // Commons: SpA/Spe (+ light tank where thematic)
                        peLvlNat(0, "Pikachu", 18.0, null, null, lvl(5, 25), natsSpeed(), speSpec(), spaLite()),
                        peLvlNat(1, "Magnemite", 12.0, null, null, lvl(10, 28), natsSpecial(), spaMid(), defMid()),
                        peLvlNat(2, "Voltorb", 10.0, mapOf("hisui", 25.0, "base", 75.0), null, lvl(8, 26), natsSpeed(), speSpec(), spaLite()),

                        // Uncommons
                        peLvlNat(3, "Electabuzz", 7.5, null, null, lvl(22, 40), natsPhysical(), atkMid(), spaMid()),
                        peLvlNat(4, "Jolteon", 5.0, null, null, lvl(24, 42), natsSpeed(), speSpec(), spaLite()),

                        peLvlNat(5, "Mareep", 9.5, null, null, lvl(5, 24), natsSpecial(), spaLite(), spdLite()),
                        peLvlNat(6, "Shinx", 9.0, null, null, lvl(5, 24), natsPhysical(), atkLite(), speMid()),
                        peLvlNat(7, "Blitzle", 7.0, null, null, lvl(5, 24), natsSpeed(), speMid(), atkLite()),
                        peLvlNat(8, "Helioptile", 6.0, null, null, lvl(5, 24), natsSpecial(), spaMid(), speMid()),
                        peLvlNat(9, "Toxel", 4.8, null, null, lvl(5, 22), natsSpecial(), spaLite(), speMid()),

                        // Mythic electric: best IVs + EVs (all stats)
                        peLvlNat(10, "Raikou", 0.20, null, null, lvl(70, 80), natsLegendarySpeed(), balancedSpecLegend())
                ))));

        // Ice
        packs.add(new PackFile("ice.yml", yaml(
                "&#93C5FD:#E9D5FF:b Ice Booster",
                "&#E0E7FF:#A5B4FC A chill wind bears treasures.",
                "minecraft:blue_ice",
                3,
                true,
                "&b{player} &7opened an &bIce Booster&7 and pulled &b{pokemon}&7!",
                "ice",
                List.of(),
                List.of(
                        // Commons 8–12%: SpA/Spe + durability flex
                        peLvlNat(0, "Vulpix", 10.0, mapOf("alola", 100.0), null, lvl(10, 26), natsSpeed(), speMid(), spaLite()),
                        peLvlNat(1, "Snorunt", 12.0, null, null, lvl(8, 24), natsSpeed(), speLite(), spaMid()),
                        peLvlNat(2, "Spheal", 11.0, null, null, lvl(10, 26), natsTank(), hpMid(), spdLite()),
                        peLvlNat(3, "Snover", 9.5, null, null, lvl(10, 26), natsSpecial(), spaMid(), defLite()),
                        peLvlNat(4, "Vanillite", 9.0, null, null, lvl(8, 22), natsSpecial(), spaLite(), speLite()),
                        peLvlNat(5, "Cubchoo", 8.5, null, null, lvl(8, 24), natsPhysical(), atkMid(), hpLite()),
                        peLvlNat(6, "Bergmite", 8.0, null, null, lvl(12, 28), natsTank(), defSpec(), hpLite()),

                        // Uncommons 4–7%
                        peLvlNat(7, "Sandshrew", 6.5, mapOf("alola", 100.0), null, lvl(12, 28), natsTank(), defSpec(), speLite()),

                        // Rare
                        peLvlNat(8, "Glaceon", 4.0, null, null, lvl(24, 40), natsSpecial(), spaSpec(), spdLite()),
                        peLvlNat(9, "Frigibax", 1.0, null, null, lvl(18, 32), natsPhysical(), atkMid(), speMid()),

                        // Mythic ice: best IVs + EVs (all stats)
                        peLvlNat(10, "Articuno", 0.50, null, null, lvl(70, 80), natsLegendary(), balancedSpecLegend())
                ))));

        // Rock
        packs.add(new PackFile("rock.yml", yaml(
                "&#A3A3A3:#737373:b Rock Booster",
                "&#E5E5E5:#9CA3AF Solid picks from the earth’s heart.",
                "minecraft:cobblestone",
                3,
                true,
                "&7{player} opened a &8Rock Booster&7 and pulled &8{pokemon}&7!",
                "rock",
                List.of(),
                List.of(
                        // Commons: mostly Def, some Atk/Spe
                        peLvlNat(0, "Geodude", 15.0, mapOf("alola", 25.0, "base", 75.0), null, lvl(8, 28), natsPhysicalTank(), defSpec(), atkLite()),
                        peLvlNat(1, "Onix", 8.5, null, null, lvl(18, 36), natsTank(), defSpec(), speLite()),
                        peLvlNat(2, "Rhyhorn", 9.0, null, null, lvl(16, 34), natsPhysicalTank(), atkMid(), defMid()),
                        peLvlNat(3, "Omanyte", 5.5, null, null, lvl(20, 36), natsTank(), spdLite(), defMid()),
                        peLvlNat(4, "Kabuto", 5.5, null, null, lvl(20, 36), natsPhysical(), defMid(), speLite()),
                        peLvlNat(5, "Sudowoodo", 6.0, null, null, lvl(22, 38), natsTank(), defMid(), hpMid()),

                        // Uncommons: Atk/Spe + defenses
                        peLvlNat(6, "Larvitar", 4.0, null, null, lvl(18, 32), natsPhysical(), atkSpec(), speLite()),
                        peLvlNat(7, "Nosepass", 7.0, null, null, lvl(12, 30), natsTank(), defSpec(), spdLite()),
                        peLvlNat(8, "Aron", 6.5, null, null, lvl(12, 30), natsTank(), defSpec(), atkLite()),

                        peLvlNat(9, "Rockruff", 8.0, null, null, lvl(10, 26), natsSpeed(), speMid(), atkLite()),

                        peLvlNat(10, "Stonjourner", 1.0, null, null, lvl(30, 45), natsTank(), defSpec(), hpSpec())
                ))));

        // Fighting
        packs.add(new PackFile("fighting.yml", yaml(
                "&#F59E0B:#DC2626:b Fighting Booster",
                "&#FECACA:#FCA5A5 Steel your spirit—strike true.",
                "minecraft:anvil",
                3,
                true,
                "&c{player} &7opened a &cFighting Booster&7 and pulled &c{pokemon}&7!",
                "fighting",
                List.of(),
                List.of(
                        // Commons 10–14%: Atk/Spe (some SpD/Def)
                        peLvlNat(0, "Mankey", 13.0, null, null, lvl(8, 26), natsPhysical(), atkSpec(), speLite()),
                        peLvlNat(1, "Machop", 12.0, null, null, lvl(8, 26), natsPhysical(), atkSpec(), defLite()),

                        // Uncommons: Atk/Spe + flex
                        peLvlNat(2, "Hitmonlee", 6.0, null, null, lvl(20, 36), natsSpeed(), atkMid(), speMid()),
                        peLvlNat(3, "Hitmonchan", 6.0, null, null, lvl(20, 36), natsPhysical(), atkMid(), spdMid()),
                        peLvlNat(4, "Heracross", 3.5, null, null, lvl(22, 38), natsPhysical(), atkSpec(), speMid()),

                        // Rare 3–5%: Atk + speed
                        peLvlNat(5, "Riolu", 5.0, null, null, lvl(5, 22), natsSpeed(), speMid(), atkMid()),

                        peLvlNat(6, "Croagunk", 8.5, null, null, lvl(12, 28), natsMixed(), atkMid(), spaLite()),
                        peLvlNat(7, "Timburr", 8.0, null, null, lvl(10, 28), natsPhysicalTank(), atkSpec(), spdLite()),
                        peLvlNat(8, "Mienfoo", 7.0, null, null, lvl(12, 30), natsSpeed(), speSpec(), atkLite()),
                        peLvlNat(9, "Pancham", 7.5, null, null, lvl(10, 28), natsPhysical(), atkMid(), defLite()),

                        // Mythic fighting: best IVs + EVs (all stats)
                        peLvlNat(10, "Keldeo", 0.3, null, null, lvl(70, 80), natsLegendary(), balancedSpecLegend())
                ))));

        // ========= Theme/stat packs =========

// Ghost
        packs.add(new PackFile("ghost.yml", yaml(
                "&#60A5FA:#9CA3AF:b Ghost Booster",
                "&#94A3B8:#C7D2FE Whispers from beyond the veil.",
                "minecraft:soul_torch",
                3,
                true,
                "&7{player} opened a &5Ghost Booster&7 and pulled &5{pokemon}&7!",
                "ghost",
                List.of(),
                List.of(
                        // Commons 8–16%: SpA/Spe (+ specialty flex)
                        peLvlNat(0, "Gastly", 16.0, null, null, lvl(8, 26), natsSpecial(), spaLite(), speMid()),
                        peLvlNat(1, "Misdreavus", 9.5, null, null, lvl(10, 28), natsSpeed(), speLite(), spaMid()),
                        peLvlNat(2, "Shuppet", 8.5, null, null, lvl(10, 28), natsPhysical(), atkLite(), speLite()),

                        // Uncommons 6–10%: bulky specials / stall flex
                        peLvlNat(3, "Duskull", 8.0, null, null, lvl(12, 30), natsTank(), spdSpec(), hpLite()),
                        peLvlNat(4, "Drifloon", 7.5, null, null, lvl(12, 30), natsBulkySpecial(), hpMid(), spaLite()),

                        peLvlNat(5, "Spiritomb", 2.0, null, null, lvl(30, 45), natsTank(), bulkySpecRare()),
                        peLvlNat(6, "Litwick", 7.5, null, null, lvl(10, 28), natsSpecial(), spaMid(), spdLite()),
                        peLvlNat(7, "Phantump", 7.0, null, null, lvl(12, 30), natsTank(), defMid(), spaLite()),
                        peLvlNat(8, "Pumpkaboo", 7.0, null, null, lvl(12, 30), natsBalanced(), hpMid(), spdLite()),

                        peLvlNat(9, "Sandygast", 6.5, null, null, lvl(14, 32), natsTank(), defMid(), hpMid()),
                        peLvlNat(10, "Sinistea", 3.5, null, null, lvl(18, 34), natsSpecial(), spaMid(), speLite()),

                        // Mythic ghost: best IVs + EVs (all stats)
                        peLvlNat(11, "Giratina", 0.2, mapOf("origin", 50.0, "altered", 50.0), null, lvl(70, 80), natsLegendaryTank(), balancedSpecLegend())
                ))));

// Dragon
        packs.add(new PackFile("dragon.yml", yaml(
                "&#22D3EE:#6366F1:#D946EF:b Dragon Booster",
                "&#A78BFA:#F0ABFC Legends coil within these scales.",
                "minecraft:dragon_breath",
                3,
                true,
                "&d{player} &7opened a &dDragon Booster&7 and pulled &d{pokemon}&7!",
                "dragon",
                List.of(),
                List.of(
                        peLvlNat(0, "Dratini", 14.0, null, null, lvl(12, 28), natsBalanced(), speLite(), atkMid()),
                        peLvlNat(1, "Bagon", 8.0, null, null, lvl(14, 30), natsPhysical(), atkSpec(), speLite()),
                        peLvlNat(2, "Gible", 8.0, null, null, lvl(14, 30), natsPhysical(), atkMid(), speLite()),
                        peLvlNat(3, "Axew", 7.5, null, null, lvl(14, 30), natsPhysical(), atkMid(), speMid()),
                        peLvlNat(4, "Deino", 6.5, null, null, lvl(14, 30), natsMixed(), spaLite(), atkMid()),
                        peLvlNat(5, "Goomy", 6.5, mapOf("hisui", 30.0, "base", 70.0), null, lvl(14, 30), natsTank(), spdMid(), hpMid()),
                        peLvlNat(6, "Jangmo-o", 6.0, null, null, lvl(14, 30), natsBalanced(), atkMid(), defMid()),
                        peLvlNat(7, "Dreepy", 5.0, null, null, lvl(14, 30), natsSpeed(), speSpec(), spaLite()),
                        peLvlNat(8, "Applin", 6.5, mapOf("form1", 50.0, "form2", 50.0), null, lvl(10, 26), natsTank(), defLite(), hpMid()),
                        peLvlNat(9, "Frigibax", 3.0, null, null, lvl(18, 34), natsPhysical(), atkMid(), speMid()),

                        // Mythic dragon: best IVs + EVs (all stats)
                        peLvlNat(10, "Rayquaza", 0.2, null, null, lvl(70, 80), natsLegendary(), balancedSpecLegend())
                ))));

// Flying
        packs.add(new PackFile("flying.yml", yaml(
                "&#A7F3D0:#93C5FD:b Flying Booster",
                "&#A5F3FC:#C7D2FE Skies of fortune and tailwinds.",
                "minecraft:feather",
                3,
                true,
                "&f{player} &7opened a &fFlying Booster&7 and pulled &f{pokemon}&7!",
                "flying",
                List.of(),
                List.of(
                        // Partial Spe/Atk, some SpA, some bulk
                        peLvlNat(0, "Pidgey", 15.0, null, null, lvl(5, 22), natsSpeed(), speLite(), atkLite()),
                        peLvlNat(1, "Spearow", 10.0, null, null, lvl(5, 22), natsSpeed(), speMid(), atkLite()),
                        peLvlNat(2, "Zubat", 10.0, null, null, lvl(5, 22), natsSpeed(), speMid(), spdLite()),
                        peLvlNat(3, "Hoothoot", 9.0, null, null, lvl(8, 26), natsTank(), spdMid(), hpMid()),
                        peLvlNat(4, "Taillow", 8.0, null, null, lvl(5, 22), natsSpeed(), speSpec(), atkLite()),
                        peLvlNat(5, "Wingull", 8.0, null, null, lvl(5, 22), natsSpeed(), speMid(), spaLite()),
                        peLvlNat(6, "Starly", 8.0, null, null, lvl(5, 22), natsSpeed(), speMid(), atkLite()),
                        peLvlNat(7, "Rufflet", 6.0, null, null, lvl(10, 26), natsPhysical(), atkMid(), speMid()),
                        peLvlNat(8, "Fletchling", 6.0, null, null, lvl(5, 22), natsSpeed(), speMid(), atkLite()),
                        peLvlNat(9, "Rookidee", 5.0, null, null, lvl(5, 22), natsBalanced(), defMid(), speMid()),

                        // Mythic flying: best IVs + EVs (all stats)
                        peLvlNat(10, "Articuno", 0.3, null, null, lvl(70, 80), natsLegendary(), balancedSpecLegend())
                ))));

// Psychic
        packs.add(new PackFile("psychic.yml", yaml(
                "&#06B6D4:#6366F1:#D946EF Psychic Booster",
                "&#C4B5FD:#E879F9 Bend reality with mind’s edge.",
                "minecraft:amethyst_shard",
                3,
                true,
                "&d{player} &7opened a &dPsychic Booster&7 and pulled &d{pokemon}&7!",
                "psychic",
                List.of(),
                List.of(
                        // Commons 8–16%: SpA/Spe + bulk flavor for Slowpoke
                        peLvlNat(0, "Abra", 16.0, null, null, lvl(8, 26), natsSpeed(), speSpec(), spaLite()),
                        peLvlNat(1, "Slowpoke", 9.0, null, null, lvl(10, 28), natsBulkySpecial(), hpSpec(), spaLite()),
                        peLvlNat(2, "Drowzee", 9.0, null, null, lvl(10, 28), natsTank(), spdMid(), spaLite()),
                        peLvlNat(3, "Exeggcute", 8.0, null, null, lvl(10, 28), natsSpecial(), spaMid(), spdLite()),

                        // Uncommons (partial specs)
                        peLvlNat(4, "Espeon", 5.0, null, null, lvl(24, 42), natsSpeed(), speSpec(), spaMid()),

                        // SpA/bulk hybrids
                        peLvlNat(5, "Ralts", 8.0, null, null, lvl(5, 22), natsSpecial(), spaMid(), speMid()),
                        peLvlNat(6, "Beldum", 4.0, null, null, lvl(18, 34), natsTank(), defSpec(), atkLite()),

                        peLvlNat(7, "Solosis", 6.5, null, null, lvl(16, 30), natsSpecial(), spaMid(), spdLite()),
                        peLvlNat(8, "Elgyem", 6.5, null, null, lvl(16, 30), natsSpecial(), spaMid(), spdLite()),
                        peLvlNat(9, "Espurr", 5.0, null, null, lvl(12, 28), natsSpeedSpecial(), spaMid(), speMid()),

                        // Mythic psychic: best IVs + EVs (all stats)
                        peLvlNat(10, "Mew", 0.2, null, null, lvl(70, 80), natsLegendary(), balancedSpecLegend())
                ))));

// Bug
        packs.add(new PackFile("bug.yml", yaml(
                "&#34D399:#FDE047 Bug Booster",
                "&#4ADE80:#FCD34D Nature’s industrious luck.",
                "minecraft:carrot_on_a_stick",
                3,
                true,
                "&a{player} &7opened a &aBug Booster&7 and pulled &a{pokemon}&7!",
                "bug",
                List.of(),
                List.of(
                        // Commons 8–16%: partial coverage (split)
                        peLvlNat(0, "Caterpie", 14.0, null, null, lvl(5, 18), natsBalanced(), speLite(), spdLite()),
                        peLvlNat(1, "Weedle", 14.0, null, null, lvl(5, 18), natsBalanced(), speLite(), spdLite()),
                        peLvlNat(2, "Paras", 9.0, null, null, lvl(5, 20), natsPhysical(), atkLite(), spdLite()),
                        peLvlNat(3, "Venonat", 8.0, null, null, lvl(8, 22), natsSpecial(), spaLite(), spdLite()),

                        // Atk/Spe-leaning
                        peLvlNat(4, "Scyther", 4.0, null, null, lvl(20, 36), natsSpeedPhysical(), atkSpec(), speMid()),

                        // Rare/utility: Shuckle = tank
                        peLvlNat(5, "Shuckle", 2.0, null, null, lvl(20, 36), natsTank(), spdSpec(), hpLite()),

                        peLvlNat(6, "Wurmple", 10.0, null, null, lvl(5, 18), natsBalanced(), balancedLite()),
                        peLvlNat(7, "Nincada", 8.0, null, null, lvl(6, 20), natsTank(), spdMid(), speLite()),
                        peLvlNat(8, "Surskit", 7.5, null, null, lvl(6, 20), natsSpeedSpecial(), speMid(), spaLite()),
                        peLvlNat(9, "Joltik", 6.0, null, null, lvl(10, 24), natsSpeedSpecial(), speMid(), spaMid()),

                        // Mythic bug: best IVs + EVs (all stats)
                        peLvlNat(10, "Genesect", 0.2, null, null, lvl(70, 80), natsLegendary(), balancedSpecLegend())
                ))));

// Dark
        packs.add(new PackFile("dark.yml", yaml(
                "&#111827:#4B5563:b Dark Booster",
                "&#6B7280:#9CA3AF Shadows deal in subtle fortunes.",
                "minecraft:black_wool",
                3,
                true,
                "&8{player} &7opened a &8Dark Booster&7 and pulled &8{pokemon}&7!",
                "dark",
                List.of(),
                List.of(
                        // Commons: Spe/Atk/SpA fits
                        peLvlNat(0, "Murkrow", 12.0, null, null, lvl(10, 28), natsSpeed(), speMid(), atkLite()),
                        peLvlNat(1, "Sneasel", 8.0, null, null, lvl(18, 34), natsSpeedPhysical(), speSpec(), atkMid()),
                        peLvlNat(2, "Houndour", 9.0, null, null, lvl(12, 30), natsSpecial(), spaLite(), speSpec()),
                        peLvlNat(3, "Poochyena", 10.5, null, null, lvl(6, 22), natsPhysical(), atkLite(), speLite()),
                        peLvlNat(4, "Carvanha", 8.0, null, null, lvl(10, 28), natsPhysical(), atkMid(), speMid()),

                        // Uncommons/Rare: bulk/flex (keep partial)
                        peLvlNat(5, "Sableye", 3.0, null, null, lvl(24, 40), natsTank(), bulkySpecRare()),

                        peLvlNat(6, "Absol", 2.0, null, null, lvl(26, 42), natsSpeedPhysical(), atkSpec(), speMid()),
                        peLvlNat(7, "Stunky", 8.0, null, null, lvl(10, 26), natsPhysical(), atkMid(), spdLite()),
                        peLvlNat(8, "Scraggy", 6.5, null, null, lvl(10, 28), natsPhysicalTank(), atkMid(), defMid()),
                        peLvlNat(9, "Zorua", 4.0, mapOf("hisui", 30.0, "base", 70.0), null, lvl(12, 28), natsSpeedSpecial(), speMid(), spaMid()),

                        // Mythic dark: best IVs + EVs (all stats)
                        peLvlNat(10, "Darkrai", 0.2, null, null, lvl(70, 80), natsLegendarySpeed(), balancedSpecLegend())
                ))));

// Steel
        packs.add(new PackFile("steel.yml", yaml(
                "&#94A3B8:#9CA3AF:b Steel Booster",
                "&#CBD5E1:#94A3B8 Tempered luck; unbending edge.",
                "minecraft:iron_ingot",
                3,
                true,
                "&7{player} opened a &7Steel Booster&7 and pulled &7{pokemon}&7!",
                "steel",
                List.of(),
                List.of(
                        // Def/utility/flex
                        peLvlNat(0, "Magnemite", 13.0, null, null, lvl(10, 28), natsSpecial(), spaMid(), defMid()),
                        peLvlNat(1, "Steelix", 3.0, null, null, lvl(30, 45), natsTank(), defSpec(), hpMid()),
                        peLvlNat(2, "Scizor", 3.0, null, null, lvl(30, 45), natsPhysical(), atkSpec(), defMid()),
                        peLvlNat(3, "Skarmory", 2.0, null, null, lvl(30, 45), natsTank(), defSpec(), speLite()),

                        peLvlNat(4, "Aron", 9.0, null, null, lvl(10, 28), natsTank(), defSpec(), atkLite()),
                        peLvlNat(5, "Beldum", 4.0, null, null, lvl(18, 34), natsTank(), defSpec(), atkLite()),

                        peLvlNat(6, "Bronzor", 7.5, null, null, lvl(14, 30), natsTank(), spdSpec(), spaLite()),
                        peLvlNat(7, "Shieldon", 5.0, null, null, lvl(14, 30), natsTank(), defSpec(), hpLite()),
                        peLvlNat(8, "Klink", 7.0, null, null, lvl(12, 28), natsSpecial(), spaMid(), spdLite()),
                        peLvlNat(9, "Honedge", 6.5, null, null, lvl(16, 32), natsPhysical(), atkMid(), defMid()),

                        // Mythic steel: best IVs + EVs (all stats)
                        peLvlNat(10, "Jirachi", 0.2, null, null, lvl(70, 80), natsLegendary(), balancedSpecLegend())
                ))));

// Fairy
        packs.add(new PackFile("fairy.yml", yaml(
                "&#F472B6:#FDE047:b Fairy Booster",
                "&#F9A8D4:#FBCFE8 Wishes wrapped in sparkle.",
                "minecraft:pink_stained_glass",
                3,
                true,
                "&d{player} &7opened a &dFairy Booster&7 and pulled &d{pokemon}&7!",
                "fairy",
                List.of(),
                List.of(
                        // Commons/uncommon: Spe/SpA + bulk flavor
                        peLvlNat(0, "Clefairy", 13.0, null, null, lvl(12, 28), natsBulkySpecial(), hpMid(), spaLite()),
                        peLvlNat(1, "Jigglypuff", 10.0, null, null, lvl(8, 26), natsTank(), hpSpec(), spdLite()),
                        peLvlNat(2, "Togepi", 8.5, null, null, lvl(5, 20), natsBalanced(), spdMid(), hpLite()),
                        peLvlNat(3, "Marill", 8.0, null, null, lvl(8, 24), natsPhysicalTank(), hpMid(), atkLite()),
                        peLvlNat(4, "Snubbull", 7.5, null, null, lvl(8, 24), natsPhysical(), atkMid(), spdLite()),
                        peLvlNat(5, "Ralts", 8.0, null, null, lvl(5, 22), natsSpecial(), spaMid(), speMid()),

                        // Uncommons/rare flex: Def/Spe/SpA partial
                        peLvlNat(6, "Mawile", 3.0, null, null, lvl(24, 40), natsPhysical(), atkMid(), defSpec()),
                        peLvlNat(7, "Spritzee", 6.5, null, null, lvl(10, 26), natsBulkySpecial(), spdMid(), spaLite()),
                        peLvlNat(8, "Swirlix", 6.5, null, null, lvl(10, 26), natsSpeedSpecial(), speMid(), spaLite()),
                        peLvlNat(9, "Flabebe", 6.0, null, null, lvl(10, 24), natsSpecial(), spaMid(), spdLite()),

                        peLvlNat(10, "Sylveon", 3.0, null, null, lvl(26, 42), natsSpecial(), spdMid(), spaSpec()),
                        peLvlNat(11, "Mimikyu", 0.8, null, null, lvl(28, 44), natsTrickster(), balancedSpecRare())
                ))));

// Poison
        packs.add(new PackFile("poison.yml", yaml(
                "&#22C55E:#84CC16:#4ADE80 Poison Booster",
                "&#86EFAC:#BBF7D0 Toxins and tricks—handle with care.",
                "minecraft:slime_ball",
                3,
                true,
                "&a{player} &7opened a &2Poison Booster&7 and pulled &2{pokemon}&7!",
                "poison",
                List.of(),
                List.of(
                        // Commons: partial coverage
                        peLvlNat(0, "Ekans", 12.5, null, null, lvl(8, 24), natsSpeedPhysical(), speMid(), atkLite()),
                        peLvlNat(1, "NidoranF", 10.5, null, null, lvl(8, 24), natsPhysical(), atkMid(), spdLite()),
                        peLvlNat(2, "Zubat", 10.0, null, null, lvl(5, 22), natsSpeed(), speMid(), spdLite()),

                        // Uncommons: Grimer variant flex
                        peLvlNat(3, "Grimer", 8.5, mapOf("alola", 30.0, "base", 70.0), null, lvl(12, 30), natsTank(), hpMid(), atkMid()),

                        peLvlNat(4, "Koffing", 8.5, null, null, lvl(12, 30), natsTank(), spdSpec(), hpLite()),

                        peLvlNat(5, "Spinarak", 8.0, null, null, lvl(6, 22), natsPhysical(), atkLite(), spdLite()),
                        peLvlNat(6, "Gulpin", 7.5, null, null, lvl(8, 24), natsBulkySpecial(), hpMid(), spdLite()),
                        peLvlNat(7, "Stunky", 7.5, null, null, lvl(10, 26), natsPhysical(), atkMid(), spdLite()),
                        peLvlNat(8, "Croagunk", 7.0, null, null, lvl(10, 26), natsMixed(), atkMid(), spaLite()),
                        peLvlNat(9, "Skorupi", 6.0, null, null, lvl(12, 28), natsPhysicalTank(), defMid(), speLite()),
                        peLvlNat(10, "Salandit", 4.0, null, null, lvl(12, 28), natsSpeedSpecial(), speMid(), spaMid()),

                        // Mythic poison: best IVs + EVs (all stats)
                        peLvlNat(11, "Nihilego", 0.2, null, null, lvl(70, 80), natsLegendary(), balancedSpecLegend())
                ))));

// Ground
        packs.add(new PackFile("ground.yml", yaml(
                "&#F59E0B:#EAB308:b Ground Booster",
                "&#FED7AA:#FCD34D Fortune from bedrock depths.",
                "minecraft:sand",
                3,
                true,
                "&6{player} &7opened a &eGround Booster&7 and pulled &e{pokemon}&7!",
                "ground",
                List.of(),
                List.of(
                        // Commons 8–14%: Def/Atk/Spe splits
                        peLvlNat(0, "Sandshrew", 12.0, mapOf("alola", 20.0, "base", 80.0), null, lvl(10, 28), natsTank(), defSpec(), speLite()),
                        peLvlNat(1, "Diglett", 12.0, mapOf("alola", 25.0, "base", 75.0), null, lvl(8, 24), natsSpeed(), speSpec(), atkLite()),
                        peLvlNat(2, "Geodude", 10.0, mapOf("alola", 25.0, "base", 75.0), null, lvl(10, 28), natsPhysicalTank(), defSpec(), atkLite()),
                        peLvlNat(3, "Cubone", 9.0, null, null, lvl(12, 26), natsPhysical(), atkMid(), spdLite()),
                        peLvlNat(4, "Phanpy", 8.5, null, null, lvl(12, 28), natsTank(), hpMid(), defMid()),

                        peLvlNat(5, "Wooper", 7.5, null, null, lvl(8, 24), natsTank(), defMid(), hpLite()),

                        peLvlNat(6, "Hippopotas", 7.0, null, null, lvl(14, 32), natsTank(), defSpec(), hpMid()),
                        peLvlNat(7, "Gible", 6.0, null, null, lvl(14, 30), natsPhysical(), atkMid(), speLite()),
                        peLvlNat(8, "Sandile", 6.0, null, null, lvl(12, 28), natsPhysical(), speMid(), atkMid()),
                        peLvlNat(9, "Drilbur", 6.0, null, null, lvl(12, 28), natsSpeedPhysical(), speMid(), atkMid()),
                        peLvlNat(10, "Mudbray", 5.0, null, null, lvl(14, 32), natsTank(), defSpec(), hpMid()),

                        // Mythic ground: best IVs + EVs (all stats)
                        peLvlNat(11, "Groudon", 0.1, null, null, lvl(70, 80), natsLegendaryTank(), balancedSpecLegend())
                ))));

        // ---- Write files ----
        for (PackFile pf : packs) {
            // Filenames are bare names such as "fire.yml", so every output lands directly inside
            // PACKS_DIR.
            Path out = PACKS_DIR.resolve(pf.filename);
            // When overwriting is off, an existing file with the same name keeps its current
            // contents and no new text is written for that pack.
            if (!overwriteExisting && Files.exists(out)) continue;
            try {
                // CREATE together with TRUNCATE_EXISTING (plus the implied WRITE) replaces an
                // existing file's whole contents. A shorter new text therefore leaves none of the
                // old bytes behind. The text is encoded as UTF-8, so characters such as the curly
                // apostrophes in some lore lines are stored as multi-byte sequences.
                Files.writeString(out, pf.yaml, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            } catch (IOException e) {
                // Only the exception message is logged here, without the stack trace. The loop
                // goes on to the next pack, so one file that cannot be written does not stop the
                // others.
                Unbox.getLogger().error("[Unbox] Failed to write pack {}: {}", pf.filename, e.getMessage());
            }
        }

        // The number logged is the size of the pack list. It counts packs skipped because they
        // already existed and packs whose write failed, so with overwriting off and every file
        // already present it still reports all seventeen.
        Unbox.getLogger().info("[Unbox] Wrote {} curated packs to {}", packs.size(), PACKS_DIR);
    }

    // ============================== YAML builders ==============================

    /**
     * Internal pack representation.
     */
    private record PackFile(String filename, String yaml) {
    }

    /**
     * Produces the full text of one pack file by appending lines in a fixed key order, without a
     * YAML library. The indentation therefore carries the structure by hand: header keys at column
     * zero, list items at two spaces, entry fields at four and nested map lines at six. Any change
     * to a key or its indent alters the file layout for every pack. The result has the header keys
     * first, then one "pokemon" list item per Entry, in list order.
     */
    private static String yaml(String name,
            String lore,
            String item,
            int pokemonAmount,
            boolean broadcast,
            String broadcastMsg,
            String animation,
            List<String> onOpenCommands,
            List<Entry> pokemon) {
        StringBuilder sb = new StringBuilder();
        // Name, lore and broadcast message go through escape, which only puts a backslash before
        // each double quote. Colour-code prefixes such as "&#...:b" and placeholders such as
        // {player} are copied unchanged.
        sb.append("name: \"").append(escape(name)).append("\"\n");
        sb.append("lore: \"").append(escape(lore)).append("\"\n");
        // Lowercasing with Locale.ROOT gives the same result on any default locale, for example a
        // Turkish one. The item id is not passed through escape.
        sb.append("item: \"").append(item.toLowerCase(Locale.ROOT)).append("\"\n");
        // The amount and the broadcast flag are written as bare scalars, an integer and
        // true/false, not as quoted strings like the fields around them.
        sb.append("pokemon-amount: ").append(pokemonAmount).append("\n");
        sb.append("broadcast: ").append(broadcast).append("\n");
        // The {player} and {pokemon} tokens in the message stay literal text. This method does no
        // substitution.
        sb.append("broadcast-message: \"").append(escape(broadcastMsg)).append("\"\n");
        // The animation string is quoted but not escaped. Every pack passes a plain lowercase
        // word, the same one as its file's base name.
        sb.append("animation: \"").append(animation).append("\"\n");
        // Every generated pack gets the fixed permission string "none"; no parameter of this
        // method can change it.
        sb.append("permission: \"none\"\n");

        // A null or empty command list becomes the flow-style empty list, so the key is always
        // present. Each pack here passes List.of(), so every file gets "on-open-commands: []".
        if (onOpenCommands == null || onOpenCommands.isEmpty()) {
            sb.append("on-open-commands: []\n");
        } else {
            // When there are commands, each one becomes a quoted, escaped block-list item indented
            // two spaces under the key.
            sb.append("on-open-commands:\n");
            for (String c : onOpenCommands) {
                sb.append("  - \"").append(escape(c)).append("\"\n");
            }
        }

        // The leading newline adds a blank line between the header and the pokemon list. YAML
        // ignores it.
        sb.append("\npokemon:\n");
        for (Entry e : pokemon) {
            // The id and chance are unquoted numbers. The species name is quoted but not escaped,
            // so a name such as "Jangmo-o" is written exactly as given.
            sb.append("  - id: ").append(e.id).append("\n");
            sb.append("    pokemon: \"").append(e.species).append("\"\n");
            // trim writes 18.0 as "18", while 7.5 and 0.2 keep their decimals.
            sb.append("    chance: ").append(trim(e.chance)).append("\n");

            // palette
            if (e.palettes == null || e.palettes.isEmpty()) {
                // An empty palette map is written as "{}", an empty mapping. Empty forms below are
                // written as "[]", an empty sequence, so the two keys use different empty YAML
                // types. No pack here supplies palettes, because peLvlNat's palettes argument is
                // always null, so every entry gets "palette: {}".
                sb.append("    palette: {}\n");
            } else {
                sb.append("    palette:\n");
                // Lines appear in map iteration order. Maps from mapOf are LinkedHashMaps, so the
                // order of the arguments is kept in the file.
                for (Map.Entry<String, Double> pe : e.palettes.entrySet()) {
                    sb.append("      ").append(pe.getKey()).append(": ").append(trim(pe.getValue())).append("\n");
                }
            }

            // forms -> "key: weight"
            if (e.forms == null || e.forms.isEmpty()) {
                // An entry without forms gets "form: []". For Voltorb in electric.yml the forms
                // map gives "form:" followed by "hisui: 25" and "base: 75" at six spaces.
                sb.append("    form: []\n");
            } else {
                sb.append("    form:\n");
                // Each form key is written unquoted and its weight goes through trim, so a weight
                // of 100.0 shows up as "100".
                for (Map.Entry<String, Double> fe : e.forms.entrySet()) {
                    sb.append("      ").append(fe.getKey()).append(": ").append(trim(fe.getValue())).append("\n");
                }
            }

            // level
            sb.append("    level:\n");
            // The level is never null here, because peLvlNat falls back to 5–25. The min and max
            // are written as given, with no ordering check.
            sb.append("      min: ").append(e.level.min).append("\n");
            sb.append("      max: ").append(e.level.max).append("\n");

            // nature
            sb.append("    natures:\n");
            // Nature maps are never empty here, because peLvlNat falls back to natsBalanced. A
            // weight such as 40.0 is written as "40" in the order the preset listed it.
            for (Map.Entry<String, Double> ne : e.natures.entrySet()) {
                sb.append("      ").append(ne.getKey()).append(": ").append(trim(ne.getValue())).append("\n");
            }

            // IVs
            writeRange(sb, "iv-hp", e.ivHp);
            // The IVs are written in a fixed stat order (hp, attack, defense, spattack, spdefense,
            // speed), two flat keys each. For atkSpec this gives "iv-attack-min: 22" and
            // "iv-attack-max: 31".
            writeRange(sb, "iv-attack", e.ivAtk);
            writeRange(sb, "iv-defense", e.ivDef);
            writeRange(sb, "iv-spattack", e.ivSpA);
            writeRange(sb, "iv-spdefense", e.ivSpD);
            writeRange(sb, "iv-speed", e.ivSpe);

            // EVs
            writeRange(sb, "ev-hp", e.evHp);
            // The EVs follow in the same stat order. A stat no spec touched keeps the default and
            // gives "ev-hp-min: 0" and "ev-hp-max: 140".
            writeRange(sb, "ev-attack", e.evAtk);
            writeRange(sb, "ev-defense", e.evDef);
            writeRange(sb, "ev-spattack", e.evSpA);
            writeRange(sb, "ev-spdefense", e.evSpD);
            writeRange(sb, "ev-speed", e.evSpe);
        }
        // The text ends with a newline after the last entry's "ev-speed-max" line and has no
        // document start or end markers.
        return sb.toString();
    }

    /**
     * Writes a range as two flat keys, not a nested map: "-min" and "-max" are appended to the key
     * at entry-level indent. The values are ints, so they never show a decimal point.
     */
    private static void writeRange(StringBuilder sb, String key, Range r) {
        sb.append("    ").append(key).append("-min: ").append(r.min).append("\n");
        sb.append("    ").append(key).append("-max: ").append(r.max).append("\n");
    }

    /**
     * A null string becomes empty, so the quoted field becomes "". Only double quotes are escaped;
     * backslashes and every other character are copied through.
     */
    private static String escape(String s) {
        return s == null ? "" : s.replace("\"", "\\\"");
    }

    /**
     * Double.toString always prints whole numbers as "N.0", so removing the last two characters
     * gives the integer form. For example, 15.0 becomes "15".
     */
    private static String trim(double d) {
        // Remove trailing .0 but keep fractional values
        String s = Double.toString(d);
        // Values that Double.toString writes in scientific notation, those below 0.001 or at least
        // ten million, keep their E form. "1.0E7" does not end in ".0" and so stays as it is. The
        // chances and weights here lie between 0.1 and 100, so they come out as plain decimals.
        if (s.endsWith(".0")) return s.substring(0, s.length() - 2);
        return s;
    }

    // =============================== Data rows ===============================

    private record Entry(
            int id,
            String species,
            double chance,
            Map<String, Double> palettes,         // override (can be null for default)
            Map<String, Double> forms,            // explicit forms
            Range level,
            Map<String, Double> natures,          // name -> weight
            Range ivHp, Range ivAtk, Range ivDef, Range ivSpA, Range ivSpD, Range ivSpe,
            Range evHp, Range evAtk, Range evDef, Range evSpA, Range evSpD, Range evSpe
    ) {
    }

    /**
     * Holds a min and a max as two ints for levels, IVs and EVs alike. No ordering check is done;
     * the values are stored as given.
     */
    private record Range(int min, int max) {
    }

    // ============================= Helper ctors =============================

    // Default level + default nature split
    private static Entry pe(int id, String species, double chance, Map<String, Double> forms, Map<String, Double> palettes,
            StatSpec[]... specsArrays) {
        // Shorthand that fixes the level at 5–25 and uses balanced natures, then hands everything
        // to peLvlNat. Like peLvlNat, it takes forms before palettes.
        return peLvlNat(id, species, chance, forms, palettes, lvl(5, 25), natsBalanced(), specsArrays);
    }

    /**
     * Builds one Entry. It first sets all twelve IV/EV ranges to defaults, then replaces the ones
     * named by the given spec groups. For Charmander, atkSpec, spaSpec and speSpec give Atk, SpA
     * and Spe an IV of 22–31 and an EV of 120–220. HP, Def and SpD keep an IV of 18–31 and an EV
     * of 0–140.
     */
    private static Entry peLvlNat(int id, String species, double chance,
            Map<String, Double> forms, Map<String, Double> palettes,
            Range level, Map<String, Double> natures,
            StatSpec[]... specsArrays) {
        // Defaults (neutral IVs/EVs). We’ll override per specsArrays.
        Range ivHp = r(18, 31), ivAtk = r(18, 31), ivDef = r(18, 31), ivSpA = r(18, 31), ivSpD = r(18, 31),
                ivSpe = r(18, 31);
        // Every EV no spec names stays at 0–140. A single Lite preset therefore raises one EV band
        // and leaves the other five, and all six IVs, at their defaults.
        Range evHp = r(0, 140), evAtk = r(0, 140), evDef = r(0, 140), evSpA = r(0, 140), evSpD = r(0, 140),
                evSpe = r(0, 140);

        // The spec groups are merged into one array in argument order, which fixes the order in
        // which the overrides are applied below.
        StatSpec[] specs = flatten(specsArrays);
        // Specs are applied one after another, so when two name the same kind the later one wins.
        // For example, spaSpec() followed by spaLite() would keep ivSpA at 22–31 but leave evSpA
        // at 80–160.
        for (StatSpec s : specs) {
            // The switch on the kind string has no default, so an unknown kind is silently
            // ignored. Kinds must match, character for character, the literals made by the ivhp …
            // evspe factories.
            switch (s.kind) {
                case "ivhp" -> ivHp = s.range;
                case "ivatk" -> ivAtk = s.range;
                case "ivdef" -> ivDef = s.range;
                case "ivspa" -> ivSpA = s.range;
                case "ivspd" -> ivSpD = s.range;
                case "ivspe" -> ivSpe = s.range;
                case "evhp" -> evHp = s.range;
                case "evatk" -> evAtk = s.range;
                case "evdef" -> evDef = s.range;
                case "evspa" -> evSpA = s.range;
                case "evspd" -> evSpD = s.range;
                case "evspe" -> evSpe = s.range;
            }
        }

        // Null palettes and forms become empty Map.of() instances. A null level becomes 5–25, and
        // null or empty natures become natsBalanced. The Entry record lists palettes before forms,
        // the reverse of this method's parameters, so the arguments are swapped back into place
        // here.
        return new Entry(
                id,
                species,
                chance,
                palettes == null ? Map.of() : palettes,
                forms == null ? Map.of() : forms,
                level == null ? lvl(5, 25) : level,
                natures == null || natures.isEmpty() ? natsBalanced() : natures,
                ivHp, ivAtk, ivDef, ivSpA, ivSpD, ivSpe,
                evHp, evAtk, evDef, evSpA, evSpD, evSpe
        );
    }

    /**
     * Works in two passes. The first sums the lengths of the non-null groups; the second copies
     * each group with System.arraycopy at a running offset. For example, atkSpec(), hpMid() and
     * defLite() give 2 + 2 + 1 = 5 specs. With no groups the result is a zero-length array.
     */
    private static StatSpec[] flatten(StatSpec[]... arrays) {
        int total = 0;
        for (StatSpec[] a : arrays) if (a != null) total += a.length;
        StatSpec[] out = new StatSpec[total];
        int i = 0;
        for (StatSpec[] a : arrays) if (a != null) {
            System.arraycopy(a, 0, out, i, a.length);
            i += a.length;
        }
        return out;
    }

    /**
     * The kind string picks which of the twelve Entry range fields to replace, and the range
     * replaces that field's default wholesale.
     */
    private record StatSpec(String kind, Range range) {
    }

    /**
     * Used directly for IV/EV ranges and, through lvl, for levels.
     */
    private static Range r(int min, int max) {
        return new Range(min, max);
    }

    /**
     * Each of the twelve factories fixes one kind literal. These strings and the cases in
     * peLvlNat's switch have to be changed together.
     */
    private static StatSpec ivhp(int a, int b) {
        return new StatSpec("ivhp", r(a, b));
    }

    private static StatSpec ivatk(int a, int b) {
        return new StatSpec("ivatk", r(a, b));
    }

    private static StatSpec ivdef(int a, int b) {
        return new StatSpec("ivdef", r(a, b));
    }

    private static StatSpec ivspa(int a, int b) {
        return new StatSpec("ivspa", r(a, b));
    }

    private static StatSpec ivspd(int a, int b) {
        return new StatSpec("ivspd", r(a, b));
    }

    private static StatSpec ivspe(int a, int b) {
        return new StatSpec("ivspe", r(a, b));
    }

    private static StatSpec evhp(int a, int b) {
        return new StatSpec("evhp", r(a, b));
    }

    private static StatSpec evatk(int a, int b) {
        return new StatSpec("evatk", r(a, b));
    }

    private static StatSpec evdef(int a, int b) {
        return new StatSpec("evdef", r(a, b));
    }

    private static StatSpec evspa(int a, int b) {
        return new StatSpec("evspa", r(a, b));
    }

    private static StatSpec evspd(int a, int b) {
        return new StatSpec("evspd", r(a, b));
    }

    private static StatSpec evspe(int a, int b) {
        return new StatSpec("evspe", r(a, b));
    }

    // ============================ Common StatSpec bundles ============================

    // Focused presets
    private static StatSpec[] spaSpec() {
        // Spec presets raise one stat in two ways: the IV floor goes from 18 to 22 (a range of
        // 22–31) and the EV band goes from 0–140 to 120–220.
        return new StatSpec[]{ivspa(22, 31), evspa(120, 220)};
    }

    private static StatSpec[] atkSpec() {
        return new StatSpec[]{ivatk(22, 31), evatk(120, 220)};
    }

    private static StatSpec[] defSpec() {
        return new StatSpec[]{ivdef(22, 31), evdef(120, 220)};
    }

    private static StatSpec[] spdSpec() {
        return new StatSpec[]{ivspd(22, 31), evspd(120, 220)};
    }

    private static StatSpec[] speSpec() {
        return new StatSpec[]{ivspe(22, 31), evspe(120, 220)};
    }

    /**
     * The HP version uses a larger EV band of 140–252, where the other Spec presets use 120–220.
     */
    private static StatSpec[] hpSpec() {
        return new StatSpec[]{ivhp(22, 31), evhp(140, 252)};
    }

    // Lite presets (partial)
    private static StatSpec[] atkLite() {
        // Lite presets change only the EV band, to 80–160. The stat's IV stays at the default
        // 18–31.
        return new StatSpec[]{evatk(80, 160)};
    }

    private static StatSpec[] spaLite() {
        return new StatSpec[]{evspa(80, 160)};
    }

    private static StatSpec[] speLite() {
        return new StatSpec[]{evspe(80, 160)};
    }

    private static StatSpec[] defLite() {
        return new StatSpec[]{evdef(80, 160)};
    }

    private static StatSpec[] spdLite() {
        return new StatSpec[]{evspd(80, 160)};
    }

    private static StatSpec[] hpLite() {
        return new StatSpec[]{evhp(80, 160)};
    }

    // Midpoints (normal/non-legendaries)
    private static StatSpec[] hpMid() {
        // Mid presets sit between Spec and Lite: IV 20–31 and EV 100–200.
        return new StatSpec[]{ivhp(20, 31), evhp(100, 200)};
    }

    private static StatSpec[] defMid() {
        return new StatSpec[]{ivdef(20, 31), evdef(100, 200)};
    }

    private static StatSpec[] speMid() {
        return new StatSpec[]{ivspe(20, 31), evspe(100, 200)};
    }

    private static StatSpec[] spaMid() {
        return new StatSpec[]{ivspa(20, 31), evspa(100, 200)};
    }

    private static StatSpec[] atkMid() {
        return new StatSpec[]{ivatk(20, 31), evatk(100, 200)};
    }

    private static StatSpec[] spdMid() {
        return new StatSpec[]{ivspd(20, 31), evspd(100, 200)};
    }

    /**
     * Sets three EVs to 60–120 each. HP, Def and SpD keep the default 0–140, so their upper limit
     * is higher than that of the three stats named here.
     */
    private static StatSpec[] balancedLite() {
        return new StatSpec[]{evatk(60, 120), evspa(60, 120), evspe(60, 120)};
    }

    // Rare bulky preset: high Def/SpD IVs and EVs plus some HP
    private static StatSpec[] bulkySpecRare() {
        // The Atk, SpA and Spe EVs and the HP, Atk, SpA and Spe IVs are not named here, so they
        // keep their defaults (EV 0–140, IV 18–31).
        return new StatSpec[]{ivdef(24, 31), ivspd(24, 31), evdef(160, 252), evspd(160, 252), evhp(100, 180)};
    }

    // Legendary “best IVs + EVs (all stats)” profile (close to perfect, still sane)
    private static StatSpec[] balancedSpecLegend() {
        // Names all twelve kinds, so no default survives. The EV bounds add up to a minimum of 120
        // + 5 × 80 = 520 and a maximum of 200 + 5 × 160 = 1000 across the six stats.
        return new StatSpec[]{
                ivhp(28, 31), ivatk(28, 31), ivdef(28, 31), ivspa(28, 31), ivspd(28, 31), ivspe(28, 31),
                evhp(120, 200), evatk(80, 160), evdef(80, 160), evspa(80, 160), evspd(80, 160), evspe(80, 160)
        };
    }

    // ============================== Level presets ==============================
    private static Range lvl(int min, int max) {
        // A plain alias of r that gives level ranges their own name. It does not clamp or check
        // the values.
        return r(min, max);
    }

    // ============================== Nature presets ==============================
// Returns a LinkedHashMap with total = 100.00

    private static Map<String, Double> natsBalanced() {
        // Each call builds a fresh LinkedHashMap, so no two entries share a mutable nature map.
        // The listed order is the order written to the file.
        return natMap("Serious", 20.0, "Hardy", 20.0, "Docile", 20.0, "Bashful", 20.0, "Quirky", 20.0);
    }

    private static Map<String, Double> natsPhysical() {
        return natMap("Adamant", 40.0, "Jolly", 30.0, "Brave", 10.0, "Naughty", 10.0, "Lonely", 10.0);
    }

    private static Map<String, Double> natsSpecial() {
        return natMap("Modest", 40.0, "Timid", 30.0, "Quiet", 10.0, "Mild", 10.0, "Rash", 10.0);
    }

    /**
     * Has four natures where natsBalanced has five. The yaml writer copies whatever names and
     * weights it is given.
     */
    private static Map<String, Double> natsSpeed() {
        return natMap("Jolly", 40.0, "Timid", 40.0, "Hasty", 10.0, "Naive", 10.0);
    }

    private static Map<String, Double> natsSpeedPhysical() {
        return natMap("Jolly", 45.0, "Adamant", 25.0, "Hasty", 15.0, "Naive", 15.0);
    }

    private static Map<String, Double> natsSpeedSpecial() {
        return natMap("Timid", 45.0, "Modest", 25.0, "Hasty", 15.0, "Naive", 15.0);
    }

    private static Map<String, Double> natsTank() {
        // Bulk-oriented
        return natMap("Impish", 30.0, "Bold", 30.0, "Careful", 20.0, "Calm", 20.0);
    }

    private static Map<String, Double> natsPhysicalTank() {
        return natMap("Impish", 40.0, "Careful", 25.0, "Relaxed", 15.0, "Sassy", 10.0, "Brave", 10.0);
    }

    private static Map<String, Double> natsBulkySpecial() {
        return natMap("Calm", 40.0, "Bold", 25.0, "Careful", 15.0, "Impish", 10.0, "Modest", 10.0);
    }

    /**
     * Uses the same five natures as natsBulkySpecial, with the Careful and Bold weights swapped
     * (25/15 here, 15/25 there).
     */
    private static Map<String, Double> natsSpecialTank() {
        return natMap("Calm", 40.0, "Careful", 25.0, "Bold", 15.0, "Impish", 10.0, "Modest", 10.0);
    }

    private static Map<String, Double> natsMixed() {
        // For utility/flex mons
        return natMap("Naive", 30.0, "Hasty", 30.0, "Lonely", 20.0, "Mild", 20.0);
    }

    private static Map<String, Double> natsTrickster() {
        // e.g., Mimikyu: sturdy + SpA/Spe utility
        return natMap("Calm", 25.0, "Careful", 25.0, "Bold", 20.0, "Impish", 20.0, "Quiet", 10.0);
    }

    private static Map<String, Double> natsLegendary() {
        // Generic powerful legendary mix (prefers speed or special)
        return natMap("Timid", 25.0, "Modest", 20.0, "Jolly", 20.0, "Adamant", 15.0, "Calm", 10.0, "Bold", 10.0);
    }

    private static Map<String, Double> natsLegendarySpeed() {
        return natMap("Timid", 40.0, "Jolly", 30.0, "Naive", 15.0, "Hasty", 15.0);
    }

    /**
     * Uses the same four natures as natsTank with the weights moved around: here Calm and Bold get
     * 30, where natsTank gives 30 to Impish and Bold.
     */
    private static Map<String, Double> natsLegendaryTank() {
        return natMap("Calm", 30.0, "Bold", 30.0, "Careful", 20.0, "Impish", 20.0);
    }

    /** Builds a map preserving insertion order. You may pass raw numbers; we’ll keep as is. */
    private static Map<String, Double> natMap(Object... kv) {
        // Reads the arguments in pairs, two at a time. The i + 1 < length condition drops an
        // unpaired trailing name. A key that is not a String, or a weight that is not a Number,
        // throws ClassCastException. An Integer such as 40 is accepted and stored as 40.0. A
        // repeated name keeps its first position but takes the later weight.
        Map<String, Double> m = new LinkedHashMap<>();
        // kv as pairs: (name, weight)
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Double v = ((Number) kv[i + 1]).doubleValue();
            m.put(k, v);
        }
        return m;
    }

    /** Convenience for forms maps. */
    private static Map<String, Double> mapOf(Object... kv) {
        // Same pairing rules as natMap: an odd trailing key is dropped, wrong types throw
        // ClassCastException and insertion order is kept for the form lines written by yaml.
        Map<String, Double> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            String k = (String) kv[i];
            Double v = ((Number) kv[i + 1]).doubleValue();
            m.put(k, v);
        }
        return m;
    }

    /**
     * Returns a fresh bulkySpecRare array, so Mimikyu in fairy.yml gets Def/SpD IVs of 24–31,
     * Def/SpD EVs of 160–252 and an HP EV of 100–180.
     */
    private static StatSpec[] balancedSpecRare() {
        return bulkySpecRare();
    }
}
