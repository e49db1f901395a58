/*
 * Maps a JSON template onto Android ImageViews. init must run first: it turns template keys into
 * property objects held in fields, and until then those fields are null. inflate then builds the
 * view from a layout resource, from a class registered through overrideClass, or as a plain
 * ImageView. bind copies each property that is ready for the given data onto the view and hands
 * the url, with its transform, to the listener. scanExtras reports the same key and url without
 * any view, adding transform, scale type and layout params for listeners that accept extras.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.BindingGroup;
import com.amazon.gloria.property.BooleanProperty;
import com.amazon.gloria.property.ColorStateListProperty;
import com.amazon.gloria.property.DrawableBuilder;
import com.amazon.gloria.property.DrawableProperty;
import com.amazon.gloria.property.IntegerDimensionProperty;
import com.amazon.gloria.property.MappedProperty;
import com.amazon.gloria.property.Property;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.resources.Ids;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proto implementation for ImageViews.
 * <p>
 * <table>
 *  <thead>
 *      <tr><td>Name</td><td>Accepted Values</td><td>Bindable</td><td>Description</td></tr>
 *  </thead>
 *  <tbody>
 *      <tr><td>adjustViewBounds</td><td>boolean</td><td>yes</td><td>passed to {@link ImageView#setAdjustViewBounds(boolean)}</td></tr>
 *      <tr><td>baseline</td><td>integer</td><td>yes</td><td>passed to {@link ImageView#setBaseline(int)}</td></tr>
 *      <tr><td>baselineAlignBottom</td><td>boolean</td><td>yes</td><td>passed to {@link ImageView#setBaselineAlignBottom(boolean)}</td></tr>
 *      <tr><td>cropToPadding</td><td>boolean</td><td>yes</td><td>passed to {@link ImageView#setCropToPadding(boolean)}</td></tr>
 *      <tr><td>imageResource</td><td>{@link DrawableProperty} setups</td><td>yes</td><td>passed to {@link ImageView#setImageDrawable(Drawable)}</td></tr>
 *      <tr><td>imageTransform</td><td>String</td><td>yes</td><td>passed to {@link ListenerExtra} if supported</td></tr>
 *      <tr><td>maxHeight</td><td>integer</td><td>yes</td><td>passed to {@link ImageView#setMaxHeight(int)}</td></tr>
 *      <tr><td>maxWidth</td><td>integer</td><td>yes</td><td>passed to {@link ImageView#setMaxWidth(int)}</td></tr>
 *      <tr><td>scaleType</td><td>
 *          <ul>
 *              <li>matrix</li>
 *              <li>fitXY</li>
 *              <li>fitStart</li>
 *              <li>fitCenter</li>
 *              <li>fitEnd</li>
 *              <li>center</li>
 *              <li>centerCrop</li>
 *              <li>centerInside</li>
 *          </ul>
 *          </td><td>yes</td><td>passed to {@link ImageView#setScaleType(android.widget.ImageView.ScaleType)}</td></tr>
 *      <tr><td>tint</td><td>{@link ColorStateList}</td><td>yes</td><td>passed to {@link ImageView#setImageTintList(ColorStateList)}</td></tr>
 *      <tr><td>url</td><td>*</td><td>yes</td><td>passed to {@link ListenerExtra#onBind(View, String, String)} as third argument.</td></tr>
 *      <tr><td>animationBackground</td><td>{@link DrawableProperty} setups</td><td>yes</td><td>passed to {@link ImageView#setBackground(Drawable)}, must be an AnimationDrawable.</td></tr>
 *  </tbody>
 * </table>
 *
 * </p>
 * @hide
 */
public class ProtoImageView extends ProtoView {

    private static final boolean DEBUG = false;
    public static final String TYPE = "ImageView";
    /**
     * Template key read into mUrl; the url is never set on the view but handed to listeners by
     * bind and scanExtras.
     */
    public static final String PROPERTY_URL = "url";
    private static final String TAG = "Gloria";

    public static final Class<? extends View> VIEW_CLASS = ImageView.class;
    /**
     * Reflective constructor set by overrideClass; it is static, so one override applies to every
     * ProtoImageView, and inflate clears it after a failed construction.
     */
    private static Constructor<?> sImageViewClassConstructor = null;

    private BooleanProperty mAdjustViewBounds;
    private IntegerDimensionProperty mBaseline;
    private BooleanProperty mBaselineAlignBottom;
    private StringProperty mImageTransform;
    private IntegerDimensionProperty mMaxHeight;
    private IntegerDimensionProperty mMaxWidth;
    private BooleanProperty mCropToPadding;
    private DrawableProperty mImageDrawable;
    private MappedProperty<ImageView.ScaleType> mScaleType;
    private StringProperty mUrl;
    private ColorStateListProperty mTint;
    private MappedProperty<PorterDuff.Mode> mTintMode;
    DrawableProperty mAnimationBackgroundProperty;

