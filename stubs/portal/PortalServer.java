/*
 * Stand-in for the portal server that the client talks to (the real one is not available).
 * A plain JDK HTTP server on 127.0.0.1; the emulator's JVM reaches it as its HTTP proxy
 * (http.proxyHost/http.proxyPort), so requests come with absolute URLs and are told apart by path:
 *   <base>xml-rpc and /rsssearch/xmlrpc  XML-RPC (methods of XmlRpcClient's table that the client calls)
 *   <base>chunk/<alias>                  chunked clip upload (command=login, command=file_info, POST chunks)
 *   path of string 43 + id               captcha PNG with the answer drawn in it
 *   <base>files/...                      clip files, clip and channel thumbnails it hands out
 *   paths of strings 429-432             the banner lookup (an ad service): always "0", no banner
 * <base> is the path of string 0. Data values come from the client's table src/main/resources/strings.txt.
 * Every call is checked: the signature headers (HMAC-SHA1 keyed with string 301 over method name +
 * timestamp, uid = string 302; fault 6 if wrong) and, when sent, the WSSE UsernameToken against the
 * stored password (fault 8 if wrong); methods that need a user answer fault 8 without one.
 * Passwords from registration and password change are DES/ECB/PKCS5 with key = SHA-1(string 301)[0..8].
 * Fault codes: 1 no such channel/item, 6 bad signature or not allowed, 8 not logged in or wrong
 * password, 20 login taken, 21 alias taken, 25 wrong captcha answer, 1002 item.getItems on an empty
 * channel, 99 unknown method or bad parameters. Empty lists give a count of 0 (the pagers turn it into 1001/1002).
 * Seeded user: demo / demo123 (see Store).
 *
 * Run: java portal.PortalServer [port]   (0 or nothing: a free port; prints the port)
 * Tests: int port = PortalServer.start(0); ... PortalServer.store() ...; PortalServer.stop();
 */
