/*
 * Sends HTTP requests with HttpURLConnection. Calls either block (sendRequest, post) or run on a
 * shared cached thread pool (sendAsync and its wrappers). Every request passes through the
 * interceptor chain, which ends in executeRequest. executeRequest applies the client-wide and
 * per-request headers, writes a POST body, follows up to five 301/302/303 redirects by hand while
 * carrying Set-Cookie forward, and reads the body or error body into an HttpResponse. Async
 * callbacks run on the worker thread unless the call goes through enqueue, which wraps them in
 * MainThreadCallback so they are posted to mainHandler.
 */
package com.tallara.adtalos;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

final class HttpClient
{
	private static final Charset utf8 = Charset.forName("UTF-8");
	/**
	 * The no-argument Handler binds to the Looper of whichever thread first initializes this
	 * class. MainThreadCallback posts here, so wrapped callbacks run on that thread.
	 */
	static final Handler mainHandler = new Handler();
	private static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Shared by all clients. A cached pool creates a thread for each concurrent request and reuses
	 * idle ones.
	 */
	static ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Applied on every hop before the request's own headers. Because setRequestProperty replaces
	 * earlier values, a request header with the same name wins over the client's value.
	 */
	private Map<String, String> headers = new HashMap<>();

	/**
	 * Used for both the connect and the read timeout, separately and again on each redirect hop.
	 * One request can therefore take well over 30 s in total.
	 */
	private int timeoutMillis = 30000;
	private HostnameVerifier hostnameVerifier = null;
	private SSLSocketFactory sslSocketFactory = null;

	/**
	 * The chain given to the dispatcher ends in executeRequest. execute enters the chain, so every
	 * request reaches the network only through this final proceed.
	 */
	private final InterceptorDispatcher interceptors = new InterceptorDispatcher(new InterceptorChain()
	{
		@Override
		public HttpResponse proceed(HttpRequest request) throws IOException
		{
			return executeRequest(request);
		}
	});

	/**
	 * Runs once when the class loads and sets the factory for every HttpsURLConnection in the
	 * process, including ones opened outside this client. A non-null per-client sslSocketFactory
	 * still overrides it for each connection.
	 */
	static
	{
		// install the SDK's socket factory for all HTTPS connections
		HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
	}

	static Handler getMainHandler()
	{
		return mainHandler;
	}

	void addHeader(final String k, final String v)
	{
		headers.put(k,v);
	}

	private byte[] readBody(HttpURLConnection conn, InputStream is) throws IOException
	{
		// initialize the buffer
		ByteArrayOutputStream bos;
		// Reads in chunks of at most 8192 bytes until read returns -1. For example, a 20000-byte
		// body needs at least three reads: 8192 + 8192 + 3616.
		final byte[] data = new byte[8192];
		int nRead;

		// A known length presizes the buffer. getContentLength returns -1 when the length is
		// unknown, and the buffer then grows as needed.
		if (conn.getContentLength() > -1)
		{
			bos = new ByteArrayOutputStream(conn.getContentLength());
		}
		else
		{
			bos = new ByteArrayOutputStream();
		}

		// read out the bytes from the input stream
		while ((nRead = is.read(data)) != -1)
		{
			bos.write(data, 0, nRead);
		}

		return bos.toByteArray();
	}

