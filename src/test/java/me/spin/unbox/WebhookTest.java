/*
 * Checks the webhook summary of a pack opening by pointing it at an HTTP server on loopback. That
 * server queues each request body as UTF-8 text and answers 204 with no body. Each test edits the
 * default webhook.yml, reloads it, gives Steve one fire pack, opens it, and then polls the queue
 * with a timeout.
 */
package me.spin.unbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Discord summary of a pack opening, received on loopback. */
class WebhookTest extends ServerTest {
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private HttpServer receiver;

    @BeforeEach
    void startReceiver() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress(); backlog 0
        // uses the system default.
        receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        receiver.start();
    }

    @AfterEach
    void stopReceiver() {
        receiver.stop(0);
    }

    private void openFireWithWebhook(boolean enabled) throws Exception {
        // Each replace changes only text that matches exactly; a value written differently in the
        // default file stays as it was, with no error.
        Path yml = Path.of("config/unbox/webhook.yml");
        // Every pull's chance per roll is under 100%, so each embed shows its rate.
        Files.writeString(yml, Files.readString(yml).replace("enabled: false", "enabled: " + enabled).replace("below_percent: 1.0", "below_percent: 100.0")
                .replace("https://discord.com/api/webhooks/PUT_YOUR_URL_HERE", "http://127.0.0.1:" + receiver.getAddress().getPort() + "/hook"));
        // The webhook config is reloaded before the pack is given, so the opening sees the new
        // switch and URL.
        run("console unbox webhook reload", "console unbox givepack Steve fire 1");
        openHeld("use");
    }

    @Test
    void anOpeningSendsOneBodyWithAnEmbedPerPull() throws Exception {
        openFireWithWebhook(true);
        JsonObject body = JsonParser.parseString(bodies.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("Unbox", body.get("username").getAsString());
        JsonArray embeds = body.getAsJsonArray("embeds");
        // One body carries all three fire pulls, one embed per pull.
        assertEquals(3, embeds.size());
        JsonObject first = embeds.get(0).getAsJsonObject();
        assertTrue(first.get("title").getAsString().matches("🎁 UNBOX • Steve » \\*\\*\\w+\\*\\*"), first.toString());
        String description = first.get("description").getAsString();
        assertTrue(description.contains("**Pack:** Fire Booster") && description.matches("(?s).*`Lv` \\d+ .*"), description);
        assertEquals(0xF59E0B, first.get("color").getAsInt());
        assertEquals("Rate", first.getAsJsonArray("fields").get(0).getAsJsonObject().get("name").getAsString());
        // A second body within half a second would mean more than one send per opening.
        assertNull(bodies.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    void nothingIsSentWhenDisabled() throws Exception {
        openFireWithWebhook(false);
        // One second with nothing queued counts as no send.
        assertNull(bodies.poll(1, TimeUnit.SECONDS));
    }
}
