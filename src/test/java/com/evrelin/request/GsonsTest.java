/*
 * Checks that Gsons reads a value by dotted key path from a JSON string, and that array elements
 * turn back into JSON text that can be read again.
 */
package com.evrelin.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

public class GsonsTest {

  private static final String VIDEO = "{\"id\":\"a1\",\"snippet\":{\"title\":\"Un \\\"titre\\\"\",\"thumbnails\":{\"medium\":{\"url\":\"http://x/m.jpg\"}}},\"statistics\":{\"viewCount\":\"12\"}}";

  @Test
  public void aDottedPathGivesThePlainValueOrNullWhenAbsent() {
    assertEquals("a1", Gsons.asString(VIDEO, "id"));
    assertEquals("Un \"titre\"", Gsons.asString(VIDEO, "snippet.title"));
    assertEquals("http://x/m.jpg", Gsons.asString(VIDEO, "snippet.thumbnails.medium.url"));
    assertNull(Gsons.asString(VIDEO, "snippet.thumbnails.standard.url"));
    // title is a string, so a path going on past it gives null just as an absent key does.
    assertNull(Gsons.asString(VIDEO, "snippet.title.url"));
  }

  @Test
  public void arrayElementsPrintAsTheirJson() {
    ArrayList items = Gsons.asArrayList("{\"items\":[" + VIDEO + ",{\"id\":\"b2\"}]}", "items");
    assertEquals(2, items.size());
    // Both items.get(0) + "" and toString give the element's JSON text, which asString parses
    // again.
    assertEquals("12", Gsons.asString(items.get(0) + "", "statistics.viewCount"));
    assertEquals("b2", Gsons.asString(items.get(1).toString(), "id"));
  }
}
