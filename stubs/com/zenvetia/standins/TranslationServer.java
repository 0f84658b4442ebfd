// Stand-in for the web translation page the card viewer's Translate reads (WebDictUtil.searchGoogleDic,
// the mobile page /m?hl=&sl=&tl=&q=). That service cannot be reached here, so this is a small HTTP
// server on 127.0.0.1 (a free port) that translates word by word over a small glossary of business
// card words (English, German, French, Spanish, Traditional Chinese, Japanese); a word it does not
// know stays as it is. The answer is a page holding the result in <div dir="ltr" class="t0">, the
// element WebDictUtil reads. start() points the app at it through the setting webdict.google
// (a system property read by WebDictUtil).
package com.zenvetia.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TranslationServer {
    public static final String SETTING = "webdict.google";

    /** Languages of the glossary columns. */
    private static final String[] LANGS = {"en", "de", "fr", "es", "zh-TW", "ja"};
    private static final String[][] GLOSSARY = {
            {"manager", "Manager", "directeur", "gerente", "經理", "マネージャー"},
            {"director", "Direktor", "directeur", "director", "總監", "取締役"},
            {"sales", "Vertrieb", "ventes", "ventas", "業務", "営業"},
            {"engineer", "Ingenieur", "ingénieur", "ingeniero", "工程師", "エンジニア"},
            {"company", "Firma", "société", "empresa", "公司", "会社"},
            {"department", "Abteilung", "service", "departamento", "部門", "部"},
            {"president", "Präsident", "président", "presidente", "總經理", "社長"},
            {"marketing", "Marketing", "marketing", "mercadotecnia", "行銷", "マーケティング"},
            {"street", "Straße", "rue", "calle", "街", "通り"},
            {"road", "Straße", "route", "carretera", "路", "道"},
            {"city", "Stadt", "ville", "ciudad", "市", "市"},
            {"office", "Büro", "bureau", "oficina", "辦公室", "事務所"},
            {"senior", "leitender", "principal", "sénior", "資深", "シニア"},
            {"technology", "Technologie", "technologie", "tecnología", "科技", "テクノロジー"},
            {"international", "international", "international", "internacional", "國際", "国際"},
    };

    private static HttpServer sServer;

    private TranslationServer() {
    }

    /** Starts the server once and points the translation setting at it; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", TranslationServer::answer);
            server.start();
            sServer = server;
        }
        String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty(SETTING, base);
        return base;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String text = translate(query.getOrDefault("q", ""), query.getOrDefault("sl", "auto"),
                query.getOrDefault("tl", "en"));
        String page = "<html><body><div dir=\"ltr\" class=\"t0\">" + escape(text) + "</div></body></html>";
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Each word found in the source column (or any column for "auto") becomes the target column's word. */
    static String translate(String text, String source, String target) {
        int to = column(target);
        if (to < 0) {
            return text;
        }
        int from = column(source);
        StringBuilder out = new StringBuilder();
        for (String word : text.split("(?<=\\s)|(?=\\s)")) {
            out.append(lookUp(word, from, to));
        }
        return out.toString();
    }

    private static String lookUp(String word, int from, int to) {
        for (String[] row : GLOSSARY) {
            for (int c = 0; c < row.length; c++) {
                if ((from < 0 || from == c) && row[c].equalsIgnoreCase(word)) {
                    return row[to];
                }
            }
        }
        return word;
    }

    private static int column(String lang) {
        for (int i = 0; i < LANGS.length; i++) {
            if (LANGS[i].equalsIgnoreCase(lang) || LANGS[i].substring(0, 2).equalsIgnoreCase(lang)) {
                return i;
            }
        }
        return -1;
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).toLowerCase(Locale.ROOT),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