    private static final Map<String, ImageView.ScaleType> sScaleTypeMap;
    static {
        // The case-insensitive ordering lets template values match in any case, so "CENTERCROP"
        // and "centercrop" both give ScaleType.CENTER_CROP.
        sScaleTypeMap = new TreeMap<String, ImageView.ScaleType>(String.CASE_INSENSITIVE_ORDER);
        sScaleTypeMap.put("matrix", ScaleType.MATRIX);
        sScaleTypeMap.put("fitXY", ScaleType.FIT_XY);
        sScaleTypeMap.put("fitStart", ScaleType.FIT_START);
        sScaleTypeMap.put("fitCenter", ScaleType.FIT_CENTER);
        sScaleTypeMap.put("fitEnd", ScaleType.FIT_END);
        sScaleTypeMap.put("center", ScaleType.CENTER);
        sScaleTypeMap.put("centerCrop", ScaleType.CENTER_CROP);
        sScaleTypeMap.put("centerInside", ScaleType.CENTER_INSIDE);
    }

    /**
     * Pairs mUrl with mImageTransform; bind and scanExtras check this group, not mUrl alone,
     * before reporting the url.
     */
    private BindingGroup mImageGroup;

    /** @hide */
    public static void overrideClass(Class imageViewClass) {
        // Only a constructor taking (Context, AttributeSet, int, int) is accepted, matching the
        // four arguments inflate passes; a class without one leaves any previously stored
        // constructor in place.
        try {
            sImageViewClassConstructor = imageViewClass.getConstructor(Context.class, AttributeSet.class, int.class, int.class);
        } catch (NoSuchMethodException e) {
            // we will just use ImageView.
        }
    }

    public ProtoImageView(JSONObject t, Ids ids, IAttributes attributes) {
        super(t, ids, attributes);
    }

