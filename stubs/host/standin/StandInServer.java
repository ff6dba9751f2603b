// Stand-in for the outside services the app calls: the threat server (API 3.0: device registration, regions,
// area threats and their updates, reports and votes, accounts, subscriptions, detector names), the sign-in
// service, the QR licence server, the speed-limit service and Google's Directions API. One in-process HTTPS
// server on 127.0.0.1:443 (stubs/hosts names the app's hosts as 127.0.0.1 through -Djdk.net.hosts.file) keeps
// its data in memory, seeded from stubs/server-data.json. The licence server always refuses. An area query
// from an account whose subscription has ended (subscriptionEnds in the past) is answered SUBSCRIPTION_REQUIRED. Its certificate
// (target/standin-tls.p12, made with the JDK's keytool) is trusted by this JVM from start().
// Start: StandInServer.start() (tests), or `java stubs/host/standin/StandInServer.java` from the project root.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;

public final class StandInServer {
    private static final char[] PASS = "standin".toCharArray();
    // Set while a stand-in runs in this JVM: "<port> <token>". Robolectric loads this class once per sandbox,
    // so this JVM-wide mark (not a static field) makes start() and stop() act on the one server.
    private static final String RUNNING = "standin.running";
    private static final long HOUR = 3600_000L;
    private static final int REPORT_DECAY = 1800, VOTE_UP = 10, VOTE_DOWN = 25;
    private static boolean verbose;

