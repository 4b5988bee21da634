// Stand-in for Cronet's Java engine (org.chromium.net.impl.JavaCronetProvider): UrlRequests run over HttpURLConnection.
package org.chromium.net.impl;

import android.content.Context;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.channels.*;
import java.util.*;
import java.util.concurrent.Executor;
import org.chromium.net.*;

public class JavaCronetProvider extends CronetProvider {
    public JavaCronetProvider(Context c) { super(c); }
    public CronetEngine.Builder createBuilder() { return new CronetEngine.Builder(new B()); }
    public String getName() { return PROVIDER_NAME_FALLBACK; }
    public String getVersion() { return "141.7340.3"; }
    public boolean isEnabled() { return true; }

    static class B extends ICronetEngineBuilder {
        public B addPublicKeyPins(String h, Set<byte[]> p, boolean s, Date d) { return this; }
        public B addQuicHint(String h, int p, int a) { return this; }
        public B enableHttp2(boolean v) { return this; }
        public B enableHttpCache(int m, long s) { return this; }
        public B enablePublicKeyPinningBypassForLocalTrustAnchors(boolean v) { return this; }
        public B enableQuic(boolean v) { return this; }
        public B enableSdch(boolean v) { return this; }
        public B setExperimentalOptions(String o) { return this; }
        public B setLibraryLoader(CronetEngine.Builder.LibraryLoader l) { return this; }
        public B setStoragePath(String p) { return this; }
        /**
         * The user agent given here is dropped, so requests carry HttpURLConnection's default
         * User-Agent unless the caller adds that header. The library's Java engine sends the
         * builder's user agent, and its default is not a fixed string.
         */
        public B setUserAgent(String u) { return this; }
        public String getDefaultUserAgent() { return "Cronet"; }
        public ExperimentalCronetEngine build() { return new Eng(); }
    }

