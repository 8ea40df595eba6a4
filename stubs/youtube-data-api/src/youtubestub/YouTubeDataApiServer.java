// Stand-in for the YouTube Data API v3 server (a Google service, not reachable here): serves the
// playlists and playlistItems lists that the app asks for, from a playlist data file that is read
// again on each request, and the thumbnails of its folder. Etags are computed from the content, so
// a changed item or playlist gets a new one. Requests without a key are refused (403), and an
// unknown playlist answers 404. It listens on loopback only.
package youtubestub;

import br.com.sellara.standardlibrary.util.StringUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class YouTubeDataApiServer {
    /** The playlist data and thumbnails shipped beside this file. */
    public static final File FOLDER = new File("stubs/youtube-data-api");
    public static final File PLAYLIST_DATA = new File(FOLDER, "playlists.json");
    private static final int MAX_RESULTS_LIMIT = 50;
    private static final int DEFAULT_MAX_RESULTS = 5;

    private final HttpServer server;
    private final File dataFile;

    /**
     * dataFile: {"playlists": {"<id>": [{"videoId", "title", "note", "thumbnail"}, ...]}}, the
     * thumbnail naming a file of thumbnails/.
     */
    public YouTubeDataApiServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/youtube/v3/", this::handleApi);
        server.createContext("/thumbnails/", this::handleThumbnail);
        server.start();
    }

    /** The root URL to give the API client. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handleThumbnail(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(new File(FOLDER, "thumbnails"), name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        }
    }

    /**
     * The part parameter is ignored. Playlist items always carry snippet and contentDetails, and a
     * playlist carries only kind, etag and id, whereas the API requires part and returns only the
     * parts named.
     */
    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String resource = exchange.getRequestURI().getPath().substring("/youtube/v3/".length());
        // Any non-empty key is accepted, whereas the API checks that the key is valid.
        if (query.get("key") == null || query.get("key").isEmpty()) {
            sendError(exchange, 403, "The request is missing a valid API key.");
            return;
        }

        JsonObject playlists = readData().getAsJsonObject("playlists");
        String playlistId = resource.equals("playlists") ? query.get("id") : query.get("playlistId");
        JsonArray items = playlistId == null ? null : playlists.getAsJsonArray(playlistId);
        if (!resource.equals("playlists") && !resource.equals("playlistItems")) {
            sendError(exchange, 404, "Unknown resource " + resource);
        } else if (items == null) {
            // For the playlists resource an unknown id gets 404 here, while the API answers with
            // an empty items list.
            sendError(exchange, 404, "The playlist identified with the request's playlist parameter cannot be found.");
        } else if (resource.equals("playlists")) {
            sendJson(exchange, playlistsResponse(playlistId, items));
        } else {
            sendJson(exchange, playlistItemsResponse(exchange, playlistId, items, query));
        }
    }

    private JsonObject playlistsResponse(String playlistId, JsonArray items) {
        StringBuilder content = new StringBuilder(playlistId);
        for (JsonElement item : items) {
            content.append('|').append(itemEtag(item.getAsJsonObject(), 0));
        }
        JsonObject playlist = new JsonObject();
        playlist.addProperty("kind", "youtube#playlist");
        playlist.addProperty("etag", StringUtil.md5(content.toString()));
        playlist.addProperty("id", playlistId);
        JsonArray list = new JsonArray();
        list.add(playlist);
        JsonObject response = new JsonObject();
        response.addProperty("kind", "youtube#playlistListResponse");
        response.add("items", list);
        return response;
    }

    private JsonObject playlistItemsResponse(HttpExchange exchange, String playlistId, JsonArray items,
            Map<String, String> query) {
        String videoId = query.get("videoId");
        JsonArray matching = new JsonArray();
        for (int position = 0; position < items.size(); position++) {
            JsonObject item = items.get(position).getAsJsonObject();
            if (videoId == null || videoId.equals(item.get("videoId").getAsString())) {
                matching.add(toPlaylistItem(exchange, playlistId, item, position));
            }
        }

        // A maxResults above 50 is cut to 50 here, whereas the API accepts values only from 0 to
        // 50.
        int maxResults = query.containsKey("maxResults")
                ? Math.min(Integer.parseInt(query.get("maxResults")), MAX_RESULTS_LIMIT) : DEFAULT_MAX_RESULTS;
        String pageToken = query.get("pageToken");
        // A page token here is the decimal offset of the page's first item: with 5 per page, the
        // second page's token is "5". The API's tokens are opaque strings, and it also returns a
        // prevPageToken, which this server never sends.
        int offset = pageToken == null || pageToken.isEmpty() ? 0 : Integer.parseInt(pageToken);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(offset + maxResults, matching.size()); i++) {
            page.add(matching.get(i));
        }

        JsonObject response = new JsonObject();
        response.addProperty("kind", "youtube#playlistItemListResponse");
        response.add("items", page);
        if (offset + maxResults < matching.size()) {
            response.addProperty("nextPageToken", String.valueOf(offset + maxResults));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", matching.size());
        pageInfo.addProperty("resultsPerPage", maxResults);
        response.add("pageInfo", pageInfo);
        return response;
    }

    private JsonObject toPlaylistItem(HttpExchange exchange, String playlistId, JsonObject item, int position) {
        String thumbnailUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/thumbnails/"
                + item.get("thumbnail").getAsString();
        JsonObject thumbnails = new JsonObject();
        thumbnails.add("default", thumbnail(thumbnailUrl, 120, 90));
        thumbnails.add("medium", thumbnail(thumbnailUrl, 320, 180));

        JsonObject snippet = new JsonObject();
        snippet.addProperty("playlistId", playlistId);
        snippet.addProperty("position", position);
        snippet.addProperty("title", item.get("title").getAsString());
        snippet.add("thumbnails", thumbnails);

        JsonObject contentDetails = new JsonObject();
        contentDetails.addProperty("videoId", item.get("videoId").getAsString());
        if (item.has("note")) {
            contentDetails.addProperty("note", item.get("note").getAsString());
        }

        JsonObject playlistItem = new JsonObject();
        playlistItem.addProperty("kind", "youtube#playlistItem");
        playlistItem.addProperty("etag", itemEtag(item, position));
        playlistItem.addProperty("id", StringUtil.md5(playlistId + item.get("videoId").getAsString()));
        playlistItem.add("snippet", snippet);
        playlistItem.add("contentDetails", contentDetails);
        return playlistItem;
    }

    private static JsonObject thumbnail(String url, int width, int height) {
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", url);
        thumbnail.addProperty("width", width);
        thumbnail.addProperty("height", height);
        return thumbnail;
    }

    private static String itemEtag(JsonObject item, int position) {
        return StringUtil.md5(item.toString() + "@" + position);
    }

    private JsonObject readData() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject response = new JsonObject();
        response.add("error", error);
        send(exchange, code, "application/json; charset=UTF-8", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange exchange, JsonObject response) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
