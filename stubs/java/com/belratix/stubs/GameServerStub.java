/*
 * Stand-in for the game server and the content CDN, both outside the program. It is a plain JDK
 * HTTP server on 127.0.0.1 that keeps the player's world in a JSON data file:
 *   /login           the world (without neighborBoards) plus "serverTime" (epoch seconds)
 *   /visit?id=ID     {"board", "profile"} of a neighbor, from the world's "neighborBoards" and "neighbors"
 *   /changes         applies a JSON array of {"path", "value"}: sets the dotted path in the world
 *                    (creating maps on the way; a null value removes the key) and saves the file
 *   /cdn/FILE        placeholder images from stubs/data/cdn
 */
package com.belratix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GameServerStub {
    public static final String WORLD_FILE = "stubs/data/world.json";
    public static final String CDN_DIR = "stubs/data/cdn";

    public final File worldFile;
    private final HttpServer server;
    private JSONObject world;

    /**
     * Serves the world kept in worldFile on 127.0.0.1 at the given port (0: any free port).
     */
    public GameServerStub(File worldFile, int port) throws Exception {
        this.worldFile = worldFile;
        world = new JSONObject(new String(Files.readAllBytes(worldFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts on a copy of the shipped world in target/ (so the shipped data stays as it is) and
     * points the client at it through the setting belratix.server.url.
     */
    public static GameServerStub startWithCopy() throws Exception {
        File copy = new File("target/stub-world.json");
        copy.getParentFile().mkdirs();
        Files.copy(new File(WORLD_FILE).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        GameServerStub stub = new GameServerStub(copy, 0);
        System.setProperty("belratix.server.url", stub.url());
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json";
        try {
            if (path.equals("/login")) {
                JSONObject answer = new JSONObject(world.toString());
                answer.remove("neighborBoards");
                answer.put("serverTime", System.currentTimeMillis() / 1000);
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/visit")) {
                String query = exchange.getRequestURI().getQuery();
                JSONObject answer = visit(query == null ? "" : query.replaceFirst("^id=", ""));
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/changes")) {
                JSONArray changes = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < changes.length(); i++) {
                    JSONObject change = changes.getJSONObject(i);
                    set(change.getString("path"), change.opt("value"));
                }
                Files.write(worldFile.toPath(), world.toString(1).getBytes(StandardCharsets.UTF_8));
                body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/cdn/") && !path.contains("..")) {
                File file = new File(CDN_DIR, path.substring(5));
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    type = "image/png";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JSONObject visit(String id) throws Exception {
        JSONObject neighborBoard = world.optJSONObject("neighborBoards") == null ? null
                : world.getJSONObject("neighborBoards").optJSONObject(id);
        if (neighborBoard == null) {
            return null;
        }
        JSONObject profile = new JSONObject();
        JSONArray neighbors = world.optJSONArray("neighbors");
        for (int i = 0; neighbors != null && i < neighbors.length(); i++) {
            if (id.equals(neighbors.getJSONObject(i).optString("id"))) {
                profile = new JSONObject(neighbors.getJSONObject(i).toString());
            }
        }
        profile.put("id", id);
        profile.put("rating", neighborBoard.optInt("rating", profile.optInt("rating")));
        JSONObject answer = new JSONObject();
        answer.put("board", neighborBoard.get("board"));
        answer.put("profile", profile);
        return answer;
    }

    private void set(String path, Object value) throws Exception {
        String[] keys = path.split("\\.");
        JSONObject container = world;
        for (int i = 0; i < keys.length - 1; i++) {
            JSONObject next = container.optJSONObject(keys[i]);
            if (next == null) {
                next = new JSONObject();
                container.put(keys[i], next);
            }
            container = next;
        }
        String last = keys[keys.length - 1];
        if (value == null || value == JSONObject.NULL) {
            container.remove(last);
        } else {
            container.put(last, value);
        }
    }
}
