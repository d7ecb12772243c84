package app.audio;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the upload service, the web API outside this program that takes the albums'
 * loudness data (UploadTask) and the legacy key migration (LegacyKeyTask). A small HTTP server on
 * this machine: it keeps each album it is sent and the accounts that migrated, and answers in the
 * JSON shape ApiResponse2 reads: {"error":..., "messages":[{"code":...}]}.
 * Start: see the README; the program finds it through the system property app.audio.uploadUrl.
 */
public class UploadService {
    private final HttpServer server;
    private final List<JsonObject> albums = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> accounts = Collections.synchronizedSet(new HashSet<>());

    public UploadService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/albums", this::album);
        server.createContext("/legacy-key", this::legacyKey);
        server.start();
    }

    /** POST /albums: {"album":{...}} with a title and tracks is kept (201), else 400. */
    private void album(HttpExchange exchange) throws IOException {
        JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        JsonElement album = body.isJsonObject() ? body.getAsJsonObject().get("album") : null;
        if (album == null || !album.isJsonObject() || !album.getAsJsonObject().has("title") || !album.getAsJsonObject().has("tracks")) {
            answer(exchange, 400);
            return;
        }
        albums.add(album.getAsJsonObject());
        System.out.println("album from " + account(exchange) + ": " + album);
        answer(exchange, 201);
    }

    /** POST /legacy-key with basic authorization: the account is migrated (15200), else 401. */
    private void legacyKey(HttpExchange exchange) throws IOException {
        String account = account(exchange);
        if (account == null) {
            answer(exchange, 401);
            return;
        }
        accounts.add(account);
        System.out.println("legacy key migrated: " + account);
        answer(exchange, 15200);
    }

    private static String account(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8);
        return credentials.substring(0, Math.max(0, credentials.indexOf(':')));
    }

    private static void answer(HttpExchange exchange, int code) throws IOException {
        boolean error = code >= 400 && code < 500;
        byte[] reply = ("{\"error\":" + error + ",\"messages\":[{\"code\":" + code + "}]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(error ? code : 200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<JsonObject> getAlbums() {
        return albums;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UploadService service = new UploadService(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("upload service: -D" + UploadTask.URL_PROPERTY + "=http://localhost:" + service.getPort());
    }
}
