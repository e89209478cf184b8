/*
 * Stand-in for the portal server (not available): its data store, all in memory.
 * seed() makes four categories, four public channels of user "editor" with two clips each (a
 * generated PNG photo and a short WAV tone), a few comments and ratings, and the seeded user:
 *
 *     login "demo", password "demo123" (owns channel "demo", subscribes to "city-news" and
 *     "street-music")
 *
 * PortalServer answers every call from these collections; tests read them (synchronized on the
 * Store) to check what the client sent.
 */
package portal;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import javax.imageio.ImageIO;

public final class Store {
    public static final class User {
        public String login, password, email;
        public final Set<String> subscriptions = new LinkedHashSet<>();
    }

    public static final class Channel {
        public String alias, title, description = "", owner, viewPermissions, postPermissions, category;
        public List<String> tags = new ArrayList<>();
        public boolean premium, featured;
        public long created;
        /** Set by channel.uploadThumbnail (scaled to fit 64x64) or by the seed; null: a generated one is served. */
        public byte[] thumbnail;
    }

    public static final class Clip {
        public String guid, channel, title, description = "", type;
        public List<String> tags = new ArrayList<>();
        public byte[] data, thumbnail;
        public long published;
        public int views;
        /** login -> percent (0-100) */
        public final Map<String, Integer> ratings = new LinkedHashMap<>();
    }

    public static final class Comment {
        public int id;
        /** channel alias, or clip guid when onClip */
        public String target, author, message;
        public boolean onClip;
        public long date;
    }

    public static final class Share {
        public String by, target, url, message;
        public boolean onClip;
        public List<String> to = new ArrayList<>();
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Channel> channels = new LinkedHashMap<>();
    public final Map<String, Clip> clips = new LinkedHashMap<>();
    /** category id -> title */
    public final Map<String, String> categories = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Share> shares = new ArrayList<>();
    /** captcha challenge id -> answer */
    public final Map<String, String> challenges = new LinkedHashMap<>();
    /** "login/alias" -> bytes received so far of a chunked upload */
    public final Map<String, ByteArrayOutputStream> uploads = new LinkedHashMap<>();
    /** XML-RPC method names in the order they were called */
    public final List<String> calls = new ArrayList<>();
    private int nextId = 1;
    final Random random = new Random();

    String newId(String prefix) {
        return prefix + nextId++;
    }

    public List<Clip> clipsOf(String alias) {
        List<Clip> l = new ArrayList<>();
        for (Clip c : clips.values()) if (c.channel.equals(alias)) l.add(c);
        return l;
    }

    public static int rating(Clip c) {
        int s = 0;
        for (int r : c.ratings.values()) s += r;
        return c.ratings.isEmpty() ? 0 : s / c.ratings.size();
    }

    /** The mean rating of the channel's rated clips. */
    public int rating(Channel ch) {
        int s = 0, n = 0;
        for (Clip c : clipsOf(ch.alias)) if (!c.ratings.isEmpty()) { s += rating(c); n++; }
        return n == 0 ? 0 : s / n;
    }

    public int views(Channel ch) {
        int s = 0;
        for (Clip c : clipsOf(ch.alias)) s += c.views;
        return s;
    }

    public long lastUpdate(Channel ch) {
        long t = ch.created;
        for (Clip c : clipsOf(ch.alias)) t = Math.max(t, c.published);
        return t;
    }

    User addUser(String login, String password, String email) {
        User u = new User();
        u.login = login; u.password = password; u.email = email;
        users.put(login, u);
        return u;
    }

    Channel addChannel(String alias, String title, String owner, String view, String post, long created) {
        Channel c = new Channel();
        c.alias = alias; c.title = title; c.owner = owner; c.viewPermissions = view; c.postPermissions = post;
        c.created = created;
        channels.put(alias, c);
        return c;
    }

    Clip addClip(String channel, String title, String type, byte[] data, long published) {
        Clip c = new Clip();
        c.guid = newId("clip"); c.channel = channel; c.title = title; c.type = type; c.data = data;
        c.published = published;
        c.thumbnail = type.startsWith("image/") ? thumb(data) : null;
        if (c.thumbnail == null) c.thumbnail = picture(64, 48, title.hashCode(), null);
        clips.put(c.guid, c);
        return c;
    }

    Comment addComment(String target, boolean onClip, String author, String message, long date) {
        Comment c = new Comment();
        c.id = nextId++; c.target = target; c.onClip = onClip; c.author = author; c.message = message; c.date = date;
        comments.add(c);
        return c;
    }

