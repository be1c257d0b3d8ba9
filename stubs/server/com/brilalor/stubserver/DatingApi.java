/*
 * Routes HTTP calls to handlers through StubServer.route, pairing a method with a path pattern
 * whose groups the handler reads back with call.group. Each handler reads the Call's parameters,
 * JSON body or multipart parts, then reads or changes the one Store taken from StubServer.store()
 * when the class loads. It answers with a map, list or Bytes, or throws ApiError with a status and
 * error key. Users go out through ownView, which drops facebook_id, or publicView, which also
 * drops every key in Store.PRIVATE_KEYS. Facebook tokens become account ids only through
 * FacebookGraph, and those ids are checked against the stored users.
 */
package com.brilalor.stubserver;

import static com.brilalor.stubserver.StubServer.route;

import com.brilalor.stubserver.StubServer.ApiError;
import com.brilalor.stubserver.StubServer.Bytes;
import com.brilalor.stubserver.StubServer.Call;
import com.brilalor.stubserver.StubServer.Part;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The dating API under /api, as the app's Retrofit interfaces call it (net.request.*,
 * manager.location.AreaRequest, UserSync). The signed-in user is named by the "token" parameter.
 */
final class DatingApi {

    private static final Store STORE = StubServer.store();
    private static final int DEFAULT_PER_PAGE = 20;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private DatingApi() {
    }

    static void register() {
        route("GET", "/api/settings", call -> {
            call.requiredParam("version");
            return STORE.seed("app_settings");
        });
        route("GET", "/api/areas", DatingApi::areas);

        route("POST", "/api/user/create", DatingApi::createUser);
        route("GET", "/api/user", call -> ownView(call.user()));
        route("POST", "/api/user/sync", call -> ownView(call.user()));
        route("GET", "/api/user/([0-9.]+)", DatingApi::otherUser);
        route("PUT", "/api/user/update", DatingApi::updateUser);
        route("DELETE", "/api/user/delete", DatingApi::deleteUser);
        route("POST", "/api/user/report", DatingApi::report);

        route("POST", "/api/user/signin/facebook", DatingApi::facebookSignIn);
        route("POST", "/api/user/signin", DatingApi::manualSignIn);
        route("POST", "/api/user/answer", DatingApi::answer);

        route("GET", "/api/search", DatingApi::search);

        route("POST", "/api/media/create", DatingApi::uploadMedia);
        route("POST", "/api/media/facebook", DatingApi::importFacebookMedia);
        route("GET", "/api/media/([A-Za-z0-9]+)\\.jpg", DatingApi::mediaFile);

        route("POST", "/api/message", call ->
                STORE.addMessage(id(call.user()), call.requiredParam("content")));
        route("POST", "/api/message/repost", DatingApi::repost);
        route("GET", "/api/message/latest", DatingApi::latestMessages);

        route("POST", "/api/gcm/register", DatingApi::registerGcm);
    }

    // ---------------------------------------------------------------------------------------------
    // Users

    private static Object createUser(Call call) {
        Map<String, Object> profile = call.jsonBody();
        for (String key : List.of("name", "age", "gender", "messenger_type_key", "messenger_username")) {
            requireValue(profile, key);
        }
        String facebookToken = (String) profile.get("facebook_token");
        if (facebookToken != null && !facebookToken.isEmpty()) {
            String facebookId = FacebookGraph.accountIdForToken(facebookToken);
            if (userWithFacebookId(facebookId) != null) {
                throw new ApiError(409, "profile_created_with_fb", "this Facebook account has a profile");
            }
            profile.put("facebook_id", facebookId);
        } else {
            requireValue(profile, "question_key");
            requireValue(profile, "answer");
        }
        checkMessengerFree(profile, null);
        return STORE.addUser(profile);
    }

    private static Object updateUser(Call call) {
        Map<String, Object> user = call.user();
        Map<String, Object> changes = call.jsonBody();
        Map<String, Object> merged = new LinkedHashMap<>(user);
        merged.putAll(changes);
        checkMessengerFree(merged, id(user));
        return ownView(STORE.updateUser(id(user), changes));
    }

    private static Object deleteUser(Call call) {
        long id = id(call.user());
        STORE.deleteUser(id);
        return Map.of("deleted", true, "id", id);
    }

    private static Object otherUser(Call call) {
        Map<String, Object> user = STORE.user(parseId(call.group(1)));
        if (user == null) {
            throw new ApiError(404, "user_not_found", "no user " + call.group(1));
        }
        return publicView(user);
    }

