package com.belratix.dolphin.controllers;

import android.util.Log;

import com.belratix.base.StormHashMap;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The game server's client: JSON over HTTP POST, answered synchronously. */
public class ServerClient {

    /** Set at application start (ShopApplication) from the "belratix.server.url" setting. */
    public static String baseUrl;

    /** The player's world plus "serverTime"; null when the server cannot be reached. */
    public static StormHashMap login() {
        return StormHashMap.fromJson(post("/login", null));
    }

    /** {"board": {...}, "profile": {"id", "name", "rating", "avatar"}} of a neighbor; null on failure. */
    public static StormHashMap visit(String id) {
        return StormHashMap.fromJson(post("/visit?id=" + id, null));
    }

    /** Posts the change events ({"path", "value"} maps) as a JSON array; true when the server took them. */
    public static boolean sendChangeEvents(List<StormHashMap> events) {
        return post("/changes", new JSONArray(events).toString()) != null;
    }

    public static String cdnUrl(String file) {
        return baseUrl + "/cdn/" + file;
    }

    /** The answer's body, or null when the request failed. */
    private static String post(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (body != null) {
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                in.close();
                return answer.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("Storm8", "server request failed: " + path, e);
            return null;
        }
    }
}
