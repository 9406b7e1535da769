/* Stand-in for the push service's token API (android_token_regist.php), which can't be had here: keeps the device tokens
 * registered under each config key. */
package tokenapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TokenApiServer {

    public final Map<String, Set<String>> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TokenApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/android_token_regist.php", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/android_token_regist.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        String key = form.getOrDefault("config_key", "");
        String token = form.getOrDefault("device_token", "");
        String mode = form.get("mode");
        int status = 0;
        if (key.isEmpty() || token.isEmpty()) {
            status = 1;
        } else if ("1".equals(mode)) {
            tokens.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(token);
            System.out.println("registered " + key + ": " + token);
        } else if ("2".equals(mode)) {
            Set<String> held = tokens.get(key);
            if (held != null && held.remove(token)) {
                System.out.println("removed " + key + ": " + token);
            }
        } else {
            status = 2;
        }
        byte[] body = ("{\"status\":" + status + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new TokenApiServer(Integer.parseInt(args[0]));
    }
}
