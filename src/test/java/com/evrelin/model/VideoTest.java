/*
 * Checks Video's French age label and its view-count grouping, building each Video from a
 * timestamp string set a chosen number of days before now.
 */
package com.evrelin.model;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class VideoTest {

  private static Video publishedDaysAgo(long days) {
    // two hours more, so that the whole days are exact
    Date date = new Date(System.currentTimeMillis() - (days * 24 + 2) * 3600 * 1000);
    return new Video("id", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.FRENCH).format(date), "t", "", "", "0");
  }

  @Test
  public void theAgeIsInDaysWeeksMonthsThenYears() {
    // Pairs by index: 7 days gives one week, 45 one month, 400 one year.
    long[] days = {0, 1, 3, 7, 20, 45, 400, 800};
    String[] shown = {"Il y a 0 jours", "Il y a 1 jour", "Il y a 3 jours", "Il y a 1 semaine", "Il y a 2 semaines",
        "Il y a 1 mois", "Il y a 1 an", "Il y a 2 ans"};
    for (int i = 0; i < days.length; i++) {
      assertEquals(shown[i], publishedDaysAgo(days[i]).getDate());
    }
    // An empty publication date shows as "--".
    assertEquals("--", new Video("id", "", "t", "", "", "0").getDate());
  }

  @Test
  public void viewCountsAreGroupedByThreeWithSpaces() {
    assertEquals("1 234 567", new Video("id", "", "t", "", "", "1234567").getViewCount());
    assertEquals("0", new Video("id", "", "t", "", "", "").getViewCount());
  }
}
