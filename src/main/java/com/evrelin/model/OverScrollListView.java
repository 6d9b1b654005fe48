/*
 * A ListView that, while its first item is visible, follows a downward drag by shifting itself
 * with a translate animation by half the drag distance, then springs back when the finger lifts.
 * onTouchEvent records where a pull starts at the top and turns each move into a call to move.
 * move applies the offset at once and reports it to the pull listener. reset animates back from
 * the last offset over 400 ms and reports that offset to the release listener. lastY carries the
 * current offset from move to reset, and touching with previousY tracks whether a pull is under
 * way. The built-in over-scroll glow is turned off, so only this shift shows.
 */
package com.evrelin.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class OverScrollListView extends ListView {

  /**
   * Y of the touch where the current pull began; each shift is measured from here, and reset sets
   * it back to 0.
   */
  private float previousY;

  private OnPullReleaseListener rListener = null;

  public void setOnPullReleaseListener(final OnPullReleaseListener pullReleaseListener) {
    rListener = pullReleaseListener;
  }

  private OnPullListener pListener = null;

  public void setOnPullListener(final OnPullListener pullListener) {
    pListener = pullListener;
  }

  /**
   * Offset in pixels set by the last move; it is the start of the next move and of the return
   * animation in reset.
   */
  private float lastY = 0;

  private boolean touching = false;

  /**
   * When false, onTouchEvent returns ListView's own result and does no pull handling.
   */
  private boolean pullEnable = true;

  public void setPullEnable(final boolean value) {
    pullEnable = value;
  }

  public OverScrollListView(Context context) {
    super(context);
    init();
  }

  public OverScrollListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    setFocusable(true);
    setFocusableInTouchMode(true);

    setOverScrollMode(View.OVER_SCROLL_NEVER);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The list still scrolls as usual; the pull only adds a visual shift on top of it. While
    // pulling is enabled, the event is always reported as handled.
    boolean value = super.onTouchEvent(event);
    if (pullEnable) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
          if (getFirstVisiblePosition() == 0) {
            // A move can start a pull without a down event at the top, for example when the list
            // scrolls back to its first item during the drag; the start is then the Y where the
            // top was reached.
            if (touching == false) {
              touching = true;
              previousY = event.getY();
            }
            final float currentY = event.getY();
            // Example: a start at Y 100 and a finger now at 180 give a shift of 80, so the view is
            // drawn 40 px lower.
            float shift = currentY - previousY;
            // A drag back to or above its start brings a shifted view back to 0.
            if (shift > 0 || lastY > 0) {
              // Pins the list at its first item while it is shifted, so scrolling and the shift
              // don't add up.
              setSelectionFromTop(0, 0);
              move(lastY, Math.max(shift, 0) / 2);
            }
          }
          break;

        case MotionEvent.ACTION_DOWN:
          if (getFirstVisiblePosition() == 0) {
            previousY = event.getY();
            touching = true;
          }
          break;

        case MotionEvent.ACTION_UP:
          if (getFirstVisiblePosition() == 0) {
            touching = false;
            reset();
          }
          break;
      }
      // An up event after scrolling away from the top still releases a pull that began at the top,
      // and so does a cancel, when a parent takes the gesture.
      if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
        if (touching) {
          touching = false;
          reset();
        }
      }
      value = true;
    }
    return value;

  }

  private void reset() {

    // Runs from lastY back to 0. fillAfter holds the end position until onAnimationEnd clears the
    // animation.
    TranslateAnimation tla = new TranslateAnimation(0, 0, lastY, 0);
    tla.setDuration(400);
    tla.setFillAfter(true);
    tla.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(final Animation animation) {
      }

      public void onAnimationRepeat(final Animation animation) {

      }

      public void onAnimationEnd(final Animation animation) {
        clearAnimation();
      }
    });

    this.startAnimation(tla);
    if (rListener != null) {
      rListener.onPullRelease(this, lastY);
    }
    // Zeroed only after the listener call, so the listener receives the offset that was released.
    lastY = 0;
    previousY = 0;
  }

  private void move(final float fromY, final float toY) {
    TranslateAnimation tla = new TranslateAnimation(0, 0, fromY, toY);
    // A zero duration with fillAfter shows toY at once; fromY is the previous offset.
    tla.setDuration(0);
    tla.setFillAfter(true);
    tla.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(final Animation animation) {
      }

      public void onAnimationRepeat(final Animation animation) {

      }

      public void onAnimationEnd(final Animation animation) {
      }
    });

    this.startAnimation(tla);
    lastY = toY;
    if (pListener != null) {
      pListener.onPull(this, toY);
    }

  }

  public interface OnPullListener {

    public void onPull(final OverScrollListView listView, final float offset);

  }

  public interface OnPullReleaseListener {

    public void onPullRelease(final OverScrollListView listView, final float offset);

  }

}
