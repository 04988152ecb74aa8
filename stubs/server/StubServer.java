/*
 * A small working stand-in for the merchant backend at
 * http://203.0.113.10/business_api/index.php/ , which can't be had here.
 *
 * It keeps a car-wash merchant's data in memory (accounts, orders, appointments,
 * settlements, messages, shop prices and pictures) and answers the app's API calls by
 * computing them from that state. JDK only.
 *
 * The app reaches it through the JVM proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=18080), so request URIs arrive as full URLs
 * (http://203.0.113.10/business_api/index.php/login); routing uses the path's last
 * segment after "index.php/". URLs handed out (pictures, pages, apk) are built on the
 * host the request named, so they come back through the same proxy, and GET of each
 * of them is served here.
 *
 * Protocol: POST form fields (upload_pictures: multipart/form-data, file under "photo");
 * answer JSON {"result":"1"|"0","msg":"...","data":...}; "data" is left out on "0".
 *
 * Run:   java stubs/server/StubServer.java [port]        (default 18080)
 * Tests: HttpServer s = stub.StubServer.start(18080); ... StubServer.reset(); ... s.stop(0)
 *        (or StubServer.stop()); read/assert on StubServer.STATE.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.*;

public final class StubServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_HOST = "203.0.113.10";

    // Seeded accounts (passwords are kept as lower-case hex MD5, as the app sends them).
    public static final String MERCHANT_ID = "1", MERCHANT_ACCOUNT = "13800000000", MERCHANT_PASSWORD = "123456";
    public static final String CHILD_ID = "11", CHILD_ACCOUNT = "child01", CHILD_PASSWORD = "654321";
    // A second merchant (no child account, one unfinished order 88000018) to check that data stays apart.
    public static final String OTHER_MERCHANT_ID = "2", OTHER_MERCHANT_ACCOUNT = "13900000000",
            OTHER_MERCHANT_PASSWORD = "abcdef";

    static final String NO_USER = "无用户ID";

    /** All in-memory state; request handling synchronizes on it. */
    public static final State STATE = new State();
    /** Print one line per request (on when run from main). */
    public static volatile boolean verbose = false;

    private static HttpServer current;

    static { reset(); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        verbose = true;
        start(port);
        System.out.println("stub server on 127.0.0.1:" + port + "  merchant " + MERCHANT_ACCOUNT + "/"
                + MERCHANT_PASSWORD + ", child " + CHILD_ACCOUNT + "/" + CHILD_PASSWORD);
    }

    /** Re-seeds the state and starts a server on 127.0.0.1:port (stops one started before). */
    public static synchronized HttpServer start(int port) {
        stop();
        reset();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            s.createContext("/", StubServer::handle);
            ThreadFactory daemons = r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; };
            s.setExecutor(Executors.newCachedThreadPool(daemons));
            s.start();
            current = s;
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the server started last by start(), if any. */
    public static synchronized void stop() {
        if (current != null) {
            current.stop(0);
            current = null;
        }
    }

    /** Drops everything and seeds the initial data again. */
    public static void reset() {
        synchronized (STATE) {
            STATE.clear();
            seed(STATE, System.currentTimeMillis() / 1000L);
        }
    }

    // ------------------------------------------------------------------ state

    public static final class State {
        public final Map<String, Merchant> merchants = new ConcurrentHashMap<>();
        public final Map<String, Child> children = new ConcurrentHashMap<>();
        public final List<Order> orders = new CopyOnWriteArrayList<>();
        public final List<Settlement> settlements = new CopyOnWriteArrayList<>();
        public final List<Message> messages = new CopyOnWriteArrayList<>();
        public final List<Map<String, String>> joins = new CopyOnWriteArrayList<>();  // join forms as sent
        public final Map<String, Upload> files = new ConcurrentHashMap<>();         // /files/{name}: seeded + uploads
        public final List<Call> calls = new CopyOnWriteArrayList<>();               // every API call, in order
        public volatile String latestVersion = "1.1";
        public volatile String forceUpdate = "0";      // "1": offered update is forced (JSON "update")
        public volatile long seededAt;                 // unix seconds; seeded times are relative to it
        public final AtomicInteger nextId = new AtomicInteger(100);                 // new child / upload ids

        void clear() {
            merchants.clear(); children.clear(); orders.clear(); settlements.clear(); messages.clear();
            joins.clear(); files.clear(); calls.clear();
            latestVersion = "1.1"; forceUpdate = "0"; nextId.set(100);
        }

        public Merchant merchant(String id) { return id == null ? null : merchants.get(id); }
        public Child child(String id) { return id == null ? null : children.get(id); }
        public Child childOf(String businessId) { return first(children.values(), c -> c.businessId.equals(businessId)); }
        public Order order(String id) { return first(orders, o -> o.id.equals(id)); }
        public Order orderByNumber(String number) { return first(orders, o -> o.number.equals(number)); }
        public List<Order> ordersOf(String businessId) { return all(orders, o -> o.businessId.equals(businessId)); }
        public List<Call> calls(String endpoint) { return all(calls, c -> c.endpoint().equals(endpoint)); }

        static <T> T first(Collection<T> c, java.util.function.Predicate<T> f) {
            return c.stream().filter(f).findFirst().orElse(null);
        }
        static <T> List<T> all(Collection<T> c, java.util.function.Predicate<T> f) {
            return c.stream().filter(f).collect(Collectors.toList());
        }
    }

    public static final class Merchant {
        public final String id;
        public volatile String account, passwordMd5, name, address, intro, token = "";
        public volatile String status = "2";                 // 1 busy, 2 free, 3 closed
        public volatile String image;                        // picture path ("/files/x.png") or full URL
        /** Nine prices in 0.00 form: steam wash x3, fine wash x3, water wash x3. */
        public final List<String> prices = new CopyOnWriteArrayList<>();
        /** Shop pictures: paths ("/files/x.png") or full URLs as the app sent them. */
        public final List<String> images = new CopyOnWriteArrayList<>();
        public final List<String> feedbacks = new CopyOnWriteArrayList<>();

        public Merchant(String id, String account, String password, String name, String address, String intro) {
            this.id = id; this.account = account; this.passwordMd5 = md5(password);
            this.name = name; this.address = address; this.intro = intro;
        }
    }

    public static final class Child {
        public final String id, businessId;
        public volatile String account, passwordMd5, token = "";

        public Child(String id, String businessId, String account, String passwordMd5) {
            this.id = id; this.businessId = businessId; this.account = account; this.passwordMd5 = passwordMd5;
        }
    }

    public static final class Order {
        public final String id, number, businessId;
        public volatile long createTime, finishTime;         // unix seconds
        public volatile String price;                        // 0.00 form
        public volatile String cleanType;                    // 1 steam wash, 2 fine wash, 3 water wash
        public volatile String payType;                      // 1 paid at the shop; 2, 3, 4 paid online
        public volatile String status;                       // 1 unfinished, 2 finished, 3 refunded, 4 unpaid, 300 refunding
        public volatile String appointment;                  // "1" booked as an appointment, "0" wash now
        // 1 waiting for the merchant, 2 confirmed (waiting for payment), 3 cancelled, 4 paid; "" for wash-now
        public volatile String appointmentStatus;
        public volatile String cleanTime = "";               // unix seconds as a string, "" when none
        public volatile String mark = "", phone = "", readByBusiness = "0", readByChild = "0";
        public volatile String cancelInformation = "", cancelledBy = "", verifiedBy = ""; // child id or ""
        public volatile boolean settled;

        public Order(String id, String number, String businessId, long createTime, String price, String cleanType,
                     String payType, String status, String appointment, String appointmentStatus) {
            this.id = id; this.number = number; this.businessId = businessId; this.createTime = createTime;
            this.price = price; this.cleanType = cleanType; this.payType = payType; this.status = status;
            this.appointment = appointment; this.appointmentStatus = appointmentStatus;
        }

        public boolean isOpenAppointment() {
            return "1".equals(appointment) && ("1".equals(appointmentStatus) || "2".equals(appointmentStatus));
        }
        /** Shown in the order list (order_type 1): everything that got paid. */
        public boolean isOrder() { return !"4".equals(status); }
        public boolean paidOnline() { return !"1".equals(payType); }
    }

    /** payType as in the settlement call: "1" online, "2" at the shop; time in unix seconds. */
    public record Settlement(String businessId, String payType, String price, long time) { }
    /** A message; its information_content is the URL of /pages/info{id}.html, which shows body. */
    public record Message(String id, String title, String body, long time) { }
    /** A served picture (/files/{name}). */
    public record Upload(String name, String contentType, byte[] bytes, String title) { }
    /** An API call as received: endpoint (e.g. "login") and its form fields (uploads: photo = file name). */
    public record Call(String endpoint, Map<String, String> params) { }

    // ------------------------------------------------------------------ seed

    static void seed(State s, long now) {
        s.seededAt = now;
        Merchant m = new Merchant(MERCHANT_ID, MERCHANT_ACCOUNT, MERCHANT_PASSWORD, "清泉洗车行",
                "滨江路88号", "专业汽车清洗，蒸汽洗、精洗、普通水洗，环保节水。");
        m.prices.addAll(List.of("0.00", "0.00", "0.00", "68.00", "78.00", "88.00", "25.00", "30.00", "35.00"));
        m.images.addAll(List.of("/files/shop1.png", "/files/shop2.png"));
        m.image = "/files/logo.png";
        s.merchants.put(m.id, m);
        s.children.put(CHILD_ID, new Child(CHILD_ID, MERCHANT_ID, CHILD_ACCOUNT, md5(CHILD_PASSWORD)));
        Merchant o = new Merchant(OTHER_MERCHANT_ID, OTHER_MERCHANT_ACCOUNT, OTHER_MERCHANT_PASSWORD, "畅行汽车美容",
                "东湖大道12号", "另一家门店。");
        o.prices.addAll(List.of("40.00", "45.00", "50.00", "0.00", "0.00", "0.00", "20.00", "25.00", "30.00"));
        o.image = "/files/logo.png";
        s.merchants.put(o.id, o);
        s.files.put("shop1.png", new Upload("shop1.png", "image/png", png(16, 12, 0x2E86DE), "shop1"));
        s.files.put("shop2.png", new Upload("shop2.png", "image/png", png(16, 12, 0x27AE60), "shop2"));
        s.files.put("logo.png", new Upload("logo.png", "image/png", png(8, 8, 0xE67E22), "logo"));
        final long D = 86400L, H = 3600L;
        // id, days ago, hours back, clean type, pay type, status, appointment, appointment status, price,
        // settled, read by merchant, read by child, mark
        Object[][] rows = {
            {1, 24, 10, "1", "2", "2", "0", "", "45.00", true, "1", "1", ""},
            {2, 23, 5, "2", "1", "2", "0", "", "78.00", true, "1", "1", ""},
            {3, 21, 9, "3", "3", "2", "1", "4", "30.00", true, "1", "0", "上午到店"},
            {4, 17, 11, "2", "1", "2", "0", "", "68.00", false, "1", "1", ""},
            {5, 14, 6, "3", "2", "2", "0", "", "25.00", false, "1", "0", "请清洗脚垫"},
            {6, 12, 4, "1", "4", "2", "1", "4", "50.50", false, "1", "1", ""},
            {7, 9, 10, "3", "1", "2", "0", "", "35.00", false, "0", "0", ""},
            {8, 7, 3, "2", "2", "1", "0", "", "88.00", false, "1", "0", ""},
            {9, 6, 9, "3", "3", "1", "1", "4", "30.00", false, "0", "0", "下午三点后到"},
            {10, 4, 7, "1", "1", "1", "0", "", "45.00", false, "0", "0", ""},
            {11, 3, 11, "2", "2", "1", "0", "", "78.00", false, "0", "0", ""},
            {12, 2, 10, "3", "4", "1", "0", "", "25.00", false, "0", "0", ""},
            {13, 10, 5, "2", "2", "3", "0", "", "68.00", false, "1", "1", ""},
            {14, 1, 2, "3", "3", "300", "0", "", "35.00", false, "0", "0", ""},
            {15, 0, 2, "2", "2", "4", "1", "1", "78.00", false, "0", "0", "明早九点"},
            {16, 0, 5, "3", "1", "4", "1", "1", "30.00", false, "0", "0", ""},
            {17, 1, 6, "1", "2", "4", "1", "2", "45.00", false, "1", "0", ""},
        };
        for (Object[] r : rows) {
            int id = (Integer) r[0];
            Order x = new Order(String.valueOf(id), orderNumber(id), MERCHANT_ID,
                    now - (Integer) r[1] * D - (Integer) r[2] * H, (String) r[8], (String) r[3], (String) r[4],
                    (String) r[5], (String) r[6], (String) r[7]);
            x.settled = (Boolean) r[9];
            x.readByBusiness = (String) r[10];
            x.readByChild = (String) r[11];
            x.mark = (String) r[12];
            x.phone = "1391111" + String.format("%04d", id);
            if ("1".equals(x.appointment)) x.cleanTime = String.valueOf(x.createTime + D + 2 * H);
            if ("2".equals(x.status)) x.finishTime = x.createTime + 2 * H;
            s.orders.add(x);
        }
        Order other = new Order("18", orderNumber(18), OTHER_MERCHANT_ID, now - 2 * D, "40.00", "1", "2", "1", "0", "");
        other.phone = "13922220018";
        s.orders.add(other);
        // Past settlements: online covers orders 1 and 3 (plus an older batch), at the shop order 2.
        s.settlements.add(new Settlement(MERCHANT_ID, "1", "120.00", now - 35 * D));
        s.settlements.add(new Settlement(MERCHANT_ID, "1", "75.00", now - 20 * D));
        s.settlements.add(new Settlement(MERCHANT_ID, "2", "78.00", now - 20 * D + 3 * H));
        s.messages.add(new Message("1", "平台结算规则调整", "自下月起，线上支付订单每周结算一次。", now - 10 * D));
        s.messages.add(new Message("2", "系统升级通知", "本周六凌晨系统升级维护，期间暂停接单。", now - 3 * D));
    }

    public static String orderNumber(int id) { return String.format("8800%04d", id); }

    // ------------------------------------------------------------------ http

    static void handle(HttpExchange ex) {
        try {
            String path = or(ex.getRequestURI().getPath(), "/").replaceAll("/+$", "");
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.contains("/index.php/")) api(ex, path.substring(path.lastIndexOf('/') + 1));
            else if (path.startsWith("/files/")) file(ex, path.substring("/files/".length()));
            else if (path.startsWith("/pages/")) page(ex, path.substring("/pages/".length()));
            else send(ex, 404, TEXT, "not found");
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, JSON, json(fail("服务器错误")));
            } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    static void api(HttpExchange ex, String ep) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) p.putAll(form(q));
        List<Part> parts = List.of();
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            parts = multipart(body, ct);
            for (Part pt : parts) p.put(pt.name(), pt.filename() != null ? pt.filename() : new String(pt.data(), StandardCharsets.UTF_8));
        } else {
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        String base = base(ex);
        STATE.calls.add(new Call(ep, p));
        Map<String, Object> res;
        synchronized (STATE) {
            try {
                res = route(ep, p, parts, base);
            } catch (Fail f) {
                res = fail(f.getMessage());
            }
        }
        if (verbose) System.out.println("  " + p + " -> " + json(res));
        if (res == null) send(ex, 404, JSON, json(fail("接口不存在")));
        else send(ex, 200, JSON, json(res));
    }

    static Map<String, Object> route(String ep, Map<String, String> p, List<Part> parts, String base) {
        switch (ep) {
            case "login": return login(p);
            case "update_token": return token(p, v(p, "token"));
            case "login_out": return token(p, "");
            case "banbengengxin": return version(p, base);
            case "business_order_list": return orderList(p);
            case "business_status": return businessStatus(p);
            case "appointment_operation": return appointment(p);
            case "order_detail": return orderDetail(p);
            case "order_scan": return orderScan(p);
            case "settlement": return settlement(p);
            case "count": return count(p);
            case "information_list": return messages(p, base);
            case "feedback": return feedback(p);
            case "business_intruduce": return intro(p, false);
            case "business_intruduce_update": return intro(p, true);
            case "business_manage": return manage(p, base);
            case "business_manage_update": return manageUpdate(p);
            case "business_child_account": return childAccount(p);
            case "help": return help(p, base);
            case "my": return mine(p, base);
            case "update_password": return updatePassword(p);
            case "join": return join(p);
            case "upload_pictures": return upload(parts, base);
            default: return null;
        }
    }

    /** http://HOST as the request named it (proxy form URI, else Host header). */
    static String base(HttpExchange ex) {
        URI u = ex.getRequestURI();
        String host = u.getRawAuthority();
        if (host == null || host.isEmpty()) host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) host = DEFAULT_HOST;
        return "http://" + host;
    }

    static String url(String base, String pathOrUrl) {
        return pathOrUrl == null ? "" : pathOrUrl.startsWith("/") ? base + pathOrUrl : pathOrUrl;
    }

    static void file(HttpExchange ex, String name) throws IOException {
        Upload u = STATE.files.get(name);
        if (u != null) {
            send(ex, 200, u.contentType(), u.bytes());
        } else if (name.startsWith("merchant-") && name.endsWith(".apk")) {
            send(ex, 200, "application/vnd.android.package-archive", apk(name));
        } else {
            send(ex, 404, TEXT, "no such file");
        }
    }

    static void page(HttpExchange ex, String name) throws IOException {
        String title = null, text = null;
        if (name.equals("help.html")) {
            title = "店面管理帮助";
            text = "勾选洗车类型后填写三档价格（大于0），未勾选的类型不对用户展示；最多上传6张店面图片。";
        } else if (name.startsWith("info") && name.endsWith(".html")) {
            String id = name.substring(4, name.length() - 5);
            for (Message m : STATE.messages) if (m.id().equals(id)) { title = m.title(); text = m.body(); }
        }
        if (title == null) send(ex, 404, TEXT, "no such page");
        else send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3><p>" + esc(text) + "</p></body></html>");
    }

    static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
        if (!head && b.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    // ------------------------------------------------------------------ endpoints
    // Each answers ok(msg, data) or throws Fail (answered as result "0" with its message).

    static Map<String, Object> login(Map<String, String> p) {
        String acc = v(p, "account").trim(), pw = v(p, "password").trim().toLowerCase();
        check(!acc.isEmpty() && !pw.isEmpty(), "请输入账号和密码");
        for (Merchant m : STATE.merchants.values()) {
            if (!m.account.equals(acc)) continue;
            check(m.passwordMd5.equals(pw), "账号或密码错误");
            m.token = v(p, "token");
            return ok("登录成功", obj("business_id", m.id, "business_child_id", ""));
        }
        for (Child c : STATE.children.values()) {
            if (!c.account.equals(acc)) continue;
            check(c.passwordMd5.equals(pw), "账号或密码错误");
            c.token = v(p, "token");
            return ok("登录成功", obj("business_id", c.businessId, "business_child_id", c.id));
        }
        throw new Fail("账号或密码错误");
    }

    /** update_token (keeps the token) and login_out (token ""): the child's when business_child_id is given. */
    static Map<String, Object> token(Map<String, String> p, String token) {
        Merchant m = biz(p);
        Child c = childOf(p, m);
        if (c != null) c.token = token;
        else m.token = token;
        return ok(token.isEmpty() ? "退出成功" : "更新成功", null);
    }

    static Map<String, Object> version(Map<String, String> p, String base) {
        String now = v(p, "now_number").trim(), latest = STATE.latestVersion;
        check(!now.isEmpty(), "缺少版本号");
        boolean newer = compareVersions(latest, now) > 0;
        return ok("", obj("update", newer ? STATE.forceUpdate : "0",
                "url", newer ? base + "/files/merchant-" + latest + ".apk" : ""));
    }

    static Map<String, Object> orderList(Map<String, String> p) {
        Merchant m = owner(p);
        String type = or(v(p, "order_type"), "1"), status = or(v(p, "order_status"), "1");
        String pg = or(v(p, "page").trim(), "1");
        check(type.matches("[12]"), "订单类型错误");
        check(status.matches("[123]"), "订单状态错误");
        check(pg.matches("\\d{1,6}"), "页码错误");
        int page = Math.max(1, Integer.parseInt(pg));
        List<Order> list = new ArrayList<>();
        for (Order o : STATE.ordersOf(m.id)) {
            boolean in = type.equals("2") ? o.isOpenAppointment() : o.isOrder() && (status.equals("1")
                    || status.equals("2") && o.status.equals("1") || status.equals("3") && o.status.equals("2"));
            if (in) list.add(o);
        }
        list.sort(Comparator.comparingLong((Order o) -> o.createTime).thenComparing(o -> Integer.parseInt(o.id))
                .reversed());
        List<Object> out = new ArrayList<>();
        for (Order o : list.subList(Math.min(list.size(), (page - 1) * 10), Math.min(list.size(), page * 10))) {
            out.add(obj("order_id", o.id, "order_number", o.number, "order_creat_time", String.valueOf(o.createTime),
                    "order_price", o.price, "clean_type", o.cleanType, "appointment_id", o.appointment,
                    "appointment_status", o.appointmentStatus, "is_read_business_id", o.readByBusiness,
                    "is_read_business_child_id", o.readByChild));
        }
        return ok("", obj("business_status", m.status, "order_list", out));
    }

    static Map<String, Object> businessStatus(Map<String, String> p) {
        Merchant m = owner(p);
        String s = v(p, "business_status");
        check(s.matches("[123]"), "状态错误");
        m.status = s;
        return ok("修改成功", null);
    }

    static Map<String, Object> appointment(Map<String, String> p) {
        Merchant m = biz(p);
        Order o = STATE.order(v(p, "appointment_order_id"));
        check(o != null && o.businessId.equals(m.id) && "1".equals(o.appointment), "预约不存在");
        check(o.isOpenAppointment(), "该预约已处理");
        switch (v(p, "appointment_operation")) {
            case "1":
                check(o.appointmentStatus.equals("1"), "该预约已确认");
                o.appointmentStatus = "2";
                return ok("已确认预约", null);
            case "2":
                String reason = v(p, "cancel_information").trim();
                check(!reason.isEmpty(), "请选择取消原因");
                o.appointmentStatus = "3";
                o.cancelInformation = reason;
                o.cancelledBy = v(p, "business_child_id");
                return ok("已取消预约", null);
            default:
                throw new Fail("操作类型错误");
        }
    }

    static Map<String, Object> orderDetail(Map<String, String> p) {
        Merchant m = biz(p);
        Child c = childOf(p, m);
        Order o = STATE.order(v(p, "order_id"));
        check(o != null && o.businessId.equals(m.id), "订单不存在");
        if (c != null) o.readByChild = "1";
        else o.readByBusiness = "1";
        return ok("", obj("order_number", o.number, "order_status", o.status, "clean_type", o.cleanType,
                "order_mark", o.mark, "order_creat_time", String.valueOf(o.createTime), "clean_time", o.cleanTime,
                "lianxidianhua", o.phone, "order_pay_type", o.payType));
    }

    static Map<String, Object> orderScan(Map<String, String> p) {
        Merchant m = biz(p);
        Order o = STATE.orderByNumber(v(p, "order_number").trim());
        check(o != null && o.businessId.equals(m.id), "订单不存在");
        check(!o.status.equals("2"), "该订单已核销");
        check(o.status.equals("1"), "该订单不能核销");
        o.status = "2";
        o.finishTime = System.currentTimeMillis() / 1000L;
        o.verifiedBy = v(p, "business_child_id");
        return ok("核销成功", null);
    }

    static Map<String, Object> settlement(Map<String, String> p) {
        Merchant m = owner(p);
        String pay = v(p, "settlement_pay_type"), type = v(p, "settlement_type");
        check(pay.matches("[12]"), "结算方式错误");
        check(type.matches("[12]"), "结算类型错误");
        if (type.equals("1")) {
            BigDecimal sum = BigDecimal.ZERO;
            for (Order o : STATE.ordersOf(m.id))
                if (o.status.equals("2") && !o.settled && o.paidOnline() == pay.equals("1")) sum = sum.add(dec(o.price));
            return ok("", obj("no_settlement_price", money(sum)));
        }
        List<Object> out = new ArrayList<>();
        STATE.settlements.stream().filter(s -> s.businessId().equals(m.id) && s.payType().equals(pay))
                .sorted(Comparator.comparingLong((Settlement s) -> s.time()).reversed())
                .forEach(s -> out.add(obj("settlement_price", s.price(), "settlement_time", String.valueOf(s.time()))));
        return ok("", out);
    }

    static Map<String, Object> count(Map<String, String> p) {
        Merchant m = owner(p);
        String a = v(p, "start_time").trim(), b = v(p, "end_time").trim();
        check(a.matches("\\d{1,12}") && b.matches("\\d{1,12}"), "时间格式不正确");
        long start = Long.parseLong(a), end = Long.parseLong(b);
        check(start <= end, "开始时间不能晚于结束时间");
        int n = 0;
        BigDecimal money = BigDecimal.ZERO, settled = BigDecimal.ZERO;
        for (Order o : STATE.ordersOf(m.id)) {
            if ((o.status.equals("1") || o.status.equals("2")) && o.createTime >= start && o.createTime <= end) {
                n++;
                money = money.add(dec(o.price));
            }
        }
        for (Settlement s : STATE.settlements)
            if (s.businessId().equals(m.id) && s.time() >= start && s.time() <= end) settled = settled.add(dec(s.price()));
        return ok("", obj("order_count", String.valueOf(n), "order_money_count", money(money),
                "settlement_count", money(settled)));
    }

    static Map<String, Object> messages(Map<String, String> p, String base) {
        owner(p);
        List<Object> out = new ArrayList<>();
        STATE.messages.stream().sorted(Comparator.comparingLong((Message x) -> x.time()).reversed())
                .forEach(x -> out.add(obj("information_title", x.title(),
                        "information_content", base + "/pages/info" + x.id() + ".html",
                        "information_time", String.valueOf(x.time()))));
        return ok("", out);
    }

    static Map<String, Object> feedback(Map<String, String> p) {
        Merchant m = owner(p);
        String text = v(p, "business_feedback_content").trim();
        check(!text.isEmpty(), "反馈内容不能为空");
        m.feedbacks.add(text);
        return ok("提交成功", null);
    }

    static Map<String, Object> intro(Map<String, String> p, boolean update) {
        Merchant m = owner(p);
        if (!update) return ok("", obj("business_weizhi", m.address, "business_intruduce", m.intro));
        String text = v(p, "business_intruduce").trim();
        check(!text.isEmpty(), "商家介绍不能为空");
        m.intro = text;
        return ok("修改成功", null);
    }

    static Map<String, Object> manage(Map<String, String> p, String base) {
        Merchant m = owner(p);
        List<Object> prices = new ArrayList<>(), images = new ArrayList<>();
        for (String x : m.prices) prices.add(obj("business_price", x));
        for (String x : m.images) images.add(url(base, x));
        return ok("", obj("business_price", prices, "business_images", images));
    }

    static Map<String, Object> manageUpdate(Map<String, String> p) {
        Merchant m = owner(p);
        List<String> prices = parseStringArray(v(p, "business_price"));
        List<String> images = parseStringArray(or(v(p, "business_images"), "[]"));
        check(prices != null && prices.size() == 9, "价格格式不正确");
        check(prices.stream().allMatch(x -> x.trim().matches("\\d+(\\.\\d*)?|\\.\\d+")), "价格格式不正确");
        check(images != null && images.stream().noneMatch(x -> x.trim().isEmpty()), "图片格式不正确");
        check(images.size() <= 6, "最多上传6张图片");
        List<String> norm = prices.stream().map(x -> money(new BigDecimal(x.trim()))).collect(Collectors.toList());
        m.prices.clear();
        m.prices.addAll(norm);
        m.images.clear();
        m.images.addAll(images);
        return ok("修改成功", null);
    }

    static Map<String, Object> childAccount(Map<String, String> p) {
        Merchant m = owner(p);
        Child c = STATE.childOf(m.id);
        String acc = v(p, "child_account").trim(), pw = v(p, "child_account_password").trim().toLowerCase();
        if (acc.isEmpty() && pw.isEmpty()) return ok("", obj("child_account", c == null ? "" : c.account));
        check(!acc.isEmpty(), "请输入子账号");
        check(!pw.isEmpty(), "请输入密码");
        boolean taken = STATE.merchants.values().stream().anyMatch(x -> x.account.equals(acc))
                || STATE.children.values().stream().anyMatch(x -> x.account.equals(acc) && x != c);
        check(!taken, "该账号已被使用");
        if (c == null) {
            Child n = new Child(String.valueOf(STATE.nextId.incrementAndGet()), m.id, acc, pw);
            STATE.children.put(n.id, n);
        } else {
            c.account = acc;
            c.passwordMd5 = pw;
        }
        return ok("保存成功", obj("child_account", acc));
    }

    static Map<String, Object> help(Map<String, String> p, String base) {
        owner(p);
        return ok("", base + "/pages/help.html");
    }

    static Map<String, Object> mine(Map<String, String> p, String base) {
        Merchant m = owner(p);
        return ok("", obj("business_image", url(base, m.image), "business_name", m.name));
    }

    static Map<String, Object> updatePassword(Map<String, String> p) {
        Merchant m = owner(p);
        String n1 = v(p, "business_new_password").trim().toLowerCase();
        check(m.account.equals(v(p, "business_account").trim()), "账号不正确");
        check(m.passwordMd5.equals(v(p, "business_password").trim().toLowerCase()), "原密码错误");
        check(!n1.isEmpty(), "新密码不能为空");
        check(n1.equals(v(p, "business_new_password1").trim().toLowerCase()), "两次密码不一致");
        m.passwordMd5 = n1;
        return ok("修改成功", null);
    }

    static Map<String, Object> join(Map<String, String> p) {
        Map<String, String> j = new LinkedHashMap<>();
        for (String k : List.of("legal_name", "legal_tel", "legal_card_images", "business_license", "business_tel")) {
            j.put(k, v(p, k).trim());
            check(!j.get(k).isEmpty(), "信息填写不完整");
        }
        List<String> cards = parseStringArray(j.get("legal_card_images"));
        check(cards != null && !cards.isEmpty() && cards.stream().noneMatch(x -> x.trim().isEmpty()), "请上传身份证照片");
        STATE.joins.add(j);
        return ok("申请成功", null);
    }

    static Map<String, Object> upload(List<Part> parts, String base) {
        Part photo = parts.stream().filter(x -> x.name().equals("photo")).findFirst().orElse(null);
        Part title = parts.stream().filter(x -> x.name().equals("title")).findFirst().orElse(null);
        check(photo != null, "请选择图片");
        check(photo.data().length > 0, "图片为空");
        String fn = or(photo.filename(), "").toLowerCase(), type = sniff(photo.data(), photo.contentType());
        String ext = type.equals("image/png") ? ".png" : type.equals("image/jpeg") ? ".jpg"
                : fn.matches(".*\\.[a-z0-9]{1,5}") ? fn.substring(fn.lastIndexOf('.')) : ".jpg";
        String name = "up" + STATE.nextId.incrementAndGet() + ext;
        STATE.files.put(name, new Upload(name, type, photo.data(),
                title == null ? "" : new String(title.data(), StandardCharsets.UTF_8)));
        return ok("上传成功", obj("thumbnail", base + "/files/" + name));
    }

    /** The merchant named by business_id. */
    static Merchant owner(Map<String, String> p) {
        Merchant m = STATE.merchant(v(p, "business_id"));
        check(m != null, NO_USER);
        return m;
    }

    /** The merchant named by business_id, or the child's merchant when only business_child_id is given. */
    static Merchant biz(Map<String, String> p) {
        if (!v(p, "business_id").isEmpty()) return owner(p);
        Child c = STATE.child(v(p, "business_child_id"));
        check(c != null, NO_USER);
        return STATE.merchant(c.businessId);
    }

    /** The child named by business_child_id (must belong to m), null when none is named. */
    static Child childOf(Map<String, String> p, Merchant m) {
        String id = v(p, "business_child_id");
        if (id.isEmpty()) return null;
        Child c = STATE.child(id);
        check(c != null && c.businessId.equals(m.id), NO_USER);
        return c;
    }

    @SuppressWarnings("serial")
    static final class Fail extends RuntimeException {
        Fail(String msg) { super(msg, null, false, false); }
    }
    static void check(boolean ok, String msg) { if (!ok) throw new Fail(msg); }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> r = obj("result", "1", "msg", msg);
        if (data != null) r.put("data", data);
        return r;
    }

    static Map<String, Object> fail(String msg) { return obj("result", "0", "msg", msg); }
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String v(Map<String, String> p, String k) { return Objects.requireNonNullElse(p.get(k), ""); }

    static String or(String x, String dflt) { return x == null || x.isEmpty() ? dflt : x; }
    static BigDecimal dec(String s) {
        return s != null && s.trim().matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(s.trim()) : BigDecimal.ZERO;
    }

    public static String money(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    /** Lower-case hex MD5 of the UTF-8 bytes, as the app's MD5Factory(...).getResult().toLowerCase(). */
    public static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Numeric dotted comparison: "1.1" > "1.0", "1.10" > "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(num(i < x.length ? x[i] : "0"), num(i < y.length ? y[i] : "0"));
            if (c != 0) return c;
        }
        return 0;
    }

    static long num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() || d.length() > 15 ? 0 : Long.parseLong(d);
    }

    /** application/x-www-form-urlencoded (UTF-8, as Volley sends it). */
    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(urlDecode(i < 0 ? kv : kv.substring(0, i)), urlDecode(i < 0 ? "" : kv.substring(i + 1)));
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

    /** Tiny JSON writer: Map -> object, Collection -> array, Number/Boolean as is, null, else a string. */
    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Map<?, ?> m) return m.entrySet().stream()
                .map(e -> json(String.valueOf(e.getKey())) + ":" + json(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
        if (o instanceof Collection<?> c) return c.stream().map(StubServer::json).collect(Collectors.joining(",", "[", "]"));
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static final String JSON_ITEM = "\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.]+)";
    static final Pattern JSON_ITEM_P = Pattern.compile(JSON_ITEM);
    static final Pattern JSON_ARRAY_P = Pattern.compile(
            "\\[\\s*(?:(?:" + JSON_ITEM + ")\\s*(?:,\\s*(?:" + JSON_ITEM + ")\\s*)*)?\\]");

    /** Parses a JSON array of strings (bare numbers allowed), e.g. ["a","b"]; null when malformed. */
    public static List<String> parseStringArray(String s) {
        if (s == null || !JSON_ARRAY_P.matcher(s.trim()).matches()) return null;
        List<String> out = new ArrayList<>();
        Matcher m = JSON_ITEM_P.matcher(s.trim());
        while (m.find()) out.add(m.group(1) != null ? unescape(m.group(1)) : m.group(2));
        return out;
    }

    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) { sb.append(c); continue; }
            char e = s.charAt(++i);
            int k = "nrtbf".indexOf(e);
            if (k >= 0) sb.append("\n\r\t\b\f".charAt(k));
            else if (e == 'u' && i + 4 < s.length()) { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
            else sb.append(e);
        }
        return sb.toString();
    }

    /** A multipart/form-data part: field name, file name (null for plain fields), declared type, bytes. */
    record Part(String name, String filename, String contentType, byte[] data) { }

    static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (!bm.find()) return parts;
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1).trim();
        int pos = all.indexOf(delim);
        while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
            int next = all.indexOf(delim, pos + delim.length());
            if (next < 0) break;
            String part = all.substring(pos + delim.length(), next).replaceFirst("^\r?\n", "").replaceFirst("\r?\n$", "");
            Matcher hm = Pattern.compile("\r?\n\r?\n").matcher(part);
            if (hm.find()) {
                String head = new String(part.substring(0, hm.start()).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String type = null;
                Matcher tm = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
                if (tm.find()) type = tm.group(1);
                parts.add(new Part(or(attr(head, "name"), ""), attr(head, "filename"), type,
                        part.substring(hm.end()).getBytes(StandardCharsets.ISO_8859_1)));
            }
            pos = next;
        }
        return parts;
    }

    /** name="x" / filename="y" from a Content-Disposition header. */
    static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(head);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
    }

    static String sniff(byte[] d, String declared) {
        if (d.length >= 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length >= 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "image/jpeg";
        if (d.length >= 4 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        return declared != null && declared.startsWith("image/") ? declared : "application/octet-stream";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** A small valid single-colour RGB PNG. */
    public static byte[] png(int w, int h, int rgb) {
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) { row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb; }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            for (int y = 0; y < h; y++) d.write(row);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Some apk-shaped bytes (a zip with a placeholder manifest); not installable. */
    static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("AndroidManifest.xml");
            e.setTime(STATE.seededAt * 1000L);  // the same bytes on every download
            z.putNextEntry(e);
            z.write(("<!-- stand-in package " + name + " -->").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }
}
