// Stand-in for the network route to the app's hosts: sends their http(s) URLs to the local backend stand-in (Backend) on stub.port.
package garmetix.stub;

import java.io.IOException;
import java.net.*;
import java.util.*;

/** Installs, once per JVM, a URLStreamHandlerFactory that redirects the hosts the app names to the local server. */
public final class Hosts {
  static final Set<String> H = Set.of("afapi.org", "ipwho.is", "www.google.com", "play-lh.googleusercontent.com");

  public static synchronized void install() {
    if (System.getProperty("stub.hosts") != null) return;
    try {
      // URLs made before the factory keep the JDK's handlers; new URLs made relative to them inherit those.
      URL http = new URL("http://localhost/"), https = new URL("https://localhost/");
      String lo = InetAddress.getLoopbackAddress().getHostAddress();
      URLStreamHandler h = new URLStreamHandler() {
        @Override protected URLConnection openConnection(URL u) throws IOException { return openConnection(u, null); }
        @Override protected URLConnection openConnection(URL u, Proxy p) throws IOException {
          String host = u.getHost().toLowerCase(Locale.ROOT);
          // Requests to these hosts, https too, go as plain http to loopback at stub.port, so no
          // DNS lookup or TLS happens, unlike the real hosts.
          URL t = H.contains(host) ? new URL(http, "http://" + lo + ":" + System.getProperty("stub.port") + "/_h/" + host + u.getFile())
              : new URL(u.getProtocol().equals("https") ? https : http, u.toExternalForm());
          return p == null ? t.openConnection() : t.openConnection(p);
        }
      };
      URL.setURLStreamHandlerFactory(pr -> pr.equals("http") || pr.equals("https") ? h : null);
      System.setProperty("stub.hosts", "installed");
    } catch (MalformedURLException e) { throw new IllegalStateException(e); }
  }
}
