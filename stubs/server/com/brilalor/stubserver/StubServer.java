/*
 * Answers HTTP on the loopback port by trying the routes in the order they were registered, the
 * first that matches both method and path winning. A handler's ApiError becomes its own status,
 * and any other RuntimeException becomes a 500, each as a JSON error. All state is the in-memory
 * Store, which reset() empties back to the seed data.
 */
package com.brilalor.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's servers: the dating API under /api, the marketplace API under
 * /marketplace and a Facebook Graph under /graph, on localhost:18089. Data lives in memory
 * ({@link Store}); the fixed data (settings, areas, marketplace, the Facebook account and its
 * pictures) comes from stubs/server/data.
 * <p>
 * Tests: {@link #start()} (does nothing when already started in this process), {@link #reset()}
 * between tests, {@link #store()} to seed and inspect.
 * <p>
 * An error answer is {@code {"error_code": "...", "message": "..."}} with a 4xx status.
 */
public final class StubServer {

    public static final int PORT = 18089;
    public static final String BASE_URL = "http://localhost:" + PORT;

    static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping()
            .create();

    /** System property "stubserver.log": print each request and its status. */
    private static final boolean LOG = Boolean.getBoolean("stubserver.log");

    private static final Store STORE = new Store();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    static {
        DatingApi.register();
        FacebookGraph.register();
        route("GET", "/marketplace/application", call -> STORE.seed("marketplace", "application"));
        route("GET", "/marketplace/images/([^/]+)", call ->
                new Bytes(FacebookGraph.contentType(call.group(1)), STORE.image(call.group(1))));
        route("GET", "/api/images/([^/]+)", call ->
                new Bytes(FacebookGraph.contentType(call.group(1)), STORE.image(call.group(1))));
        route("GET", "/marketplace/promotions", call -> STORE.seed("marketplace", "promotions"));
    }

    private StubServer() {
    }

    public static synchronized void start() {
        // Robolectric loads this class once per sandbox: a server that another sandbox of this
        // JVM started gives way to this one.
        Object other = System.getProperties().get(HttpServer.class.getName());
        if (sServer != null && other == sServer) {
            return;
        }
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            sExecutor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            server.setExecutor(sExecutor);
            server.createContext("/", StubServer::dispatch);
            server.start();
            sServer = server;
            System.getProperties().put(HttpServer.class.getName(), server);
        } catch (IOException e) {
            throw new IllegalStateException("Stub server cannot listen on port " + PORT
                    + " (another one running? tests take /tmp/stubserver.lock)", e);
        }
    }

    public static synchronized void stop() {
        if (sServer != null) {
            System.getProperties().remove(HttpServer.class.getName());
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
        }
    }

    /** Forgets every user, picture, message, report and registration; the fixed data stays. */
    public static void reset() {
        STORE.reset();
    }

    public static Store store() {
        return STORE;
    }

    // ---------------------------------------------------------------------------------------------
    // Routing

    interface Handler {
        /** @return the answer: {@link Bytes} as they are, anything else as JSON. */
        Object handle(Call call) throws IOException;
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    static void route(String method, String pathRegex, Handler handler) {
        ROUTES.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Object answer;
            int status = 200;
            try {
                answer = null;
                boolean found = false;
                for (Route route : ROUTES) {
                    Matcher matcher = route.path().matcher(path);
                    if (route.method().equals(exchange.getRequestMethod()) && matcher.matches()) {
                        answer = route.handler().handle(new Call(exchange, matcher));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    throw new ApiError(404, "not_found", exchange.getRequestMethod() + " " + path);
                }
            } catch (ApiError e) {
                status = e.status;
                answer = Map.of("error_code", e.code, "message", e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = Map.of("error_code", "server_error", "message", String.valueOf(e));
            }
            Bytes bytes = answer instanceof Bytes b ? b
                    : new Bytes("application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            if (LOG) {
                System.out.println("[stub-server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            }
            exchange.getResponseHeaders().set("Content-Type", bytes.contentType());
            exchange.sendResponseHeaders(status, bytes.data().length == 0 ? -1 : bytes.data().length);
            if (bytes.data().length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes.data());
                }
            }
        }
    }

    /** A non-JSON answer, e.g. a picture. */
    record Bytes(String contentType, byte[] data) {
    }

    /** Thrown by a handler to answer with an error. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // One request

    /** A request with its parameters (query string and url-encoded form), body and path groups. */
    static final class Call {
        final Matcher path;
        final String contentType;
        final byte[] body;
        private final Map<String, List<String>> params = new LinkedHashMap<>();

        Call(HttpExchange exchange, Matcher path) throws IOException {
            this.path = path;
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            this.contentType = type == null ? "" : type;
            try (InputStream in = exchange.getRequestBody()) {
                this.body = in.readAllBytes();
            }
            parseParams(exchange.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseParams(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** The first value of a query or form parameter, or null. */
        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String requiredParam(String name) {
            String value = param(name);
            if (value == null || value.isBlank()) {
                throw new ApiError(400, "invalid_input_data", "missing " + name);
            }
            return value;
        }

        /** Every value of a list parameter: "a=1,2", also repeated ("a=1&a=2"); never null. */
        List<String> params(String name) {
            List<String> values = new ArrayList<>();
            for (String value : params.getOrDefault(name, List.of())) {
                for (String item : value.split(",")) {
                    if (!item.isBlank()) {
                        values.add(item.trim());
                    }
                }
            }
            return values;
        }

        /** Every query and form parameter with its values. */
        Map<String, List<String>> params() {
            Map<String, List<String>> copy = new LinkedHashMap<>();
            params.forEach((name, values) -> copy.put(name, new ArrayList<>(values)));
            return copy;
        }

        String group(int index) {
            return path.group(index);
        }

        Map<String, Object> jsonBody() {
            Map<String, Object> map = GSON.fromJson(new String(body, StandardCharsets.UTF_8),
                    new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
            if (map == null) {
                throw new ApiError(400, "invalid_input_data", "no JSON body");
            }
            return map;
        }

        /** The parts of a multipart/form-data body by name. */
        Map<String, Part> parts() {
            Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!contentType.startsWith("multipart/") || !boundaryMatch.find()) {
                throw new ApiError(400, "invalid_input_data", "not a multipart body");
            }
            byte[] delimiter = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, Part> parts = new LinkedHashMap<>();
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2; // after the delimiter's CRLF (or "--")
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2); // minus CRLF
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), new Part(type.find() ? type.group(1).trim() : "text/plain",
                            file.find() ? file.group(1) : null, data));
                }
                start = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        /** The signed-in user, named by the "token" query parameter; 401 invalid_token otherwise. */
        Map<String, Object> user() {
            Map<String, Object> user = userOrNull();
            if (user == null) {
                throw new ApiError(401, "invalid_token", "unknown or missing token");
            }
            return user;
        }

        Map<String, Object> userOrNull() {
            String token = param("token");
            return token == null ? null : STORE.userByToken(token);
        }
    }

    record Part(String contentType, String fileName, byte[] data) {
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }
}
