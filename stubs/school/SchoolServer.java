package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import config.ApiConstants;

/**
 * Stand-in for the school's web API, which can't be had here: a small HTTP server on this machine
 * that answers the app's mobile-login (OTP) and token-update requests from the students in a JSON
 * data file. Start: SchoolServer PORT DATA_FILE; the base URL is then http://localhost:PORT/.
 */
public class SchoolServer {
    private static final String[] LOGIN_FIELDS = {"student_id", "first_name", "school_id", "school_name",
            "school_tel", "parent_email", "status"};
    private static final String[] TOKEN_FIELDS = {"first_name", "school_id", "class_id", "user_type",
            "class_type", "student_id", "student_reg_id", "school_name", "dob", "image"};

    private final JSONArray students;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final HttpServer server;

    public SchoolServer(int port, String dataFile) throws IOException, JSONException {
        students = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        SchoolServer server = new SchoolServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("School server on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/" + ApiConstants.Endpoints.MOBILE_LOGIN)) {
                answer = mobileLogin(request).toString();
            } else if (path.equals("/parentLoginUpdateToken.php")) {
                answer = updateToken(request, "http://" + exchange.getRequestHeaders().getFirst("Host")).toString();
            } else {
                code = 404;
                answer = "no such page: " + path;
            }
        } catch (JSONException e) {
            code = 400;
            answer = e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject mobileLogin(JSONObject request) throws JSONException {
        String mobile = request.optString("mobile");
        if (request.optString("package_name").isEmpty() || mobile.isEmpty()) {
            return failed("Mandatory fields are required");
        }
        boolean linked = false;
        JSONArray current = new JSONArray();
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            if (student.getString("mobile").equals(mobile)) {
                linked = true;
                if (!student.getString("status").equals("2")) {
                    current.put(copy(student, LOGIN_FIELDS));
                }
            }
        }
        if (!linked) {
            return failed("There is no students are linked with this mobile");
        }
        if (current.length() == 0) {
            return failed("No active Students");
        }
        String otp = request.optString("otp");
        if (otp.isEmpty()) {
            otp = String.valueOf(1000 + random.nextInt(9000));
        }
        System.out.println("SMS to " + mobile + ": your OTP is " + otp);
        return new JSONObject().put("status", "success").put("count", current.length()).put("otp", otp)
                .put("student_details", current);
    }

    private JSONObject updateToken(JSONObject request, String base) throws JSONException {
        JSONObject answer = new JSONObject().put("images_path", base + "/images");
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            if (student.getString("student_id").equals(request.optString("student_id"))
                    && student.getString("school_id").equals(request.optString("school_id"))
                    && student.getString("status").equals("0")) { // only active students log in
                tokens.put(student.getString("student_id"), request.optString("gcm_id"));
                return answer.put("resp", "success").put("student_details", new JSONArray().put(copy(student, TOKEN_FIELDS)));
            }
        }
        return answer.put("resp", "failed");
    }

    private static JSONObject failed(String message) throws JSONException {
        return new JSONObject().put("status", "failed").put("message", message);
    }

    private static JSONObject copy(JSONObject student, String[] fields) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String field : fields) {
            copy.put(field, student.getString(field));
        }
        return copy;
    }
}
