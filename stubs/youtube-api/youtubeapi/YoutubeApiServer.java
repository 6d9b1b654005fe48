/*
 * Stands in for the YouTube Data API v3, which these machines can't reach: the two calls the app
 * makes (playlistItems, videos) answered from a JSON data file, on a loopback port. The file is
 * stubs/youtube-api/videos.json, or the one the system property youtube.stub.data names: each
 * playlist id maps to its videos (id, title, publishedAt, viewCount, and "standard": false for a
 * video without a standard thumbnail). Thumbnails are a placeholder image served here.
 */
package youtubeapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class YoutubeApiServer {

  private static final String BASE_PATH = "/youtube/v3";

  private static final int MAX_RESULTS_LIMIT = 50;

  private final HttpServer server;

  private final JsonObject playlists;

  private final Map<String, JsonObject> videos = new HashMap<String, JsonObject>();

  private final byte[] thumbnail;

  public YoutubeApiServer() throws IOException {
    String data = System.getProperty("youtube.stub.data", "stubs/youtube-api/videos.json");
    playlists = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8)).getAsJsonObject();
    for (Map.Entry<String, JsonElement> playlist : playlists.entrySet()) {
      for (JsonElement video : playlist.getValue().getAsJsonArray()) {
        videos.put(video.getAsJsonObject().get("id").getAsString(), video.getAsJsonObject());
      }
    }
    thumbnail = Files.readAllBytes(Paths.get("stubs/youtube-api/thumbnail.png"));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext(BASE_PATH + "/playlistItems", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        playlistItems(exchange);
      }
    });
    server.createContext(BASE_PATH + "/videos", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        videos(exchange);
      }
    });
    server.createContext("/thumbnails/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        // Every thumbnail URL gives this same image, where the YouTube Data API serves each
        // video's own.
        send(exchange, 200, thumbnail);
      }
    });
    server.start();
  }

  /**
   * The API's base URL, as the app's youtube.api.url setting takes it.
   */
  public String url() {
    return "http://" + address() + BASE_PATH + "/";
  }

  private String address() {
    return server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
  }

  /**
   * One page of the playlist's video ids; pageToken is the index of the page's first item.
   */
  private void playlistItems(HttpExchange exchange) throws IOException {
    // Only key, playlistId, pageToken and maxResults are read; part, which the YouTube Data API
    // requires on this call, is ignored, as are all other parameters.
    Map<String, String> query = query(exchange);
    if (!hasKey(exchange, query)) {
      return;
    }
    JsonElement playlist = query.get("playlistId") != null ? playlists.get(query.get("playlistId")) : null;
    if (playlist == null) {
      error(exchange, 404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
      return;
    }
    JsonArray all = playlist.getAsJsonArray();
    int start;
    int maxResults;
    try {
      start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
      maxResults = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
    } catch (NumberFormatException e) {
      error(exchange, 400, "invalidParameter", "Invalid pageToken or maxResults.");
      return;
    }
    if (start < 0 || start > all.size() || maxResults < 0 || maxResults > MAX_RESULTS_LIMIT) {
      error(exchange, 400, "invalidParameter", "Invalid pageToken or maxResults.");
      return;
    }
    int end = Math.min(all.size(), start + maxResults);
    JsonArray items = new JsonArray();
    for (int i = start; i < end; i++) {
      // Each item holds only snippet.resourceId.videoId, where the API's playlist items also carry
      // the title, position and other snippet fields.
      JsonObject resourceId = new JsonObject();
      resourceId.addProperty("videoId", all.get(i).getAsJsonObject().get("id").getAsString());
      JsonObject snippet = new JsonObject();
      snippet.add("resourceId", resourceId);
      JsonObject item = new JsonObject();
      item.add("snippet", snippet);
      items.add(item);
    }
    // The response has no kind, etag or pageInfo, which the API's responses include.
    JsonObject response = new JsonObject();
    response.add("items", items);
    if (end < all.size()) {
      response.addProperty("nextPageToken", String.valueOf(end));
    }
    json(exchange, 200, response);
  }

  /**
   * The snippet and statistics of each known id of the comma-separated id list, in its order.
   */
  private void videos(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    if (!hasKey(exchange, query)) {
      return;
    }
    JsonArray items = new JsonArray();
    for (String id : (query.containsKey("id") ? query.get("id") : "").split(",")) {
      JsonObject video = videos.get(id);
      if (video == null) {
        continue;
      }
      // Only medium and standard thumbnails are listed, while the API can also give default, high
      // and maxres.
      JsonObject thumbnails = new JsonObject();
      thumbnails.add("medium", thumbnail(id, "mqdefault"));
      if (!video.has("standard") || video.get("standard").getAsBoolean()) {
        thumbnails.add("standard", thumbnail(id, "sddefault"));
      }
      JsonObject snippet = new JsonObject();
      snippet.add("publishedAt", video.get("publishedAt"));
      snippet.add("title", video.get("title"));
      snippet.add("thumbnails", thumbnails);
      JsonObject statistics = new JsonObject();
      statistics.add("viewCount", video.get("viewCount"));
      JsonObject item = new JsonObject();
      item.addProperty("id", id);
      item.add("snippet", snippet);
      item.add("statistics", statistics);
      items.add(item);
    }
    JsonObject response = new JsonObject();
    response.add("items", items);
    json(exchange, 200, response);
  }

  private JsonObject thumbnail(String id, String name) {
    JsonObject thumbnail = new JsonObject();
    thumbnail.addProperty("url", "http://" + address() + "/thumbnails/" + id + "/" + name + ".png");
    return thumbnail;
  }

  private boolean hasKey(HttpExchange exchange, Map<String, String> query) throws IOException {
    // Any non-empty key passes, while the API rejects a key it does not recognise.
    if (query.get("key") == null || query.get("key").isEmpty()) {
      error(exchange, 403, "forbidden", "The request is missing a valid API key.");
      return false;
    }
    return true;
  }

  private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
    Map<String, String> query = new HashMap<String, String>();
    String raw = exchange.getRequestURI().getRawQuery();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        int equals = pair.indexOf('=');
        if (equals > 0) {
          query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
      }
    }
    return query;
  }

  private static void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
    JsonObject reasonObject = new JsonObject();
    reasonObject.addProperty("reason", reason);
    reasonObject.addProperty("message", message);
    JsonArray errors = new JsonArray();
    errors.add(reasonObject);
    JsonObject error = new JsonObject();
    error.addProperty("code", code);
    error.addProperty("message", message);
    error.add("errors", errors);
    JsonObject response = new JsonObject();
    response.add("error", error);
    json(exchange, code, response);
  }

  private static void json(HttpExchange exchange, int code, JsonObject response) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    send(exchange, code, response.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
    exchange.sendResponseHeaders(code, body.length);
    OutputStream os = exchange.getResponseBody();
    os.write(body);
    os.close();
  }

}
