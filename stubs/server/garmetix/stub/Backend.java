// Stand-in for the app's backend (inf, ap, an, rqd, tstsf), its IP lookup, connectivity probe and image host: a local HTTP server over stubs/catalog.json.
package garmetix.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import javax.imageio.ImageIO;

/** Start with {@link #start()}; the port is also in System property stub.port. Hosts.install() points the app's hosts here. */
public final class Backend {
  static final Gson G = new Gson();
  static HttpServer srv;
  static List<A> C = new ArrayList<>();
  static final Map<String, A> IX = new HashMap<>();
  static final Map<String, Double> IMG = new HashMap<>();
  /** Made-up exchange rates: local currency units per US dollar. */
  static final Map<String, Double> RT = new HashMap<>();
  static {
    for (String e : ("US:1 DE:0.92 FR:0.92 AT:0.92 ES:0.92 IT:0.92 NL:0.92 FI:0.92 IE:0.92 BE:0.92 PT:0.92 GB:0.79 CH:0.88 "
        + "SE:10.5 NO:10.7 PL:4 JP:150 KR:1350 IN:83 BR:5 MX:17 CA:1.36 AU:1.5 NZ:1.65 CN:7.2").split(" "))
      RT.put(e.substring(0, 2), Double.valueOf(e.substring(3)));
  }

