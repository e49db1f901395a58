/*
 * Holds the timing and easing for one animated property of one chart target and computes its
 * progress at a given time in ms. Each item of a target has an incrementIndex. Item i starts
 * stagger*i ms after the delay and runs increment*i ms longer than the base duration. count, which
 * defaults to 1, tells getLength how many items there are. Instances come from JSON through init
 * or straight from the constructor.
 */
package com.amazon.gloria.graphiq.widget.chart.animation;

import android.graphics.Paint;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationInfo {
    private Animations.TARGET mTarget;
    private Animations.PROPERTY mProperty;
    private int mDelay;
    private int mStagger;
    private int mDuration;
    private int mIncrement;
    private int mCount;

    private EasingFunction mEasingFunction;

    // Create Key for Cache
    public static String makeKey(Animations.TARGET target, Animations.PROPERTY property) {
        return target.toString() + "-" + property.toString();
    }

    // Builds an AnimationInfo from JSON, or returns null if the JSON is invalid
    public static AnimationInfo init(Animations.TARGET target, Animations.PROPERTY property, JSONObject animationJSON) {
        AnimationInfo info;

        try {
            if (target == null || property == null) {
                throw new JSONException("Could not create animation because target and/or property were not specified.");
            }

            int delay = animationJSON.getInt(Animations.VAR.DELAY.toString());
            int duration = animationJSON.getInt(Animations.VAR.DURATION.toString());
            int stagger = animationJSON.optInt(Animations.VAR.STAGGER.toString());
            int increment = animationJSON.optInt(Animations.VAR.INCREMENT.toString());

            String easingType = animationJSON.getString(Animations.VAR.EASING_TYPE.toString());
            EasingFunction easingFunction;

            if (easingType.equals(Animations.EASING.LINEAR.toString())) {
                easingFunction = new LinearEasingFunction();

            } else if (easingType.equals(Animations.EASING.CUBIC_BEZIER.toString())) {
                // Expects an easing-vars array whose first four numbers are x1, y1, x2 and y2.
                JSONArray varsJSON = animationJSON.getJSONArray(Animations.VAR.EASING_VARS.toString());

                easingFunction = new CubicBezierEasingFunction((float)varsJSON.getDouble(0), (float)varsJSON.getDouble(1), (float)varsJSON.getDouble(2), (float)varsJSON.getDouble(3));

            } else {
                throw new JSONException("Could not create animation easing of type: " + easingType);
            }

            info = new AnimationInfo(target, property, delay, stagger, duration, increment, easingFunction);

        } catch (JSONException exception) {
            Log.e("AnimationInfo", "Failed at creating AnimationInfo: " + exception.getMessage());
            info = null;
        }

        return info;
    }

    public AnimationInfo(Animations.TARGET target, Animations.PROPERTY property, int delay, int stagger, int duration, int increment, EasingFunction easingFunction) {
        mTarget = target;
        mProperty = property;
        mDelay = delay;
        mStagger = stagger;
        mDuration = duration;
        mIncrement = increment;
        mEasingFunction = easingFunction;
        mCount = 1;
    }

    public String key() {
        return makeKey(mTarget, mProperty);
    }

    public void setCount(int count) {
        mCount = count;
    }

    /**
     * Gives the end time of the last item, index count-1. With delay 100, duration 300, stagger
     * 50, increment 20 and count 5, it returns 100+300+70*4 = 680, which is when item 4 ends: it
     * starts at 300 and runs 380.
     */
    public int getLength() {
        // When stagger plus increment is not positive, count is ignored and only the first item's
        // span is used.
        if (mStagger + mIncrement > 0) {
            return mDelay + mDuration + (mStagger + mIncrement) * (mCount - 1);
        } else {
            return mDelay + mDuration;
        }
    }

    public float getProgress(int time, int incrementIndex) {

        int startTime = mDelay + mStagger * incrementIndex;
        int duration = mDuration + mIncrement * incrementIndex;

        // Before an item starts it reports 0, and from its end onward 1; easing applies only in
        // between.
        if (startTime > time) {
            return 0f;
        }

        if (time >= startTime + duration) {
            return 1f;
        }

        float realTimeElapsed = time - startTime;
        // Fraction of the item's own duration. With delay 100, duration 300, index 0 and time 250,
        // it is 150/300 = 0.5 before easing. A zero duration never reaches this division, because
        // the check above already returned 1.
        float timeOfDuration = realTimeElapsed / duration;

        return mEasingFunction.progress(timeOfDuration);
    }

    public void animatePaint(Paint template, Paint paint, int time, int incrementIndex) {
        if (!mProperty.equals(Animations.PROPERTY.OPACITY)) {
            Log.w("AnimationInfo", "Trying to animate paint property " + mProperty.toString() + " of " + mTarget.toString() + ", which does not have opacity.");
        } else {
            // Scales the template's alpha by progress, so alpha 200 at progress 0.5 gives 100; the
            // int cast truncates.
            int alpha = (int)(template.getAlpha() * getProgress(time, incrementIndex));

            paint.setAlpha(alpha);
        }
    }
}
