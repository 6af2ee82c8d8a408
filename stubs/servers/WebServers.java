/*
 * Stand-in for three outside web servers that can't be had here: the maker's upload server
 * (AppUrls.uploadUrl, where FeedbackSender posts the packed logs), the maker's statistics
 * collector (AppUrls.submitTextUrl, where StatisticsAgent posts events and crash reports) and
 * Google's Places web API (NearbyPlacesApi.placesUrl, nearby and text search). One small HTTP
 * server on 127.0.0.1, in plain Java:
 * - /upload keeps the posted file under its file name in uploads/ of the given folder and answers
 *   {"status":1,"servfile":"<that name>"}; the upload token is not verified (its salt is the maker's);
 * - /submitText keeps each posted event as one line in events.txt of the given folder and in the
 *   log under the tag WebServers, and answers "ok";
 * - /place/nearbysearch/json and /place/textsearch/json answer from places.tsv beside this file
 *   (name, address, latitude, longitude): nearby, the places within radius metres of location,
 *   nearest first; text, the places whose name or address holds each word of the query;
 *   ZERO_RESULTS when none.
 */
package servers;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class WebServers {

    public static final String TAG = "WebServers";

    private static HttpServer server;

    /** Where uploads and events are kept. */
    private static volatile File folder;

    private WebServers() {
    }

    /** Starts the server once; later calls only change the folder. Returns its address, http://127.0.0.1:port. */
    public static synchronized String start(File keepIn) throws IOException {
        folder = keepIn;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/upload", WebServers::upload);
            server.createContext("/submitText", WebServers::collect);
            server.createContext("/place/", WebServers::places);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void upload(HttpExchange exchange) throws IOException {
        // multipart/form-data;boundary=...: the part with a file name is the file
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String answer = "{\"status\":0}";
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headersEnd < 0 || nameAt < 0 || nameAt > headersEnd) {
                continue;
            }
            String name = new File(part.substring(nameAt + 10, part.indexOf('"', nameAt + 10))).getName();
            // the file's bytes end before the line break that precedes the next boundary
            String content = part.substring(headersEnd + 4, part.lastIndexOf("\r\n"));
            File uploads = new File(folder, "uploads");
            uploads.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(uploads, name))) {
                out.write(content.getBytes(StandardCharsets.ISO_8859_1));
            }
            answer = "{\"status\":1,\"servfile\":" + JSONObject.quote(name) + "}";
        }
        answer(exchange, answer);
    }

    private static void collect(HttpExchange exchange) throws IOException {
        String event = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)
                .replace("\r", "").replace("\n", "\\n");
        synchronized (WebServers.class) {
            folder.mkdirs();
            try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, "events.txt"), true),
                    StandardCharsets.UTF_8)) {
                out.write(event + "\n");
            }
        }
        Log.i(TAG, event);
        answer(exchange, "ok");
    }

    private static void places(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        boolean nearby = exchange.getRequestURI().getPath().endsWith("/nearbysearch/json");
        String[] at = String.valueOf(query.get("location")).split(",");
        List<Place> found = new ArrayList<>();
        // The key parameter is never read, so no request is refused; the Places API answers
        // REQUEST_DENIED without a valid key.
        for (Place place : readPlaces()) {
            if (nearby) {
                place.distance = distance(Double.parseDouble(at[0]), Double.parseDouble(at[1]), place.lat, place.lng);
                if (place.distance <= Double.parseDouble(query.get("radius"))) {
                    found.add(place);
                }
            } else if (holdsWords(place, String.valueOf(query.get("query")))) {
                found.add(place);
            }
        }
        // Results come nearest first. Text search keeps file order, since its distance stays 0 and
        // List.sort is stable. The Places API ranks nearby search by prominence unless
        // rankby=distance, and text search by relevance.
        found.sort((a, b) -> Double.compare(a.distance, b.distance));
        try {
            JSONArray results = new JSONArray();
            for (Place place : found) {
                // id is the place's position among the lines of places.tsv that were kept; the
                // Places API gives each place a place_id string instead.
                results.put(new JSONObject().put("name", place.name).put(nearby ? "vicinity" : "formatted_address", place.address)
                        .put("id", place.id).put("geometry", new JSONObject().put("location",
                                new JSONObject().put("lat", place.lat).put("lng", place.lng))));
            }
            // All matches come in one answer with an empty next_page_token; the Places API returns
            // at most 20 a page and leaves the token out on the last page.
            answer(exchange, new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK")
                    .put("next_page_token", "").put("results", results).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static boolean holdsWords(Place place, String query) {
        String text = (place.name + " " + place.address).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** Metres between two points on the earth (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static final class Place {
        String id;
        String name;
        String address;
        double lat;
        double lng;
        double distance;
    }

    /** places.tsv: one place a line, name, address, latitude and longitude split by tabs. */
    private static List<Place> readPlaces() throws IOException {
        List<Place> places = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WebServers.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] fields = line.split("\t");
                if (fields.length < 4) {
                    continue;
                }
                Place place = new Place();
                place.id = String.valueOf(places.size() + 1);
                place.name = fields[0];
                place.address = fields[1];
                place.lat = Double.parseDouble(fields[2]);
                place.lng = Double.parseDouble(fields[3]);
                places.add(place);
            }
        }
        return places;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
