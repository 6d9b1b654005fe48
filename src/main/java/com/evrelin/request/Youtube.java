package com.evrelin.request;

import retrofit.RestAdapter;

/**
 * Holds one shared Retrofit client for the YouTube Data API v3, built when the class loads.
 */
public class Youtube {

  // The setting youtube.api.url points the client at another server, such as a local one.
  public static String API_URL       = System.getProperty("youtube.api.url", "https://www.googleapis.com/youtube/v3/");

  private static final RestAdapter REST_ADAPTER = new RestAdapter.Builder()
      .setEndpoint(Youtube.API_URL)
      .build();

  private static final YoutubeInterface YOUTUBE_INTERFACE
      = Youtube.REST_ADAPTER.create(YoutubeInterface.class);

  public static YoutubeInterface getInstance() {
    return YOUTUBE_INTERFACE;
  }

  private Youtube() {}

}
