/*
 * Runs HttpClient against a local JDK HttpServer that is started on a free port before each test
 * and stopped after it. The /hop/ handler chains redirects and then echoes the request, and
 * /missing answers 404 with a body. The tests check how many redirects the client follows, error
 * bodies, the order of interceptors, and which thread async callbacks run on. Main.await pumps the
 * main looper so that callbacks posted there can run.
 */
package com.tallara.adtalos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testsupport.Main.await;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer server;
    /**
     * Set only after the server has started, at the end of setUp; the handlers read it when a
     * request arrives, so it is filled by then.
     */
    private String base;
    /**
     * JUnit makes a new test instance per test method, so headers and interceptors added in one
     * test do not carry into another.
     */
    private final HttpClient client = new HttpClient();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick any free port; the real port is read back into base once the
        // server is running.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /hop/N redirects N more times, then answers with the method and the body it got
        server.createContext("/hop/", exchange -> {
            // substring(5) drops the five characters of "/hop/", so "/hop/5" gives 5; a tail that
            // is not a number throws inside the handler.
            int left = Integer.parseInt(exchange.getRequestURI().getPath().substring(5));
            if (left > 0) {
                // odd hops name the next one by its path alone
                exchange.getResponseHeaders().set("Location", (left % 2 == 1 ? "" : base) + "/hop/" + (left - 1));
                // A length of -1 means the response has no body; close() then ends the exchange.
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            // For a POST of "hello" with X-Test "client" this gives "POST hello client"; a GET
            // with no body and no header gives "GET  null", with two spaces, because getFirst
            // returns null.
            String body = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8) + " " + exchange.getRequestHeaders().getFirst("X-Test");
            reply(exchange, 200, body);
        });
        server.createContext("/missing", exchange -> reply(exchange, 404, "not here"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The length sent is the byte count of the UTF-8 body, not its char count; closing the
     * response stream finishes the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void followsFiveRedirectsWithTheSameMethodAndBodyAndRefusesTheSixth() throws IOException {
        client.addHeader("X-Test", "client");
        HttpResponse response = client.post(base + "/hop/5", "hello");
        assertEquals(200, response.getStatusCode());
        assertEquals("POST hello client", response.getBodyText());
        try {
            // The cast decides which sendRequest overload receives the null body.
            client.sendRequest("GET", base + "/hop/6", (byte[]) null, null);
            fail("a sixth redirect was followed");
        } catch (IOException expected) {
            assertEquals("Circular redirection", expected.getMessage());
        }
    }

    @Test
    public void errorStatusKeepsItsBody() throws IOException {
        HttpResponse response = client.sendRequest("GET", base + "/missing", (byte[]) null, null);
        assertEquals(404, response.getStatusCode());
        assertEquals("not here", response.getBodyText());
    }

    @Test
    public void interceptorsRunInOrderAndMayAnswerThemselves() throws IOException {
        final List<String> seen = new ArrayList<>();
        client.addInterceptor((request, chain) -> {
            seen.add("first " + request.getUrl().getPath());
            request.setUrl(new java.net.URL(base + "/hop/0"));
            return chain.proceed(request);
        });
        client.addInterceptor((request, chain) -> {
            seen.add("second " + request.getUrl().getPath());
            if (request.getMethod().equals("DELETE")) {
                HttpResponse own = new HttpResponse();
                own.setStatusCode(418);
                return own;
            }
            return chain.proceed(request);
        });
        assertEquals("GET  null", client.sendRequest("GET", base + "/missing", (byte[]) null, null).getBodyText());
        assertEquals(418, client.sendRequest("DELETE", base + "/missing", (byte[]) null, null).getStatusCode());
        // Each request passes first then second, which shows that interceptors run in the order
        // they were added and that URL changes carry down the chain.
        assertEquals("[first /missing, second /hop/0, first /missing, second /hop/0]", seen.toString());
    }

    @Test
    public void getAsyncCallsBackOnTheMainThreadAndGetAsyncOnWorkerDoesNot() {
        final AtomicReference<Looper> mainLooper = new AtomicReference<>();
        final AtomicReference<Looper> workerLooper = new AtomicReference<>(Looper.getMainLooper());
        final AtomicReference<String> failure = new AtomicReference<>();
        client.getAsync(base + "/hop/0", (response, error) -> mainLooper.set(Looper.myLooper()));
        client.getAsyncOnWorker(base + "/hop/0", (response, error) -> workerLooper.set(Looper.myLooper()));
        client.getAsync("not a url", (response, error) -> failure.set(response + " " + error.getClass().getSimpleName()));
        // await idles the main looper on each round, which lets the callbacks that getAsync posts
        // there run.
        await(() -> mainLooper.get() != null && workerLooper.get() != Looper.getMainLooper() && failure.get() != null);
        assertSame(Looper.getMainLooper(), mainLooper.get());
        assertNotSame(Looper.getMainLooper(), workerLooper.get());
        assertTrue(failure.get(), failure.get().startsWith("null MalformedURL"));
    }
}
