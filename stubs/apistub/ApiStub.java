package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the reporter app's API server, which can't be had here. A small HTTP server on
 * loopback (JDK HttpServer, JSON through org.json) that answers the paths of ApiUtils under /api/.
 * It keeps reporters and their profile details in memory while it runs; roles, states and
 * districts come from stubs/data/api-data.json, profile images from stubs/images/{reporterId}.png.
 * Payment is a billing stand-in that never takes a payment. Nothing here makes a reporter paid.
 * Settings (system properties): lni.stub.port (8089), lni.stub.data, lni.stub.images.
 */
public class ApiStub {

    /** Reporter records by email, as registered. */
    public final Map<String, JSONObject> reporters = new LinkedHashMap<>();
    /** Saved profile details by reporter id. */
    public final Map<String, JSONObject> details = new LinkedHashMap<>();
    private final JSONObject data;
    private final File images;
    private final HttpServer server;

    public ApiStub(int port, File dataFile, File images) throws IOException, JSONException {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        this.images = images;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ApiStub stub = new ApiStub(Integer.getInteger("lni.stub.port", 8089),
                new File(System.getProperty("lni.stub.data", "stubs/data/api-data.json")),
                new File(System.getProperty("lni.stub.images", "stubs/images")));
        System.out.println("API stand-in on http://localhost:" + stub.port() + "/api/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/", 2);
            String arg = path.length > 1 ? path[1] : null;
            boolean post = "POST".equals(exchange.getRequestMethod());
            JSONObject body = post ? new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)) : null;
            Object answer;
            synchronized (this) {
                answer = answer(path[0], arg, body);
            }
            if (answer instanceof byte[]) {
                send(exchange, 200, "image/png", (byte[]) answer);
            } else if (answer == null) {
                send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 400, "application/json", JSONObject.quote(String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String what, String arg, JSONObject body) throws Exception {
        switch (what + (body != null ? " POST" : "")) {
            case "reporter POST":
                return register(body);
            case "reporter":
                return reporters.containsKey(arg) ? publicRecord(reporters.get(arg)) : null;
            case "login POST":
                return login(body.optString("email"), body.optString("password"));
            case "paid POST": {
                JSONObject reporter = reporters.get(body.optString("reporterEmail"));
                if (reporter == null) {
                    return status(4010, "Paid", "No reporter with this email");
                }
                return reporter.getBoolean("activeReporter") ? status(3010, "Paid", "Subscription active")
                        : status(4011, "Paid", "Subscription not paid");
            }
            case "roles":
                return data.getJSONArray("roles");
            case "states":
                return "101".equals(arg) ? names(data.getJSONArray("states")) : new JSONArray();
            case "districts":
                return districts(arg);
            case "details":
                return reporterDetails(arg);
            case "details POST":
                return saveDetails(body);
            case "image": {
                File image = new File(images, arg + ".png");
                return image.isFile() ? Files.readAllBytes(image.toPath()) : null;
            }
            case "payment POST":
                return status(4020, "Payment", "Payment of " + body.optInt("amount")
                        + " not completed: the billing service took no payment.");
            default:
                return null;
        }
    }

    private JSONObject register(JSONObject body) throws JSONException {
        String email = body.getString("reporterEmail");
        if (reporters.containsKey(email)) {
            return status(4000, "UserExist", "A reporter with this email is already registered");
        }
        JSONObject record = new JSONObject(body.toString());
        record.put("reporterId", String.valueOf(reporters.size() + 1));
        record.put("activeReporter", false);
        record.put("role", role(body.getJSONObject("role").getInt("roleId")));
        reporters.put(email, record);
        return status(2000, "success", "Registered " + email);
    }

    private JSONObject login(String email, String password) throws JSONException {
        JSONObject reporter = reporters.get(email);
        if (reporter == null) {
            return status(4004, "Login", "No reporter with this email");
        }
        if (!reporter.getString("reporterPass").equals(password)) {
            return status(4005, "Login", "Wrong password");
        }
        return status(3004, "Login", "Welcome " + reporter.getString("reporterFirstName"));
    }

    private JSONObject reporterDetails(String email) throws JSONException {
        JSONObject reporter = reporters.get(email);
        if (reporter == null) {
            return null;
        }
        JSONObject saved = details.get(reporter.getString("reporterId"));
        JSONObject answer = saved == null ? new JSONObject().put("id", "") : new JSONObject(saved.toString());
        return answer.put("reg", publicRecord(reporter));
    }

    private JSONObject saveDetails(JSONObject body) throws JSONException {
        String reporterId = body.getJSONObject("reg").getString("reporterId");
        JSONObject previous = details.get(reporterId);
        boolean known = false;
        for (JSONObject reporter : reporters.values()) {
            known |= reporter.getString("reporterId").equals(reporterId);
        }
        if (!known) {
            return status(4004, "Update", "No reporter with id " + reporterId);
        }
        JSONObject saved = new JSONObject(body.toString());
        saved.remove("reg");
        saved.put("id", previous != null ? previous.getString("id") : String.valueOf(details.size() + 1));
        details.put(reporterId, saved);
        return status(3002, "Update", "Profile updated");
    }

    private JSONObject role(int roleId) throws JSONException {
        JSONArray roles = data.getJSONArray("roles");
        for (int i = 0; i < roles.length(); i++) {
            if (roles.getJSONObject(i).getInt("roleId") == roleId) {
                return roles.getJSONObject(i);
            }
        }
        throw new JSONException("no role " + roleId);
    }

    private JSONArray districts(String stateId) throws JSONException {
        JSONArray states = data.getJSONArray("states");
        for (int i = 0; i < states.length(); i++) {
            if (states.getJSONObject(i).getString("id").equals(stateId)) {
                return names(states.getJSONObject(i).getJSONArray("districts"));
            }
        }
        return new JSONArray();
    }

    /** The id and name of each entry. */
    private static JSONArray names(JSONArray entries) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            answer.put(new JSONObject().put("id", entry.getString("id")).put("name", entry.getString("name")));
        }
        return answer;
    }

    private static JSONObject publicRecord(JSONObject reporter) throws JSONException {
        JSONObject record = new JSONObject(reporter.toString());
        record.remove("reporterPass");
        return record;
    }

    private static JSONObject status(int status, String key, String message) throws JSONException {
        return new JSONObject().put("status", status).put(key, message);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
