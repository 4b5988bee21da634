// Stand-in for the app's backend: safe parser/evaluator of special-filter conditions (sfq) with SQL-style NULL.
package garmetix.stub;

import java.util.*;
import java.util.regex.*;

/** OR < AND < NOT < comparison < + - < * / < unary - < number, variable, TRUE/FALSE, ( ). Values: Long, Double, Boolean, null. */
final class Sq {
  interface E { Object v(Map<String, Object> m); }
  static final Set<String> V = Set.of("downloads", "days_since_release", "downloads_last_30days", "rating_world",
      "rating_my_country", "coming_soon", "days_since_update", "number_ratings");
  static final Pattern T = Pattern.compile("\\s*(\\d+(?:\\.\\d*)?|\\.\\d+|[A-Za-z_]\\w*|<>|!=|<=|>=|[=<>+*/()-])");
  final List<String> t = new ArrayList<>(); int p; final E root;

  Sq(String s) {
    Matcher m = T.matcher(s); int i = 0;
    for (; m.region(i, s.length()).lookingAt(); i = m.end()) t.add(m.group(1));
    if (!s.substring(i).isBlank()) throw err(s.substring(i).trim());
    root = or();
    if (p < t.size()) throw err(t.get(p));
  }
  static IllegalArgumentException err(String x) { return new IllegalArgumentException("Error in filter condition near: " + x); }

  /** TRUE, FALSE or null (unknown) for one app's variables. */
  Boolean test(Map<String, Object> m) {
    Object v = root.v(m);
    if (v != null && !(v instanceof Boolean)) throw new IllegalArgumentException("Filter condition is not a truth value");
    return (Boolean) v;
  }

  String pk() { return p < t.size() ? t.get(p) : ""; }
  boolean eat(String x) { if (pk().equalsIgnoreCase(x)) { p++; return true; } return false; }
  E or() { E a = and(); while (eat("or")) { E x = a, b = and(); a = m -> lg(x.v(m), b.v(m), true); } return a; }
  E and() { E a = not(); while (eat("and")) { E x = a, b = not(); a = m -> lg(x.v(m), b.v(m), false); } return a; }
  E not() {
    if (!eat("not")) return cmp();
    E x = not();
    return m -> { Boolean b = bo(x.v(m)); return b == null ? null : !b; };
  }
  E cmp() {
    E a = add(); String o = pk();
    if (!o.matches("=|<>|!=|<|>|<=|>=")) return a;
    p++; E b = add();
    return m -> {
      Object x = a.v(m), y = b.v(m);
      if (x == null || y == null) return null;
      int c = x instanceof Boolean && y instanceof Boolean ? Boolean.compare((Boolean) x, (Boolean) y) : Double.compare(nu(x), nu(y));
      switch (o) {
        case "=": return c == 0;
        case "<": return c < 0;
        case ">": return c > 0;
        case "<=": return c <= 0;
        case ">=": return c >= 0;
        default: return c != 0;
      }
    };
  }
  E add() {
    E a = mul();
    for (String o; (o = pk()).equals("+") || o.equals("-"); ) { p++; E x = a, b = mul(); char c = o.charAt(0); a = m -> ar(c, x.v(m), b.v(m)); }
    return a;
  }
  E mul() {
    E a = neg();
    for (String o; (o = pk()).equals("*") || o.equals("/"); ) { p++; E x = a, b = neg(); char c = o.charAt(0); a = m -> ar(c, x.v(m), b.v(m)); }
    return a;
  }
  E neg() { if (!eat("-")) return atom(); E x = neg(); return m -> ar('-', 0L, x.v(m)); }
  E atom() {
    String x = pk();
    if (x.isEmpty()) throw err("end");
    p++;
    if (x.equals("(")) { E e = or(); if (!eat(")")) throw err(pk().isEmpty() ? "end" : pk()); return e; }
    char c = x.charAt(0);
    if (Character.isDigit(c) || c == '.') { Object n = x.contains(".") ? (Object) Double.valueOf(x) : (Object) Long.valueOf(x); return m -> n; }
    String k = x.toLowerCase(Locale.ROOT);
    if (k.equals("true") || k.equals("false")) { Boolean b = k.equals("true"); return m -> b; }
    if (!V.contains(k)) throw err(x);
    return m -> m.get(k);
  }

  static Boolean bo(Object v) {
    if (v != null && !(v instanceof Boolean)) throw new IllegalArgumentException("AND / OR / NOT need truth values");
    return (Boolean) v;
  }
  static double nu(Object v) {
    if (!(v instanceof Number)) throw new IllegalArgumentException("Comparison or arithmetic needs numbers");
    return ((Number) v).doubleValue();
  }
  static Object lg(Object x, Object y, boolean or) {
    Boolean a = bo(x), b = bo(y);
    if (Boolean.valueOf(or).equals(a) || Boolean.valueOf(or).equals(b)) return or;
    return a == null || b == null ? null : !or;
  }
  static Object ar(char o, Object x, Object y) {
    if (x == null || y == null) { if (x != null) nu(x); if (y != null) nu(y); return null; }
    if (x instanceof Long && y instanceof Long) {
      long a = (Long) x, b = (Long) y;
      if (o == '/' && b == 0) throw new ArithmeticException("Division by zero in filter condition");
      return o == '+' ? a + b : o == '-' ? a - b : o == '*' ? a * b : a / b;
    }
    double a = nu(x), b = nu(y);
    if (o == '/' && b == 0) throw new ArithmeticException("Division by zero in filter condition");
    return o == '+' ? a + b : o == '-' ? a - b : o == '*' ? a * b : a / b;
  }
}