    static class Eng extends ExperimentalCronetEngine {
        public String getVersionString() { return "Cronet/141.7340.3@java"; }
        public void shutdown() {}
        public void startNetLogToFile(String f, boolean b) {}
        public void stopNetLog() {}
        public byte[] getGlobalMetricsDeltas() { return new byte[0]; }
        public URLConnection openConnection(URL u) throws IOException { return u.openConnection(); }
        public URLStreamHandlerFactory createURLStreamHandlerFactory() { throw new UnsupportedOperationException(); }
        public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String u, BidirectionalStream.Callback c, Executor e) { throw new UnsupportedOperationException(); }
        public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String u, UrlRequest.Callback c, Executor e) { return new RB(u, c, e); }
    }

    static class RB extends ExperimentalUrlRequest.Builder {
        final Req r;
        RB(String u, UrlRequest.Callback c, Executor e) { r = new Req(u, c, e); }
        public RB setHttpMethod(String m) { r.method = m; return this; }
        public RB addHeader(String k, String v) { r.hs.add(new String[]{k, v}); return this; }
        public RB disableCache() { return this; }
        public RB setPriority(int p) { return this; }
        public RB setUploadDataProvider(UploadDataProvider p, Executor e) { r.up = p; r.upEx = e; return this; }
        public RB allowDirectExecutor() { return this; }
        public ExperimentalUrlRequest build() { if (r.method == null) r.method = r.up == null ? "GET" : "POST"; return r; }
    }

    interface Task { void run() throws Exception; }
    static class NetEx extends NetworkException {
        NetEx(Throwable c) { super("Exception in HttpURLConnection: " + c, c); }
        public int getErrorCode() { return ERROR_OTHER; }
        public int getCronetInternalErrorCode() { return 0; }
        public boolean immediatelyRetryable() { return false; }
    }
    static class CbEx extends CallbackException { CbEx(Throwable c) { super("Exception in callback or UploadDataProvider", c); } }

    // One request: upload, status and headers, redirects, body reads; every callback on the request's executor.
    static class Req extends ExperimentalUrlRequest {
        final UrlRequest.Callback cb; final Executor ex; final List<String[]> hs = new ArrayList<>(); final List<String> chain = new ArrayList<>();
        String url, method, redir; UploadDataProvider up; Executor upEx;
        volatile HttpURLConnection c; OutputStream out; ReadableByteChannel in; ByteBuffer ub; long len, sent; Info info;
        boolean started, done;

        Req(String u, UrlRequest.Callback c, Executor e) { url = u; cb = c; ex = e; }

        synchronized boolean end() { if (done) return false; return done = true; }
        public synchronized boolean isDone() { return done; }
        public void getStatus(UrlRequest.StatusListener l) { l.onStatus(isDone() ? UrlRequest.Status.INVALID : UrlRequest.Status.IDLE); }

        void run(Executor e, Task t) {
            try { e.execute(() -> { if (isDone()) return; try { t.run(); } catch (Throwable x) { fail(x); } }); }
            catch (RuntimeException x) { fail(x); }
        }
        void call(Task t) throws CbEx { try { t.run(); } catch (Exception x) { throw new CbEx(x); } }
        void close() { HttpURLConnection k = c; if (k != null) k.disconnect(); try { if (up != null) up.close(); } catch (IOException x) {} }
        void fail(Throwable x) {
            if (!end()) return;
            close();
            CronetException e = x instanceof CronetException ? (CronetException) x : new NetEx(x);
            try { ex.execute(() -> cb.onFailed(this, info, e)); } catch (RuntimeException r) {}
        }

        /**
         * The library throws IllegalArgumentException at start when a request has upload data but
         * no Content-Type header. This stub starts such a request as it is.
         */
        public void start() {
            synchronized (this) { if (started) throw new IllegalStateException("Request is already started."); started = true; }
            chain.add(url);
            run(ex, this::open);
        }

        void open() throws Exception {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            for (String[] h : hs) c.addRequestProperty(h[0], h[1]);
            if (up == null) { response(); return; }
            len = up.getLength(); sent = 0;
            c.setDoOutput(true);
            if (len >= 0) c.setFixedLengthStreamingMode(len); else c.setChunkedStreamingMode(0);
            out = c.getOutputStream();
            if (len == 0) { out.close(); response(); return; }
            ub = ByteBuffer.allocateDirect(len > 0 && len < 8192 ? (int) len + 1 : 8192);
            upRead();
        }
        void upRead() { run(upEx, () -> call(() -> up.read(sink, ub))); }

        final UploadDataSink sink = new UploadDataSink() {
            public void onReadSucceeded(boolean last) {
                run(ex, () -> {
                    ub.flip(); byte[] b = new byte[ub.remaining()]; ub.get(b); ub.clear();
                    sent += b.length;
                    if (len >= 0 && sent > len) throw new IOException("Upload data longer than its length " + len);
                    out.write(b);
                    if (len >= 0 ? sent == len : last) { out.close(); response(); }
                    else upRead();
                });
            }
            public void onReadError(Exception e) { fail(e); }
            public void onRewindSucceeded() { run(ex, Req.this::open); }
            public void onRewindError(Exception e) { fail(e); }
        };

        void response() throws Exception {
            int code = c.getResponseCode();
            List<Map.Entry<String, String>> h = new ArrayList<>();
            for (int i = 0; c.getHeaderField(i) != null; i++)
                if (c.getHeaderFieldKey(i) != null) h.add(new AbstractMap.SimpleImmutableEntry<>(c.getHeaderFieldKey(i), c.getHeaderField(i)));
            info = new Info(url, new ArrayList<>(chain), code, c.getResponseMessage() == null ? "" : c.getResponseMessage(), h);
            String loc = c.getHeaderField("Location");
            if (code >= 300 && code < 400 && loc != null) {
                redir = new URL(new URL(url), loc).toString();
                call(() -> cb.onRedirectReceived(this, info, redir));
                return;
            }
            InputStream s = code >= 400 ? c.getErrorStream() : c.getInputStream();
            in = s == null ? null : Channels.newChannel(s);
            call(() -> cb.onResponseStarted(this, info));
        }

        public void followRedirect() {
            if (redir == null) throw new IllegalStateException("No redirect to follow.");
            int code = info.getHttpStatusCode();
            url = redir; redir = null; chain.add(url);
            c.disconnect();
            if (code == 303 || (code == 301 || code == 302) && method.equals("POST")) { method = "GET"; up = null; }
            if (up != null) run(upEx, () -> call(() -> up.rewind(sink))); else run(ex, this::open);
        }

        /**
         * The library throws IllegalStateException when read is called while no read is expected,
         * such as before onResponseStarted or while another read is pending. This stub only
         * rejects a buffer with no room left.
         */
        public void read(ByteBuffer b) {
            if (!b.hasRemaining()) throw new IllegalArgumentException("ByteBuffer is already full.");
            run(ex, () -> {
                int n = in == null ? -1 : in.read(b);
                if (n < 0) { if (end()) { close(); cb.onSucceeded(this, info); } return; }
                info.rx += n;
                call(() -> cb.onReadCompleted(this, info, b));
            });
        }

        public void cancel() {
            synchronized (this) { if (!started || done) return; done = true; }
            close();
            try { ex.execute(() -> cb.onCanceled(this, info)); } catch (RuntimeException r) {}
        }
    }

    static class Info extends UrlResponseInfo {
        final String url, text; final List<String> chain; final int code; final List<Map.Entry<String, String>> hl; long rx;
        Info(String u, List<String> ch, int c, String t, List<Map.Entry<String, String>> h) { url = u; chain = ch; code = c; text = t; hl = h; }
        public String getUrl() { return url; }
        public List<String> getUrlChain() { return chain; }
        public int getHttpStatusCode() { return code; }
        public String getHttpStatusText() { return text; }
        public List<Map.Entry<String, String>> getAllHeadersAsList() { return hl; }
        public Map<String, List<String>> getAllHeaders() { Map<String, List<String>> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, String> e : hl) m.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(e.getValue()); return m; }
        public boolean wasCached() { return false; }
        public String getNegotiatedProtocol() { return ""; }
        public String getProxyServer() { return null; }
        public long getReceivedByteCount() { return rx; }
    }
}
