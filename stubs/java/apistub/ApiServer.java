// Stands in for the app's backend API server, which cannot be reached from here, for local runs
// and tests. It serves the data of a JSON file (see stubs/data/sample.json) over the same HTTP API;
// changes made through the API (ratings, comments) live in memory only.
package apistub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Endpoints:
 * <pre>
 * GET /                                   small text answer
 * GET /search?q=Q                         {"items": [...]} whose name contains Q (case ignored)
 * GET /search?near=LAT,LNG,METRES         {"items": [...]} within that distance
 * GET /{category}/search?q=Q              same, only that category
 * GET /studio/{kind}/search?q=Q           same, only studios with "s_" + kind in businessDirection
 * GET /{category}/{id}                    {"<category>": item, "totalRateByParams": [caller's rating]}
 * GET /{category}/{sub}/{id}              same ({sub} is not checked)
 * PUT /{category}/{id}/rating             body {quality, cleanness, service, price, atmosphere}; needs auth
 * PUT /{category}/{id}/comment            body {text}; needs auth
 * GET /app/authcallback/{token}           {"id": ..., "name": ...} of the user with that token
 * GET /images/{name}.png                  generated placeholder PNG
 * </pre>
 * Auth is HTTP Basic with a user "id" from the data file as user name; the password is ignored.
 */
public class ApiServer {

    private static final String JSON = "application/json;charset=UTF-8";
    private static final int IMAGE_SIZE = 64;

    private final ObjectMapper mapper = new ObjectMapper();
    private final StubData data;
    private final HttpServer server;
    private final ExecutorService executor;

    private ApiServer(String dataFile, int port) throws IOException {
        data = new StubData(mapper, dataFile);
        // Bound to all interfaces, so "localhost" works whether it resolves to IPv4 or IPv6.
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    sendError(exchange, 500, "internal error: " + e);
                } finally {
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
    }

    /** Loads the data file and starts serving on the port (0 = any free port). */
    public static ApiServer start(String dataFile, int port) throws IOException {
        ApiServer apiServer = new ApiServer(dataFile, port);
        apiServer.server.start();
        return apiServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** For example "http://localhost:18080", without a trailing slash. */
    public String getRootUrl() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: data file, port (default 8080). Runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java apistub.ApiServer DATA_FILE [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        ApiServer apiServer = start(args[0], port);
        System.out.println(apiServer.getRootUrl());
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        List<String> path = new ArrayList<String>();
        // getPath() is decoded, so "studio%2Fpiercing" becomes two segments like "studio/piercing".
        for (String segment : uri.getPath().split("/")) {
            if (segment.length() > 0) {
                path.add(segment);
            }
        }
        Map<String, String> query;
        try {
            query = parseQuery(uri.getRawQuery());
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, "bad query string");
            return;
        }
        int n = path.size();
        String last = n > 0 ? path.get(n - 1) : "";

        if (method.equals("GET")) {
            if (n == 0) {
                send(exchange, 200, "text/plain;charset=UTF-8", "LanteNo stub API server\n".getBytes("UTF-8"));
            } else if (n == 3 && path.get(0).equals("app") && path.get(1).equals("authcallback")) {
                signIn(exchange, path.get(2));
            } else if (n == 2 && path.get(0).equals("images")) {
                if (last.endsWith(".png")) {
                    send(exchange, 200, "image/png", placeholderPng(last));
                } else {
                    sendError(exchange, 404, "not found");
                }
            } else if (n <= 3 && last.equals("search")) {
                search(exchange, n >= 2 ? path.get(0) : null, n == 3 ? path.get(1) : null, query);
            } else if (n == 2 || n == 3) {
                fetch(exchange, path.get(0), last);
            } else {
                sendError(exchange, 404, "not found");
            }
        } else if (method.equals("PUT") && n == 3 && last.equals("rating")) {
            rate(exchange, path.get(0), path.get(1));
        } else if (method.equals("PUT") && n == 3 && last.equals("comment")) {
            comment(exchange, path.get(0), path.get(1));
        } else {
            sendError(exchange, 404, "not found");
        }
    }

    private void signIn(HttpExchange exchange, String token) throws IOException {
        JsonNode user = data.userByToken(token);
        if (user == null) {
            sendError(exchange, 401, "unknown token");
            return;
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.put("id", user.path("id").asText());
        answer.put("name", user.path("name").asText());
        sendJson(exchange, 200, answer);
    }

    private void search(HttpExchange exchange, String category, String kind, Map<String, String> query) throws IOException {
        double[] near = null;
        if (query.containsKey("near")) {
            String[] parts = query.get("near").split(",");
            try {
                near = new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]) };
            } catch (RuntimeException e) {
                sendError(exchange, 400, "near must be LAT,LNG,METRES");
                return;
            }
        }
        String q = query.get("q");
        ObjectNode answer = mapper.createObjectNode();
        ArrayNode list = answer.putArray("items");
        for (ObjectNode item : data.search(category, kind, q, near)) {
            list.add(withAbsoluteImageUrls(item));
        }
        sendJson(exchange, 200, answer);
    }

    private void fetch(HttpExchange exchange, String category, String id) throws IOException {
        ObjectNode item = data.find(category, id);
        if (item == null) {
            sendError(exchange, 404, "no " + category + " with _id " + id);
            return;
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.put(item.path("category").asText(), withAbsoluteImageUrls(item));
        ArrayNode rates = answer.putArray("totalRateByParams");
        JsonNode user = caller(exchange);
        if (user != null) {
            ObjectNode rating = data.ratingOf(user.path("id").asText(), id);
            if (rating != null) {
                rates.add(rating);
            }
        }
        sendJson(exchange, 200, answer);
    }

    private void rate(HttpExchange exchange, String category, String id) throws IOException {
        JsonNode user = caller(exchange);
        if (user == null) {
            sendError(exchange, 401, "valid credentials required");
            return;
        }
        JsonNode body = readBody(exchange);
        if (body == null) {
            return;
        }
        boolean found;
        try {
            found = data.rate(category, id, user.path("id").asText(), body);
        } catch (IllegalArgumentException e) {
            sendError(exchange, 400, e.getMessage());
            return;
        }
        if (found) {
            send(exchange, 204, null, null);
        } else {
            sendError(exchange, 404, "no " + category + " with _id " + id);
        }
    }

    private void comment(HttpExchange exchange, String category, String id) throws IOException {
        JsonNode user = caller(exchange);
        if (user == null) {
            sendError(exchange, 401, "valid credentials required");
            return;
        }
        JsonNode body = readBody(exchange);
        if (body == null) {
            return;
        }
        if (!body.path("text").isTextual()) {
            sendError(exchange, 400, "\"text\" must be a string");
            return;
        }
        // A "username" in the body is ignored: the comment is signed with the caller's name.
        if (data.comment(category, id, user.path("name").asText(), body.get("text").asText())) {
            send(exchange, 204, null, null);
        } else {
            sendError(exchange, 404, "no " + category + " with _id " + id);
        }
    }

    /** The user named by the Basic Authorization header, or null if missing, malformed or unknown. */
    private JsonNode caller(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), "UTF-8");
        } catch (IllegalArgumentException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        int colon = credentials.indexOf(':');
        return data.userById(colon >= 0 ? credentials.substring(0, colon) : credentials);
    }

    /** The JSON object in the request body, or null after answering 400. */
    private JsonNode readBody(HttpExchange exchange) throws IOException {
        JsonNode body = null;
        try {
            body = mapper.readTree(exchange.getRequestBody());
        } catch (IOException e) {
            // Bad JSON or no body at all (Jackson 1.9 throws EOFException then): answered below.
        }
        if (body == null || !body.isObject()) {
            sendError(exchange, 400, "request body must be a JSON object");
            return null;
        }
        return body;
    }

    /** Data files give image URLs relative to the server ("/images/x.png"); clients need them absolute. */
    private ObjectNode withAbsoluteImageUrls(ObjectNode item) {
        for (JsonNode image : item.path("images")) {
            for (String key : new String[] { "hi_res", "thumbnail" }) {
                String url = image.path(key).asText();
                if (url.startsWith("/")) {
                    ((ObjectNode) image).put(key, getRootUrl() + url);
                }
            }
        }
        return item;
    }

    /** A solid square whose colour depends on the name, so different images look different. */
    private static byte[] placeholderPng(String name) throws IOException {
        BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < IMAGE_SIZE; y++) {
            for (int x = 0; x < IMAGE_SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq >= 0 ? pair.substring(0, eq) : pair;
                String value = eq >= 0 ? pair.substring(eq + 1) : "";
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private void sendJson(HttpExchange exchange, int status, JsonNode body) throws IOException {
        send(exchange, status, JSON, mapper.writeValueAsBytes(body));
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        if (status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"apistub\"");
        }
        ObjectNode body = mapper.createObjectNode();
        body.put("error", message);
        sendJson(exchange, status, body);
    }

    /** A null or empty body is sent with no content at all (as 204 needs). */
    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (body == null || body.length == 0) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
