// Replacement for the app's backend (the routes of network/ApiEndpoint.kt), which can't be had here,
// and a plain stand-in for the weather feed. An in-memory store seeded from seed.json: the server
// assigns ids and filters the stored rows; the ads' images are served from images/.
// Run alone: java -cp <classes and gson> backend.BackendServer [port], 8089 by default.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class BackendServer {
    private static HttpServer running;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject store;

    private BackendServer() {
        InputStream seed = BackendServer.class.getResourceAsStream("seed.json");
        store = gson.fromJson(new InputStreamReader(seed, StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Starts the server on 127.0.0.1 once; later calls keep the running one. */
    public static synchronized void start(int port) throws IOException {
        if (running != null) {
            return;
        }
        BackendServer backend = new BackendServer();
        running = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        running.createContext("/", backend::handle);
        running.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Backend listening on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            if (path[0].equals("images") && path.length == 2) {
                sendImage(exchange, path[1]);
                return;
            }
            Object body;
            synchronized (store) {
                body = route(exchange, method, path, query);
            }
            if (body == null) {
                send(exchange, 404, "{\"detail\":\"Not found.\"}");
            } else {
                send(exchange, method.equals("POST") ? 201 : 200, gson.toJson(body));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, gson.toJson(Map.of("detail", String.valueOf(e.getMessage()))));
        } finally {
            exchange.close();
        }
    }

    private Object route(HttpExchange exchange, String method, String[] path, Map<String, String> query)
            throws IOException {
        String table = path[0];
        if (table.equals("weather")) {
            return weather();
        }
        if (table.equals("recommendations") && method.equals("GET")) {
            return recommendations(exchange);
        }
        if (table.equals("impressions") && path.length == 2 && path[1].equals("increment") && method.equals("POST")) {
            return incrementImpression(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        if (!table.matches("devices|rentals|clients|wifi_routers")) {
            return null;
        }
        if (path.length == 1 && method.equals("GET")) {
            return page(table, query);
        }
        if (path.length == 1 && method.equals("POST") && table.matches("devices|clients")) {
            return insert(table, readBody(exchange));
        }
        if (path.length == 2) {
            JsonObject row = find(table, Integer.parseInt(path[1]));
            if (row != null && method.equals("PATCH") && table.equals("devices")) {
                readBody(exchange).entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
            }
            return row != null && method.matches("GET|PATCH") ? row : null;
        }
        return null;
    }

    /** The rows whose fields equal every query parameter, as {count, next, previous, results}. */
    private JsonObject page(String table, Map<String, String> query) {
        JsonArray results = new JsonArray();
        for (JsonElement row : store.getAsJsonArray(table)) {
            boolean matches = true;
            for (Map.Entry<String, String> filter : query.entrySet()) {
                JsonElement value = row.getAsJsonObject().get(filter.getKey());
                matches &= value != null && !value.isJsonNull() && value.getAsString().equals(filter.getValue());
            }
            if (matches) {
                results.add(row);
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("count", results.size());
        page.add("next", null);
        page.add("previous", null);
        page.add("results", results);
        return page;
    }

    private JsonObject insert(String table, JsonObject row) {
        int id = 1;
        for (JsonElement existing : store.getAsJsonArray(table)) {
            id = Math.max(id, existing.getAsJsonObject().get("id").getAsInt() + 1);
        }
        row.addProperty("id", id);
        store.getAsJsonArray(table).add(row);
        return row;
    }

    private JsonObject find(String table, int id) {
        for (JsonElement row : store.getAsJsonArray(table)) {
            if (row.getAsJsonObject().get("id").getAsInt() == id) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** Every ad, its image and thumbnail as addresses on this server. */
    private JsonArray recommendations(HttpExchange exchange) {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonArray ads = new JsonArray();
        for (JsonElement stored : store.getAsJsonArray("ads")) {
            JsonObject ad = stored.getAsJsonObject().deepCopy();
            ad.addProperty("image", base + ad.get("image").getAsString());
            ad.addProperty("thumbnail", base + ad.get("thumbnail").getAsString());
            ads.add(ad);
        }
        return ads;
    }

    /** Adds count to the impression of that ad for that client, creating it at 0 first. */
    private JsonObject incrementImpression(Map<String, String> form) {
        int ad = Integer.parseInt(form.get("ad_id"));
        int client = Integer.parseInt(form.get("client_id"));
        int count = Integer.parseInt(form.get("count"));
        if (find("ads", ad) == null || find("clients", client) == null) {
            return null;
        }
        JsonObject impression = null;
        for (JsonElement row : store.getAsJsonArray("impressions")) {
            JsonObject candidate = row.getAsJsonObject();
            if (candidate.get("ad").getAsInt() == ad && candidate.get("client").getAsInt() == client) {
                impression = candidate;
            }
        }
        if (impression == null) {
            impression = new JsonObject();
            impression.addProperty("impression_count", 0);
            impression.addProperty("click_count", 0);
            impression.addProperty("ad", ad);
            impression.addProperty("client", client);
            insert("impressions", impression);
        }
        impression.addProperty("impression_count", impression.get("impression_count").getAsInt() + count);
        return impression;
    }

    /** The weather feed's shape, query.results.rss.channel.item.condition, with one of its days. */
    private JsonObject weather() {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        JsonArray days = store.getAsJsonArray("weather");
        // Unlike a live weather feed, the condition is a seeded entry, not a reading: it is picked
        // by the Tokyo day of the year modulo the number of seeded days, so with 7 entries day 45
        // gives entry 3 (45 % 7). The same entry is returned for the whole day, and the entries
        // repeat in a cycle.
        JsonObject condition = days.get(now.get(Calendar.DAY_OF_YEAR) % days.size()).getAsJsonObject().deepCopy();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy h:00 a z", Locale.US);
        format.setTimeZone(now.getTimeZone());
        condition.addProperty("date", format.format(now.getTime()));
        JsonObject node = new JsonObject();
        node.add("condition", condition);
        for (String key : new String[] {"item", "channel", "rss", "results", "query"}) {
            JsonObject parent = new JsonObject();
            parent.add(key, node);
            node = parent;
        }
        return node;
    }

    private void sendImage(HttpExchange exchange, String name) throws IOException {
        try (InputStream image = BackendServer.class.getResourceAsStream("images/" + name.replace("/", ""))) {
            if (image == null) {
                send(exchange, 404, "");
                return;
            }
            byte[] bytes = image.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    private JsonObject readBody(HttpExchange exchange) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