	private HttpResponse executeRequest(HttpRequest request) throws IOException
	{
		// This sets a system property for the whole JVM on every call, not just for this
		// connection.
		System.getProperties().put("http.keepAlive", "true");

		HttpURLConnection conn;

		URL url = request.getUrl();
		String cookie = null;
		int nRedirect = 0;
		InputStream is;
		boolean needToRedirect;

		// Each pass opens a fresh connection to url. A followed redirect replaces url and loops
		// again with the same method, headers and body.
		do
		{
			conn = (HttpURLConnection) url.openConnection();

			if (url.getProtocol().equalsIgnoreCase("https"))
			{
				HttpsURLConnection httpsConn = (HttpsURLConnection) conn;

				if (hostnameVerifier != null)
				{
					httpsConn.setHostnameVerifier(hostnameVerifier);
				}

				if (sslSocketFactory != null)
				{
					httpsConn.setSSLSocketFactory(sslSocketFactory);
				}
			}

			// Automatic following is off so this loop sees the 3xx codes, can forward the
			// Set-Cookie header and can cap the number of hops.
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);

			//set cookie
			if (cookie != null)
			{
				// Only the cookie from the immediately preceding redirect response is sent. It is
				// null on the first hop and is replaced, or cleared, on each redirect.
				conn.setRequestProperty("Cookie", cookie);
			}

			// http default property
			conn.setRequestProperty("Connection", "keep-alive");

			if (headers != null)
			{
				for (Map.Entry<String, String> entry : headers.entrySet())
				{
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			if (request.getHeaders() != null)
			{
				for (Map.Entry<String,String> entry : request.getHeaders().entrySet())
				{
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}

			String method = request.getMethod();

			conn.setRequestMethod(method);
			// Only POST writes a body. For every other method the request body is ignored.
			if (method.equalsIgnoreCase("POST"))
			{
				conn.setUseCaches(false);
				conn.setDoOutput(true);

				// add request body
				byte[] body = request.getBody();
				// Content-Length is set explicitly, as "0" when the body is null, so a POST
				// without a body still declares its length.
				conn.setRequestProperty("Content-Length", Integer.toString((body != null) ? body.length : 0));

				if (body != null)
				{
					OutputStream os = null;
					try
					{
						os = conn.getOutputStream();

						os.write(body);
						os.flush();
					}
					finally
					{
						// Closing in finally releases the stream when the write throws. The
						// exception still propagates out of executeRequest.
						if (os != null)
						{
							os.close();
						}
					}
				}
			}

			int responseCode = conn.getResponseCode();

			switch (responseCode)
			{
				case HttpURLConnection.HTTP_OK: // 200
					needToRedirect = false;
					break;

				// Only 301, 302 and 303 are followed. 307, 308 and every other status end the loop
				// and are returned as the response.
				case HttpURLConnection.HTTP_MOVED_TEMP: // 302
				case HttpURLConnection.HTTP_MOVED_PERM: // 301
				case HttpURLConnection.HTTP_SEE_OTHER: // 303
				{
					String location = conn.getHeaderField("Location");
					// Location is resolved against the current URL, so a relative Location keeps
					// the current scheme and host.
					url = new URL(url, location);
					cookie = conn.getHeaderField("Set-Cookie");
					conn.disconnect();
					// nRedirect is post-incremented, so the first five redirects pass (0 to 4) and
					// the sixth finds 5 and throws. At most five hops are followed.
					if (nRedirect++ >= 5)
					{
						throw new IOException("Circular redirection");
					}
					needToRedirect = true;
				}
				break;

				default:
					needToRedirect = false;
			}
		}
		while (needToRedirect);

		// conn is the last hop's connection. Its response code was already read in the loop and is
		// returned again here.
		HttpResponse response = new HttpResponse();

		response.setStatusCode(conn.getResponseCode());
		response.setMessage(conn.getResponseMessage());
		response.setContentEncoding(conn.getContentEncoding());
		response.setContentType(conn.getContentType());
		response.setHeaders(conn.getHeaderFields());
		response.setExpiration(conn.getExpiration());
		response.setLastModified(conn.getLastModified());
		response.setDate(conn.getDate());

		// A declared length of zero skips opening the input stream. An unknown length (-1) still
		// falls through to reading.
		if (conn.getContentLength() == 0)
		{
			// body 없다면 곧바로 리턴!
			response.setBody(EMPTY_BYTES);
			return response;
		}

		is = null;

		// For status codes of 400 and above, getInputStream throws IOException, which sends
		// control to the error-stream branch below.
		try
		{
			// write response body
			is = conn.getInputStream();

			response.setBody(readBody(conn, is));

			return response;
		}
		catch (IOException ex)
		{
			// If the server returned an error try fetching from the error stream to
			// read the response body.
			InputStream errorStream = conn.getErrorStream();
			try
			{
				// With no error stream, the original exception is rethrown. Otherwise the response
				// keeps its error status and is returned normally with the error body.
				if (errorStream == null)
				{
					throw ex;
				}

				// write error response body
				response.setBody(readBody(conn, errorStream));
			}
			finally
			{
				if (errorStream != null)
				{
					errorStream.close();
				}
			}

			return response;
		}
		finally
		{
			// Closes the success stream on every exit path, whether the code returned or threw.
			if (is != null)
			{
				is.close();
			}
		}
	}

	void addInterceptor(Interceptor interceptor)
	{
		interceptors.add(interceptor);
	}

	HttpResponse execute(HttpRequest request) throws IOException
	{
		// This is the single entry point: every sendRequest, post and async call ends here.
		return interceptors.getChain().proceed(request);
	}

	HttpResponse sendRequest(String method, URL url, byte[] body, Map<String,String> headers) throws IOException
	{
		return execute(new HttpRequest(method, url, body, headers));
	}

	HttpResponse sendRequest(String method, URL url, String body, Map<String,String> headers) throws IOException
	{
		// A String body is encoded as UTF-8. A null body stays null, so no body bytes are written.
		return sendRequest(method,url, body != null ? body.getBytes(utf8) : null,headers);
	}

	HttpResponse sendRequest(String method, String url, byte[] body, Map<String,String> headers) throws IOException
	{
		// new URL throws MalformedURLException, which is an IOException, for a bad string before
		// any connection is opened.
		return sendRequest(method, new URL(url), body, headers);
	}

	HttpResponse sendRequest(String method, String url, String body, Map<String,String> headers) throws IOException
	{
		return sendRequest(method, new URL(url), body, headers);
	}

	/**
	 * Runs on the shared pool and calls callback on that worker thread with either (response,
	 * null) or (null, exception). Every exception, including a bad URL, is caught and printed, and
	 * nothing is reported when callback is null.
	 */
	void sendAsync(final String method, final URL url, final byte[] body, final Map<String,String> headers, final ResponseCallback callback)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpResponse response = sendRequest(method, url, body, headers);
					if (callback != null)
					{
						callback.onResponse(response, null);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (callback != null)
					{
						callback.onResponse(null, e);
					}
				}
			}
		});
	}

	void sendAsync(final String method, final String url, final String body, final Map<String,String> headers, final ResponseCallback callback)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpResponse response = sendRequest(method, url, body, headers);
					if (callback != null)
					{
						callback.onResponse(response, null);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (callback != null)
					{
						callback.onResponse(null, e);
					}
				}
			}
		});
	}

	void enqueue(String method, String url, byte[] body, Map<String,String> headers, ResponseCallback callback)
	{
		// Only this path wraps the callback for the main handler. A null callback stays null, so
		// nothing is posted.
		sendAsync(method, url, body, headers, ((callback == null) ? null : new MainThreadCallback(this, callback)));
	}

	void getAsync(String url, Map<String,String> headers, ResponseCallback callback)
	{
		enqueue("GET", url, null, headers, callback);
	}

	void getAsync(String url, ResponseCallback callback)
	{
		getAsync(url, null, callback);
	}

	void getAsync(URL url, Map<String,String> headers, ResponseCallback callback)
	{
		// Unlike getAsync(String, ...), this overload skips enqueue, so its callback runs on the
		// worker thread.
		sendAsync("GET", url, null, headers, callback);
	}

	void getAsync(URL url, ResponseCallback callback)
	{
		getAsync(url, null, callback);
	}

	HttpResponse post(String url, String body, Map<String, String> headers) throws IOException {
		// Blocks the calling thread until the whole exchange, redirects included, finishes.
		return sendRequest("POST", url, body, headers);
	}
	HttpResponse post(String url, String body) throws IOException
	{
		return post(url, body, null);
	}

	void postAsync(String url, String body, Map<String, String> headers, ResponseCallback callback)
	{
		// postAsync also bypasses enqueue, so the callback runs on the worker thread.
		sendAsync("POST", url, body, headers, callback);
	}
	void postAsync(String url, String body, ResponseCallback callback)
	{
		postAsync(url, body, null, callback);
	}

	void sendAsync(final String method, final String url, final byte[] body, final Map<String,String> headers, final ResponseCallback callback)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					HttpResponse response = sendRequest(method, url, body, headers);
					if (callback != null)
					{
						callback.onResponse(response, null);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (callback != null)
					{
						callback.onResponse(null, e);
					}
				}
			}
		});
	}

	void getAsyncOnWorker(final String url, final Map<String, String> headers, final ResponseCallback callback)
	{
		// The cast selects the byte[] overload. A bare null would match both the String and the
		// byte[] sendAsync overloads and would not compile.
		sendAsync("GET", url, (byte[]) null, headers, callback);
	}

	void getAsyncOnWorker(final String url, final ResponseCallback callback)
	{
		getAsyncOnWorker(url, null, callback);
	}
}
