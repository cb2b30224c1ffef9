/*
 * Plain stand-in for the game's payment backend (a game server, not rebuilt here). It listens on
 * 127.0.0.1 and answers a POST of the merchandise JSON with a WeChat order for it, as the backend
 * would after placing the order with WeChat; no money moves. A request without an item or a price
 * gets HTTP 400.
 */
package com.lorvovio.chongchongeats.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class OrderBackend {

    private final HttpServer server;

    /** The merchandise of each order asked for, in order. */
    public final List<JSONObject> orders = new ArrayList<>();

    public OrderBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/order", this::order);
        server.start();
    }

    /** Where to POST an order request. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
    }

    public void stop() {
        server.stop(0);
    }

    private void order(HttpExchange exchange) throws IOException {
        int status = 400;
        Map<String, String> answer = new HashMap<>();
        try {
            JSONObject merchandise = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (orders) {
                orders.add(merchandise);
            }
            if (merchandise.optString("id").isEmpty() || merchandise.optInt("price") <= 0) {
                answer.put("error", "no item or no price");
            } else {
                answer.put("partnerid", "1900000109");
                answer.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
                answer.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                answer.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                status = 200;
            }
        } catch (Exception e) {
            answer.put("error", String.valueOf(e));
        }
        byte[] body = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
