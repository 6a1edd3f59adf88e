/*
 * Each report is recorded as the six FIELDS in fixed order, with "null" for any field the query
 * lacks, and is answered with 200 "OK".
 */
package com.valtarix.NoteCamPro;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the rotation-bug report server that DeviceInfoReporter names, which can't be had
 * here. An HTTP server on this machine: it takes the report's GET, whether sent to it directly or
 * through it as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), records the report's fields
 * as received, one line per report, and answers 200. Other requests get 404.
 *
 * Run: java -cp target/test-classes com.valtarix.NoteCamPro.ReportServerStandIn [port]
 */
public class ReportServerStandIn {
    static final String PATH = "/AngleCam/OrientationRotationBug.php";
    static final String[] FIELDS = {"ID", "DM", "DS", "DB", "DF", "RotationBug"};

    final List<String> reports = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final PrintStream log;

    ReportServerStandIn(int port, PrintStream log) throws IOException {
        this.log = log;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        if ("GET".equals(exchange.getRequestMethod()) && PATH.equals(exchange.getRequestURI().getPath())) {
            Map<String, String> received = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    received.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
            StringBuilder line = new StringBuilder();
            for (String field : FIELDS) {
                line.append(line.length() == 0 ? "" : " ").append(field).append('=').append(received.get(field));
            }
            reports.add(line.toString());
            log.println(line);
            status = 200;
        }
        byte[] body = (status == 200 ? "OK" : "Not Found").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ReportServerStandIn server = new ReportServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080, System.out);
        System.out.println("Report server stand-in on localhost:" + server.port() + PATH);
    }
}
