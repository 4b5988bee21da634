// Stand-in for the app's backend: the keyword query language of the Search Query Reference (Hlt.kt) - parse, match, highlight.
package garmetix.stub;

import java.util.*;
import java.util.regex.*;

/** One parsed query. Precedence, tightest first: # @, /, +, -, space, OR; parentheses override. */
final class Kw {
  interface N { boolean m(Doc d, int sc); }
  /** Searchable text of one app: fields name, summary, tags, package, developer, description, what's new. */
  static final class Doc {
    final String nm, dev; final String[][] t;
    Doc(String nm, String dev, String... f) { this.nm = norm(nm); this.dev = norm(dev); t = new String[f.length][]; for (int i = 0; i < f.length; i++) t[i] = toks(f[i]); }
  }
  static final Pattern W = Pattern.compile("<[^>]*>|[\\p{L}\\p{N}]+(?:['’][sS](?![\\p{L}\\p{N}]))?");

  static String norm(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT).trim().replaceAll("\\s+", " "); }

  /** Light English word-form stripper: 's, s, es, ed, ing, ly; then double consonant and final e. */
  static String stem(String w) {
    w = w.toLowerCase(Locale.ROOT).replaceAll("['’]s$", "");
    int n = w.length();
    if (n > 5 && w.endsWith("ing")) w = w.substring(0, n - 3);
    else if (n > 4 && w.endsWith("ed")) w = w.substring(0, n - 2);
    else if (n > 4 && w.endsWith("ies")) w = w.substring(0, n - 3) + "y";
    else if (n > 3 && w.matches(".*(x|z|ch|sh|ss)es")) w = w.substring(0, n - 2);
    else if (n > 3 && w.endsWith("s") && !w.matches(".*(ss|us|is)")) w = w.substring(0, n - 1);
    else if (n > 5 && w.endsWith("ly")) w = w.substring(0, n - 2);
    n = w.length();
    if (n > 3 && w.charAt(n - 1) == w.charAt(n - 2) && "bdgmnprt".indexOf(w.charAt(n - 1)) >= 0) w = w.substring(0, --n);
    return n > 3 && w.endsWith("e") ? w.substring(0, n - 1) : w;
  }

  static String[] toks(String s) {
    List<String> l = new ArrayList<>();
    if (s != null) for (Matcher m = W.matcher(s); m.find(); ) if (m.group().charAt(0) != '<') l.add(stem(m.group()));
    return l.toArray(new String[0]);
  }

  /** Wraps the words whose form is in w in &lt;sss&gt; tags, leaving HTML tags alone. */
  static String hl(String h, Set<String> w) {
    if (h == null || w.isEmpty()) return h;
    Matcher m = W.matcher(h); StringBuilder b = new StringBuilder();
    while (m.find()) { String g = m.group(); m.appendReplacement(b, Matcher.quoteReplacement(g.charAt(0) != '<' && w.contains(stem(g)) ? "<sss>" + g + "</sss>" : g)); }
    return m.appendTail(b).toString();
  }

  final String s; int i, neg, ds; final N root; final Set<String> hl = new LinkedHashSet<>();

  Kw(String q) {
    s = q; root = or(); sp();
    if (i < s.length()) throw new IllegalArgumentException("Unexpected ')' in query");
  }
  boolean match(Doc d, int sc) { return root.m(d, sc); }

  void sp() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
  boolean at(char c) { sp(); return i < s.length() && s.charAt(i) == c; }
  boolean isOr() {
    sp();
    return s.regionMatches(true, i, "or", 0, 2) && (i + 2 == s.length() || Character.isWhitespace(s.charAt(i + 2)) || "(\"".indexOf(s.charAt(i + 2)) >= 0);
  }
  N or() {
    N a = and();
    while (isOr()) { i += 2; N x = a, b = and(); a = (d, c) -> x.m(d, c) || b.m(d, c); }
    return a;
  }
  N and() {
    List<N> l = new ArrayList<>();
    while (true) { sp(); if (i >= s.length() || s.charAt(i) == ')' || isOr()) break; l.add(un()); }
    return (d, c) -> { for (N n : l) if (!n.m(d, c)) return false; return true; };
  }
  N un() {
    if (at('-')) { i++; neg++; N x = un(); neg--; return (d, c) -> !x.m(d, c); }
    int sc = 0;
    while (sc < 2 && at('+')) { i++; sc++; }
    N a = pr(sc);
    while (at('/')) { i++; N x = a, b = pr(sc); a = (d, c) -> x.m(d, c) || b.m(d, c); }
    return a;
  }
  String upTo(char e) { int j = s.indexOf(e, i); if (j < 0) j = s.length(); String r = s.substring(i, j); i = Math.min(j + 1, s.length()); return r; }
  N pr(int sc) {
    sp();
    if (i >= s.length() || s.charAt(i) == ')') throw new IllegalArgumentException("Incomplete query");
    char c = s.charAt(i);
    if (c == '(') { i++; int o = ds; ds = Math.max(ds, sc); N x = or(); ds = o; if (at(')')) i++; return x; }
    if (c == '"') { i++; return ph(upTo('"'), sc); }
    if (c == '#' || c == '@') {
      i++; boolean full = false; String x;
      if (i < s.length() && s.charAt(i) == '(') { i++; x = upTo(')'); }
      else if (i < s.length() && s.charAt(i) == '"') { i++; x = upTo('"'); full = true; }
      else x = word().replace('+', ' ');
      String p = norm(x); boolean dv = c == '@', f = full;
      return (d, z) -> { String v = dv ? d.dev : d.nm; return f ? v.equals(p) : v.startsWith(p); };
    }
    return ph(word(), sc);
  }
  String word() { int j = i; while (j < s.length() && " \t\n\r()\"/".indexOf(s.charAt(j)) < 0) j++; String w = s.substring(i, j); i = j; return w; }

  /** Phrase: positions separated by spaces, alternatives of one position by '/'. */
  N ph(String q, int sc) {
    List<List<String[]>> p = new ArrayList<>();
    for (String pos : q.trim().split("\\s+")) {
      if (pos.isEmpty()) continue;
      List<String[]> a = new ArrayList<>();
      for (String alt : pos.split("/")) { String[] t = toks(alt); if (neg == 0) hl.addAll(Arrays.asList(t)); a.add(t); }
      p.add(a);
    }
    int s2 = Math.max(sc, ds);
    return (d, c) -> {
      int z = Math.max(s2, c), nf = z == 2 ? 1 : z == 1 ? 3 : d.t.length;
      for (int f = 0; f < nf; f++) for (int k = 0; k <= d.t[f].length; k++) if (mt(d.t[f], k, p, 0)) return true;
      return false;
    };
  }
  static boolean mt(String[] t, int k, List<List<String[]>> p, int j) {
    if (j == p.size()) return true;
    for (String[] a : p.get(j)) {
      if (k + a.length > t.length) continue;
      boolean ok = true;
      for (int x = 0; x < a.length && ok; x++) ok = t[k + x].equals(a[x]);
      if (ok && mt(t, k + a.length, p, j + 1)) return true;
    }
    return false;
  }
}