    private final SSLServerSocket socket;
    private final String token;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        return t;
    });
    private final byte[] jwtKey = new byte[32];
    private final SimpleDateFormat lstFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss", Locale.US);

    // Kept data: threats by id, accounts by lower-case e-mail, registered devices by AID, the change counter,
    // each client's last fetch of each grid cell (as the change counter then), the account signed in last,
    // and the data file (regions, detector names, roads, rid table).
    private final Map<Integer, Threat> threats = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    private final Map<String, Long> lastFetch = new HashMap<>();
    private long version = 1;
    private int nextId = 1;
    private User session;
    private final Map<String, Object> seed;

    static final class Threat {
        int id, tp, p, q1, q2, level, levelDecay, cert, certDecay;
        double[] v;
        long lst, created, updated, deleted;
        Map<String, Object> extra = new LinkedHashMap<>();   // optional f, pid, ch, hs, hd, ls

        Threat(int id, int tp, int p, int[] q, double[] v, int[] l, int[] c, long lst, long version) {
            this.id = id; this.tp = tp; this.p = p; this.q1 = q[0]; this.q2 = q[1]; this.v = v;
            level = l[0]; levelDecay = l[1]; cert = c[0]; certDecay = c[1];
            this.lst = lst; created = updated = version;
        }
    }

    static final class User {
        String email, password, first, last;
        boolean notify;
        int resetRequests;
        String subscriptionType, subscriptionEnds;    // a subscription held (ends yyyy-MM-dd, maybe past); null: none
        Set<String> aids = new LinkedHashSet<>();

        User(String email, String password, String first, String last, boolean notify) {
            this.email = email; this.password = password; this.first = first; this.last = last; this.notify = notify;
        }
    }

    record Reply(int status, String type, String body) {}

    /** Starts the server unless one runs in this JVM, and makes this JVM trust it. */
    @SuppressWarnings("unchecked")
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(RUNNING) != null) return;
            try {
                File stubs = stubsDir();
                File p12 = new File(System.getProperty("standin.tls", "target/standin-tls.p12"));
                ensureCertificate(new File(stubs, "hosts"), p12);
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(p12)) { ks.load(in, PASS); }
                // The first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own TLS fails there.
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASS);
                SSLContext server = SSLContext.getInstance("TLS");
                server.init(kmf.getKeyManagers(), null, null);
                // Clients: the truststore properties for SSL contexts made later, and the default socket factory
                // of HttpsURLConnection in case the JVM's default context already exists.
                System.setProperty("javax.net.ssl.trustStore", p12.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                trust.setCertificateEntry("standin", ks.getCertificate("standin"));
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trust);
                SSLContext client = SSLContext.getInstance("TLS");
                client.init(null, tmf.getTrustManagers(), null);
                HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

                String data = new String(Files.readAllBytes(new File(stubs, "server-data.json").toPath()), StandardCharsets.UTF_8);
                Map<String, Object> seed = (Map<String, Object>) new Json(data).value();
                SSLServerSocket ss = (SSLServerSocket) server.getServerSocketFactory().createServerSocket();
                ss.setReuseAddress(true);
                int port = Integer.getInteger("standin.port", 443);
                try {
                    ss.bind(new InetSocketAddress(ip(), port), 50);
                } catch (BindException e) {
                    ss.close();
                    throw new IllegalStateException(ip() + ":" + port + " is in use (a stand-in run by hand?)", e);
                }
                String token = port + " " + UUID.randomUUID();
                System.setProperty(RUNNING, token);
                new StandInServer(ss, token, seed);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    /** Stops the server of this JVM: the mark goes, connections wake its accept loop, which then closes. */
    public static void stop() {
        synchronized (System.getProperties()) {
            String running = (String) System.getProperties().remove(RUNNING);
            if (running == null) return;
            int port = Integer.parseInt(running.substring(0, running.indexOf(' ')));
            for (int i = 0; i < 100; i++) {
                try {
                    new Socket(ip(), port).close();
                    Thread.sleep(20);
                } catch (IOException | InterruptedException e) {
                    return;   // refused: closed
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        verbose = true;
        start();
        System.out.println("stand-in server on https://127.0.0.1:" + System.getProperty(RUNNING).split(" ")[0]
                + " (certificate " + System.getProperty("javax.net.ssl.trustStore") + "); Ctrl-C stops it");
        Thread.currentThread().join();
    }

    static File stubsDir() {
        return new File("stubs");
    }

    /** The loopback address the hosts file names (127.0.0.1 unless -Dstandin.ip says another, for parallel runs). */
    static String ip() {
        return System.getProperty("standin.ip", "127.0.0.1");
    }

    /** Makes a self-signed RSA certificate naming every host of the hosts file, unless one newer than it exists. */
    static void ensureCertificate(File hostsFile, File p12) throws Exception {
        if (p12.isFile() && p12.lastModified() >= hostsFile.lastModified()) return;
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(hostsFile.toPath())) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < f.length; i++) san.append(",dns:").append(f[i]);
        }
        File dir = p12.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        File tmp = new File(dir, p12.getName() + "." + ProcessHandle.current().pid() + ".tmp");
        tmp.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process pr = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "7300", "-dname", "CN=stand-in server", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", tmp.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                .redirectErrorStream(true).start();
        String out = new String(pr.getInputStream().readAllBytes());
        if (pr.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
        Files.move(tmp.toPath(), p12.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    @SuppressWarnings("unchecked")
    private StandInServer(SSLServerSocket socket, String token, Map<String, Object> seed) {
        this.socket = socket;
        this.token = token;
        this.seed = seed;
        new Random().nextBytes(jwtKey);
        lstFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        for (Map<String, Object> m : (List<Map<String, Object>>) seed.get("threats")) {
            Threat t = new Threat(num(m.get("id")).intValue(), num(m.get("tp")).intValue(), num(m.get("p")).intValue(),
                    ints(m.get("q")), ((List<?>) m.get("v")).stream().mapToDouble(x -> num(x).doubleValue()).toArray(),
                    ints(m.get("l")), ints(m.get("c")), now - num(m.get("ageMin")).longValue() * 60_000L, version);
            for (String k : new String[]{"f", "pid", "ch", "hs", "hd", "ls"})
                if (m.containsKey(k)) t.extra.put(k, num(m.get(k)).intValue());
            threats.put(t.id, t);
            nextId = Math.max(nextId, t.id + 1);
        }
        for (Map<String, Object> m : (List<Map<String, Object>>) seed.get("users")) {
            User u = new User((String) m.get("email"), (String) m.get("password"), (String) m.get("first"),
                    (String) m.get("last"), Boolean.TRUE.equals(m.get("isnotify")));
            for (Object a : (List<?>) m.get("aids")) u.aids.add((String) a);
            u.subscriptionType = (String) m.get("subscriptionType");
            u.subscriptionEnds = (String) m.get("subscriptionEnds");
            users.put(u.email.toLowerCase(Locale.US), u);
        }
        Thread acceptor = new Thread(this::acceptLoop, "stand-in server accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    // ---------------------------------------------------------------- HTTP
    // Read by hand: the app sends query values unencoded (spaces, @, :, quotes), which a URI parser refuses.

    private void acceptLoop() {
        while (true) {
            try {
                Socket s = socket.accept();
                if (!token.equals(System.getProperty(RUNNING))) {   // stop() was called
                    s.close();
                    socket.close();
                    pool.shutdownNow();
                    return;
                }
                pool.execute(() -> serve(s));
            } catch (IOException | RejectedExecutionException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, matched = 0;   // how much of "\r\n\r\n" was just read
            while (matched < 4 && (b = in.read()) != -1) {
                head.write(b);
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            String[] lines = head.toString(StandardCharsets.UTF_8).split("\r\n");
            int first = lines[0].indexOf(' '), last = lines[0].lastIndexOf(' ');
            Reply reply;
            String method = "", target = "";
            if (first <= 0 || last <= first) {
                reply = new Reply(400, "text/plain", "bad request");
            } else {
                method = lines[0].substring(0, first);
                target = lines[0].substring(first + 1, last);
                String auth = null;
                for (String h : lines) {
                    if (h.toLowerCase(Locale.US).startsWith("content-length:")) in.readNBytes(Integer.parseInt(h.substring(15).trim()));
                    if (h.toLowerCase(Locale.US).startsWith("authorization: basic "))
                        auth = new String(Base64.getDecoder().decode(h.substring(21).trim()), StandardCharsets.UTF_8);
                }
                reply = handle(target, auth);
            }
            if (verbose) System.out.println(method + " " + target.replaceAll("\\?.*", "") + " -> " + reply.status);
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type
                    + "; charset=utf-8\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(body);
            out.flush();
        } catch (Exception e) {
            if (verbose) System.out.println("stand-in: " + e);
        }
    }

    synchronized Reply handle(String target, String auth) {
        int qm = target.indexOf('?');
        String path = qm < 0 ? target : target.substring(0, qm);
        String name = path.replaceAll("/+$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        // Only these requests URL-encode their values (URLEncoder: '+' is a space); elsewhere '+' stays '+'.
        boolean formEncoded = name.equals("UserRegistration") || name.equals("GetAllSubscription") || path.startsWith("/auth/");
        Map<String, String> q = new HashMap<>();
        for (String pair : qm < 0 ? new String[0] : target.substring(qm + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) q.put(decode(eq < 0 ? pair : pair.substring(0, eq), formEncoded), eq < 0 ? "" : decode(pair.substring(eq + 1), formEncoded));
        }
        if (path.startsWith("/maps/api/directions/")) return directions(q);
        if (path.startsWith("/auth/v1/user/login")) return signIn(q);
        if (path.equals("/validate/") || path.equals("/redeem/"))
            return json(map("result", "-1", "message", "No subscription can be granted for this code"));
        switch (path.startsWith("/api/3.0/") ? name : "") {
            case "speed_limit": return speedLimit(q);
            case "Register": return register(q);
            case "Regions": return json(seed.get("regions"));
            case "Areas_chain": return areas(q);
            case "AreaThreatUpdate": return areaUpdate(q);
            case "ReportGET1": return report(q);
            case "UserRegistration": return registerUser(q);
            case "UserAuthentication": return authenticate(q, auth);
            case "ForgotPassword": return forgotPassword(q);
            case "UpdateOptInOut": return updateOptIn(q, auth);
            case "DeleteUser": return deleteUser(q);
            case "GetAllSubscription": return json(subscriptions(q));
            case "Subscribe": return text("false");
            case "get_devices": return json(seed.get("devices"));
            default: return new Reply(404, "application/json", toJson(error(0, "Unknown request")));
        }
    }

    // ---------------------------------------------------------------- threat server

    private Reply register(Map<String, String> q) {
        String aid = q.get("s");
        if (aid == null || aid.isEmpty()) return text("false");
        Map<String, String> device = new HashMap<>(q);
        device.remove("s");
        devices.put(aid, device);
        return text("true");
    }

    /** gid "x,y" or "x,y,d,ax,ay" as ThreatGrid makes it; a density of 1 or less is the whole region. */
    private static int[] cell(String gid) {
        try {
            int[] f = Arrays.stream(gid.split(",")).mapToInt(x -> Integer.parseInt(x.trim())).toArray();
            return f.length >= 5 && f[2] > 1 ? new int[]{f[0], f[1], f[2], f[3], f[4]} : new int[]{f[0], f[1], 1, 0, 0};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** ThreatGrid's cell of the threat's start point. */
    private static boolean inCell(Threat t, int[] c) {
        double lat = t.v[0], lon = t.v[1], step = 1.0 / c[2];
        if ((int) (180 + Math.floor(lon)) != c[0] || (int) (85 + Math.floor(lat)) != c[1]) return false;
        return c[2] <= 1 || (int) ((lon - Math.floor(lon)) / step) == c[3] && (int) ((lat - Math.floor(lat)) / step) == c[4];
    }

    /** rid lists the ids the user switched off; the data file maps each id to threat kinds "tp[/q1[/q2]]". */
    @SuppressWarnings("unchecked")
    private boolean excluded(Threat t, String rid) {
        for (String id : rid == null ? new String[0] : rid.split(",")) {
            for (Object k : (List<Object>) ((Map<String, Object>) seed.get("rid")).getOrDefault(id.trim(), List.of())) {
                String[] f = ((String) k).split("/");
                if (Integer.parseInt(f[0]) == t.tp && (f.length < 2 || Integer.parseInt(f[1]) == t.q1)
                        && (f.length < 3 || Integer.parseInt(f[2]) == t.q2)) return true;
            }
        }
        return false;
    }

    private Reply areas(Map<String, String> q) {
        int[] c = cell(q.get("gid"));
        if (c == null) return json(error(2, "Invalid Grid ID"));
        if (subscriptionEnded(q)) return json(error(5, "Subscription required"));
        String fetchKey = client(q) + "|" + Arrays.toString(c);
        long cellVersion = 0;
        Map<String, Object> found = new LinkedHashMap<>();
        int level = 0, certainty = 0;
        for (Threat t : threats.values()) {
            if (!inCell(t, c) || excluded(t, q.get("rid"))) continue;
            cellVersion = Math.max(cellVersion, Math.max(t.updated, t.deleted));
            if (t.deleted != 0) continue;
            found.put(String.valueOf(t.id), threatJson(t));
            level = Math.max(level, t.level);
            certainty = Math.max(certainty, t.cert);
        }
        // t=no (not forced) and nothing changed since this client's last fetch of the cell: nothing to send.
        Long last = lastFetch.put(fetchKey, version);
        if ("no".equals(q.get("t")) && last != null && last >= cellVersion) return json(new LinkedHashMap<>());
        String key = "[" + c[0] + "," + c[1] + "," + c[2] + "," + c[3] + "," + c[4] + "]";
        return json(map(key, map("l", level, "c", certainty, "t", found)));
    }

    /** The cell's threats added, updated and deleted since this client's last fetch of it; {} when none. */
    private Reply areaUpdate(Map<String, String> q) {
        int[] c = cell(q.get("gid"));
        if (c == null) return json(error(2, "Invalid Grid ID"));
        if (subscriptionEnded(q)) return json(error(5, "Subscription required"));
        Long last = lastFetch.put(client(q) + "|" + Arrays.toString(c), version);
        long since = last == null ? 0 : last;
        Map<String, Object> add = new LinkedHashMap<>(), update = new LinkedHashMap<>(), delete = new LinkedHashMap<>();
        for (Threat t : threats.values()) {
            if (!inCell(t, c) || excluded(t, q.get("rid"))) continue;
            String id = String.valueOf(t.id);
            if (t.deleted != 0) {
                if (t.deleted > since && t.created <= since) delete.put(id, new LinkedHashMap<>());
            } else if (t.created > since || t.updated > since) {
                (t.created > since ? add : update).put(id, threatJson(t));
            }
        }
        if (add.isEmpty() && update.isEmpty() && delete.isEmpty()) return json(new LinkedHashMap<>());
        return json(map("add", map("t", add), "update", map("t", update), "delete", map("t", delete)));
    }

    /** The subscriptions of the asking device's account: type, days left (0 once ended) and end date. */
    private List<Object> subscriptions(Map<String, String> q) {
        User user = byAid(q.get("aid"));
        if (user == null || user.subscriptionEnds == null) return new ArrayList<>();
        long days = Math.max(0, java.time.temporal.ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(user.subscriptionEnds)));
        return List.of(map("type", user.subscriptionType, "days", days, "Expiry", user.subscriptionEnds));
    }

    /** The asking device's account held a subscription that has ended. */
    private boolean subscriptionEnded(Map<String, String> q) {
        User user = byAid(q.get("aid"));
        return user != null && ended(user);
    }

    private static boolean ended(User u) {
        return u.subscriptionEnds != null && LocalDate.parse(u.subscriptionEnds).isBefore(LocalDate.now());
    }

    private static String client(Map<String, String> q) {
        String sid = q.get("sid");
        return sid != null && !sid.isEmpty() ? sid : String.valueOf(q.get("aid"));
    }

    /** c1 is 1 for a threat seen within the last hour. */
    private Map<String, Object> threatJson(Threat t) {
        Map<String, Object> m = map("tp", t.tp, "p", t.p, "lst", lstFormat.format(new Date(t.lst)),
                "c1", System.currentTimeMillis() - t.lst < HOUR ? 1 : 0, "q", List.of(t.q1, t.q2),
                "v", List.of(t.v[0], t.v[1], t.v[2], t.v[3]), "l", List.of(t.level, t.levelDecay), "c", List.of(t.cert, t.certDecay));
        m.putAll(t.extra);
        return m;
    }

    /** A new threat for types 64 and 66-69; a vote (q2 1 real, 0 not there) on threat q1 for types 65 and 80. */
    private Reply report(Map<String, String> q) {
        int tp, q1, q2;
        double[] v;
        try {
            tp = Integer.parseInt(q.get("tp"));
            q1 = Integer.parseInt(q.get("q1"));
            q2 = Integer.parseInt(q.get("q2"));
            v = new double[]{dbl(q.get("lats")), dbl(q.get("lons")), dbl(q.get("late")), dbl(q.get("lone"))};
        } catch (RuntimeException e) {
            return json(map("success", false, "error", "Report not understood", "result", new ArrayList<>()));
        }
        List<Object> result = List.of(map("type", tp, "q1", q1, "q2", q2));
        Threat t;
        if (tp == 64 || (tp >= 66 && tp <= 69)) {
            t = new Threat(nextId++, tp, intOr(q.get("p"), 0), new int[]{q1, q2}, v, new int[]{100, REPORT_DECAY},
                    new int[]{50, REPORT_DECAY}, System.currentTimeMillis(), ++version);
            if (intOr(q.get("f"), 0) > 0) t.extra.put("f", intOr(q.get("f"), 0));
            threats.put(t.id, t);
        } else if (tp == 65 || tp == 80) {
            t = threats.get(q1);
            if (t == null || t.deleted != 0) return json(map("success", false, "error", "Alert no longer on record", "result", result));
            t.cert = q2 == 1 ? Math.min(100, t.cert + VOTE_UP) : t.cert - VOTE_DOWN;   // a real vote also renews lst
            if (q2 == 1) t.lst = System.currentTimeMillis();
            if (t.cert <= 0) t.deleted = ++version;
            else t.updated = ++version;
        } else {
            return json(map("success", false, "error", "Report type not known", "result", result));
        }
        return json(map("success", true, "error", tp == 65 || tp == 80 ? "Thank you for your vote" : "Thank you for your report", "result", result,
                "add", map("t", map(String.valueOf(t.id), map("v", List.of(t.v[0], t.v[1]))))));
    }

    // ---------------------------------------------------------------- accounts (sign-in service)

    /** p, the plan, is 0 (none: the licence server grants none) or 1 (a subscription that has ended). */
    private Map<String, Object> userJson(User u) {
        return map("email", u.email, "isnotify", String.valueOf(u.notify), "f", u.first, "l", u.last, "p", ended(u) ? "1" : "0");
    }

    private User byAid(String aid) {
        for (User u : users.values()) if (aid != null && u.aids.contains(aid)) return u;
        return null;
    }

    /** The device id moves to u: a device is linked to the last account that signed in or registered on it. */
    private void link(User u, String aid) {
        if (aid == null || aid.isEmpty()) return;
        for (User o : users.values()) o.aids.remove(aid);
        u.aids.add(aid);
    }

    private static Map<String, Object> refused(String message) {
        Map<String, Object> m = map("result", "false");
        m.putAll(error(1, message));
        return m;
    }

    private Reply registerUser(Map<String, String> q) {
        String email = q.get("UserName"), password = q.get("Password");
        if (email == null || !email.contains("@") || password == null || password.isEmpty()
                || users.containsKey(email.toLowerCase(Locale.US))) return text("false");
        User u = new User(email, password, q.getOrDefault("FirstName", ""), q.getOrDefault("LastName", ""),
                "true".equals(q.get("IsNotify")));
        link(u, q.get("aid"));
        users.put(email.toLowerCase(Locale.US), u);
        return text("true");
    }

    /** The account from the basic-auth e-mail and password (the AID is linked to it), else the one the AID is linked to. */
    private Reply authenticate(Map<String, String> q, String auth) {
        User u = auth == null ? byAid(q.get("aid")) : byCredentials(auth);
        if (u == null) return json(error(1, auth == null ? "Invalid User ID" : "Invalid e-mail or password"));
        link(u, q.get("aid"));
        session = u;
        return json(map("result", "true", "user", userJson(u)));
    }

    /** Email=<address>:<n>; a known address gets a reset request. */
    private Reply forgotPassword(Map<String, String> q) {
        String email = q.getOrDefault("Email", "");
        if (email.lastIndexOf(':') > 0) email = email.substring(0, email.lastIndexOf(':'));
        User u = users.get(email.toLowerCase(Locale.US));
        if (u == null) return json(refused("No account is registered for " + email));
        u.resetRequests++;
        return json(map("result", "true"));
    }

    /** The basic-auth account, else the account signed in last. */
    private Reply updateOptIn(Map<String, String> q, String auth) {
        if (auth != null) session = byCredentials(auth);
        if (session == null) return json(refused("Not signed in"));
        session.notify = "true".equalsIgnoreCase(q.get("IsNotify"));
        return json(map("result", "true", "user", userJson(session)));
    }

    private User byCredentials(String auth) {
        int colon = auth.indexOf(':');
        User u = colon < 0 ? null : users.get(auth.substring(0, colon).toLowerCase(Locale.US));
        return u != null && u.password.equals(auth.substring(colon + 1)) ? u : null;
    }

    private Reply deleteUser(Map<String, String> q) {
        User u = byAid(q.get("aid"));
        if (u == null) return text("false");
        users.remove(u.email.toLowerCase(Locale.US));
        if (session == u) session = null;
        return text("true");
    }

    private Reply signIn(Map<String, String> q) {
        User u = users.get(q.getOrDefault("email", "").toLowerCase(Locale.US));
        if (u == null || !u.password.equals(q.get("password")))
            return new Reply(401, "application/json", toJson(map("status", "fail", "message", "Invalid e-mail or password")));
        session = u;
        return json(map("status", "success", "data", map("jwtToken", jwt(u))));
    }

    /** An HS256 JSON Web Token for the account, signed with this run's key, valid for a day. */
    private String jwt(User u) {
        try {
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            long now = System.currentTimeMillis() / 1000;
            String unsigned = b64.encodeToString(toJson(map("alg", "HS256", "typ", "JWT")).getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(toJson(map("sub", u.email, "iat", now, "exp", now + 86400)).getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            return unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- speed limits

    /** The road of the data file nearest the point (within 500 m), as the text CobraLocationManager scans. */
    @SuppressWarnings("unchecked")
    private Reply speedLimit(Map<String, String> q) {
        // %f of the app's default locale may write a decimal comma; no point means no road
        double lat = dblOr(q.get("latitude")), lon = dblOr(q.get("longitude"));
        Map<String, Object> best = null;
        double bestDistance = 500;
        for (Map<String, Object> road : (List<Map<String, Object>>) seed.get("roads")) {
            List<?> a = (List<?>) road.get("from"), b = (List<?>) road.get("to");
            double d = toSegment(lat, lon, num(a.get(0)).doubleValue(), num(a.get(1)).doubleValue(),
                    num(b.get(0)).doubleValue(), num(b.get(1)).doubleValue());
            if (d < bestDistance) { bestDistance = d; best = road; }
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SpeedLimitResponse statusId=\"0\">\n")
                .append(" <SpeedAtPoints>\n  <Point pointId=\"1\">\n");
        if (best != null) {
            boolean kph = "KPH".equalsIgnoreCase(q.get("SpeedUnit"));
            double limit = num(best.get("limit")).doubleValue() * (kph ? 1.609344 : 1);
            x.append(String.format(Locale.US, "   <Speed postedSpeedLimit=\"%.1f\" postedIsVerified=\"true\" unit=\"%s\"/>\n",
                    limit, kph ? "KPH" : "MPH"));
            x.append("   <RoadInfo FRCLevel=\"").append(num(best.get("frc")).intValue()).append("\">\n    <Name>")
                    .append(best.get("name")).append("</Name>\n   </RoadInfo>\n");
        }
        return new Reply(200, "text/xml", x.append("  </Point>\n </SpeedAtPoints>\n</SpeedLimitResponse>\n").toString());
    }

    /** Metres from the point to the segment 1-2, on a local flat projection. */
    private static double toSegment(double lat, double lon, double lat1, double lon1, double lat2, double lon2) {
        double k = Math.cos(Math.toRadians(lat)) * 111_320, m = 110_540;
        double px = (lon - lon1) * k, py = (lat - lat1) * m, bx = (lon2 - lon1) * k, by = (lat2 - lat1) * m;
        double len = bx * bx + by * by;
        double f = len == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len));
        return Math.hypot(px - f * bx, py - f * by);
    }

    // ---------------------------------------------------------------- directions

    /** A straight route from origin to destination: one step, its encoded polyline, distance and duration. */
    private Reply directions(Map<String, String> q) {
        double[] o, d;
        try {
            o = latLng(q.get("origin"));
            d = latLng(q.get("destination"));
        } catch (RuntimeException e) {   // missing, or not "lat,lng"
            return json(map("routes", new ArrayList<>(), "status", "INVALID_REQUEST"));
        }
        boolean walking = "walking".equals(q.get("mode"));
        double metres = haversine(o[0], o[1], d[0], d[1]);
        long seconds = Math.round(metres / (walking ? 1.4 : 13.4));
        Map<String, Object> distance = map("text", metres < 160.9 ? Math.round(metres * 3.28084) + " ft"
                : String.format(Locale.US, "%.1f mi", metres / 1609.344), "value", Math.round(metres));
        Map<String, Object> duration = map("text", durationText(seconds), "value", seconds);
        StringBuilder points = new StringBuilder();
        long[] e5 = {Math.round(o[0] * 1e5), Math.round(o[1] * 1e5), Math.round(d[0] * 1e5), Math.round(d[1] * 1e5)};
        for (long delta : new long[]{e5[0], e5[1], e5[2] - e5[0], e5[3] - e5[1]}) encode(points, delta);
        Map<String, Object> start = map("lat", o[0], "lng", o[1]), end = map("lat", d[0], "lng", d[1]);
        Map<String, Object> step = map("distance", distance, "duration", duration, "start_location", start, "end_location", end,
                "polyline", map("points", points.toString()), "travel_mode", walking ? "WALKING" : "DRIVING");
        Map<String, Object> leg = map("distance", distance, "duration", duration, "start_location", start, "end_location", end,
                "steps", List.of(step));
        return json(map("routes", List.of(map("legs", List.of(leg), "overview_polyline", map("points", points.toString()),
                "summary", "Direct")), "status", "OK"));
    }

    private static double[] latLng(String s) {
        String[] f = s.split(",");
        return new double[]{dbl(f[0]), dbl(f[1])};
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0)), hours = minutes / 60;
        String m = minutes % 60 + (minutes % 60 == 1 ? " min" : " mins");
        return hours == 0 ? m : hours + (hours == 1 ? " hour " : " hours ") + m;
    }

    /** One value of Google's encoded polyline format: zigzag sign, 5-bit chunks, 0x20 continuation, offset 63. */
    private static void encode(StringBuilder sb, long value) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        for (; v >= 0x20; v >>= 5) sb.append((char) ((0x20 | (v & 0x1f)) + 63));
        sb.append((char) (v + 63));
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- small helpers

    private static Reply text(String s) { return new Reply(200, "text/plain", s); }

    private static Reply json(Object o) { return new Reply(200, "application/json", toJson(o)); }

    private static Map<String, Object> error(int code, String message) { return map("error", List.of(code, message)); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Number num(Object o) { return (Number) o; }

    private static int[] ints(Object list) { return ((List<?>) list).stream().mapToInt(x -> num(x).intValue()).toArray(); }

    private static double dbl(String s) { return Double.parseDouble(s.trim()); }

    private static double dblOr(String s) {
        try { return dbl(s.replace(',', '.')); } catch (RuntimeException e) { return Double.NaN; }
    }

    private static int intOr(String s, int fallback) {
        try { return (int) Double.parseDouble(s.trim()); } catch (RuntimeException e) { return fallback; }
    }

    /** %XX decoding that leaves a lone '%' as it is; '+' is a space only for URLEncoder-made values. */
    static String decode(String s, boolean plusIsSpace) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            int h = i + 2 < b.length ? Character.digit(b[i + 1], 16) : -1, l = i + 2 < b.length ? Character.digit(b[i + 2], 16) : -1;
            if (b[i] == '%' && h >= 0 && l >= 0) { out.write(h * 16 + l); i += 2; } else out.write(plusIsSpace && b[i] == '+' ? ' ' : b[i]);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static String toJson(Object o) {
        StringBuilder sb = new StringBuilder();
        emit(sb, o);
        return sb.toString();
    }

    private static void emit(StringBuilder sb, Object o) {
        if (o instanceof Map || o instanceof Collection) {
            boolean object = o instanceof Map;
            sb.append(object ? '{' : '[');
            String sep = "";
            for (Object e : object ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                sb.append(sep);
                sep = ",";
                if (!object) {
                    emit(sb, e);
                    continue;
                }
                emit(sb, String.valueOf(((Map.Entry<?, ?>) e).getKey()));
                sb.append(':');
                emit(sb, ((Map.Entry<?, ?>) e).getValue());
            }
            sb.append(object ? '}' : ']');
        } else if (o instanceof String) {
            sb.append('"');
            for (char c : ((String) o).toCharArray())
                sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            sb.append('"');
        } else if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) {
            sb.append(((Double) o).longValue());   // whole numbers of the data file are written as integers
        } else {
            sb.append(o);
        }
    }

    /** A small JSON reader for the data file: objects (in order), arrays, strings, numbers (Double), true/false/null. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) { this.s = s; }

        Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == (object ? '}' : ']')) {
                    i++;
                    return object ? m : l;
                }
                do {
                    space();
                    if (object) {
                        String k = string();
                        space();
                        if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
                        m.put(k, value());
                    } else {
                        l.add(value());
                    }
                    space();
                } while (s.charAt(i++) == ',');
                return object ? m : l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            return Double.valueOf(s.substring(start, i));
        }

        private String string() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("string expected at " + i);
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    sb.append(c);
                } else if ((c = s.charAt(i++)) == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
                }
            }
            return sb.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
