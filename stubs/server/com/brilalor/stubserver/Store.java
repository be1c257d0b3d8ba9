package com.brilalor.stubserver;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * The stub server's data. Users are maps with the app's JSON names (UserProfile) plus "id" and
 * "token"; a user made with Facebook also holds "facebook_id" (the stand-in account's id), which
 * is never sent. Every method is synchronized; lists and maps handed out are copies.
 * <p>
 * The fixed data is read from data/data.json, where "{base}" stands for {@link StubServer#BASE_URL};
 * its picture files are in data/images. The folder is the system property "stubserver.data", or
 * stubs/server/data under the working folder or above the compiled classes.
 */
public final class Store {

    /** Keys a client cannot set: the server keeps them. */
    static final Set<String> SERVER_KEYS = Set.of("id", "token", "facebook_id", "profile_pictures",
            "updated_at", "last_active");
    /** Keys left out when another user is shown. */
    static final Set<String> PRIVATE_KEYS = Set.of("token", "facebook_token", "facebook_id",
            "question_key", "answer");

    private static final DateTimeFormatter RFC_3339 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final File dataDir = findDataDir();
    private Map<String, Object> seed;

    private final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Media> media = new HashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Map<String, Object>> gcmRegistrations = new ArrayList<>();
    private final List<Map<String, List<String>>> searches = new ArrayList<>();
    private long nextId = 1;
    private long nextMessageId = 1;

    /** A stored picture. */
    public record Media(String key, int type, String contentType, byte[] data) {
    }

    Store() {
        reset();
    }

    public synchronized void reset() {
        users.clear();
        media.clear();
        messages.clear();
        reports.clear();
        gcmRegistrations.clear();
        searches.clear();
        nextId = 1;
        nextMessageId = 1;
        try {
            String json = Files.readString(new File(dataDir, "data.json").toPath(), StandardCharsets.UTF_8)
                    .replace("{base}", StubServer.BASE_URL);
            seed = StubServer.GSON.fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + dataDir + "/data.json", e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    /**
     * Stores a new user as POST /user/create does (without its checks): a copy of the profile gets
     * an id, a token and timestamps. Tests seed users with it.
     *
     * @return the stored user, with its token
     */
    public synchronized Map<String, Object> addUser(Map<String, Object> profile) {
        Map<String, Object> user = new LinkedHashMap<>();
        profile.forEach((key, value) -> {
            if (!SERVER_KEYS.contains(key) && value != null) {
                user.put(key, value);
            }
        });
        long id = nextId++;
        user.put("id", id);
        user.put("token", UUID.randomUUID().toString());
        if (profile.get("facebook_id") != null) {
            user.put("facebook_id", profile.get("facebook_id"));
        }
        String now = now();
        user.put("updated_at", now);
        user.put("last_active", now);
        normalize(user);
        users.put(id, user);
        return copy(user);
    }

    /** Replaces the user's own keys with those given (the server's keys stay). */
    synchronized Map<String, Object> updateUser(long id, Map<String, Object> changes) {
        Map<String, Object> user = users.get(id);
        changes.forEach((key, value) -> {
            if (!SERVER_KEYS.contains(key)) {
                if (value == null) {
                    user.remove(key);
                } else {
                    user.put(key, value);
                }
            }
        });
        user.put("updated_at", now());
        normalize(user);
        return copy(user);
    }

    public synchronized boolean deleteUser(long id) {
        messages.removeIf(message -> Objects.equals(message.get("user_id"), id));
        gcmRegistrations.removeIf(registration -> Objects.equals(registration.get("user_id"), id));
        return users.remove(id) != null;
    }

    /** A copy of the stored user, or null. */
    public synchronized Map<String, Object> user(long id) {
        Map<String, Object> user = users.get(id);
        return user == null ? null : copy(user);
    }

    public synchronized List<Map<String, Object>> users() {
        List<Map<String, Object>> copies = new ArrayList<>();
        users.values().forEach(user -> copies.add(copy(user)));
        return copies;
    }

    synchronized Map<String, Object> userByToken(String token) {
        for (Map<String, Object> user : users.values()) {
            if (token.equals(user.get("token"))) {
                user.put("last_active", now());
                return copy(user);
            }
        }
        return null;
    }

    /** Ages and genders sent as text become numbers; the picture list follows the picture keys. */
    private void normalize(Map<String, Object> user) {
        for (String key : List.of("age", "gender")) {
            Long number = asLong(user.get(key));
            if (number != null) {
                user.put(key, number);
            }
        }
        List<Object> pictures = new ArrayList<>();
        for (String mediaKey : asStrings(user.get("profile_images_keys"))) {
            Media stored = media.get(mediaKey);
            if (stored != null) {
                pictures.add(userMedia(stored));
            }
        }
        user.put("profile_pictures", pictures);
        // The location's names follow its codes, from the countries and areas data.
        if (user.get("location") instanceof Map<?, ?> given) {
            Map<String, Object> location = new LinkedHashMap<>();
            given.forEach((key, value) -> location.put(String.valueOf(key), value));
            Object country = this.<Map<?, ?>>seed("countries").get(location.get("country_code"));
            if (country != null) {
                location.put("country", country);
            }
            for (Map<?, ?> area : this.<List<Map<?, ?>>>seed("areas", "areas")) {
                if (Objects.equals(area.get("code"), location.get("area_code"))) {
                    location.put("area", area.get("name"));
                }
            }
            user.put("location", location);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Pictures, messages, reports, push registrations

    public synchronized Map<String, Object> addMedia(int type, String contentType, byte[] data) {
        Media stored = new Media("m" + UUID.randomUUID().toString().replace("-", "").substring(0, 12),
                type, contentType, data);
        media.put(stored.key(), stored);
        return userMedia(stored);
    }

    public synchronized Media media(String key) {
        return media.get(key);
    }

    /** A picture as the app's UserMedia JSON; all three sizes are the same file. */
    static Map<String, Object> userMedia(Media stored) {
        String url = StubServer.BASE_URL + "/api/media/" + stored.key() + ".jpg";
        return Map.of("media_key", stored.key(), "media_type", stored.type(), "review_status", 1,
                "media_images", Map.of("main_image_url", url, "medium_image_url", url, "thumb_image_url", url));
    }

    /** Stores a message as POST /message does; tests seed messages with it. */
    public synchronized Map<String, Object> addMessage(long userId, String content) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", nextMessageId++);
        message.put("content", content);
        message.put("user_id", userId);
        messages.add(0, message);
        users.get(userId).put("personal_message", content);
        return new LinkedHashMap<>(message);
    }

    /** Makes an earlier message of the user its newest again; null when it has no such message. */
    synchronized Map<String, Object> repostMessage(long userId, long messageId) {
        for (Map<String, Object> message : messages) {
            if (Objects.equals(message.get("id"), messageId) && Objects.equals(message.get("user_id"), userId)) {
                messages.remove(message);
                messages.add(0, message);
                users.get(userId).put("personal_message", message.get("content"));
                return new LinkedHashMap<>(message);
            }
        }
        return null;
    }

    /** Every message, newest first. */
    public synchronized List<Map<String, Object>> messages() {
        List<Map<String, Object>> copies = new ArrayList<>();
        messages.forEach(message -> copies.add(new LinkedHashMap<>(message)));
        return copies;
    }

    synchronized void addReport(Map<String, Object> report) {
        reports.add(report);
    }

    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    synchronized void addGcmRegistration(Map<String, Object> registration) {
        gcmRegistrations.removeIf(old -> Objects.equals(old.get("device_id"), registration.get("device_id")));
        gcmRegistrations.add(registration);
    }

    public synchronized List<Map<String, Object>> gcmRegistrations() {
        return new ArrayList<>(gcmRegistrations);
    }

    synchronized void addSearch(Map<String, List<String>> params) {
        searches.add(params);
    }

    /** The parameters of every GET /search, oldest first. */
    public synchronized List<Map<String, List<String>>> searches() {
        return new ArrayList<>(searches);
    }

    // ---------------------------------------------------------------------------------------------
    // Fixed data

    /** The fixed data at this path in data.json, e.g. seed("marketplace", "promotions"). */
    @SuppressWarnings("unchecked")
    synchronized <T> T seed(String... path) {
        Object value = seed;
        for (String key : path) {
            value = ((Map<String, Object>) value).get(key);
        }
        return (T) value;
    }

    /**
     * Replaces the fixed data at this path until the next reset, e.g.
     * setSeed(true, "app_settings", "force_update_mode").
     */
    @SuppressWarnings("unchecked")
    public synchronized void setSeed(Object value, String... path) {
        Map<String, Object> parent = seed;
        for (int i = 0; i < path.length - 1; i++) {
            parent = (Map<String, Object>) parent.get(path[i]);
        }
        parent.put(path[path.length - 1], value);
    }

    byte[] image(String fileName) throws IOException {
        File file = new File(new File(dataDir, "images"), new File(fileName).getName());
        if (!file.isFile()) {
            throw new StubServer.ApiError(404, "not_found", "no image " + fileName);
        }
        return Files.readAllBytes(file.toPath());
    }

    private static File findDataDir() {
        String property = System.getProperty("stubserver.data");
        if (property != null) {
            return new File(property);
        }
        File fromWorkingDir = new File("stubs/server/data");
        if (fromWorkingDir.isDirectory()) {
            return fromWorkingDir;
        }
        try {
            File dir = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/server/data");
                if (candidate.isDirectory()) {
                    return candidate;
                }
            }
        } catch (URISyntaxException | SecurityException e) {
            // fall through
        }
        return fromWorkingDir;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    static String now() {
        return RFC_3339.format(Instant.now());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> user) {
        return StubServer.GSON.fromJson(StubServer.GSON.toJson(user),
                new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
    }

    /** A whole number from a number or its text ("25", "25.0"), else null. */
    static Long asLong(Object value) {
        if (value instanceof Number number) {
            return number.longValue();
        }
        if (value instanceof String text) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The texts of a list, or a one-element list for a single value; empty for null. */
    static List<String> asStrings(Object value) {
        List<String> strings = new ArrayList<>();
        if (value instanceof List<?> list) {
            list.forEach(item -> {
                if (item != null) {
                    strings.add(item instanceof Number n ? String.valueOf(n.longValue()) : item.toString());
                }
            });
        } else if (value != null) {
            strings.add(value.toString());
        }
        return strings;
    }
}
