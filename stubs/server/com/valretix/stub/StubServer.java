/*
 * Stand-in for the SDK's config and report server (not the real server): a small HTTP server on
 * loopback for the tests and the example. GET /config answers <appKey>.json from its folder, 404
 * when there is none; POST /report prints and keeps each report body.
 */
package com.valretix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubServer {

    private final HttpServer mServer;
    private final List<String> mConfigQueries = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mReports = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts on a free loopback port, serving the configs of the folder.
     */
    public StubServer(File configFolder) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/config", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            mConfigQueries.add(query);
            File file = new File(configFolder, queryValue(query, "appKey") + ".json");
            if (file.isFile()) {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        });
        mServer.createContext("/report", exchange -> {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            System.out.println("[stub server] report " + body);
            mReports.add(body);
            answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        });
        mServer.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * The raw query of each /config request so far.
     */
    public List<String> getConfigQueries() {
        return new ArrayList<>(mConfigQueries);
    }

    /**
     * The body of each report so far.
     */
    public List<String> getReports() {
        return new ArrayList<>(mReports);
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String queryValue(String query, String name) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