    @Override
    public void scanExtras(final JSONObject data, ViewFactory.ScanListener listener) {
        // Nothing is reported without a listener or a url property. Url and imageTransform are
        // reported together, only when their group is ready for this data.
        if (null == listener) return;
        if (mUrl == null) return;
        if (ready(mImageGroup, data)) {
            try {
                // The reported key is the property's own key, paired with the url read for this
                // data.
                final String url = mUrl.get(data, mAttributes), key = mUrl.getKey();
                if (listener instanceof ViewFactory.ScanListenerExtra) {
                    // Transform and scale type are read only for listeners that accept extras;
                    // either stays null when the template does not define it.
                    final String transform = (null == mImageTransform ? null : mImageTransform.get(data, mAttributes));
                    final ScaleType scaleType = (null == mScaleType ? null : mScaleType.get(data, mAttributes));
                    // org.json removes a key whose value is null on put, so a missing transform or
                    // scale type is absent from extra rather than stored as null.
                    JSONObject extra = new JSONObject().put("transform", transform).put("scaleType", scaleType).put("layoutParams", mLayoutParams);
                    ((ViewFactory.ScanListenerExtra) listener).onScan(key, url, extra);
                } else {
                    listener.onScan(key, url);
                }
            } catch (JSONException e) {
                // A JSONException raised in the try is only logged at debug level, and nothing is
                // reported for this view.
                Log.d(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void init(Context c, DisplayMetrics metrics) throws JSONException {
        // The image properties below are created from mTemplate after the inherited ones; the
        // dimension properties receive metrics to convert their values.
        super.init(c, metrics);
        mAdjustViewBounds = BooleanProperty.create(mTemplate, "adjustViewBounds");
        mBaseline = IntegerDimensionProperty.create(mTemplate, "baseline", metrics);
        mBaselineAlignBottom = BooleanProperty.create(mTemplate, "baselineAlignBottom");
        mCropToPadding = BooleanProperty.create(mTemplate, "cropToPadding");
        mImageDrawable = DrawableProperty.create(mTemplate, "imageResource");
        mImageTransform = StringProperty.create(mTemplate, "imageTransform");
        mMaxHeight = IntegerDimensionProperty.create(mTemplate, "maxHeight", metrics);
        mMaxWidth = IntegerDimensionProperty.create(mTemplate, "maxWidth", metrics);
        mScaleType = MappedProperty.create(mTemplate, "scaleType", sScaleTypeMap);
        mUrl = StringProperty.create(mTemplate, PROPERTY_URL);
        mTint = ColorStateListProperty.create(mTemplate, "tint");
        // Tint mode names are looked up in the shared ProtoConstants.sTintMode table rather than
        // in a table of this class.
        mTintMode = MappedProperty.create(mTemplate, "tintMode", ProtoConstants.sTintMode);
        mAnimationBackgroundProperty = DrawableProperty.create(mTemplate, "animationBackground");
        // Grouping url with imageTransform means the url is reported and bound with data when
        // either of them is bound, and without data otherwise.
        mImageGroup = BindingGroup.create(mUrl, mImageTransform);
    }

    @Override
    public ImageView inflate(Context c) {

        // A layout resource wins over both other paths; inflating with the dummy parent and
        // attachToRoot false lets the inflater build layout params from the XML without attaching
        // the view.
        if (0 != mLayoutResId) {
            return (ImageView) LayoutInflater.from(c).inflate(mLayoutResId, ensureDummyParent(c), false);
        }

        // A registered override comes next and receives the same arguments as the plain ImageView
        // below, including mStyleResId as the default style resource.
        if (null != sImageViewClassConstructor) {
            try {
                return (ImageView) sImageViewClassConstructor.newInstance(c, null, 0, mStyleResId);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                // we failed to create the class (for some reason)
                // we will just use ImageView.
                sImageViewClassConstructor = null;
            }
        }

        return new ImageView(c, null, 0, mStyleResId);
    }

    @Override
    public void bind(View v, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        // Inherited view properties are applied first; a view that is not an ImageView gets only
        // those and returns here.
        super.bind(v, data, listener);
        if (!(v instanceof ImageView)) return;
        ImageView iv = (ImageView) v;
        // Each property is applied only when isReady reports it ready for this data, so a property
        // that is not ready leaves whatever the view already has.
        if (isReady(mAdjustViewBounds, data)) {
            iv.setAdjustViewBounds(mAdjustViewBounds.get(data, mAttributes));
        }
        if (isReady(mBaseline, data)) {
            iv.setBaseline(mBaseline.get(data, mAttributes));
        }
        if (isReady(mBaselineAlignBottom, data)) {
            iv.setBaselineAlignBottom(mBaselineAlignBottom.get(data, mAttributes));
        }
        if (isReady(mCropToPadding, data)) {
            iv.setCropToPadding(mCropToPadding.get(data, mAttributes));
        }
        if (isReady(mMaxHeight, data)) {
            iv.setMaxHeight(mMaxHeight.get(data, mAttributes));
        }
        if (isReady(mMaxWidth, data)) {
            iv.setMaxWidth(mMaxWidth.get(data, mAttributes));
        }
        if (isReady(mScaleType, data)) {
            iv.setScaleType(mScaleType.get(data, mAttributes));
        }
        if (isReady(mTint, data)) {
            iv.setImageTintList(mTint.get(data, mAttributes));
        }
        if (isReady(mTintMode, data)) {
            iv.setImageTintMode(mTintMode.get(data, mAttributes));
        }

        // A ready imageResource whose builder is null sets nothing and keeps the previous
        // drawable; otherwise the builder makes a fresh drawable in the view's context.
        if (isReady(mImageDrawable, data)) {
            if (mImageDrawable.get(data, mAttributes) != null) {
                Drawable drawable = mImageDrawable.get(data, mAttributes).toDrawable(v.getContext());
                iv.setImageDrawable(drawable);
            }
        }

        // The url is never applied to the view; the listener receives the view, the key and the
        // url, plus the transform for a ListenerExtra (null when no imageTransform is defined).
        if (null != listener && null != mUrl && ready(mImageGroup, data)) {
            final String url = mUrl.get(data, mAttributes), key = mUrl.getKey();
            if (listener instanceof ViewFactory.ListenerExtra) {
                final String transform = (null == mImageTransform ? null : mImageTransform.get(data, mAttributes));
                ((ViewFactory.ListenerExtra) listener).onBind(v, key, url, transform);
            } else {
                listener.onBind(v, key, url);
            }
        }

        // The background is set only when the builder yields an AnimationDrawable, which is
        // started right after being set; any other result is logged and leaves the background
        // unchanged.
        if (isReady(mAnimationBackgroundProperty, data)) {
            DrawableBuilder builder = mAnimationBackgroundProperty.get(data, mAttributes);
            if (builder == null) {
                Log.w(TAG, "could not get drawable builder for animationBackground property");
            } else {
                Drawable drawable = builder.toDrawable(v.getContext());
                if (drawable != null) {
                    if (!(drawable instanceof AnimationDrawable)) {
                        Log.w(TAG, "ImageView animationBackground drawables must be animation drawables");
                    } else {
                        v.setBackground(drawable);
                        ((AnimationDrawable) drawable).start();
                    }
                } else {
                    Log.e(TAG, "Animation background drawable could not be loaded");
                }
            }
        }
    }

    /**
     * Every single-property check in bind goes through this hook, so a subclass can override
     * readiness; the url group check calls ready directly and does not pass through it.
     */
    protected boolean isReady(Property p, JSONObject data) {
        return ready(p, data);
    }
}
