/*
 * Stand-in for JalnoTro's billing REST API (its servers are not reachable from here): an HTTP server
 * on 127.0.0.1 on a free port, answering the calls of ru.jalnotro.sdk.network.NetworkBillingApi and
 * AnalyticsNetworkApi from JalnotroStore's state, with the JSON names of the SDK's models:
 * catalogue pages (in_apps, subscriptions; size and cursor), the user's purchases to acknowledge and
 * their history, subscriptions to acknowledge and active ones, the PATCHes that acknowledge, the
 * analytics POST, and the public order lookup (purchased_in_app.is_confirmed).
 * Calls other than analytics and the public lookup need "Authorization: Bearer <token>" with a
 * token the store signed and that has not expired, else 401 (the SDK then refreshes it).
 * The SDK is pointed at it by the setting jalnotro.api.url (see StandManagerImpl).
 */
package ru.jalnotro.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JalnotroBillingServer {
    /** The setting StandManagerImpl reads the API root from. */
    public static final String API_URL_SETTING = "jalnotro.api.url";

    private static final Pattern CATALOGUE = Pattern.compile("/api/sdk/v2/applications/([^/]+)/(in_apps|subscriptions)");
    private static final Pattern ACKNOWLEDGE = Pattern.compile("/api/sdk/v1/orders/([^/]+)/(in_apps|subscriptions)/([^/]+)");
    private static final Pattern ACKNOWLEDGE_BY_TOKEN = Pattern.compile("/api/v1/orders_in_apps/([^/]+)");
    private static final Pattern PUBLIC_ORDER = Pattern.compile("/api/public/v1/orders/([^/]+)");

    private static JalnotroBillingServer running;

    private final JalnotroStore store = JalnotroStore.get();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "jalnotro-billing-server");
        thread.setDaemon(true);
        return thread;
    });

    private JalnotroBillingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** The running server of this process, started on a free port on first use. */
    public static synchronized JalnotroBillingServer start() throws IOException {
        if (running == null) {
            running = new JalnotroBillingServer();
        }
        return running;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher m;
            if ("POST".equals(method) && "/api/sdk/v1/analytics".equals(path)) {
                store.recordAnalytics(JsonParser.parseString(readBody(exchange)).getAsJsonObject());
                send(exchange, 200, null);
                return;
            }
            if ("GET".equals(method) && (m = PUBLIC_ORDER.matcher(path)).matches()) {
                JalnotroStore.Purchase purchase = store.findOrder(m.group(1), query.get("token"));
                if (purchase == null) {
                    send(exchange, 404, error("Order not found"));
                    return;
                }
                JsonObject inApp = new JsonObject();
                inApp.addProperty("is_confirmed", purchase.isConfirmed());
                JsonObject answer = new JsonObject();
                answer.add("purchased_in_app", inApp);
                send(exchange, 200, answer);
                return;
            }
            String userId = userOf(exchange);
            if (userId == null) {
                send(exchange, 401, error("Unauthorized"));
                return;
            }
            String appId = query.get("application_id");
            if ("GET".equals(method) && (m = CATALOGUE.matcher(path)).matches()) {
                send(exchange, 200, page(m.group(1), "subscriptions".equals(m.group(2)), query));
            } else if ("GET".equals(method) && "/api/sdk/v1/orders/in_apps".equals(path)) {
                send(exchange, 200, purchases(userId, appId, false, "true".equals(query.get("is_confirmed")), false));
            } else if ("GET".equals(method) && "/api/sdk/v1/orders/subscriptions".equals(path)) {
                send(exchange, 200, purchases(userId, appId, true, "true".equals(query.get("is_confirmed")), false));
            } else if ("GET".equals(method) && "/api/sdk/v1/orders/subscriptions/active".equals(path)) {
                send(exchange, 200, purchases(userId, appId, true, false, true));
            } else if ("PATCH".equals(method) && (m = ACKNOWLEDGE.matcher(path)).matches()) {
                boolean found = store.acknowledge(userId, appId, m.group(1), m.group(3));
                send(exchange, found ? 200 : 404, found ? null : error("Purchase not found"));
            } else if ("PATCH".equals(method) && (m = ACKNOWLEDGE_BY_TOKEN.matcher(path)).matches()) {
                boolean found = store.acknowledgeByToken(userId, appId, m.group(1));
                send(exchange, found ? 200 : 404, found ? null : error("Purchase not found"));
            } else {
                send(exchange, 404, error("No such method: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, error(String.valueOf(e.getMessage())));
        } finally {
            exchange.close();
        }
    }

    private String userOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        return store.userIdOf(header.substring("Bearer ".length()).trim());
    }

    /** One page of the catalogue; the cursor is the index of the page's first item. */
    private JsonObject page(String appId, boolean subscriptions, Map<String, String> query) {
        List<JalnotroStore.Item> items = store.items(appId, subscriptions);
        String cursor = query.get("cursor");
        int from = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : items.size();
        int to = Math.min(items.size(), from + Math.max(size, 1));
        JsonArray results = new JsonArray();
        for (JalnotroStore.Item item : items.subList(Math.min(from, to), to)) {
            JsonObject json = itemJson(item);
            json.addProperty("price", item.price);
            json.add("promotion", JsonNull.INSTANCE);
            if (subscriptions) {
                json.addProperty("is_available_for_purchase", true);
            } else {
                json.addProperty("description", item.name);
                json.addProperty("is_active", true);
            }
            results.add(json);
        }
        JsonObject page = new JsonObject();
        page.add("results", results);
        page.addProperty("previous_cursor", from > 0 ? String.valueOf(Math.max(0, from - size)) : null);
        page.addProperty("next_cursor", to < items.size() ? String.valueOf(to) : null);
        return page;
    }

    /**
     * The user's purchases: unacknowledged ones, or the acknowledged history; for subscriptions
     * with active, all the paid ones, with their status.
     */
    private JsonArray purchases(String userId, String appId, boolean subscriptions, boolean confirmed, boolean active) {
        JsonArray answer = new JsonArray();
        for (JalnotroStore.Purchase purchase : store.purchases(userId, appId, subscriptions)) {
            if (!active && purchase.isConfirmed() != confirmed) {
                continue;
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", purchase.token);
            JsonObject order = new JsonObject();
            order.addProperty("id", purchase.orderId);
            order.addProperty("token", purchase.orderToken);
            order.addProperty("is_test", false);
            JsonObject params = new JsonObject();
            params.addProperty("account_id", purchase.accountId);
            params.addProperty("profile_id", purchase.profileId);
            json.add("order", order);
            json.add("custom_parameters", params);
            if (subscriptions) {
                order.addProperty("amount", purchase.item.price);
                json.add("subscription", itemJson(purchase.item));
                json.addProperty("is_confirmed", purchase.isConfirmed());
                json.addProperty("status", "ACTIVE");
                json.addProperty("next_payment_date", date(purchase.nextPaymentDate()));
            } else {
                json.add("in_app", itemJson(purchase.item));
                if (purchase.isConfirmed()) {
                    json.addProperty("confirmed_at", date(purchase.confirmedAt));
                }
            }
            answer.add(json);
        }
        return answer;
    }

    private static JsonObject itemJson(JalnotroStore.Item item) {
        JsonObject json = new JsonObject();
        json.addProperty("id", item.guid);
        json.addProperty("custom_id", item.customId);
        json.addProperty("name", item.name);
        return json;
    }

    /** The date form the SDK's Gson reads: no zone, no fraction. */
    private static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return json;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
