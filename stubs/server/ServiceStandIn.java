package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the deltaDNA and AWS Lambda services, an HTTP server on 127.0.0.1:
 * /collect/ prints each event; /engage/ answers each decision point from the campaigns file (a JSON
 * object of decision point to answer, read on each request), and {} where it has none;
 * /2015-03-31/functions/NAME/invocations prints each payload and answers, or answers 400 when the
 * payload is not JSON. Every request is also kept in {@link #received} as "path body".
 */
public class ServiceStandIn {
    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;
    private static File campaigns;

    /** Starts the server once; a later call only points it at another campaigns file. */
    public static synchronized void start(int port, File campaignsFile) throws IOException {
        campaigns = campaignsFile;
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/collect/", exchange -> {
            read(exchange);
            answer(exchange, 200, "{}");
        });
        server.createContext("/engage/", exchange -> {
            try {
                String decisionPoint = new JSONObject(read(exchange)).getString("decisionPoint");
                JSONObject all = campaigns.isFile() ? new JSONObject(Files.readString(campaigns.toPath())) : new JSONObject();
                JSONObject decision = all.optJSONObject(decisionPoint);
                answer(exchange, 200, decision == null ? "{}" : decision.toString());
            } catch (JSONException e) {
                answer(exchange, 400, "{\"errorMessage\":\"" + e.getMessage() + "\"}");
            }
        });
        // Checks no request signature and answers a fixed body; Lambda rejects unsigned invoke
        // calls and returns the function's own result.
        server.createContext("/2015-03-31/functions/", exchange -> {
            try {
                new JSONObject(read(exchange));
                answer(exchange, 200, "{\"logged\":true}");
            } catch (JSONException e) {
                answer(exchange, 400, "{\"errorMessage\":\"payload is not JSON\"}");
            }
        });
        server.start();
    }

    private static String read(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestURI().getPath() + " " + body;
        System.out.println("service stand-in: " + line);
        received.add(line);
        return body;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
