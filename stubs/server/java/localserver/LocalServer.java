// Local stand-in server for the outside services the launcher calls (no machine here reaches the
// internet): the wallpaper API and its files, the collection catalogue, the jokes API,
// OpenWeatherMap current weather, the Firebase nodes "News" and "NeoThemes", and RSS feeds.
// Plain JDK (com.sun.net.httpserver), loopback only. It answers from the files under
// stubs/server/data/<host>/<path>: a file by its path, else <path>.json. A few paths choose the file
// by what the request carries: the weather by city (q), the catalogue by the form field "category",
// the jokes in turn. Ports: 8089 (http, host localhost), 80 (http, catalog.example) and 443
// (https, v2.jokeapi.dev and www.yahoo.com); the fixed hosts reach it through the hosts file
// stubs/server/hosts (-Djdk.net.hosts.file). The https key comes from the keystore the build makes
// with keytool (system property localserver.keystore, password "changeit").
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {

    private static final File DATA = new File(System.getProperty("localserver.data", "stubs/server/data"));
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final AtomicInteger jokes = new AtomicInteger();

    private LocalServer() {
    }

    /**
     * Starts the server once in this JVM (a system property marks it, seen from every Robolectric sandbox); later
     * calls do nothing. While another run on this machine holds the ports, it waits for them (up to 20 minutes).
     */
    public static synchronized void startOnce() {
        if (Boolean.getBoolean("localserver.started")) {
            return;
        }
        try {
            for (long waited = 0; !bind(); waited += 500) {
                if (waited == 0) {
                    System.out.println("LocalServer: ports 8089/80/443 in use by another run, waiting for them");
                } else if (waited > 20 * 60 * 1000) {
                    throw new IllegalStateException("LocalServer: ports 8089/80/443 stayed in use");
                }
                Thread.sleep(500);
            }
            System.setProperty("localserver.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("LocalServer cannot start", e);
        }
    }

    private static boolean bind() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer[] servers = new HttpServer[3];
        try {
            servers[0] = HttpServer.create(new InetSocketAddress(loopback, 8089), 0);
            servers[1] = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            servers[2] = secure;
        } catch (BindException e) {
            for (HttpServer server : servers) {
                if (server != null) {
                    server.stop(0);
                }
            }
            return false;
        }
        for (HttpServer server : servers) {
            server.createContext("/", LocalServer::handle);
            server.start();
        }
        return true;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("localserver.keystore", "target/localserver/server.p12"))) {
            keys.load(in, PASSWORD);
        }
        // Under Robolectric, which puts Conscrypt first, the JDK's own TLS fails (its EC groups are set up through
        // Conscrypt): the server then uses Conscrypt's TLS too.
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            File file = new File(new File(DATA, host), path);
            if (path.contains("..")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/data/2.5/weather")) {
                weather(exchange, file);
            } else if (path.equals("/apps/index.php/app/social_pk")) {
                File category = new File(file, field(body, "category") + ".json");
                sendJson(exchange, 200, category.isFile() ? read(category)
                        : "{\"error\":true,\"message\":\"No apps found in this category\",\"social_pakageid\":[]}");
            } else if (path.startsWith("/joke/")) {
                File[] all = file.listFiles();
                Arrays.sort(all);
                sendJson(exchange, 200, read(all[Math.floorMod(jokes.getAndIncrement(), all.length)]));
            } else if (path.startsWith("/wallpapers/api/") && !body.contains("\"myval\"")) {
                sendJson(exchange, 200, "{\"success\":false,\"msg\":\"missing key\"}");
            } else if (file.isFile()) {
                send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
            } else if (new File(file.getPath() + ".json").isFile()) {
                sendJson(exchange, 200, read(new File(file.getPath() + ".json")));
            } else if (path.startsWith("/firebase/")) {
                sendJson(exchange, 200, "null");
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Current weather by city (q), stored in metric; units=imperial or standard converts it as the real API does. */
    private static void weather(HttpExchange exchange, File folder) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String city = param(query, "q").toLowerCase(Locale.ROOT).trim();
        File file = new File(folder, city + ".json");
        if (city.isEmpty() || city.contains("/") || !file.isFile()) {
            sendJson(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        String units = param(query, "units");
        Matcher m = Pattern.compile("\"(temp|feels_like|temp_min|temp_max|speed)\":(-?[0-9.]+)").matcher(read(file));
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            double value = Double.parseDouble(m.group(2));
            boolean speed = m.group(1).equals("speed");
            if (units.equals("imperial")) {
                value = speed ? value * 2.23694 : value * 9 / 5 + 32;
            } else if (!units.equals("metric") && !speed) {
                value = value + 273.15;
            }
            m.appendReplacement(out, "\"" + m.group(1) + "\":" + Math.round(value * 100) / 100.0);
        }
        m.appendTail(out);
        sendJson(exchange, 200, out.toString());
    }

    private static String param(String query, String name) throws IOException {
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    /** A form field from a multipart/form-data body (or a url-encoded one). */
    private static String field(String body, String name) throws IOException {
        Matcher m = Pattern.compile("name=\"" + name + "\"[^\\n]*\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([^\\r\\n]*)").matcher(body);
        return m.find() ? m.group(1) : param(body, name);
    }

    private static String type(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".json")) {
            return "application/json; charset=UTF-8";
        }
        return "application/rss+xml; charset=UTF-8";
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
