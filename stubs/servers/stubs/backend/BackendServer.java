// Stand-in for the app's backend server (which cannot be had): a small working server for the app's API, state in memory.
// Reached as the http proxy of all hosts, it speaks HTTPS only: a CONNECT tunnel's TLS ends here (certificate from the
// build, target/classes/backend/tls.p12); a plain http request is answered 502, as no host listens for it.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static { System.setProperty("java.awt.headless", "true"); }
    static final Map<String, String> SENT = new ConcurrentHashMap<>();
    static volatile String lastCaptcha;

    /** The SMS code last "sent" to this mobile. */
    public static String lastSmsCode(String mobile) { return SENT.get(mobile); }

    /** The text of the image captcha last drawn. */
    public static String lastCaptcha() { return lastCaptcha; }

    static class Fail extends RuntimeException { Fail(String m) { super(m, null, false, false); } }

    static class Raw {
        final int code; final String type; final byte[] body;
        Raw(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    static class Card { Long bankId; String number, issuingDate, indate; BigDecimal amount; }
    static class Pt { String title, type, date, status; int score; }
    static class Msg { String title, date, text, content; }
    static class Ap { long productId; String date; }
    static class User {
        long id; String mobile, password, name, idNumber, gender, education, detail, corpPost, incomes, avatar, recommend, date;
        Integer age; Long areaId; boolean hasCreditCard, plInfo, shebao, gjj, zhengxin, customization; Card card;
        List<Pt> integrals = new ArrayList<>(); List<Msg> messages = new ArrayList<>(); List<Ap> applies = new ArrayList<>();
    }
    static class Cat { long id; String name, description, applyCondition, applyContent, approval, repay; }
    static class Prod { long id, cat, org; String name, pend, type; BigDecimal[] amt; String[] term; BigDecimal rate; int n; }
    static class Sess { User user; String captcha; }

    final HttpServer http;
    final ServerSocket front;
    final KeyManager[] keys;
    final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
    final SecureRandom rnd = new SecureRandom();
    final KeyPair key;
    final JsonObject site = seed("site.json"), look = seed("lookups.json"), sec = site.getAsJsonObject("security");
    final List<User> users = G.fromJson(seed("users.json").get("users"), new TypeToken<List<User>>() {}.getType());
    final List<Cat> cats;
    final List<Prod> prods;
    final List<Msg> notices = G.fromJson(site.get("notices"), new TypeToken<List<Msg>>() {}.getType());
    final TreeMap<String, String> areas = new TreeMap<>();
    final Map<String, Sess> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<Map<String, Object>> suggestions = new ArrayList<>(), customizations = new ArrayList<>();
    String version = site.getAsJsonObject("version").get("version").getAsString();
    // the request being answered (requests are answered one at a time)
    Map<String, String> p;
    Sess s;
    String setCookie;

    BackendServer(int port) throws Exception {
        JsonObject pr = seed("products.json");
        cats = G.fromJson(pr.get("categories"), new TypeToken<List<Cat>>() {}.getType());
        prods = G.fromJson(pr.get("products"), new TypeToken<List<Prod>>() {}.getType());
        for (Map.Entry<String, JsonElement> e : seed("areas.json").entrySet())
            if (!e.getKey().equals("_")) areas.put(e.getKey(), e.getValue().getAsString());
        long next = users.stream().mapToLong(u -> u.id).max().orElse(0);
        for (User u : users) if (u.id == 0) u.id = ++next;
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024, rnd);
        key = g.generateKeyPair();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/tls.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        keys = kmf.getKeyManagers();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket c = front.accept();
                    pool.execute(() -> tunnel(c));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** One proxy connection: CONNECT opens a tunnel whose TLS ends here and whose requests go on to the API server. */
    void tunnel(Socket c) {
        try (Socket client = c; Socket api = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            String line = line(c.getInputStream());
            if (!line.startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(UTF_8));
                return;
            }
            while (!line(c.getInputStream()).isEmpty()) { }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            SSLContext tls = SSLContext.getInstance("TLS"); // the providers in place now (Robolectric installs its own)
            tls.init(keys, null, null);
            SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(c, "localhost", c.getPort(), true);
            t.setUseClientMode(false);
            pool.execute(() -> copy(api, t));
            copy(t, api);
        } catch (IOException | GeneralSecurityException e) {
            // the client went away
        }
    }

    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch = in.read(); ch >= 0 && ch != '\n'; ch = in.read()) if (ch != '\r') b.append((char) ch);
        return b.toString();
    }

    static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] b = new byte[8192];
            for (int n = in.read(b); n >= 0; n = in.read(b)) {
                out.write(b, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return front.getLocalPort(); }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** Makes the update check announce this version. */
    public void version(String v) { version = v; }

    public static void main(String[] a) {
        BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8099);
        System.out.println("BackendServer on 127.0.0.1:" + s.port() + " (use it as the https proxy)");
    }

    static JsonObject seed(String n) {
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/" + n), UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    synchronized void handle(HttpExchange x) throws IOException {
        Object r;
        p = new HashMap<>();
        s = null;
        setCookie = null;
        try {
            form(x.getRequestURI().getRawQuery());
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            byte[] body = x.getRequestBody().readAllBytes();
            if (ct == null || ct.contains("urlencoded")) form(new String(body, UTF_8));
            String c = x.getRequestHeaders().getFirst("Cookie");
            if (c != null) for (String kv : c.split(";\\s*")) if (kv.startsWith("SESSION=")) s = sessions.get(kv.substring(8));
            String path = x.getRequestURI().getPath().trim().replaceAll("/+$", "");
            r = route(x.getRequestMethod(), path);
        } catch (Fail f) {
            r = ret("error", f.getMessage());
        } catch (NumberFormatException e) {
            r = ret("error", "参数格式不正确");
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = ret("error", "服务器错误：" + e);
        }
        Raw w = r instanceof Raw ? (Raw) r : new Raw(200, "application/json;charset=UTF-8", G.toJson(r).getBytes(UTF_8));
        x.getResponseHeaders().set("Content-Type", w.type);
        if (setCookie != null) x.getResponseHeaders().add("Set-Cookie", setCookie);
        x.sendResponseHeaders(w.code, w.body.length == 0 ? -1 : w.body.length);
        x.getResponseBody().write(w.body);
        x.close();
    }

    void form(String q) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    String q(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    String need(String k, String msg) { String v = q(k); if (v.isEmpty()) throw new Fail(msg); return v; }

    Integer num(String k, Integer d) { String v = q(k); return v.isEmpty() ? d : Integer.valueOf(v.replaceAll("\\.0*$", "")); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Map<String, Object> ret(String type, Object content) { return m("type", type, "content", content); }

    static Map<String, Object> ok(Object content) { return ret("success", content); }

    static Raw notFound() { return new Raw(404, "application/json;charset=UTF-8", G.toJson(ret("error", "页面不存在")).getBytes(UTF_8)); }

    Object route(String method, String path) {
        if (path.startsWith("/upload/")) try {
            return upload(path);
        } catch (Fail | NumberFormatException e) {
            return notFound();
        }
        if (path.startsWith("/app/wap/")) path = path.substring(4);
        if (path.startsWith("/wap/")) return wap(path);
        if (!path.startsWith("/app/")) return notFound();
        switch (path.substring(5)) {
            case "session/key": {
                RSAPublicKey k = (RSAPublicKey) key.getPublic();
                return ok(m("modulus", k.getModulus().toString(16), "exponent", k.getPublicExponent().toString(16)));
            }
            case "session":
                if (method.equals("DELETE")) {
                    sessions.values().remove(s);
                    setCookie = "SESSION=; Path=/; Max-Age=0";
                    return ok("退出成功");
                } else {
                    User u = user(need("name", "请输入您的手机号"));
                    String pw = dec("password");
                    if (u.password == null || !u.password.equals(pw)) throw new Fail("用户名或密码错误");
                    return login(u);
                }
            case "session/login-encrypt-send-texting": {
                String mo = dec("mobile");
                if (!mo.endsWith("^!")) throw new Fail("请求无效");
                return sms(user(mo.substring(0, mo.length() - 2)).mobile);
            }
            case "session/login-nopassword": {
                User u = user(q("mobile").isEmpty() ? need("name", "请输入您的手机号") : q("mobile"));
                checkSms(u.mobile, q("mobileCaptcha"));
                return login(u);
            }
            case "captcha": {
                String c = String.format("%04d", rnd.nextInt(10000));
                sess().captcha = c;
                lastCaptcha = c;
                return ok(Base64.getEncoder().encodeToString(png(120, 44, new Color(235, 240, 245), c, true)));
            }
            case "account/password-length":
                return ok(sec);
            case "account/register-send-texting": {
                String mo = mobile();
                if (find(mo) != null) throw new Fail("该手机号已注册");
                checkCaptcha();
                return sms(mo);
            }
            case "account/register": {
                if (!sec.get("registEnabled").getAsBoolean()) throw new Fail(sec.get("registEnabledMsg").getAsString());
                String mo = mobile();
                if (find(mo) != null) throw new Fail("该手机号已注册");
                String pw = pw("password");
                checkSms(mo, q("captcha"));
                User u = new User();
                u.id = users.stream().mapToLong(v -> v.id).max().orElse(0) + 1;
                u.mobile = mo;
                u.password = pw;
                u.date = now().substring(0, 10);
                u.integrals.add(pt("注册奖励", "income", 100, "已到账"));
                u.messages.add(msg("欢迎注册", "欢迎您注册成为会员，祝您借款顺利。"));
                users.add(u);
                return login(u);
            }
            case "account/find-password-send-texting": {
                String mo = user(mobile()).mobile;
                checkCaptcha();
                return sms(mo);
            }
            case "account/find-password": {
                User u = user(mobile());
                String pw = pw("password");
                checkSms(u.mobile, q("captcha"));
                u.password = pw;
                return ok("密码重置成功，请使用新密码登录");
            }
            case "account/password": {
                User u = me();
                String old = dec("oldPassword"), pw = pw("password");
                if (!old.equals(u.password)) throw new Fail("原密码错误");
                if (pw.equals(old)) throw new Fail("新密码不能与原密码相同");
                u.password = pw;
                return ok("密码修改成功");
            }
            case "customer/customer":
                return ok(bean(me()));
            case "account/personal-info":
                return ok(info(me()));
            case "account/personal-info-save":
                return savePersonal(me());
            case "account/headImg": {
                User u = me();
                byte[] b;
                try {
                    b = Base64.getMimeDecoder().decode(need("img", "请选择图片"));
                } catch (IllegalArgumentException e) {
                    throw new Fail("图片格式不正确");
                }
                if (b.length == 0) throw new Fail("图片格式不正确");
                u.avatar = "/upload/avatar/" + u.id + "-" + (uploads.size() + 1) + ".jpg";
                uploads.put(u.avatar, b);
                return ok(u.avatar);
            }
            case "area/maps.json":
                return ok(kids(q("parentId").replaceAll("\\.0*$", "")));
            case "bank":
                return ok(look.get("banks"));
            case "notice/index": {
                Msg sy = last(notices), us = s == null || s.user == null ? null : last(s.user.messages);
                return ok(m("system", sy == null ? null : sy.title, "user", us == null ? null : us.title));
            }
            case "notice/list":
                return ok(page(rev("USER_MESSAGE".equals(q("type")) ? me().messages : notices)));
            case "account/integral-records":
                return ok(page(rev(me().integrals)));
            case "account/recommend-records": {
                User me = me();
                List<Object> l = new ArrayList<>();
                users.stream().filter(u -> me.mobile.equals(u.recommend)).sorted((a, b) -> b.date.compareTo(a.date))
                        .forEach(u -> l.add(m("mobile", mask(u.mobile), "date", u.date, "status", u.applies.isEmpty() ? "已注册" : "已申请")));
                return ok(page(l));
            }
            case "account/apply-records": {
                List<Object> l = new ArrayList<>();
                for (Ap a : rev(me().applies)) {
                    Map<String, Object> v = view(prod("" + a.productId));
                    v.put("applyDate", a.date);
                    l.add(v);
                }
                return ok(page(l));
            }
            case "suggestion/save": {
                String c = need("content", "请输入您的宝贵意见");
                if (c.length() > 500) throw new Fail("意见内容不能超过500字");
                suggestions.add(m("mobile", s == null || s.user == null ? null : s.user.mobile, "content", c, "date", now()));
                return ok("提交成功，感谢您的宝贵意见");
            }
            case "update/update":
                return ok(m("version", version, "url", "https://www.app-host.example" + apkPath(), "forceAPP",
                        site.getAsJsonObject("version").get("forceAPP").getAsBoolean()));
            case "ads/banner": {
                List<String> l = new ArrayList<>();
                for (int i = 1; i <= site.getAsJsonArray("banners").size(); i++) l.add("/upload/banner/" + i + ".png");
                return ok(l);
            }
            case "home": {
                List<Object> l = new ArrayList<>();
                prods.stream().sorted((a, b) -> b.n - a.n).limit(5).forEach(pr -> l.add(view(pr)));
                return ok(l);
            }
            case "pl/index":
            case "pl/category": {
                List<Object> l = new ArrayList<>();
                for (Cat c : cats) l.add(m("id", c.id, "name", c.name, "description", c.description,
                        "count", prods.stream().filter(pr -> pr.cat == c.id).count()));
                return ok(l);
            }
            case "pl/anypays": {
                String c = q("dicWordId");
                boolean known = cats.stream().anyMatch(k -> ("" + k.id).equals(c));
                List<Object> l = new ArrayList<>();
                for (Prod pr : prods) if (!known || ("" + pr.cat).equals(c)) l.add(view(pr));
                return ok(page(l));
            }
            case "pl/anypay-detail":
                return ok(view(prod(need("id", "产品不存在"))));
            case "pl/apply": {
                User u = me();
                Prod pr = prod(need("productId", "产品不存在"));
                Ap a = new Ap();
                a.productId = pr.id;
                a.date = now();
                u.applies.add(a);
                pr.n++;
                u.messages.add(msg("申请已提交", "您已申请" + pr.name + "，请按页面提示完成借款。"));
                boolean dl = "download".equals(pr.type);
                return ok(m("type", pr.type, dl ? "androidUrl" : "url",
                        dl ? "https://www.loanapp.example/upload/apk/product-" + pr.id + ".apk" : "https://www.loanapp.example/wap/product?id=" + pr.id));
            }
            case "belongAddress":
                me();
                return ok(belong(need("queryName", "请输入查询内容"), q("type")));
            case "blacklist/fayuan": {
                String n = need("username", "请输入被执行人姓名/名称"), id = need("idcard", "请输入身份证号/组织机构代码");
                if (n.length() < 2) throw new Fail("姓名或名称需要两个以上汉字");
                boolean hit = false;
                for (JsonElement e : look.getAsJsonArray("blacklist")) {
                    JsonObject o = e.getAsJsonObject();
                    hit |= o.get("name").getAsString().startsWith(n) && o.get("idcard").getAsString().equalsIgnoreCase(id);
                }
                return ok(hit);
            }
            case "cxb/status": {
                User u = me();
                return ok(m("customization", u.customization, "gjj", u.gjj, "shebao", u.shebao, "zengxin", u.zhengxin));
            }
            case "cxb/savePlInfo": {
                User u = me();
                String n = need("name", "请输入您的姓名"), id = need("idNumber", "请输入您的身份证号码");
                if (!idOk(id)) throw new Fail("请输入正确的身份证号码");
                u.name = n;
                u.idNumber = id;
                u.plInfo = true;
                return ok("保存成功");
            }
            case "cxb/shebao":
            case "cxb/gjj":
            case "cxb/zhengxin": {
                User u = me();
                if (!u.plInfo) throw new Fail("请先填写姓名和身份证号码");
                String w = path.substring(9);
                if (w.equals("shebao")) u.shebao = true; else if (w.equals("gjj")) u.gjj = true; else u.zhengxin = true;
                return ok("https://www.app-host.example/wap/cxb/" + w + "?app=app");
            }
            case "cxb/customization": {
                User u = me();
                Map<String, Object> c = m("mobile", u.mobile, "content", need("name", "请输入您的需要的信用评分报告内容"),
                        "type", need("type", "请选择服务类型"), "username", need("username", "请输入您的姓名"),
                        "contact", need("mobile", "请输入联系电话"), "corpName", need("corpName", "请输入公司全称"),
                        "area", place(need("areaId", "请选择所在城市").replaceAll("\\.0*$", "")), "date", now());
                if (c.get("area") == null) throw new Fail("请选择所在城市");
                customizations.add(c);
                u.customization = true;
                return ok("提交成功，客服将尽快与您联系");
            }
            default:
                return notFound();
        }
    }

    // --- accounts -------------------------------------------------------------------------------------

    Sess sess() {
        if (s == null) {
            String t = new BigInteger(130, rnd).toString(32);
            sessions.put(t, s = new Sess());
            setCookie = "SESSION=" + t + "; Path=/; HttpOnly";
        }
        return s;
    }

    User me() {
        if (s == null || s.user == null) throw new Fail("请先登录");
        return s.user;
    }

    Object login(User u) {
        sessions.values().remove(s);
        s = null;
        sess().user = u;
        return ok(bean(u));
    }

    User find(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    User user(String mobile) {
        User u = find(mobile);
        if (u == null) throw new Fail("帐号不存在");
        return u;
    }

    String mobile() {
        String mo = need("mobile", "请输入您的手机号码");
        if (!mo.matches("1[3-9]\\d{9}")) throw new Fail("手机号码格式不正确");
        return mo;
    }

    String dec(String k) {
        String v = need(k, "请输入密码");
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key.getPrivate());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(v)), UTF_8);
        } catch (Exception e) {
            throw new Fail("密码解密失败，请重试");
        }
    }

    String pw(String k) {
        String v = dec(k);
        int lo = sec.get("passwordMinLength").getAsInt(), hi = sec.get("passwordMaxLength").getAsInt();
        if (v.length() < lo || v.length() > hi || !v.matches(".*[A-Za-z].*") || !v.matches(".*\\d.*"))
            throw new Fail("密码必须由" + lo + "到" + hi + "位字母和数字组成");
        return v;
    }

    Object sms(String mobile) {
        String c = String.format("%06d", rnd.nextInt(1000000));
        codes.put(mobile, c);
        SENT.put(mobile, c);
        // No text is sent: the code is only printed and kept for checkSms and lastSmsCode.
        System.out.println("SMS " + mobile + " " + c);
        return ok("验证码已发送至" + mask(mobile));
    }

    void checkSms(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) throw new Fail("短信验证码错误");
        codes.remove(mobile);
    }

    void checkCaptcha() {
        String v = need("captcha", "请输入图形验证码");
        if (s == null || s.captcha == null || !s.captcha.equalsIgnoreCase(v)) throw new Fail("图形验证码错误");
        s.captcha = null;
    }

    static String mask(String m) { return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : m; }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); }

    static Pt pt(String title, String type, int score, String status) {
        Pt t = new Pt();
        t.title = title; t.type = type; t.score = score; t.status = status; t.date = now();
        return t;
    }

    static Msg msg(String title, String text) {
        Msg g = new Msg();
        g.title = title; g.text = text; g.content = "<p>" + text + "</p>"; g.date = now();
        return g;
    }

    Map<String, Object> bean(User u) {
        int pts = 0;
        for (Pt t : u.integrals) pts += "income".equals(t.type) ? t.score : -t.score;
        return m("customerId", u.id, "mobile", mask(u.mobile), "realMobile", u.mobile, "name", u.name,
                "surplusIntegral", pts, "avatar", u.avatar, "plInfo", u.plInfo);
    }

    Map<String, Object> info(User u) {
        Card c = u.card;
        return m("name", u.name, "idNumber", u.idNumber, "gender", u.gender, "age", u.age, "mobile", u.mobile,
                "education", u.education, "familyAddress", u.areaId == null ? null : place("" + u.areaId), "areaId", u.areaId,
                "familyAddressDetail", u.detail, "corpPost", u.corpPost, "incomes", u.incomes, "hasCreditCard", u.hasCreditCard,
                "avatar", u.avatar, "creditCard", c == null ? null : m("bankName", bankName(c.bankId), "bankId", c.bankId,
                        "number", c.number, "issuingDate", c.issuingDate, "indate", c.indate, "amount", c.amount));
    }

    Object savePersonal(User u) {
        String name = need("name", "请输入真实姓名"), id = need("idNumber", "请输入您的身份证号码");
        if (!idOk(id)) throw new Fail("请输入正确的身份证号码");
        String area = need("area", "请选择现居地址").replaceAll("\\.0*$", "");
        if (place(area) == null) throw new Fail("请选择现居地址");
        Card c = null;
        boolean has = "true".equals(q("hasCreditCard"));
        if (has) {
            c = new Card();
            c.bankId = Long.valueOf(need("bankId", "请选择发卡行"));
            if (bankName(c.bankId) == null) throw new Fail("请选择发卡行");
            c.number = need("cardNo", "请输入卡号");
            c.issuingDate = q("issuingDate");
            c.indate = need("indate", "请输入有效期（年）");
            c.amount = new BigDecimal(need("amount", "请输入额度（元）"));
        }
        u.name = name;
        u.idNumber = id;
        u.plInfo = true;
        u.age = num("age", u.age);
        u.gender = "male".equals(q("gendar")) ? "男" : "female".equals(q("gendar")) ? "女" : u.gender;
        u.corpPost = q("corpPost");
        u.education = q("education");
        u.areaId = Long.valueOf(area);
        u.detail = q("detail");
        u.incomes = q("incomes");
        u.hasCreditCard = has;
        u.card = c;
        return ok("保存成功");
    }

    String bankName(Long id) {
        for (JsonElement e : look.getAsJsonArray("banks"))
            if (id != null && e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject().get("name").getAsString();
        return null;
    }

    // --- lists and look-ups ---------------------------------------------------------------------------

    Object page(List<?> all) {
        int n = Math.max(1, num("pageNumber", 1)), z = Math.max(1, num("pageSize", 10));
        int f = (int) Math.min((long) (n - 1) * z, all.size());
        return m("content", all.subList(f, Math.min(f + z, all.size())), "totalElements", all.size(), "number", n);
    }

    static <T> List<T> rev(List<T> l) {
        List<T> r = new ArrayList<>(l);
        Collections.reverse(r);
        return r;
    }

    static <T> T last(List<T> l) { return l.isEmpty() ? null : l.get(l.size() - 1); }

    Prod prod(String id) {
        for (Prod pr : prods) if (("" + pr.id).equals(id)) return pr;
        throw new Fail("产品不存在");
    }

    Map<String, Object> view(Prod pr) {
        Cat c = cats.stream().filter(k -> k.id == pr.cat).findFirst().orElseThrow();
        String logo = "/upload/logo/" + pr.id + ".png";
        return m("id", pr.id, "productName", pr.name, "product_name", pr.name, "productLogo", logo, "product_logo", logo,
                "productImg", logo, "cooperateOrganizationId", pr.org, "minAmount", pr.amt[0], "min_amount", pr.amt[0],
                "maxAmount", pr.amt[1], "max_amount", pr.amt[1], "min", pr.term[0], "max", pr.term[1], "minDayRate", pr.rate,
                "pend", pr.pend, "approval", c.approval, "applyCondition", c.applyCondition, "applyContent", c.applyContent,
                "repay", c.repay, "applyNumber", pr.n, "character", c.name);
    }

    Map<String, String> kids(String par) {
        Map<String, String> r = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : areas.entrySet()) {
            String k = e.getKey();
            if (par.isEmpty() ? k.endsWith("0000") : par.length() == 6 && !k.equals(par)
                    && (par.endsWith("0000") ? k.startsWith(par.substring(0, 2)) && k.endsWith("00") : k.startsWith(par.substring(0, 4))))
                r.put(k, e.getValue());
        }
        return r;
    }

    /** Province, city and district names of an area code (null when unknown). */
    String place(String c) {
        if (c.length() != 6) return null;
        String r = "";
        for (String k : new String[]{c.substring(0, 2) + "0000", c.substring(0, 4) + "00", c}) {
            String n = areas.get(k);
            if (n != null && !n.equals("市辖区") && !r.endsWith(n)) r += n;
        }
        return r.isEmpty() ? null : r;
    }

    static boolean idOk(String v) {
        if (v.matches("\\d{15}")) return true;
        if (!v.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (v.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(v.charAt(17));
    }

    static long ip(String v) {
        if (!v.matches("(\\d{1,3}\\.){3}\\d{1,3}")) throw new Fail("IP地址格式不正确");
        long r = 0;
        for (String o : v.split("\\.")) {
            int b = Integer.parseInt(o);
            if (b > 255) throw new Fail("IP地址格式不正确");
            r = r * 256 + b;
        }
        return r;
    }

    String belong(String v, String type) {
        String r = null;
        if (type.equals("telphone")) {
            if (!v.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
            JsonObject mo = look.getAsJsonObject("mobile");
            JsonElement place = mo.get(v.substring(0, 7)), isp = mo.get(v.substring(0, 3));
            if (place != null || isp != null)
                r = ((place == null ? "" : place.getAsString() + " ") + (isp == null ? "" : isp.getAsString())).trim();
        } else if (type.equals("id_card")) {
            if (!idOk(v)) throw new Fail("请输入正确的身份证号码");
            r = place(v.substring(0, 6));
        } else {
            long a = ip(v);
            for (JsonElement e : look.getAsJsonArray("ipRanges")) {
                JsonArray g = e.getAsJsonArray();
                if (ip(g.get(0).getAsString()) <= a && a <= ip(g.get(1).getAsString())) r = g.get(2).getAsString();
            }
        }
        if (r == null) throw new Fail("未查询到归属地");
        return r;
    }

    // --- pages, images, files -------------------------------------------------------------------------

    String apkPath() { return "/upload/app/yrqz-" + version + ".apk"; }

    Object wap(String path) {
        JsonArray pg = site.getAsJsonObject("pages").getAsJsonArray(path);
        String t, b;
        if (pg != null) {
            t = pg.get(0).getAsString();
            b = pg.get(1).getAsString();
        } else if (path.equals("/wap/register")) {
            User u = find(q("recommend"));
            t = "注册";
            b = (u == null ? "" : "<p>您的好友 " + mask(u.mobile) + " 邀请您注册</p>") + "<p><a href=\"https://www.app-host.example"
                    + apkPath() + "\">下载App</a>，用手机号注册即可申请贷款。</p>";
        } else if (path.equals("/wap/product")) {
            Map<String, Object> v = view(prod(q("id")));
            t = (String) v.get("productName");
            b = "<p>额度：" + v.get("minAmount") + "-" + v.get("maxAmount") + "元，期限：" + v.get("min") + "-" + v.get("max")
                    + "，日利率：" + v.get("minDayRate") + "%</p><p>申请条件：" + v.get("applyCondition") + "</p><p>所需材料："
                    + v.get("applyContent") + "</p><form><input name=\"mobile\" placeholder=\"手机号\"/><button>提交申请</button></form>";
        } else return notFound();
        String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + t + "</title></head><body><h3>" + t + "</h3>" + b + "</body></html>";
        return new Raw(200, "text/html;charset=UTF-8", h.getBytes(UTF_8));
    }

    Object upload(String path) {
        byte[] b = uploads.get(path);
        if (b != null) return new Raw(200, b.length > 1 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
        String[] f = path.split("/");
        String n = f[f.length - 1].replaceAll("\\..*", "");
        JsonArray banners = site.getAsJsonArray("banners");
        if (path.matches("/upload/banner/\\d+\\.png") && Integer.parseInt(n) >= 1 && Integer.parseInt(n) <= banners.size())
            return new Raw(200, "image/png", png(720, 300, Color.decode(banners.get(Integer.parseInt(n) - 1).getAsString()), n, false));
        if (path.matches("/upload/logo/\\d+\\.png")) {
            Prod pr = prod(n);
            return new Raw(200, "image/png", png(120, 120, Color.getHSBColor(pr.id * 0.13f % 1, 0.6f, 0.85f), n, false));
        }
        if (path.equals(apkPath()) || path.matches("/upload/apk/product-\\d+\\.apk") && "download".equals(prod(n.substring(8)).type)) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // The file is a zip holding only a jar manifest, so Android will not install it as an
            // APK.
            try (ZipOutputStream z = new ZipOutputStream(o)) {
                z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                z.write(("Manifest-Version: 1.0\nCreated-By: stubs.backend\nName: " + f[f.length - 1] + "\n").getBytes(UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new Raw(200, "application/vnd.android.package-archive", o.toByteArray());
        }
        return notFound();
    }

    static final int[] SEG = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    static final int[][] LINE = {{0, 0, 1, 0}, {1, 0, 1, 1}, {1, 1, 1, 2}, {0, 2, 1, 2}, {0, 1, 0, 2}, {0, 0, 0, 1}, {0, 1, 1, 1}};

    /** A PNG of the given size and colour with the digits drawn as seven-segment figures (no fonts needed). */
    byte[] png(int w, int h, Color bg, String digits, boolean noise) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        int cw = w / (digits.length() + 1), dh = h * 3 / 5;
        for (int i = 0; noise && i < 8; i++) {
            g.setColor(new Color(rnd.nextInt(0xFFFFFF)));
            g.drawLine(rnd.nextInt(w), rnd.nextInt(h), rnd.nextInt(w), rnd.nextInt(h));
        }
        g.setStroke(new BasicStroke(Math.max(2, cw / 7f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int i = 0; i < digits.length(); i++) {
            g.setColor(noise ? new Color(rnd.nextInt(0x70), rnd.nextInt(0x70), rnd.nextInt(0x90)) : Color.WHITE);
            int x = cw / 2 + i * cw + cw / 6, y = h / 5 + (noise ? rnd.nextInt(5) - 2 : 0), sw = cw * 2 / 3, m = SEG[digits.charAt(i) - '0'];
            for (int k = 0; k < 7; k++)
                if ((m >> k & 1) != 0)
                    g.drawLine(x + LINE[k][0] * sw, y + LINE[k][1] * dh / 2, x + LINE[k][2] * sw, y + LINE[k][3] * dh / 2);
        }
        g.dispose();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", o);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return o.toByteArray();
    }
}
