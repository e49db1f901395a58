/*
 * Exposes the clickable spans and inline image spans in a TextView's text to accessibility
 * services as virtual views, each identified by its position in mNodes. The constructor builds the
 * node list, and reset() rebuilds it, so reset() should run whenever the text or its spans change.
 * Scroll changes in the view tree invalidate the root and every node, so their bounds are
 * requested again. Hit testing, visibility and node bounds all go through getBounds, which maps
 * span offsets to a rectangle through the TextView's Layout.
 */
package com.amazon.gloria.markup;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.widget.ExploreByTouchHelper;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MarkupTouchHelper extends ExploreByTouchHelper {
    private static final String TAG = "Markup";
    private static final boolean DEBUG = false;

    /**
     * Margin in pixels trimmed from each side of the padded content area when deciding which nodes
     * are visible.
     */
    private static final int INSET = 5;

    private final TextView mTextView;
    private final Rect mTempRect = new Rect();
    /**
     * A node's index in this list is the virtual view id passed to every callback, so the order
     * must stay fixed between reset() calls.
     */
    private final List<Object> mNodes = new ArrayList<Object>();
    /**
     * Kept so that detaching removes the scroll listener from the same observer instance it was
     * added to on attach.
     */
    private ViewTreeObserver mObserver;

    public MarkupTouchHelper(TextView view) {
        super(view);
        mTextView = view;

        View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mObserver = mTextView.getViewTreeObserver();
                mObserver.addOnScrollChangedListener(mScrollListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mObserver.removeOnScrollChangedListener(mScrollListener);
                mObserver = null;
            }
        };
        mTextView.addOnAttachStateChangeListener(attachListener);
        // A view that is already attached gets no attach call, so its observer is taken now.
        if (ViewCompat.isAttachedToWindow(mTextView)) {
            attachListener.onViewAttachedToWindow(mTextView);
        }
        initializeNodes();

    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it for a view that is already attached.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            invalidateAll();
        }

    };

    /**
     * Call after the TextView's text changes: rebuilds the id list, then invalidates every id.
     */
    public void reset() {
        initializeNodes();
        invalidateAll();
    }

    private void invalidateAll() {
        invalidateRoot();
        for (int i = 0; i < mNodes.size(); i++) {
            invalidateVirtualView(i);
        }
    }

    private void initializeNodes() {
        // Cleared first so that rebuilding does not append duplicates; text that is not Spanned
        // leaves the list empty.
        mNodes.clear();

        CharSequence text = mTextView.getText();
        if (text instanceof Spanned) {
            // Ids follow the order in which getSpans returns spans; other span types are ignored.
            Object[] spans = ((Spanned) text).getSpans(0, text.length(), Object.class);
            for (int i = 0; i < spans.length; i++) {
                Object span = spans[i];
                if (span instanceof ClickableSpan || span instanceof InlineImageSpan) {
                    mNodes.add(span);
                }
            }
        }
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        CharSequence text = mTextView.getText();
        if (!(text instanceof Spanned)) {
            return ExploreByTouchHelper.INVALID_ID;
        }
        Spanned spanned = (Spanned) text;
        // When rectangles overlap, the first span whose rectangle holds the point wins;
        // coordinates are truncated to whole pixels.
        for (int i = 0; i < mNodes.size(); i++) {
            Object node = mNodes.get(i);
            int spanStart = spanned.getSpanStart(node);
            int spanEnd = spanned.getSpanEnd(node);
            if (spanStart == spanEnd) {
                // an empty span is hidden and gets no touch area
                continue;
            }
            getBounds(mTempRect, spanStart, spanEnd);
            if (mTempRect.contains((int) x, (int) y)) {
                return i;
            }
        }
        return ExploreByTouchHelper.INVALID_ID;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        CharSequence text = mTextView.getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        Spanned spanned = (Spanned) text;

        Layout layout = mTextView.getLayout();
        if (layout == null) {
            return;
        }

        // Visible area in view coordinates; for example, a 300 pixel wide view with 10 pixels of
        // right padding gives right = 300 - 10 - 5 = 285.
        int left = mTextView.getCompoundPaddingLeft() + INSET;
        int top = mTextView.getCompoundPaddingTop() + INSET;
        int right = mTextView.getWidth() - mTextView.getCompoundPaddingRight() - INSET;
        int bottom = mTextView.getHeight() - mTextView.getCompoundPaddingBottom() - INSET;

        for (int i = 0; i < mNodes.size(); i++) {
            Object node = mNodes.get(i);
            int spanStart = spanned.getSpanStart(node);
            int spanEnd = spanned.getSpanEnd(node);
            getBounds(mTempRect, spanStart, spanEnd);

            // The overlap test is inclusive, so a span that touches the inset area by a single
            // pixel still counts as visible.
            if (mTempRect.bottom >= top && mTempRect.top <= bottom
                    && mTempRect.right >= left && mTempRect.left <= right) {
                virtualViewIds.add(i);
            }
        }
    }

    @Override
    protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
        event.setClassName(this.getClass().getName());
        // Events get an empty description; the span text and its description are set only on the
        // node.
        event.setContentDescription("");
    }

    @Override
    protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        node.setClassName(this.getClass().getName());

        // The cast and index assume the text is still Spanned and that mNodes still matches it,
        // which holds only if reset() ran after the last text change.
        Spanned spanned = (Spanned) mTextView.getText();
        Object span = mNodes.get(virtualViewId);
        int spanStart = spanned.getSpanStart(span);
        int spanEnd = spanned.getSpanEnd(span);
        CharSequence content = spanned.subSequence(spanStart, spanEnd);
        node.setText(content);
        // An image's non-empty alt text is used instead of the characters it covers; otherwise the
        // span's own text is the description.
        if (span instanceof InlineImageSpan && !TextUtils.isEmpty(((InlineImageSpan) span).getAlt())) {
            node.setContentDescription(((InlineImageSpan) span).getAlt());
        } else {
            node.setContentDescription(content);
        }
        getBounds(mTempRect, spanStart, spanEnd);
        node.setBoundsInParent(mTempRect);

        // Image spans are marked not clickable and clickable spans clickable, and every node is
        // marked focusable.
        if (span instanceof InlineImageSpan) {
            node.setClickable(false);
        } else {
            node.setClickable(true);
        }
        node.setFocusable(true);
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // Reports every action as unhandled, so no action is carried out on a virtual view here.
        return false;
    }

    private void getBounds(Rect bounds, int spanStart, int spanEnd) {
        // Reads the layout without a null check, so it needs a TextView that has been laid out.
        Layout layout = mTextView.getLayout();

        float leftF = layout.getPrimaryHorizontal(spanStart);
        float rightF = layout.getPrimaryHorizontal(spanEnd);
        int lineStart = layout.getLineForOffset(spanStart);
        int lineEnd = layout.getLineForOffset(spanEnd);

        // Starts from the whole first line's bounds, so the top and bottom always come from the
        // span's first line.
        layout.getLineBounds(lineStart, bounds);
        if (lineStart == lineEnd) {
            bounds.left = (int) leftF;
            bounds.right = (int) rightF;
        } else {
            // A span that wraps keeps the first line's right edge; for example, a span starting at
            // x=120 and ending on the next line covers only the first line, from 120 to that
            // line's right end.
            bounds.left = (int) leftF;
        }
        // Shifts layout coordinates into view coordinates by adding the padding and subtracting
        // the scroll; for example, left padding 16 with scrollX 40 moves the rectangle 24 pixels
        // left.
        bounds.offset(mTextView.getCompoundPaddingLeft() - mTextView.getScrollX(), mTextView.getCompoundPaddingTop() - mTextView.getScrollY());
    }

}
