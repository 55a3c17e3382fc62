// Shared base of the stand-in servers in stubs/: the outside hosts that the code calls are
// pointed at this machine by stubs/hosts; one HTTP(S) server a port serves them all, handing each
// exchange to the handler registered for its Host header and the longest matching path prefix.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final Map<Integer, Map<String, HttpHandler>> ROUTES = new HashMap<>();

    private StubServer() {
    }

    /** Serves host:port/pathPrefix... with the handler; https ports use the stand-in certificate. */
    public static synchronized void route(String host, int port, boolean https, String pathPrefix,
            HttpHandler handler) throws Exception {
        Map<String, HttpHandler> routes = ROUTES.get(port);
        if (routes == null) {
            routes = new TreeMap<>((a, b) -> b.length() != a.length() ? b.length() - a.length() : a.compareTo(b));
            ROUTES.put(port, routes);
            start(port, https, routes);
        }
        routes.put(host + pathPrefix, handler);
    }

    private static void start(int port, boolean https, final Map<String, HttpHandler> routes) throws Exception {
        HttpServer server;
        if (https) {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(port), 0);
            KeyStore ks = KeyStore.getInstance("JKS");
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = s;
        } else {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        }
        server.createContext("/", exchange -> {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String key = host + exchange.getRequestURI().getPath();
            HttpHandler handler = null;
            synchronized (StubServer.class) {
                for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
                    if (key.startsWith(e.getKey())) {
                        handler = e.getValue();
                        break;
                    }
                }
            }
            try {
                if (handler == null) {
                    reply(exchange, 404, "text/plain", "no stand-in for " + key);
                } else {
                    handler.handle(exchange);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    /** The query string and a form-encoded body, as one map. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(body(exchange), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    public static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        reply(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
