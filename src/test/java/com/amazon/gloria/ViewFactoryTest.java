/*
 * Drives ViewFactory with a JSON template and a data object. The template builds a horizontal
 * RecyclerView whose children are a text view, a hyphenated text view, an image and a rating bar.
 * The tests check bound properties, layout parameters, scanning and event delivery, and they also
 * test ViewEvent's pooling and the static wrappers. Bindings in the form @{...} are resolved
 * against DATA. The Recorder logs every callback into mCalls, so the order and count of binds,
 * scans and events can be asserted. A child exists only after child() scrolls it into view and
 * lays the list out.
 */
package com.amazon.gloria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amazon.gloria.proto.ProtoRatingBar;
import com.amazon.gloria.proto.ProtoRecyclerView;
import com.amazon.hyphen.HyphenatedTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewFactoryTest {
    /**
     * Five children are declared, but the 'Unknown' type is dropped, so the adapter holds four;
     * layout_margin '4px' sets all four margins, and the hyphenated view sets only a 2px top
     * margin.
     */
    private static final String TEMPLATE = "{type:'RecyclerView', name:'list', layoutManager:'LinearLayoutManager',"
            + " orientation:'horizontal', snapHelper:'LinearSnapHelper', onScroll:'scrolled(list)', children:["
            + " {type:'TextView', name:'title', text:'@{title}!', textStyle:'bold|italic', tag:'@{id}', layout_margin:'4px'},"
            + " {type:'HyphenatedTextView', text:'hyphen', layout_width:'match_parent', layout_marginTop:'2px'},"
            + " {type:'ImageView', url:'@{cover}', imageTransform:'circle', layout_width:'20px', layout_height:'10px'},"
            + " {type:'RatingBar', name:'stars', numStars:7, stepSize:1, rating:3, onRatingChanged:'rate(stars)',"
            + " layout_width:'50px', layout_height:'10px'},"
            + " {type:'Unknown'}]}";
    /**
     * Values for the @{id}, @{title} and @{cover} bindings in TEMPLATE.
     */
    private static final String DATA = "{id:'item7', title:'Hello', cover:'http://c/1.png'}";

    private final ViewFactory mFactory = new ViewFactory(RuntimeEnvironment.getApplication(), null);
    /**
     * Callbacks in arrival order, written by Recorder and cleared by tests before the step they
     * check.
     */
    private final List<String> mCalls = new ArrayList<>();

    /**
     * Implements both extra interfaces, so the factory calls the four-argument onBind with the
     * image transform and the three-argument onScan with the template's extra properties, instead
     * of the plain forms.
     */
    private class Recorder implements ViewFactory.EventListener, ViewFactory.ListenerExtra, ViewFactory.ScanListenerExtra {
        @Override
        public void onBind(View view, String key, Object value) {
            mCalls.add("bind " + key + "=" + value);
        }

        @Override
        public void onBind(View view, String key, String url, String transform) {
            mCalls.add("bind " + key + "=" + url + " " + transform);
        }

        @Override
        public boolean handleEvent(ViewEvent event) {
            mCalls.add(event.getEventName() + " " + event.getViewName() + " " + event.getExtra() + " " + event.isUserGenerated());
            return true;
        }

        @Override
        public void onScan(String key, String url) {
            mCalls.add("scan " + key + "=" + url);
        }

        @Override
        public void onScan(String key, String url, JSONObject extra) {
            mCalls.add("scan " + key + "=" + url + " " + extra.optString("transform") + " " + extra.has("layoutParams"));
        }
    }

    @Test
    public void buildsBoundViewTreeFromTemplate() throws JSONException {
        final List<String> plain = new ArrayList<>();
        // A plain three-argument listener receives the image URL and the callback properties as
        // binds, so the factory never loads the image itself.
        RecyclerView list = (RecyclerView) mFactory.createView(new JSONObject(TEMPLATE), new JSONObject(DATA),
                (view, key, value) -> plain.add(key + "=" + value));

        assertEquals("list", ViewFactory.findNameOfView(list));
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());
        assertTrue(list.getOnFlingListener() != null);
        // Four items remain once the unknown child type is dropped.
        assertEquals(4, list.getAdapter().getItemCount());

        TextView title = (TextView) child(list, 0);
        // '@{title}!' gives "Hello!", 'bold|italic' combines into BOLD_ITALIC, and the bound tag
        // is stored under R.id.view_tag.
        assertEquals("Hello!", title.getText().toString());
        assertEquals(Typeface.BOLD_ITALIC, title.getTypeface().getStyle());
        assertEquals("item7", title.getTag(R.id.view_tag));
        RecyclerView.LayoutParams titleParams = (RecyclerView.LayoutParams) title.getLayoutParams();
        // layout_margin applies to every side, so both the left and bottom margins are 4.
        assertEquals(4, titleParams.leftMargin);
        assertEquals(4, titleParams.bottomMargin);

        HyphenatedTextView hyphen = (HyphenatedTextView) child(list, 1);
        assertEquals("hyphen", hyphen.getText().toString());
        assertEquals(RecyclerView.LayoutParams.MATCH_PARENT, hyphen.getLayoutParams().width);
        assertEquals(2, ((RecyclerView.LayoutParams) hyphen.getLayoutParams()).topMargin);

        ImageView image = (ImageView) child(list, 2);
        assertEquals(20, image.getLayoutParams().width);
        assertEquals(10, image.getLayoutParams().height);
        assertEquals(3f, ((RatingBar) child(list, 3)).getRating(), 0);

        assertTrue(plain.toString(), plain.contains("url=http://c/1.png"));
        assertTrue(plain.toString(), plain.stream().anyMatch(s -> s.startsWith(ProtoRatingBar.PROPERTY_ON_RATING_CHANGED + "=")));
        assertTrue(plain.toString(), plain.stream().anyMatch(s -> s.startsWith("onScroll=")));
    }

    @Test
    public void recyclerViewLaysOutChildrenAndScrolls() throws JSONException {
        RecyclerView list = (RecyclerView) mFactory.createView(new JSONObject(TEMPLATE), new JSONObject(DATA), new Recorder());
        // In a 100 by 300 list, the first item's 4px margins place it at (4, 4), and the
        // match_parent item fills the full 100px width.
        layOut(list, 100, 300);
        View title = list.getChildAt(0);
        assertEquals(4, title.getLeft());
        assertEquals(4, title.getTop());
        assertTrue(title.getWidth() > 0);
        assertEquals(100, list.getChildAt(1).getWidth());
        assertEquals(4, ProtoRecyclerView.ViewGroupWrapper.getItemCount(list));
        // Before any scroll, item 0 is the first completely visible item.
        assertEquals(0, ProtoRecyclerView.ViewGroupWrapper.findFirstCompletelyVisibleItemPosition(list));

        mCalls.clear();
        // A programmatic scroll of 30px fires exactly one ScrollChanged event for "list", with a
        // null extra and the user-generated flag false.
        list.scrollBy(30, 0);
        assertEquals("[ScrollChanged list null false]", mCalls.toString());
        assertTrue(ProtoRecyclerView.ViewGroupWrapper.getScrollOffset(list) > 0);
    }

    /**
     * Measures the view at an exact width and height, then lays it out at the origin.
     */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Scrolls the position into view and lays the list out again, so the RecyclerView creates and
     * binds that item; otherwise findViewByPosition can return null for an off-screen position.
     */
    private static View child(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layOut(list, 100, 300);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void extraListenersGetTransformAndScan() throws JSONException {
        Recorder recorder = new Recorder();
        // scan walks the template and data without building views; the extra-aware listener
        // receives the transform and sees layoutParams in the extras, while the plain lambda
        // receives only the key and URL.
        mFactory.scan(new JSONObject(TEMPLATE), new JSONObject(DATA), recorder);
        mFactory.scan(new JSONObject(TEMPLATE), new JSONObject(DATA), (key, url) -> mCalls.add("plain " + key + "=" + url));
        mFactory.createView(new JSONObject(TEMPLATE), new JSONObject(DATA), recorder);

        assertEquals("scan url=http://c/1.png circle true", mCalls.get(0));
        assertEquals("plain url=http://c/1.png", mCalls.get(1));
        assertEquals("bind url=http://c/1.png circle", mCalls.get(2));
        // Three calls: each scan reports the single image URL once, and createView binds that URL
        // once.
        assertEquals(3, mCalls.size());
    }

    @Test
    public void eventsBubbleToEventListenerButNotFromBind() throws JSONException {
        RecyclerView list = (RecyclerView) mFactory.createView(new JSONObject(TEMPLATE), new JSONObject(DATA), new Recorder());
        // The image URL bind happens during createView, before any layout.
        assertEquals("[bind url=http://c/1.png circle]", mCalls.toString());

        RatingBar stars = (RatingBar) child(list, 3);
        mCalls.clear();
        // Setting the rating from code sends RatingChanged with the new rating 4.0 as the extra
        // and the user-generated flag false.
        stars.setRating(4);
        assertEquals("[RatingChanged stars 4.0 false]", mCalls.toString());

        // block returns the current handler and stops delivery until unblock restores it, so
        // setRating(1) in between adds no call and the count stays 1.
        Object handler = ViewEvent.block(stars);
        stars.setRating(1);
        ViewEvent.unblock(stars, handler);
        assertEquals(1, mCalls.size());
    }

    @Test
    public void eventPoolCloneAndWrappers() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setTag(R.id.view_name_tag, "v");
        // obtain takes an event from the pool, and each setter returns the event so the calls can
        // be chained.
        ViewEvent event = ViewEvent.obtain(view, "Tap").setData("d").setExtra(3).setPosition(2).setIsUserGenerated(true);
        // The clone is a separate object that equals the original and has the same hash code.
        ViewEvent copy = event.clone();
        assertTrue(copy != event && copy.equals(event) && copy.hashCode() == event.hashCode());
        assertEquals("v", ViewEvent.ViewEventWrapper.getViewName(copy));
        assertEquals("Tap", ViewEvent.ViewEventWrapper.getEventName(copy));
        assertEquals("d", ViewEvent.ViewEventWrapper.getData(copy));
        assertEquals(3, ViewEvent.ViewEventWrapper.getExtra(copy));
        assertEquals(2, ViewEvent.ViewEventWrapper.getPosition(copy));
        assertTrue(ViewEvent.ViewEventWrapper.getUserGenerated(copy));
        assertSame(view, ViewEvent.ViewEventWrapper.getView(copy));

        // After recycle, reading the event throws, and the next obtain hands back the same
        // instance with its data, position and user-generated flag reset.
        event.recycle();
        try {
            event.getData();
            fail("recycled event must throw");
        } catch (RuntimeException expected) {
            assertEquals("Event has been recycled", expected.getMessage());
        }
        ViewEvent reused = ViewEvent.obtain(view, "Other");
        assertSame(event, reused);
        assertNull(reused.getData());
        assertEquals(0, reused.getPosition());
        assertFalse(reused.isUserGenerated());

        RatingBar bar = new RatingBar(RuntimeEnvironment.getApplication());
        ProtoRatingBar.RatingBarWrapper.setRating(bar, 2);
        assertEquals(2f, ProtoRatingBar.RatingBarWrapper.getRating(bar), 0);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // A RecyclerView with no adapter reports 0 items and a scroll offset of -1.
        assertEquals(0, com.amazon.gloria.proto.ProtoRecyclerView.ViewGroupWrapper.getItemCount(list));
        assertEquals(-1, com.amazon.gloria.proto.ProtoRecyclerView.ViewGroupWrapper.getScrollOffset(list));
    }

    @Test
    public void unknownRootTypeFails() {
        try {
            // A template with no type fails with "Unknown view type" instead of returning a view.
            mFactory.createView(new JSONObject(), null, null);
            fail("no type");
        } catch (JSONException expected) {
            assertTrue(expected.getMessage().contains("Unknown view type"));
        }
    }
}
