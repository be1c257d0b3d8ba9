/*
 * Answers Graph-style GET requests from the seed data in memory; any non-empty token is accepted,
 * fields are never selected and nothing can be written.
 */
package com.brilalor.stubserver;

import static com.brilalor.stubserver.StubServer.route;

import com.brilalor.stubserver.StubServer.ApiError;
import com.brilalor.stubserver.StubServer.Bytes;
import com.brilalor.stubserver.StubServer.Call;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in Facebook Graph under /graph: one account ("facebook" in data.json) that every
 * access token signs in as, with its albums and photos, whose pictures are files in data/images.
 * Paths: /graph/me, /graph/me/albums, /graph/{albumId}/photos, /graph/{photoId}/picture and
 * /graph/images/{file}. Albums and photos come in pages, as the Graph gives them.
 */
final class FacebookGraph {

    private static final Store STORE = StubServer.store();
    private static final int PAGE_SIZE = 25;

    private FacebookGraph() {
    }

    static void register() {
        route("GET", "/graph/me", call -> me());
        route("GET", "/graph/me/albums", FacebookGraph::albums);
        route("GET", "/graph/images/([^/]+)", call -> new Bytes(contentType(call.group(1)), STORE.image(call.group(1))));
        route("GET", "/graph/([^/]+)/photos", FacebookGraph::photos);
        route("GET", "/graph/([^/]+)/picture", FacebookGraph::picture);
    }

    /** Every non-empty token is the stand-in account's. */
    static String accountIdForToken(String token) {
        if (token == null || token.isEmpty()) {
            throw new ApiError(400, "invalid_input_data", "no Facebook token");
        }
        return (String) STORE.<Map<String, Object>>seed("facebook").get("id");
    }

    /** The image file of a photo of the stand-in account, or null. */
    static String photoFile(String photoId) {
        for (Map<String, Object> album : albumData()) {
            for (Map<String, Object> photo : photoData(album)) {
                if (photoId.equals(photo.get("id"))) {
                    return (String) photo.get("file");
                }
            }
        }
        return null;
    }

    private static Object me() {
        // Every seed key but "albums" comes back and any "fields" parameter is ignored, whereas
        // the Graph returns only id and name unless fields are asked for.
        Map<String, Object> me = new LinkedHashMap<>(STORE.<Map<String, Object>>seed("facebook"));
        me.remove("albums");
        return me;
    }

    private static Object albums(Call call) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> album : albumData()) {
            List<Map<String, Object>> photos = photoData(album);
            Map<String, Object> entry = new LinkedHashMap<>(album);
            entry.remove("photos");
            entry.put("count", photos.size());
            if (!photos.isEmpty()) {
                entry.put("cover_photo", photos.get(0).get("id"));
            }
            data.add(entry);
        }
        return page(call, data);
    }

    private static Object photos(Call call) {
        for (Map<String, Object> album : albumData()) {
            if (call.group(1).equals(album.get("id"))) {
                List<Map<String, Object>> data = new ArrayList<>();
                for (Map<String, Object> photo : photoData(album)) {
                    String url = StubServer.BASE_URL + "/graph/images/" + photo.get("file");
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("id", photo.get("id"));
                    entry.put("updated_time", photo.get("updated_time"));
                    entry.put("source", url);
                    entry.put("picture", url);
                    data.add(entry);
                }
                return page(call, data);
            }
        }
        throw new ApiError(404, "not_found", "no album " + call.group(1));
    }

    /**
     * One page of a list as the Graph gives it: "limit" items (25 unless asked) from the "after"
     * cursor, and while more follow, paging.next, the address of the next page.
     */
    private static Object page(Call call, List<Map<String, Object>> data) {
        int limit = call.param("limit") == null ? PAGE_SIZE : Integer.parseInt(call.param("limit"));
        int from = call.param("after") == null ? 0 : Integer.parseInt(call.param("after"));
        int to = Math.min(from + limit, data.size());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("data", data.subList(from, to));
        if (to < data.size()) {
            // The after cursor is the plain index of the next item and no before cursor or
            // previous link is given, unlike the Graph, whose cursors are opaque strings.
            answer.put("paging", Map.of("cursors", Map.of("after", String.valueOf(to)),
                    "next", StubServer.BASE_URL + call.group(0) + "?access_token="
                            + URLEncoder.encode(call.param("access_token"), StandardCharsets.UTF_8)
                            + "&limit=" + limit + "&after=" + to));
        }
        return answer;
    }

    private static Object picture(Call call) throws IOException {
        String file = photoFile(call.group(1));
        if (file == null) {
            throw new ApiError(404, "not_found", "no photo " + call.group(1));
        }
        return new Bytes(contentType(file), STORE.image(file));
    }

    private static List<Map<String, Object>> albumData() {
        return STORE.seed("facebook", "albums");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> photoData(Map<String, Object> album) {
        return (List<Map<String, Object>>) album.get("photos");
    }

    static String contentType(String file) {
        return file.endsWith(".png") ? "image/png" : "image/jpeg";
    }
}
