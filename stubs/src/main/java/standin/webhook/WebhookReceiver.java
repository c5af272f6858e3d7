// Stand-in for Discord's webhook endpoint: listens on 127.0.0.1 at the port given on the command
// line, prints each request body on one line of stdout (UTF-8) and answers 204.
package standin.webhook;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public final class WebhookReceiver {

    private WebhookReceiver() {}

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            // Raw line breaks can only be whitespace between JSON tokens, so dropping them keeps one body per line.
            out.println(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replaceAll("[\r\n]", ""));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }
}
