/*
 * Stand-in for the ad server (an ad service, not rebuilt here): a small HTTP server on 127.0.0.1
 * that answers the SDK's requests from JSON data (stubs/ad-server/ads.json or data made for a test
 * run) and serves files from a folder. See README, "Stand-ins".
 */
package com.xm.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * GET /ads?appId&posId&count&types..: the ads of the slot whose templateType is in types (all when
 * none), at most count; GET /config?appId: the "config" of the data; GET /report?appId&adId&kind:
 * printed and kept; GET /files/NAME: a file of the files folder. An unknown appId answers
 * {"code":-1002001}, a request without posId {"code":-1002002}. "{server}" in the data stands for
 * this server's address.
 */
public final class AdServerStub implements HttpHandler {
    private final HttpServer server;
    private final File files;
    private final JSONObject data;
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    private final List<String> reports = new CopyOnWriteArrayList<String>();
    private volatile long delayMs;

    private AdServerStub(String dataJson, File files) throws IOException, JSONException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.files = files;
        this.data = new JSONObject(dataJson.replace("{server}", url()));
        server.createContext("/", this);
        server.start();
    }

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public static AdServerStub start(String dataJson, File files) throws IOException, JSONException {
        return new AdServerStub(dataJson, files);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Each request received, as path?query.
     */
    public List<String> requests() {
        return requests;
    }

    /**
     * Each report received, as adId:kind.
     */
    public List<String> reports() {
        return reports;
    }

    /**
     * Answers every request delayMs late.
     */
    public void setDelay(long delayMs) {
        this.delayMs = delayMs;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(path + "?" + (query == null ? "" : query));
            Map<String, String> params = parse(query);
            if (path.startsWith("/files/")) {
                File file = new File(files, path.substring("/files/".length()));
                if (!file.isFile() || !file.getParentFile().equals(files)) {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            JSONObject answer;
            if (!data.optString("appId").equals(params.get("appId"))) {
                answer = failure(-1002001, "unknown app");
            } else if ("/ads".equals(path)) {
                answer = ads(params);
            } else if ("/config".equals(path)) {
                answer = new JSONObject(data.optJSONObject("config").toString()).put("code", 0);
            } else if ("/report".equals(path)) {
                reports.add(params.get("adId") + ":" + params.get("kind"));
                System.out.println("[ad-server] report ad " + params.get("adId") + " kind " + params.get("kind"));
                answer = new JSONObject().put("code", 0);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException | JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject ads(Map<String, String> params) throws JSONException {
        String posId = params.get("posId");
        if (posId == null || posId.isEmpty()) {
            return failure(-1002002, "posId missing");
        }
        int count;
        try {
            count = Integer.parseInt(params.get("count"));
        } catch (NumberFormatException e) {
            count = 1;
        }
        String types = params.get("types");
        List<String> accepted = types == null ? null : Arrays.asList(types.split(","));
        JSONArray slot = data.getJSONObject("slots").optJSONArray(posId);
        JSONArray ads = new JSONArray();
        for (int i = 0; slot != null && i < slot.length() && ads.length() < count; i++) {
            JSONObject ad = slot.getJSONObject(i);
            if (accepted == null || accepted.contains("" + ad.optInt("templateType"))) {
                ads.put(ad);
            }
        }
        return new JSONObject().put("code", 0).put("msg", "").put("ads", ads);
    }

    private static JSONObject failure(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(name, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