package portal;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class PortalServer {
    private static HttpServer server;
    private static ExecutorService pool;
    private static volatile Store store;
    private static final Map<Integer, String> STR = loadStrings();
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** Starts a server with a freshly seeded store on 127.0.0.1:port (0: a free port); returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        store = new Store();
        store.seed(S(313), S(332));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", PortalServer::handle);
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** What the server holds; synchronize on it while reading. */
    public static synchronized Store store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    /** Entry N of the client's string table. */
    static String S(int n) {
        String s = STR.get(n);
        return s == null ? "" : s;
    }

    private static Map<Integer, String> loadStrings() {
        Map<Integer, String> m = new HashMap<>();
        try (InputStream in = PortalServer.class.getResourceAsStream("/strings.txt") != null
                ? PortalServer.class.getResourceAsStream("/strings.txt") : new FileInputStream("src/main/resources/strings.txt")) {
            for (String line : new String(readAll(in), StandardCharsets.UTF_8).split("\r?\n")) {
                int eq = line.indexOf('=');
                if (eq > 0 && line.substring(0, eq).trim().matches("\\d+")) m.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1));
            }
        } catch (IOException e) {
            throw new IllegalStateException("strings.txt not found", e);
        }
        return m;
    }

    private static String path(int n) {
        return URI.create(S(n)).getPath();
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange x) throws IOException {
        try {
            URI u = x.getRequestURI();
            String p = u.getPath(), base = path(0);
            byte[] body = readAll(x.getRequestBody());
            if (p.equals(base + "xml-rpc") || p.endsWith("/rsssearch/xmlrpc")) {
                rpc(x, body);
            } else if (p.startsWith(path(43))) {
                String answer;
                synchronized (store) { answer = store.challenges.get(p.substring(path(43).length())); }
                if (answer == null) send(x, 404, "text/plain", "no such challenge".getBytes());
                else send(x, 200, "image/png", Store.picture(120, 40, answer.hashCode(), answer));
            } else if (p.startsWith(base + "chunk/")) {
                chunk(x, p.substring(base.length() + 6), u.getRawQuery(), body);
            } else if (p.startsWith(base + "files/")) {
                file(x, p.substring(base.length() + 6));
            } else if (p.startsWith(path(429)) || p.startsWith(path(430)) || p.startsWith(path(431)) || p.startsWith(path(432))) {
                send(x, 200, "text/plain", "0".getBytes());
            } else {
                send(x, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes());
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /** <base>files/<guid>.<ext> clip file, files/t-<guid>.png clip thumbnail, files/c-<alias>.png channel thumbnail. */
    private static void file(HttpExchange x, String name) throws IOException {
        byte[] b = null;
        String type = "image/png";
        synchronized (store) {
            String id = name.substring(2, Math.max(2, name.lastIndexOf('.')));
            if (name.startsWith("c-") && store.channels.containsKey(id)) {
                Store.Channel c = store.channels.get(id);
                b = c.thumbnail != null ? c.thumbnail : Store.picture(64, 64, c.alias.hashCode(), null);
            } else if (name.startsWith("t-") && store.clips.containsKey(id)) {
                b = store.clips.get(id).thumbnail;
            } else {
                Store.Clip c = store.clips.get(name.substring(0, Math.max(0, name.lastIndexOf('.'))));
                if (c != null) {
                    c.views++;
                    b = c.data;
                    type = c.type;
                }
            }
        }
        if (b == null) send(x, 404, "text/plain", "not found".getBytes());
        else send(x, 200, type, b);
    }

    // ---------------------------------------------------------------- chunked upload

    private static void chunk(HttpExchange x, String alias, String query, byte[] body) throws IOException {
        Headers h = x.getRequestHeaders();
        Map<String, String> q = new HashMap<>();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(kv.substring(0, eq), kv.substring(eq + 1)); // filename is raw Base64
        }
        synchronized (store) {
            String who = wsse(h.getFirst("X-WSSE"));
            Store.Channel ch = store.channels.get(alias);
            if (who == null) { send(x, 401, "text/plain", "authentication failed".getBytes()); return; }
            if (ch == null) { send(x, 404, "text/plain", "no such channel".getBytes()); return; }
            if (!ch.owner.equals(who)) { send(x, 403, "text/plain", "not your channel".getBytes()); return; }
            String key = who + "/" + alias;
            ByteArrayOutputStream up = store.uploads.computeIfAbsent(key, k -> new ByteArrayOutputStream());
            x.getResponseHeaders().set("range", "bytes=" + up.size() + "-");
            if ("login".equals(q.get("command"))) {
                x.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + Long.toHexString(store.random.nextLong()) + "; Path=/");
                send(x, 200, "text/plain", new byte[0]);
                return;
            }
            if (!"POST".equals(x.getRequestMethod())) { send(x, 200, "text/plain", new byte[0]); return; } // file_info
            Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(String.valueOf(h.getFirst("Content-Range")));
            if (!m.find()) { send(x, 400, "text/plain", "Content-Range missing".getBytes()); return; }
            long from = Long.parseLong(m.group(1)), total = Long.parseLong(m.group(3));
            if (from == 0) up.reset();
            if (from != up.size()) { send(x, 416, "text/plain", new byte[0]); return; }
            up.write(body);
            x.getResponseHeaders().set("range", "bytes=" + up.size() + "-");
            if (up.size() < total) { send(x, 200, "text/plain", new byte[0]); return; }
            Map<String, String> d = new HashMap<>();
            for (Matcher a = PARAM.matcher(String.valueOf(h.getFirst("Content-Disposition"))); a.find(); ) d.put(a.group(1), unb64(a.group(2)));
            String title = d.containsKey("itemtitle") ? d.get("itemtitle") : String.valueOf(d.get("filename"));
            String type = h.getFirst("Content-Type") == null ? "application/octet-stream" : h.getFirst("Content-Type");
            Store.Clip c = store.addClip(alias, title, type, up.toByteArray(), System.currentTimeMillis());
            c.description = d.containsKey("itemdescription") ? d.get("itemdescription") : "";
            c.tags = tags(d.get("itemtags"));
            store.uploads.remove(key);
            send(x, 201, "text/plain", c.guid.getBytes());
        }
    }

    /** Base64 text to a string; the client sends "null" for an empty field. */
    private static String unb64(String s) {
        return s.equals("null") ? "" : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    private static List<String> tags(Object o) {
        List<String> l = new ArrayList<>();
        if (o instanceof List) for (Object t : (List<?>) o) l.add(String.valueOf(t).trim());
        else if (o != null) for (String t : String.valueOf(o).split(Pattern.quote(S(345)))) if (!t.trim().isEmpty()) l.add(t.trim());
        return l;
    }

    // ---------------------------------------------------------------- authentication

    /** The login of a valid X-WSSE UsernameToken header, or null. */
    private static String wsse(String header) {
        if (header == null) return null;
        Map<String, String> t = new HashMap<>();
        for (Matcher m = PARAM.matcher(header); m.find(); ) t.put(m.group(1), m.group(2));
        Store.User u = store.users.get(t.get("Username"));
        if (u == null || t.get("Nonce") == null || t.get("PasswordDigest") == null) return null;
        try {
            String nonce = new String(Base64.getMimeDecoder().decode(t.get("Nonce")), StandardCharsets.UTF_8);
            byte[] d = MessageDigest.getInstance("SHA-1").digest((nonce + t.get("Created") + u.password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d).equals(t.get("PasswordDigest").trim()) ? u.login : null;
        } catch (Exception e) {
            return null;
        }
    }

    static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(S(301).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder b = new StringBuilder();
        for (byte v : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", v & 0xff));
        return b.toString();
    }

    /** Undoes the client's StringCipher: Base64 of DES/ECB/PKCS5 with key = SHA-1(string 301)[0..8]. */
    static String decrypt(String s) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(S(301).getBytes(StandardCharsets.UTF_8)), 8);
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw fault(99, "Cannot decrypt the password");
        }
    }

    // ---------------------------------------------------------------- XML-RPC

    static final class Fault extends RuntimeException {
        final int code;

        Fault(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    static Fault fault(int code, String text) {
        return new Fault(code, text);
    }

    private static void rpc(HttpExchange x, byte[] body) throws IOException {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse>");
        try {
            Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            String method = call.getElementsByTagName("methodName").item(0).getTextContent().trim();
            List<Object> params = new ArrayList<>();
            for (Node n = first(call, "params") == null ? null : first(call, "params").getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) params.add(value(first((Element) n, "value")));
            Headers h = x.getRequestHeaders();
            String sig = h.getFirst("pelvatia-signature"), ts = h.getFirst("pelvatia-timestamp");
            Object result;
            synchronized (store) {
                store.calls.add(method);
                if (sig == null || ts == null || !S(302).equals(h.getFirst("pelvatia-uid")) || !sig.equalsIgnoreCase(hmac(method + ts)))
                    throw fault(6, "Invalid application signature");
                String who = wsse(h.getFirst("X-WSSE"));
                if (who == null && h.getFirst("X-WSSE") != null) throw fault(8, "Wrong login or password");
                result = new Rpc(store, who, params).call(method);
            }
            b.append("<params><param>");
            write(b, result);
            b.append("</param></params>");
        } catch (Fault f) {
            b.append("<fault>");
            write(b, map("faultCode", f.code, "faultString", f.getMessage()));
            b.append("</fault>");
        } catch (Exception e) {
            e.printStackTrace();
            b.append("<fault>");
            write(b, map("faultCode", 99, "faultString", "Bad request: " + e));
            b.append("</fault>");
        }
        send(x, 200, "text/xml", b.append("</methodResponse>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Element first(Element e, String tag) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) return (Element) n;
        return null;
    }

    private static Object value(Element v) {
        Element t = first(v, null);
        if (t == null) return v.getTextContent();
        String s = t.getTextContent();
        switch (t.getTagName()) {
            case "int": case "i4": return Integer.valueOf(s.trim());
            case "boolean": return s.trim().equals("1") || s.trim().equalsIgnoreCase("true");
            case "double": return Double.valueOf(s.trim());
            case "base64": return Base64.getMimeDecoder().decode(s.trim());
            case "array": {
                List<Object> l = new ArrayList<>();
                Element data = first(t, "data");
                for (Node n = data == null ? null : data.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element) l.add(value((Element) n));
                return l;
            }
            case "struct": {
                Map<String, Object> m = new LinkedHashMap<>();
                for (Node n = t.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n instanceof Element) m.put(first((Element) n, "name").getTextContent(), value(first((Element) n, "value")));
                return m;
            }
            default: return s;
        }
    }

    private static void write(StringBuilder b, Object o) {
        b.append("<value>");
        if (o instanceof Integer) {
            b.append("<int>").append(o).append("</int>");
        } else if (o instanceof Boolean) {
            b.append("<boolean>").append((Boolean) o ? 1 : 0).append("</boolean>");
        } else if (o instanceof Date) {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            b.append("<dateTime.iso8601>").append(f.format((Date) o)).append("</dateTime.iso8601>");
        } else if (o instanceof byte[]) {
            b.append("<base64>").append(Base64.getEncoder().encodeToString((byte[]) o)).append("</base64>");
        } else if (o instanceof Map) {
            b.append("<struct>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (e.getValue() == null) continue;
                b.append("<member><name>").append(esc(String.valueOf(e.getKey()))).append("</name>");
                write(b, e.getValue());
                b.append("</member>");
            }
            b.append("</struct>");
        } else if (o instanceof Collection) {
            b.append("<array><data>");
            for (Object e : (Collection<?>) o) write(b, e);
            b.append("</data></array>");
        } else {
            b.append("<string>").append(esc(String.valueOf(o))).append("</string>");
        }
        b.append("</value>");
    }

    /** XML text with everything outside printable ASCII as character references. */
    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '&') b.append("&amp;");
            else if (c > 126 || c < 32 && c != '\n' && c != '\r' && c != '\t') {
                if (c >= 32) b.append("&#").append((int) c).append(';');
            } else b.append(c);
        }
        return b.toString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- the methods

    /** One call: the store, the caller's login (null when no WSSE token came) and the parameters. */
    private static final class Rpc {
        final Store st;
        final String who;
        final List<Object> p;
        final long now = System.currentTimeMillis();

        Rpc(Store st, String who, List<Object> p) {
            this.st = st;
            this.who = who;
            this.p = p;
        }

        String s(int i) {
            return String.valueOf(p.get(i));
        }

        int n(int i) {
            Object o = p.get(i);
            return o instanceof Integer ? (Integer) o : Integer.parseInt(String.valueOf(o).trim());
        }

        Store.User user() {
            if (who == null) throw fault(8, "Not logged in");
            return st.users.get(who);
        }

        Store.Channel channel(String alias) {
            Store.Channel c = st.channels.get(alias.trim());
            if (c == null) throw fault(1, "No such channel: " + alias);
            return c;
        }

        Store.Channel own(String alias) {
            Store.Channel c = channel(alias);
            if (!c.owner.equals(user().login)) throw fault(6, "Not the owner of " + alias);
            return c;
        }

        Store.Clip clip(String guid) {
            Store.Clip c = st.clips.get(guid.trim());
            if (c == null) throw fault(1, "No such item: " + guid);
            return c;
        }

        /** Items of a private channel (string 353): its owner only; of a members channel (363): also its subscribers. */
        Store.Channel readable(String alias) {
            Store.Channel c = channel(alias);
            boolean ok = !c.viewPermissions.equals(S(353)) && !c.viewPermissions.equals(S(363)) || c.owner.equals(who)
                    || c.viewPermissions.equals(S(363)) && who != null && st.users.get(who).subscriptions.contains(c.alias);
            if (!ok) throw fault(6, "Channel " + alias + " is not open to you");
            return c;
        }

        static <T> List<T> page(List<T> l, int off, int lim) {
            int from = Math.min(Math.max(off, 0), l.size());
            return new ArrayList<>(l.subList(from, lim < 0 ? l.size() : Math.min(l.size(), from + lim)));
        }

        /** Sorts by the client's sort tokens: strings 254 (recent), 255 (top rated), 256 (most viewed). */
        List<Store.Channel> sortChannels(List<Store.Channel> l, String sort) {
            Comparator<Store.Channel> c = sort.equals(S(255)) ? Comparator.comparingInt(st::rating)
                    : sort.equals(S(256)) ? Comparator.comparingInt(st::views) : Comparator.comparingLong(st::lastUpdate);
            l.sort(c.reversed().thenComparing(ch -> ch.title));
            return l;
        }

        List<Store.Clip> sortClips(List<Store.Clip> l, String sort) {
            Comparator<Store.Clip> c = sort.equals(S(255)) ? Comparator.comparingInt(Store::rating)
                    : sort.equals(S(256)) ? Comparator.comparingInt(cl -> cl.views) : Comparator.comparingLong(cl -> cl.published);
            l.sort(c.reversed().thenComparing(cl -> cl.title));
            return l;
        }

        List<Store.Channel> all() {
            return new ArrayList<>(st.channels.values());
        }

        List<Store.Channel> subscriptions() {
            List<Store.Channel> l = new ArrayList<>();
            for (String a : user().subscriptions) if (st.channels.containsKey(a)) l.add(st.channels.get(a));
            return sortChannels(l, S(254));
        }

        /** channel.get(NumberOf)Channels: "owner" = own channels, otherwise own and subscribed ones. */
        List<Store.Channel> mine(String filter) {
            List<Store.Channel> l = new ArrayList<>();
            for (Store.Channel c : st.channels.values())
                if (c.owner.equals(user().login) || !filter.equals("owner") && user().subscriptions.contains(c.alias)) l.add(c);
            return sortChannels(l, S(254));
        }

        /** Category token: string 346 (featured) = featured channels, "free" = not premium, else all. */
        List<Store.Channel> top(String cat, String sort) {
            List<Store.Channel> l = all();
            l.removeIf(c -> cat.equals(S(346)) ? !c.featured : cat.equals("free") && c.premium);
            return sortChannels(l, sort);
        }

        List<Store.Channel> byCategory(String id) {
            List<Store.Channel> l = all();
            l.removeIf(c -> !id.trim().equals(c.category));
            return sortChannels(l, S(254));
        }

        List<Store.Clip> items(String alias, String sort) {
            return sortClips(st.clipsOf(readable(alias).alias), sort);
        }

        List<Store.Comment> comments(String target, boolean onClip) {
            List<Store.Comment> l = new ArrayList<>();
            for (Store.Comment c : st.comments) if (c.onClip == onClip && c.target.equals(target)) l.add(0, c);
            return l;
        }

        long since(int seconds) {
            return seconds <= 0 ? Long.MIN_VALUE : now - seconds * 1000L;
        }

        boolean matches(String q, String... texts) {
            for (String t : texts) if (t != null && t.toLowerCase().contains(q.trim().toLowerCase())) return true;
            return false;
        }

        List<Object> search(String q, String type) {
            List<Object> l = new ArrayList<>();
            if (type.equals(S(387))) {
                for (Store.Clip c : sortClips(new ArrayList<>(st.clips.values()), S(254)))
                    if (matches(q, c.title, c.description, String.join(" ", c.tags))) l.add(item(c));
            } else {
                for (Store.Channel c : sortChannels(all(), S(254)))
                    if (matches(q, c.alias, c.title, c.description, String.join(" ", c.tags))) l.add(channel(c));
            }
            return l;
        }

        String url(String file) {
            try {
                return S(0) + "files/" + URLEncoder.encode(file, "UTF-8").replace("+", "%20");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        /** A channel struct: Keys' channel keys, and the same values under the channel* keys. */
        Map<String, Object> channel(Store.Channel c) {
            Map<String, Object> m = map("alias", c.alias, "title", c.title, "description", c.description,
                    "thumbnailUrl", url("c-" + c.alias + ".png"), "viewPermissions", c.viewPermissions,
                    "postPermissions", c.postPermissions, "viewCount", st.views(c), "rating100", st.rating(c));
            for (String k : new ArrayList<>(m.keySet()))
                m.put("channel" + Character.toUpperCase(k.charAt(0)) + k.substring(1), m.get(k));
            long last = st.lastUpdate(c);
            m.putAll(map("tags", c.tags, "owner", c.owner, "premium", c.premium, "lastUpdate", new Date(last),
                    "lastUpdateInterval", (int) ((now - last) / 1000), "name", c.title));
            return m;
        }

        /** An item struct with the plain keys, the item* keys of search hits and its channel's keys. */
        Map<String, Object> item(Store.Clip c) {
            Store.Channel ch = st.channels.get(c.channel);
            String ext = c.type.substring(c.type.indexOf('/') + 1).replace("3gpp", "3gp").replace("mpeg", "mp3");
            Map<String, Object> m = map("guid", c.guid, "title", c.title, "description", c.description,
                    "thumbnailUrl", url("t-" + c.guid + ".png"), "viewCount", c.views, "rating100", Store.rating(c));
            for (String k : new ArrayList<>(m.keySet()))
                m.put("item" + Character.toUpperCase(k.charAt(0)) + k.substring(1), m.get(k));
            m.putAll(map("enclosureUrl", url(c.guid + "." + ext), "enclosureLength", c.data.length, "type", c.type,
                    "age", (int) ((now - c.published) / 3600000L), "ratingAllowed", true, "tags", c.tags,
                    "publishDate", new Date(c.published), "channelAlias", ch.alias, "channelTitle", ch.title,
                    "channelViewPermissions", ch.viewPermissions));
            return m;
        }

        Map<String, Object> comment(Store.Comment c) {
            return map(c.onClip ? "itemGuid" : "channelAlias", c.target, "commentId", c.id, "publishDate", new Date(c.date),
                    "author", c.author, "message", c.message, "numberOfChildren", 0);
        }

        List<Object> channels(List<Store.Channel> l, int off, int lim) {
            List<Object> r = new ArrayList<>();
            for (Store.Channel c : page(l, off, lim)) r.add(channel(c));
            return r;
        }

        List<Object> items(List<Store.Clip> l, int off, int lim) {
            List<Object> r = new ArrayList<>();
            for (Store.Clip c : page(l, off, lim)) r.add(item(c));
            return r;
        }

        List<Object> comments(List<Store.Comment> l, int off, int lim) {
            List<Object> r = new ArrayList<>();
            for (Store.Comment c : page(l, off, lim)) r.add(comment(c));
            return r;
        }

        /** Takes the channel fields that a createChannel/updateChannel struct carries. */
        Store.Channel apply(Store.Channel c, Map<?, ?> s) {
            if (s.get("title") != null) c.title = String.valueOf(s.get("title"));
            if (s.get("description") != null) c.description = String.valueOf(s.get("description"));
            if (s.containsKey("tags")) c.tags = tags(s.get("tags"));
            if (s.get("viewPermissions") != null) c.viewPermissions = String.valueOf(s.get("viewPermissions"));
            if (s.get("postPermissions") != null) c.postPermissions = String.valueOf(s.get("postPermissions"));
            if (s.get("premium") != null) c.premium = Boolean.TRUE.equals(s.get("premium"));
            return c;
        }

        Store.Comment post(String target, boolean onClip) {
            return st.addComment(target, onClip, user().login, s(1), now);
        }

        Boolean share(String target, boolean onClip) {
            Store.Share sh = new Store.Share();
            sh.by = user().login; sh.target = target; sh.onClip = onClip; sh.url = s(1); sh.message = s(2);
            for (Object o : (List<?>) p.get(3)) sh.to.add(String.valueOf(o).trim());
            st.shares.add(sh);
            return true;
        }

        Object call(String method) {
            switch (method) {
                case "user.getChallenge": {
                    String id = st.newId("c" + Long.toHexString(st.random.nextLong() & 0xffffff) + "-");
                    st.challenges.put(id, String.format("%06d", st.random.nextInt(1000000)));
                    return id;
                }
                case "user.registerWithCAPTCHA": {
                    String login = s(0).trim(), answer = st.challenges.get(s(3).trim());
                    if (login.isEmpty() || st.users.containsKey(login)) throw fault(20, "The login " + login + " is taken");
                    if (answer == null || !answer.equalsIgnoreCase(s(4).trim())) throw fault(25, "Wrong CAPTCHA answer");
                    st.challenges.remove(s(3).trim());
                    st.addUser(login, decrypt(s(1)), s(2).trim());
                    return map("login", login, "email", s(2).trim());
                }
                case "user.getUserInfo":
                    return map("login", user().login, "email", user().email);
                case "user.changePassword": {
                    String fresh = decrypt(s(0));
                    if (!decrypt(s(1)).equals(user().password)) throw fault(8, "Wrong old password");
                    user().password = fresh;
                    return true;
                }
                case "channel.getUserChannels": {
                    List<Store.Channel> l = all();
                    l.removeIf(c -> !c.owner.equals(s(0).trim()));
                    return channels(l, n(2), n(3));
                }
                case "channel.createChannel": {
                    Map<?, ?> s = (Map<?, ?>) p.get(0);
                    String alias = String.valueOf(s.get("alias")).trim();
                    if (s.get("alias") == null || alias.isEmpty() || st.channels.containsKey(alias)) throw fault(21, "The alias " + alias + " is taken");
                    Store.Channel c = st.addChannel(alias, alias, user().login, S(313), S(332), now);
                    return channel(apply(c, s));
                }
                case "channel.updateChannel": {
                    Map<?, ?> s = (Map<?, ?>) p.get(0);
                    return channel(apply(own(String.valueOf(s.get("alias"))), s));
                }
                case "channel.uploadThumbnail": {
                    Store.Channel c = own(s(0));
                    byte[] b = (byte[]) p.get(1);
                    c.thumbnail = Store.thumb(b) != null ? Store.thumb(b) : b;
                    return channel(c);
                }
                case "channel.removeChannel": {
                    Store.Channel c = channel(s(0));
                    if (!c.owner.equals(user().login)) return false;
                    st.channels.remove(c.alias);
                    for (Store.Clip cl : st.clipsOf(c.alias)) st.clips.remove(cl.guid);
                    st.comments.removeIf(cm -> cm.onClip ? !st.clips.containsKey(cm.target) : cm.target.equals(c.alias));
                    for (Store.User u : st.users.values()) u.subscriptions.remove(c.alias);
                    return true;
                }
                case "channel.subscribe":
                    user().subscriptions.add(channel(s(0)).alias);
                    return true;
                case "channel.unsubscribe":
                    return user().subscriptions.remove(s(0).trim());
                case "channel.getNumberOfSubscriptions": return subscriptions().size();
                case "channel.getSubscriptions": return channels(subscriptions(), n(0), n(1));
                case "channel.getNumberOfChannels": return mine(s(0)).size();
                case "channel.getChannels": return channels(mine(s(0)), n(1), n(2));
                case "channel.getNumberOfTopChannels": return top(s(0), s(1)).size();
                case "channel.getTopChannels": return channels(top(s(0), s(1)), n(3), n(4));
                case "channel.getNumberOfPublicChannels": return top(s(0), S(254)).size();
                case "channel.getPublicChannels": return channels(top(s(0), s(1)), n(2), n(3));
                case "channel.getNumberOfChannelsByCategory": return byCategory(s(0)).size();
                case "channel.getChannelsByCategory": return channels(byCategory(s(0)), n(1), n(2));
                case "channel.getUpdatedSubscriptionsByInterval": {
                    List<Store.Channel> l = subscriptions();
                    l.removeIf(c -> st.lastUpdate(c) < since(n(0)));
                    return channels(l, n(1), n(2));
                }
                case "item.getUpdatedItemsByInterval": {
                    List<Store.Clip> l = new ArrayList<>();
                    for (Object a : (List<?>) p.get(0))
                        for (Store.Clip c : st.clipsOf(String.valueOf(a).trim())) if (c.published >= since(n(1))) l.add(c);
                    List<Object> r = new ArrayList<>();
                    for (Store.Clip c : page(sortClips(l, s(3)), n(4), n(5)))
                        r.add(map("name", c.channel, "item", item(c))); // the channel alias: the client copies it into the item for its share link
                    return r;
                }
                case "channel.getNumberOfComments": return comments(channel(s(0)).alias, false).size();
                case "channel.getComments": return comments(comments(channel(s(0)).alias, false), n(1), n(2));
                case "channel.postComment": return comment(post(channel(s(0)).alias, false));
                case "item.getNumberOfComments": return comments(clip(s(0)).guid, true).size();
                case "item.getComments": return comments(comments(clip(s(0)).guid, true), n(1), n(2));
                case "item.postComment": return comment(post(clip(s(0)).guid, true));
                case "channel.shareChannel": return share(channel(s(0)).alias, false);
                case "item.share": return share(clip(s(0)).guid, true);
                case "item.getNumberOfItems": return st.clipsOf(readable(s(0)).alias).size();
                case "item.getItems": {
                    List<Store.Clip> l = items(s(3), s(2));
                    if (l.isEmpty()) throw fault(1002, "The channel has no items");
                    return items(l, n(0), n(1));
                }
                case "item.getItem": return item(clip(s(0)));
                case "item.ratePercent":
                    clip(s(0)).ratings.put(user().login, Math.max(0, Math.min(100, n(1))));
                    return true;
                case "search.getCount": return search(s(0), s(1)).size();
                case "search.search": return page(search(s(0), s(1)), n(2), n(3));
                case "category.getCategories": {
                    List<Object> l = new ArrayList<>();
                    for (Map.Entry<String, String> e : st.categories.entrySet()) l.add(map("id", Integer.valueOf(e.getKey()), "title", e.getValue()));
                    return page(l, n(1), n(2));
                }
                default:
                    throw fault(99, "Unknown method " + method);
            }
        }
    }
}
