package standin;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's ops server (a game's server), on 127.0.0.1 at a free port. It answers
 * /OpsServ/query.do with the online parameters a run hands it, and serves the files a run puts
 * in it (the icon ads' pictures). The game's own addresses stay: the RequestQueue it offers sends
 * https://ops.example and https://foreign.ops.example here.
 */
public final class OpsServer {

    private static final String[] OPS_ADDRESSES = {"https://foreign.ops.example", "https://ops.example"};

    private final HttpServer server;

    private final Map<String, String> params = new ConcurrentHashMap<String, String>();

    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    private final List<String> queries = new CopyOnWriteArrayList<String>();

    public OpsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/OpsServ/query.do", exchange -> answerQuery(exchange));
        server.createContext("/files/", exchange -> {
            byte[] file = files.get(exchange.getRequestURI().getPath());
            send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
        server.start();
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Serves the bytes at getAddress() + "/files/" + name, and returns that URL.
     */
    public String putFile(String name, byte[] bytes) {
        files.put("/files/" + name, bytes);
        return getAddress() + "/files/" + name;
    }

    /**
     * The decoded ENCODE_DATA of each query, in order.
     */
    public List<String> getQueries() {
        return new ArrayList<String>(queries);
    }

    /**
     * A RequestQueue that sends the ops server's addresses to this stand-in.
     */
    public RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                for (String address : OPS_ADDRESSES) {
                    if (url.startsWith(address)) {
                        return getAddress() + url.substring(address.length());
                    }
                }
                return url;
            }
        }));
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private void answerQuery(HttpExchange exchange) throws IOException {
        String data = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("ENCODE_DATA=")) {
                data = URLDecoder.decode(pair.substring("ENCODE_DATA=".length()), "UTF-8");
            }
        }
        JSONObject answer = new JSONObject();
        try {
            String text = new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
            new JSONParser().parse(text);
            queries.add(text);
            JSONObject contents = new JSONObject();
            contents.putAll(params);
            answer.put("code", 0);
            answer.put("opsContents", contents);
        } catch (Exception e) {
            answer.put("code", 1);
            answer.put("msg", "bad query: " + e);
        }
        send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
