/*
 * Describes a view's outline as a type plus a radius. getProvider turns this into a
 * ViewOutlineProvider. Background, bounds and padded map to the platform's shared providers. Oval,
 * circle, pill and rounded rect get new providers that read the view's size each time an outline
 * is requested, so they follow later resizes. Each type also carries a compiled pattern of its
 * accepted spellings.
 */
package com.amazon.gloria.property;

import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.util.regex.Pattern;

public class Outline {

    public enum OutlineType {
        OVAL("oval"),
        CIRCLE("circle"),
        /**
         * Matches "rounded(...)" or "roundedRect(...)" and captures the text inside the
         * parentheses as group 1.
         */
        ROUNDED_RECT("(?:rounded|roundedRect)\\((.*)\\)"),
        PILL("pill"),
        BACKGROUND("background"),
        BOUNDS("bounds"),
        /**
         * Matches either "padded" or "paddedBounds".
         */
        PADDED("(?:padded|paddedBounds)");

        /**
         * Each pattern is compiled once, when the enum constants are created.
         */
        final Pattern pattern;
        OutlineType(String patternStr) {
            pattern = Pattern.compile(patternStr);
        }
    }

    public final OutlineType type;
    /**
     * Only the ROUNDED_RECT provider reads the radius. The other types ignore it.
     */
    public final float radius;

    public Outline(OutlineType type, float radius) {
        this.type = type;
        this.radius = radius;
    }

    /**
     * For the four size-based types, each call creates a new provider object. The three platform
     * providers are shared instances.
     */
    public ViewOutlineProvider getProvider() {
        ViewOutlineProvider provider;
        switch (type) {
            case BACKGROUND:
                provider = ViewOutlineProvider.BACKGROUND;
                break;
            case BOUNDS:
                provider = ViewOutlineProvider.BOUNDS;
                break;
            case PADDED:
                provider = ViewOutlineProvider.PADDED_BOUNDS;
                break;
            case OVAL:
                provider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, android.graphics.Outline outline) {
                        // The oval fills the full bounds, so a view that is not square gets an
                        // ellipse.
                        outline.setOval(0,0,view.getWidth(), view.getHeight());
                    }
                };
                break;
            case CIRCLE:
                provider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, android.graphics.Outline outline) {
                        // Center a circle whose diameter is the shorter dimension.
                        final int w = view.getWidth();
                        final int h = view.getHeight();
                        // For example, with w=100 and h=60 the offset is 20, giving the oval
                        // (20,0,80,60): a 60px circle centered horizontally. Integer division
                        // floors, so with w=101 the spare pixel ends up on the right.
                        if (w > h) {
                            final int offset = (w - h) / 2;
                            outline.setOval(offset, 0, offset + h, h);
                        } else {
                            final int offset = (h - w) / 2;
                            outline.setOval(0, offset, w, offset + w);
                        }
                    }
                };
                break;
            case PILL:
                provider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, android.graphics.Outline outline) {
                        final int w = view.getWidth();
                        final int h = view.getHeight();
                        // Half the shorter side makes the short ends semicircles. For example, a
                        // 200x50 view gets radius 25.
                        final float pillRadius = Math.min(w, h) * 0.5f;
                        outline.setRoundRect(0,0,w,h,pillRadius);
                    }
                };
                break;
            case ROUNDED_RECT:
                provider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, android.graphics.Outline outline) {
                        // The radius is passed straight to setRoundRect, which works in pixels.
                        outline.setRoundRect(0,0,view.getWidth(), view.getHeight(), radius);
                    }
                };
                break;
            default:
                // Reached only if a new type is added without a matching case here.
                throw new AndroidRuntimeException("Did not find valid Outline type");
        }
        return provider;
    }
}
