// Stand-in for the SDK's account server: a plain HTTP server on this machine (the address in
// src/main/assets/cg_settings.json) that answers each posted {"method": ...} from memory.
// Run it alone: mvn -q compile exec:java
package accountserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountServer {

    /** A method of the server: answers the request's params with the reply's data. */
    public interface Method {
        JsonObject handle(JsonObject params) throws Failure;
    }

    /** A refused request: the reply's non-zero code and msg. */
    public static class Failure extends Exception {
        final int code;
        JsonObject fields;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }

        /** Fields that the reply carries beside code and msg. */
        public Failure with(JsonObject fields) {
            this.fields = fields;
            return this;
        }
    }

    public static final int UNKNOWN_METHOD = 4001;
    public static final int BAD_REQUEST = 4002;

    private static final String SETTINGS = "src/main/assets/cg_settings.json";
    /** The methods by name; Accounts and Removals add theirs with register(name, method). */
    private static final Map<String, Method> methods = new ConcurrentHashMap<>();
    private static HttpServer server;

    private AccountServer() {
    }

    public static void register(String name, Method method) {
        methods.put(name, method);
    }

    /** Starts the server on the settings' address unless it runs already (in this JVM). */
    public static synchronized void start() throws IOException {
        Accounts.install();
        Removals.install();
        if (server != null) {
            return;
        }
        String settings = new String(Files.readAllBytes(Paths.get(SETTINGS)), StandardCharsets.UTF_8);
        URI address = URI.create(JsonParser.parseString(settings).getAsJsonObject().get("account_server").getAsString());
        try {
            server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        } catch (BindException e) {
            System.out.println("AccountServer: " + address + " is taken, taken to be this server");
            return;
        }
        server.createContext("/", AccountServer::answer);
        server.start();
        System.out.println("AccountServer: listening on " + address);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject params = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String name = params.has("method") ? params.get("method").getAsString() : "";
            Method method = methods.get(name);
            if (method == null) {
                throw new Failure(UNKNOWN_METHOD, "unknown method: " + name);
            }
            reply.add("data", method.handle(params));
            reply.addProperty("code", 0);
            reply.addProperty("msg", "ok");
        } catch (Failure e) {
            reply.addProperty("code", e.code);
            reply.addProperty("msg", e.getMessage());
            if (e.fields != null) {
                e.fields.entrySet().forEach(field -> reply.add(field.getKey(), field.getValue()));
            }
        } catch (RuntimeException e) {
            reply.addProperty("code", BAD_REQUEST);
            reply.addProperty("msg", "bad request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
    }
}
