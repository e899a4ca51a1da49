package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ad server (an ad service), on 127.0.0.1 at a free port. It answers GET /ad
 * for the units it was given with an ad of the size asked (a banner page, or for a video unit a
 * page with a video), with trackers that point back at it; it serves the ads' resources under
 * /res/ and records every tracker hit under /track/.
 */
public final class AdServer {

    private final HttpServer server;

    private final Map<String, JSONObject> units = new ConcurrentHashMap<String, JSONObject>();

    private final List<String> adRequests = new CopyOnWriteArrayList<String>();

    private final List<String> trackerHits = new CopyOnWriteArrayList<String>();

    public AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/ad", exchange -> answerAd(exchange));
        server.createContext("/res/", exchange -> answerResource(exchange));
        server.createContext("/track/", exchange -> {
            trackerHits.add(exchange.getRequestURI().toString());
            send(exchange, 204, null, null);
        });
        server.start();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * A unit the server has ads for; refreshSeconds is the banner's refresh interval (0: none).
     */
    public void addUnit(String unitId, boolean video, int refreshSeconds) {
        try {
            units.put(unitId, new JSONObject().put("video", video).put("refresh", refreshSeconds));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The query of each ad request, in order.
     */
    public List<String> getAdRequests() {
        return new ArrayList<String>(adRequests);
    }

    /**
     * Each tracker hit as path and query, in order.
     */
    public List<String> getTrackerHits() {
        return new ArrayList<String>(trackerHits);
    }

    public void stop() {
        server.stop(0);
    }

    private void answerAd(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        adRequests.add(query);
        Map<String, String> params = parse(query);
        String unitId = params.get("unit_id");
        JSONObject unit = unitId == null ? null : units.get(unitId);
        if (unit == null || !params.containsKey("width") || !params.containsKey("height")) {
            send(exchange, 404, "application/json", "{\"error\":\"no ad for this unit\"}");
            return;
        }
        try {
            send(exchange, 200, "application/json", new JSONObject().put("ad",
                    buildAd(unitId, unit, params.get("width"), params.get("height"))).toString());
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    private JSONObject buildAd(String unitId, JSONObject unit, String width, String height) throws JSONException {
        String base = getEndpoint();
        String unitParam = "unit=" + unitId;
        String style = base + "/res/" + unitId + ".css";
        String close = "<a id=\"close\" onclick=\"adtalos.dispatch('close', '')\">Close</a>";
        JSONObject ad = new JSONObject();
        ad.put("resources", new JSONArray().put(style));
        ad.put("impression_trackers", new JSONArray().put(base + "/track/impression?" + unitParam
                + "&w={xy_sdk_width}&h={xy_sdk_height}"));
        ad.put("click_trackers", new JSONArray().put(base + "/track/click?" + unitParam
                + "&x={xy_sdk_click_down_x}&y={xy_sdk_click_down_y}"));
        String body;
        if (unit.getBoolean("video")) {
            String video = base + "/res/" + unitId + ".mp4";
            ad.put("preloads", new JSONArray().put(video));
            ad.put("video_play_begin_trackers", new JSONArray().put(base + "/track/video_begin?" + unitParam));
            ad.put("video_play_break_trackers", new JSONArray().put(base + "/track/video_break?" + unitParam
                    + "&t={xy_sdk_video_time}"));
            ad.put("video_play_ended_trackers", new JSONArray().put(base + "/track/video_end?" + unitParam
                    + "&t={xy_sdk_video_time}"));
            body = "<video src=\"" + video + "\" autoplay playsinline width=\"" + width + "\"></video>";
        } else {
            ad.put("refresh_interval", unit.getInt("refresh"));
            body = "<a href=\"" + base + "/landing?" + unitParam + "\"><div class=\"ad\">Ad " + unitId + " "
                    + width + "x" + height + "</div></a>";
        }
        ad.put("html", "<html><head><link rel=\"stylesheet\" href=\"" + style + "\"></head><body>" + body
                + close + "</body></html>");
        return ad;
    }

    private void answerResource(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/res/".length());
        String unitId = name.substring(0, Math.max(name.lastIndexOf('.'), 0));
        if (!units.containsKey(unitId)) {
            send(exchange, 404, "text/plain", "no such resource");
        } else if (name.endsWith(".css")) {
            send(exchange, 200, "text/css", ".ad { background: #3060c0; color: #ffffff; height: 100%; }"
                    + " #close { position: absolute; top: 0; right: 0; background: #000000; color: #ffffff; }");
        } else {
            // the video's bytes: a stand-in has no real video to send
            send(exchange, 200, "video/mp4", "video for " + unitId);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
