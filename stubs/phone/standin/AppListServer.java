// Replacement for the app-list and token servers, on 127.0.0.1 with a port of the system's choice.
// GET /api/<list>/<app id> answers the app list of a data file (stubs/applist.json), with icons
// that it serves itself from the data file's folder; POST /token records an app token.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListServer {
    private final File dataFile;
    private final HttpServer server;
    /**
     * The device tokens posted, in order.
     */
    public final List<String> tokens = new ArrayList<>();

    public AppListServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::appList);
        server.createContext("/icons/", this::icon);
        server.createContext("/token", this::token);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The data file's lists are keyed by name. A list the file lacks gets a reply without "data";
     * another app's id gets an error status.
     */
    private void appList(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            if (path.length != 4 || !path[3].equals(data.getString("app_id"))) {
                send(exchange, 404, "{\"status\": false}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject reply = new JSONObject();
            reply.put("privacy_link", data.getString("privacy_link"));
            reply.put("ac_link", data.getString("ac_link"));
            JSONArray apps = data.getJSONObject("lists").optJSONArray(path[2]);
            if (apps != null) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    list.put(new JSONObject()
                            .put("application_name", app.getString("name"))
                            .put("application_link", app.getString("link"))
                            .put("icon_link", url() + "icons/" + app.getString("icon")));
                }
                reply.put("data", list);
            }
            send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "{\"status\": false}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void icon(HttpExchange exchange) throws IOException {
        File file = new File(dataFile.getParentFile(), "icons/" + new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /**
     * Records a form post of app_id and device_token; the status is false when either is missing.
     */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        boolean ok = !form.getOrDefault("app_id", "").isEmpty() && !form.getOrDefault("device_token", "").isEmpty();
        if (ok) {
            synchronized (tokens) {
                tokens.add(form.get("device_token"));
            }
        }
        send(exchange, 200, ("{\"status\": " + ok + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
