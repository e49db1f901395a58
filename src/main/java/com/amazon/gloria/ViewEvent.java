/*
 * Carries a named event from a View up through its ancestors, reusing instances from a static
 * pool. obtain takes a pooled instance and resets every field, or creates a new one. Setters
 * chain, and send calls the ViewEventHandler stored under view_event_handler_tag on the view and
 * then on each View ancestor, stopping at the first that returns true. send then recycles the
 * event, after which accessors that call checkRecycled throw and the next obtain may hand the
 * instance out again. block and unblock swap a view's handler for one that consumes every event.
 * The pool is a plain static ArrayDeque with no synchronization.
 */
package com.amazon.gloria;

import android.view.View;
import android.view.ViewParent;

import java.util.ArrayDeque;
import java.util.Deque;

public class ViewEvent {
    public static final int POSITION_FOOTER = -2;
    public static final int POSITION_HEADER = -1;
    /**
     * Pool of recycled events. It grows by one per recycle and has no size limit.
     */
    private static Deque<ViewEvent> sEmptyList = new ArrayDeque<>();
    private View mView;
    private String mEventName;
    private Object mData;
    private Object mExtra;
    private int mPosition;
    /**
     * Set by recycle and cleared by obtain; guards against use or a second recycle while the
     * instance is pooled.
     */
    private boolean mRecycled;
    private boolean mIsUserGenerated;
    private boolean mIsInternalOnly;

    public static ViewEvent obtain(final View view, final String name) {
        final ViewEvent ev;
        // Reused events have every field reset, so nothing from an earlier event carries over.
        if (sEmptyList.size() > 0) {
            ev = sEmptyList.pop();
            ev.mView = view;
            ev.mEventName = name;
            ev.mData = null;
            ev.mExtra = null;
            ev.mPosition = 0;
            ev.mRecycled = false;
            ev.mIsUserGenerated = false;
            ev.mIsInternalOnly = false;
        } else {
            ev = new ViewEvent(view, name);
        }
        return ev;
    }

    /**
     * Copies every field except mRecycled into an instance from obtain. Data and extra are shared
     * by reference.
     */
    @Override
    public ViewEvent clone() {
        checkRecycled();
        final ViewEvent ev = ViewEvent.obtain(mView, mEventName);
        ev.mData = mData;
        ev.mExtra = mExtra;
        ev.mPosition = mPosition;
        ev.mIsUserGenerated = mIsUserGenerated;
        ev.mIsInternalOnly = mIsInternalOnly;
        return ev;
    }

    private ViewEvent(final View view, final String name) {
        mView = view;
        mEventName = name;
    }

    private void checkRecycled() {
        if (mRecycled) {
            throw new RuntimeException("Event has been recycled");
        }
    }

    /**
     * A second recycle throws before pushing, so an instance is never in the pool twice.
     */
    public void recycle() {
        checkRecycled();
        mRecycled = true;
        sEmptyList.push(this);
    }

    public View getView() {
        checkRecycled();
        return mView;
    }

    public String getViewName() {
        checkRecycled();
        // Looks up the name of the view the event was obtained with, through ViewFactory.
        return ViewFactory.findNameOfView(mView);
    }

    public String getEventName() {
        checkRecycled();
        return mEventName;
    }

    public ViewEvent setData(final Object data) {
        checkRecycled();
        mData = data;
        return this;
    }

    public Object getData() {
        checkRecycled();
        return mData;
    }

    public ViewEvent setExtra(final Object extra) {
        checkRecycled();
        mExtra = extra;
        return this;
    }

    public Object getExtra() {
        checkRecycled();
        return mExtra;
    }

    public ViewEvent setPosition(final int position) {
        checkRecycled();
        mPosition = position;
        return this;
    }

    public ViewEvent setIsUserGenerated(final boolean userGenerated) {
        checkRecycled();
        mIsUserGenerated = userGenerated;
        return this;
    }

    public ViewEvent setIsInternalOnly(final boolean internalOnly) {
        checkRecycled();
        mIsInternalOnly = internalOnly;
        return this;
    }

    /**
     * This getter and the ones below skip checkRecycled. On a recycled event they return whatever
     * values it last held.
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * Returns null when the view_tag tag is missing or isn't a String; mView must be non-null
     * here.
     */
    public String getViewTag() {
        final Object tag = mView.getTag(R.id.view_tag);
        return tag instanceof String ? (String)tag : null;
    }

    public boolean isUserGenerated() {
        return mIsUserGenerated;
    }

    public boolean isInternalOnly() {
        return mIsInternalOnly;
    }

