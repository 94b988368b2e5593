/*
 * Stand-in for the flood information web service, which can't be reached here. It listens on
 * 127.0.0.1:81 and answers the paths that the app asks for under
 * /MobileDataService/MobileDataService.svc/ from a folder of JSON files:
 *   location, states, LatestADW  - location.json, states.json, LatestADW.json as they are
 *   cameras/<Code>               - that state's list in cameras.json (an object keyed by Code)
 *   forecastsRWF/<StationId>     - that station's reading in forecastsRWF.json, else 404
 *   forecast/<yyyy-MM-dd_HH-mm-ss> - the entries of forecast.json issued at or before that time
 *   any other path               - that file of the folder (camera images)
 * stubs/hosts maps the service's host name to 127.0.0.1 for the JVM (-Djdk.net.hosts.file).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FloodDataServer {
    private static final String SERVICE = "/MobileDataService/MobileDataService.svc/";
    // Kept in system properties, so that every class loader of the JVM shares one server.
    private static final String FOLDER = "stubserver.folder";
    private static final String RUNNING = "stubserver.running";
    private static final DateTimeFormatter REQUEST_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    private static final DateTimeFormatter ISSUED_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private FloodDataServer() {}

    /** Serves the given folder from now on, starting the server the first time. */
    public static synchronized void serve(String folder) throws IOException {
        System.setProperty(FOLDER, new File(folder).getAbsolutePath());
        if (System.getProperty(RUNNING) == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 81), 0);
            server.createContext("/", FloodDataServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "flood-data-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            System.setProperty(RUNNING, "true");
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Path folder = Paths.get(System.getProperty(FOLDER));
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith(SERVICE) ? path.substring(SERVICE.length()) : path.substring(1);
        String[] parts = path.split("/", 2);
        String argument = parts.length > 1 ? parts[1] : "";
        try {
            switch (parts[0]) {
                case "location":
                case "states":
                case "LatestADW":
                    send(exchange, 200, "application/json", read(folder, parts[0] + ".json"));
                    break;
                case "cameras": {
                    JSONArray cameras = new JSONObject(read(folder, "cameras.json")).optJSONArray(argument);
                    send(exchange, 200, "application/json", (cameras == null ? new JSONArray() : cameras).toString());
                    break;
                }
                case "forecastsRWF": {
                    JSONObject reading = new JSONObject(read(folder, "forecastsRWF.json")).optJSONObject(argument);
                    if (reading == null) send(exchange, 404, "text/plain", "No reading for " + argument);
                    else send(exchange, 200, "application/json", reading.toString());
                    break;
                }
                case "forecast": {
                    LocalDateTime until = LocalDateTime.parse(argument, REQUEST_TIME);
                    JSONArray all = new JSONArray(read(folder, "forecast.json"));
                    JSONArray issued = new JSONArray();
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject forecast = all.getJSONObject(i);
                        if (!LocalDateTime.parse(forecast.getString("ForecastDateTime"), ISSUED_TIME).isAfter(until)) {
                            issued.put(forecast);
                        }
                    }
                    send(exchange, 200, "application/json", issued.toString());
                    break;
                }
                default: {
                    Path file = folder.resolve(path).normalize();
                    if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                        send(exchange, 404, "text/plain", "Not found: " + path);
                    } else {
                        String type = Files.probeContentType(file);
                        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
                    }
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private static String read(Path folder, String name) throws IOException {
        return new String(Files.readAllBytes(folder.resolve(name)), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
