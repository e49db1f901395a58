/*
 * Maps a JSON template onto a RecyclerView whose items are fixed child views rather than
 * data-driven rows. The constructor resolves the template's layoutManager and snapHelper names to
 * proto objects through Ids, and init builds the scroll properties and initializes the layout
 * manager proto. inflate creates the RecyclerView and, when no layout resource is used, inflates
 * every child proto into a ChildAdapter that shows each child once at its own position. bind
 * applies scroll handling and scroll config, creates the layout manager and snap helper on a
 * view's first bind, and passes each call's data to the layout manager. ViewGroupWrapper exposes
 * scroll and count queries to scripts.
 */
package com.amazon.gloria.proto;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.gloria.R;
import com.amazon.gloria.Script;
import com.amazon.gloria.ViewEvent;
import com.amazon.gloria.ViewFactory;
import com.amazon.gloria.binding.IAttributes;
import com.amazon.gloria.property.AndroidIntent;
import com.amazon.gloria.property.AndroidIntentProperty;
import com.amazon.gloria.property.StringProperty;
import com.amazon.gloria.resources.Ids;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <strong><em>RecyclerView</em></strong><br/>
 * <br/>
 * Properties:<br/>
 * All inherited from {@link ProtoViewGroup}<br/>
 * <table>
 *  <thead>
 *      <tr><td>Name</td><td>Accepted Values</td><td>Bindable</td><td>Description</td></tr>
 *  </thead>
 *  <tbody>
 *      <tr><td>onScroll</td><td>AndroidIntent</td><td>yes</td><td>Registers a scroll listener on the RecyclerView.</td></tr>
 *      <tr><td>layoutManager</td><td>String</td><td>no</td><td>Specifies the name of the LayoutManager.  Used to create a {@link ProtoLinearLayoutManager} which inflates it.</td></tr>
 *      <tr><td>scrollConfig</td><td>String</td><td>yes</td><td>Sets the value as a tag on the RecyclerView.</td></tr>
 *  </tbody>
 * </table>
 * <p>
 * Event Names:<br/>
 * <table>
 *  <thead>
 *      <tr><td>Name</td><td>Description</td></tr>
 *  </thead>
 *  <tbody>
 *      <tr><td>ScrollChanged</td><td>Emitted when the scroll position changes.</td></tr>
 *  </tbody>
 * </table>
 * <br/>
 * Additionally, if {@link ProtoRecyclerViewLayoutParams} are set for its children, all those properties apply.
 * </p>
 * @hide
 */
public class ProtoRecyclerView extends ProtoViewGroup {

    public static final String TYPE = "RecyclerView";
    public static final String PROPERTY_ON_SCROLL = "onScroll";
    public static final String EVENT_SCROLL_CHANGED = "ScrollChanged";
    private static final String TAG = "Gloria";


    public static final Class<? extends View> VIEW_CLASS = RecyclerView.class;

    private AndroidIntentProperty mOnScroll;
    private StringProperty mScrollConfig;
    private ProtoLinearLayoutManager mProtoLayoutManager;
    private ProtoSnapHelper mProtoSnapHelper;

    public ProtoRecyclerView(JSONObject t, Ids ids, IAttributes attributes) throws JSONException {
        super(t, ids, attributes);
        // optString gives an empty string when layoutManager is absent; a null constructor from
        // the lookup is logged as an error and leaves the proto null, so bind then never sets a
        // layout manager.
        String key = t.optString("layoutManager");
        Constructor<?> ctor = ids.optManager(key);
        if (null == ctor) {
            Log.e(TAG, "Unable to find suitable proto layout manager for type=" + key);
        } else {
            try {
                // The constructor is called reflectively with the same template, ids and
                // attributes as this proto; any reflective failure is logged and leaves
                // mProtoLayoutManager null.
                mProtoLayoutManager = (ProtoLinearLayoutManager) ctor.newInstance(t, ids, attributes);
            } catch (IllegalAccessException e) {
                Log.wtf(TAG, "Illegal access", e);
            } catch (InstantiationException e) {
                Log.wtf(TAG, "Instantiation", e);
            } catch (InvocationTargetException e) {
                Log.wtf(TAG, "Invocation target exception", e);
            }
        }
        // The snap helper uses the same lookup, but a missing one is logged only at debug level,
        // so a RecyclerView without snapping is an ordinary case.
        key = t.optString("snapHelper");
        ctor = ids.optSnapHelper(key);
        if (null == ctor) {
            Log.d(TAG, "Unable to find suitable proto snaphelper for type=" + key);
        } else {
            try {
                mProtoSnapHelper = (ProtoSnapHelper) ctor.newInstance(t, ids, attributes);
            } catch (IllegalAccessException e) {
                Log.wtf(TAG, "Illegal access", e);
            } catch (InstantiationException e) {
                Log.wtf(TAG, "Instantiation", e);
            } catch (InvocationTargetException e) {
                Log.wtf(TAG, "Invocation target exception", e);
            }
        }
    }

