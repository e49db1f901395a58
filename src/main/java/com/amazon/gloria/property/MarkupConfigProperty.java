/*
 * Builds a MarkupConfig from a property value. An existing MarkupConfig is used as is. A JSON
 * object is read section by section: headers h1 to h3, strong, list and fontRamp. Sizes become
 * integer dimensions using the stored metrics, and style names become bits through ProtoTextView's
 * text-style map. Absent sections are skipped. A header without size, a list missing a field, or
 * any other value type throws JSONException.
 */
package com.amazon.gloria.property;

import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.proto.ProtoTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkupConfigProperty extends TypedProperty<MarkupConfig> {
    /**
     * Only h1, h2 and h3 are read; an h4 key or higher is ignored.
     */
    private static final int MAX_HEADERS = 3;

    @Nullable
    public static MarkupConfigProperty create(JSONObject json, String name, DisplayMetrics metrics) throws JSONException {
        return json.has(name) ? new MarkupConfigProperty(name, json.get(name), metrics) : null;
    }

    private final DisplayMetrics mMetrics;

    protected MarkupConfigProperty(String name, Object json, DisplayMetrics metrics) throws JSONException {
        super(name, json);
        mMetrics = metrics;
    }

    @Override
    MarkupConfig getInternal(Object json, IAttributes attrs) throws JSONException {
        MarkupConfig config;
        // An object that is already a MarkupConfig is returned as is, not copied.
        if (json instanceof MarkupConfig) {
            config = (MarkupConfig) json;
        } else if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            config = new MarkupConfig();
            // Tags are numbered from 1: i = 0 gives "h1" and i = 2 gives "h3".
            for (int i = 0; i < MAX_HEADERS; i++) {
                String tag = "h" + (i + 1);
                // optJSONObject yields null both for a missing key and for a non-object value, so
                // a header given as a string or number is skipped silently.
                JSONObject child = object.optJSONObject(tag);
                if (child != null) {
                    Object size = child.opt("size");
                    Object style = child.opt("style");
                    Object family = child.opt("family");

                    // Only size is required. Style falls back to 0 and family is passed to
                    // asString even when absent.
                    if (size == null) {
                        throw new JSONException("MarkupConfig header data must contain a size");
                    }

                    // The size becomes an integer dimension with default 0. An absent style gives
                    // style 0 instead of a lookup in the style map.
                    config.addHeaderFormat(tag,
                            Evaluate.asIntegerDimension(size, attrs, mMetrics, 0),
                            style != null ? Evaluate.asIntegerUnion(style, attrs, ProtoTextView.sTextStyleMap) : 0,
                            Evaluate.asString(family, attrs, null)
                    );
                }
            }

            JSONObject child = object.optJSONObject("strong");
            if (child != null) {
                Object style = child.opt("style");
                Object family = child.opt("family");

                config.addStrongFormat(
                        style != null ? Evaluate.asIntegerUnion(style, attrs, ProtoTextView.sTextStyleMap) : 0,
                        Evaluate.asString(family, attrs, null)
                );
            }

            // The child variable is reused for each section in turn.
            child = object.optJSONObject("list");
            if (child != null) {
                Object first = child.opt("first");
                Object rest = child.opt("rest");
                Object gap = child.opt("gap");

                // All three list fields must be present. The 10 passed below is only the default
                // given to asFloat for each value.
                if (first == null || rest == null || gap == null) {
                    throw new JSONException("MarkupConfig list data must contain first, rest, and gap");
                }

                config.addListFormat(
                        Evaluate.asFloat(first, attrs, 10),
                        Evaluate.asFloat(rest, attrs, 10),
                        Evaluate.asFloat(gap, attrs, 10)
                );
            }

            // Each entry becomes an integer dimension with default 12. An empty array gives a
            // zero-length ramp, not a null one.
            JSONArray array = object.optJSONArray("fontRamp");
            if (array != null) {
                int count = array.length();
                int[] fontRamp = new int[count];
                for (int i = 0; i < count; i++) {
                    fontRamp[i] = Evaluate.asIntegerDimension(array.get(i), attrs, mMetrics, 12);
                }
                config.addFontRamp(fontRamp);
            }
        } else {
            // Any other value, including a JSON null that Property has turned into null, ends up
            // here.
            throw new JSONException("Unable to parse object as MarkupConfig");
        }

        return config;
    }
}
