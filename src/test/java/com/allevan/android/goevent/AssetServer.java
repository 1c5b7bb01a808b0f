/*
 * Local HTTP server shared by all tests in the JVM. Files are registered by URL path, every
 * request path is recorded, and the OTA host property is set to the server's address so that code
 * building URLs from it reaches the server. start creates the server once; later calls only empty
 * the registered files and the recorded requests.
 */
package com.allevan.android.goevent;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The tests' asset server: serves what a test puts in it on 127.0.0.1, on a port of its own, and
 * points the goevent.otaHost setting at it. Anything else gets a 404.
 */
public class AssetServer {

    /**
     * Every requested path in order, including those answered with 404.
     */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static HttpServer server;

    /**
     * Empties the server. It starts once a sandbox, before the URL constants load.
     */
    public static synchronized void start() throws IOException {
        FILES.clear();
        REQUESTS.clear();
        if (server != null) {
            return;
        }
        // Port 0 lets the system pick a free port, which is read back below for the host setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            REQUESTS.add(exchange.getRequestURI().getPath());
            byte[] body = FILES.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("goevent.otaHost", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static void serve(String url, byte[] body) {
        // Only the path is kept, so a full URL built from any host matches the same request.
        FILES.put(URI.create(url).getPath(), body);
    }

    /**
     * A zip of the given entries: a name, then its content, and so on.
     */
    public static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                // A name ending in / with empty content makes a directory entry, as the map tests
                // use. An odd number of arguments throws.
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }
}