    void seed(String publicView, String publicPost) {
        long now = System.currentTimeMillis(), hour = 3600000L;
        String[] cats = {"News", "Music", "Sports", "Travel"};
        for (int i = 0; i < cats.length; i++) categories.put(String.valueOf(i + 1), cats[i]);
        addUser("demo", "demo123", "demo@portal.example");
        addUser("editor", Long.toHexString(random.nextLong()), "editor@portal.example");
        String[][] seed = {
            {"city-news", "City news", "Short reports from around town."},
            {"street-music", "Street music", "Buskers and open-air sessions."},
            {"weekend-sports", "Weekend sports", "Amateur games filmed on weekends."},
            {"travel-notes", "Travel notes", "Pictures and sounds from the road."}};
        for (int i = 0; i < seed.length; i++) {
            Channel ch = addChannel(seed[i][0], seed[i][1], "editor", publicView, publicPost, now - (200 - i) * hour);
            ch.description = seed[i][2];
            ch.category = String.valueOf(i + 1);
            ch.featured = i < 2;
            ch.tags.add(cats[i].toLowerCase());
            ch.thumbnail = picture(64, 64, ch.alias.hashCode(), null);
            for (int j = 0; j < 2; j++) {
                String t = ch.title + (j == 0 ? " photo" : " sound");
                Clip c = j == 0 ? addClip(ch.alias, t, "image/png", picture(176, 132, t.hashCode(), null), now - (i * 7 + j + 1) * hour)
                        : addClip(ch.alias, t, "audio/wav", wav(220 * (i + 2)), now - (i * 7 + j + 3) * hour);
                c.description = "A " + (j == 0 ? "photo" : "sound clip") + " of " + ch.title.toLowerCase() + ".";
                c.tags.add(cats[i].toLowerCase());
                c.views = (i * 7 + j * 5) % 23 + 3;
                c.ratings.put("editor", 30 + (i * 17 + j * 29) % 70);
            }
            addComment(ch.alias, false, "editor", "Welcome to " + ch.title + ".", now - (150 - i) * hour);
        }
        Clip first = clipsOf("city-news").get(0);
        addComment(first.guid, true, "editor", "First picture of the series.", now - 20 * hour);
        Channel mine = addChannel("demo", "demo's channel", "demo", publicView, publicPost, now - 48 * hour);
        mine.description = "Clips of demo.";
        mine.thumbnail = picture(64, 64, 7, null);
        addClip("demo", "demo photo", "image/png", picture(176, 132, 11, null), now - 30 * hour).description = "A test picture.";
        users.get("demo").subscriptions.add("city-news");
        users.get("demo").subscriptions.add("street-music");
    }

    /** A PNG of w x h in a colour taken from seed, with text drawn large in it when not null. */
    static byte[] picture(int w, int h, int seed, String text) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = new Color(Color.HSBtoRGB((seed & 0xff) / 255f, 0.5f, 0.8f));
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.brighter());
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        if (text != null) {
            Random r = new Random(seed);
            g.setColor(Color.GRAY);
            g.setStroke(new BasicStroke(1));
            for (int i = 0; i < 6; i++) g.drawLine(r.nextInt(w), r.nextInt(h), r.nextInt(w), r.nextInt(h));
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h * 2 / 3));
            g.drawString(text, 6, h * 3 / 4);
        }
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The picture scaled to fit 64x64 as a PNG, or null when it cannot be read as a picture. */
    static byte[] thumb(byte[] data) {
        try {
            BufferedImage s = ImageIO.read(new ByteArrayInputStream(data));
            if (s == null) return null;
            double f = Math.min(64.0 / s.getWidth(), 64.0 / s.getHeight());
            int w = Math.max(1, (int) (s.getWidth() * f)), h = Math.max(1, (int) (s.getHeight() * f));
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.drawImage(s, 0, 0, w, h, null);
            g.dispose();
            return png(t);
        } catch (Exception e) {
            return null;
        }
    }

    /** One second of a tone as an 8 kHz, 8-bit mono WAV file. */
    static byte[] wav(int hz) {
        int n = 8000;
        byte[] b = new byte[44 + n];
        String[] tags = {"RIFF", "WAVE", "fmt ", "data"};
        int[] at = {0, 8, 12, 36};
        for (int i = 0; i < 4; i++) System.arraycopy(tags[i].getBytes(), 0, b, at[i], 4);
        int[][] ints = {{4, 36 + n, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 8000, 4}, {32, 1, 2}, {34, 8, 2}, {40, n, 4}};
        for (int[] v : ints) for (int k = 0; k < v[2]; k++) b[v[0] + k] = (byte) (v[1] >> (8 * k));
        for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000.0));
        return b;
    }
}
