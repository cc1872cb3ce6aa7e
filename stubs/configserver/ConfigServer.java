/*
 * Stand-in for the maker's ad-config server, which can't be had here: a small HTTP server on 127.0.0.1
 * (a free port) that answers /getParams_ad and /getClickLim from the data file ad_config.json beside
 * this file. An unknown app or sdk, or a request that lacks a field, gets an empty body.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.json.JSONObject;

/**
 * Only the presence of qd, ver and packname is checked, never their values. The answer depends
 * only on appid, plus sdk for /getParams_ad. Every reply, the empty one included, is sent with
 * status 200. The data file is read once in the constructor, so changes to it take effect only in
 * a new ConfigServer.
 */
public class ConfigServer {
    public static final String DATA_FILE = "stubs/configserver/ad_config.json";

    private final HttpServer server;
    private final JSONObject apps;

    public ConfigServer() throws Exception {
        apps = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getParams_ad", exchange -> answer(exchange,
                (app, form) -> app.optJSONObject("sdks").optJSONObject(form.get("sdk")), "qd", "appid", "sdk", "ver", "packname"));
        server.createContext("/getClickLim", exchange -> answer(exchange,
                (app, form) -> app.optJSONObject("clickLim"), "qd", "appid", "ver", "packname"));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, BiFunction<JSONObject, Map<String, String>, JSONObject> lookup,
                        String... fields) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        System.out.println("[config server] " + exchange.getRequestURI() + " " + form);
        String body = "";
        JSONObject app = apps.optJSONObject(String.valueOf(form.get("appid")));
        boolean complete = true;
        for (String field : fields) complete &= form.containsKey(field);
        if (complete && app != null) {
            JSONObject answer = lookup.apply(app, form);
            if (answer != null) body = answer.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
