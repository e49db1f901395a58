/*
 * Keeps a set of AnimationInfo entries keyed by target and property, plus one shared timer, and
 * turns elapsed time into progress fractions and faded Paint objects for chart drawing. Callers
 * start the timer with beginAnimationIfNotStarted, then call getProgress or getPaint each frame.
 * Elapsed time is clipped to the longest entry's length, so isLoaded turns true once every entry
 * has finished. toggleAnimation(false) makes every query report the finished state. recycle and
 * setCount replace or resize the entries and recompute the total length.
 */
package com.amazon.gloria.graphiq.widget.chart.animation;

import android.graphics.Paint;
import android.util.Log;

import java.util.HashMap;

public class AnimationController {
    /**
     * Keyed by AnimationInfo.key(), so a later entry with the same target and property replaces an
     * earlier one.
     */
    private HashMap<String, AnimationInfo> mAnimations;
    /**
     * -1 means the timer has not started; elapsed time then reads as 0.
     */
    private long mAnimationStartTime = -1;
    /**
     * Length in ms of the longest entry, recomputed by calculateAndSetTotalAnimationTime whenever
     * the entries or counts change.
     */
    private int mAnimationTotalDuration;
    private boolean mNoAnimation = false;
    /**
     * Reused output for getPaint; each call overwrites it, so callers must not keep the returned
     * Paint across calls.
     */
    private Paint mPaint;

    // Constructor
    public AnimationController(AnimationInfo[] animations) {
        mAnimations = new HashMap<String, AnimationInfo>();

        for (AnimationInfo info : animations) {
            mAnimations.put(info.key(), info);
        }

        calculateAndSetTotalAnimationTime();

        mPaint = new Paint();
    }

    /**
     * Linear blend where proportion 0 gives a and 1 gives b; for a=10, b=20 and proportion 0.25 it
     * gives 12.5.
     */
    public static float interpolate(float a, float b, float proportion) {
        return (b - a) * proportion + a;
    }

    // Begins timer that keeps track of how long animation has been running
    public void beginAnimationIfNotStarted() {
        // Only the first call sets the start, so calling this every frame is harmless; with
        // animation turned off the timer stays unset.
        if (mAnimationStartTime == -1 && !mNoAnimation) {
            mAnimationStartTime = System.currentTimeMillis();
        }
    }

    public void resetAnimationTimer() {
        mAnimationStartTime = -1;
    }

    // Clear animations and reset timer
    public void recycle() {
        recycle(new AnimationInfo[] {});
    }

    // Clear animations and reset timer, replace animations with animations provided
    public void recycle(AnimationInfo[] animations) {
        mAnimations.clear();

        for (AnimationInfo info : animations) {
            mAnimations.put(info.key(), info);
        }

        mAnimationStartTime = -1;
        calculateAndSetTotalAnimationTime();
    }

    public boolean isLoaded() {
        // Before the timer starts, elapsed time is 0, so this is true then only if the total
        // length is 0; afterwards the clipped time equals the total once the longest entry ends.
        return mNoAnimation || timeSinceAnimationStart() == mAnimationTotalDuration;
    }

    public void toggleAnimation(boolean shouldAnimate) {
        mNoAnimation = !shouldAnimate;
    }

    public void setCount(Animations.TARGET target, int count) {
        // Updates each property entry that exists for the target, then recomputes the total,
        // because count lengthens staggered entries.
        for (Animations.PROPERTY property : Animations.PROPERTY.values()) {
            String key = AnimationInfo.makeKey(target, property);
            if (mAnimations.containsKey(key)) {
                mAnimations.get(key).setCount(count);
            }
        }

        calculateAndSetTotalAnimationTime();
    }

    public float getProgress(Animations.TARGET target, Animations.PROPERTY property) {
        return getProgress(target, property, 0, timeSinceAnimationStart());
    }

    public float getProgress(Animations.TARGET target, Animations.PROPERTY property, int incrementIndex) {
        return getProgress(target, property, incrementIndex, timeSinceAnimationStart());
    }

    public Paint getPaint(Paint template, Animations.TARGET target) {
        return getPaint(template, target, 0, timeSinceAnimationStart());
    }

    public Paint getPaint(Paint template, Animations.TARGET target, int incrementIndex) {
        return getPaint(template, target, incrementIndex, timeSinceAnimationStart());
    }

    final protected boolean testHasAnimation(Animations.TARGET target, Animations.PROPERTY property) {
        String key = AnimationInfo.makeKey(target, property);

        return mAnimations.containsKey(key);
    }

    final protected float testProgressWithTime(Animations.TARGET target, Animations.PROPERTY property, int incrementIndex, int time) {
        return getProgress(target, property, incrementIndex, time);
    }

    final protected Paint testPaintWithTime(Paint template, Animations.TARGET target, int incrementIndex, int time) {
        return getPaint(template, target, incrementIndex, time);
    }

    final protected int testTotalAnimationTime() {
        calculateAndSetTotalAnimationTime();
        return mAnimationTotalDuration;
    }

    // Private
    private float getProgress(Animations.TARGET target, Animations.PROPERTY property, int incrementIndex, int time) {
        // With animation disabled, everything is drawn in its final state.
        if (mNoAnimation) {
            return 1f;
        }

        String key = AnimationInfo.makeKey(target, property);

        // A missing entry is logged and falls back to full progress, so items without animation
        // data still draw.
        if (!mAnimations.containsKey(key)) {
            Log.e("AnimationController", "Could not find animation data for key: " + key);
            return 1f;
        }

        return mAnimations.get(key).getProgress(time, incrementIndex);
    }

    private Paint getPaint(Paint template, Animations.TARGET target, int incrementIndex, int time) {
        // Starts from a copy of the template so colour and style carry over; only alpha is changed
        // below.
        mPaint.set(template);

        if (mNoAnimation) {
            return mPaint;
        }

        // Paint animation is driven only by the target's OPACITY entry.
        String key = AnimationInfo.makeKey(target, Animations.PROPERTY.OPACITY);

        if (!mAnimations.containsKey(key)) {
            Log.e("AnimationController", "Could not find paint animation data for key: " + key);
            return mPaint;
        }

        mAnimations.get(key).animatePaint(template, mPaint, time, incrementIndex);

        return mPaint;
    }

    // Returns time (ms) since animation started, clipped at the maximum animation length
    private int timeSinceAnimationStart() {
        int timeSinceAnimationStart;

        if (mAnimationStartTime == -1) {
            timeSinceAnimationStart = 0;
        } else {
            // Clipping keeps progress from running past the end and lets isLoaded compare for
            // equality.
            timeSinceAnimationStart = (int)(System.currentTimeMillis() - mAnimationStartTime);
            if (timeSinceAnimationStart > mAnimationTotalDuration) {
                timeSinceAnimationStart = mAnimationTotalDuration;
            }
        }

        return timeSinceAnimationStart;
    }

    private void calculateAndSetTotalAnimationTime() {
        // Reset first so an empty map gives a total of 0.
        mAnimationTotalDuration = 0;

        for (AnimationInfo info : mAnimations.values()) {
            int newTime = info.getLength();
            if (newTime > mAnimationTotalDuration) {
                mAnimationTotalDuration = newTime;
            }
        }
    }
}
