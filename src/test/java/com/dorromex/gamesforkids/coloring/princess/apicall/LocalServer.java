package com.dorromex.gamesforkids.coloring.princess.apicall;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * A server on 127.0.0.1 that answers every path with one status and body. While it runs, every
 * https address is sent to it; with no server, https is refused, so no test leaves the machine.
 * The URL factory can be set once per JVM, so its state and the port live in System properties.
 */
public final class LocalServer implements AutoCloseable {

    private static final String PORT = "test.https.port";
    private final HttpServer mServer;
    public volatile String path;

    public LocalServer(int status, String body) throws IOException {
        route();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            path = exchange.getRequestURI().getPath();
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mServer.start();
        System.setProperty(PORT, String.valueOf(mServer.getAddress().getPort()));
    }

    private static synchronized void route() {
        if (System.getProperty("test.https.routed") != null) return;
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String port = System.getProperty(PORT);
                if (port == null) throw new IOException("https refused in tests: " + url);
                return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection();
            }
        });
        System.setProperty("test.https.routed", "true");
    }

    @Override
    public void close() {
        System.clearProperty(PORT);
        mServer.stop(0);
    }
}
