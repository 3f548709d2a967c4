package com.ixrito.templateoriginalcdn.views;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * AnimationDrawable copy that calls onAnimationFinish once the summed frame durations have
 * elapsed. Callers start it alongside the visible animation.
 */
public abstract class CustomAnimationDrawableNew extends AnimationDrawable {
 
  /** Handles the animation callback. */
  Handler mAnimationHandler;
 
  public CustomAnimationDrawableNew(AnimationDrawable aniDrawable) {
 
    /* Add each frame to our animation drawable */
    for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
      // Frames are shared with the source drawable, not cloned.
      this.addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
    }
 
  }
 
  @Override
  public void start() {
    super.start();
 
    /*
     * Call super.start() to call the base class start animation method.
     * Then add a handler to call onAnimationFinish() when the total
     * duration for the animation has passed
     */
 
    mAnimationHandler = new Handler();
    // This is a one-shot timer and does not track the source's oneshot flag or any pause.
    mAnimationHandler.postDelayed(new Runnable() {
 
      public void run() {
        onAnimationFinish();
      }
 
    }, getTotalDuration());
 
  }
 
  /**
   * Gets the total duration of all frames.
   * 
   * @return The total duration.
   */
  public long getTotalDuration() {
 
    // For example, three frames of 100, 200 and 300 ms give 600 ms.
    int iDuration = 0;
 
    for (int i = 0; i < this.getNumberOfFrames(); i++) {
      iDuration += this.getDuration(i);
    }
 
    return iDuration;
  }
 
  /**
   * Called when the animation finishes.
   */
  abstract void onAnimationFinish();
}
