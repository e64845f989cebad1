// Stand-in for the service API at http://service.example/hw/api, which can't be reached here.
// A small local server on the JDK's com.sun.net.httpserver; clients reach it through an HTTP proxy
// setting pointing at 127.0.0.1:<port>.
package com.rentero.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers POST /hw/api with the form actions "captcha", "login" and "auth", always with HTTP 200
 * and a JSON body {"code":"200","data":{...}} or {"code":"...","errorMsg":"..."}.
 */
public final class ServiceApiServer {

    public static final String PATH = "/hw/api";

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Captcha and cid last issued per mobile. */
    private final Map<String, String[]> issued = new ConcurrentHashMap<>();
    private final HttpServer server;

    private ServiceApiServer(HttpServer server) {
        this.server = server;
    }

    /** Starts listening on 127.0.0.1:port (0 = a free port). */
    public static ServiceApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ServiceApiServer api = new ServiceApiServer(http);
        http.createContext("/", api::handle);
        http.start();
        System.out.println("service API stand-in listening on 127.0.0.1:" + api.getPort());
        return api;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // The server's dispatcher thread keeps the JVM running until it is killed.
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = MAPPER.writeValueAsBytes(answer(parseForm(body)));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } finally {
            exchange.close();
        }
    }

    /** Splits "k=v&k=v" on '&' and the first '=', then URL-decodes each name and value. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private Map<String, Object> answer(Map<String, String> form) {
        String action = form.getOrDefault("action", "");
        switch (action) {
            case "captcha": {
                String mobile = form.get("mobile");
                if (isEmpty(mobile)) {
                    return error("400", "手机号为空");
                }
                String captcha = String.format("%06d", RANDOM.nextInt(1_000_000));
                String cid = UUID.randomUUID().toString();
                issued.put(mobile, new String[] {captcha, cid});
                return ok("captcha", captcha, "cid", cid);
            }
            case "login": {
                String mobile = form.get("mobile");
                String[] expected = mobile == null ? null : issued.get(mobile);
                if (expected == null || !expected[0].equals(form.get("captcha"))
                        || !expected[1].equals(form.get("cid"))) {
                    return error("401", "验证码错误");
                }
                // A code is good for one login only.
                issued.remove(mobile, expected);
                return ok("token", newToken());
            }
            case "auth":
                if (isEmpty(form.get("code"))) {
                    return error("400", "授权码为空");
                }
                return ok("token", newToken());
            default:
                return error("404", "不支持的操作: " + action);
        }
    }

    private static Map<String, Object> ok(String... keysAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "200");
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("errorMsg", message);
        return reply;
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