    @Override
    public ProtoRecyclerViewLayoutParams makeLayoutParams(JSONObject child) {
        // Children of a RecyclerView get RecyclerView-specific layout params parsed from their own
        // JSON.
        return new ProtoRecyclerViewLayoutParams(child, mIds, mAttributes);
    }

    @Override
    public void init(Context c, DisplayMetrics metrics) throws JSONException {
        super.init(c, metrics);
        mOnScroll = AndroidIntentProperty.create(mTemplate, PROPERTY_ON_SCROLL);
        mScrollConfig = StringProperty.create(mTemplate , "scrollConfig");
        // Only the layout manager proto is initialized here, with the same context and metrics;
        // the snap helper proto is used as its constructor built it.
        if (null != mProtoLayoutManager) {
            mProtoLayoutManager.init(c, metrics);
        }
    }

    @Override
    public RecyclerView inflate(Context c) {
        RecyclerView rv;
        // Inflating from a layout resource creates no children and no adapter here; only the code
        // path below fills the list from the child protos.
        if (0 != mLayoutResId) {
            rv = (RecyclerView) LayoutInflater.from(c).inflate(mLayoutResId, ensureDummyParent(c), false);
        } else {
            rv = new RecyclerView(c, null, 0);
            createChildrenFromProto(c, rv);
        }
        return rv;
    }

    /**
     * The children become the adapter's items, in order, each with its own view type so that no
     * child's view stands in for another's.
     */
    @Override
    protected void createChildrenFromProto(Context c, ViewGroup group) {
        final List<View> views = new ArrayList<>();
        // Each child is inflated and given its layout params before joining the list, so the
        // adapter's order matches mChildren.
        for (ProtoView child : mChildren) {
            final View view = child.inflate(c);
            view.setLayoutParams(child.mLayoutParams);
            views.add(view);
        }
        ((RecyclerView) group).setAdapter(new ChildAdapter(views));
    }

    @Override
    protected View getChildView(ViewGroup group, int i) {
        final RecyclerView.Adapter adapter = ((RecyclerView) group).getAdapter();
        // RecyclerView attaches only views that are currently laid out, so getChildAt(i) counts
        // only those; reading the adapter's list keeps index i on the i-th child proto even when,
        // say, child 5 of 10 is off screen. Other adapters fall back to getChildAt.
        return adapter instanceof ChildAdapter ? ((ChildAdapter) adapter).mViews.get(i) : group.getChildAt(i);
    }

    @Override
    public void bind(View v, JSONObject data, ViewFactory.Listener listener) throws JSONException {
        super.bind(v, data, listener);
        if (!(v instanceof RecyclerView)) return;
        RecyclerView rv = (RecyclerView) v;
        // With an EventListener, scrolling becomes ScrollChanged events carrying the intent; any
        // other non-null listener gets the intent through onBind instead, and a null listener gets
        // nothing.
        if (ready(mOnScroll, data)) {
            AndroidIntent onScroll = mOnScroll.get(data, mAttributes);
            if (listener instanceof ViewFactory.EventListener) {
                OnScrollListener.assign(rv, onScroll);
            } else if (null != listener) {
                listener.onBind(rv, mOnScroll.getKey(), onScroll);
            }
        }
        if (ready(mScrollConfig, data)) {
            String scrollConfig = mScrollConfig.get(data, mAttributes);
            // The config is only stored under the scroll_config_tag id for other code to read from
            // the view; it does not change scrolling here.
            v.setTag(R.id.scroll_config_tag, scrollConfig);
        }

        if (null != mProtoLayoutManager) {
            RecyclerView.LayoutManager manager = rv.getLayoutManager();
            // The manager is created only when the view has none, so a view bound many times keeps
            // one manager, while the bind below passes it the new data every time.
            if (null == manager) {
                // first time through, lets create the manager
                manager = mProtoLayoutManager.inflate(v.getContext());
                rv.setLayoutManager(manager);
            }
            mProtoLayoutManager.bind(manager, data);
        }

        // Any fling listener already on the view, not only one from this proto, makes this step
        // skip.
        if (null != mProtoSnapHelper && null == rv.getOnFlingListener()) {
            // A snap helper is inflated and attached once; a second one would throw.
            SnapHelper snapHelper = mProtoSnapHelper.inflate();
            snapHelper.attachToRecyclerView(rv);
        }
    }

