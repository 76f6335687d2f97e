/*
 * Wraps either an open HttpURLConnection or a Future that will produce one, matching
 * HttpRequest.execute and executeAsync. In the Future form, await must be called first: it blocks,
 * takes the connection from the finished response and drops the Future. Until then isConnected is
 * false and the getters that call ensureConnected throw. disconnect releases whichever of the two
 * is held.
 */
package app.http;

import app.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

public class HttpResponse {
	private static final String TAG = "b";
	private HttpURLConnection connection = null;
	private Future<HttpResponse> future = null;

	public HttpResponse(HttpURLConnection connection) {
		this.connection = connection;
	}

	public HttpResponse(Future<HttpResponse> future) {
		this.future = future;
	}

	private void ensureConnected() throws IOException {
		if (!isConnected())
			throw new IOException("Not connected");
	}

	/**
	 * Both fields are nulled, so a second call does nothing; cancel(true) interrupts an execute
	 * that is still running.
	 */
	public void disconnect() {
		try {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
			if (future != null) {
				future.cancel(true);
				future = null;
			}
		} catch (Exception e) {
			Logger.debug(TAG, "Exception while disconnecting: " + e.getMessage());
		}

	}

	public HttpURLConnection getConnection() throws IOException {
		ensureConnected();
		return connection;
	}

	public long getContentLength() {
		long length = -1;
		try {
			if (isConnected()) {
				// A missing header gives null and parseLong throws; the exception is swallowed, so
				// the result stays -1. A value of "1024" gives 1024.
				length = Long.parseLong(connection.getHeaderField("Content-Length"));
			}
		} catch (Exception ignored) {
		}
		return length;
	}

	public String getContentType() {
		// Unlike getResponseCode, this requires a connection but does not check for one.
		return connection.getContentType();
	}

	public InputStream getInputStream() throws IOException {
		ensureConnected();
		String encoding = connection.getContentEncoding();
		// Only the exact value "gzip" is unwrapped; anything else, such as "deflate" or "GZIP", is
		// returned raw.
		return encoding != null && encoding.equals("gzip")
				? new GZIPInputStream(connection.getInputStream())
				: connection.getInputStream();
	}

	public String getMimeType() {
		// E.g. Content-Type: text/html; charset=ISO-8859-13
		final String nvPattern = ";";

		String contentType = getContentType();
		if (contentType == null) {
			return null;
		}

		// Only the text before the first semicolon is kept, without trimming.
		int n = contentType.indexOf(nvPattern);
		if (n != -1) {
			return contentType.substring(0, n);
		}
		return contentType;
	}

	public int getResponseCode() throws IOException {
		ensureConnected();
		return connection.getResponseCode();
	}

	public URL getUrl() {
		return connection.getURL();
	}

	public boolean hasContentLength() {
		return isConnected() && connection.getHeaderField("Content-Length") != null;
	}

	public boolean isConnected() {
		return connection != null;
	}

	public void await() throws Exception {
		try {
			if (future != null) {
				// get() blocks until execute finishes; the inner response always wraps a direct
				// connection.
				connection = future.get().getConnection();
				future = null;
			}
		} catch (CancellationException e) {
			// A cancellation, for example from disconnect, surfaces as an InterruptedException.
			throw new InterruptedException();
		} catch (ExecutionException e) {
			// Rethrows the original failure from execute, such as its IOException, instead of the
			// wrapper.
			throw (Exception) e.getCause();
		}
	}
}