    /**
     * A parent that isn't a View, such as the ViewParent above the root view, ends the walk. The
     * walk also ends unhandled when no handler returns true.
     */
    public void send() {
        View v = mView;
        while (v != null) {
            final Object handler = v.getTag(R.id.view_event_handler_tag);
            if (handler instanceof ViewEventHandler) {
                final ViewEventHandler eventHandler = (ViewEventHandler) handler;
                if (eventHandler.handleEvent(this)) {
                    // Event is handled, break
                    break;
                }
            }

            final ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }

        // send always recycles, so callers must not use the event afterwards; call clone first if
        // it is needed later.
        recycle();
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder()
                .append("ViewEvent<")
                .append(mView)
                .append(" ")
                .append(mEventName);

        if (mData != null) {
            builder.append(" data='")
                    .append(mData)
                    .append("'");
        }

        if (mExtra != null) {
            builder.append(" extra='")
                    .append(mExtra)
                    .append("'");
        }

        builder.append(" pos=").append(mPosition);
        builder.append(" userGenerated=").append(mIsUserGenerated);
        builder.append(" internalOnly=").append(mIsInternalOnly).append(">");

        return builder.toString();
    }

    /**
     * mRecycled is compared too, so a pooled event never equals a live one holding the same
     * values.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ViewEvent viewEvent = (ViewEvent) o;

        return mPosition == viewEvent.mPosition
                && mRecycled == viewEvent.mRecycled
                && !(mView != null ? !mView.equals(viewEvent.mView) : viewEvent.mView != null)
                && !(mEventName != null ? !mEventName.equals(viewEvent.mEventName) : viewEvent.mEventName != null)
                && !(mData != null ? !mData.equals(viewEvent.mData) : viewEvent.mData != null)
                && mIsUserGenerated == viewEvent.mIsUserGenerated
                && mIsInternalOnly == viewEvent.mIsInternalOnly
                && !(mExtra != null ? !mExtra.equals(viewEvent.mExtra) : viewEvent.mExtra != null);
    }

    /**
     * Leaves out the two boolean flags that equals compares. Equal events still get equal hashes.
     */
    @Override
    public int hashCode() {
        int result  = mView != null ? mView.hashCode() : 0;
        result = 31 * result + (mEventName != null ? mEventName.hashCode() : 0);
        result = 31 * result + (mData != null ? mData.hashCode() : 0);
        result = 31 * result + (mExtra != null ? mExtra.hashCode() : 0);
        result = 31 * result + mPosition;
        result = 31 * result + (mRecycled ? 1 : 0);
        return result;
    }

    /**
     * Returns the previous handler so unblock can restore it. Nested blocks on one view must be
     * undone in reverse order.
     */
    public static Object block(final View v) {
        final Object oldHandler = v.getTag(R.id.view_event_handler_tag);
        v.setTag(R.id.view_event_handler_tag, sBlockingHandler);
        return oldHandler;
    }

    public static void unblock(final View v, final Object oldHandler) {
        v.setTag(R.id.view_event_handler_tag, oldHandler);
    }

    public static void setViewEventHandler(final View v, final ViewEventHandler handler) {
        v.setTag(R.id.view_event_handler_tag, handler);
    }

    /**
     * Returns true for every event, so send stops at a blocked view and its ancestors never see
     * the event.
     */
    private static ViewEventHandler sBlockingHandler = new ViewEventHandler() {
        @Override
        public boolean handleEvent(final ViewEvent ev) {
            return true;
        }
    };

    /**
     * Exposes read-only event properties to scripts by name, each static getter taking the event
     * as its argument.
     */
    @Script.Wrapper(ViewEvent.class)
    public static class ViewEventWrapper {
        @Script.GET("view")
        public static View getView(final ViewEvent ev) {
            return ev.getView();
        }

        @Script.GET("viewName")
        public static String getViewName(final ViewEvent ev) {
            return ev.getViewName();
        }

        @Script.GET("position")
        public static int getPosition(final ViewEvent ev) {
            return ev.getPosition();
        }

        @Script.GET("eventName")
        public static String getEventName(final ViewEvent ev) {
            return ev.getEventName();
        }

        @Script.GET("data")
        public static Object getData(final ViewEvent ev) {
            return ev.getData();
        }

        @Script.GET("extra")
        public static Object getExtra(final ViewEvent ev) {
            return ev.getExtra();
        }

        @Script.GET("userGenerated")
        public static boolean getUserGenerated(final ViewEvent ev) {
            return ev.isUserGenerated();
        }
    }
}
