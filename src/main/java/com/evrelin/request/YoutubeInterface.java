/*
 * Retrofit declaration of two YouTube Data API v3 calls, each handing the raw JSON response to an
 * asynchronous Callback. The constants name the query parameters and the JSON keys read from the
 * responses, and Youtube.getInstance supplies the implementation.
 */
package com.evrelin.request;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.EncodedQuery;
import retrofit.http.GET;

public interface YoutubeInterface {

  /**
   * Query parameter names; the annotations below spell the same literals instead of using these
   * constants.
   */
  public static String PAGE_TOKEN   = "pageToken";

  public static String PART         = "part";

  public static String KEY          = "key";

  public static String MAX_RESULTS  = "maxResults";

  public static String PLAYLIST_ID  = "playlistId";

  public static String FIELDS       = "fields";

  public static String ID           = "id";

  // video Informations :
  public static String ITEMS        = "items";

  public static String VIDEO_ID     = "videoId";

  public static String PUBLISHED_AT = "publishedAt";

  public static String TITLE        = "title";

  public static String THUMBNAILS   = "thumbnails";

  public static String MEDIUM       = "medium";

  public static String URL          = "url";

  public static String STANDARD     = "standard";

  public static String SNIPPET      = "snippet";

  public static String RESOURCE_ID  = "resourceId";

  /**
   * Response key holding the token of the next page, which is passed back as pageToken to
   * getVideoContents.
   */
  public static String NEXT_PAGE_TOKEN   = "nextPageToken";

  public static String STATISTICS   = "statistics";

  public static String VIEW_COUNT   = "viewCount";

  @GET("/videos")
  void getVideoStatistics(@EncodedQuery("key") String keyApi, @EncodedQuery("maxResults") String maxResult, @EncodedQuery("part") String part, @EncodedQuery("fields") String fields, @EncodedQuery("id") String id, Callback<JsonObject> callback);

  /**
   * Retrofit omits a query parameter whose value is null, so a null pageToken asks for the first
   * page.
   */
  @GET("/playlistItems")
  void getVideoContents(@EncodedQuery("playlistId") String playlistId, @EncodedQuery("key") String keyApi, @EncodedQuery("maxResults") String maxResult, @EncodedQuery("part") String part, @EncodedQuery("fields") String fields, @EncodedQuery("pageToken") String pageToken, Callback<JsonObject> callback);

}