    @Script.Wrapper(RecyclerView.class)
    public static class ViewGroupWrapper extends ProtoView.ViewWrapper {
        @Script.METHOD
        public static int findFirstCompletelyVisibleItemPosition(RecyclerView obj) {
            // GridLayoutManager extends LinearLayoutManager, so grids are handled too; other
            // managers give -1, the same value LinearLayoutManager returns when no item is
            // completely visible.
            final RecyclerView.LayoutManager manager = obj.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) manager;
                return llm.findFirstCompletelyVisibleItemPosition();
            } else {
                Log.wtf(TAG, "LayoutManager not supported, cannot find first fully visible view position");
                return -1;
            }
        }

        @Script.METHOD
        public static int getItemCount(RecyclerView obj) {
            final RecyclerView.Adapter adapter = obj.getAdapter();
            // A RecyclerView with no adapter counts as having 0 items.
            if (null == adapter) return 0;
            return adapter.getItemCount();
        }

        @Script.METHOD
        public static int getScrollOffset(RecyclerView obj) {
            // Returns the offset along the manager's orientation, computeVerticalScrollOffset for
            // a vertical list and the horizontal one otherwise; -1 means no view, an unsupported
            // manager or an unknown orientation.
            if (null != obj) {
                final RecyclerView.LayoutManager manager = obj.getLayoutManager();
                int orientation = -1;
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) manager;
                    orientation = llm.getOrientation();
                } else if (manager instanceof GridLayoutManager) {
                    GridLayoutManager glm = (GridLayoutManager) manager;
                    orientation = glm.getOrientation();
                } else {
                    Log.e(TAG, "LayoutManager is not LinearLayoutManager or GridLayoutManager, can't get orientation");
                    return -1;
                }
                if (orientation == LinearLayoutManager.VERTICAL) return obj.computeVerticalScrollOffset();
                if (orientation == LinearLayoutManager.HORIZONTAL) return obj.computeHorizontalScrollOffset();
                Log.wtf(TAG, "Invalid orientation");
                return -1;
            } else {
                Log.wtf(TAG, "No recyclerview, scroll offset is -1");
                return -1;
            }
        }
    }

    /**
     * Adapter over prebuilt views: it never creates or fills item content and only hands out the
     * views built by createChildrenFromProto.
     */
    static class ChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The caller's list is stored as given, not copied.
         */
        private final List<View> mViews;

        ChildAdapter(List<View> views) {
            mViews = views;
        }

        @Override
        public int getItemCount() {
            return mViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type gives each position its own type, so
            // RecyclerView never offers one position's view to another; position 3 yields type 3,
            // and onCreateViewHolder wraps mViews.get(3).
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type equals the position, so this wraps the child at that position; the
            // anonymous subclass is needed because ViewHolder is abstract.
            return new RecyclerView.ViewHolder(mViews.get(viewType)) {};
        }

        /**
         * Nothing to do here: each holder already wraps its finished view, and the position never
         * changes which view that is.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    /**
     * Scroll listener kept as a tag on its RecyclerView, so that rebinding replaces its data
     * instead of adding another listener.
     */
    static class OnScrollListener extends RecyclerView.OnScrollListener {
        private Object mData;

        public static void assign(RecyclerView host, Object data) {
            // Reusing the tagged listener matters because each added listener fires its own event,
            // so a view bound twice would otherwise send two ScrollChanged events per scroll.
            final Object tag = host.getTag(R.id.scroll_listener_tag);
            if (tag instanceof OnScrollListener) {
                ((OnScrollListener) tag).mData = data; // update the data of the existing listener
            } else {
                // create a brand new one, and set it up
                final OnScrollListener osl = new OnScrollListener(data);
                host.setTag(R.id.scroll_listener_tag, osl);
                host.addOnScrollListener(osl);
            }
        }

        /**
         * Private so that listeners are made only through assign, which also stores the tag and
         * registers the listener.
         */
        private OnScrollListener(Object data) {
            mData = data;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Every scroll step, in either direction, sends ScrollChanged with the data from the
            // latest bind; dx and dy are not passed on, and the event is marked internal only.
            ViewEvent.obtain(recyclerView, ProtoRecyclerView.EVENT_SCROLL_CHANGED).setData(mData).setIsInternalOnly(true).send();
        }
    }

}
