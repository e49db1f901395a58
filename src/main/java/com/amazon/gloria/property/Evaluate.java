/*
 * Turns loosely typed attribute values (JSON values, strings, numbers, Dimension objects,
 * TypedArray entries and a few builder types) into concrete Android values such as booleans,
 * colors, color state lists, pixel sizes, intents and drawable or shape builders. Most converters
 * follow the same pattern: a value already of the target type passes through; a non-empty string
 * is first looked up in the IAttributes and, if found, the found value is converted recursively;
 * otherwise the string is parsed; a TypedArray is read at index 0; anything else is logged through
 * GLog and a default is returned. The compound converters (color state lists, shapes, intents) are
 * built by calling the scalar converters on each field. The shared static state is one compiled
 * pattern and two case-insensitive name tables, filled once in static blocks.
 */
package com.amazon.gloria.property;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.amazon.gloria.binding.Dimension;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.resources.ColorStateListResourceMap;
import com.amazon.gloria.resources.Ids;
import com.amazon.gloria.util.GLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Evaluate {

    /**
     * A string is treated first as a variable name and only then parsed, so "true" resolves
     * through attributes before Boolean.parseBoolean is tried. Numbers and Dimensions are true
     * when non-zero; for example 0.0 gives false and 3 gives true.
     */
    public static boolean asBoolean(Object object, IAttributes attributes, boolean defaultValue) {

        // Null and the JSON null marker both yield false here, without consulting defaultValue.
        if (object == null || object == JSONObject.NULL) return false;

        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        else if (object instanceof Number) {
            return ((Number) object).doubleValue() != 0;
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            // When the name is not bound, parseBoolean is case-insensitive and returns false for
            // every string other than "true", so "yes" gives false rather than defaultValue.
            return variable != null ? asBoolean(variable, attributes, defaultValue)
                    : Boolean.parseBoolean((String) object);
        }
        else if (object instanceof Dimension) {
            return ((Dimension) object).value != 0;
        }
        else if (object instanceof TypedArray) {
            // Only entry 0 of the TypedArray is read; every TypedArray branch in this class uses
            // that same convention.
            return ((TypedArray) object).getBoolean(0, defaultValue);
        }
        else {
            GLog.w(object, "Unable to evaluate");
            return defaultValue;
        }
    }

    /**
     * Whole-valued floats and doubles are printed without a fraction, so 3.0f becomes "3" while
     * 2.5f falls through to toString and stays "2.5". Other non-string objects are turned into
     * text with toString.
     */
    public static String asString(Object object, IAttributes attributes, String defaultValue) {

        if (object == null) return defaultValue;

        // The test compares the value with its int-truncated form, so it holds only when there is
        // no fractional part.
        if (object instanceof Float && (float) object == (int) (float) object) {
            return String.valueOf((int) (float) object);
        }

        if (object instanceof Double && (double) object == (int) (double) object) {
            return String.valueOf((int) (double) object);
        }

        if (object instanceof String) {
            Object variable = attributes.get((String) object);
            // An unbound string is returned as is, so plain text and variable names share the same
            // input form.
            return variable != null ? asString(variable, attributes, defaultValue) : (String) object;
        }
        else if (object instanceof TypedArray) {
            return ((TypedArray) object).getString(0);
        }

        return object.toString();
    }

    /**
     * A string that is neither a variable nor a parsable float logs the parse error, then falls
     * through to the TypedArray test below, fails it, logs again and returns defaultValue. For
     * example "1.5" gives 1.5f, while "abc" gives defaultValue.
     */
    public static float asFloat(Object object, IAttributes attributes, float defaultValue) {

        if (object instanceof Number) {
            return ((Number) object).floatValue();
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asFloat(variable, attributes, defaultValue);

            try {
                return Float.parseFloat((String) object);
            }
            catch (NumberFormatException e) {
                GLog.w(object, e);
            }
        }

        if (object instanceof TypedArray) {
            return ((TypedArray) object).getFloat(0, defaultValue);
        }
        else {
            GLog.w(object, "Unable to evaluate");
            return defaultValue;
        }
    }

    /**
     * Numbers are truncated by intValue, so 2.9 gives 2, but the string "2.9" fails
     * Integer.parseInt and yields defaultValue. Resolution and fall-through work as in asFloat.
     */
    public static int asInteger(Object object, IAttributes attributes, int defaultValue) {

        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asInteger(variable, attributes, defaultValue);

            try {
                return Integer.parseInt((String) object);
            }
            catch (NumberFormatException e) {
                GLog.w(object, e);
            }
        }

        if (object instanceof TypedArray) {
            return ((TypedArray) object).getInteger(0, defaultValue);
        }
        else {
            GLog.w(object, "Unable to evaluate");
            return defaultValue;
        }
    }

    /**
     * Strings are parsed with Long.parseLong, so values beyond the int range survive when they
     * come as text or as a Number.
     */
    public static long asLong(Object object, IAttributes attributes, long defaultValue) {

        if (object instanceof Number) {
            return ((Number) object).longValue();
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asLong(variable, attributes, defaultValue);

            try {
                return Long.parseLong((String) object);
            }
            catch (NumberFormatException e) {
                GLog.w(object, e);
            }
        }

        if (object instanceof TypedArray) {
            return ((TypedArray) object).getInt(0, (int) defaultValue);
        }
        else {
            GLog.w(object, "Unable to evaluate");
            return defaultValue;
        }
    }

    /**
     * A Number is taken as a packed ARGB int unchanged. A string goes through Color.parseColor,
     * which accepts forms such as "#RRGGBB" and "#AARRGGBB". A ColorStateList collapses to its
     * default color.
     */
    public static int asColor(Object object, IAttributes attributes, int defaultValue) {

        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asColor(variable, attributes, defaultValue);

            try {
                return Color.parseColor((String) object);
            }
            catch (IllegalArgumentException e) {
                // The parse failure only logs; control drops to the checks below, which a String
                // never matches, so defaultValue is returned.
                GLog.w(object, e);
            }
        }

        if (object instanceof ColorStateList) {
            return ((ColorStateList) object).getDefaultColor();
        }
        else if (object instanceof TypedArray) {
            return ((TypedArray) object).getColor(0, defaultValue);
        }

        GLog.w(object, "Unable to evaluate");
        return defaultValue;
    }

    /**
     * Uses the state-name table from ColorStateListResourceMap, so JSON state keys are read
     * against that table.
     */
    public static ColorStateList asColorStateList(Object object, IAttributes attributes, int defaultValue) {
        return asColorStateList(object, attributes, ColorStateListResourceMap.getStates(), defaultValue);
    }

    /**
     * A JSON array becomes a full ColorStateList. Each element is an object with optional "color"
     * (default black) and "alpha" (default 1) plus any keys found in colorStates, whose boolean
     * values pick the state's sign. A single color, a number or a bound variable gives a one-color
     * list. Bad input gives a list holding only defaultValue.
     */
    public static ColorStateList asColorStateList(Object object, IAttributes attributes, Map<String, Integer> colorStates, int defaultValue) {

        if (object instanceof ColorStateList) {
            return (ColorStateList) object;
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asColorStateList(variable, attributes, colorStates, defaultValue);
            try {
                return ColorStateList.valueOf(Color.parseColor((String) object));
            }
            catch (IllegalArgumentException e) {
                GLog.w(object, e);
                return ColorStateList.valueOf(defaultValue);
            }
        }
        else if (object instanceof Number) {
            return ColorStateList.valueOf(((Number) object).intValue());
        }
        else if (object instanceof JSONArray) {
            JSONArray states = (JSONArray) object;
            final int count = states.length();
            if (count > 0) {
                final int[][] state = new int[count][];
                final int[] color = new int[count];
                for (int i = 0; i < count; i++) {
                    try {
                        JSONObject item = states.getJSONObject(i);
                        int stateColor = Color.BLACK;
                        float alpha = 1;
                        // Keys are matched case-insensitively for "color" and "alpha", but state
                        // names are looked up exactly as written in colorStates. Keys that match
                        // none of these are ignored.
                        Iterator<String> keys = item.keys();
                        ArrayList<Integer> list = new ArrayList<>();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            if ("color".equalsIgnoreCase(key)) {
                                stateColor = asColor(item.get(key), attributes, Color.BLACK);
                            }
                            else if ("alpha".equalsIgnoreCase(key)) {
                                alpha = asFloat(item.get(key), attributes, 1);
                            }
                            else if (colorStates.containsKey(key)) {
                                int v = colorStates.get(key);
                                // A false state value stores the negated state id, which
                                // ColorStateList reads as "this state must not be set".
                                if (!asBoolean(item.get(key), attributes, false)) v = -v;
                                list.add(v);
                            }
                        }
                        // Alpha is applied after all keys are read, so "alpha" scales the color
                        // whatever order the keys appear in.
                        color[i] = adjustAlpha(stateColor, alpha);
                        state[i] = new int[list.size()];
                        for (int j = 0; j < list.size(); j++) {
                            state[i][j] = list.get(j);
                        }
                    }
                    catch (JSONException ignored) {
                        GLog.w(object, "Invalid item at index " + i);
                        return ColorStateList.valueOf(defaultValue);
                    }
                }
                return new ColorStateList(state, color);
            }
            else {
                GLog.w(object, "Must contain at least one state");
                return ColorStateList.valueOf(defaultValue);
            }
        }
        else if (object instanceof TypedArray) {
            return ((TypedArray) object).getColorStateList(0);
        }

        GLog.w(object, "Unable to evaluate");
        return ColorStateList.valueOf(defaultValue);
    }

    /**
     * Returns null, not a default builder, when the value cannot be resolved. An unbound string is
     * not parsed at all and ends in that null path.
     */
    public static StateListAnimatorBuilder asStateListAnimatorBuilder(Object object, IAttributes attributes) {
        if (object instanceof StateListAnimatorBuilder) {
            return (StateListAnimatorBuilder) object;
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asStateListAnimatorBuilder(variable, attributes);
        }
        if (object instanceof TypedArray) {
            return new StateListAnimatorBuilder(((TypedArray) object).getResourceId(0, 0));
        }
        GLog.w(object, "Unable to evaluate");
        return null;
    }

    /**
     * Numbers and unit-less strings take fallbackUnitType as their unit. The literal "auto" is
     * checked exactly, and case-sensitively, before parsing, and yields a zero Dimension with unit
     * code 103. On failure a zero Dimension in the fallback unit is returned, never null.
     */
    public static Dimension asDimension(Object object, IAttributes attributes, int fallbackUnitType) {
        if (object instanceof Dimension) {
            return (Dimension) object;
        }
        else if (object instanceof Number) {
            return new Dimension(((Number) object).floatValue(), fallbackUnitType);
        }
        if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asDimension(variable, attributes, fallbackUnitType);

            try {
                return object.equals("auto") ? new Dimension(0, 103)
                        : Dimension.parseDimension((String) object, fallbackUnitType);
            }
            catch (NumberFormatException e) {
                GLog.w(object, e);
            }
        }
        if (object instanceof TypedArray) {
            // getDimension returns a float that is passed back through the Number branch, so it is
            // wrapped with fallbackUnitType.
            return asDimension(((TypedArray) object).getDimension(0, 0), attributes, fallbackUnitType);
        }
        GLog.w(object, "Unable to evaluate");
        return new Dimension(0, fallbackUnitType);
    }

    /**
     * Returns a float in the units produced by Dimension.toFloat for the given metrics. Numbers
     * are returned as is, with no unit conversion, and strings use parseDimension's own default
     * unit.
     */
    public static float asFloatDimension(Object object, IAttributes attributes, DisplayMetrics metrics, float defaultValue) {
        if (object instanceof Dimension) {
            return ((Dimension) object).toFloat(metrics);
        }
        else if (object instanceof Number) {
            return ((Number) object).floatValue();
        }
        if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asFloatDimension(variable, attributes, metrics, defaultValue);
            try {
                // The one-argument parseDimension is used here, unlike the pixel fallback passed
                // explicitly in asIntegerDimension.
                return Dimension.parseDimension((String) object).toFloat(metrics);
            }
            catch (NumberFormatException e) {
                GLog.w(object, e);
            }
        }
        if (object instanceof TypedArray) {
            return ((TypedArray) object).getDimension(0, defaultValue);
        }
        GLog.w(object, "Unable to evaluate");
        return defaultValue;
    }

    /**
     * Like asFloatDimension but yields a whole pixel size through toPixelSize. Unit-less strings
     * count as pixels, so "12" gives 12, and Numbers are truncated by intValue.
     */
    public static int asIntegerDimension(Object object, IAttributes attributes, DisplayMetrics metrics, int defaultValue) {
        if (object instanceof Dimension) {
            return ((Dimension) object).toPixelSize(metrics);
        }
        else if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asIntegerDimension(variable, attributes, metrics, defaultValue);
            try {
                return Dimension.parseDimension((String) object, TypedValue.COMPLEX_UNIT_PX).toPixelSize(metrics);
            }
            catch (NumberFormatException e) {
                GLog.w(object, e);
            }
        }
        if (object instanceof TypedArray) {
            return ((TypedArray) object).getDimensionPixelSize(0, defaultValue);
        }
        GLog.w(object, "Unable to evaluate");
        return defaultValue;
    }

    /**
     * Greedy match from the first "(" to the last ")", so "share(a)(b)" matches the whole "(a)(b)"
     * span.
     */
    private static final Pattern COMMAND_PATTERN = Pattern.compile("\\(.*\\)");

    /**
     * A string containing a parenthesized part becomes an intent whose action is the text before
     * the first "(" and whose second argument is the full string, so "share(text)" gives action
     * "share". Any other string opens its value as a URI with ACTION_VIEW. A JSON object must
     * carry both "action" and "uri". A JSON array becomes a compound intent of its converted
     * elements.
     */
    public static AndroidIntent asAndroidIntent(Object object, IAttributes attributes) {
        if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) {
                return asAndroidIntent(variable, attributes);
            }
            Matcher matcher = COMMAND_PATTERN.matcher((String) object);
            return matcher.find() ? new AndroidIntent(((String) object).substring(0, matcher.start()), (String) object)
                    : new AndroidIntent(Intent.ACTION_VIEW, Uri.parse((String) object));
        }
        else if (object instanceof JSONObject) {
            try {
                return new AndroidIntent(((JSONObject) object).getString("action"), Uri.parse(((JSONObject) object).getString("uri")));
            }
            catch (JSONException e) {
                // A missing "action" or "uri" key only logs here; control then reaches the final
                // warning and returns null.
                GLog.w(object, e);
            }
        }
        else if (object instanceof JSONArray) {
            try {
                JSONArray array = (JSONArray) object;
                final int size = array.length();
                AndroidIntent[] intents = new AndroidIntent[size];
                for (int i = 0; i < size; i++) {
                    AndroidIntent intent = asAndroidIntent(array.get(i), attributes);
                    if (intent != null) {
                        intents[i] = intent;
                    }
                    else {
                        GLog.w(object, "Unable to evaluate child index=" + i);
                        // One element that cannot be converted discards the whole array, so the
                        // result is either every intent or null.
                        return null;
                    }
                }
                return new AndroidIntent(intents);
            }
            catch (JSONException e) {
                GLog.w(object, e);
            }
        }
        GLog.w(object, "Unable to evaluate");
        return null;
    }

    /**
     * Case-insensitive ordering lets "Oval", "RECT" and "rectangle" all hit the same entries. Both
     * "rectangle" and "rect" map to the same shape type.
     */
    private static final Map<String, Integer> sShapeTypeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        sShapeTypeMap.put("rectangle", GradientDrawable.RECTANGLE);
        sShapeTypeMap.put("rect", GradientDrawable.RECTANGLE);
        sShapeTypeMap.put("oval", GradientDrawable.OVAL);
    }

    /**
     * Gradient type names for the "type" key of a shape's "gradient" object, also matched
     * case-insensitively.
     */
    private static final Map<String, Integer> sGradientTypeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    static {
        sGradientTypeMap.put("linear", GradientDrawable.LINEAR_GRADIENT);
        sGradientTypeMap.put("radial", GradientDrawable.RADIAL_GRADIENT);
        sGradientTypeMap.put("sweep", GradientDrawable.SWEEP_GRADIENT);
    }

    /**
     * Resolution order for strings is variable lookup, then map key, then integer parse, so a map
     * key that is also a bound variable name resolves as the variable. Lookup follows the map's
     * own comparator, which makes the two tables above case-insensitive.
     */
    public static int asMappedInteger(Object object, IAttributes attributes, Map<String, Integer> map, int defaultValue) {
        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asMappedInteger(variable, attributes, map, defaultValue);
            if (map.containsKey(object)) {
                return map.get(object);
            }
            try {
                return Integer.parseInt((String) object);
            }
            catch (NumberFormatException e) {
                GLog.w(object, e);
            }
        }
        if (object instanceof TypedArray) {
            return ((TypedArray) object).getInt(0, defaultValue);
        }
        GLog.w(object, "Unable to evaluate");
        return defaultValue;
    }

    /**
     * A plain string only selects the shape type. A JSON object also sets color, radius, size,
     * stroke and gradient when those keys are present. Absent optional fields inside size, stroke
     * and gradient reach the scalar converters as null, which log a warning and return the listed
     * defaults.
     */
    public static ShapeBuilder asShape(Object object, IAttributes attributes, DisplayMetrics metrics) {
        if (object instanceof String && !((String) object).isEmpty()) {
            return new ShapeBuilder(asMappedInteger(object, attributes, sShapeTypeMap, GradientDrawable.RECTANGLE));
        }
        else if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            Object type = json.opt("shape");
            // A missing or non-string "shape" value falls back to "rect", which maps to RECTANGLE.
            ShapeBuilder builder = new ShapeBuilder(asMappedInteger(type instanceof String ? type : "rect",
                    attributes, sShapeTypeMap, GradientDrawable.RECTANGLE));
            Object color = json.opt("color");
            if (color != null) {
                builder.setColor(asColorStateList(color, attributes, Color.BLACK));
            }
            Object radius = json.opt("radius");
            if (radius != null) {
                // An array gives per-corner radii in array order, and its length is passed through
                // unchecked. A single value sets one radius for all corners. Entries that cannot
                // be read become 0.
                if (radius instanceof JSONArray) {
                    JSONArray array = (JSONArray) radius;
                    final int count = array.length();
                    float[] radii = new float[count];
                    for (int i = 0; i < count; i++) {
                        radii[i] = asFloatDimension(array.opt(i), attributes, metrics, 0);
                    }
                    builder.setRadii(radii);
                }
                else {
                    builder.setRadius(asFloatDimension(radius, attributes, metrics, 0));
                }
            }
            Object size = json.opt("size");
            if (size instanceof JSONObject) {
                JSONObject sizeJSON = (JSONObject) size;
                builder.setSize(asIntegerDimension(sizeJSON.opt("width"), attributes, metrics, 0),
                        asIntegerDimension(sizeJSON.opt("height"), attributes, metrics, 0));
            }
            Object stroke = json.opt("stroke");
            if (stroke instanceof JSONObject) {
                JSONObject strokeJSON = (JSONObject) stroke;
                // Stroke width defaults to 1 pixel, and dashGap and dashWidth default to 0.
                builder.setStroke(asIntegerDimension(strokeJSON.opt("width"), attributes, metrics, 1),
                        asColorStateList(strokeJSON.opt("color"), attributes, Color.BLACK),
                        asFloatDimension(strokeJSON.opt("dashGap"), attributes, metrics, 0),
                        asFloatDimension(strokeJSON.opt("dashWidth"), attributes, metrics, 0));
            }
            Object gradient = json.opt("gradient");
            if (gradient instanceof JSONObject) {
                JSONObject gradientJSON = (JSONObject) gradient;
                builder.setGradient(asInteger(gradientJSON.opt("angle"), attributes, 0),
                        asFloat(gradientJSON.opt("centerX"), attributes, 0.5f),
                        asFloat(gradientJSON.opt("centerY"), attributes, 0.5f),
                        asColor(gradientJSON.opt("startColor"), attributes, Color.BLACK),
                        asColor(gradientJSON.opt("centerColor"), attributes, Color.BLACK),
                        gradientJSON.has("centerColor"),
                        asColor(gradientJSON.opt("endColor"), attributes, Color.WHITE),
                        asMappedInteger(gradientJSON.opt("type"), attributes, sGradientTypeMap,
                                GradientDrawable.LINEAR_GRADIENT),
                        asFloatDimension(gradientJSON.opt("gradientRadius"), attributes, metrics, 1));
            }
            return builder;
        }
        GLog.w(object, "Unable to evaluate");
        return null;
    }

    /**
     * Only strings are accepted. Outline types are tried in enum order and the first pattern that
     * matches the whole string wins. Its first capture group, if the pattern has one, is read as a
     * float dimension; otherwise the value is 0.
     */
    public static Outline asOutline(Object object, IAttributes attributes, DisplayMetrics metrics) {
        if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asOutline(variable, attributes, metrics);
            for (Outline.OutlineType type : Outline.OutlineType.values()) {
                Matcher matcher = type.pattern.matcher((String) object);
                if (matcher.matches()) {
                    float value = 0;
                    if (matcher.groupCount() > 0) {
                        value = asFloatDimension(matcher.group(1), attributes, metrics, 0);
                    }
                    return new Outline(type, value);
                }
            }
        }
        GLog.w(object, "Unable to evaluate");
        return null;
    }

    /**
     * An unbound string is not parsed as a number or name; it falls through to the warning and
     * returns defaultValue. A DrawableBuilder contributes its own id.
     */
    public static int asResourceId(Object object, IAttributes attributes, int defaultValue) {
        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asResourceId(variable, attributes, defaultValue);
        }
        if (object instanceof DrawableBuilder) {
            return ((DrawableBuilder) object).getId();
        }
        if (object instanceof TypedArray) {
            return ((TypedArray) object).getResourceId(0, defaultValue);
        }
        GLog.w(object, "Unable to evaluate: returning " + defaultValue);
        return defaultValue;
    }

    /**
     * Numbers and TypedArray entries are checked before strings, and an unbound string is resolved
     * to a view id through ids.optId. Anything else gives 0.
     */
    public static int asViewReferenceId(Object object, IAttributes attributes, Ids ids) {
        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        else if (object instanceof TypedArray) {
            return ((TypedArray) object).getResourceId(0, 0);
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            return variable != null ? asViewReferenceId(variable, attributes, ids)
                    : ids.optId((String) object, attributes);
        }
        GLog.w(object, "Unable to evaluate");
        return 0;
    }

    /**
     * Numbers are taken as resource ids. Drawables are wrapped in a new builder, while an existing
     * DrawableBuilder is returned unchanged. Returns null when nothing matches, including for an
     * unbound string.
     */
    public static DrawableBuilder asDrawable(Object object, IAttributes attributes) {
        if (object instanceof Number) {
            return new DrawableBuilder(((Number) object).intValue());
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asDrawable(variable, attributes);
        }
        if (object instanceof DrawableBuilder) {
            return (DrawableBuilder) object;
        }
        if (object instanceof Drawable) {
            return new DrawableBuilder((Drawable) object);
        }
        if (object instanceof TypedArray) {
            return new DrawableBuilder(((TypedArray) object).getResourceId(0, 0));
        }
        GLog.w(object, "Unable to evaluate as drawable");
        return null;
    }

    /**
     * Numbers pass through unchanged, so -1 and -2 arrive as match_parent and wrap_content. The
     * keywords are compared case-sensitively, and other strings are parsed with a pixel fallback.
     * Unlike the other converters, a total failure returns defaultValue without the general
     * "Unable to evaluate" warning.
     */
    public static int asWidthHeight(Object object, IAttributes attributes, DisplayMetrics metrics, int defaultValue) {
        if (object instanceof Dimension) {
            return ((Dimension) object).toPixelSize(metrics);
        }
        else if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asWidthHeight(variable, attributes, metrics, defaultValue);
            if (object.equals("match_parent")) {
                return ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (object.equals("wrap_content")) {
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            try {
                return Dimension.parseDimension((String) object, TypedValue.COMPLEX_UNIT_PX).toPixelSize(metrics);
            }
            catch (NumberFormatException e) {
                GLog.w(object, e);
            }
        }
        if (object instanceof TypedArray) {
            return ((TypedArray) object).getDimensionPixelSize(0, defaultValue);
        }
        return defaultValue;
    }

    /**
     * A string is split on "|" with surrounding spaces, and the mapped values of the names are
     * OR-ed together. For example "top | left" gives map[top] | map[left]. Names missing from the
     * map are skipped without a warning, so a string with no known names gives 0.
     */
    public static int asIntegerUnion(Object object, IAttributes attributes, Map<String, Integer> map) {
        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        else if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) return asIntegerUnion(variable, attributes, map);
            int union = 0;
            for (String item: ((String) object).trim().split("\\s*\\|\\s*")) {
                if (map.containsKey(item)) {
                    union |= map.get(item);
                }
            }
            return union;
        }
        if (object instanceof TypedArray) {
            return ((TypedArray) object).getInt(0, 0);
        }
        GLog.w(object, "Unable to evaluate");
        return 0;
    }

    /**
     * Only strings are mapped, and non-strings go straight to the warning. defaultValue may be
     * null, which the log message allows for.
     */
    public static <T> T asMapped(Object object, IAttributes attributes, Map<String, T> map, T defaultValue) {
        if (object instanceof String && !((String) object).isEmpty()) {
            Object variable = attributes.get((String) object);
            if (variable != null) {
                return asMapped(variable, attributes, map, defaultValue);
            }
            if (map.containsKey(object)) {
                return map.get(object);
            }
            GLog.w(object, "Map does not contain key");
        }
        GLog.w(object, "Unable to evaluate: returning " + (defaultValue != null ? defaultValue.toString() : "<null>"));
        return defaultValue;
    }

    /**
     * Scales the existing alpha channel instead of replacing it, clamps the result to 0..255 and
     * keeps the RGB bits. For example 0xFF336699 with alpha 0.5 gives round(127.5) = 128, so the
     * result is 0x80336699. An alpha above 1 can only raise the channel to 255.
     */
    public static int adjustAlpha(int color, float alpha) {
        int a = Math.round(Color.alpha(color) * alpha);
        if (a < 0) a = 0;
        else if (a > 255) a = 255;
        return (a << 24) | (0xffffff & color);
    }
}
