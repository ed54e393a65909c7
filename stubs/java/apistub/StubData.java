package apistub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The stub server's data: users and items read once from the JSON data file, plus the changes
 * made while running (ratings, comments). Changes stay in memory; the file is never written.
 * Methods hand out copies, so callers may change what they get back.
 */
class StubData {

    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final String[] RATING_KEYS = { "quality", "cleanness", "service", "price", "atmosphere" };

    private final ObjectMapper mapper;
    private final List<JsonNode> users = new ArrayList<JsonNode>();
    private final List<ObjectNode> items = new ArrayList<ObjectNode>();
    /** Latest rating object per user and item, keyed by userId + " " + itemId. */
    private final Map<String, ObjectNode> userRatings = new HashMap<String, ObjectNode>();

    StubData(ObjectMapper mapper, String dataFile) throws IOException {
        this.mapper = mapper;
        JsonNode root = mapper.readTree(new File(dataFile));
        if (root == null || !root.path("users").isArray() || !root.path("items").isArray()) {
            throw new IOException(dataFile + ": expected {\"users\": [...], \"items\": [...]}");
        }
        for (JsonNode user : root.get("users")) {
            users.add(user);
        }
        for (JsonNode item : root.get("items")) {
            if (!item.isObject()) {
                throw new IOException(dataFile + ": every item must be a JSON object");
            }
            items.add((ObjectNode) item);
        }
    }

    synchronized JsonNode userByToken(String token) {
        return userWith("token", token);
    }

    synchronized JsonNode userById(String id) {
        return userWith("id", id);
    }

    private JsonNode userWith(String key, String value) {
        for (JsonNode user : users) {
            if (user.path(key).asText().equals(value)) {
                return copy(user);
            }
        }
        return null;
    }

    /**
     * Items passing every given filter, in data file order. A null argument means no filter:
     * category must equal the item's "category", kind (studio sub-type such as "piercing") must be
     * in its "businessDirection" as "s_" + kind, query must be part of its "name" (case ignored),
     * near = {lat, lng, metres} keeps items whose geometry.location is within that distance.
     */
    synchronized List<ObjectNode> search(String category, String kind, String query, double[] near) {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode item : items) {
            if (category != null && !category.equals(item.path("category").asText())) {
                continue;
            }
            if (kind != null && !hasBusinessDirection(item, "s_" + kind)) {
                continue;
            }
            if (query != null && !lower(item.path("name").asText()).contains(lower(query))) {
                continue;
            }
            if (near != null && !isNear(item, near[0], near[1], near[2])) {
                continue;
            }
            found.add(copy(item));
        }
        return found;
    }

    /** The item with this _id and category, or null. */
    synchronized ObjectNode find(String category, String id) {
        ObjectNode item = item(category, id);
        return item == null ? null : copy(item);
    }

    /** The user's latest rating object for the item, or null if none. */
    synchronized ObjectNode ratingOf(String userId, String itemId) {
        ObjectNode rating = userRatings.get(userId + " " + itemId);
        return rating == null ? null : copy(rating);
    }

    /**
     * Folds a rating {quality, cleanness, service, price, atmosphere} into the item's running mean
     * and remembers it as the user's latest rating. Returns false if there is no such item.
     * Throws IllegalArgumentException if one of the five values is missing or not a number.
     */
    synchronized boolean rate(String category, String id, String userId, JsonNode body) {
        ObjectNode rating = mapper.createObjectNode();
        double sum = 0;
        for (String key : RATING_KEYS) {
            JsonNode value = body.path(key);
            if (!value.isNumber()) {
                throw new IllegalArgumentException("\"" + key + "\" must be a number");
            }
            rating.put(key, value.asDouble());
            sum += value.asDouble();
        }
        ObjectNode item = item(category, id);
        if (item == null) {
            return false;
        }
        double userValue = sum / RATING_KEYS.length;
        double mean = item.path("rating").asDouble(0);
        int count = item.path("reviewed").asInt(0);
        item.put("rating", (mean * count + userValue) / (count + 1));
        item.put("reviewed", count + 1);
        userRatings.put(userId + " " + id, rating);
        return true;
    }

    /** Appends {username, text} to the item's comments. Returns false if there is no such item. */
    synchronized boolean comment(String category, String id, String userName, String text) {
        ObjectNode item = item(category, id);
        if (item == null) {
            return false;
        }
        if (!item.path("comments").isArray()) {
            item.putArray("comments");
        }
        ObjectNode comment = ((ArrayNode) item.get("comments")).addObject();
        comment.put("username", userName);
        comment.put("text", text);
        return true;
    }

    private ObjectNode item(String category, String id) {
        for (ObjectNode item : items) {
            if (item.path("_id").asText().equals(id) && item.path("category").asText().equals(category)) {
                return item;
            }
        }
        return null;
    }

    private static boolean hasBusinessDirection(JsonNode item, String code) {
        for (JsonNode direction : item.path("businessDirection")) {
            if (code.equals(direction.asText())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNear(JsonNode item, double lat, double lng, double metres) {
        JsonNode location = item.path("geometry").path("location");
        if (!location.has("lat") || !location.has("lng")) {
            return false;
        }
        return distance(lat, lng, location.get("lat").asDouble(), location.get("lng").asDouble()) <= metres;
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    @SuppressWarnings("unchecked")
    private <T extends JsonNode> T copy(T node) {
        // Jackson 1.9 nodes have no deepCopy(); a round trip through the tree model does the job.
        return (T) mapper.valueToTree(node);
    }
}
