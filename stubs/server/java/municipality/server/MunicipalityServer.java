/*
 * Stand-in for the municipality's server at Utils.BASE_URL, which can't be had here: a JDK HttpServer on
 * 127.0.0.1 that answers every path the app calls, from the data files in stubs/server/data (read at start;
 * event covers are covers/<ID>.png, one solid colour each) and state kept in memory (profiles, SMS codes,
 * tokens, paid debts, payments, complaints).
 * The SMS gateway and the mail server are devices it does not rebuild: an SMS code is "sent" by the log line
 * "SMS <telefon> <code>", a receipt by "MAIL <email> <text>". The bank is the Bank stand-in (unpaid by default).
 * Run alone: java -cp <gson.jar>:<classes> municipality.server.MunicipalityServer [port] [dataDir]
 */
package municipality.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class MunicipalityServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8", HTML = "text/html; charset=UTF-8";
    static final Locale TR = new Locale("tr", "TR");

    /** A signed-up citizen; fields are kept as the app sent them, "-" for no e-mail. */
    public static class Profile {
        public int id;
        public String tcno, ad, soyad, telefon, device, dogumTarihi, email, skey, pendingTel, code, firebaseToken;
        public boolean confirmed;
    }

    record Reply(int status, String type, byte[] body) {
        Reply(int status, String type, String body) { this(status, type, body.getBytes(StandardCharsets.UTF_8)); }
    }

    private final HttpServer http;
    private final JsonObject ukbs, pages;
    private final JsonArray events;
    private final String ozgecmis, mesaj;
    private final Map<String, byte[]> covers = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final Map<Integer, Profile> profiles = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<JsonObject> complaints = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile Bank bank = Bank.UNPAID;
    private volatile boolean odemeEnabled;
    private int receipts;

    private MunicipalityServer(int port, Path dataDir) throws IOException {
        ukbs = JsonParser.parseString(Files.readString(dataDir.resolve("ukbs.json"))).getAsJsonObject();
        pages = JsonParser.parseString(Files.readString(dataDir.resolve("pages.json"))).getAsJsonObject().getAsJsonObject("pages");
        events = JsonParser.parseString(Files.readString(dataDir.resolve("events.json"))).getAsJsonObject().getAsJsonArray("events");
        ozgecmis = Files.readString(dataDir.resolve("baskan-ozgecmis.html"));
        mesaj = Files.readString(dataDir.resolve("baskan-mesaj.html"));
        for (JsonElement e : events) {
            String id = e.getAsJsonObject().get("ID").getAsString();
            covers.put(id, Files.readAllBytes(dataDir.resolve("covers").resolve(id + ".png")));
        }
        odemeEnabled = ukbs.get("odemeEnabled").getAsBoolean();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port) with the data files of dataDir. */
    public static MunicipalityServer start(int port, Path dataDir) {
        try {
            return new MunicipalityServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        MunicipalityServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("http://127.0.0.1:" + s.port() + "/");
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    public List<String> log() { synchronized (log) { return new ArrayList<>(log); } }

    public void setBank(Bank bank) { this.bank = bank; }

    public void setOdemeEnabled(boolean enabled) { odemeEnabled = enabled; }

    public synchronized Profile profile(int id) { return profiles.get(id); }

    public synchronized String firebaseToken(int profileId) { Profile p = profiles.get(profileId); return p == null ? null : p.firebaseToken; }

    /** Stored complaints: id, profileId, tcno, desc, x, y, mahalle, cadde, kapiNo, photoCount. */
    public synchronized List<JsonObject> complaints() { return new ArrayList<>(complaints); }

    void log(String line) {
        synchronized (log) { log.add(line); }
        System.out.println("[municipality] " + line);
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, List<String>> q = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) { r = route(path, q, auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null); }
        } catch (RuntimeException e) {
            log("ERROR " + e);
            r = dialog(500, "Sunucu Hatası", "Beklenmeyen bir hata oluştu. Daha sonra tekrar deneyiniz.");
        }
        byte[] body = r.body();
        if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static void parse(String s, Map<String, List<String>> q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? null : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    static String p(Map<String, List<String>> q, String k) { List<String> v = q.get(k); return v == null ? null : v.get(0); }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static Reply json(Object o) { return new Reply(200, JSON, o instanceof String ? (String) o : GSON.toJson(o)); }

    static Reply text(int status, String msg) { return new Reply(status, TEXT, msg); }

    static Reply dialog(int status, String title, String content) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "dialog");
        o.addProperty("title", title);
        o.addProperty("content", content);
        o.addProperty("closeText", "Tamam");
        return new Reply(status, JSON, o.toString());
    }

    static JsonObject result(int result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        return o;
    }

    static Integer num(String s) { try { return Integer.valueOf(s.trim()); } catch (RuntimeException e) { return null; } }

    private Reply route(String path, Map<String, List<String>> q, String token) {
        switch (path) {
            case "api/gettoken": return getToken(q);
            case "api/ukbs/postprofile": return postProfile(q);
            case "api/ukbs/getcheckcepcode": return checkCode(q);
            case "api/ukbs/getsendcodeagain": return sendCodeAgain(q);
            case "api/etkinlik/getetkinliklist": return eventPage(q);
            case "api/pages/getwebpage": return webPage(q);
            case "service/etkinlikresim.aspx": return cover(p(q, "Id"));
            case "pages/baskanozgecmis": return new Reply(200, HTML, ozgecmis);
            case "pages/baskanmesaj": return new Reply(200, HTML, mesaj);
            case "home/odemekart": return paymentPage(q);
            case "home/odemekartpost": return pay(q);
            case "home/sendmakbuz": return sendReceipt(q);
        }
        if (!path.startsWith("api/ukbs/")) return dialog(404, "Bulunamadı", "İstenen adres bulunamadı.");
        Integer id = token == null ? null : tokens.get(token);
        Profile u = id == null ? null : profiles.get(id);
        if (u == null) return new Reply(401, JSON, "{\"Message\":\"Authorization has been denied for this request.\"}");
        switch (path) {
            case "api/ukbs/updateprofiletel": return updateTel(u, p(q, "tel"));
            case "api/ukbs/updatetelwithoutsendcode": return revertTel(u, p(q, "tel"));
            case "api/ukbs/updateprofileemail": return updateEmail(u, p(q, "email"));
            case "api/ukbs/postprofilefirebasetoken":
                u.firebaseToken = p(q, "fkey");
                log("FCM " + u.id + " " + u.firebaseToken);
                return json(result(1, "Kaydedildi."));
            case "api/ukbs/getprofilelogout":
                tokens.remove(token);
                return json(result(1, "Çıkış yapıldı."));
            case "api/ukbs/getallborc": return debtTypes(u);
            case "api/ukbs/getborclartwo": return debtList(u, q);
            case "api/ukbs/getbagliborc": return relatedDebts(u, q);
            case "api/ukbs/odemeenabled": return json(odemeEnabled ? "1" : "0");
            case "api/ukbs/getalltahsilat": return paymentsMade(u);
            case "api/ukbs/postsikayet": return complaint(u, q);
        }
        return dialog(404, "Bulunamadı", "İstenen adres bulunamadı.");
    }

    // ---- profile, SMS codes, tokens ----

    private Profile profile(String id) { Integer i = id == null ? null : num(id); return i == null ? null : profiles.get(i); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private void sendCode(Profile u, String tel) {
        u.code = String.format("%04d", random.nextInt(10000));
        log("SMS " + tel + " " + u.code);
    }

    static boolean validTel(String t) { return t != null && t.matches("[1-9]\\d{9}"); }

    static boolean validEmail(String e) { return e != null && (e.isEmpty() || e.equals("-") || e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")); }

    static boolean validDate(String d) {
        try { return d != null && !LocalDate.parse(d).isAfter(LocalDate.now()); } catch (RuntimeException e) { return false; }
    }

    private Reply getToken(Map<String, List<String>> q) {
        Profile u = profile(p(q, "username"));
        if (!"password".equals(p(q, "grant_type")) || u == null || !u.confirmed || !u.skey.equals(p(q, "password")))
            return new Reply(400, JSON, "{\"error\":\"invalid_grant\",\"error_description\":\"Kullanıcı adı veya şifre hatalı.\"}");
        String t = hex(24);
        tokens.put(t, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", t);
        o.addProperty("token_type", "bearer");
        return json(o);
    }

    private Reply postProfile(Map<String, List<String>> q) {
        String tc = p(q, "tcno"), tel = p(q, "telefon"), email = p(q, "email");
        String bad = tc == null || !tc.matches("\\d{10,11}") ? "TC Kimlik / Vergi numaranız hatalı."
                : blank(p(q, "ad")) ? "Adınızı girmediniz."
                : blank(p(q, "soyad")) ? "Soyadınızı girmediniz."
                : !validTel(tel) ? "Telefon numaranız 10 haneli olmalı ve 0 ile başlamamalıdır."
                : !validDate(p(q, "dogumTarihi")) ? "Doğum tarihiniz hatalı."
                : blank(email) || !validEmail(email) ? "E-posta adresiniz hatalı." : null;
        if (bad != null) return dialog(400, "Hatalı Bilgi", bad);
        Profile u = new Profile();
        u.id = profiles.size() + 1;
        u.tcno = tc;
        u.ad = p(q, "ad").trim();
        u.soyad = p(q, "soyad").trim();
        u.telefon = tel;
        u.device = p(q, "device");
        u.dogumTarihi = p(q, "dogumTarihi");
        u.email = email;
        u.skey = hex(16);
        profiles.put(u.id, u);
        sendCode(u, tel);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("skey", u.skey);
        return json(o);
    }

    private Reply checkCode(Map<String, List<String>> q) {
        Profile u = profile(p(q, "id"));
        if (u == null) return dialog(404, "Hata", "Profiliniz bulunamadı. Lütfen tekrar kayıt olunuz.");
        if (u.code == null || !u.code.equals(p(q, "cepcode")))
            return dialog(400, "Hatalı Kod", "Girdiğiniz doğrulama kodu hatalı. Lütfen kontrol edip tekrar deneyiniz.");
        u.code = null;
        u.confirmed = true;
        if (u.pendingTel != null) {
            u.telefon = u.pendingTel;
            u.pendingTel = null;
        }
        return json(result(1, "Doğrulandı."));
    }

    private Reply sendCodeAgain(Map<String, List<String>> q) {
        Profile u = profile(p(q, "id"));
        if (u == null) return dialog(404, "Hata", "Profiliniz bulunamadı. Lütfen tekrar kayıt olunuz.");
        sendCode(u, u.pendingTel != null ? u.pendingTel : u.telefon);
        return json(result(1, "Kod gönderildi."));
    }

    private Reply updateTel(Profile u, String tel) {
        if (!validTel(tel)) return dialog(400, "Hatalı Bilgi", "Telefon numaranız 10 haneli olmalı ve 0 ile başlamamalıdır.");
        u.pendingTel = tel;
        sendCode(u, tel);
        return json(result(1, "Kod gönderildi."));
    }

    private Reply revertTel(Profile u, String tel) {
        if (!validTel(tel)) return dialog(400, "Hatalı Bilgi", "Telefon numaranız 10 haneli olmalı ve 0 ile başlamamalıdır.");
        u.telefon = tel;
        u.pendingTel = null;
        u.code = null;
        return json(result(1, "Güncellendi."));
    }

    private Reply updateEmail(Profile u, String email) {
        if (!validEmail(email)) return dialog(400, "Hatalı Bilgi", "E-posta adresiniz hatalı.");
        u.email = email;
        return json(result(1, "Güncellendi."));
    }

    // ---- debts and payments ----

    /** The TC number's debts (paid ones carry "odendi": true), null when the TC number is not in the data. */
    private JsonArray debtsOf(String tcno) {
        JsonObject d = ukbs.getAsJsonObject("debts");
        return d.has(tcno) ? d.getAsJsonArray(tcno) : null;
    }

    private static List<JsonObject> unpaid(JsonArray debts, int type) {
        List<JsonObject> l = new ArrayList<>();
        if (debts != null) for (JsonElement e : debts) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("type").getAsInt() == type && !(d.has("odendi") && d.get("odendi").getAsBoolean())) l.add(d);
        }
        l.sort(Comparator.comparing(MunicipalityServer::vade));
        return l;
    }

    static String vade(JsonObject d) { return d.get("vadeTarihi").getAsString(); }

    static String fno(JsonObject d) { return d.get("faturaNo").getAsString(); }

    /** A debt as the app gets it: the data's fields less the type and the paid mark. */
    static JsonArray out(List<JsonObject> debts) {
        JsonArray a = new JsonArray();
        for (JsonObject d : debts) {
            JsonObject c = d.deepCopy();
            c.remove("type");
            c.remove("odendi");
            a.add(c);
        }
        return a;
    }

    static int type(String s) { Integer t = s == null ? null : num(s); return t == null ? 0 : t; }

    /** The chosen, unpaid debts of that type whose faturaNo is in the comma-separated list. */
    private List<JsonObject> chosen(String tcno, String list, int type) {
        List<String> ids = list == null ? List.of() : Arrays.asList(list.split(","));
        return unpaid(debtsOf(tcno), type).stream().filter(d -> ids.contains(fno(d))).collect(Collectors.toList());
    }

    /** Debt total with the late fees' sum counted as 1 when it lies between 0 and 1. */
    static double total(List<JsonObject> debts) {
        double borc = 0, gecikme = 0;
        for (JsonObject d : debts) {
            borc += d.get("borcTutari").getAsDouble();
            gecikme += d.get("gecikmeZammi").getAsDouble();
        }
        return Math.round(((gecikme > 0 && gecikme < 1) ? 1 : gecikme) * 100 + borc * 100) / 100.0;
    }

    private Reply debtTypes(Profile u) {
        JsonArray debts = debtsOf(u.tcno);
        if (debts == null) return text(419, "TC Kimlik numaranıza ait borç kaydı bulunamadı.");
        JsonArray a = new JsonArray();
        for (JsonElement e : ukbs.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("borcVarMi", !unpaid(debts, t.get("type").getAsInt()).isEmpty());
            a.add(t);
        }
        return json(a);
    }

    private Reply debtList(Profile u, Map<String, List<String>> q) {
        JsonArray debts = debtsOf(u.tcno);
        if (debts == null) return text(419, "TC Kimlik numaranıza ait borç kaydı bulunamadı.");
        List<JsonObject> l = unpaid(debts, type(p(q, "type")));
        if (l.isEmpty()) return text(418, "Ödenmemiş borcunuz bulunmamaktadır.");
        JsonObject o = new JsonObject();
        o.add("listBgsTahakDto", out(l));
        return json(o);
    }

    private Reply relatedDebts(Profile u, Map<String, List<String>> q) {
        if (debtsOf(u.tcno) == null) return text(404, "TC No'nuz sistemimize kayıtlı değil.");
        int type = type(p(q, "type"));
        List<JsonObject> sel = chosen(u.tcno, p(q, "borcList"), type);
        List<JsonObject> l = unpaid(debtsOf(u.tcno), type).stream().filter(d -> sel.contains(d) || sel.stream().anyMatch(c ->
                c.get("bgsBeyanNo").getAsString().equals(d.get("bgsBeyanNo").getAsString()) && vade(d).compareTo(vade(c)) < 0))
                .collect(Collectors.toList());
        return l.isEmpty() ? new Reply(204, null, new byte[0]) : json(out(l));
    }

    private JsonArray paymentsOf(String tcno) {
        JsonObject p = ukbs.getAsJsonObject("payments");
        if (!p.has(tcno)) p.add(tcno, new JsonArray());
        return p.getAsJsonArray(tcno);
    }

    private Reply paymentsMade(Profile u) {
        List<JsonElement> l = new ArrayList<>(paymentsOf(u.tcno).asList());
        if (l.isEmpty()) return text(418, "Yapılmış bir ödemeniz bulunmamaktadır.");
        l.sort(Comparator.comparing((JsonElement e) -> e.getAsJsonObject().get("tarih").getAsString()).reversed());
        return json(l);
    }

    private Reply paymentPage(Map<String, List<String>> q) {
        Profile u = profile(p(q, "profileId"));
        int type = type(p(q, "borcType"));
        List<JsonObject> sel = u == null ? List.of() : chosen(u.tcno, p(q, "thlist"), type);
        if (sel.isEmpty()) return new Reply(404, HTML, page("<p>Ödenecek borç bulunamadı.</p>"));
        StringBuilder rows = new StringBuilder();
        for (JsonObject d : sel)
            rows.append(String.format(TR, "<tr><td>%d/%d</td><td>%s</td><td>%,.2f ₺</td><td>%,.2f ₺</td></tr>", d.get("yil").getAsInt(), d.get("donem").getAsInt(),
                    d.get("bgpGelirkodAdi").getAsString(), d.get("borcTutari").getAsDouble(), d.get("gecikmeZammi").getAsDouble()));
        String thlist = sel.stream().map(MunicipalityServer::fno).collect(Collectors.joining(","));
        return new Reply(200, HTML, page("<table border='1' cellpadding='4' style='border-collapse:collapse;width:100%'>"
                + "<tr><th>Yıl/Dönem</th><th>Açıklama</th><th>Tutar</th><th>Gecikme</th></tr>" + rows + "</table>"
                + String.format(TR, "<p id='toplam'><b>Toplam: %,.2f ₺</b></p>", total(sel))
                + "<form id='kart'><input type='hidden' name='profileId' value='" + u.id + "'>"
                + "<input type='hidden' name='thlist' value='" + thlist + "'><input type='hidden' name='borcType' value='" + type + "'>"
                + "<p>Kart Üzerindeki İsim<br><input name='kartSahibi' required></p>"
                + "<p>Kart Numarası<br><input name='kartNo' inputmode='numeric' maxlength='19' required></p>"
                + "<p>Son Kullanma (AA/YY)<br><input name='sonKullanma' maxlength='5' required></p>"
                + "<p>CVC<br><input name='cvc' inputmode='numeric' maxlength='3' required></p>"
                + "<p><button type='submit'>Öde</button></p></form>"
                + "<script>\n"
                + "var O = window.OdemeInterface || {loader: function () {}, tdsResult: function (r, m) { alert(m); }, mailResult: function (r, m) { alert(m); }};\n"
                + "function post(url, data, done) {\n"
                + "  var x = new XMLHttpRequest();\n"
                + "  x.open('POST', url);\n"
                + "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');\n"
                + "  x.onload = function () { try { done(JSON.parse(x.responseText)); } catch (e) { done({result: 0, message: 'Sunucu hatası'}); } };\n"
                + "  x.onerror = function () { done({result: 0, message: 'Bağlantı hatası'}); };\n"
                + "  x.send(data);\n"
                + "}\n"
                + "document.getElementById('kart').onsubmit = function (e) {\n"
                + "  e.preventDefault();\n"
                + "  var d = [];\n"
                + "  for (var i = 0; i < this.elements.length; i++) if (this.elements[i].name) d.push(this.elements[i].name + '=' + encodeURIComponent(this.elements[i].value));\n"
                + "  O.loader(1);\n"
                + "  post('OdemeKartPost', d.join('&'), function (r) {\n"
                + "    O.loader(0);\n"
                + "    O.tdsResult(r.result, r.message);\n"
                + "    if (r.result == 1) post('SendMakbuz', 'profileId=" + u.id + "&makbuzNo=' + encodeURIComponent(r.makbuzNo), function (m) { O.mailResult(m.result, m.message); });\n"
                + "  });\n"
                + "};\n</script>"));
    }

    static String page(String body) {
        return "<!DOCTYPE html><html lang='tr'><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1'>"
                + "<title>Ödeme</title></head><body style='font-family:sans-serif;padding:8px'>" + body + "</body></html>";
    }

    private Reply pay(Map<String, List<String>> q) {
        Profile u = profile(p(q, "profileId"));
        if (u == null) return new Reply(404, JSON, result(0, "Profiliniz bulunamadı.").toString());
        List<JsonObject> sel = chosen(u.tcno, p(q, "thlist"), type(p(q, "borcType")));
        String no = p(q, "kartNo") == null ? "" : p(q, "kartNo").replaceAll("[ -]", "");
        String fail = !odemeEnabled ? "Ödeme işlemi şu an aktif değil."
                : sel.isEmpty() ? "Seçilen borçlar bulunamadı veya daha önce ödenmiş."
                : blank(p(q, "kartSahibi")) || !no.matches("\\d{16}") || p(q, "sonKullanma") == null
                        || !p(q, "sonKullanma").matches("(0[1-9]|1[0-2])/\\d\\d") || p(q, "cvc") == null || !p(q, "cvc").matches("\\d{3}")
                ? "Kart bilgileri eksik veya hatalı." : null;
        if (fail != null) return json(result(0, fail));
        double total = total(sel);
        if (!bank.pay(u.tcno, total)) return json(result(0, "Bankanız ödemeyi onaylamadı."));
        for (JsonObject d : sel) d.addProperty("odendi", true);
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        String makbuzNo = String.format("W%s-%04d", now.format(DateTimeFormatter.BASIC_ISO_DATE), ++receipts);
        JsonObject r = new JsonObject();
        r.addProperty("makbuzNo", makbuzNo);
        r.addProperty("tarih", now.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        r.addProperty("tutar", total);
        r.addProperty("aciklama", sel.stream().map(d -> d.get("bgpGelirkodAdi").getAsString() + " " + d.get("yil").getAsInt() + "/"
                + d.get("donem").getAsInt()).collect(Collectors.joining(", ")));
        paymentsOf(u.tcno).add(r);
        log("ODEME " + u.tcno + " " + makbuzNo + " " + total);
        JsonObject o = result(1, "Ödemeniz alınmıştır. Makbuz No: " + makbuzNo);
        o.addProperty("makbuzNo", makbuzNo);
        return json(o);
    }

    private Reply sendReceipt(Map<String, List<String>> q) {
        Profile u = profile(p(q, "profileId"));
        if (u == null) return new Reply(404, JSON, result(0, "Profiliniz bulunamadı.").toString());
        String no = p(q, "makbuzNo");
        JsonObject r = null;
        for (JsonElement e : paymentsOf(u.tcno)) if (e.getAsJsonObject().get("makbuzNo").getAsString().equals(no)) r = e.getAsJsonObject();
        if (r == null) return new Reply(404, JSON, result(0, "Makbuz bulunamadı.").toString());
        if (blank(u.email) || u.email.equals("-")) return json(result(0, "Kayıtlı e-posta adresiniz bulunmamaktadır."));
        log(String.format(TR, "MAIL %s Makbuz No %s, %s, %,.2f TL: %s", u.email, no, r.get("tarih").getAsString(), r.get("tutar").getAsDouble(),
                r.get("aciklama").getAsString()));
        return json(result(1, "Makbuzunuz " + u.email + " adresine gönderildi."));
    }

    // ---- complaints, events, pages ----

    private Reply complaint(Profile u, Map<String, List<String>> q) {
        if (debtsOf(u.tcno) == null) return text(419, "TC Kimlik numaranız sistemimizde kayıtlı değil; talebiniz alınamadı.");
        String desc = p(q, "desc");
        if (blank(desc)) return dialog(400, "Eksik Bilgi", "Açıklama boş olamaz.");
        JsonObject a = ukbs.getAsJsonObject("area");
        double x, y;
        try {
            x = Double.parseDouble(p(q, "x"));
            y = Double.parseDouble(p(q, "y"));
        } catch (RuntimeException e) {
            return text(418, "Konumunuz alınamadı. Lütfen haritadan konum seçiniz.");
        }
        if (y < a.get("minLat").getAsDouble() || y > a.get("maxLat").getAsDouble() || x < a.get("minLng").getAsDouble() || x > a.get("maxLng").getAsDouble())
            return text(418, "Seçtiğiniz konum belediyemizin sınırları dışındadır.");
        List<String> photos = q.getOrDefault("photos[]", List.of());
        JsonObject c = new JsonObject();
        c.addProperty("id", complaints.size() + 1);
        c.addProperty("profileId", u.id);
        c.addProperty("tcno", u.tcno);
        c.addProperty("desc", desc);
        c.addProperty("x", x);
        c.addProperty("y", y);
        c.addProperty("mahalle", p(q, "mahalle"));
        c.addProperty("cadde", p(q, "cadde"));
        c.addProperty("kapiNo", p(q, "kapiNo"));
        c.addProperty("photoCount", photos.size());
        complaints.add(c);
        log("SIKAYET " + c.get("id") + " " + photos.size() + " " + desc);
        return json(GSON.toJson("{\"id\":" + c.get("id") + "}"));
    }

    private Reply eventPage(Map<String, List<String>> q) {
        Integer page = p(q, "page") == null ? Integer.valueOf(0) : num(p(q, "page"));
        if (page == null || page < 0) return dialog(400, "Hata", "Sayfa numarası hatalı.");
        JsonArray a = new JsonArray();
        for (int i = page * 5; i < Math.min(events.size(), page * 5 + 5); i++) a.add(events.get(i));
        JsonObject o = new JsonObject();
        o.add("Tablo", a);
        return json(o);
    }

    /** The cover of the event with that ID (EkranGenislik, the screen width, is not needed for one image). */
    private Reply cover(String id) {
        byte[] png = id == null ? null : covers.get(id.trim());
        return png == null ? text(404, "Resim bulunamadı.") : new Reply(200, "image/png", png);
    }

    private Reply webPage(Map<String, List<String>> q) {
        String link = p(q, "link");
        JsonObject pg = link == null ? null : pages.getAsJsonObject(link.trim());
        if (pg == null) return dialog(404, "Sayfa Bulunamadı", "Aradığınız sayfa bulunamadı.");
        JsonObject raw = new JsonObject(), o = new JsonObject();
        raw.add("TITLE", pg.get("TITLE"));
        o.add("contentRaw", raw);
        o.add("contentHtml", pg.get("html"));
        return json(o);
    }
}
