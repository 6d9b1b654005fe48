/*
 * Holds one video's data from the API and parses its publication time once, in the constructor.
 * That parsed time sorts videos newest first and builds a French relative age label. The view
 * count is stored as text and formatted with space-separated thousands only when it is read.
 */
package com.evrelin.model;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Video implements Comparable<Video> {

  private String videoId;

  private String publishedAt;

  private String title;

  private String thumbnailMediumUrl;

  private String thumbnailStandardUrl;

  private String viewCount;

  /**
   * Parsed publication time, or null when publishedAt could not be parsed; getTimemillis and
   * getDate both rely on it.
   */
  private Date videoDate;

  public Video(String videoId, String publishedAt, String title, String thumbnailMediumUrl, String thumbnailStandardUrl, String viewCount) {
    this.videoId = videoId;
    this.publishedAt = publishedAt;
    this.title = title;
    this.thumbnailMediumUrl = thumbnailMediumUrl;
    this.thumbnailStandardUrl = thumbnailStandardUrl;
    this.viewCount = viewCount;
    // getVideoDate also rewrites publishedAt, replacing each 'T' with a space.
    this.videoDate = getVideoDate();
  }

  public String getVideoId() {
    return videoId;
  }

  public String getTitle() {
    return title;
  }

  public String getThumbnailMediumUrl() {
    return thumbnailMediumUrl;
  }

  public String getThumbnailStandardUrl() {
    return thumbnailStandardUrl;
  }

  public String getViewCount() {
    DecimalFormat f = (DecimalFormat)NumberFormat.getInstance(Locale.US);
    DecimalFormatSymbols s = f.getDecimalFormatSymbols();
    s.setGroupingSeparator(' ');
    f.setDecimalFormatSymbols(s);
    // The "0" prefix lets an empty count parse as 0. Example: "1234567" becomes "01234567", which
    // is formatted as "1 234 567".
    return f.format(Long.valueOf("0" + viewCount));
  }

  public Date getVideoDate() {
    // The pattern matches an ISO timestamp once its 'T' is replaced. parse(String) stops after the
    // seconds and ignores any trailing fraction or zone, and it reads the time in the device's
    // default time zone.
    final DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
    Date videoDate = null;
    try {
      publishedAt = publishedAt.replace('T', ' ');
      videoDate = sdf.parse(this.publishedAt);
    } catch (final ParseException e) {
      e.printStackTrace();
    }
    return videoDate;
  }

  public long getTimemillis() {
    // An unparsed date counts as the oldest.
    return this.videoDate != null ? this.videoDate.getTime() : 0;
  }

  public String getDate() {
    final Calendar endDate = Calendar.getInstance();
    final Date today_date = endDate.getTime();
    String show_date = "Il y a 1 jour";
    if (this.videoDate != null) {
      final long start = this.videoDate.getTime();
      final long end = today_date.getTime();
      // Counts whole elapsed days, truncated. Under 24 h gives 0 and falls into the diff < 7
      // branch. 45 days gives 45 / 30 = 1 month, and 400 days gives 400 / 360 = 1 year.
      final long diff = (end - start) / (1000 * 60 * 60 * 24);
      if (diff == 1) {
        show_date = "Il y a " + diff + " jour";
      } else if (diff < 7) {
        show_date = "Il y a " + diff + " jours";
      } else if (diff < 30) {
        final long diffW = diff / 7;
        if (diffW == 1) {
          show_date = "Il y a " + diffW + " semaine";
        } else {
          show_date = "Il y a " + diffW + " semaines";
        }
      } else if (diff < 360) {
        final long diffM = diff / 30;
        show_date = "Il y a " + diffM + " mois";
      } else {
        final long diffY = diff / 360;
        if (diffY == 1) {
          show_date = "Il y a " + diffY + " an";
        } else {
          show_date = "Il y a " + diffY + " ans";
        }
      }
    } else {
      show_date = "--";
    }
    return show_date;
  }

  @Override
  public int compareTo(Video another) {
    // The arguments are reversed so that sorting puts the newest first; an unparsed date counts as
    // 0 and goes last.
    return Long.compare(another.getTimemillis(), this.getTimemillis());
  }

}
