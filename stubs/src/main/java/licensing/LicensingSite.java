/*
 * Stand-in for the licensing site that LicenseDownloader logs in to (https://licensing.example/),
 * which cannot be had here. It is a licence server, so it always refuses the login.
 * Start: java -cp stubs/target/stubs-1.0.0.jar licensing.LicensingSite [port]
 */
package licensing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class LicensingSite {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Licensing site stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Serves the site on this machine's loopback address; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", exchange -> {
            String message = "POST".equals(exchange.getRequestMethod()) ? "<p>Invalid user name or password</p>" : "";
            String token = UUID.randomUUID().toString().replace("-", "");
            exchange.getResponseHeaders().add("Set-Cookie", "_session_id=" + token + "; path=/");
            send(exchange, 200, "<html><body>" + message + "<form action=\"/login\" method=\"post\">\n"
                    + "<input type=\"hidden\" name=\"authenticity_token\" value=\"" + token + "\">\n"
                    + "<input type=\"text\" name=\"login\"> <input type=\"password\" name=\"password\">\n"
                    + "</form></body></html>");
        });
        server.createContext("/account/license", exchange -> {
            exchange.getResponseHeaders().add("Location", "/login");
            send(exchange, 302, "");
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String html) throws IOException {
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
