// Stand-in for the app's servers (the hosts in stubs/server/hosts): answers on loopback ports 80 and 443 from
// replies held in memory or in files under stubs/server/data, and keeps what clients post.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request is kept (multipart forms parsed into parts). A path with a handler in routes is
 * answered by it; any other path with its reply: the one set in replies, else the file
 * data/&lt;path&gt;.json. Later endpoints add a file, or a route where the answer needs logic.
 */
public class StubServer {
    public static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));
    private static StubServer running = null;

    public final Map<String, HttpHandler> routes = new ConcurrentHashMap<String, HttpHandler>();
    public final Map<String, String> replies = new ConcurrentHashMap<String, String>();
    /** Every request, oldest first. */
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();

    {
        // Events: the event page and the cards' cover art, as files under pages/.
        HttpHandler page = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] bytes = Files.readAllBytes(new File(DIR, "pages" + path).toPath());
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        };
        routes.put("/events/page.html", page);
        routes.put("/events/cover.png", page);
    }

    /** A request as the server got it; parts holds the multipart form fields and files. */
    public static class Request {
        public String method, path, query;
        public final List<Part> parts = new ArrayList<Part>();

        public Part part(String name) {
            for (Part p : parts) {
                if (p.name.equals(name)) return p;
            }
            return null;
        }
    }

    public static class Part {
        public String name, fileName;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    // Gallery collage: a store template package, zipped from the folder data/store/files/c_2_heart.
    {
        routes.put("/store/files/c_2_heart.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
                for (File file : new File(DIR, "data/store/files/c_2_heart").listFiles()) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(file.getName()));
                    zip.write(java.nio.file.Files.readAllBytes(file.toPath()));
                }
                zip.close();
                exchange.sendResponseHeaders(200, bytes.size());
                exchange.getResponseBody().write(bytes.toByteArray());
            }
        });
    }

    // Camera stickers: sticker 1001's pack that sticker/list names, a zip of the bundle's
    // Scene/Config (1002's pack is not served: its download fails).
    {
        routes.put("/sticker/pack/1001.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
                zip.putNextEntry(new java.util.zip.ZipEntry("Scene/Config"));
                zip.write("{}".getBytes(StandardCharsets.UTF_8));
                zip.close();
                send(exchange, "application/zip", bytes.toByteArray());
            }
        });
    }

    /** Starts the server once in this process; when the ports are taken, the server there answers. */
    public static synchronized StubServer start() throws Exception {
        if (running != null) return running;
        running = new StubServer();
        running.addStoreRoutes();
        HttpHandler dispatch = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                running.dispatch(exchange);
            }
        };
        // Binds where the hosts file (-Djdk.net.hosts.file) sends the app's server names.
        InetAddress loopback = InetAddress.getByName("api.photoapp.example");
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", dispatch);
            https.start();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            http.createContext("/", dispatch);
            http.start();
        } catch (BindException e) {
            System.out.println("StubServer: ports 80/443 taken, using the server already there");
        }
        return running;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        FileInputStream in = new FileInputStream(new File(DIR, "stub.p12"));
        try {
            keys.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            request.path = exchange.getRequestURI().getPath();
            request.query = exchange.getRequestURI().getRawQuery();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
            }
            requests.add(request);
            HttpHandler handler = routes.get(request.path);
            if (handler != null) {
                handler.handle(exchange);
            } else {
                answer(exchange, reply(request.path));
            }
        } finally {
            exchange.close();
        }
    }

    /** The reply for a path: set in memory, else data/&lt;path&gt;.json, else null (404). */
    public String reply(String path) throws IOException {
        String reply = replies.get(path);
        if (reply != null) return reply;
        File file = new File(DIR, "data" + path + ".json");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(json == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            Matcher name = NAME.matcher(headers);
            part.name = name.find() ? name.group(1) : "";
            Matcher fileName = FILE_NAME.matcher(headers);
            part.fileName = fileName.find() ? fileName.group(1) : null;
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            request.parts.add(part);
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // Shop: the store's package list by category (data/store/ncrnau/store/packages.json, one
    // package a line), each listed package's zip (its folder with a few files) and thumbnail; a
    // package name that the list doesn't hold is refused (404).
    private void addStoreRoutes() {
        routes.put("/store/ncrnau/store/list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String category = query(exchange, "category");
                StringBuilder data = new StringBuilder();
                for (String line : reply("/store/ncrnau/store/packages").split("\n")) {
                    if (line.contains("\"eventname\"") && (category == null || line.contains("\"category\": " + category + ","))) {
                        data.append(data.length() == 0 ? "" : ",").append(line.trim().replaceAll(",$", ""));
                    }
                }
                answer(exchange, "{\"data\": [" + data + "]}");
            }
        });
        routes.put("/store/ncrnau/store/package", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = query(exchange, "name");
                if (name == null || !reply("/store/ncrnau/store/packages").contains("\"eventname\": \"" + name + "\"")) {
                    answer(exchange, null);
                    return;
                }
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes);
                // makeup: a package whose files data/store/ncrnau/store/package/<name>/ holds
                // (stored in the templates' file format) sends those
                File given = new File(DIR, "data/store/ncrnau/store/package/" + name);
                for (String file : given.isDirectory() ? given.list() : new String[]{"thumb.png", "string.json", "material_pack.json", "config.json", "1.png", "2.png"}) {
                    zip.putNextEntry(new java.util.zip.ZipEntry(name + "/" + file));
                    zip.write(given.isDirectory() ? Files.readAllBytes(new File(given, file).toPath())
                            : file.endsWith(".png") ? png() : ("{\"name\": \"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                // Gallery collage: a collage package also holds its template, its cells side by side.
                if (name.startsWith("collage_")) {
                    int cells = Integer.parseInt(name.split("_")[1]);
                    StringBuilder template = new StringBuilder();
                    for (int i = 0; i < cells; i++) {
                        template.append("cell ").append((float) i / cells).append(" 0 ").append((float) (i + 1) / cells).append(" 1\n");
                    }
                    zip.putNextEntry(new java.util.zip.ZipEntry(name + "/template"));
                    zip.write(template.toString().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
                zip.close();
                send(exchange, "application/zip", bytes.toByteArray());
            }
        });
        routes.put("/store/ncrnau/store/thumb", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "image/png", png());
            }
        });
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    private static byte[] png() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("StubServer: serving " + DIR.getAbsolutePath() + " on " + InetAddress.getByName("api.photoapp.example").getHostAddress() + ":80 and :443");
    }
}
