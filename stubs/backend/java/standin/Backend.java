/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on this machine's
 * loopback that serves every endpoint the app calls from stubs/backend/data.json, keeping the
 * device tokens it gave out, the prizes' stock and the QR serials in memory while it runs.
 * Requests are POSTs with a JSON body of string fields (the device token, where sent, in the
 * deviceToken header), but the QR token, a GET. Answers carry ResultCode "0" on success, and
 * ErrorKey and error_messages on failure.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Backend {
    public static final String NOT_AUTHORIZED = "PERSON_NOT_AUTHORIZED";

    private final HttpServer server;
    private final JsonObject data;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String> serials = new HashMap<>();

    /** Starts on 127.0.0.1 at the port, 0 for a free one, serving stubs/backend/data.json. */
    public static Backend start(int port) throws IOException {
        return new Backend(port, "stubs/backend/data.json");
    }

    public Backend(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL, ending in a slash, for the app's api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String[] parts = path.split("/");
        String token = exchange.getRequestHeaders().getFirst("deviceToken");
        JsonObject body = readBody(exchange.getRequestBody());
        JsonObject answer;
        int status = 200;
        if ("GET".equals(exchange.getRequestMethod()) && parts.length == 3 && parts[0].equals("getARToken")) {
            answer = arToken(parts[1], parts[2]);
        } else if (path.equals("api/resources/getDeviceToken")) {
            answer = deviceToken();
        } else if (path.equals("api/resources/getResources")) {
            answer = ok();
            answer.add("AppVersion", data.get("AppVersion"));
            answer.add("RegionArea", data.get("RegionArea"));
            answer.add("Prize", data.get("Prize"));
        } else if (path.equals("api/shop/getList")) {
            answer = shops(token, body);
        } else if (parts.length == 3 && path.startsWith("api/prize/")) {
            answer = prizeDetail(parts[2]);
        } else if (parts.length == 4 && path.startsWith("api/redeem/noninstant/")) {
            answer = redeem(token, parts[3], body, "name", "tel", "email", "address", "hkid", "advertising");
        } else if (parts.length == 4 && path.startsWith("api/redeem/instant/")) {
            answer = redeem(token, parts[3], body, "staffCode");
        } else {
            status = 404;
            answer = fail("NOT_FOUND", "No such endpoint: " + path);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!text.startsWith("{"))
            return new JsonObject();
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("ResultCode", "0");
        return answer;
    }

    private static JsonObject fail(String key, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ResultCode", "1");
        answer.addProperty("ErrorKey", key);
        JsonArray messages = new JsonArray();
        messages.add(message);
        answer.add("error_messages", messages);
        return answer;
    }

    private static JsonObject notAuthorized() {
        return fail(NOT_AUTHORIZED, "This device is not registered.");
    }

    private static JsonObject prizeNotFound(String id) {
        return fail("PRIZE_NOT_FOUND", "No such prize: " + id);
    }

    private JsonObject deviceToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject answer = ok();
        answer.addProperty("DeviceToken", token);
        return answer;
    }

    /** The shops of regionID, and of areaID when it is sent. */
    private JsonObject shops(String token, JsonObject body) {
        if (!tokens.contains(token))
            return notAuthorized();
        if (!body.has("regionID"))
            return fail("FIELD_REQUIRED", "regionID is required.");
        int regionId = Integer.parseInt(body.get("regionID").getAsString());
        JsonArray shops = new JsonArray();
        for (JsonElement shop : data.getAsJsonArray("Shops")) {
            JsonObject s = shop.getAsJsonObject();
            if (s.get("regionID").getAsInt() == regionId
                    && (!body.has("areaID") || s.get("areaID").getAsInt() == Integer.parseInt(body.get("areaID").getAsString())))
                shops.add(s);
        }
        JsonObject answer = ok();
        answer.add("Shops", shops);
        return answer;
    }

    private JsonObject findPrize(String id) {
        for (JsonElement prize : data.getAsJsonArray("Prize"))
            if (prize.getAsJsonObject().get("id").getAsString().equals(id))
                return prize.getAsJsonObject();
        return null;
    }

    private JsonObject prizeDetail(String id) {
        JsonObject prize = findPrize(id);
        if (prize == null)
            return prizeNotFound(id);
        JsonObject answer = ok();
        answer.add("prize", prize);
        return answer;
    }

    /**
     * Takes one of the prize while it remains. The answer says whether it succeeded and, for each
     * prize in order, whether any remains.
     */
    private JsonObject redeem(String token, String id, JsonObject body, String... fields) {
        JsonObject answer = take(token, id, body, fields);
        answer.addProperty("success", answer.get("ResultCode").getAsString().equals("0"));
        JsonArray remains = new JsonArray();
        for (JsonElement p : data.getAsJsonArray("Prize"))
            remains.add(p.getAsJsonObject().get("remains").getAsInt() > 0);
        answer.add("remains", remains);
        return answer;
    }

    /** One of the prize, for a known device that sent every field. */
    private JsonObject take(String token, String id, JsonObject body, String... fields) {
        if (!tokens.contains(token))
            return notAuthorized();
        JsonObject prize = findPrize(id);
        if (prize == null)
            return prizeNotFound(id);
        for (String field : fields)
            if (!body.has(field) || body.get(field).getAsString().isEmpty())
                return fail("FIELD_REQUIRED", field + " is required.");
        if (prize.get("remains").getAsInt() <= 0)
            return fail("OUT_OF_STOCK", prize.getAsJsonObject("names").get("en").getAsString() + " is out of stock.");
        prize.addProperty("remains", prize.get("remains").getAsInt() - 1);
        return ok();
    }

    /** A serial for the device and prize, the same each time they ask. */
    private JsonObject arToken(String token, String id) {
        if (!tokens.contains(token))
            return notAuthorized();
        if (findPrize(id) == null)
            return prizeNotFound(id);
        String serial = serials.computeIfAbsent(token + "/" + id,
                k -> "SN" + id + "-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        JsonObject answer = ok();
        answer.addProperty("sn_no", serial);
        return answer;
    }
}
