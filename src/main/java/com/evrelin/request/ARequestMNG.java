/*
 * Describes one HTTP request and, once it is sent, its result: the target URL, the method, the
 * form fields, and the response status, text and bytes. setValue collects the fields, and
 * getInLineValues turns them into one encoded string. setResponse stores the outcome.
 * getJSONObject, isJSONValid and JSONError then read the body as JSON.
 */
package com.evrelin.request;

import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

public class ARequestMNG {

  public String serverUrl;

  /**
   * Only "get", in any letter case, counts as GET; anything else, null included, is sent as POST.
   */
  public String type;

  public int statusCode;

  public String strResponse;

  public byte[] byteResponse;

  public String error;

  public boolean secure = false;

  public boolean encodeToJSON = false;

  HashMap<String, String> values;

  /**
   * Leaves serverUrl and type null, so isGET returns false.
   */
  public ARequestMNG() {
    this.values = new HashMap<String, String>();
  }

  public ARequestMNG(String urlMethod) {
    serverUrl = urlMethod;
    type = "POST";
    this.values = new HashMap<String, String>();
  }

  public ARequestMNG(String urlMethod, String type) {
    serverUrl = urlMethod;
    this.type = type;
    this.values = new HashMap<String, String>();
  }

  public void setValue(String field, String value) {
    values.put(field, value);
  }

  public String getValue(String field) {
    if (this.values.containsKey(field)) {
      return this.values.get(field);
    } else {
      return null;
    }
  }

  public void setResponse(byte[] data, int status) {
    this.statusCode = status;
    // Decodes with the platform default charset. Null data leaves both responses null, so isValid
    // is false.
    strResponse = data != null ? new String(data) : null;
    byteResponse = data;
  }

  void STATE__________________() {
  }

  public boolean isGET() {
    return (type != null && type.toLowerCase().contentEquals("get"));
  }

  public boolean isValid() {
    // Only status 200 counts; a 201 or 204 response is not valid.
    return strResponse != null && statusCode == 200;
  }

  public int JSONError() {
    JSONObject jso = getJSONObject();
    if (jso != null) {
      try {
        if (jso.has("error")) {
          // The "0" prefix turns an error of 12 into "012", which parses to 12. A non-numeric
          // value throws, is caught, and gives -1, as do a missing key and a missing JSON body.
          String error = "0" + jso.get("error");
          return Integer.parseInt(error);
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return -1;
  }

  public boolean isJSONValid() {
    return isJSONValid(getJSONObject());
  }

  public static boolean isJSONValid(JSONObject jso) {
    if (jso != null) {
      try {
        // Checks "error" first, then "reponse", then "message". When "error" is present with any
        // value other than 0, the result is false without looking at the other keys.
        if (jso.has("error")) {
          if (("" + jso.get("error")).contentEquals("0")) {
            return true;
          }
        } else if (jso.has("reponse")) {
          // A "reponse" value that is not a String throws ClassCastException, which is caught, and
          // the result is false.
          String reponse = ((String)jso.get("reponse")).toLowerCase();
          if (reponse.contentEquals("ok")) {
            return true;
          }
        } else if (jso.has("message")) {
          return true;
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  void GET_VALUES_____________() {
  }

  public void printValues() {

    if (values.size() > 0) {
      Set<Entry<String, String>> set = values.entrySet();
      Iterator<Entry<String, String>> i = set.iterator();
      while (i.hasNext()) {
        Map.Entry<String, String> me = i.next();
        Log.d("Values : ", "[" + me.getKey() + "]" + me.getValue());
      }
    }
  }

  /**
   * Joins key=value pairs with & in HashMap order, each value URL-encoded in UTF-8, so that "a b&c"
   * is written as key=a%20b%26c. This string is the GET query and the POST body.
   */
  public String getInLineValues() {
    String params = "";
    if (this.values != null && this.values.size() > 0) {
      Set<Entry<String, String>> set = this.values.entrySet();
      Iterator<Entry<String, String>> i = set.iterator();

      while (i.hasNext()) {
        Map.Entry<String, String> me = i.next();
        if (params.length() != 0) {
          params += "&";
        }

        params += me.getKey() + "=" + Uri.encode(me.getValue());
      }
    }

    return params;
  }

  public String getCompleteUrl() {
    String url = serverUrl;
    if (isGET()) {
      // The "?" is added even when there are no fields.
      url += "?" + getInLineValues();
    }
    return url;
  }

  /**
   * Last parse result. It is not cleared before a new parse, so a later call whose parse fails
   * returns the earlier object.
   */
  JSONObject jso;

  public JSONObject getJSONObject() {
    // Needs a 200 status and a non-empty body; otherwise returns jso as it already stands, which
    // is null if nothing was ever parsed.
    if (isValid() && strResponse.length() > 0) {
      try {
        jso = new JSONObject(strResponse);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (jso == null) {
        try {// Bypass JSON MAL Formated
          Log.w("", "ByPass JSON Malformated");
          Log.w("", "Res:" + strResponse);
          // Drops everything before the first '{' and stores the trimmed text back in strResponse.
          // With no '{', indexOf gives -1, substring throws, and the exception is caught.
          strResponse = strResponse.substring(strResponse.indexOf("{"));
          jso = new JSONObject(strResponse);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return jso;
  }

}
