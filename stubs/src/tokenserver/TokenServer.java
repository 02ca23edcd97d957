// Replacement for the app's token server behind DeviceInfo.tokenUrl (not reachable here), on 127.0.0.1.
// It takes the POST to /token.php, keeps each registration from the query by imei, prints it and answers with it as JSON.
// Start: java stubs/src/tokenserver/TokenServer.java PORT
package tokenserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TokenServer {
    static final String[] FIELDS = {"version_name", "version_code", "imei", "token", "app_id"};

    public final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();
    public final HttpServer server;

    public TokenServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/token.php", exchange -> {
            Map<String, String> query = new LinkedHashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            Map<String, String> registration = new LinkedHashMap<>();
            StringBuilder json = new StringBuilder("{");
            for (String field : FIELDS) {
                registration.put(field, query.getOrDefault(field, ""));
                json.append(json.length() > 1 ? "," : "").append('"').append(field).append("\":\"")
                        .append(registration.get(field).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            registrations.put(registration.get("imei"), registration);
            System.out.println("registered " + registration);
            byte[] body = json.append("}").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new TokenServer(Integer.parseInt(args[0]));
        System.out.println("token server on http://127.0.0.1:" + args[0] + "/token.php");
    }
}
