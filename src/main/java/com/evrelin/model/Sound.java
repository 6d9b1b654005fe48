/*
 * Holds four Android resource ids for one sound entry: an image, the sound itself, a title string
 * and the title color. All are set once in the constructor and only read after that.
 */
package com.evrelin.model;

public class Sound {

  private int imageResId;

  private int soundResId;

  private int titleResId;

  private int titleColorResId;

  public Sound(int imageResId, int soundResId, int titleResId, int titleColorResId) {
    this.imageResId = imageResId;
    this.soundResId = soundResId;
    this.titleResId = titleResId;
    this.titleColorResId = titleColorResId;
  }

  public int getImageResId() {
    return imageResId;
  }

  public int getSoundResId() {
    return soundResId;
  }

  public int getTitleResId() {
    return titleResId;
  }

  public int getTitleColorResId() {
    return titleColorResId;
  }

}
