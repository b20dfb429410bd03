/*
 * Stand-in for the social network's service and its upgrade server, which cannot be had here: one
 * HTTP server on loopback that answers every path that ApiClient and UpgradeChecker request. Its
 * state comes from seed.json beside this file and lives in memory: the login checks the email and
 * the password, every other call checks uid and verify, lists are computed from the state for
 * that user, and posts, replies, gifts and harvests change the state. A request that names the
 * real host in X-online-Host (the WAP gateway mode) is answered the same way.
 *
 * Usage: StandInServer PORT [MAINCLASS ARGS...] starts the server, then MAINCLASS (MicroEmulator).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer {

    /** ret values: 1 done; -1 wrong email or password; -2 wrong uid or verify; -3 not now; -4 no such thing; -7 no garden or ranch. */
    private static final int OK = 1, REFUSED = -1, UNVERIFIED = -2, NOT_NOW = -3, NOT_FOUND = -4, NO_FARM = -7;

    /**
     * The one server on the loopback address; its single context "/" sends every path to handle.
     */
    private final HttpServer server;

    /**
     * The whole state parsed from seed.json: users, feed, messages, threads, sysmsgs, birthdays,
     * gardens, ranches and suites. Every call reads or changes this object in place, and nothing
     * writes it back, so a new server starts again from the seed.
     */
    private final JSONObject state;

    /**
     * Bodies of photo posts keyed by their generated id and served back under /photos/ID; like the
     * state, they live only as long as this server.
     */
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();

    /**
     * One counter shared by every prefix, so ids never repeat across kinds: newId("p") gives
     * "pn1", then newId("m") gives "mn2".
     */
    private int nextId = 1;

    /**
     * Returns once the server is listening; with port 0 the system picks a free port, which port()
     * then reports.
     */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    private StandInServer(int port) throws IOException {
        // The seed is parsed before the server is created, so a malformed seed.json fails
        // construction and no port is bound.
        try (InputStream seed = StandInServer.class.getResourceAsStream("seed.json")) {
            state = new JSONObject(new String(readAll(seed), "UTF-8"));
        }
        // A backlog of 0 lets HttpServer use the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * args[0] is the port. Any further arguments name a class whose static main runs on this
     * thread after the server is up, with the remaining arguments: "8080 X a b" calls X.main({"a",
     * "b"}).
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(Integer.parseInt(args[0]));
        System.out.println("stand-in server at " + server.base());
        if (args.length > 1) {
            // The cast to Object passes the array as the single argument of main instead of
            // spreading it as varargs.
            Class.forName(args[1]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
        }
    }

    /**
     * Copies to the end of the stream in 4096-byte chunks; closing the stream is left to the
     * caller.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * "a=1&b=x%20y" gives {a=1, b=x y}. Pairs without '=' or with an empty name are dropped, a
     * later duplicate key overwrites an earlier one, only values are URL-decoded, and null text
     * gives an empty map.
     */
    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    /**
     * A zero-length body is announced as -1, which HttpServer takes as no body at all; the stream
     * is still closed so that the exchange ends.
     */
    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Query parameters are read first and a form-encoded body is merged over them, so a body field
     * wins over a query field of the same name.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(form(new String(body, "UTF-8")));
            }
            // Links in answers start from X-online-Host when a WAP gateway sent it, else from
            // Host, so they point back to the host the client asked for.
            String host = exchange.getRequestHeaders().getFirst("X-online-Host");
            String base = "http://" + (host != null ? host : exchange.getRequestHeaders().getFirst("Host"));
            // Every request runs under this one lock, so calls that read and change the shared
            // JSON never interleave.
            synchronized (this) {
                if (path.startsWith("/icon/") || path.startsWith("/photos/")) {
                    sendImage(exchange, path);
                } else if (path.equals("/upgrade") || path.startsWith("/suites/")) {
                    upgrade(exchange, path, q, base);
                } else {
                    // api gives null only for a path it does not know.
                    JSONObject answer = api(path, q, body, base);
                    if (answer == null) {
                        send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                    } else {
                        send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes("UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a lookup of a key the state lacks, is printed and answered
            // as a 500 carrying the exception's text.
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    // ---- state

    private JSONObject find(String list, String key, String value) {
        // Linear scan of the named top-level array; the first item whose field, read with
        // optString, equals value is returned, or null when none does.
        JSONArray items = state.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject user(String uid) {
        return find("users", "uid", uid);
    }

    /**
     * Minute precision, in the server's default time zone.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * Prefixes in use: r feed items, p photos, m message threads, y system messages, k comments, c
     * comment threads.
     */
    private String newId(String prefix) {
        return prefix + "n" + nextId++;
    }

    /**
     * Every answer starts from this; a null uid becomes "" so the key is always present.
     */
    private static JSONObject ret(int ret, String uid) {
        return new JSONObject().put("ret", ret).put("uid", uid == null ? "" : uid);
    }

    /**
     * Served by sendImage, which draws the icon from that user's realname.
     */
    private static String logo(String base, String uid) {
        return base + "/icon/" + uid + ".png";
    }

    /**
     * Looks only at this user's own friends list, so the relation is checked one way.
     */
    private static boolean friends(JSONObject user, String uid) {
        return user.getJSONArray("friends").toList().contains(uid);
    }

    /** Adds fuid, fname and flogo of the user uid to o (and more keys with the given suffix). */
    private JSONObject person(JSONObject o, String uid, String base, String suffix) {
        // With suffix "" flogo is added too; with "_last" only fuid_last and fname_last are added.
        // An unknown uid still gets a logo link, with an empty fname.
        JSONObject u = user(uid);
        o.put("fuid" + suffix, uid).put("fname" + suffix, u == null ? "" : u.getString("realname"));
        return suffix.length() == 0 ? o.put("flogo", logo(base, uid)) : o;
    }

    /**
     * Appends to the end of feed, so the feed stays in creation order and home reads it backwards
     * for newest first. The item is returned so callers can add fields such as thumbnail.
     */
    private JSONObject addFeed(String uid, int ntype, String intro) {
        JSONObject item = new JSONObject().put("id", newId("r")).put("uid", uid).put("ntype", ntype).put("intro", intro).put("ctime", now());
        state.getJSONArray("feed").put(item);
        return item;
    }

    /**
     * The n parameter caps list lengths; when it is missing or not a number, parseInt throws and
     * the cap is 10. A negative n leaves the lists empty.
     */
    private static int count(Map<String, String> q) {
        try {
            return Integer.parseInt(q.get("n"));
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    // ---- the service's calls

    private JSONObject api(String path, Map<String, String> q, byte[] body, String base) {
        // Needs no login: it counts users holding a verify, that is, those logged in since the
        // start or given one by the seed.
        if (path.equals("/check/online.php")) {
            int online = 0;
            for (Object u : state.getJSONArray("users")) {
                online += ((JSONObject) u).has("verify") ? 1 : 0;
            }
            return ret(OK, "").put("online", online);
        }
        // Only a forced login checks the password. It issues fresh verify and wapverify tokens
        // (random UUIDs without dashes) that replace any earlier ones, so the tokens of a previous
        // session stop passing the check below.
        if (path.equals("/login/login.php") && "force".equals(q.get("login"))) {
            JSONObject u = find("users", "email", String.valueOf(q.get("email")));
            if (u == null || !u.getString("password").equals(q.get("password"))) {
                return ret(REFUSED, "");
            }
            u.put("verify", UUID.randomUUID().toString().replace("-", "")).put("wapverify", UUID.randomUUID().toString().replace("-", ""));
            return ret(OK, u.getString("uid")).put("verify", u.get("verify")).put("wapverify", u.get("wapverify"));
        }
        String uid = q.get("uid");
        JSONObject u = user(uid);
        // Every other path, a login without force among them, needs a known uid and the stored
        // verify. Otherwise it gets -2 before the path is looked at, so an unverified client
        // asking for an unknown path gets -2, not 404.
        if (u == null || !u.has("verify") || !u.getString("verify").equals(q.get("verify"))) {
            return ret(UNVERIFIED, uid).put("retdesc", "Please log in again");
        }
        switch (path) {
        case "/login/login.php":
            // Echoes the current tokens without renewing them.
            return ret(OK, uid).put("verify", u.get("verify")).put("wapverify", u.get("wapverify"));
        case "/home/index.php":
            return home(u, base);
        case "/home/update_status.php":
            // A status update is stored as the note and also goes into the feed with ntype 3, so
            // friends see it on their home.
            u.put("note", q.get("state")).put("notetime", now());
            addFeed(uid, 3, q.get("state"));
            return ret(OK, uid);
        case "/record/post.php":
            addFeed(uid, 1, q.get("reccont"));
            return ret(OK, uid);
        case "/photo/post.php":
            // The whole request body becomes the photo's bytes, so its title has to come from the
            // query string; the feed item links to the photo under /photos/.
            String id = newId("p");
            photos.put(id, body);
            addFeed(uid, 2, q.get("title")).put("thumbnail", base + "/photos/" + id);
            return ret(OK, uid);
        case "/msg/index.php":
            return notices(u);
        case "/msg/inbox2.php":
            return inbox(uid, count(q), base);
        case "/msg/view.php":
            return messageView(uid, q.get("mid"), count(q), base);
        case "/msg/post.php":
            return postMessage(uid, q);
        case "/msg/sys.php":
            return systemMessages(uid, count(q));
        case "/msg/birthday.php":
            return birthdays(uid, count(q), base);
        case "/msg/send_gift.php":
            return sendGift(u, q);
        // The four lists pair a kind, "item" or "user", with whether the user owns the thread
        // (true) or only commented on someone else's (false).
        case "/comment/index.php":
            return threads(uid, "item", true, count(q), base);
        case "/comment/send.php":
            return threads(uid, "item", false, count(q), base);
        case "/comment/uindex.php":
            return threads(uid, "user", true, count(q), base);
        case "/comment/usend.php":
            return threads(uid, "user", false, count(q), base);
        // All four views show the same thread; which list it was opened from makes no difference.
        case "/comment/index_view.php":
        case "/comment/send_view.php":
        case "/comment/uindex_view.php":
        case "/comment/usend_view.php":
            return threadView(uid, q.get("thread_cid"), count(q), base);
        case "/comment/reply.php":
            // A reply goes only to an existing thread; an unknown thread_cid gives -4 from
            // comment.
            return comment(uid, find("threads", "thread_cid", String.valueOf(q.get("thread_cid"))), q.get("replycont"));
        case "/comment/post.php":
            return postComment(uid, q);
        case "/house/garden/getfriendmature.php":
            return farmFriends(u, "gardens", count(q), base);
        case "/house/ranch/getfriendproduct2.php":
            return farmFriends(u, "ranches", count(q), base);
        case "/house/garden/index.php":
            return farm(u, "gardens", q.get("fuid"), base);
        case "/house/ranch/index.php":
            return farm(u, "ranches", q.get("fuid"), base);
        case "/house/garden/havest.php":
            return harvestCrop(u, q);
        case "/house/ranch/havest.php":
        case "/house/ranch/product.php":
            return harvestRanch(u, q, path.endsWith("product.php"));
        default:
            // handle turns null into a 404.
            return null;
        }
    }

    /** The user's own note, and the news of each friend who has any, newest first. */
    private JSONObject home(JSONObject u, String base) {
        // For each friend in list order, gathers that friend's feed items newest first by walking
        // the feed backwards, copying only id, ntype, intro, ctime and thumbnail. The JSONObject
        // constructor that takes names skips those an item lacks.
        JSONArray news = new JSONArray();
        JSONArray feed = state.getJSONArray("feed");
        for (Object friend : u.getJSONArray("friends")) {
            JSONArray items = new JSONArray();
            for (int i = feed.length() - 1; i >= 0; i--) {
                JSONObject item = feed.getJSONObject(i);
                if (item.getString("uid").equals(friend)) {
                    items.put(new JSONObject(item, "id", "ntype", "intro", "ctime", "thumbnail"));
                }
            }
            // Friends with no items are left out, so n counts friends with news, not items:
            // friends [a, b] with feed items only by a give n 1.
            if (items.length() > 0) {
                news.put(person(new JSONObject(), (String) friend, base, "").put("items", items));
            }
        }
        JSONObject answer = ret(OK, u.getString("uid")).put("realname", u.get("realname")).put("note", u.get("note"))
                .put("logo", logo(base, u.getString("uid"))).put("n", news.length()).put("news", news);
        // notetime exists only once the user has updated a status or the seed set it.
        return u.has("notetime") ? answer.put("notetime", u.get("notetime")) : answer;
    }

    private JSONObject notices(JSONObject u) {
        String uid = u.getString("uid");
        // Five counters in a fixed order, reported as mtype 1 to 5, so n is always 5: unread
        // private messages, unread comments on the user's item threads, the same for user threads,
        // all system messages addressed to the user, and birthdays whose present is not yet sent.
        int messages = 0, comments = 0, userComments = 0, system = 0, birthdays = 0;
        for (Object m : state.getJSONArray("messages")) {
            // optInt gives 0 when this user has no unread entry in a thread.
            messages += ((JSONObject) m).getJSONObject("unread").optInt(uid);
        }
        for (Object o : state.getJSONArray("threads")) {
            JSONObject t = (JSONObject) o;
            if (t.getString("owner").equals(uid)) {
                if (t.getString("kind").equals("item")) {
                    comments += t.getInt("unread");
                } else {
                    userComments += t.getInt("unread");
                }
            }
        }
        for (Object s : state.getJSONArray("sysmsgs")) {
            system += ((JSONObject) s).getString("uid").equals(uid) ? 1 : 0;
        }
        for (Object b : state.getJSONArray("birthdays")) {
            birthdays += ((JSONObject) b).getString("uid").equals(uid) && ((JSONObject) b).getInt("presentSent") == 0 ? 1 : 0;
        }
        int[] counts = { messages, comments, userComments, system, birthdays };
        JSONArray list = new JSONArray();
        for (int i = 0; i < counts.length; i++) {
            list.put(new JSONObject().put("mtype", i + 1).put("n", counts[i]));
        }
        return ret(OK, uid).put("n", list.length()).put("notices", list);
    }

    /**
     * Values of key (fuid or fname) for every member except uid, in member order; they are built
     * through person, so fname comes from the users list.
     */
    private JSONArray others(JSONObject thread, String uid, String key, String base) {
        JSONArray values = new JSONArray();
        for (Object member : thread.getJSONArray("uids")) {
            if (!member.equals(uid)) {
                values.put(person(new JSONObject(), (String) member, base, "").get(key));
            }
        }
        return values;
    }

    /**
     * Threads that include uid, in stored order and up to n. Each entry is headed by the writer of
     * the latest message and carries that message's text and time, the thread's message count and
     * this user's unread count. Listing clears nothing; messageView does.
     */
    private JSONObject inbox(String uid, int n, String base) {
        JSONArray list = new JSONArray();
        for (Object o : state.getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            if (list.length() < n && m.getJSONArray("uids").toList().contains(uid)) {
                JSONArray msgs = m.getJSONArray("msgs");
                // The threads that postMessage creates always hold a message, since it appends one
                // right after making the thread.
                JSONObject last = msgs.getJSONObject(msgs.length() - 1);
                list.put(person(new JSONObject(), last.getString("fuid"), base, "").put("fuids", others(m, uid, "fuid", base))
                        .put("fnames", others(m, uid, "fname", base)).put("mid", m.get("mid")).put("msgnum", msgs.length())
                        .put("unread", m.getJSONObject("unread").optInt(uid)).put("mtype", 1)
                        .put("abscont", last.get("abscont")).put("ctime", last.get("ctime")));
            }
        }
        return ret(OK, uid).put("n", list.length()).put("msgs", list);
    }

    private JSONObject messageView(String uid, String mid, int n, String base) {
        JSONObject m = find("messages", "mid", String.valueOf(mid));
        // Only members may view a thread. Viewing sets their unread to 0 and returns the last n
        // messages in order: 12 messages with n 10 give indexes 2 to 11.
        if (m == null || !m.getJSONArray("uids").toList().contains(uid)) {
            return ret(NOT_FOUND, uid);
        }
        m.getJSONObject("unread").put(uid, 0);
        JSONArray msgs = m.getJSONArray("msgs");
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, msgs.length() - n); i < msgs.length(); i++) {
            JSONObject msg = msgs.getJSONObject(i);
            list.put(person(new JSONObject(), msg.getString("fuid"), base, "").put("mid", mid).put("abscont", msg.get("abscont")).put("ctime", msg.get("ctime")));
        }
        JSONArray fuids = others(m, uid, "fuid", base);
        // usernum counts the members other than the viewer.
        return ret(OK, uid).put("n", list.length()).put("msgnum", msgs.length()).put("mid", mid).put("fuids", fuids)
                .put("fnames", others(m, uid, "fname", base)).put("usernum", fuids.length()).put("msgs", list);
    }

    /** Adds the message to the thread mid, or starts a thread with the recipients uids. */
    private JSONObject postMessage(String uid, Map<String, String> q) {
        // If mid names a thread the sender is in, the message is appended to it. Otherwise a new
        // thread is made from the sender plus each comma-separated uid in uids that exists and is
        // not the sender. When no recipient qualifies the thread would have fewer than two
        // members, and the answer is -4.
        JSONObject m = find("messages", "mid", String.valueOf(q.get("mid")));
        if (m == null || !m.getJSONArray("uids").toList().contains(uid)) {
            JSONArray uids = new JSONArray().put(uid);
            for (String to : String.valueOf(q.get("uids")).split(",")) {
                if (user(to) != null && !to.equals(uid)) {
                    uids.put(to);
                }
            }
            if (uids.length() < 2) {
                return ret(NOT_FOUND, uid);
            }
            m = new JSONObject().put("mid", newId("m")).put("uids", uids).put("unread", new JSONObject()).put("msgs", new JSONArray());
            state.getJSONArray("messages").put(m);
        }
        m.getJSONArray("msgs").put(new JSONObject().put("fuid", uid).put("abscont", q.get("msgcont")).put("ctime", now()));
        for (Object member : m.getJSONArray("uids")) {
            if (!member.equals(uid)) {
                // increment starts a missing key at 1, so a member with no entry yet gets one.
                m.getJSONObject("unread").increment((String) member);
            }
        }
        return ret(OK, uid);
    }

    private JSONObject systemMessages(String uid, int n) {
        // Up to n system messages addressed to uid, oldest first, with only the listed fields
        // copied. Listing them removes none, so notices keeps counting them.
        JSONArray list = new JSONArray();
        for (Object o : state.getJSONArray("sysmsgs")) {
            if (list.length() < n && ((JSONObject) o).getString("uid").equals(uid)) {
                list.put(new JSONObject((JSONObject) o, "appid", "content", "smid", "action", "ctime"));
            }
        }
        return ret(OK, uid).put("n", list.length()).put("sysmsgs", list);
    }

    private JSONObject birthdays(String uid, int n, String base) {
        // The birthday friend's fuid, fname and flogo are added to each entry; the answer reuses
        // the key sysmsgs.
        JSONArray list = new JSONArray();
        for (Object o : state.getJSONArray("birthdays")) {
            JSONObject b = (JSONObject) o;
            if (list.length() < n && b.getString("uid").equals(uid)) {
                list.put(person(new JSONObject(b, "smid", "bday", "description", "presentSent", "ctime"), b.getString("fuid"), base, ""));
            }
        }
        return ret(OK, uid).put("n", list.length()).put("sysmsgs", list);
    }

    /** Marks the birthday's present as sent and tells the friend in a system message. */
    private JSONObject sendGift(JSONObject u, Map<String, String> q) {
        String uid = u.getString("uid");
        JSONObject b = find("birthdays", "smid", String.valueOf(q.get("smid")));
        // The birthday must be the user's and its fuid must equal the posted fuid, else -4; once a
        // present has been sent, another attempt gets -3.
        if (b == null || !b.getString("uid").equals(uid) || !b.getString("fuid").equals(q.get("fuid"))) {
            return ret(NOT_FOUND, uid);
        }
        if (b.getInt("presentSent") != 0) {
            return ret(NOT_NOW, uid);
        }
        b.put("presentSent", 1);
        // The friend then finds a "gift" system message with the content "Realname: msg" in their
        // notices and sysmsgs.
        state.getJSONArray("sysmsgs").put(new JSONObject().put("smid", newId("y")).put("uid", q.get("fuid")).put("appid", "gift")
                .put("content", u.getString("realname") + ": " + q.get("msg")).put("action", 0).put("ctime", now()));
        return ret(OK, uid);
    }

    // ---- comments

    private static boolean commented(JSONObject thread, String uid) {
        // True when any comment in the thread was written by uid.
        for (Object c : thread.getJSONArray("comments")) {
            if (((JSONObject) c).getString("fuid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** Threads of one kind that the user owns (own) or has commented on without owning them. */
    private JSONObject threads(String uid, String kind, boolean own, int n, String base) {
        JSONArray list = new JSONArray();
        for (Object o : state.getJSONArray("threads")) {
            JSONObject t = (JSONObject) o;
            boolean mine = t.getString("owner").equals(uid);
            JSONArray comments = t.getJSONArray("comments");
            // Stops adding once n entries are in and skips other kinds. With own, only the user's
            // threads are kept; without it, only others' threads that the user has commented on.
            // Threads with no comments are skipped: own false and a thread owned by a with one
            // comment by the user keeps that thread.
            if (list.length() >= n || !t.getString("kind").equals(kind) || (own ? !mine : mine || !commented(t, uid)) || comments.length() == 0) {
                continue;
            }
            JSONObject first = comments.getJSONObject(0), last = comments.getJSONObject(comments.length() - 1);
            // The head fields come from the first comment, the _last fields from the latest;
            // unread is reported to the owner only.
            JSONObject entry = person(new JSONObject(t, "appid", "title", "thread_cid", "mtype"), first.getString("fuid"), base, "")
                    .put("cnum", comments.length()).put("unread", mine ? t.getInt("unread") : 0)
                    .put("abscont", first.get("abscont")).put("ctime", first.get("ctime"))
                    .put("abscont_last", last.get("abscont")).put("ctime_last", last.get("ctime"));
            person(entry, last.getString("fuid"), base, "_last");
            // Lists of the user's own threads always carry a thumbnail key, possibly empty; lists
            // of others' threads carry it only when it has text.
            if (own || t.optString("thumbnail").length() > 0) {
                entry.put("thumbnail", t.optString("thumbnail"));
            }
            list.put(entry);
        }
        return ret(OK, uid).put("n", list.length()).put("comments", list);
    }

    private JSONObject threadView(String uid, String threadCid, int n, String base) {
        JSONObject t = find("threads", "thread_cid", String.valueOf(threadCid));
        // The owner or any commenter may view, but only the owner's view clears unread.
        if (t == null || !(t.getString("owner").equals(uid) || commented(t, uid))) {
            return ret(NOT_FOUND, uid);
        }
        if (t.getString("owner").equals(uid)) {
            t.put("unread", 0);
        }
        JSONArray comments = t.getJSONArray("comments");
        JSONArray list = new JSONArray();
        // Returns the last n comments: 15 comments with n 10 give the last ten, and the answer
        // then gets more 1 because older ones were left out.
        for (int i = Math.max(0, comments.length() - n); i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            list.put(person(new JSONObject(c, "cid", "abscont", "ctime"), c.getString("fuid"), base, ""));
        }
        // flogo is the thread owner's icon, not a commenter's.
        JSONObject answer = ret(OK, uid).put("n", list.length()).put("thread_cid", threadCid).put("mtype", t.get("mtype"))
                .put("flogo", logo(base, t.getString("owner"))).put("cnum", comments.length()).put("appid", t.get("appid"))
                .put("title", t.get("title")).put("comments", list);
        return comments.length() > n ? answer.put("more", 1) : answer;
    }

    /** Adds a comment by uid to the thread; the owner gets it as unread. */
    private JSONObject comment(String uid, JSONObject thread, String content) {
        // A comment by the owner on their own thread leaves unread alone; any other comment adds
        // 1.
        if (thread == null) {
            return ret(NOT_FOUND, uid);
        }
        thread.getJSONArray("comments").put(new JSONObject().put("cid", newId("k")).put("fuid", uid).put("abscont", content).put("ctime", now()));
        if (!thread.getString("owner").equals(uid)) {
            thread.increment("unread");
        }
        return ret(OK, uid);
    }

    /** A comment on the item id of the user ouid, or on that user when type is 0; the first one starts the thread. */
    private JSONObject postComment(String uid, Map<String, String> q) {
        // type must parse as an integer, else -4. The owner ouid must exist, and for a non-zero
        // type the feed item id must exist and belong to ouid.
        String id = String.valueOf(q.get("id")), ouid = String.valueOf(q.get("ouid"));
        JSONObject owner = user(ouid);
        JSONObject item = find("feed", "id", id);
        int type;
        try {
            type = Integer.parseInt(q.get("type"));
        } catch (NumberFormatException e) {
            return ret(NOT_FOUND, uid);
        }
        if (owner == null || (type != 0 && (item == null || !item.getString("uid").equals(ouid)))) {
            return ret(NOT_FOUND, uid);
        }
        JSONObject thread = null;
        for (Object o : state.getJSONArray("threads")) {
            JSONObject t = (JSONObject) o;
            // A thread is matched by its id (ouid itself for type 0, the item id otherwise) and by
            // its owner; if several match, the loop keeps the last.
            if (t.getString("id").equals(type == 0 ? ouid : id) && t.getString("owner").equals(ouid)) {
                thread = t;
            }
        }
        if (thread == null) {
            // A new thread is of kind "user" for type 0 and "item" otherwise, with appid the type
            // as text and title the owner's realname or the item's intro. Its first comment is
            // added through comment, so the owner sees even that as unread unless the owner wrote
            // it.
            thread = new JSONObject().put("thread_cid", newId("c")).put("kind", type == 0 ? "user" : "item").put("owner", ouid)
                    .put("id", type == 0 ? ouid : id).put("appid", String.valueOf(type)).put("mtype", type).put("unread", 0)
                    .put("title", type == 0 ? owner.getString("realname") : item.getString("intro"))
                    .put("thumbnail", item == null ? "" : item.optString("thumbnail")).put("comments", new JSONArray());
            state.getJSONArray("threads").put(thread);
        }
        return comment(uid, thread, q.get("content"));
    }

    // ---- garden and ranch

    /** What a garden or ranch has ready: ripe crops not yet picked, products not yet taken, animals' produce. */
    private static JSONArray ready(JSONObject farm) {
        // Crops, then products, then animals; a list that is absent counts as empty.
        JSONArray ready = new JSONArray();
        for (String list : new String[] { "crops", "products", "animals" }) {
            for (Object o : farm.optJSONArray(list) == null ? new JSONArray() : farm.getJSONArray(list)) {
                JSONObject thing = (JSONObject) o;
                // Each field that is present must agree: status 2 (missing counts as 2), stealed
                // 0, and pnum and bproduct above 0 (missing counts as 1). A ripe crop a friend
                // already picked, or an animal with bproduct 0, is therefore not ready.
                if (thing.optInt("status", 2) == 2 && thing.optInt("stealed") == 0 && thing.optInt("pnum", 1) > 0 && thing.optInt("bproduct", 1) > 0) {
                    ready.put(thing);
                }
            }
        }
        return ready;
    }

    /** Friends with a garden or ranch, with how much they have ready and since when. */
    private JSONObject farmFriends(JSONObject u, String kind, int n, String base) {
        JSONArray list = new JSONArray();
        for (Object friend : u.getJSONArray("friends")) {
            // Friends in list order that own a farm of this kind, up to n.
            JSONObject farm = state.getJSONObject(kind).optJSONObject((String) friend);
            if (farm != null && list.length() < n) {
                JSONArray ready = ready(farm);
                JSONObject entry = person(new JSONObject(), (String) friend, base, "").put("mature", ready.length());
                // mature is the ready count, and mtime is the htime of the first ready thing in
                // scan order, crops before products before animals.
                list.put(ready.length() > 0 ? entry.put("mtime", ready.getJSONObject(0).getString("htime")) : entry);
            }
        }
        return ret(OK, u.getString("uid")).put("n", list.length()).put("friends", list);
    }

    /** The farm of fuid, or of the user when fuid is empty; -7 when that user has none or is no friend. */
    private JSONObject farmOf(JSONObject u, String kind, String fuid) {
        // A missing or empty fuid means the user's own farm. A non-friend owner gives null, as
        // does a friend without such a farm; farm answers that with -7, harvestCrop with "No such
        // plot" and -4.
        String owner = fuid == null || fuid.length() == 0 ? u.getString("uid") : fuid;
        if (!owner.equals(u.getString("uid")) && !friends(u, owner)) {
            return null;
        }
        return state.getJSONObject(kind).optJSONObject(owner);
    }

    private JSONObject farm(JSONObject u, String kind, String fuid, String base) {
        JSONObject farm = farmOf(u, kind, fuid);
        String uid = u.getString("uid");
        if (farm == null) {
            return ret(NO_FARM, uid);
        }
        // owner is worked out as in farmOf, so the person fields describe the farm's owner while
        // uid stays the caller. The answer is copied from the farm rather than built by ret, so
        // ret and uid are set by hand.
        String owner = fuid == null || fuid.length() == 0 ? uid : fuid;
        JSONObject answer = person(new JSONObject(farm, "cash", "ranktip", "tcharms"), owner, base, "").put("ret", OK).put("uid", uid);
        if (kind.equals("gardens")) {
            return answer.put("n", farm.getJSONArray("crops").length()).put("crops", farm.getJSONArray("crops"));
        }
        return answer.put("n", farm.getJSONArray("animals").length()).put("animals", farm.getJSONArray("animals")).put("products", farm.getJSONArray("products"));
    }

    /**
     * ret plus retdesc, the text that goes with the result of a farm action.
     */
    private static JSONObject done(String uid, int ret, String retdesc) {
        return ret(ret, uid).put("retdesc", retdesc);
    }

    /** The owner harvests a ripe crop; a friend picks one once. */
    private JSONObject harvestCrop(JSONObject u, Map<String, String> q) {
        String uid = u.getString("uid");
        // farmnum is compared as text, so numbers and strings in the seed both match; the last
        // match wins. A garden that farmOf refused leaves crop null.
        JSONObject garden = farmOf(u, "gardens", q.get("fuid"));
        JSONObject crop = null;
        for (Object c : garden == null ? new JSONArray() : garden.getJSONArray("crops")) {
            crop = String.valueOf(((JSONObject) c).get("farmnum")).equals(q.get("farmnum")) ? (JSONObject) c : crop;
        }
        if (crop == null) {
            return done(uid, NOT_FOUND, "No such plot");
        }
        if (crop.getInt("status") != 2) {
            return done(uid, NOT_NOW, crop.getString("name") + " is not ripe");
        }
        JSONObject mine = state.getJSONObject("gardens").optJSONObject(uid);
        // Compared by identity: the garden is the user's own exactly when farmOf returned that
        // same object.
        if (garden == mine) {
            // The owner's harvest marks the crop harvested (status 3) and adds 10 cash: 100
            // becomes 110.
            crop.put("status", 3).put("growper", "0%").put("growdesc", "Harvested").put("htime", now());
            mine.put("cash", mine.getInt("cash") + 10);
            return done(uid, OK, "Harvested " + crop.getString("name"));
        }
        if (crop.getInt("stealed") != 0) {
            return done(uid, NOT_NOW, crop.getString("name") + " was picked already");
        }
        // A friend picks once: the crop stays ripe for the owner but cannot be picked again, and
        // the picker gets 5 cash only if they have a garden.
        crop.put("stealed", 1);
        if (mine != null) {
            mine.put("cash", mine.getInt("cash") + 5);
        }
        return done(uid, OK, "Picked " + crop.getString("name"));
    }

    /**
     * product.php: the owner collects an animal's produce into its product. havest.php with
     * animalsid: the owner sells a grown animal; with skey and type: the owner sells a product,
     * a friend takes one of it once.
     */
    private JSONObject harvestRanch(JSONObject u, Map<String, String> q, boolean produce) {
        String uid = u.getString("uid");
        JSONObject ranch = farmOf(u, "ranches", q.get("fuid"));
        JSONObject mine = state.getJSONObject("ranches").optJSONObject(uid);
        if (ranch == null) {
            return done(uid, NO_FARM, "No ranch");
        }
        String skey = q.get("skey");
        // product.php, or a request with no skey, acts on the animal named by animalsid; a request
        // with skey acts on the product matching skey and type.
        if (produce || skey == null || skey.length() == 0) {
            JSONArray animals = ranch.getJSONArray("animals");
            for (int i = 0; i < animals.length(); i++) {
                JSONObject animal = animals.getJSONObject(i);
                if (!String.valueOf(animal.get("animalsid")).equals(q.get("animalsid"))) {
                    continue;
                }
                // Animal actions belong to the owner; a friend gets -3.
                if (ranch != mine) {
                    return done(uid, NOT_NOW, "Only the owner can do that");
                }
                if (produce) {
                    if (animal.getInt("bproduct") == 0) {
                        return done(uid, NOT_NOW, animal.getString("name") + " has nothing yet");
                    }
                    // Collecting adds bproduct to the ranch's product of the animal's skey,
                    // created empty if missing, and resets bproduct: bproduct 3 and pnum 2 become
                    // pnum 5 and bproduct 0.
                    JSONObject product = product(ranch, animal.getString("skey"));
                    product.put("pnum", product.getInt("pnum") + animal.getInt("bproduct")).put("htime", now());
                    animal.put("bproduct", 0);
                    return done(uid, OK, "Collected from " + animal.getString("name"));
                }
                // Selling needs status 2, removes the animal and adds 50 cash.
                if (animal.getInt("status") != 2) {
                    return done(uid, NOT_NOW, animal.getString("name") + " is not grown");
                }
                animals.remove(i);
                ranch.put("cash", ranch.getInt("cash") + 50);
                return done(uid, OK, "Sold " + animal.getString("name"));
            }
            return done(uid, NOT_FOUND, "No such animal");
        }
        JSONArray products = ranch.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            // type is compared as text; pnum 0 gives -3.
            if (!product.getString("skey").equals(skey) || !String.valueOf(product.get("type")).equals(q.get("type"))) {
                continue;
            }
            if (product.getInt("pnum") == 0) {
                return done(uid, NOT_NOW, "No " + product.getString("name") + " left");
            }
            if (ranch == mine) {
                // The owner sells the whole stock at 2 cash each and the product entry goes away:
                // pnum 4 adds 8 cash.
                ranch.put("cash", ranch.getInt("cash") + 2 * product.getInt("pnum"));
                products.remove(i);
                return done(uid, OK, "Sold " + product.getString("name"));
            }
            if (product.getInt("stealed") != 0) {
                return done(uid, NOT_NOW, product.getString("name") + " was taken already");
            }
            // A friend takes one unit once; if the friend has a ranch, their own product of that
            // skey gains it, created empty first if needed.
            product.put("pnum", product.getInt("pnum") - 1).put("stealed", 1);
            if (mine != null) {
                product(mine, skey).increment("pnum");
            }
            return done(uid, OK, "Took " + product.getString("name"));
        }
        return done(uid, NOT_FOUND, "No such product");
    }

    /** The ranch's product of that key, added empty when it has none. */
    private static JSONObject product(JSONObject ranch, String skey) {
        // An existing product is returned as is. A new one is named from skey with its first
        // letter upper-cased ("milk" gives "Milk") and starts with type 1, pnum 0 and stealed 0;
        // skey must not be empty because of charAt(0).
        for (Object p : ranch.getJSONArray("products")) {
            if (((JSONObject) p).getString("skey").equals(skey)) {
                return (JSONObject) p;
            }
        }
        String name = Character.toUpperCase(skey.charAt(0)) + skey.substring(1);
        JSONObject product = new JSONObject().put("name", name).put("skey", skey).put("type", 1).put("pnum", 0)
                .put("htime", now()).put("pdesc", name).put("stealed", 0);
        ranch.getJSONArray("products").put(product);
        return product;
    }

    // ---- icons, photos, upgrades

    private void sendImage(HttpExchange exchange, String path) throws IOException {
        // The last path segment is a photo id or "UID.png".
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/photos/")) {
            byte[] photo = photos.get(name);
            if (photo == null) {
                send(exchange, 404, "text/vnd.wap.wml", "<wml><card><p>No such photo</p></card></wml>".getBytes("UTF-8"));
            } else {
                send(exchange, 200, "application/octet-stream", photo);
            }
            return;
        }
        // Icons are drawn on request: a 16×16 PNG filled with the low 24 bits of the realname's
        // hashCode, so a given name always gets the same colour, across restarts too.
        JSONObject u = user(name.replace(".png", ""));
        if (u == null) {
            send(exchange, 404, "text/vnd.wap.wml", "<wml><card><p>No such user</p></card></wml>".getBytes("UTF-8"));
            return;
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(u.getString("realname").hashCode() & 0xffffff));
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** True when version a is newer than b; an empty b is older than any version. */
    private static boolean newer(String a, String b) {
        // Compares dot-separated numeric parts from the left; a part missing from a counts as 0, a
        // missing or blank part of b as -1. "1.2" against "1.10" is false, since 2 < 10; "2"
        // against null is true. A part that is not a number throws, and handle answers 500.
        String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int r = i < y.length && y[i].trim().length() > 0 ? Integer.parseInt(y[i].trim()) : -1;
            if (p != r) {
                return p > r;
            }
        }
        return false;
    }

    /** /upgrade?ver=..&kxopt=main|hs: 302 to a newer suite's JAD, else 200; /suites/NAME.jad and .jar: that suite. */
    private void upgrade(HttpExchange exchange, String path, Map<String, String> q, String base) throws IOException {
        JSONObject suites = state.getJSONObject("suites");
        if (path.equals("/upgrade")) {
            // kxopt picks the suite entry ("main" or "hs"). If its MIDlet-Version is newer than
            // ver, the client is redirected to that suite's JAD at base, which honours
            // X-online-Host; otherwise it gets 200.
            JSONObject suite = suites.optJSONObject(String.valueOf(q.get("kxopt")));
            if (suite != null && newer(suite.getString("MIDlet-Version"), q.get("ver"))) {
                exchange.getResponseHeaders().set("Location", base + "/suites/" + suite.getString("file") + ".jad");
                send(exchange, 302, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "text/plain", "up to date".getBytes("UTF-8"));
            }
            return;
        }
        String name = path.substring("/suites/".length());
        // The first suite whose file name plus "." begins the requested name serves it; every
        // attribute except file goes into both the JAR manifest and the JAD.
        for (String key : suites.keySet()) {
            JSONObject suite = suites.getJSONObject(key);
            if (!name.startsWith(suite.getString("file") + ".")) {
                continue;
            }
            Manifest manifest = new Manifest();
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            StringBuilder jad = new StringBuilder();
            for (String attribute : suite.keySet()) {
                if (!attribute.equals("file")) {
                    manifest.getMainAttributes().putValue(attribute, suite.getString(attribute));
                    jad.append(attribute).append(": ").append(suite.getString(attribute)).append('\n');
                }
            }
            ByteArrayOutputStream jar = new ByteArrayOutputStream();
            // Closing the stream writes the manifest and ends the archive, so the JAR holds only a
            // manifest and jar.size() is its full length. It is built for a JAD request too,
            // because the JAD states that size.
            new JarOutputStream(jar, manifest).close();
            if (name.endsWith(".jar")) {
                send(exchange, 200, "application/java-archive", jar.toByteArray());
            } else if (name.endsWith(".jad")) {
                jad.append("MIDlet-Jar-URL: ").append(base).append("/suites/").append(suite.getString("file")).append(".jar\n");
                jad.append("MIDlet-Jar-Size: ").append(jar.size()).append('\n');
                send(exchange, 200, "text/vnd.sun.j2me.app-descriptor", jad.toString().getBytes("UTF-8"));
            }
            return;
        }
        // No suite's file name matched.
        send(exchange, 404, "text/plain", "no such suite".getBytes("UTF-8"));
    }
}
