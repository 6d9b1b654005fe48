/*
 * Every call parses the JSON text anew and walks it key by key. A caller pulling several values
 * from one answer therefore pays a full parse for each.
 */
package com.evrelin.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Reads values out of a JSON text by a dotted path of object keys, such as
 * "snippet.thumbnails.medium.url".
 */
public class Gsons {

  /**
   * The elements of the array at path; each prints as its JSON text.
   */
  public static ArrayList<JsonElement> asArrayList(String json, String path) {
    ArrayList<JsonElement> list = new ArrayList<JsonElement>();
    // The path must name an array; an absent path (null from get) or any other value makes this
    // throw.
    for (JsonElement element : get(json, path).getAsJsonArray()) {
      list.add(element);
    }
    return list;
  }

  /**
   * A JSON string as its plain text, other values as their JSON text, null when the path is
   * absent.
   */
  public static String asString(String json, String path) {
    JsonElement element = get(json, path);
    if (element == null || element.isJsonNull()) {
      return null;
    }
    return element.isJsonPrimitive() ? element.getAsString() : element.toString();
  }

  private static JsonElement get(String json, String path) {
    JsonElement element = new JsonParser().parse(json);
    // Example: "a.b" on {"a":{"b":3}} steps to {"b":3}, then to 3. On {"a":3}, the second key
    // meets a non-object and gives null.
    for (String key : path.split("\\.")) {
      if (element == null || !element.isJsonObject()) {
        return null;
      }
      // A missing key yields null, which ends the walk at the next key or is returned after the
      // last.
      element = ((JsonObject) element).get(key);
    }
    return element;
  }

  private Gsons() {}

}
