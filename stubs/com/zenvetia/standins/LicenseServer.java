// Stand-in for the licence and subscription servers the app talks to (the account/quota/
// subscription API of license.sdk.pp, the activation-code server of PPLicenseChecker, the
// super-store check of SuperStoreUtility). Those hosts cannot be reached here, so this is a small
// HTTP server on 127.0.0.1 (a free port) that REFUSES every request: HTTP 403, with a JSON
// {"message":...} for the /OAM/ API and a "result:-11" line (serial not found) for the others.
// start() points the app at it through the licence setting (system property license.server,
// read by Consts.serverUrl); it keeps the paths it was asked for, so a test can see a report arrive.
package com.zenvetia.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class LicenseServer {
    public static final String SETTING = "license.server";

    private static HttpServer sServer;
    private static final List<String> sReceived = new ArrayList<>();

    private LicenseServer() {
    }

    /** Starts the server once and points the licence setting at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    refuse(exchange);
                }
            });
            server.start();
            sServer = server;
        }
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty(SETTING, base);
        return base;
    }

    /** The request paths received so far ("POST /OAM/api/account/plus_card_number"). */
    public static synchronized List<String> received() {
        return new ArrayList<>(sReceived);
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (LicenseServer.class) {
            sReceived.add(exchange.getRequestMethod() + " " + path);
        }
        InputStream in = exchange.getRequestBody();
        while (in.read() >= 0) {
            // the request is read and dropped
        }
        boolean api = path.startsWith("/OAM/");
        byte[] body = (api ? "{\"message\":\"Refused by the stand-in licence server\"}" : "result:-11\n")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", api ? "application/json;charset=UTF-8" : "text/plain");
        exchange.sendResponseHeaders(403, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
