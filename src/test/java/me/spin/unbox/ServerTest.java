package me.spin.unbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.storage.StorageProxy;

import me.spin.unbox.animation.BoosterAnimationManager;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import standin.StandInServer;

/**
 * Starts the stand-in server, as the README does, on a fresh config folder for each test.
 */
abstract class ServerTest {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    protected StandInServer server;
    protected ServerPlayer player;

    @BeforeEach
    void startServer() throws Exception {
        if (Files.exists(Path.of("config"))) {
            try (Stream<Path> files = Files.walk(Path.of("config"))) {
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
        server = new StandInServer(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        server.start();
        player = server.player();
        output();
    }

    @AfterEach
    void stopServer() {
        server.handle("stop");
    }

    /** Runs console lines and returns what they printed, without colour. */
    protected String run(String... lines) {
        for (String line : lines) server.handle(line);
        return output();
    }

    private String output() {
        String s = bytes.toString(StandardCharsets.UTF_8).replaceAll("\u001b\\[[0-9;]*m", "");
        bytes.reset();
        return s;
    }

    /** Clicks with the held item, ticks until its animation has ended, then two for the delivery (party, then PC). */
    protected String openHeld(String click) {
        StringBuilder out = new StringBuilder(run(click));
        for (int i = 0; i < 5000 && BoosterAnimationManager.isActive(player); i++) out.append(run("tick 1"));
        return out.append(run("tick 2")).toString();
    }

    protected List<Pokemon> party() { return StorageProxy.getParty(player).join().getAll(); }

    protected List<Pokemon> pc() { return StorageProxy.getPC(player).join().getAll(); }

    /** Writes config/unbox/packs/<id>.yml with the given pokemon entries and reloads the packs. */
    protected void writePack(String id, int amount, String commands, String entries) throws IOException {
        Files.writeString(Path.of("config/unbox/packs", id + ".yml"), "name: \"&6" + id + "\"\nitem: \"minecraft:chest\"\n"
                + "pokemon-amount: " + amount + "\nbroadcast: false\nanimation: \"default\"\non-open-commands: " + commands
                + "\npokemon:\n" + entries);
        run("console unbox reload");
    }
}