    private static Object report(Call call) {
        long userId = id(call.user());
        long reportedId = parseId(call.requiredParam("reported_id"));
        if (STORE.user(reportedId) == null) {
            throw new ApiError(404, "user_not_found", "no user " + reportedId);
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("reported_id", reportedId);
        report.put("user_id", userId);
        STORE.addReport(report);
        return report;
    }

    // ---------------------------------------------------------------------------------------------
    // Sign-in

    private static Object facebookSignIn(Call call) {
        String facebookId = FacebookGraph.accountIdForToken(call.requiredParam("facebook_token"));
        Map<String, Object> user = userWithFacebookId(facebookId);
        if (user == null) {
            throw new ApiError(404, "user_not_found", "no profile for this Facebook account");
        }
        return ownView(user);
    }

    private static Object manualSignIn(Call call) {
        String messenger = call.requiredParam("messenger_type_key");
        String messengerId = call.requiredParam("messenger_username");
        Map<String, Object> user = null;
        for (Map<String, Object> candidate : STORE.users()) {
            if (messenger.equals(candidate.get("messenger_type_key"))
                    && messengerId.equalsIgnoreCase(String.valueOf(candidate.get("messenger_username")))) {
                user = candidate;
            }
        }
        if (user == null) {
            throw new ApiError(404, "user_not_found", "no user with this messenger id");
        }
        refuseFacebookProfile(user);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("user_id", String.valueOf(id(user)));
        answer.put("question_key", user.get("question_key"));
        return answer;
    }

    private static Object answer(Call call) {
        Map<String, Object> user = STORE.user(parseId(call.requiredParam("user_id")));
        if (user == null) {
            throw new ApiError(404, "user_not_found", "no user " + call.param("user_id"));
        }
        refuseFacebookProfile(user);
        String expected = String.valueOf(user.get("answer")).trim();
        if (!expected.equalsIgnoreCase(call.requiredParam("answer").trim())
                || !Objects.equals(user.get("question_key"), call.param("question_key"))) {
            throw new ApiError(403, "wrong_answer", "wrong answer");
        }
        return ownView(user);
    }

    private static void refuseFacebookProfile(Map<String, Object> user) {
        if (user.get("facebook_id") != null) {
            throw new ApiError(409, "profile_created_with_fb", "this profile signs in with Facebook");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Search

    /**
     * Every filter parameter given must match (lists are comma-separated): search_for
     * ("hetero-women": gender women, sexual orientation heterosexual; any of several),
     * min_age/max_age, country_code, area_codes (any), looking_for (shares an interest),
     * ethnicities and religions (any). The caller is left out; the most recently active come
     * first; page is 1-based.
     */
    private static Object search(Call call) {
        STORE.addSearch(call.params());
        Map<String, Object> caller = call.userOrNull();
        Long minAge = Store.asLong(call.param("min_age"));
        Long maxAge = Store.asLong(call.param("max_age"));
        String country = call.param("country_code");
        List<String> searchFor = call.params("search_for");
        List<String> areas = call.params("area_codes");
        List<String> lookingFor = call.params("looking_for");
        List<String> ethnicities = call.params("ethnicities");
        List<String> religions = call.params("religions");

        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> user : STORE.users()) {
            Long age = Store.asLong(user.get("age"));
            if ((caller != null && id(caller) == id(user))
                    || (minAge != null && (age == null || age < minAge))
                    || (maxAge != null && (age == null || age > maxAge))
                    || (country != null && !country.isEmpty() && !country.equals(location(user, "country_code")))
                    || (!areas.isEmpty() && !areas.contains(location(user, "area_code")))
                    || (!searchFor.isEmpty() && searchFor.stream().noneMatch(wanted -> isSought(user, wanted)))
                    || (!lookingFor.isEmpty() && Store.asStrings(user.get("dating_interests_keys")).stream()
                            .noneMatch(lookingFor::contains))
                    || (!ethnicities.isEmpty() && !ethnicities.contains(user.get("ethnicity_key")))
                    || (!religions.isEmpty() && !religions.contains(user.get("religion_key")))) {
                continue;
            }
            found.add(publicView(user));
        }
        found.sort(Comparator.comparing((Map<String, Object> user) -> (String) user.get("last_active"))
                .thenComparing(user -> id(user)).reversed());

        long page = Math.max(1, Objects.requireNonNullElse(Store.asLong(call.param("page")), 1L));
        long perPage = Math.max(1, Objects.requireNonNullElse(Store.asLong(call.param("per_page")), (long) DEFAULT_PER_PAGE));
        int from = (int) Math.min(found.size(), (page - 1) * perPage);
        int to = (int) Math.min(found.size(), from + perPage);
        return Map.of("users", new ArrayList<>(found.subList(from, to)));
    }

    private static boolean isSought(Map<String, Object> user, String searchFor) {
        String[] parts = searchFor.split("-");
        if (parts.length != 2) {
            return false;
        }
        String orientation = switch (parts[0]) {
            case "hetero" -> "heterosexual";
            case "homo" -> "homosexual";
            default -> "bisexual";
        };
        long gender = "women".equals(parts[1]) ? 1 : 0;
        return orientation.equals(user.get("sexual_orientation_key"))
                && Objects.equals(Store.asLong(user.get("gender")), gender);
    }

    private static String location(Map<String, Object> user, String key) {
        Object location = user.get("location");
        Object value = location instanceof Map<?, ?> map ? map.get(key) : null;
        return value == null ? null : value.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Pictures

    private static Object uploadMedia(Call call) {
        Map<String, Part> parts = call.parts();
        Part type = parts.get("media_type");
        Part image = parts.get("image");
        if (type == null || image == null || image.data().length == 0) {
            throw new ApiError(400, "invalid_input_data", "media_type and image are required");
        }
        return STORE.addMedia(mediaType(type.text()), image.contentType(), image.data());
    }

    private static Object importFacebookMedia(Call call) throws java.io.IOException {
        call.requiredParam("access_token");
        int type = mediaType(call.requiredParam("media_type"));
        String file = FacebookGraph.photoFile(call.requiredParam("media_id"));
        if (file == null) {
            throw new ApiError(404, "media_not_found", "no Facebook photo " + call.param("media_id"));
        }
        return STORE.addMedia(type, "image/jpeg", STORE.image(file));
    }

    private static Object mediaFile(Call call) {
        Store.Media media = STORE.media(call.group(1));
        if (media == null) {
            throw new ApiError(404, "not_found", "no media " + call.group(1));
        }
        return new Bytes(media.contentType(), media.data());
    }

    private static int mediaType(String text) {
        Long type = Store.asLong(text.replace("\"", ""));
        if (type == null || type < 1 || type > 3) {
            throw new ApiError(400, "invalid_input_data", "bad media_type " + text);
        }
        return type.intValue();
    }

    // ---------------------------------------------------------------------------------------------
    // Messages, push registrations, areas

    private static Object repost(Call call) {
        Map<String, Object> message = STORE.repostMessage(id(call.user()), parseId(call.requiredParam("id")));
        if (message == null) {
            throw new ApiError(404, "not_found", "no such message of this user");
        }
        return message;
    }

    private static Object latestMessages(Call call) {
        long userId = id(call.user());
        return STORE.messages().stream()
                .filter(message -> Objects.equals(message.get("user_id"), userId))
                .limit(10)
                .toList();
    }

    private static Object registerGcm(Call call) {
        Map<String, Object> body = call.jsonBody();
        Object deviceId = body.get("device_id");
        Object registrationId = body.get("registration_id");
        if (registrationId == null || registrationId.toString().isEmpty()) {
            throw new ApiError(400, "invalid_input_data", "registration id missing");
        }
        Map<String, Object> registration = new LinkedHashMap<>();
        registration.put("device_id", deviceId);
        registration.put("registration_id", registrationId);
        Map<String, Object> user = call.userOrNull();
        registration.put("user_id", user == null ? null : id(user));
        STORE.addGcmRegistration(registration);
        return Map.of("registered", true);
    }

    /** All areas when the app's copy is older than the data's, none otherwise. */
    private static Object areas(Call call) {
        Map<String, Object> data = STORE.seed("areas");
        long lastUpdated = Store.asLong(data.get("last_updated"));
        Long since = Store.asLong(call.param("last_update_time"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("areas", since == null || since < lastUpdated ? data.get("areas") : List.of());
        answer.put("valid_until", System.currentTimeMillis() + DAY_MS);
        answer.put("last_updated", lastUpdated);
        return answer;
    }

    // ---------------------------------------------------------------------------------------------
    // Helpers

    private static Map<String, Object> userWithFacebookId(String facebookId) {
        for (Map<String, Object> user : STORE.users()) {
            if (facebookId.equals(user.get("facebook_id"))) {
                return user;
            }
        }
        return null;
    }

    private static void checkMessengerFree(Map<String, Object> profile, Long ownId) {
        for (Map<String, Object> other : STORE.users()) {
            if (!Objects.equals(ownId, id(other))
                    && Objects.equals(other.get("messenger_type_key"), profile.get("messenger_type_key"))
                    && String.valueOf(other.get("messenger_username"))
                            .equalsIgnoreCase(String.valueOf(profile.get("messenger_username")))) {
                throw new ApiError(409, "messenger_already_registered", "messenger id already used");
            }
        }
    }

    private static void requireValue(Map<String, Object> profile, String key) {
        Object value = profile.get(key);
        if (value == null || value.toString().isBlank()) {
            throw new ApiError(400, "invalid_input_data", "missing " + key);
        }
    }

    /** The signed-in user's own profile, with its token. */
    static Map<String, Object> ownView(Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<>(user);
        view.remove("facebook_id");
        return view;
    }

    /** Another user's profile, without token, secret question and Facebook data. */
    static Map<String, Object> publicView(Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<>(user);
        Store.PRIVATE_KEYS.forEach(view::remove);
        return view;
    }

    static long id(Map<String, Object> user) {
        return Store.asLong(user.get("id"));
    }

    /** An id as the app may write it: "7" or "7.0". */
    private static long parseId(String text) {
        Long id = Store.asLong(text);
        if (id == null) {
            throw new ApiError(404, "user_not_found", "bad id " + text);
        }
        return id;
    }
}
