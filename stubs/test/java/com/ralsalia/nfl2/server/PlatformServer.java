// Stand-in for the game's platform server: a small HTTP server on 127.0.0.1 that answers the
// platform's requests from what they carry, and keeps each request it got for the tests.
package com.ralsalia.nfl2.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {

    /** Each request as "path?query" followed by its form body, if any. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The Range header of each download request ("" when none). */
    public final List<String> ranges = new CopyOnWriteArrayList<String>();

    /** What the init answer hands the UC plugin. */
    public volatile String ucGameId = "692423";
    public volatile String cpId = "69072";
    public volatile boolean drawerUnlocked;

    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();

    /** @param host the config's host, "127.0.0.1:port" */
    public PlatformServer(String host) throws IOException {
        int port = Integer.parseInt(host.substring(host.indexOf(':') + 1));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests whose path starts with prefix. */
    public long count(String prefix) {
        return requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(path + "?" + query + (body.isEmpty() ? "" : " " + body));
        Map<String, String> params = parse(query);
        params.putAll(parse(body));
        try {
            if (path.startsWith("download/")) {
                download(exchange, path.substring("download/".length()));
                return;
            }
            JSONObject answer = answer(path, params);
            if (answer == null) {
                send(exchange, 404, new JSONObject().put("error", "no such path").toString());
            } else if (answer.has("error")) {
                send(exchange, 400, answer.toString());
            } else {
                send(exchange, 200, answer.toString());
            }
        } catch (JSONException e) {
            send(exchange, 500, e.toString());
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "platform/init":
                return new JSONObject().put("drawerUnlocked", drawerUnlocked)
                        .put("sdk", new JSONObject().put("ucGameId", ucGameId).put("cpId", cpId));
            case "pay/uc/login": {
                String sid = params.get("sid");
                if (sid == null || sid.isEmpty()) {
                    return new JSONObject().put("error", "missing sid");
                }
                return new JSONObject().put("userId", String.valueOf(sid.hashCode() & 0x7fffffff))
                        .put("accountName", "uc_" + sid.substring(0, Math.min(8, sid.length())))
                        .put("platType", 21);
            }
            case "platform/order": {
                String order = "ORDER" + orders.incrementAndGet();
                double money = Double.parseDouble(params.get("price")) * Integer.parseInt(params.get("goodscount"));
                String desc = params.get("goodsdesc");
                return new JSONObject().put("order", order)
                        .put("sdkPayInfo", new JSONObject().put("money", money)
                                .put("notifyUrl", "http://" + server.getAddress().getHostString() + ":"
                                        + server.getAddress().getPort() + "/pay/uc/notify"))
                        .put("personal", new JSONObject().put("descr", desc).put("descr1", "<b>" + desc + "</b>"));
            }
            case "platform/product_adapter": {
                JSONArray products = new JSONArray();
                Matcher money = Pattern.compile("\\d+(\\.\\d+)?").matcher(params.getOrDefault("productMoneys", ""));
                while (money.find()) {
                    products.put(new JSONObject().put("money", Double.parseDouble(money.group()))
                            .put("goodsid", "product_" + money.group()));
                }
                return new JSONObject().put("products", products);
            }
            case "report/behavior":
            case "report/pay_result":
                return new JSONObject().put("status", "ok");
            default:
                return null;
        }
    }

    /** Sends the bytes 0..size-1 (byte i is i % 251), from the Range header's start, in paced chunks. */
    private void download(HttpExchange exchange, String sizeText) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        long size;
        try {
            size = Long.parseLong(sizeText);
        } catch (NumberFormatException e) {
            send(exchange, 404, "no such file");
            return;
        }
        long start = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (size - 1) + "/" + size);
        }
        // HttpServer takes 0 for a body of unknown length and -1 for none.
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, size > start ? size - start : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] chunk = new byte[16384];
            for (long i = start; i < size; ) {
                int n = (int) Math.min(chunk.length, size - i);
                for (int k = 0; k < n; k++) {
                    chunk[k] = (byte) ((i + k) % 251);
                }
                out.write(chunk, 0, n);
                out.flush();
                i += n;
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
