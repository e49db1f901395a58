/*
 * Tests how template JSON values become typed values through the property classes and Evaluate. A
 * value is either a constant or a @{...} binding resolved from a data object. Plain strings are
 * first looked up as attribute names through IAttributes. Each test puts attributes into mValues,
 * which mAttrs reads. The metrics use density 2, so dp values double.
 */
package com.amazon.gloria.property;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import com.amazon.gloria.binding.IAttributes;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertyTest {
    private final Map<String, Object> mValues = new HashMap<>();
    /**
     * Attribute lookups go straight to mValues, so names that were never put return null. Tests
     * put entries before evaluating.
     */
    private final IAttributes mAttrs = mValues::get;
    private final DisplayMetrics mMetrics = new DisplayMetrics();

    {
        // JUnit makes a new instance per test, so this initializer and an empty mValues apply to
        // every test.
        mMetrics.density = 2;
    }

    /** Job 6: constants and @{...} bindings read through the property classes. */
    @Test
    public void readsConstantAndBoundValues() throws JSONException {
        // org.json accepts the unquoted keys and single quotes.
        JSONObject t = new JSONObject("{title:'Hi', name:'@{who}', on:'@{flag}', tint:'#ff0000',"
                + " go:'@{link}', icon:17, width:'20dp'}");
        JSONObject data = new JSONObject("{who:'Ann', flag:true, link:'http://x.y/z'}");
        assertEquals("Hi", StringProperty.create(t, "title").get(null, mAttrs));
        // The @{who} binding reads "who" from the data object.
        assertEquals("Ann", StringProperty.create(t, "name").get(data, mAttrs));
        assertTrue(BooleanProperty.create(t, "on").get(data, mAttrs));
        assertEquals(Color.RED, ColorStateListProperty.create(t, "tint").get(null, mAttrs).getDefaultColor());
        assertEquals("android.intent.action.VIEW http://x.y/z",
                AndroidIntentProperty.create(t, "go").get(data, mAttrs).toString());
        // An integer icon is taken as a resource id.
        assertEquals(17, DrawableProperty.create(t, "icon").get(null, mAttrs).getId());
        // 20dp times density 2 gives 40.
        assertEquals(40, WidthHeightProperty.create(t, "width", mMetrics, 0).get(mAttrs));
        // A key missing from the template gives no property at all.
        assertNull(StringProperty.create(t, "absent"));
    }

    @Test
    public void resolvesAttributeNamesFirst() {
        // The result is green, so brand's value accent is itself looked up and gives #00ff00.
        mValues.put("brand", "accent");
        mValues.put("accent", "#00ff00");
        mValues.put("three", 3.0);
        mValues.put("full", "match_parent");
        assertEquals(Color.GREEN, Evaluate.asColor("brand", mAttrs, 0));
        // The double 3.0 is written as "3".
        assertEquals("3", Evaluate.asString("three", mAttrs, null));
        assertEquals(MATCH_PARENT, Evaluate.asWidthHeight("full", mAttrs, mMetrics, 0));
        // A name with no attribute is returned as it is.
        assertEquals("plain", Evaluate.asString("plain", mAttrs, null));
    }

    @Test
    public void fallsBackOnBadInput() {
        // The string "2.9" does not parse as an integer and gives the default 7, while the double
        // 2.9 truncates to 2.
        assertEquals(7, Evaluate.asInteger("2.9", mAttrs, 7));
        assertEquals(2, Evaluate.asInteger(2.9, mAttrs, 7));
        assertEquals(5, Evaluate.asColor("nocolor", mAttrs, 5));
        assertEquals(5, Evaluate.asColorStateList("nocolor", mAttrs, 5).getDefaultColor());
        // null and unrecognised words give false, not the default true.
        assertFalse(Evaluate.asBoolean(null, mAttrs, true));
        assertFalse(Evaluate.asBoolean("maybe", mAttrs, true));
        // An unparsable dimension gives a value of 0, not the default 1.
        assertEquals(0, Evaluate.asDimension("wide", mAttrs, 1).value, 0);
        assertNull(Evaluate.asMapped("x", mAttrs, new HashMap<String, Integer>(), null));
        assertNull(Evaluate.asDrawable(true, mAttrs));
    }

    @Test
    public void buildsColorStateListsWithNegatedStates() throws JSONException {
        // state_enabled:false becomes a negated enabled state. alpha 0.5 makes the blue 0x80
        // opaque. The entry with no state matches anything.
        ColorStateList list = Evaluate.asColorStateList(new JSONArray("[{state_pressed:true, color:'#ff0000'},"
                + " {state_enabled:false, color:'#0000ff', alpha:0.5}, {color:'#00ff00'}]"), mAttrs, 0);
        int enabled = android.R.attr.state_enabled;
        // Pressed and enabled matches the first entry.
        assertEquals(Color.RED, list.getColorForState(new int[] {android.R.attr.state_pressed, enabled}, 0));
        // An empty state set counts as not enabled, so the half-alpha blue applies.
        assertEquals(0x800000ff, list.getColorForState(new int[0], 0));
        assertEquals(Color.GREEN, list.getColorForState(new int[] {enabled}, 0));
        // An empty array, or one without objects, falls back to the default color.
        assertEquals(Color.CYAN, Evaluate.asColorStateList(new JSONArray(), mAttrs, Color.CYAN).getDefaultColor());
        assertEquals(Color.CYAN, Evaluate.asColorStateList(new JSONArray("[1]"), mAttrs, Color.CYAN).getDefaultColor());
    }

    @Test
    public void buildsDrawablesAndShapes() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Resource id 0 gives no drawable.
        assertNull(Evaluate.asDrawable(0, mAttrs).toDrawable(c));
        assertNotNull(Evaluate.asDrawable(android.R.drawable.ic_delete, mAttrs).toDrawable(c));
        Drawable color = new ColorDrawable(Color.RED);
        // An existing Drawable comes back as the same instance.
        assertSame(color, Evaluate.asDrawable(color, mAttrs).toDrawable(c));

        // Plain numbers count as px with no density scaling: both '10px' and 20 give their face
        // value, not 20 and 40. Angle 90 gives BOTTOM_TOP.
        GradientDrawable d = (GradientDrawable) Evaluate.asShape(new JSONObject("{shape:'Oval',"
                + " size:{width:'10px', height:20}, stroke:{width:2, color:'#00ff00', dashGap:3, dashWidth:4},"
                + " gradient:{angle:90, startColor:'#000000', centerColor:'#ffffff', endColor:'#0000ff',"
                + " type:'radial', gradientRadius:5}}"), mAttrs, mMetrics).toDrawable(c);
        assertEquals(GradientDrawable.OVAL, d.getShape());
        assertEquals(10, d.getIntrinsicWidth());
        assertEquals(20, d.getIntrinsicHeight());
        Object state = d.getConstantState();
        // GradientDrawable has no getters for these, so reflection reads its constant state's
        // private fields by their platform names.
        assertEquals(2, field(state, "mStrokeWidth"));
        assertEquals(4f, field(state, "mStrokeDashWidth"));
        assertEquals(3f, field(state, "mStrokeDashGap"));
        assertEquals(GradientDrawable.Orientation.BOTTOM_TOP, d.getOrientation());
        assertArrayEquals(new int[] {Color.BLACK, Color.WHITE, Color.BLUE}, d.getColors());
        assertEquals(GradientDrawable.RADIAL_GRADIENT, d.getGradientType());
        assertEquals(5f, field(state, "mGradientRadius"));

        GradientDrawable r = (GradientDrawable) Evaluate.asShape(new JSONObject("{color:'#ff0000', radius:'3px'}"),
                mAttrs, mMetrics).toDrawable(c);
        // A shape with no shape key defaults to a rectangle. '3px' is likewise not scaled.
        assertEquals(GradientDrawable.RECTANGLE, r.getShape());
        assertEquals(Color.RED, r.getColor().getDefaultColor());
        assertEquals(3, r.getCornerRadius(), 0);
        // Shape names ignore case, since both 'OVAL' and 'Oval' give an oval.
        assertEquals(GradientDrawable.OVAL, ((GradientDrawable) Evaluate.asShape("OVAL", mAttrs, mMetrics)
                .toDrawable(c)).getShape());
        assertNull(Evaluate.asShape(5, mAttrs, mMetrics));
    }

    @Test
    public void readsIntentsFromStringObjectAndArray() throws JSONException {
        // toString lists the action, then the data.
        assertEquals("share share(x)", Evaluate.asAndroidIntent("share(x)", mAttrs).toString());
        // A bare URL string becomes a VIEW intent, and an array gives one intent per element.
        assertEquals("[android.intent.action.VIEW http://a, edit content://b]", Evaluate.asAndroidIntent(
                new JSONArray("['http://a', {action:'edit', uri:'content://b'}]"), mAttrs).toString());
        // An object with an action but no uri gives null.
        assertNull(Evaluate.asAndroidIntent(new JSONObject("{action:'edit'}"), mAttrs));
        // One bad element makes the whole array null.
        assertNull(Evaluate.asAndroidIntent(new JSONArray("['http://a', 3]"), mAttrs));
    }

    @Test
    public void readsWidthHeightKeywordsAndMappedIntegers() throws JSONException {
        assertEquals(WRAP_CONTENT, Evaluate.asWidthHeight("wrap_content", mAttrs, mMetrics, 0));
        // 'Match_Parent' is not taken as the keyword and falls back to 9, while 'wrap_content' is.
        assertEquals(9, WidthHeightProperty.create(new JSONObject("{w:'Match_Parent'}"), "w", mMetrics, 9)
                .get(mAttrs));
        Map<String, Integer> map = new HashMap<>();
        map.put("a", 1);
        map.put("b", 4);
        map.put("7", 2);
        // Tokens are trimmed and unknown ones dropped: a|b = 1|4 = 5.
        assertEquals(5, Evaluate.asIntegerUnion(" a | b|zz ", mAttrs, map));
        // A mapped key wins ("7" gives 2), and an unmapped number parses as itself ("8" gives 8).
        assertEquals(2, Evaluate.asMappedInteger("7", mAttrs, map, 0));
        assertEquals(8, Evaluate.asMappedInteger("8", mAttrs, map, 0));
        // Gravity names ignore case and are OR-ed together.
        assertEquals(Gravity.TOP | Gravity.START,
                GravityProperty.create(new JSONObject("{g:'TOP|start'}"), "g").get(null, mAttrs));
    }

    @Test
    public void groupIsReadyOnceAtTheBindThatFitsIt() throws JSONException {
        JSONObject t = new JSONObject("{url:'http://a', transform:'@{t}'}");
        Property url = StringProperty.create(t, "url");
        // The group holds a constant url and a bound transform. It is ready only when given data.
        BindingGroup mixed = BindingGroup.create(url, StringProperty.create(t, "transform"));
        assertFalse(mixed.ready(null));
        assertTrue(mixed.ready(t));
        // A group with only constants is ready at a bind without data and not at one with data.
        BindingGroup constant = BindingGroup.create(url, null);
        assertTrue(constant.ready(null));
        assertFalse(constant.ready(t));
    }

    @Test
    public void cachesUnboundValuesOnly() throws JSONException {
        JSONObject t = new JSONObject("{size:'big', who:'@{who}'}");
        StringProperty size = StringProperty.create(t, "size");
        StringProperty who = StringProperty.create(t, "who");
        // A constant value is resolved once and cached, so changing the attribute later has no
        // effect.
        mValues.put("big", "L");
        assertEquals("L", size.get(null, mAttrs));
        mValues.put("big", "XL");
        assertEquals("L", size.get(null, mAttrs));
        // Bound values are evaluated again for each data object.
        assertEquals("Ann", who.get(new JSONObject("{who:'Ann'}"), mAttrs));
        assertEquals("Bob", who.get(new JSONObject("{who:'Bob'}"), mAttrs));
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
