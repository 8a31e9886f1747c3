/*
 * Stand-in for the app's REST server, which cannot be had here: a small working replacement on
 * loopback with only the calls the app makes, under http://127.0.0.1:<port>/ta/ (point the app's
 * "server" setting at it). It logs in the mobile tokens it was started with, answers only bearer
 * tokens it issued and that have not outlived their ttl (else a 401 without a body), marks read or deletes the
 * mailbox messages it holds, decides its to-do items and keeps each user's push token. Errors come
 * as a non-200 status with {"errors":[{"message": ...}]}. It prints each change it makes.
 *
 * Run on its own: java stubs/server/restserver/RestServer.java <port> <mobile token> <message ids> <to-do ids>
 * (ids comma-separated), e.g. java stubs/server/restserver/RestServer.java 8099 m1 11,12 21,22
 */
package restserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestServer {

    private static final String BASE = "/ta/rest/v1/";

    private final HttpServer server;
    private final long ttl;
    private final List<String> mobileTokens;
    /** Issued bearer token to its user's mobile token and its expiry. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Long> expiries = new HashMap<>();
    /** Message id to "unread", "read" or "deleted"; to-do id to "open", "approve" or "reject". */
    private final Map<String, String> messages = new HashMap<>();
    private final Map<String, String> todos = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();

    public RestServer(int port, long ttl, List<String> mobileTokens, List<String> messageIds, List<String> todoIds)
            throws IOException {
        this.ttl = ttl;
        this.mobileTokens = mobileTokens;
        for (String id : messageIds) {
            messages.put(id, "unread");
        }
        for (String id : todoIds) {
            todos.put(id, "open");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ta/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        RestServer server = new RestServer(Integer.parseInt(args[0]), 60 * 60 * 1000, List.of(args[1]),
                ids(args, 2), ids(args, 3));
        System.out.println("REST server at " + server.url());
    }

    private static List<String> ids(String[] args, int index) {
        return args.length > index ? Arrays.asList(args[index].split(",")) : List.of();
    }

    /** The address to store as the app's "server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ta/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String message(String id) {
        return messages.get(id);
    }

    public synchronized String todo(String id) {
        return todos.get(id);
    }

    public synchronized String pushToken(String mobileToken) {
        return pushTokens.get(mobileToken);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals(BASE + "login") && method.equals("POST")) {
            String mobileToken = field(body, "mobile_token");
            if (!mobileTokens.contains(mobileToken)) {
                error(exchange, 401, "Unknown mobile token");
                return;
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, mobileToken);
            expiries.put(token, System.currentTimeMillis() + ttl);
            System.out.println("login: " + mobileToken);
            answer(exchange, 200, "{\"token\":\"" + token + "\",\"ttl\":" + ttl + "}");
            return;
        }
        String user = user(exchange.getRequestHeaders().getFirst("Authentication"));
        if (user == null) {
            // like many servers, an unknown or expired bearer token gets a bare 401
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        } else if (path.equals(BASE + "employee/mailbox") && (method.equals("GET") || method.equals("DELETE"))) {
            String filter = query(exchange.getRequestURI().getRawQuery()).getOrDefault("filter", "");
            String newState = method.equals("GET") ? "read" : "deleted";
            String[] ids = filter.startsWith("id:in:") ? filter.substring(6).split(",") : new String[0];
            for (String id : ids) {
                String state = messages.get(id);
                if (state == null || state.equals("deleted")) {
                    error(exchange, 404, "Message " + id + " not found");
                    return;
                }
            }
            for (String id : ids) {
                messages.put(id, newState);
                System.out.println("message " + id + ": " + newState);
            }
            answer(exchange, 200, "{}");
        } else if (path.equals(BASE + "employee/todo/action") && method.equals("POST")) {
            String id = field(body, "todo_item_id");
            String action = field(body, "action");
            if (!"open".equals(todos.get(id))) {
                error(exchange, 404, "To-do item " + id + " not found or already decided");
            } else if (!"approve".equals(action) && !"reject".equals(action)) {
                error(exchange, 400, "Unknown action " + action);
            } else {
                todos.put(id, action);
                System.out.println("to-do " + id + ": " + action);
                answer(exchange, 200, "{}");
            }
        } else if (path.equals(BASE + "p/fcm-token") && method.equals("POST")) {
            pushTokens.put(user, field(body, "fcm_token"));
            System.out.println("push token of " + user + ": " + pushTokens.get(user));
            answer(exchange, 200, "{}");
        } else {
            error(exchange, 404, "No such call: " + method + " " + path);
        }
    }

    /** The user of a live bearer token, or null. */
    private String user(String header) {
        if (header == null || !header.startsWith("bearer ")) {
            return null;
        }
        String token = header.substring(7);
        Long expiry = expiries.get(token);
        return expiry != null && expiry >= System.currentTimeMillis() ? sessions.get(token) : null;
    }

    /** A string field of a flat JSON object, or null. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        answer(exchange, status, "{\"errors\":[{\"message\":\"" + message.replace("\"", "\\\"") + "\"}]}");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
