/*
 * Builds and sends an HTTP request through HttpURLConnection, configured by chained setters that
 * each return this. execute opens a connection, applies the method, caching, timeouts and headers,
 * connects, and re-opens manually on a 301, 302, 303 or 307 response for up to five hops. The
 * final connection is wrapped in an HttpResponse. executeAsync runs the same execute on a shared
 * thread pool and returns an HttpResponse holding the Future. A URL must be set before either
 * call, or an IOException is raised.
 */
package app.http;

import android.webkit.CookieManager;

import app.log.Logger;
import app.url.UrlParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class HttpRequest {
	private static final String TAG = "c";
	/**
	 * Shared by every request; a cached pool creates threads on demand and reuses idle ones.
	 */
	private static ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private String method = "GET";
	private String acceptEncoding = "gzip;q=1.0, identity;q=0.5";
	private String userAgent = "";
	private String referer = "";
	private String origin = "";
	private boolean followRedirects = true;
	private boolean useCaches = true;
	/**
	 * -1 means unset; a Range header is sent only once rangeStart is set.
	 */
	private long rangeStart = -1L, rangeEnd = -1L;
	private URL url;
	private int connectTimeout = 10000;
	private int readTimeout = 10000;

	/**
	 * Each hop builds a fresh connection with the full header set, so Host and cookies are
	 * recomputed for the redirect target.
	 */
	private HttpURLConnection openConnection(URL url, int redirCount) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		applyHeaders(connection);
		connection.connect();
		return followRedirectsIfNeeded(connection, redirCount);
	}

	private HttpURLConnection followRedirectsIfNeeded(HttpURLConnection connection, int redirCount) throws IOException {

		// Manual following happens only when instance following is enabled. redirCount caps the
		// recursion: the call that sees a count of 5 returns even a redirect response as is, so at
		// most five hops are followed.
		if (connection.getInstanceFollowRedirects() && redirCount < 5) {
			if (isRedirect(connection)) {
				redirCount++;
				final String redirURL = connection.getHeaderField("Location");
				Logger.verbose(TAG, "Redirect: " + this.url + " ===> " + redirURL + ". Count == " + redirCount);
				// The old connection is closed before the next one opens, so only the last
				// connection reaches HttpResponse.
				connection.disconnect();
				connection = openConnection(new URL(redirURL), redirCount);
			}
		}
		return connection;
	}

	private String buildRangeHeader() {
		// Examples: start 100 with end -1 gives "bytes=100-", and start 0 with end 499 gives
		// "bytes=0-499".
		return "bytes=" + (rangeStart != -1 ? rangeStart : "0") + "-" + (rangeEnd != -1 ? rangeEnd : "");
	}

	private String getCookies(HttpURLConnection connection) {
		// Reads the WebView CookieManager store for the connection's current URL, so cookies set
		// in WebViews go out with these requests.
		return CookieManager.getInstance().getCookie(connection.getURL().toString());
	}

	private boolean isRedirect(HttpURLConnection connection) throws IOException {
		final int STATUS_MOVED_PERMANENTLY = 301;
		final int STATUS_MOVED_TEMPORARILY = 302;
		final int STATUS_SEE_OTHER = 303;
		final int STATUS_TEMPORARY_REDIRECT = 307;

		// getResponseCode waits for the response headers, so this call can block up to the read
		// timeout.
		int code = connection.getResponseCode();
		return (code == STATUS_MOVED_PERMANENTLY || code == STATUS_MOVED_TEMPORARILY || code == STATUS_SEE_OTHER
				|| code == STATUS_TEMPORARY_REDIRECT);
	}

	private void applyHeaders(HttpURLConnection connection) throws IOException {
		// All of these settings must be applied before connect(), which openConnection calls right
		// after this method.
		connection.setRequestMethod(method);
		connection.setUseCaches(useCaches);
		connection.setInstanceFollowRedirects(followRedirects);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		setHostHeader(connection);
		// Empty strings, the defaults, mean the header is omitted.
		if (userAgent.length() > 0)
			connection.setRequestProperty("User-Agent", userAgent);
		if (referer.length() > 0)
			connection.setRequestProperty("Referer", referer);

		if (origin.length() > 0)
			connection.setRequestProperty("Origin", origin);

		// Always sent; HttpResponse.getInputStream unwraps a gzip body.
		connection.setRequestProperty("Accept-Encoding", acceptEncoding);

		if (rangeStart != -1) {
			connection.setRequestProperty("Range", buildRangeHeader());
		}

		String cookies = getCookies(connection);

		// A null result means no stored cookies, and then no Cookie header is sent.
		if (cookies != null) {
			connection.setRequestProperty("Cookie", cookies);
		}
	}

	private void setHostHeader(HttpURLConnection connection) {
		String host = UrlParser.getHostAndPort(connection.getURL());
		// An empty host string leaves the Host header to the connection's own handling.
		if (host.length() > 0) {
			connection.setRequestProperty("Host", host);
		}
	}

	private void checkUrlSet() throws IOException {
		if (url == null)
			throw new IOException("Url not set");

	}

	public HttpResponse executeAsync() throws IOException {
		checkUrlSet();
		// The URL is checked on the caller's thread, so a missing URL fails at once rather than
		// inside the Future.
		Future<HttpResponse> future = EXECUTOR.submit(this::execute);

		return new HttpResponse(future);
	}

	public HttpResponse execute() throws IOException {
		checkUrlSet();
		// The redirect count starts at 0 for the first request.
		return new HttpResponse(openConnection(url, 0));
	}

	public HttpRequest setAcceptEncoding(String s) {
		this.acceptEncoding = s;
		return this;
	}

	public HttpRequest setRange(long start, long end) {
		return setRangeStart(start).setRangeEnd(end);
	}

	public HttpRequest setRangeEnd(long end) {
		this.rangeEnd = end;
		return this;
	}

	public HttpRequest setRangeStart(long start) {
		this.rangeStart = start;
		return this;
	}

	public HttpRequest setUrlString(String urlString) throws MalformedURLException {
		// A MalformedURLException propagates and leaves the current url unchanged.
		return setUrl(new URL(urlString));
	}

	public HttpRequest setUrl(URL url) {
		this.url = url;
		return this;
	}

	public HttpRequest setUseCaches(boolean useCaches) {
		this.useCaches = useCaches;
		return this;
	}
}
