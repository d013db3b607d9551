// Stand-in for the app's servers (account, device, CDN, COA-DB, favorites, search, recommend,
// logs, sign-in pages, billing and licence server): one small local HTTPS server on localhost.
// It keeps accounts, devices, sessions, tickets, favorites and logs in memory and builds its
// catalogue of magazine issues (metadata lists named after their magazines, product-info, RS4A files
// with JPEG pages, one issue with PDF pages, each content-info with its CMS record) at start.
// Billing answers "unpaid"; the licence server (master, account and content keys) always refuses,
// whatever /stub/answer asked. A preview's encrypted files (name.c0xxxkey.enc) come encrypted with
// the preview key, which the app derives itself from the product id; the sold issue's pages (its
// data archives, and name.c1xxxkey.enc) only encrypted, a sold code's with a content key made at
// random at start and handed out by nothing; its plain page images are not served, and its preview
// codes give a sample, its first page only (opf, content-info, archives and page files).
// Accounts are signed in with a name (user0001, user0002, or any name typed into the sign-in page)
// and answered with their account id, 64 hex digits (SHA-256 of the name), as the app takes them;
// a request that carries the name instead of the id finds the account too.
// For tests it also answers GET /stub/logs, /stub/requests (file requests with their Range),
// /stub/devices, GET /stub/cut?after=N (the next full file download stops after N bytes), and
// GET /stub/answer?path=P&result=R (the next call whose path ends with P answers {"result": R, "data": {}},
// e.g. 00003 for maintenance or 00002 for a forced update; never a key route; without a path, none
// is left waiting).
// Run: java stubs/server/LocalServer.java <port> <keystore.jks> <password>   (stubs/server/start.sh does)

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer {

    // ---------------------------------------------------------------- data it keeps

    static final class Issue {
        String contentId, productId, name, magazineId, magazineName, publisherNo, publisherName;
        String genreTag, issueGenreTag, date; // date: yyyyMMdd
        int pages = 4;
        String type = "i"; // epub type of its pages: "i" JPEG, "p" PDF
        boolean sold; // also sold (content codes 1000 and 1001), besides its preview codes
        Issue sample; // a sold issue's preview (its preview codes' files): its first page only
        List<String[]> articles = new ArrayList<>(); // {articleId, name, genreTag, firstPage, lastPage}
        final Map<String, Blob> files = new LinkedHashMap<>(); // path under MW-Product/<obf>/
    }

    static final class Account {
        // id: 64 hex digits, SHA-256 of the name typed to sign in; plan: the subscription (service_plan_id);
        // planB: the d account's own plan (service_plan_id_b), DM552 (qualified) for the accounts that the
        // sign-in stand-in signs in
        String id, name, plan, planB = "DM552-0001", gender = "1", birthday = "1990-01-01";
        int deviceLimit; // devices the account may be used on at once (0: no limit)
        final List<String> owned = new ArrayList<>();     // content ids owned (P4ACC CONTENT)
        final List<String> archived = new ArrayList<>();  // content ids archived (P4ACC ARCHIVE)
        final List<String> favorites = new ArrayList<>(); // magazine ids
        final Map<String, Integer> bookmarks = new LinkedHashMap<>(); // content id -> page
        final List<Map<String, Object>> tickets = new ArrayList<>();
        Map<String, Object> personalize = new LinkedHashMap<>();
        long favoritesUpdated = System.currentTimeMillis();
    }

    static final class Blob {
        final byte[] data; final long lastModified; final String etag;
        Blob(byte[] data, long lastModified) {
            this.data = data;
            this.lastModified = lastModified / 1000 * 1000;
            this.etag = "\"" + sha256(data).substring(0, 16) + "\"";
        }
    }

    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>(); // account id -> account
    static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();   // session key -> account id
    static final Map<String, Map<String, String>> TEMP_ACCOUNTS = new ConcurrentHashMap<>();
    static final Map<String, String> BUSINESS_WIFI = new ConcurrentHashMap<>(Map.of("02:00:00:00:00:01", "biz0001")); // bssid -> owner id
    static final List<Issue> CATALOGUE = new ArrayList<>();
    static final Map<String, Issue> BY_PRODUCT = new LinkedHashMap<>();
    static final Map<String, Blob> MATERIAL = new LinkedHashMap<>();       // path under MW-Material/<code>/
    static final List<String> LOGS = Collections.synchronizedList(new ArrayList<>());
    static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>()); // "METHOD path range -> status"
    static final AtomicLong CUT_AFTER = new AtomicLong(-1); // next full file download stops after this many bytes
    static final Map<String, String> ANSWERS = new ConcurrentHashMap<>(); // path end -> result of its next call
    static final AtomicLong SEQ = new AtomicLong(1);
    static final SecureRandom RANDOM = new SecureRandom();
    // the content key of the sold codes' files: made at start, never handed out (the licence server refuses)
    static final byte[] CONTENT_KEY = new byte[32];
    static {
        RANDOM.nextBytes(CONTENT_KEY);
    }
    static final long START = System.currentTimeMillis();
    static Blob metadataBlob;
    static Blob qualifiedBlob;
    static Blob deviceInfoBlob;
    static final Map<String, Blob> NOTIFICATIONS = new LinkedHashMap<>(); // "info", then data archives by number

    static final String[][] PUBLISHERS = {{"0001", "Stand-in Press"}, {"0002", "Sample House"}};
    static final String[][] MAGAZINES = { // magazine id, name, genre tag, genre name
            {"0001_0001", "Weekly Sample", seriesTag("0001_0001", "100001"), "News"},
            {"0001_0002", "Monthly Outdoors", seriesTag("0001_0002", "100002"), "Lifestyle"},
            {"0002_0001", "Kitchen Notes", seriesTag("0002_0001", "100003"), "Food"}};
    static final String[][] ARTICLE_GENRES = {{"41_100001", "Politics"}, {"41_100002", "Travel"}, {"41_100003", "Cooking"}};
    static final String[] ISSUE_DATES = {"20261201", "20261115"};

    // ---------------------------------------------------------------- start

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        char[] pass = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        buildCatalogue();
        buildAccounts();
        metadataBlob = new Blob(buildMetadataTar(), START);
        qualifiedBlob = new Blob(buildQualifiedTar(), START);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", LocalServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("stub server listening on https://localhost:" + port);
    }

    static void buildCatalogue() throws IOException {
        for (String[] m : MAGAZINES) {
            for (int d = 0; d < ISSUE_DATES.length; d++) {
                Issue is = new Issue();
                is.magazineId = m[0];
                is.magazineName = m[1];
                is.genreTag = m[2];
                is.date = ISSUE_DATES[d];
                is.contentId = m[0] + "_" + is.date;
                is.productId = sha256("cid2pid:" + is.contentId);
                is.publisherNo = m[0].substring(0, 4);
                is.publisherName = is.publisherNo.equals("0001") ? PUBLISHERS[0][1] : PUBLISHERS[1][1];
                is.name = m[1] + " " + is.date.substring(0, 4) + "/" + is.date.substring(4, 6) + "/" + is.date.substring(6);
                is.issueGenreTag = "31_10000" + (CATALOGUE.size() % 3 + 1);
                // the last magazine's older issue has two pages (the viewer's tests read it)
                if (m == MAGAZINES[MAGAZINES.length - 1] && d == ISSUE_DATES.length - 1) is.pages = 2;
                // the last magazine's latest issue is also sold
                is.sold = m == MAGAZINES[MAGAZINES.length - 1] && d == 0;
                addIssue(is);
            }
        }
        // one more issue of the first magazine, a fixed-layout one whose pages are PDF (a preview)
        Issue pdf = new Issue();
        pdf.magazineId = MAGAZINES[0][0];
        pdf.magazineName = MAGAZINES[0][1];
        pdf.genreTag = MAGAZINES[0][2];
        pdf.date = "20261101";
        pdf.contentId = pdf.magazineId + "_" + pdf.date;
        pdf.productId = sha256("cid2pid:" + pdf.contentId);
        pdf.publisherNo = PUBLISHERS[0][0];
        pdf.publisherName = PUBLISHERS[0][1];
        pdf.name = pdf.magazineName + " 2026/11/01 (PDF)";
        pdf.issueGenreTag = "31_100001";
        pdf.type = "p";
        addIssue(pdf);
        buildMaterial();
        buildNotifications();
    }

    /** Gives the issue two articles (half its pages each) and its files, and adds it to the catalogue. */
    static void addIssue(Issue is) throws IOException {
        int perArticle = is.pages / 2;
        for (int a = 0; a < 2; a++) {
            String articleId = is.contentId + "_" + String.format(Locale.US, "%010d", a + 1);
            String genre = ARTICLE_GENRES[(CATALOGUE.size() + a) % ARTICLE_GENRES.length][0];
            is.articles.add(new String[]{articleId, is.magazineName + " article " + (a + 1), genre,
                    String.valueOf(a * perArticle + 1), String.valueOf(a * perArticle + perArticle)});
        }
        if (is.sold) is.sample = sample(is);
        buildIssueFiles(is);
        CATALOGUE.add(is);
        BY_PRODUCT.put(is.productId, is);
    }

    /** A sold issue's preview, as a sold issue's preview is: a sample, its first page (of its first article). */
    static Issue sample(Issue is) throws IOException {
        Issue s = new Issue();
        s.contentId = is.contentId; s.productId = is.productId; s.name = is.name; s.magazineId = is.magazineId;
        s.magazineName = is.magazineName; s.publisherNo = is.publisherNo; s.publisherName = is.publisherName;
        s.genreTag = is.genreTag; s.issueGenreTag = is.issueGenreTag; s.date = is.date; s.type = is.type;
        s.pages = 1;
        String[] first = is.articles.get(0);
        s.articles.add(new String[]{first[0], first[1], first[2], "1", "1"});
        buildIssueFiles(s);
        return s;
    }

    /** One rich notification for everyone (rn-info.json, one object a line) and its page. */
    static void buildNotifications() throws IOException {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("notification_no", "00001");
        info.put("name", "Stand-in notice");
        info.put("priority", "1");
        info.put("device_type", "a");
        info.put("sex", "255");    // every sex (a bit mask)
        info.put("age", "32767");  // every age group (a bit mask, a short)
        info.put("start_date", iso(START - 24L * 3600 * 1000));
        info.put("stop_date", "2099-12-31T23:59:59+0900");
        NOTIFICATIONS.put("info", new Blob(tarGz(map("rn-info.json", (json(info) + "\n").getBytes(StandardCharsets.UTF_8))), START));
        byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stand-in notice</title></head>"
                + "<body><p>A notice of the local stand-in.</p></body></html>\n").getBytes(StandardCharsets.UTF_8);
        NOTIFICATIONS.put("00001", new Blob(tarGz(map("rn-data-00001/index.html", page)), START)); // rn-data-<no>/
    }

    static void buildAccounts() {
        Account a = newAccount("user0001", "DM111-0001");
        for (Issue is : CATALOGUE) {
            if (!is.magazineId.equals("0002_0001") && is.type.equals("i")) a.owned.add(is.contentId);
        }
        a.archived.add(CATALOGUE.get(1).contentId);
        a.bookmarks.put(CATALOGUE.get(0).contentId, 2);
        Account b = newAccount("user0002", "DM441-0001");
        b.owned.add(MAGAZINES[MAGAZINES.length - 1][0] + "_" + ISSUE_DATES[ISSUE_DATES.length - 1]);
        b.favorites.add("0001_0002");
        // an account already used on as many devices as it may be: a new device is refused
        Account c = newAccount("user0003", "DM111-0001");
        c.deviceLimit = 1;
        DEVICES.put("user0003-device1", new LinkedHashMap<>(Map.of("device_name", "Other device", "account_id", c.id)));
    }

    static Account newAccount(String name, String plan) {
        Account a = new Account();
        a.id = name.matches("[0-9a-f]{64}") ? name : sha256(name); // an account id typed in as it is
        a.name = name;
        a.plan = plan;
        for (int i = 0; i < 3; i++) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("ticket_id", name + "-t" + (i + 1));
            t.put("create_time", iso(START));
            t.put("use_start_time", "");
            t.put("use_stop_time", "");
            a.tickets.add(t);
        }
        ACCOUNTS.put(a.id, a);
        return a;
    }

    /** The account with this account id, or with this sign-in name. */
    static Account findAccount(String idOrName) {
        Account a = ACCOUNTS.get(idOrName);
        return a != null ? a : ACCOUNTS.get(sha256(idOrName));
    }

    // ---------------------------------------------------------------- dispatch

    static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            route(ex, method, path, query == null ? "" : query, body);
        } catch (IOException e) {
            // the connection is closed below without an answer (a cut, or the client went away)
            System.err.println(e);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json", json(map("result", "50000")).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignore) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    static void route(HttpExchange ex, String method, String path, String query, byte[] body) throws IOException {
        Map<String, Object> req = parseBody(body);
        int i;
        // content delivery (any cdn_path prefix in front)
        if ((i = path.indexOf("/MW-Material/")) >= 0) {
            String name = path.substring(i + "/MW-Material/".length()).replaceFirst("^[^/]*/", "");
            Blob b = MATERIAL.get(name.matches("function-[^/]+\\.tar\\.gz") ? "function.tar.gz" : name);
            if (path.endsWith("/MW-Material/MW-deviceInfo_android.json")) b = deviceInfoBlob;
            serveBlob(ex, method, b);
            return;
        }
        if ((i = path.indexOf("/MW-Metadata/")) >= 0) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            serveBlob(ex, method, name.matches("MWM-[^-]+-[^-]+-[^-]+\\.tar\\.gz") ? metadataBlob
                    : name.matches("qualified-info\\.[^/]+\\.tar\\.gz") ? qualifiedBlob : null);
            return;
        }
        if ((i = path.indexOf("/MW-Product/")) >= 0) {
            serveProductFile(ex, method, path.substring(i + "/MW-Product/".length()));
            return;
        }
        if (path.contains("/MW-Notification/")) {
            // rich notifications: any info archive (per plan, "all" or per number) lists them all
            String name = path.substring(path.lastIndexOf('/') + 1);
            Matcher data = Pattern.compile("^MWN-data-(\\d{5})\\.tar\\.gz$").matcher(name);
            serveBlob(ex, method, name.matches("MWN-info-.+\\.tar\\.gz") ? NOTIFICATIONS.get("info")
                    : data.matches() ? NOTIFICATIONS.get(data.group(1)) : null);
            return;
        }
        Matcher coa = Pattern.compile("/(P4ACC|P4DVC|C4ACC|TAGDB)/\\d{3}/\\d{3}/([^/]+)/(value|update)\\.json(\\.gz)?$").matcher(path);
        if (coa.find()) {
            serveCoaDb(ex, method, coa.group(1), coa.group(2), coa.group(3), coa.group(4) != null);
            return;
        }
        Matcher banner = Pattern.compile("/element/image/\\d{3}/\\d{3}/([0-9a-f]{64})/object\\.jpg$").matcher(path);
        if (banner.find()) {
            Issue is = BY_PRODUCT.get(banner.group(1));
            serveBlob(ex, method, is == null ? null : is.files.get("RS4A/thumbnail/cover.jpg"));
            return;
        }

        // licence server: always refuses, whatever a test set with /stub/answer
        if (path.endsWith("/mwdevice/api/mkey/get") || path.endsWith("/auth/v2/user/accountKey")) {
            sendJson(ex, 403, map("result", "10001"));
            return;
        }
        for (String end : ANSWERS.keySet()) {
            String result = path.endsWith(end) ? ANSWERS.remove(end) : null;
            if (result != null) {
                sendJson(ex, 200, map("result", result, "data", map()));
                return;
            }
        }
        // account
        if (path.endsWith("/mwaccount/api/accountValidate")) { accountValidate(ex, req); return; }
        if (path.endsWith("/mwaccount/api/accountAllocate")) { tempAccount(ex, req, "allocate"); return; }
        if (path.endsWith("/mwaccount/api/accountExtend")) { tempAccount(ex, req, "extend"); return; }
        if (path.endsWith("/mwaccount/api/accountRelease")) { tempAccount(ex, req, "release"); return; }
        if (path.endsWith("/mwaccount/api/v2/personalize/setting")) { personalize(ex, req); return; }
        if (path.endsWith("/mwaccount/api/user/get") || path.endsWith("/mwaccount/api/personal/get")
                || path.matches(".*/auth/v[23]/user/get$") || path.endsWith("/auth/v2/personal/get")) {
            userGet(ex, req);
            return;
        }
        if (path.endsWith("/dmagazineBusiness/DeviceInfoMng/AC_DM02_10.do")) {
            // the app sends the SHA-256 (hex) of the BSSID without its colons
            String bssid = str(req, "bssid").toLowerCase(Locale.US);
            String owner = null;
            for (Map.Entry<String, String> w : BUSINESS_WIFI.entrySet()) {
                if (sha256(w.getKey().replace(":", "")).equals(bssid)) owner = w.getValue();
            }
            sendJson(ex, 200, bssid.isEmpty() ? map("result", "40000") : owner == null ? map("result", "10001") : map("result", "00000", "ownerId", owner));
            return;
        }
        if (path.endsWith("/mwaccount/login/gift/v2/applogin/call")) {
            page(ex, "Gift code", "<p>No gift code applies here.</p>");
            return;
        }
        if (path.endsWith("/auth/get/ticket")) { getTicket(ex, method, req); return; }
        if (path.endsWith("/dpoint/get")) { dPoint(ex, req); return; }
        if (path.endsWith("/ticket-api/use_ticket")) { useTicket(ex, req); return; }
        // sign-in stand-in
        if (path.endsWith("/auth/login_connect") || path.endsWith("/mwaccount/login")) { loginPage(ex, method, path, query, body); return; }
        if (path.endsWith("/auth/mw_verify_session") || path.endsWith("/mwaccount/api/mw/verifySession")) { verifySession(ex, query); return; }
        if (path.endsWith("/responder/sessionValidate")) { sessionValidate(ex, query); return; }
        // device
        if (path.endsWith("/mwdevice/api/device/create")) { deviceCreate(ex, req); return; }
        if (path.endsWith("/mwdevice/api/device/update")) { sendJson(ex, 200, map("result", knownDevice(req) ? "00000" : "10001")); return; }
        if (path.endsWith("/mwdevice/api/device/validate")) { deviceValidate(ex, req); return; }
        if (path.endsWith("/mwdevice/api/device/appvalidate")) { sendJson(ex, 200, map("result", str(req, "app_version").isEmpty() ? "40000" : "00000")); return; }
        if (path.endsWith("/mwdevice/view/device/deregister/list")) { deregisterPage(ex, body); return; }
        if (path.endsWith("/mwdevice/api/relateddevice/registration")) { relatedDevice(ex, req); return; }
        if (path.endsWith("/mwdevice/api/token/register")) { tokenRegister(ex, req); return; }
        // favorites, recommend, search
        if (path.endsWith("/mwfavorite-web/api/favoriteGet")) { favoriteGet(ex, req); return; }
        if (path.endsWith("/mwfavorite/api/favoriteInsert") || path.endsWith("/mwfavorite/api/favoriteDelete")) { favoriteChange(ex, req, path.endsWith("Insert")); return; }
        if (path.endsWith("/recommend/app")) { recommend(ex, req); return; }
        if (path.endsWith("/get_genre")) { getGenre(ex, req); return; }
        if (path.endsWith("/wfs4a/search/result")) { searchResult(ex, query); return; }
        if (path.endsWith("/suggest")) { suggest(ex, query); return; }
        // billing stand-in: unpaid
        if (path.endsWith("/payment-api/purchase_simple") || path.endsWith("/payment-api/get_fkey_cache")) {
            sendJson(ex, 200, map("result", "00001"));
            return;
        }
        if (path.endsWith("/wfs4a/cart")) { page(ex, "Cart", "<p>Not purchased. No payment is taken here.</p>"); return; }
        // for tests: read back the logs, the requests seen and the devices created; cut the next full file download
        if ((path.equals("/stub/logs") || path.equals("/stub/requests")) && method.equals("GET")) {
            List<String> src = path.equals("/stub/logs") ? LOGS : REQUESTS;
            List<Object> lines;
            synchronized (src) {
                lines = new ArrayList<>(src);
            }
            sendJson(ex, 200, map("lines", lines));
            return;
        }
        if (path.equals("/stub/devices") && method.equals("GET")) {
            sendJson(ex, 200, map("devices", new LinkedHashMap<String, Object>(DEVICES)));
            return;
        }
        if (path.equals("/stub/answer")) {
            Map<String, String> q = formMap(query);
            if (q.containsKey("path")) {
                ANSWERS.put(q.get("path"), q.getOrDefault("result", "00000"));
            } else {
                ANSWERS.clear();
            }
            sendJson(ex, 200, map("result", "00000"));
            return;
        }
        if (path.equals("/stub/cut")) {
            CUT_AFTER.set(parseInt(formMap(query).get("after"), -1));
            sendJson(ex, 200, map("result", "00000", "after", CUT_AFTER.get()));
            return;
        }
        // web pages the app opens in a WebView
        if (method.equals("GET") && (path.contains("/wfs4a/") || path.contains("/view/") || path.endsWith(".html"))) {
            page(ex, path.substring(path.lastIndexOf('/', path.length() - 2) + 1), "<p>Local stand-in page.</p>");
            return;
        }
        // both log endpoints: any other POST is a log upload
        if (method.equals("POST")) {
            keepLog(path, body);
            sendJson(ex, 200, map("result", "00000"));
            return;
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- account

    static Account account(Map<String, Object> req) {
        return findAccount(str(req, "account_id"));
    }

    static Map<String, Object> accountData(Account a) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("account_id", a.id);
        d.put("service_id", a.plan.substring(0, 5));
        d.put("service_plan_id", a.plan);
        d.put("service_plan_id_b", a.planB);
        d.put("expire_date", iso(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        d.put("access_date", iso(System.currentTimeMillis()));
        return d;
    }

    static void accountValidate(HttpExchange ex, Map<String, Object> req) throws IOException {
        if (str(req, "account_id").isEmpty() || str(req, "service_id").isEmpty()) {
            sendJson(ex, 200, map("result", "40000"));
            return;
        }
        Account a = account(req);
        sendJson(ex, 200, a == null ? map("result", "10001") : map("result", "00000", "data", accountData(a)));
    }

    static void userGet(HttpExchange ex, Map<String, Object> req) throws IOException {
        Account a = account(req);
        if (a == null) {
            sendJson(ex, 200, map("result", "10001"));
            return;
        }
        Map<String, Object> d = accountData(a);
        d.put("related_id", relatedId(a)); // the d account's id, which the d point server knows
        sendJson(ex, 200, map("result", "00000", "data", d));
    }

    static String relatedId(Account a) {
        return "ac" + a.id.substring(0, 30);
    }

    /** d points of the d account with the related id "acid": 1200 points, 300 of them limited-time. */
    static void dPoint(HttpExchange ex, Map<String, Object> req) throws IOException {
        Account found = null;
        synchronized (ACCOUNTS) {
            for (Account a : ACCOUNTS.values()) if (relatedId(a).equals(str(req, "acid"))) found = a;
        }
        if (found == null) {
            sendJson(ex, 200, map("result", "51000"));
            return;
        }
        sendJson(ex, 200, map("result", "00000", "docomo_id", found.name, "dpoint_disp_flg", "1", "point_member_div", "1",
                "available_dpoint", "900", "total_limit_dpoint", "300"));
    }

    static void tempAccount(HttpExchange ex, Map<String, Object> req, String op) throws IOException {
        String owner = str(req, "owner_id");
        if (owner.isEmpty() || str(req, "service_id").isEmpty()) {
            sendJson(ex, 200, map("result", "40000"));
            return;
        }
        long now = System.currentTimeMillis();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_date", iso(now));
        if (op.equals("allocate")) {
            Map<String, String> t = new LinkedHashMap<>();
            t.put("temp_id", "temp" + SEQ.getAndIncrement());
            t.put("owner_id", owner);
            t.put("expire_date", iso(now + 24L * 3600 * 1000));
            TEMP_ACCOUNTS.put(t.get("temp_id"), t);
            data.put("temp_id", t.get("temp_id"));
            data.put("expire_date", t.get("expire_date"));
        } else {
            Map<String, String> t = TEMP_ACCOUNTS.get(str(req, "temp_id"));
            if (t == null || !t.get("owner_id").equals(owner)) {
                sendJson(ex, 200, map("result", "10001"));
                return;
            }
            if (op.equals("extend")) {
                t.put("expire_date", iso(now + 24L * 3600 * 1000));
                data.put("temp_id", t.get("temp_id"));
                data.put("expire_date", t.get("expire_date"));
            } else {
                TEMP_ACCOUNTS.remove(t.get("temp_id"));
            }
        }
        sendJson(ex, 200, map("result", "00000", "data", data));
    }

    static void personalize(HttpExchange ex, Map<String, Object> req) throws IOException {
        Account a = account(req);
        if (a == null) {
            sendJson(ex, 200, map("result", "10001"));
            return;
        }
        Object values = req.get("values");
        a.personalize = values instanceof Map ? cast(values) : map("values", values);
        sendJson(ex, 200, map("result", "00000", "data", map("access_date", iso(System.currentTimeMillis()))));
    }

    static void getTicket(HttpExchange ex, String method, Map<String, Object> req) throws IOException {
        if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Date", httpDate(System.currentTimeMillis()));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        Account a = account(req);
        if (a == null) {
            sendJson(ex, 200, map("result", str(req, "account_id").isEmpty() ? "40000" : "10001"));
            return;
        }
        List<Object> tickets = new ArrayList<>(); // the tickets left: not used yet
        synchronized (a) {
            for (Map<String, Object> t : a.tickets) if (((String) t.get("use_start_time")).isEmpty()) tickets.add(t);
        }
        sendJson(ex, 200, map("result", "00000", "data", map("access_date", iso(System.currentTimeMillis()), "tickets", tickets)));
    }

    static void useTicket(HttpExchange ex, Map<String, Object> req) throws IOException {
        Account a = account(req);
        if (a == null) {
            sendJson(ex, 200, map("result", "40000"));
            return;
        }
        synchronized (a) {
            for (Map<String, Object> t : a.tickets) {
                String id = (String) t.get("ticket_id");
                boolean wanted = str(req, "ticket_id").isEmpty() || str(req, "ticket_id").equals(id);
                if (wanted && ((String) t.get("use_start_time")).isEmpty()) {
                    long now = System.currentTimeMillis();
                    t.put("use_start_time", iso(now));
                    t.put("use_stop_time", iso(now + 24L * 3600 * 1000));
                    sendJson(ex, 200, map("result", "00000", "used_ticket_id", id));
                    return;
                }
            }
        }
        sendJson(ex, 200, map("result", "20000"));
    }

    // ---------------------------------------------------------------- sign-in stand-in

    static void loginPage(HttpExchange ex, String method, String path, String query, byte[] body) throws IOException {
        Map<String, String> q = formMap(method.equals("POST") ? new String(body, StandardCharsets.UTF_8) : query);
        String redirect = q.getOrDefault("redirect_url", "");
        String id = q.getOrDefault("account_id", "").trim();
        if (method.equals("POST") && !id.isEmpty() && !redirect.isEmpty()) {
            Account a;
            synchronized (ACCOUNTS) {
                a = findAccount(id);
                if (a == null) a = newAccount(id, "DM111-0001");
            }
            String key = randomHex(16);
            SESSIONS.put(key, a.id);
            ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "session_key=" + key);
            ex.sendResponseHeaders(302, -1);
            return;
        }
        page(ex, "Sign in", "<form method=\"post\" action=\"" + esc(path) + "\">"
                + "<input type=\"hidden\" name=\"redirect_url\" value=\"" + esc(redirect) + "\">"
                + "<input type=\"hidden\" name=\"service_id\" value=\"" + esc(q.getOrDefault("service_id", "")) + "\">"
                + "<label>ID <input id=\"account_id\" name=\"account_id\" type=\"text\"></label> "
                + "<input type=\"submit\" value=\"Sign in\"></form>");
    }

    static void verifySession(HttpExchange ex, String query) throws IOException {
        String id = SESSIONS.get(formMap(query).getOrDefault("session_key", ""));
        Account a = id == null ? null : findAccount(id);
        if (a == null) {
            sendJson(ex, 200, map("result", "11001"));
            return;
        }
        Map<String, Object> d = accountData(a);
        d.put("id", a.id);
        d.put("gender", a.gender);
        d.put("birthday", a.birthday);
        d.put("dmgzn_subscription", "1");
        d.put("line_subscription", "0");
        sendJson(ex, 200, map("result", "00000", "data", d));
    }

    static void sessionValidate(HttpExchange ex, String query) throws IOException {
        String id = SESSIONS.get(formMap(query).getOrDefault("sesid", ""));
        Account a = id == null ? null : findAccount(id);
        if (a == null) {
            sendJson(ex, 200, map("status", "401"));
            return;
        }
        Map<String, Object> d = accountData(a);
        d.put("status", "200");
        sendJson(ex, 200, d);
    }

    // ---------------------------------------------------------------- device

    static boolean knownDevice(Map<String, Object> req) {
        return DEVICES.containsKey(str(req, "device_id"));
    }

    static void deviceCreate(HttpExchange ex, Map<String, Object> req) throws IOException {
        if (str(req, "service_code").isEmpty() || str(req, "device_name").isEmpty()) {
            sendJson(ex, 200, map("result", "40000"));
            return;
        }
        String id = randomHex(32); // the app takes a device id of 64 hex digits (its device key)
        Map<String, String> dev = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : req.entrySet()) dev.put(e.getKey(), String.valueOf(e.getValue()));
        DEVICES.put(id, dev);
        sendJson(ex, 200, map("result", "00000", "data", map("device_id", id)));
    }

    static void deviceValidate(HttpExchange ex, Map<String, Object> req) throws IOException {
        if (!knownDevice(req)) {
            sendJson(ex, 200, map("result", "10002"));
            return;
        }
        Account a = findAccount(str(req, "account_id"));
        if (a != null && a.deviceLimit > 0 && !a.id.equals(DEVICES.get(str(req, "device_id")).get("account_id"))
                && devicesOf(a.id).size() >= a.deviceLimit) {
            sendJson(ex, 200, map("result", "00001")); // device restriction: deregister one first
            return;
        }
        DEVICES.get(str(req, "device_id")).put("account_id", str(req, "account_id"));
        sendJson(ex, 200, map("result", "00000", "ip_addr", ex.getRemoteAddress().getAddress().getHostAddress()));
    }

    static List<String> devicesOf(String accountId) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> d : DEVICES.entrySet()) {
            if (accountId.equals(d.getValue().get("account_id"))) ids.add(d.getKey());
        }
        return ids;
    }

    /** The deregister page the app posts to (service_id, device_id, account_id): the account's devices. */
    static void deregisterPage(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> q = formMap(new String(body, StandardCharsets.UTF_8));
        StringBuilder list = new StringBuilder("<ul>");
        for (String id : devicesOf(q.getOrDefault("account_id", ""))) {
            list.append("<li>").append(esc(DEVICES.get(id).getOrDefault("device_name", id))).append("</li>");
        }
        page(ex, "Registered devices", list.append("</ul>").toString());
    }

    static void relatedDevice(HttpExchange ex, Map<String, Object> req) throws IOException {
        if (!knownDevice(req)) {
            sendJson(ex, 200, map("result", "10001"));
            return;
        }
        DEVICES.get(str(req, "device_id")).put("related_device_id", str(req, "related_device_id"));
        sendJson(ex, 200, map("result", "00000"));
    }

    static void tokenRegister(HttpExchange ex, Map<String, Object> req) throws IOException {
        if (!knownDevice(req) || str(req, "token").isEmpty()) {
            sendJson(ex, 200, map("result", "10001"));
            return;
        }
        DEVICES.get(str(req, "device_id")).put("token", str(req, "token"));
        sendJson(ex, 200, map("result", "00000"));
    }

    // ---------------------------------------------------------------- favorites, recommend, search

    static void favoriteGet(HttpExchange ex, Map<String, Object> req) throws IOException {
        Account a = account(req);
        if (a == null) {
            sendJson(ex, 200, map("result", "43000"));
            return;
        }
        String last = iso(a.favoritesUpdated);
        if (last.equals(str(req, "last_update_date"))) {
            sendJson(ex, 200, map("result", "03001", "last_update_date", last));
            return;
        }
        List<Object> list = new ArrayList<>();
        for (String mid : a.favorites) {
            List<Object> ids = new ArrayList<>();
            for (Issue is : CATALOGUE) {
                if (!is.magazineId.equals(mid)) continue;
                ids.add(map("content_id", is.contentId, "name", is.name, "name_sort", is.name, "magazine_name", is.magazineName,
                        "magazine_name_sort", is.magazineName, "desc1", is.magazineName + " issue", "desc2", "Issue of " + is.date,
                        "epub_type", "0", "latest", is.date.equals(ISSUE_DATES[0]), "size_i", dataSize(is), "size_p", 0,
                        "start_date", isoDate(is.date), "stop_date", "2099-12-31T23:59:59+0900", "version", 1));
            }
            list.add(map("magazine_id", mid, "contents_id_list", ids));
        }
        sendJson(ex, 200, map("result", "03000", "last_update_date", last, "magazine_list", list));
    }

    static void favoriteChange(HttpExchange ex, Map<String, Object> req, boolean insert) throws IOException {
        Account a = account(req);
        String mid = str(req, "magazine_id");
        if (a == null || mid.isEmpty()) {
            sendJson(ex, 200, map("result", "40000"));
            return;
        }
        if (insert && !a.favorites.contains(mid)) a.favorites.add(mid);
        if (!insert) a.favorites.remove(mid);
        a.favoritesUpdated = System.currentTimeMillis();
        sendJson(ex, 200, map("result", "00000"));
    }

    static void recommend(HttpExchange ex, Map<String, Object> req) throws IOException {
        // other issues that share a magazine genre or an article genre with the given ones
        List<String> given = new ArrayList<>();
        Object infos = req.get("content_info");
        if (infos instanceof List) {
            for (Object o : (List<?>) infos) if (o instanceof Map) given.add(str(cast(o), "product_id"));
        }
        List<Object> out = new ArrayList<>();
        for (Issue is : CATALOGUE) {
            if (given.contains(is.productId)) continue;
            boolean related = given.isEmpty();
            for (String pid : given) {
                Issue g = BY_PRODUCT.get(pid);
                if (g != null && (g.genreTag.equals(is.genreTag) || shareArticleGenre(g, is))) related = true;
            }
            if (related) out.add(map("product_id", is.productId, "content_type", "0", "segment_no", "0"));
        }
        sendJson(ex, 200, map("result", "00000", "message", "", "recommend_info", out));
    }

    static boolean shareArticleGenre(Issue a, Issue b) {
        for (String[] x : a.articles) for (String[] y : b.articles) if (x[2].equals(y[2])) return true;
        return false;
    }

    static void getGenre(HttpExchange ex, Map<String, Object> req) throws IOException {
        Issue is = BY_PRODUCT.get(str(req, "product_id"));
        if (is == null) {
            sendJson(ex, 200, map("result", str(req, "product_id").isEmpty() ? "40000" : "00001"));
            return;
        }
        List<Object> genres = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String[] art : is.articles) {
            if (seen.contains(art[2])) continue;
            seen.add(art[2]);
            genres.add(map("tag_id", art[2], "tag_code", art[2].substring(3)));
        }
        sendJson(ex, 200, map("result", "00000", "genres", genres));
    }

    static void searchResult(HttpExchange ex, String query) throws IOException {
        Map<String, String> q = formMap(query);
        String word = q.getOrDefault("q", "").toLowerCase(Locale.US);
        String genre = q.getOrDefault("g", "");
        int size = parseInt(q.get("sz"), 100);
        int pageNo = Math.max(1, parseInt(q.get("p"), 1));
        List<Issue> hits = new ArrayList<>();
        for (Issue is : CATALOGUE) {
            boolean text = word.isEmpty() || is.name.toLowerCase(Locale.US).contains(word)
                    || is.publisherName.toLowerCase(Locale.US).contains(word);
            for (String[] art : is.articles) text |= !word.isEmpty() && art[1].toLowerCase(Locale.US).contains(word);
            boolean inGenre = genre.isEmpty() || is.genreTag.endsWith(genre) || is.issueGenreTag.endsWith(genre);
            if (text && inGenre) hits.add(is);
        }
        hits.sort((x, y) -> "sort_new".equals(q.get("s")) ? y.date.compareTo(x.date) : x.contentId.compareTo(y.contentId));
        List<Object> ids = new ArrayList<>();
        int from = (pageNo - 1) * size;
        for (int k = from; k < Math.min(hits.size(), from + size); k++) {
            Issue is = hits.get(k);
            // a hit as the app reads it: its product id, and its title and magazine for the list
            ids.add(map("id", is.productId, "text_main", is.name, "text_sub", is.magazineName,
                    "start_time", is.date + "000000", "stop_time", "20991231235959"));
        }
        sendJson(ex, 200, map("total_length", hits.size(), "index", from, "length", ids.size(), "ids", ids));
    }

    static void suggest(HttpExchange ex, String query) throws IOException {
        Map<String, String> q = formMap(query);
        String word = q.getOrDefault("q", "").toLowerCase(Locale.US);
        int size = parseInt(q.get("size"), 8);
        List<String> words = new ArrayList<>();
        for (String[] m : MAGAZINES) words.add(m[1]);
        for (String[] p : PUBLISHERS) words.add(p[1]);
        for (Issue is : CATALOGUE) for (String[] art : is.articles) if (!words.contains(art[1])) words.add(art[1]);
        List<Object> out = new ArrayList<>();
        for (String w : words) {
            if (out.size() < size && !word.isEmpty() && w.toLowerCase(Locale.US).startsWith(word)) out.add(map("q", w));
        }
        sendJson(ex, 200, map("q_list", out));
    }

    // ---------------------------------------------------------------- logs

    static void keepLog(String path, byte[] body) throws IOException {
        byte[] data = body;
        if (data.length > 2 && (data[0] & 0xff) == 0x1f && (data[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = in.readAllBytes();
            }
        }
        for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
            if (!line.isEmpty()) LOGS.add(path + "\t" + line);
        }
    }

    // ---------------------------------------------------------------- COA-DB per-user files

    static void serveCoaDb(HttpExchange ex, String method, String db, String hashedKey, String type, boolean gz) throws IOException {
        List<Map<String, Object>> rows = null;
        long modified = START;
        // keys made from the account id, or from the sign-in name: the rows carry the one asked with
        for (Account a : ACCOUNTS.values()) for (String id : new String[]{a.id, a.name}) {
            if (!db.equals("P4ACC") || rows != null) break;
            if (hashedKey.equals(sha256("Content4Account-ID:" + id))) rows = productRows(a, id, a.owned, false);
            else if (hashedKey.equals(sha256("ContentArchive4Account-ID:" + id))) rows = productRows(a, id, a.archived, true);
            else if (hashedKey.equals(sha256("Favorite4Account-ID:" + id))) {
                rows = favoriteRows(a, id);
                modified = a.favoritesUpdated;
            }
            else if (hashedKey.equals(sha256("ExplicitBookmark4Account-ID:" + id))
                    || hashedKey.equals(sha256("ImplicitBookmark4Account-ID:" + id))
                    || hashedKey.equals(sha256("dmagazine-ImplicitBookmark4Account-ID:" + id))) rows = bookmarkRows(a, id);
            else if (hashedKey.equals(sha256("Private4Account-ID:" + id))) rows = privateRows(id);
        }
        if (db.equals("TAGDB")) {
            // a series tag's name and code (NAME_2)
            for (String[] m : MAGAZINES) {
                if (!m[2].equals(hashedKey)) continue;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("coadb_unique_key", List.of("id"));
                r.put("id", m[2]);
                r.put("name", m[1]);
                r.put("name_alt", m[1]);
                r.put("tag_code", tagCode(m[2]));
                r.put("service_code", "DM");
                r.put("create_time", iso(START));
                r.put("update_time", iso(START));
                rows = new ArrayList<>(List.of(r));
            }
        }
        if (rows == null) {
            serveBlob(ex, method, null);
            return;
        }
        if (type.equals("update")) rows = new ArrayList<>(); // no differences: value.json holds everything
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> r : rows) sb.append(json(r)).append('\n');
        byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
        serveBlob(ex, method, new Blob(gz ? gzip(data) : data, modified));
    }

    static List<Map<String, Object>> productRows(Account a, String accountId, List<String> contentIds, boolean archive) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String cid : contentIds) {
            Issue is = issueByContent(cid);
            if (is == null) continue;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("coadb_unique_key", List.of("account_id", "product_id"));
            r.put("account_id", accountId);
            r.put("product_id", is.productId);
            r.put("product_fp", sha256(accountId + is.productId).substring(0, 32));
            r.put("update_time", iso(START));
            if (archive) {
                r.put("archive_flag", "1");
            } else {
                r.put("content_code", "0001");
                r.put("create_time", iso(START));
                r.put("delete_flag", "0");
                r.put("archive_flag", a.archived.contains(cid) ? "1" : "0");
                r.put("product_info", map("content_name", is.name, "series_sort", is.magazineName,
                        "sale_start_time", isoDate(is.date), "sale_stop_time", "2099-12-31T23:59:59+0900",
                        "tags", List.of(map("tag_id", is.genreTag, "tag_code", tagCode(is.genreTag), "name", genreName(is.genreTag))),
                        "creators", List.of(map("creator_id", is.publisherNo, "creator_name", is.publisherName, "creator_role", "publisher")),
                        "file_sizes", List.of(map("epub_type", is.type, "file_size", String.valueOf(dataSize(is))))));
            }
            rows.add(r);
        }
        return rows;
    }

    static List<Map<String, Object>> favoriteRows(Account a, String accountId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String mid : a.favorites) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("coadb_unique_key", List.of("Account-ID", "Tag-ID"));
            r.put("Log-Type", "favorite");
            r.put("Format-Version", "1");
            r.put("Service-ID", a.plan.substring(0, 5));
            r.put("Plan-Code", a.plan.substring(6));
            r.put("Account-ID", accountId);
            // the magazine's series tag, under the series tag code of its product-info
            for (String[] m : MAGAZINES) if (m[0].equals(mid)) r.put("Tag-ID", m[2]);
            r.put("Tag-Code", "1A20");
            r.put("Group-Detail", "");
            r.put("Favorite-Type", "1");
            r.put("Favorite-Count", "1");
            r.put("Favorite-Info", "");
            r.put("update_time", iso(a.favoritesUpdated));
            rows.add(r);
        }
        return rows;
    }

    static List<Map<String, Object>> bookmarkRows(Account a, String accountId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Integer> e : a.bookmarks.entrySet()) {
            Issue is = issueByContent(e.getKey());
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("coadb_unique_key", List.of("Account-ID", "Product-ID", "Content-Code", "Location-Detail"));
            r.put("Log-Type", "bookmark");
            r.put("Format-Version", "1");
            r.put("Service-ID", a.plan.substring(0, 5));
            r.put("Plan-Code", a.plan.substring(6));
            r.put("Account-ID", accountId);
            r.put("Product-ID", is.productId);
            r.put("Content-Code", "0000"); // content type 0, segment 000
            r.put("Content-Version", "1");
            r.put("Location-Detail", String.valueOf(e.getValue()));
            r.put("Bookmark-Type", "1");
            r.put("Bookmark-Count", "1");
            r.put("Bookmark-Info", e.getValue() + ",Bookmark");
            r.put("update_time", iso(START));
            rows.add(r);
        }
        return rows;
    }

    /**
     * The account's private settings (P4ACC PRIVATE): the magazine app's review request, asked on
     * any day of the week, all day, at most once a week.
     */
    static List<Map<String, Object>> privateRows(String accountId) {
        Map<String, Object> review = new LinkedHashMap<>();
        review.put("review_req1:dow", List.of("1", "2", "3", "4", "5", "6", "7"));
        review.put("review_req1:start_time", "00:00:00");
        review.put("review_req1:stop_time", "23:59:59");
        review.put("review_req1:duration", "604800");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("coadb_unique_key", List.of("account_id"));
        r.put("account_id", accountId);
        // the section is keyed by the SHA-256 hex of its field name, as the app looks it up
        r.put(sha256("review_req1"), review);
        r.put("update_time", iso(START));
        return new ArrayList<>(List.of(r));
    }

    // ---------------------------------------------------------------- content delivery

    static void serveProductFile(HttpExchange ex, String method, String rest) throws IOException {
        // rest: NNN/NNN/<product id>/Info/product-info.json or NNN/NNN/<product id>/[OPS/]RS4A[/<type>]/<file>
        Matcher m = Pattern.compile("^(\\d{3})/(\\d{3})/([0-9a-f]{64})/(.*)$").matcher(rest);
        Issue is = m.matches() ? BY_PRODUCT.get(m.group(3)) : null;
        if (is == null || !m.group(1).equals(obfPart(is.productId, 0)) || !m.group(2).equals(obfPart(is.productId, 8))) {
            serveBlob(ex, method, null);
            return;
        }
        String file = m.group(4).replaceFirst("^OPS/", "").replaceFirst("^RS4A/\\d/", "RS4A/");
        Matcher enc = Pattern.compile("^(RS4A/.+)\\.c(\\d{4})key\\.enc$").matcher(file);
        if (enc.matches() && is.files.containsKey(enc.group(1))) {
            // a file of a preview (content code 0xxx): encrypted with the preview key, which the app
            // makes itself from the product id (no key server is asked for it); of a sold code: with
            // the content key, which nothing hands out. The sold issue's preview has its sample only
            Issue src = filesOf(is, enc.group(2));
            Blob b;
            synchronized (src.files) {
                b = !src.files.containsKey(enc.group(1)) ? null
                        : src.files.computeIfAbsent(file, f -> encrypted(src.files.get(enc.group(1)), key(is, enc.group(2))));
            }
            serveBlob(ex, method, b);
            return;
        }
        Matcher data = Pattern.compile("^RS4A/content-(data[-.][0-9a-zA-Z]|simages\\.?)(\\d{0,4})\\.tar\\.gz$").matcher(file);
        if (data.matches() && (is.sold || data.group(2).startsWith("1"))) {
            // the data and page thumbnail archives of the sold issue (any code) or of a sold code:
            // its pages encrypted as the app keeps them, <page>.c<code>key.enc
            String code = data.group(2).isEmpty() ? "0001" : data.group(2);
            String dir = data.group(1).startsWith("simages") ? "RS4A/item/simage/" : is.type.equals("p") ? "RS4A/item/pdf/" : "RS4A/item/image/";
            // (the sold issue's preview codes: its sample's pages; kept apart from the plain archive of that name)
            Issue src = filesOf(is, code);
            Blob b;
            synchronized (src.files) {
                b = src.files.computeIfAbsent("sent:" + file, f -> encryptedPages(src, dir, code));
            }
            serveBlob(ex, method, b);
            return;
        }
        if (file.matches("RS4A/(key/.*|c(ontent-)?\\d{0,4}key.*|.*\\.enc)")) {
            // content keys: the licence server always refuses
            send(ex, 403, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (is.sold && file.matches("RS4A/item/(image|simage|pdf)/.*")) {
            // the sold issue's pages: never in the clear
            serveBlob(ex, method, null);
            return;
        }
        // every name the app's patterns allow for these files gives the one kept (the issue's type, code 0001);
        // the sold issue's under a preview code (or none) are its sample's (opf, content-info: its first page)
        Issue src = is.sold && file.startsWith("RS4A/") && !file.matches(".*\\D1\\d{3}\\.(tar\\.gz|cdb|jpg)$") ? is.sample : is;
        file = file.replaceFirst("^RS4A/content-info\\.?[xpicU]?\\d{0,4}\\.cdb$", "RS4A/content-info." + is.type + "0001.cdb")
                .replaceFirst("^RS4A/content-common\\.?[xpicU]?\\d{0,4}\\.tar\\.gz$", "RS4A/content-common." + is.type + "0001.tar.gz")
                .replaceFirst("^RS4A/content-data[-.][0-9a-zA-Z]\\d{0,4}\\.tar\\.gz$", "RS4A/content-data." + is.type + "0001.tar.gz")
                .replaceFirst("^RS4A/content-simages\\.?\\d{0,4}\\.tar\\.gz$", "RS4A/content-simages.0001.tar.gz")
                .replaceFirst("^RS4A/thumbnail/cover[0-9a-z]*\\.jpg$", "RS4A/thumbnail/cover.jpg");
        serveBlob(ex, method, src.files.get(file));
    }

    /**
     * The key of a content code's files: for a preview (0xxx) the preview content key (SHA-256 of the
     * product id and the app's preview suffix), else the content key made at start.
     */
    static byte[] key(Issue is, String contentCode) {
        if (!contentCode.startsWith("0")) return CONTENT_KEY;
        try {
            return MessageDigest.getInstance("SHA-256").digest((is.productId + "XG3vAsUB930326").getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The issue whose files a content code gives: a sold issue's preview codes give its sample. */
    static Issue filesOf(Issue is, String contentCode) {
        return is.sold && contentCode.startsWith("0") ? is.sample : is;
    }

    /** An archive of the issue's files under dir, each encrypted with the code's key and named <file>.c<code>key.enc. */
    static Blob encryptedPages(Issue is, String dir, String contentCode) {
        Map<String, Object> entries = new LinkedHashMap<>();
        byte[] key = key(is, contentCode);
        for (Map.Entry<String, Blob> e : is.files.entrySet()) {
            if (e.getKey().startsWith(dir) && !e.getKey().endsWith(".enc")) {
                entries.put(e.getKey().substring("RS4A/".length()) + ".c" + contentCode + "key.enc",
                        encrypted(e.getValue(), key).data);
            }
        }
        try {
            return new Blob(tarGz(entries), START);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5 with the key and the app's IV. */
    static Blob encrypted(Blob plain, byte[] key) {
        try {
            byte[] iv = MessageDigest.getInstance("MD5").digest("MagazineWalker".getBytes(StandardCharsets.UTF_8));
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.IvParameterSpec(iv));
            return new Blob(c.doFinal(plain.data), plain.lastModified);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String obfPart(String hex, int from) {
        return String.format(Locale.US, "%03d", Long.parseLong(hex.substring(from, from + 8), 16) % 1000);
    }

    /** Answers GET/HEAD of a kept file with Last-Modified, ETag, 304, 404 and Range (206/416). */
    static void serveBlob(HttpExchange ex, String method, Blob b) throws IOException {
        Headers rq = ex.getRequestHeaders();
        if (b == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Headers rs = ex.getResponseHeaders();
        rs.set("Last-Modified", httpDate(b.lastModified));
        rs.set("ETag", b.etag);
        rs.set("Accept-Ranges", "bytes");
        String inm = rq.getFirst("If-None-Match");
        String ims = rq.getFirst("If-Modified-Since");
        // An If-None-Match value matches when it contains this file's ETag anywhere, and when that
        // header is present If-Modified-Since is not read, as HTTP has it. A bare "*" never
        // matches here, whereas HTTP counts "*" as matching any file that exists and answers 304.
        boolean notModified = inm != null ? inm.contains(b.etag) : ims != null && parseHttpDate(ims) >= b.lastModified;
        if (notModified) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        long from = 0;
        String range = rq.getFirst("Range");
        // Only the first number of a "bytes=N-" range is read. An end, as in bytes=0-99, is
        // ignored and the body runs to the file's end. A range from 0 answers 200 with the whole
        // file. A suffix range such as bytes=-500 does not match, so the whole file is sent with
        // 200. An HTTP server that honours byte ranges answers each of these with 206 and only the
        // bytes asked for.
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (m != null && m.find()) from = Long.parseLong(m.group(1));
        if (from >= b.data.length && from > 0) {
            rs.set("Content-Range", "bytes */" + b.data.length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        int status = from > 0 ? 206 : 200;
        synchronized (REQUESTS) {
            if (REQUESTS.size() >= 500) REQUESTS.remove(0);
            REQUESTS.add(method + " " + ex.getRequestURI().getRawPath() + " " + (range == null ? "-" : range) + " -> " + status);
        }
        if (from > 0) rs.set("Content-Range", "bytes " + from + "-" + (b.data.length - 1) + "/" + b.data.length);
        rs.set("Content-Type", "application/octet-stream");
        long len = b.data.length - from;
        if (method.equals("HEAD")) {
            rs.set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        long cut = status == 200 && len > 1 ? CUT_AFTER.getAndSet(-1) : -1;
        ex.sendResponseHeaders(status, len == 0 ? -1 : len);
        OutputStream os = ex.getResponseBody();
        if (cut > 0 && cut < len) {
            // a cut: send part of the body and drop the connection, so that the client resumes with Range
            os.write(b.data, 0, (int) cut);
            os.flush();
            throw new IOException("download cut after " + cut + " bytes");
        }
        try {
            os.write(b.data, (int) from, (int) len);
        } finally {
            os.close();
        }
    }

    // ---------------------------------------------------------------- catalogue files

    static void buildMaterial() throws IOException {
        StringBuilder di = new StringBuilder();
        String[][] models = {{"Pixel 4a", "443.0", "443.0", "1080", "2340"},
                {"Nexus 9", "288.0", "288.0", "1536", "2048"}};
        for (String[] d : models) {
            di.append(json(map("identifier", d[0], "x_dpi", d[1], "y_dpi", d[2], "width_pixels", d[3], "height_pixels", d[4]))).append('\n');
        }
        deviceInfoBlob = new Blob(di.toString().getBytes(StandardCharsets.UTF_8), START);

        StringBuilder fn = new StringBuilder();
        for (String code : new String[]{"0000", "3d01", "9d01"}) {
            for (int appType = 0; appType <= 3; appType++) {
                Map<String, Object> p = map("account_code", code, "app_type", String.valueOf(appType), "plan_name", "0001");
                for (String f : new String[]{"bookmark", "bookshelf", "clipping", "favorite", "hide", "inquiry", "interest", "search", "sharing"}) p.put(f, "on");
                fn.append(json(p)).append('\n');
            }
        }
        byte[] functions = tarGz(map("functions.json", fn.toString().getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> items = map("start_date", "2020-01-01T00:00:00+0900", "stop_date", "2099-12-31T23:59:59+0900",
                "temp_available", map("login_message", "", "service_types", List.of()),
                "temp_check", map("login_message", "", "service_types", List.of()),
                "temp_off", map("login_message", "", "service_types", List.of()));
        byte[] serviceItems = tarGz(map("serviceItems_android_v2.json", (json(items) + "\n").getBytes(StandardCharsets.UTF_8)));
        MATERIAL.put("MW-ServiceItems_android.tar.gz", new Blob(serviceItems, START));
        // function-<code>.tar.gz for any code
        MATERIAL.put("function.tar.gz", new Blob(functions, START));
        for (String flag : new String[]{"optimization_cdn_off", "validation_cfps_off", "validation_cfpq_off"}) {
            MATERIAL.put(flag, new Blob(new byte[0], START));
        }
        // minutes a ticket lets the free plan read
        MATERIAL.put("DM441/available_time", new Blob("180\n".getBytes(StandardCharsets.UTF_8), START));
        // no ads next to the issues of the last magazine: its products, and its genre tag ("id<TAB>code")
        StringBuilder black = new StringBuilder();
        for (Issue is : CATALOGUE) if (is.magazineId.equals(MAGAZINES[2][0])) black.append(is.productId).append("\tproduct\n");
        black.append(MAGAZINES[2][2]).append('\t').append(tagCode(MAGAZINES[2][2])).append('\n');
        MATERIAL.put("DM441/adBlackList.tsv", new Blob(utf8(black), START));
    }

    static byte[] buildMetadataTar() throws IOException {
        StringBuilder tags = new StringBuilder();
        List<Object> magGenres = new ArrayList<>();
        for (String[] m : MAGAZINES) magGenres.add(tagEntry(m[2], m[3], "1"));
        tags.append(json(map("tag_grp_no", 21, "tag_grp_name", "Magazine genre", "tags", magGenres))).append('\n');
        List<Object> issueGenres = new ArrayList<>();
        for (int k = 1; k <= 3; k++) issueGenres.add(tagEntry("31_10000" + k, "Issue genre " + k, "1"));
        tags.append(json(map("tag_grp_no", 31, "tag_grp_name", "Issue genre", "tags", issueGenres))).append('\n');
        List<Object> artGenres = new ArrayList<>();
        for (String[] g : ARTICLE_GENRES) artGenres.add(tagEntry(g[0], g[1], "1"));
        tags.append(json(map("tag_grp_no", 41, "tag_grp_name", "Article genre", "tags", artGenres))).append('\n');
        List<Object> lists = new ArrayList<>();
        lists.add(tagEntry("30_000000", "All issues", "0"));
        lists.add(tagEntry("30_000010", "Latest issues", "0"));
        lists.add(tagEntry("30_030300", "Ranking", "0"));
        tags.append(json(map("tag_grp_no", 30, "tag_grp_name", "Issues", "tags", lists))).append('\n');

        StringBuilder contents = new StringBuilder();
        StringBuilder articles = new StringBuilder();
        for (Issue is : CATALOGUE) {
            boolean latest = is.date.equals(ISSUE_DATES[0]);
            contents.append(json(map("content_id", is.contentId, "name", is.name, "name_sort", is.name,
                    "magazine", is.magazineName, "publisher", is.publisherName, "desc1", is.magazineName + " issue",
                    "desc2", "Issue of " + is.date + " with " + is.pages + " pages.", "version", 1,
                    "start_date", isoDate(is.date), "stop_date", "2099-12-31T23:59:59+0900", "latest", latest,
                    "tags", List.of(is.genreTag, is.issueGenreTag), "size_p", is.type.equals("p") ? dataSize(is) : 0,
                    "size_i", is.type.equals("i") ? dataSize(is) : 0,
                    "epub_type", "0", "media_type", "1", "mp1", 1, "cp1", 1, "mp2", 1, "cp2", 1,
                    "scroll_type", "", "exp_level", "0"))).append('\n');
            for (String[] art : is.articles) {
                articles.append(json(map("article_id", art[0], "name", art[1], "tags", List.of(art[2]),
                        "ap1", 1, "ap2", 1, "exp_level", "0"))).append('\n');
            }
        }

        // ranks: by how many accounts own each issue, then newest first
        List<Issue> ranked = new ArrayList<>(CATALOGUE);
        Map<String, Integer> owners = new LinkedHashMap<>();
        for (Account a : ACCOUNTS.values()) for (String cid : a.owned) owners.merge(cid, 1, Integer::sum);
        ranked.sort((x, y) -> {
            int byOwners = owners.getOrDefault(y.contentId, 0) - owners.getOrDefault(x.contentId, 0);
            return byOwners != 0 ? byOwners : x.date.equals(y.date) ? x.contentId.compareTo(y.contentId) : y.date.compareTo(x.date);
        });
        List<Object> contentIds = new ArrayList<>(), magazineIds = new ArrayList<>(), publisherIds = new ArrayList<>(), articleIds = new ArrayList<>();
        for (Issue is : ranked) {
            contentIds.add(is.contentId);
            if (!magazineIds.contains(is.magazineId)) magazineIds.add(is.magazineId);
            if (!publisherIds.contains(is.publisherNo)) publisherIds.add(is.publisherNo);
            for (String[] art : is.articles) articleIds.add(art[0]);
        }
        StringBuilder ranks = new StringBuilder();
        for (String period : new String[]{"tw", "td", "tm"}) {
            ranks.append(json(map("rank_type", "content_rank_" + period, "rank_name", "Issues", "ids", contentIds))).append('\n');
            ranks.append(json(map("rank_type", "magazine_rank_" + period, "rank_name", "Magazines", "ids", magazineIds))).append('\n');
            ranks.append(json(map("rank_type", "publisher_rank_" + period, "rank_name", "Publishers", "ids", publisherIds))).append('\n');
            ranks.append(json(map("rank_type", "article_rank_" + period, "rank_name", "Articles", "ids", articleIds))).append('\n');
        }
        return tarGz(map("tags.json", utf8(tags), "contents.json", utf8(contents), "articles.json", utf8(articles), "ranks.json", utf8(ranks)));
    }

    /**
     * qualified-info: one entry per magazine genre (11-00), one tab per article genre (10-00), the MAIN tab (20-00), and
     * the magazine genre list (magazineGenre-01: the article genres with their magazines' genres as sub-genres).
     */
    static byte[] buildQualifiedTar() throws IOException {
        StringBuilder entries = new StringBuilder(), tabs = new StringBuilder(), main = new StringBuilder();
        for (String[] m : MAGAZINES) {
            List<Object> ids = new ArrayList<>();
            int order = 1;
            for (Issue is : CATALOGUE) {
                if (!is.genreTag.equals(m[2])) continue;
                ids.add(map("id", is.productId, "type", "2", "text_main", is.name, "text_sub", is.magazineName, "text_extra", is.name,
                        "structural_id", is.contentId, "order", order++, "media_type", "1", "start_time", isoDate(is.date),
                        "stop_time", "2099-12-31T23:59:59+0900", "genre_ids", List.of(is.genreTag)));
            }
            Map<String, Object> entry = map("tag_id", m[2], "tag_code", tagCode(m[2]), "name", m[1], "name_alt", m[1],
                    "list_id", "30_000000", "more_name", "", "more_target", "", "rank_code", "", "ids", ids);
            entries.append(json(entry)).append('\n');
            main.append(json(entry)).append('\n');
        }
        StringBuilder magazineGenres = new StringBuilder();
        for (String[] g : ARTICLE_GENRES) {
            // the home tab's row for an article genre, a magazine genre (1A33): the issues with an
            // article of that genre, each tagged with the genre and its magazine's sub-genre (1A34)
            List<Object> ids = new ArrayList<>();
            Map<String, Object> subGenres = new LinkedHashMap<>();
            int order = 1;
            for (Issue is : CATALOGUE) {
                boolean inGenre = false;
                for (String[] art : is.articles) inGenre |= art[2].equals(g[0]);
                if (!inGenre) continue;
                Map<String, Object> sub = subGenre(is);
                subGenres.put((String) sub.get("tag_id"), sub);
                ids.add(map("id", is.productId, "type", "2", "text_main", is.name, "text_sub", is.magazineName, "text_extra", is.name,
                        "structural_id", is.contentId, "order", order++, "media_type", "1", "start_time", isoDate(is.date),
                        "stop_time", "2099-12-31T23:59:59+0900",
                        "genre_ids", List.of(map("tag_id", g[0], "tag_code", "1A33", "name", g[1]), sub)));
            }
            tabs.append(json(map("tag_id", g[0], "tag_code", "1A33", "name", g[1], "name_alt", g[1], "list_id", "40_000000",
                    "more_name", "", "more_target", "", "rank_code", "", "ids", ids))).append('\n');
            // the magazine genre list (search tab): the genre and its sub-genres
            magazineGenres.append(json(map("tag_id", g[0], "tag_code", "1A33", "name", g[1],
                    "child_ids", new ArrayList<>(subGenres.values())))).append('\n');
        }
        // personalize settings: one category of the article genres, offered on the personalize screens
        List<Object> personalizeGenres = new ArrayList<>();
        for (String[] g : ARTICLE_GENRES) {
            personalizeGenres.add(map("tag_id", g[0], "tag_code", g[0].substring(3), "name", g[1], "child_ids", new ArrayList<>()));
        }
        String personalize = json(map("name", "Articles", "ids", personalizeGenres)) + "\n";
        // the recommended tab (10-01): every issue, newest first
        List<Object> recommended = new ArrayList<>();
        int order = 1;
        for (Issue is : CATALOGUE) {
            recommended.add(map("id", is.productId, "type", "2", "text_main", is.name, "text_sub", is.magazineName, "text_extra", is.name,
                    "structural_id", is.contentId, "order", order++, "media_type", "1", "start_time", isoDate(is.date),
                    "stop_time", "2099-12-31T23:59:59+0900", "genre_ids", List.of(is.genreTag)));
        }
        StringBuilder recommend = new StringBuilder(json(map("tag_id", "31_100001", "tag_code", "100001", "name", "Recommended",
                "name_alt", "Recommended", "list_id", "30_000000", "more_name", "", "more_target", "", "rank_code", "", "ids", recommended))).append('\n');
        return tarGz(map("11-00.json", utf8(entries), "10-00.json", utf8(tabs), "10-01.json", utf8(recommend), "20-00.json", utf8(main),
                "personalizeSetting-01.json", utf8(new StringBuilder(personalize)), "magazineGenre-01.json", utf8(magazineGenres)));
    }

    /** The sub-genre (1A34) of an issue: its magazine's genre. */
    static Map<String, Object> subGenre(Issue is) {
        for (int k = 0; k < MAGAZINES.length; k++) {
            if (MAGAZINES[k][2].equals(is.genreTag)) return map("tag_id", "42_10000" + (k + 1), "tag_code", "1A34", "name", MAGAZINES[k][3]);
        }
        throw new IllegalArgumentException(is.genreTag);
    }

    /**
     * A series tag id as the app's tag ids are (64 hex digits, which the TAGDB paths are built from),
     * ending with its tag code.
     */
    static String seriesTag(String magazineId, String code) {
        return sha256("series:" + magazineId).substring(0, 64 - code.length()) + code;
    }

    /** The tag code of a tag id: the end of a series tag, else what follows "NN_". */
    static String tagCode(String tagId) {
        return tagId.length() == 64 ? tagId.substring(58) : tagId.substring(3);
    }

    static Map<String, Object> tagEntry(String id, String name, String mediaType) {
        return map("id", id, "name", name, "count", 0, "limit", 0, "list_order", 1, "media_type", mediaType,
                "sort_order", "date", "sort_order2", "kana");
    }

    static void buildIssueFiles(Issue is) throws IOException {
        Map<String, Object> epub = new LinkedHashMap<>();
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder();
        Map<String, Object> images = new LinkedHashMap<>();
        Map<String, Object> simages = new LinkedHashMap<>();
        for (int p = 1; p <= is.pages; p++) {
            String no = String.format(Locale.US, "%04d", p);
            String page = is.type.equals("p") ? "pdf/" + no + ".pdf" : "image/" + no + ".jpg";
            byte[] data = is.type.equals("p") ? pdf(600, 800, p) : jpeg(600, 800, is.magazineName, is.date + "  page " + p, p);
            images.put("item/" + page, data);
            is.files.put("RS4A/item/" + page, new Blob(data, START));
            byte[] simage = jpeg(120, 160, is.magazineName, "p" + p, p);
            simages.put("item/simage/" + no + ".jpg", simage);
            is.files.put("RS4A/item/simage/" + no + ".jpg", new Blob(simage, START));
            epub.put("item/xhtml/p-" + no + ".xhtml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">"
                    + "<head><title>" + no + "</title><meta name=\"viewport\" content=\"width=600, height=800\"/></head>"
                    + "<body>" + (is.type.equals("p") ? "<p>" + p + "</p>" : "<img src=\"../image/" + no + ".jpg\" alt=\"\" width=\"600\" height=\"800\"/>")
                    + "</body></html>\n").getBytes(StandardCharsets.UTF_8));
            manifest.append("<item id=\"p-").append(no).append("\" href=\"xhtml/p-").append(no).append(".xhtml\" media-type=\"application/xhtml+xml\" properties=\"svg\"/>\n");
            if (is.type.equals("p")) {
                // a PDF page, with its XHTML page as fallback
                manifest.append("<item id=\"f-").append(no).append("\" href=\"").append(page).append("\" media-type=\"application/pdf\" fallback=\"p-").append(no).append("\"/>\n");
            } else {
                manifest.append("<item id=\"i-").append(no).append("\" href=\"").append(page).append("\" media-type=\"image/jpeg\"/>\n");
            }
            spine.append("<itemref idref=\"").append(is.type.equals("p") ? "f-" : "p-").append(no).append("\" properties=\"page-spread-").append(p % 2 == 1 ? "left" : "right").append("\"/>\n");
        }
        epub.put("mimetype", "application/epub+zip".getBytes(StandardCharsets.UTF_8));
        byte[] container = ("<?xml version=\"1.0\"?>\n<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"item/standard." + is.type + "0001.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n")
                .getBytes(StandardCharsets.UTF_8);
        epub.put("META-INF/container.xml", container);
        epub.put("META-INF/container." + is.type + "0001.xml", container); // epub type ("i" JPEG pages, "p" PDF), content code 0001
        epub.put("item/standard." + is.type + "0001.opf", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">\n"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"uid\">" + is.contentId + "</dc:identifier>"
                + "<dc:title>" + esc(is.name) + "</dc:title><dc:language>ja</dc:language><dc:publisher>" + esc(is.publisherName) + "</dc:publisher>"
                + "<meta property=\"rendition:layout\">pre-paginated</meta><meta property=\"rendition:spread\">landscape</meta>"
                + "<meta property=\"dcterms:modified\">" + is.date.substring(0, 4) + "-" + is.date.substring(4, 6) + "-" + is.date.substring(6) + "T00:00:00Z</meta></metadata>\n"
                + "<manifest>\n" + manifest + "</manifest>\n<spine page-progression-direction=\"rtl\">\n" + spine + "</spine>\n</package>\n").getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : epub.entrySet()) is.files.put("RS4A/" + e.getKey(), new Blob((byte[]) e.getValue(), START));

        byte[] cover = jpeg(300, 400, is.magazineName, is.date, 0);
        is.files.put("RS4A/thumbnail/cover.jpg", new Blob(cover, START));
        Map<String, Object> common = new LinkedHashMap<>(epub);
        common.put("thumbnail/cover.jpg", cover);
        common.put("thumbnail/cover0001.jpg", cover); // cover<content code>.jpg
        is.files.put("RS4A/content-common." + is.type + "0001.tar.gz", new Blob(tarGz(common), START));
        is.files.put("RS4A/content-data." + is.type + "0001.tar.gz", new Blob(tarGz(images), START));
        is.files.put("RS4A/content-simages.0001.tar.gz", new Blob(tarGz(simages), START)); // page thumbnails
        is.files.put("RS4A/content-info." + is.type + "0001.cdb", new Blob(contentInfoCdb(is), START));
        is.files.put("Info/product-info.json", new Blob(utf8(new StringBuilder(json(productInfo(is)))), START));
    }

    static long dataSize(Issue is) {
        Blob b = is.files.get("RS4A/content-data." + is.type + "0001.tar.gz");
        return b == null ? 0 : b.data.length;
    }

    static Map<String, Object> productInfo(Issue is) {
        Map<String, Object> code = new LinkedHashMap<>();
        code.put("content_code", "0001");
        code.put("version", "1");
        code.put("index_version", "1");
        code.put("fallback", "");
        code.put("content_name", is.name);
        code.put("content_name_alt", is.name);
        code.put("series_sort", is.magazineName);
        code.put("copyright", "(c) " + is.publisherName);
        code.put("desc1", is.magazineName + " issue");
        code.put("desc2", "Issue of " + is.date);
        code.put("public", "1");
        code.put("public_dist", List.of("DM"));
        code.put("public_start_time", isoDate(is.date));
        code.put("public_stop_time", "2099-12-31T23:59:59+0900");
        code.put("sale_start_time", isoDate(is.date));
        code.put("sale_stop_time", "2099-12-31T23:59:59+0900");
        code.put("file_sizes", List.of(map("epub_type", is.type, "file_size", String.valueOf(dataSize(is)))));
        code.put("restrictions", List.of(map("service_code", "DM", "safe_level", "0", "rc_type", "0")));
        code.put("creators", List.of(map("creator_id", is.publisherNo, "creator_name", is.publisherName, "creator_role", "publisher")));
        // the magazine's series tag, under the tag code the app reads a series from (1A20)
        code.put("tags", List.of(map("tag_id", is.genreTag, "tag_code", "1A20", "name", genreName(is.genreTag),
                "service_code", "DM", "cp_start_time", isoDate(is.date), "cp_stop_time", "2099-12-31T23:59:59+0900", "tag_info", "")));
        code.put("prices", List.of(map("service_code", "DM", "payment_code", "subscription", "currency", "JPY", "price", "0")));
        List<Object> indexes = new ArrayList<>();
        int order = 1;
        for (String[] art : is.articles) {
            indexes.add(map("index_id", art[0].substring(art[0].length() - 10), "index_name", art[1], "index_name_alt", art[1],
                    "index_order", order++, "index_range", List.of(art[3], art[4]), "index_spines", List.of(art[3], art[4])));
        }
        code.put("indexes", indexes);
        // each code also with segment 000 (0000, 1000): the code the app builds for an issue of the
        // lists (its content type, default segment 000), which it looks the title and details up by
        Map<String, Object> listCode = new LinkedHashMap<>(code);
        listCode.put("content_code", "0000");
        List<Object> codes = new ArrayList<>(List.of(listCode, code));
        if (is.sold) {
            // a sold issue (content code 1001): its key comes only from the licence server, which refuses;
            // its preview codes are its sample's (the first page)
            codes = new ArrayList<>((List<?>) productInfo(is.sample).get("content_codes"));
            for (String soldCode : new String[]{"1000", "1001"}) {
                Map<String, Object> sold = new LinkedHashMap<>(code);
                sold.put("content_code", soldCode);
                codes.add(sold);
            }
        }
        return map("product_id", is.productId, "structural_id", is.contentId, "media_type", "1",
                "create_time", iso(START), "update_time", iso(START), "format_version", "1", "content_codes", codes);
    }

    /** content-info.cdb: "info" record, page order records ("1".."n") and article records (10-digit keys). */
    static byte[] contentInfoCdb(Issue is) throws IOException {
        Map<String, byte[]> rec = new LinkedHashMap<>();
        Map<String, Object> info = map("name", is.name, "name_sort", is.name, "magazine", is.magazineName, "desc1", is.magazineName + " issue",
                "desc2", "Issue of " + is.date, "epub_type", "0", "media_type", "1", "direction", "rtl", "width", 600, "height", 800,
                "po_last", is.pages, "release", 1, "start_date", isoDate(is.date), "end_date", "2099-12-31T23:59:59+0900",
                "version", 1, "size_i", is.type.equals("i") ? dataSize(is) : 0, "size_p", is.type.equals("p") ? dataSize(is) : 0, "scroll_type", "", "rating", "0");
        List<Object> articleNos = new ArrayList<>();
        for (String[] art : is.articles) articleNos.add(art[0].substring(art[0].length() - 10));
        info.put("article_no", articleNos); // the table of contents, in order
        rec.put("info", json(info).getBytes(StandardCharsets.UTF_8));
        for (String[] art : is.articles) {
            String no = art[0].substring(art[0].length() - 10);
            rec.put(no, json(map("name", art[1], "page_no", art[3], "po_start", Integer.parseInt(art[3]), "po_end", Integer.parseInt(art[4])))
                    .getBytes(StandardCharsets.UTF_8));
            for (int p = Integer.parseInt(art[3]); p <= Integer.parseInt(art[4]); p++) {
                rec.put(String.valueOf(p), json(map("page_no", String.valueOf(p), "article_no", no, "page_spread", p % 2 == 1 ? "left" : "right",
                        "clipping", "1")).getBytes(StandardCharsets.UTF_8));
            }
        }
        // the CMS record: one spine per page, one index (article) per article with its pages
        Map<String, Object> spines = new LinkedHashMap<>();
        List<Object> indexes = new ArrayList<>();
        for (int a = 0; a < is.articles.size(); a++) {
            String[] art = is.articles.get(a);
            String indexId = art[0].substring(art[0].length() - 10);
            List<Object> indexSpines = new ArrayList<>();
            for (int p = Integer.parseInt(art[3]); p <= Integer.parseInt(art[4]); p++) {
                indexSpines.add(String.valueOf(p));
                spines.put(String.valueOf(p), map("spine_idex", String.valueOf(p), "index_ids", List.of(indexId),
                        "page_spread", p % 2 == 1 ? "left" : "right"));
            }
            indexes.add(map("index_id", indexId, "index_name", art[1], "index_order", String.valueOf(a + 1), "index_depth", "1",
                    "index_spines", indexSpines, "index_range", List.of(art[3], art[4])));
        }
        rec.put("content_info", json(map("product_id", is.productId, "structural_id", is.contentId, "content_code", "0001",
                "version", "1", "release", "1", "rating", "0", "epub_type", "0", "direction", "rtl", "width", 600, "height", 800,
                "start_time", isoDate(is.date), "stop_time", "2099-12-31T23:59:59+0900",
                "scroll_type", "", "spines", spines, "indexes", indexes)).getBytes(StandardCharsets.UTF_8));
        return cdb(rec);
    }

    // ---------------------------------------------------------------- formats written by hand

    /** Constant database: 2048-byte header of 256 (position, slots) pairs, records, then 256 hash tables. */
    static byte[] cdb(Map<String, byte[]> records) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[2048], 0, 2048);
        List<List<long[]>> tables = new ArrayList<>();
        for (int k = 0; k < 256; k++) tables.add(new ArrayList<>());
        for (Map.Entry<String, byte[]> e : records.entrySet()) {
            byte[] key = e.getKey().getBytes(StandardCharsets.UTF_8);
            long pos = out.size();
            writeLe(out, key.length);
            writeLe(out, e.getValue().length);
            out.write(key, 0, key.length);
            out.write(e.getValue(), 0, e.getValue().length);
            long h = 5381;
            for (byte c : key) h = (((h << 5) + h) ^ (c & 0xff)) & 0xffffffffL;
            tables.get((int) (h & 255)).add(new long[]{h, pos});
        }
        long[][] header = new long[256][2];
        for (int k = 0; k < 256; k++) {
            List<long[]> entries = tables.get(k);
            int slots = entries.size() * 2;
            long[][] slot = new long[slots][2];
            for (long[] en : entries) {
                int s = (int) ((en[0] >>> 8) % slots);
                while (slot[s][1] != 0) s = (s + 1) % slots;
                slot[s] = en;
            }
            header[k][0] = out.size();
            header[k][1] = slots;
            for (long[] sl : slot) {
                writeLe(out, sl[0]);
                writeLe(out, sl[1]);
            }
        }
        byte[] data = out.toByteArray();
        for (int k = 0; k < 256; k++) {
            for (int j = 0; j < 2; j++) {
                long v = header[k][j];
                for (int b = 0; b < 4; b++) data[k * 8 + j * 4 + b] = (byte) (v >>> (8 * b));
            }
        }
        return data;
    }

    static void writeLe(ByteArrayOutputStream out, long v) {
        for (int b = 0; b < 4; b++) out.write((int) (v >>> (8 * b)) & 0xff);
    }

    /** tar (512-byte ustar headers written by hand) compressed with GZIPOutputStream. */
    static byte[] tarGz(Map<String, Object> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            List<String> dirs = new ArrayList<>();
            for (Map.Entry<String, Object> e : entries.entrySet()) {
                String name = e.getKey();
                for (int s = name.indexOf('/'); s > 0; s = name.indexOf('/', s + 1)) {
                    String dir = name.substring(0, s + 1);
                    if (!dirs.contains(dir)) {
                        dirs.add(dir);
                        gz.write(tarHeader(dir, 0, '5'));
                    }
                }
                byte[] data = (byte[]) e.getValue();
                gz.write(tarHeader(name, data.length, '0'));
                gz.write(data);
                gz.write(new byte[(512 - data.length % 512) % 512]);
            }
            gz.write(new byte[1024]);
        }
        return bytes.toByteArray();
    }

    static byte[] tarHeader(String name, long size, char type) {
        byte[] h = new byte[512];
        // Names longer than 100 bytes are cut here, because the ustar prefix field at offset 345,
        // which tar uses to hold the front of a longer path, is left empty.
        putAscii(h, 0, name, 100);
        putAscii(h, 100, type == '5' ? "0000755" : "0000644", 8);
        putAscii(h, 108, "0000000", 8);
        putAscii(h, 116, "0000000", 8);
        putAscii(h, 124, String.format("%011o", size), 12);
        putAscii(h, 136, String.format("%011o", START / 1000), 12);
        for (int k = 148; k < 156; k++) h[k] = ' ';
        h[156] = (byte) type;
        putAscii(h, 257, "ustar", 6);
        putAscii(h, 263, "00", 2);
        long sum = 0;
        for (byte b : h) sum += b & 0xff;
        putAscii(h, 148, String.format("%06o", sum), 7);
        h[154] = 0;
        h[155] = ' ';
        return h;
    }

    static void putAscii(byte[] h, int off, String s, int max) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, off, Math.min(b.length, max));
    }

    /** A one-page PDF of w x h points filled with a tint (no fonts), with its cross-reference table. */
    static byte[] pdf(int w, int h, int seed) {
        String fill = String.format(Locale.US, "%.2f 0.90 0.80 rg 0 0 %d %d re f\n", (seed % 5) / 5.0, w, h);
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents 4 0 R /Resources << >> >>",
                "<< /Length " + fill.length() + " >>\nstream\n" + fill + "endstream"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int k = 0; k < objects.length; k++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", sb.length()));
            sb.append(k + 1).append(" 0 obj\n").append(objects[k]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] jpeg(int w, int hgt, String title, String line, int seed) throws IOException {
        BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(((title.hashCode() & 0xff) + seed * 40) / 255f, 0.35f, 0.95f)));
        g.fillRect(0, 0, w, hgt);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, w / 14)));
        g.drawString(title, w / 12, hgt / 3);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, w / 20)));
        g.drawString(line, w / 12, hgt / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- small helpers

    static Issue issueByContent(String cid) {
        for (Issue is : CATALOGUE) if (is.contentId.equals(cid)) return is;
        return null;
    }

    static String genreName(String tag) {
        for (String[] m : MAGAZINES) if (m[2].equals(tag)) return m[3];
        return tag;
    }

    static void page(HttpExchange ex, String title, String bodyHtml) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + bodyHtml + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void sendJson(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static Map<String, String> formMap(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            if (eq <= 0) continue;
            m.put(urlDecode(kv.substring(0, eq)), urlDecode(kv.substring(eq + 1)));
        }
        return m;
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, Object> parseBody(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        if (!s.startsWith("{")) return new LinkedHashMap<>();
        try {
            Object o = new JsonReader(s).value();
            return o instanceof Map ? cast(o) : new LinkedHashMap<>();
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static byte[] utf8(StringBuilder sb) {
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    static String sha256(String s) {
        return sha256(s.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return f.format(new Date(t));
    }

    static String isoDate(String yyyymmdd) {
        return yyyymmdd.substring(0, 4) + "-" + yyyymmdd.substring(4, 6) + "-" + yyyymmdd.substring(6) + "T00:00:00+0900";
    }

    static String httpDate(long t) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(t));
    }

    static long parseHttpDate(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object v : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, v);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Minimal JSON reader for request bodies: objects, arrays, strings, numbers, true/false/null. */
    static final class JsonReader {
        final String s;
        int p;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(p);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                p++;
                ws();
                if (s.charAt(p) == '}') { p++; return m; }
                while (true) {
                    ws();
                    String k = (String) value();
                    ws();
                    p++; // ':'
                    m.put(k, value());
                    ws();
                    if (s.charAt(p++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                p++;
                ws();
                if (s.charAt(p) == ']') { p++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(p++) == ']') return l;
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                p++;
                while (s.charAt(p) != '"') {
                    char ch = s.charAt(p++);
                    if (ch == '\\') {
                        char e = s.charAt(p++);
                        if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; }
                        else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    } else {
                        sb.append(ch);
                    }
                }
                p++;
                return sb.toString();
            }
            int start = p;
            while (p < s.length() && ",}] \t\r\n".indexOf(s.charAt(p)) < 0) p++;
            String tok = s.substring(start, p);
            if (tok.equals("true") || tok.equals("false")) return Boolean.valueOf(tok);
            if (tok.equals("null")) return null;
            // A number with an exponent but no point, such as 1e5, goes to Long.valueOf, which
            // throws. parseBody then answers with an empty map for the whole body, where a JSON
            // parser would return the number.
            return tok.contains(".") ? (Object) Double.valueOf(tok) : (Object) Long.valueOf(tok);
        }

        void ws() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        }
    }
}
