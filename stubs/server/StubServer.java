/*
 * Stand-in for the app's web server (the PHP pages answering EUC-KR XML) and for its socket
 * server, neither of which can be had. Plain JDK 17, no dependencies.
 *
 * HTTP on 127.0.0.1:8080, socket server on 127.0.0.1:9000. Content (version fields, main,
 * side, category, media and live rows, push message, page titles) is read from
 * stubs/server/content.txt, relative to the working directory (the project's root).
 *
 * Run, from the project's root: java stubs/server/StubServer.java
 * Tests: StubServer.start() (once per JVM; daemon threads).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    static final Path DATA = Path.of("stubs/server/content.txt");
    static final Charset EUC_KR = Charset.forName("EUC-KR");
    static final String[] MEDIA_ATTRS = {"no", "title", "date", "image", "link", "link2", "type",
            "new", "member", "member_no", "open", "reply"};
    static final String[] IMAGES = {"top", "location", "login", "logout",
            "banner1", "banner2", "banner3", "banner4", "banner5"};

    private static StubServer instance;

    /** version.php fields; tests may change them, each request reads them anew. */
    public final Map<String, String> version = Collections.synchronizedMap(new LinkedHashMap<>());

    /** Paths answered with 503, as by a server that is down; tests may change them. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();

    /** Rows of content.txt by kind (main, side, cate1, media, live, push, page, ...). */
    final Map<String, List<Map<String, String>>> rows = new HashMap<>();

    final AtomicInteger nextMember = new AtomicInteger(1001);
    final AtomicInteger nextSocketUser = new AtomicInteger(1);
    final Map<String, String> guests = new ConcurrentHashMap<>();          // udid -> member_no
    final Map<String, Map<String, String>> members = new ConcurrentHashMap<>(); // user_id -> fields
    final List<Map<String, String>> replies = new ArrayList<>();            // guarded by itself
    final Map<String, String> pushSetting = new ConcurrentHashMap<>();     // udid -> push
    final Set<String> pushed = ConcurrentHashMap.newKeySet();              // udids given the message

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer s = new StubServer();
                s.load();
                s.listen();
                instance = s;
            } catch (Exception e) {
                throw new RuntimeException("stub server failed to start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubServer listening on http://127.0.0.1:8080 and socket 127.0.0.1:9000");
        Thread.currentThread().join();
    }

    /** Each line: kind|key=value|key=value... ; '#' lines and blank lines are skipped. */
    void load() throws Exception {
        for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) row.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
            }
            rows.computeIfAbsent(parts[0].trim(), k -> new ArrayList<>()).add(row);
        }
        version.putAll(list("version").get(0));
    }

    List<Map<String, String>> list(String kind) {
        return rows.getOrDefault(kind, List.of());
    }

    /** Starts both servers from a daemon thread so the threads they create are daemons too. */
    void listen() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        ServerSocket socket = new ServerSocket(9000, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread starter = new Thread(() -> {
            http.start();
            Thread acceptor = new Thread(() -> acceptLoop(socket), "stub-socket");
            acceptor.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    // ---------------------------------------------------------------- socket server

    void acceptLoop(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "stub-socket-conn");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                System.err.println("socket accept: " + e);
            }
        }
    }

    /** Sends command 1 with the next user number, then reads until the client closes. */
    void serve(Socket s) {
        try (s) {
            ByteBuffer packet = ByteBuffer.allocate(10);
            packet.put((byte) 0x02).put((byte) 1).putInt(4).putInt(nextSocketUser.getAndIncrement());
            OutputStream out = s.getOutputStream();
            out.write(packet.array());
            out.flush();
            InputStream in = s.getInputStream();
            byte[] buf = new byte[1024];
            while (in.read(buf) >= 0) { /* keep the connection until the client closes */ }
        } catch (Exception e) {
            // client went away
        }
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) {
        try {
            route(ex, ex.getRequestURI().getPath(), params(ex));
        } catch (Exception e) {
            System.err.println("request " + ex.getRequestURI() + ": " + e);
            try {
                send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    void route(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        if (down.contains(path)) {
            send(ex, 503, "text/plain; charset=utf-8", "down".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (path) {
            case "/version.php":
                synchronized (version) {
                    xml(ex, List.of(new LinkedHashMap<>(version)));
                }
                return;
            case "/main.php": xml(ex, media(list("main"))); return;
            case "/side.php": xml(ex, list("side")); return;
            case "/live.php": xml(ex, list("live")); return;
            case "/login_guest.php": loginGuest(ex, p); return;
            case "/push.php": push(ex, p); return;
            case "/member_insert.php": memberInsert(ex, p); return;
            case "/reply_insert.php": replyInsert(ex, p); return;
            case "/media.php": mediaList(ex, p); return;
            case "/login.php": login(ex, p); return;
            case "/setting.php":
                pushSetting.put(p.getOrDefault("udid", ""), p.getOrDefault("push", ""));
                xml(ex, List.of(Map.of("return", "1")));
                return;
            default:
        }
        if (path.matches("/cate\\d+\\.php") && rows.containsKey(path.substring(1, path.length() - 4))) {
            xml(ex, list(path.substring(1, path.length() - 4)));
        } else if (path.startsWith("/main/") && path.endsWith(".png")
                && List.of(IMAGES).contains(path.substring(6, path.length() - 4))) {
            send(ex, 200, "image/png", png(List.of(IMAGES).indexOf(path.substring(6, path.length() - 4))));
        } else if (page(path) != null) {
            String title = escape(page(path));
            String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1></body></html>\n";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    String page(String path) {
        for (Map<String, String> r : list("page")) if (path.equals(r.get("path"))) return r.get("title");
        return null;
    }

    void loginGuest(HttpExchange ex, Map<String, String> p) throws Exception {
        String no = guests.computeIfAbsent(p.getOrDefault("udid", ""),
                u -> String.valueOf(nextMember.getAndIncrement()));
        xml(ex, List.of(row("return", "1", "member_no", no, "member_name", "손님" + no,
                "member_level", "1", "location", "1")));
    }

    void push(HttpExchange ex, Map<String, String> p) throws Exception {
        boolean first = pushed.add(p.getOrDefault("udid", ""));
        String text = first ? list("push").get(0).get("message") : "goldsunday";
        send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void memberInsert(HttpExchange ex, Map<String, String> p) throws Exception {
        String result;
        String id = p.getOrDefault("user_id", "");
        if (id.isEmpty() || p.getOrDefault("user_pw", "").isEmpty()
                || p.getOrDefault("user_name", "").isEmpty() || p.getOrDefault("user_leader", "").isEmpty()) {
            result = "2";
        } else {
            synchronized (members) {
                result = members.containsKey(id) ? "3" : "1";
                if (result.equals("1")) {
                    Map<String, String> m = new HashMap<>(p);
                    m.put("member_no", String.valueOf(nextMember.getAndIncrement()));
                    members.put(id, m);
                }
            }
        }
        xml(ex, List.of(Map.of("return", result)));
    }

    void login(HttpExchange ex, Map<String, String> p) throws Exception {
        Map<String, String> m = members.get(p.getOrDefault("user_id", ""));
        if (m == null || !m.get("user_pw").equals(p.getOrDefault("user_pw", ""))) {
            xml(ex, List.of(Map.of("return", "0")));
        } else {
            xml(ex, List.of(row("return", "1", "member_no", m.get("member_no"), "member_name", m.get("user_name"),
                    "member_level", "1", "location", "1")));
        }
    }

    void replyInsert(HttpExchange ex, Map<String, String> p) throws Exception {
        String mediaNo = p.getOrDefault("media_no", "");
        boolean known = false;
        for (Map<String, String> r : list("media")) known |= mediaNo.equals(r.get("no"));
        for (Map<String, String> r : list("main")) known |= mediaNo.equals(r.get("no"));
        String result = "2";
        if (known && !p.getOrDefault("content", "").isEmpty()) {
            synchronized (replies) {
                replies.add(new HashMap<>(p));
            }
            result = "1";
        }
        xml(ex, List.of(Map.of("return", result)));
    }

    void mediaList(HttpExchange ex, Map<String, String> p) throws Exception {
        String no = p.getOrDefault("no", "");
        String keyword = p.getOrDefault("keyword", "");
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : list("media")) {
            boolean hit = keyword.isEmpty() ? no.equals(r.get("cate")) : r.getOrDefault("title", "").contains(keyword);
            if (hit) out.add(r);
        }
        xml(ex, media(out));
    }

    /** Media rows carry exactly MEDIA_ATTRS, "" where the data has none. */
    static List<Map<String, String>> media(List<Map<String, String>> in) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : in) {
            Map<String, String> m = new LinkedHashMap<>();
            for (String a : MEDIA_ATTRS) m.put(a, r.getOrDefault(a, ""));
            out.add(m);
        }
        return out;
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Query values are UTF-8, form bodies (POST) EUC-KR. */
    static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), EUC_KR, p);
        }
        return p;
    }

    static void parse(String s, Charset cs, Map<String, String> p) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), cs);
            if (!k.isEmpty()) p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), cs));
        }
    }

    static void xml(HttpExchange ex, List<Map<String, String>> list) throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<data>\n");
        for (Map<String, String> r : list) {
            sb.append("<local");
            r.forEach((k, v) -> sb.append(' ').append(k).append("=\"").append(escape(v)).append('"'));
            sb.append("/>\n");
        }
        sb.append("</data>\n");
        send(ex, 200, "text/xml; charset=euc-kr", sb.toString().getBytes(EUC_KR));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    static byte[] png(int index) throws Exception {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor(index / (float) IMAGES.length, 0.7f, 0.6f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