  /** Starts the server once per JVM (reusing one that answers on stub.port) and returns its port. */
  public static synchronized int start() {
    String p = System.getProperty("stub.port");
    if (p != null) try (Socket s = new Socket()) {
      s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(p)), 1000);
      return Integer.parseInt(p);
    } catch (Exception e) { /* not answering: start a new one */ }
    try {
      System.setProperty("java.awt.headless", "true");
      load(Paths.get(System.getProperty("stub.catalog", "stubs/catalog.json")));
      srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      srv.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; }));
      srv.createContext("/", Backend::handle);
      Thread t = new Thread(srv::start); // the dispatcher inherits daemon status, so the server never keeps the JVM alive
      t.setDaemon(true); t.start(); t.join();
    } catch (IOException e) { throw new UncheckedIOException(e); } catch (InterruptedException e) { throw new IllegalStateException(e); }
    int port = srv.getAddress().getPort();
    System.setProperty("stub.port", "" + port);
    return port;
  }

  static void load(Path f) throws IOException {
    C = new ArrayList<>();
    for (JsonElement e : JsonParser.parseString(Files.readString(f)).getAsJsonArray()) {
      A a = new A(e.getAsJsonObject());
      C.add(a); IX.put(a.an, a);
      IMG.put(a.s("icon"), 1.0);
      if (a.s("feature") != null) IMG.put(a.s("feature"), 1024 / 500.0);
      for (JsonElement x : a.arr("shots")) IMG.put(x.getAsJsonArray().get(0).getAsString(), x.getAsJsonArray().get(1).getAsDouble());
    }
  }

  static void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath(), host = "";
      if (path.startsWith("/_h/")) { int j = path.indexOf('/', 4); host = path.substring(4, j < 0 ? path.length() : j); path = j < 0 ? "/" : path.substring(j); }
      // Every lookup gets success false with the message Reserved range and the caller's address.
      // The real ipwho.is answers that way only for reserved addresses such as loopback, and gives
      // success true with location fields for public ones.
      if (host.equals("ipwho.is")) send(ex, 200, "application/json", ("{\"ip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress()
          + "\",\"success\":false,\"message\":\"Reserved range\"}").getBytes(StandardCharsets.UTF_8));
      else if (host.equals("www.google.com")) send(ex, 200, "text/plain", "ok\n".getBytes(StandardCharsets.UTF_8));
      else if (host.equals("play-lh.googleusercontent.com")) img(ex, path);
      else {
        String b = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), ep = path.substring(path.lastIndexOf('/') + 1);
        Object r;
        try {
          JsonObject q = b.isBlank() ? new JsonObject() : JsonParser.parseString(b).getAsJsonObject();
          r = ep.equals("inf") ? inf(q) : ep.equals("ap") ? ap(q) : ep.equals("an") ? an(q) : ep.equals("rqd") ? rqd(q)
              : ep.equals("tstsf") ? (Object) tst(q) : err("Unknown request " + ep);
        } catch (RuntimeException e) { r = err(String.valueOf(e.getMessage())); }
        send(ex, 200, "application/json; charset=UTF-8", G.toJson(r).getBytes(StandardCharsets.UTF_8));
      }
    } finally { ex.close(); }
  }

  static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
    ex.getResponseBody().write(b);
  }

  static JsonObject err(String m) { JsonObject o = new JsonObject(); o.addProperty("e", m); return o; }

  /** /<id>=s<N>-rw (larger side N) or /<id>=h<N>-rw (height N): one solid colour in the image's aspect ratio. */
  static void img(HttpExchange ex, String path) throws IOException {
    Matcher m = Pattern.compile("/([^/=]+)=([sh])(\\d{1,4})(-.*)?").matcher(path);
    if (!m.matches()) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
    // An id not in the catalog still gets a square image here, where the real image host answers
    // an unknown id with an error.
    double r = IMG.getOrDefault(m.group(1), 1.0); int n = Math.max(1, Integer.parseInt(m.group(3)));
    boolean w1 = m.group(2).equals("s") && r >= 1;
    int w = Math.max(1, (int) Math.round(w1 ? n : n * r)), h = Math.max(1, (int) Math.round(w1 ? n / r : n));
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    int[] px = new int[w * h];
    // The colour comes from the id's hash, not from any picture. The real image host returns the
    // stored image scaled to the requested size.
    Arrays.fill(px, (m.group(1).hashCode() & 0x7f7f7f) + 0x404040);
    im.setRGB(0, 0, w, h, px, 0, w);
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    ImageIO.write(im, "png", o);
    send(ex, 200, "image/png", o.toByteArray());
  }

  static String str(JsonObject o, String k, String d) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? d : e.getAsString(); }
  static boolean bool(JsonObject o, String k) { JsonElement e = o.get(k); return e != null && !e.isJsonNull() && e.getAsBoolean(); }
  static Double num(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsDouble(); }
  static JsonArray ja(Collection<?> l) { return G.toJsonTree(l).getAsJsonArray(); }
  static LocalDate today() { return LocalDate.now(ZoneOffset.UTC); }

  static JsonObject inf(JsonObject q) {
    JsonObject r = new JsonObject();
    String iid = str(q, "iid", ""), cc = str(q, "cc", "");
    r.addProperty("iid", iid.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : iid);
    r.addProperty("c", cc.isEmpty() ? country(str(q, "loc", "")) : cc);
    // stub.vr: the lowest app version served (0: any); stub.use: uses (details opened + Play Store
    // visits) that arm the review request (0: never); stub.rqi: ask for Play's review flow;
    // stub.msg: a message for the users, shown once; stub.msi=false: the message comes without an id
    r.addProperty("upr", num(q, "vr") < Integer.getInteger("stub.vr", 0));
    int use = Integer.getInteger("stub.use", 3);
    if (num(q, "rqrv") == 0 && use > 0 && num(q, "uni") + num(q, "unp") >= use) { r.addProperty("rqr", true); r.addProperty("rqrv", 1); }
    if (Boolean.getBoolean("stub.rqi")) r.addProperty("rqi", true);
    String m = System.getProperty("stub.msg");
    if (m != null) { r.addProperty("mst", "Message"); r.addProperty("msg", m); if (!"false".equals(System.getProperty("stub.msi"))) r.addProperty("msi", m.hashCode()); }
    return r;
  }

  /** Country code of the locale display name's country part, e.g. "English (United States)" → US; else US. */
  static String country(String loc) {
    Matcher m = Pattern.compile("\\(([^,)]+)").matcher(loc);
    if (m.find()) for (String c : Locale.getISOCountries()) {
      Locale l = new Locale("", c);
      if (m.group(1).trim().equalsIgnoreCase(l.getDisplayCountry(Locale.ENGLISH)) || m.group(1).trim().equalsIgnoreCase(l.getDisplayCountry())) return c;
    }
    return "US";
  }

  /** Keywords arrive JSON-encoded twice; the body's JSON decoding removed one layer. */
  static String dec(String f) {
    if (f == null) return "";
    try { JsonElement e = JsonParser.parseString(f); return e.isJsonPrimitive() ? e.getAsString() : f; } catch (RuntimeException x) { return f; }
  }

  static boolean in(Number v, JsonObject q, String lo, String hi, boolean hiIn) {
    Double a = num(q, lo), b = num(q, hi);
    if (a == null && b == null) return true;
    if (v == null) return false;
    double x = v.doubleValue();
    return (a == null || x >= a) && (b == null || (hiIn ? x <= b : x < b));
  }

  static JsonObject ap(JsonObject q) {
    String ct = str(q, "ct", "US"), f = dec(str(q, "f", null)), sfq = str(q, "sfq", "");
    boolean rw = bool(q, "rw"), sqi = bool(q, "sfqi"), red = bool(q, "red");
    int s = q.has("s") ? q.get("s").getAsInt() : 0;
    Kw k;
    List<Kw> tf = new ArrayList<>();
    try {
      k = f.isBlank() ? null : new Kw(f);
      if (q.has("sft")) for (JsonElement e : q.getAsJsonArray("sft")) tf.add(new Kw(e.getAsString()));
    } catch (IllegalArgumentException e) { return err(e.getMessage()); }
    JsonArray ti = q.has("sfti") ? q.getAsJsonArray("sfti") : new JsonArray();
    Set<String> cats = null;
    if (!str(q, "cat", "").isBlank()) {
      cats = new HashSet<>();
      for (String c : q.get("cat").getAsString().split(",")) cats.add(c.replaceAll("^[\\s'\"]+|[\\s'\"-]+$", ""));
      if (cats.contains("All Apps & Games")) cats = null;
    }
    List<A> r = new ArrayList<>();
    try {
      Sq sq = sfq.isBlank() ? null : new Sq(sfq);
      for (A a : C) {
        if (!a.ok(q, ct, rw, s, cats)) continue;
        boolean keep = true;
        for (int i = 0; i < tf.size() && keep; i++) keep = tf.get(i).match(a.d, 0) != (i < ti.size() && ti.get(i).getAsBoolean());
        if (keep && sq != null) keep = Boolean.valueOf(!sqi).equals(sq.test(a.vars(ct)));
        if (keep) r.add(a);
      }
    } catch (RuntimeException e) { return err(e.getMessage()); }
    boolean v2 = false;
    if (k != null) {
      List<A> m = sel(r, k, 0);
      if (!bool(q, "no2") && m.size() > Integer.getInteger("stub.v2", 30)) { m = sel(r, k, 1); v2 = true; }
      r = m;
    }
    JsonObject o = new JsonObject();
    int tot = r.size(), nb = Integer.getInteger("stub.nc", 1000);
    if (bool(q, "getc")) { o.addProperty("n", tot); return o; }
    Map<A, Double> key = new HashMap<>();
    for (A a : r) key.put(a, a.key(s, ct, rw, k == null ? null : k.hl, red));
    boolean asc = Set.of(10, 7, 3, 17, 9, 16, 18, 22).contains(s);
    r.sort((x, y) -> {
      Double p = key.get(x), z = key.get(y);
      int c = p == null ? (z == null ? 0 : 1) : z == null ? -1 : asc ? Double.compare(p, z) : Double.compare(z, p);
      return c != 0 ? c : x.an.compareTo(y.an);
    });
    o.addProperty("n", Math.min(tot, nb));
    if (tot > nb) o.addProperty("nc", true);
    if (v2) o.addProperty("v2", true);
    if (tot == 0) return o;
    // stub.n (tests): at most this many ids per page
    int n0 = q.has("n0") ? q.get("n0").getAsInt() : 0, n = Math.min(q.has("n") ? q.get("n").getAsInt() : 400, Integer.getInteger("stub.n", 1 << 30)), c = q.has("c") ? q.get("c").getAsInt() : 12;
    JsonArray al = new JsonArray(), rl = new JsonArray();
    List<A> pg = r.subList(Math.min(Math.max(n0, 0), tot), Math.min(tot, Math.max(n0, 0) + Math.max(n, 0)));
    for (A a : pg) al.add(a.an);
    o.add("al", al);
    if (n0 == 0) {
      for (A a : pg.subList(0, Math.min(c, pg.size()))) rl.add(a.row(ct, bool(q, "p"), k == null ? Set.of() : k.hl));
      o.add("rl", rl);
    }
    return o;
  }

  static List<A> sel(List<A> l, Kw k, int sc) { List<A> r = new ArrayList<>(); for (A a : l) if (k.match(a.d, sc)) r.add(a); return r; }

  static JsonObject an(JsonObject q) {
    String ct = str(q, "ct", "US"), f = dec(str(q, "f", null));
    Set<String> hl = Set.of();
    try { if (!f.isBlank()) hl = new Kw(f).hl; } catch (IllegalArgumentException e) { /* no highlighting */ }
    JsonArray l = new JsonArray();
    for (String id : str(q, "a", "").split(",")) {
      id = id.replaceAll("^[\\s']+|[\\s']+$", "");
      if (id.isEmpty()) continue;
      A a = IX.get(id);
      if (a == null) throw new IllegalArgumentException("Unknown app " + id);
      l.add(bool(q, "d") ? a.det(hl) : a.row(ct, bool(q, "p"), hl));
    }
    JsonObject o = new JsonObject();
    o.add("l", l);
    return o;
  }

  static Map<String, int[]> rqd(JsonObject q) {
    Map<String, int[]> m = new TreeMap<>();
    if (q.entrySet().stream().noneMatch(e -> e.getValue().isJsonPrimitive() && e.getValue().getAsString().equals("devc"))) return m;
    for (A a : C) {
      String x = a.s("devc"), y = a.s("devcc");
      for (String c : new TreeSet<>(Arrays.asList(x == null ? "" : x, y == null ? "" : y))) {
        if (c.isEmpty()) continue;
        int[] v = m.computeIfAbsent(c, z -> new int[3]);
        v[0]++;
        if (c.equals(x)) v[1]++;
        if (c.equals(y)) v[2]++;
      }
    }
    return m;
  }

  /** true iff the condition q (and keyword query t, if any) parses and evaluates over the whole catalog. */
  static boolean tst(JsonObject q) {
    String c = str(q, "q", ""), t = str(q, "t", "");
    if (c.isBlank() && t.isBlank()) return false;
    try {
      if (!t.isBlank()) new Kw(t);
      if (!c.isBlank()) { Sq sq = new Sq(c); for (A a : C) sq.test(a.vars("US")); }
      return true;
    } catch (RuntimeException e) { return false; }
  }

  /** One catalog app; derived fields are computed for the request's country. */
  static final class A {
    final JsonObject j; final String an, cat; final Kw.Doc d; final long[] hw; final LocalDate rel, upd; final int ratc;

    A(JsonObject j) {
      this.j = j; an = s("an"); cat = s("cat");
      List<String> tg = new ArrayList<>(List.of(cat));
      for (JsonElement e : arr("cats")) tg.add(e.getAsString());
      d = new Kw.Doc(s("nm"), s("dev"), s("nm"), s("sm"), String.join(" ", tg), an, s("dev"), s("des"), s("desu"));
      hw = h(j.get("hist_world"));
      long t = 0; for (long x : hw) t += x; ratc = (int) t;
      LocalDate r = dt(s("rel"));
      rel = r == null ? null : r.plusYears(b("pre") ? 1 : b("ea") ? 2 : 0);
      upd = dt(s("upd"));
    }
    String s(String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    boolean b(String k) { JsonElement e = j.get(k); return e != null && !e.isJsonNull() && e.getAsBoolean(); }
    Double n(String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? null : e.getAsDouble(); }
    JsonArray arr(String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray(); }
    JsonObject obj(String k) { JsonElement e = j.get(k); return e == null || e.isJsonNull() ? new JsonObject() : e.getAsJsonObject(); }

    /** "yyyy-MM-dd…" or a day offset from today such as "-12". */
    static LocalDate dt(String s) { return s == null ? null : s.matches("-?\\d+") ? today().plusDays(Long.parseLong(s)) : LocalDate.parse(s.substring(0, 10)); }
    static Long days(LocalDate x) { return x == null ? null : ChronoUnit.DAYS.between(x, today()); }
    static long[] h(JsonElement e) {
      if (e == null || e.isJsonNull()) return null;
      JsonArray a = e.getAsJsonArray(); long[] r = new long[5];
      for (int i = 0; i < 5; i++) r[i] = a.get(i).getAsLong();
      return r;
    }
    /** 10 × mean stars (index 0 = 1 star); null without ratings. */
    static Double m10(long[] h) {
      if (h == null) return null;
      double s = 0, n = 0;
      for (int k = 0; k < 5; k++) { s += (k + 1) * h[k]; n += h[k]; }
      return n == 0 ? null : Math.round(1000 * s / n) / 100.0;
    }
    /** Bucket k (k=0: 1 star) in bits 12k…12k+11, scaled so the largest bucket is ≤ 4095. */
    static long pack(long[] h) {
      if (h == null) return 0;
      long mx = 1, r = 0;
      for (long x : h) mx = Math.max(mx, x);
      double sc = Math.min(1, 4095.0 / mx);
      for (int k = 0; k < 5; k++) r |= Math.round(h[k] * sc) << (12 * k);
      return r;
    }
    static double mo(double usd, String ct) { double r = RT.getOrDefault(ct, 1.0), v = usd * r; return r >= 20 ? Math.round(v) : Math.round(v * 100) / 100.0; }

    long[] hl(String ct) { return h(obj("hist_local").get(ct)); }
    Double prim(String ct, boolean rw) { Double x = rw ? null : m10(hl(ct)); return x != null ? x : m10(hw); }
    boolean av(String ct) { for (JsonElement e : arr("avail_except")) if (e.getAsString().equals(ct)) return false; return true; }
    int cr(String ct) { JsonObject a = obj("age"); return (a.has(ct) ? a.get(ct) : a.get("default")).getAsInt(); }
    double pr(String ct) { return mo(n("price_usd"), ct); }
    double re(String ct) { return j.has("sale") ? mo(obj("sale").get("regular_usd").getAsDouble(), ct) : 0; }
    Long se(String k) { return j.has("sale") ? today().toEpochDay() * 86400 + obj("sale").get(k).getAsLong() * 86400 : null; }
    double ip(String ct, int i) { return b("iap") ? mo(arr("iap_usd").get(i).getAsDouble(), ct) : 0; }

    Map<String, Object> vars(String ct) {
      Map<String, Object> m = new HashMap<>();
      Double w = m10(hw), l = m10(hl(ct)), dm = n("dwnm");
      m.put("downloads", n("dwn").longValue());
      m.put("days_since_release", days(rel));
      m.put("downloads_last_30days", dm == null ? null : dm.longValue());
      m.put("rating_world", w == null ? null : w / 10);
      m.put("rating_my_country", l == null ? null : l / 10);
      m.put("coming_soon", b("pre") || b("ea"));
      m.put("days_since_update", days(upd));
      m.put("number_ratings", (long) ratc);
      return m;
    }

    boolean ok(JsonObject q, String ct, boolean rw, int s, Set<String> cats) {
      if (!bool(q, "allc") && !av(ct) || cats != null && !cats.contains(cat)) return false;
      double pr = pr(ct), il = ip(ct, 0), ih = ip(ct, 1);
      if (!in(prim(ct, rw), q, "ra", "ra1", false) || !in(ratc, q, "rtc", "rtc1", false) || !in(n("dwn"), q, "ins", "ins1", false)
          || !in(n("dwnm"), q, "dwm", "dwm1", false) || !in(arr("size").get(0).getAsLong(), q, "sz0", "sz1", false)
          || !in(days(upd), q, "upd", "up1", false) || !in(days(rel), q, "re0", "re1", false) || !in(pr, q, "pr0", "pr1", false)
          || !in(cr(ct), q, "es0", "es1", true)) return false;
      Double lo = num(q, "ia0"), hi = num(q, "ia1");
      if (bool(q, "iin") ? !((lo == null || il >= lo) && (hi == null || ih < hi)) : !((lo == null || ih >= lo) && (hi == null || il < hi))) return false;
      if (bool(q, "red") && re(ct) <= 0) return false;
      String dc = str(q, "devc", null);
      if (dc != null) {
        int b = q.has("devcb") ? q.get("devcb").getAsInt() : 1;
        boolean x = dc.equals(s("devc")), y = dc.equals(s("devcc"));
        if (!(b == 0 ? x || y : b == 1 ? x : y)) return false;
      }
      JsonElement c = q.get("sfc");
      if (c != null && c.isJsonArray() && c.getAsJsonArray().size() == 2) {
        int a0 = c.getAsJsonArray().get(0).getAsInt(), a1 = c.getAsJsonArray().get(1).getAsInt();
        Double rq = n("reqq"), tg = n("tar");
        boolean any = false;
        for (int v = Math.max(a0, 21); v <= a1 && !any; v++) any = (rq == null || rq <= v) && (a0 == 0 || tg == null || b("trex") || tg >= Math.min(34, v));
        if (!any) return false;
      }
      return !((s == 18 || s == 19) && pr <= 0 || (s == 22 || s == 23) && !b("iap"));
    }

    /** Sort key for code s (null sorts last). */
    Double key(int s, String ct, boolean rw, Set<String> hl, boolean red) {
      switch (s) {
        case 1: case 10: return prim(ct, rw);
        case 6: case 7: return (double) ratc;
        case 2: case 3: return n("dwn");
        case 12: case 17: return n("dwnm");
        case 13: { Double m = n("dwnm"), p = n("dwmp"); return m == null || p == null ? null : m - m / (1 + p); }
        case 14: return n("dwmp");
        case 8: case 9: return rel == null ? null : (double) rel.toEpochDay();
        case 15: case 16: return upd == null ? null : (double) upd.toEpochDay();
        case 18: case 19: return pr(ct);
        case 22: case 23: return ip(ct, 0);
        default:
          double pop = Math.log10(1 + n("dwn"));
          if (hl != null) {
            double sc = 0;
            for (String w : hl) sc += has(d.t[0], w) ? 3 : has(d.t[1], w) || has(d.t[2], w) ? 2 : 1;
            return sc * 10 + pop;
          }
          if (red) return se("begin") == null ? null : (double) se("begin");
          Double r = prim(ct, rw);
          return (r == null ? 0 : r / 10) * Math.log10(1 + ratc) + pop;
      }
    }
    static boolean has(String[] t, String w) { for (String x : t) if (x.equals(w)) return true; return false; }

    JsonObject row(String ct, boolean p, Set<String> hl) {
      JsonObject r = new JsonObject();
      for (String k : "an nm dev devu devs deve cat cats ads pss iap rlx dwn dwnm dwmp req reqq tar trex pre ea devc devcc".split(" ")) if (j.has(k)) r.add(k, j.get(k));
      r.addProperty("il", ip(ct, 0)); r.addProperty("ih", ip(ct, 1));
      r.addProperty("cr", cr(ct));
      if (rel != null) r.addProperty("rel", rel.toString());
      if (upd != null) r.addProperty("upd", upd.toString());
      r.addProperty("ra", m10(hl(ct))); r.addProperty("rw", m10(hw));
      r.addProperty("ratc", ratc); r.addProperty("rd", pack(hl(ct))); r.addProperty("rdw", pack(hw));
      r.addProperty("pr", pr(ct)); r.addProperty("re", re(ct)); r.addProperty("reb", se("begin")); r.addProperty("ree", se("end"));
      r.addProperty("sm", Kw.hl(s("sm"), hl));
      r.addProperty("icn", s("icon")); r.addProperty("fea", s("feature"));
      if (p) pics(r);
      JsonArray z = arr("size");
      r.addProperty("szl", z.get(0).getAsLong()); r.addProperty("szh", z.get(z.size() - 1).getAsLong());
      r.addProperty("av", av(ct));
      return r;
    }
    void pics(JsonObject r) {
      JsonArray p = new JsonArray(), ps = new JsonArray();
      for (JsonElement e : arr("shots")) { p.add(e.getAsJsonArray().get(0)); ps.add(e.getAsJsonArray().get(1)); }
      r.add("pic", p); r.add("pics", ps);
    }
    JsonObject det(Set<String> hl) {
      JsonObject r = new JsonObject();
      r.addProperty("an", an);
      r.addProperty("des", Kw.hl(s("des"), hl)); r.addProperty("desu", Kw.hl(s("desu") == null ? "" : s("desu"), hl));
      for (String k : "ver prm devs".split(" ")) if (j.has(k)) r.add(k, j.get(k));
      pics(r);
      for (String k : "up ra rd".split(" ")) r.add(k, new JsonArray());
      return r;
    }
  }
}
