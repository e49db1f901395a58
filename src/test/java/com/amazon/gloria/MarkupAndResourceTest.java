/*
 * Tests two pieces under Robolectric: an accessibility node provider that turns a TextView's
 * clickable and inline-image spans into virtual nodes, and the raw-resource JSON loaders together
 * with the warning logger. The first test lays out a spanned TextView and reads its virtual nodes
 * by index. It then builds a helper on a view attached to an activity's window and detaches that
 * view. The second test loads one raw resource by name and by id, compares the results, and then
 * inspects the logs Robolectric captured under the library's tag.
 */
package com.amazon.gloria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amazon.gloria.markup.InlineImageSpan;
import com.amazon.gloria.markup.MarkupTouchHelper;
import com.amazon.gloria.util.GLog;
import com.amazon.gloria.util.ResourceLoading;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.UnknownHostException;

@RunWith(RobolectricTestRunner.class)
public class MarkupAndResourceTest {
    /**
     * Robolectric's application context, shared by both tests for views and resource lookups.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void touchHelperExposesClickableAndImageSpans() {
        // In this text the clickable span covers offsets 0 to 9 ("read more") and the image span
        // covers 10 to 15 ("[img]"), which leaves the words outside both spans.
        SpannableString text = new SpannableString("read more [img] end");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        }, 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ColorDrawable image = new ColorDrawable(0xff0000ff);
        // Gives the drawable a 10 by 10 pixel size before it is wrapped in the image span with its
        // label.
        image.setBounds(0, 0, 10, 10);
        text.setSpan(new InlineImageSpan(image, "a cover"), 10, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView view = new TextView(mContext);
        view.setText(text);
        // A fixed 400 by 100 measure and layout makes the TextView build its text layout before
        // the helper is asked for nodes.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);

        AccessibilityNodeProviderCompat provider = new MarkupTouchHelper(view).getAccessibilityNodeProvider(view);
        // Virtual ids follow span order in the text: 0 is the clickable span and 1 is the image
        // span.
        AccessibilityNodeInfoCompat link = provider.createAccessibilityNodeInfo(0);
        AccessibilityNodeInfoCompat img = provider.createAccessibilityNodeInfo(1);
        // The link's description is the text under its span, while the image's description is the
        // label passed to InlineImageSpan; only the link reports itself clickable.
        assertEquals("read more", link.getContentDescription().toString());
        assertTrue(link.isClickable());
        assertEquals("a cover", img.getContentDescription().toString());
        assertFalse(img.isClickable());

        // A helper made for a view already on screen lets it go again.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        TextView shown = new TextView(activity);
        root.addView(shown);
        // Neither constructing the helper on an attached view nor removing that view may throw.
        new MarkupTouchHelper(shown);
        root.removeView(shown);
    }

    @Test
    public void loadsRawJsonAndLogsWithCaller() {
        // Looks the raw resource up by name; the first entry of its "prototypes" array must have
        // type ChartView.
        JSONObject manifest = ResourceLoading.loadJSONResourceByName(mContext, "gloria_manifest");
        assertEquals("ChartView", manifest.optJSONArray("prototypes").optJSONObject(0).optString("type"));
        // The id-based loader must give the same content; the objects are compared as serialized
        // text because JSONObject does not override equals.
        assertEquals(manifest.toString(), ResourceLoading.loadJSONResourceById(mContext,
                com.amazon.gloria.graphiq.R.raw.gloria_manifest).toString());
        // Both an unknown name and resource id 0 give null instead of throwing.
        assertNull(ResourceLoading.loadJSONResourceByName(mContext, "absent"));
        assertNull(ResourceLoading.loadJSONResourceById(mContext, 0));

        // The warning is logged as the message followed by the subject, together with the calling
        // method's name, which is this test method.
        GLog.w("subject", "careful");
        String log = ShadowLog.getLogsForTag("Gloria").toString();
        assertTrue(log, log.contains("loadsRawJsonAndLogsWithCaller") && log.contains("careful subject"));
        // A wrapped exception must log the inner exception's class and message before the subject;
        // the cast on the next line selects the Throwable overload, and that call logs "null"
        // before the subject.
        GLog.w("subject", new Exception(new UnknownHostException("offline")));
        GLog.w("subject", (Throwable) null);
        log = ShadowLog.getLogsForTag("Gloria").toString();
        assertTrue(log, log.contains("UnknownHostException: offline subject") && log.contains("null subject"));
    }
}
