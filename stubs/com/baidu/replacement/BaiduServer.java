/*
 * Replacement for Baidu's speech servers, which can't be reached from here: a small HTTP server on
 * 127.0.0.1 that the code's own URLs reach through the JVM settings http.proxyHost and
 * http.proxyPort (see useAsProxy). It serves
 * - the slot words upload (upl.baidu.com/words/add): reads the form (pid, uid, glb, content),
 *   checks it, keeps the slot's words, and answers {"result":{"err_no":N}}, non-zero for a request
 *   it cannot take;
 * - speech recognition (vop.baidu.com/server_api): hands the raw 16 kHz PCM body to pocketsphinx and
 *   answers {"err_no":0,"err_msg":"success.","sn":..,"result":[text]}, or a non-zero err_no.
 */
package com.baidu.replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import pocketsphinx.PocketSphinx;

public class BaiduServer {

    private final HttpServer server;

    /** The words of each slot uploaded, by slot name. */
    public final Map<String, List<String>> slots = Collections.synchronizedMap(new HashMap<>());

    public BaiduServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/words/add", exchange -> answer(exchange, addWords(exchange)));
        server.createContext("/server_api", exchange -> answer(exchange, recognize(exchange)));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's plain HTTP requests to other hosts at this server. */
    public BaiduServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> addWords(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            form.put(pair[0], pair.length < 2 ? "" : URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
        }
        int error = 0;
        if (form.getOrDefault("pid", "").isEmpty() || form.getOrDefault("uid", "").isEmpty()
                || form.getOrDefault("glb", "").isEmpty()) {
            error = 1;
        } else {
            try {
                JSONObject slot = new JSONObject(form.getOrDefault("content", ""));
                JSONArray values = slot.getJSONArray("slot_value");
                List<String> words = new ArrayList<>();
                for (int i = 0; i < values.length(); i++) {
                    words.add(values.getJSONObject(i).getString("name"));
                }
                if (slot.getString("slot_name").isEmpty() || words.isEmpty() || words.contains("")) {
                    error = 3;
                } else {
                    slots.put(slot.getString("slot_name"), words);
                }
            } catch (Exception badContent) {
                error = 2;
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("err_no", error);
        return Collections.singletonMap("result", result);
    }

    /**
     * No token or cuid is checked here; Baidu's service refuses a request without a valid token.
     */
    private Map<String, Object> recognize(HttpExchange exchange) throws IOException {
        byte[] pcm = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("sn", UUID.randomUUID().toString());
        // Only audio/pcm at rate 16000 is taken here; Baidu's service also takes 8000 Hz and
        // formats such as wav and amr.
        if (pcm.length == 0 || !type.replace(" ", "").equals("audio/pcm;rate=16000")) {
            answer.put("err_no", 3300);
            answer.put("err_msg", "speech or content type invalid");
            return answer;
        }
        List<String> phrases = PocketSphinx.recognize(pcm);
        if (phrases.isEmpty()) {
            answer.put("err_no", 3301);
            answer.put("err_msg", "speech quality error");
        } else {
            answer.put("err_no", 0);
            answer.put("err_msg", "success.");
            answer.put("result", Collections.singletonList(String.join(" ", phrases)));
        }
        return answer;
    }

    private static void answer(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        byte[] body = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
