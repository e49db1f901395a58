/*
 * Builds and binds a RatingBar from a JSON template, adding star count, step size, rating,
 * indicator mode and a rating-changed action to the seek bar handling it inherits. `init` reads
 * these properties from the template, `inflate` creates the widget from a layout or a style, and
 * `bind` applies the data to an existing view. Rating changes reach the app either as ViewEvents
 * sent by an attached listener or through a single `onBind` callback. A nested wrapper exposes
 * some RatingBar values to scripts by name.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.amazon.gloria.Script;
import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.AndroidIntent;
import com.amazon.gloria.property.AndroidIntentProperty;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.FloatProperty;
import com.amazon.gloria.property.IntegerProperty;
import com.amazon.gloria.resources.Ids;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtoRatingBar extends ProtoAbsSeekBar {

  /**
   * These constants identify the view type this prototype handles and the template key and event
   * name used for rating changes.
   */
  public static final Class<? extends View> VIEW_CLASS = RatingBar.class;
  public static final String TYPE = "RatingBar";
  public static final String PROPERTY_ON_RATING_CHANGED = "onRatingChanged";

  public static final String EVENT_RATING_CHANGED = "RatingChanged";

  private BooleanProperty mIsIndicator;
  private IntegerProperty mNumStars;
  private FloatProperty mRating;
  private FloatProperty mStepSize;
  private AndroidIntentProperty mOnRatingChanged;

  public ProtoRatingBar(final JSONObject template, final Ids ids, final IAttributes attributes) {
    super(template, ids, attributes);
  }

  @Override
  public void init(final Context context, final DisplayMetrics displayMetrics) throws JSONException {
    // The parent's `init` runs first, so the inherited fields are set before this subclass reads
    // its own properties.
    super.init(context, displayMetrics);

    mIsIndicator = BooleanProperty.create(mTemplate, "isIndicator");
    mNumStars = IntegerProperty.create(mTemplate, "numStars");
    mRating = FloatProperty.create(mTemplate, "rating");
    mStepSize = FloatProperty.create(mTemplate, "stepSize");
    mOnRatingChanged = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_RATING_CHANGED);
  }

  @Override
  public RatingBar inflate(final Context context) {
    RatingBar ratingBar;

    // A non-zero layout resource takes priority over the style. Otherwise the widget is built in
    // code with `mStyleResId` as its default style resource.
    if (mLayoutResId != 0) {
      final LayoutInflater inflater = LayoutInflater.from(context);
      final ViewGroup dummyParent = ensureDummyParent(context);
      // Inflating against a parent with attachToRoot false lets the layout's params resolve
      // against that parent without adding the view to it.
      ratingBar = (RatingBar) inflater.inflate(mLayoutResId, dummyParent, false);
    } else {
      ratingBar = new RatingBar(context, null, 0, mStyleResId);
    }

    return ratingBar;
  }

  @Override
  public void bind(final View view, final JSONObject data, final ViewFactory.Listener listener)
      throws JSONException {
    super.bind(view, data, listener);

    // Views of any other type get only the parent's binding.
    if (view instanceof RatingBar) {
      final RatingBar ratingBar = (RatingBar) view;
      // Every setter below runs between `block` and `unblock`, and the value returned here is
      // handed back to `unblock`.
      final Object eventBlockData = ViewEvent.block(view);

      if (ready(mIsIndicator, data)) {
        ratingBar.setIsIndicator(mIsIndicator.get(data, mAttributes));
      }

      if (ready(mNumStars, data)) {
        ratingBar.setNumStars(mNumStars.get(data, mAttributes));
      }

      if (ready(mStepSize, data)) {
        ratingBar.setStepSize(mStepSize.get(data, mAttributes));
      }

      // Rating is applied after star count and step size, so it is read against the scale those
      // two just set.
      if (ready(mRating, data)) {
        ratingBar.setRating(mRating.get(data, mAttributes));
      }

      if (ready(mOnRatingChanged, data)) {
        final AndroidIntent event = mOnRatingChanged.get(data, mAttributes);
        // An EventListener gets a live change listener on the bar. Any other non-null listener
        // gets one `onBind` call with the property key and intent. A null listener gets nothing.
        if (listener instanceof ViewFactory.EventListener) {
          ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener(event));
        } else if (listener != null) {
          listener.onBind(view, mOnRatingChanged.getKey(), event);
        }
      }

      ViewEvent.unblock(view, eventBlockData);
    }
  }

  /**
   * Holds the bound intent and, on each change, sends a RatingChanged event carrying that intent
   * as data, the new rating as extra, and whether the user caused it.
   */
  private static class OnRatingBarChangeListener implements RatingBar.OnRatingBarChangeListener {

    private final Object mData;

    public OnRatingBarChangeListener(final Object data) {
      mData = data;
    }

    @Override
    public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean isUserGesture) {
      ViewEvent.obtain(ratingBar, EVENT_RATING_CHANGED)
          .setData(mData)
          .setExtra(rating)
          .setIsUserGenerated(isUserGesture)
          .send();
    }
  }

  /**
   * Script-visible accessors. Only `rating` has a setter, so `numStars`, `stepSize` and
   * `indicator` are read-only from scripts.
   */
  @Script.Wrapper(RatingBar.class)
  public static class RatingBarWrapper extends ViewWrapper {

    @Script.GET("rating")
    public static float getRating(final RatingBar ratingBar) {
      return ratingBar.getRating();
    }

    @Script.SET("rating")
    public static void setRating(final RatingBar ratingBar, final float rating) {
      ratingBar.setRating(rating);
    }

    @Script.GET("numStars")
    public static int getNumberOfStars(final RatingBar ratingBar) {
      return ratingBar.getNumStars();
    }

    @Script.GET("stepSize")
    public static float getStepSize(final RatingBar ratingBar) {
      return ratingBar.getStepSize();
    }

    @Script.GET("indicator")
    public static boolean isIndicator(final RatingBar ratingBar) {
      return ratingBar.isIndicator();
    }
  }
}
