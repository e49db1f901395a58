/*
 * Maps the state names a color state list uses to the matching android.R.attr state attributes,
 * filled once in a static block.
 */
package com.amazon.gloria.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * The state names of a color state list, as in its XML, mapped to their attributes.
 */
public class ColorStateListResourceMap {
    /**
     * A plain HashMap, so, unlike the protos' name maps, the keys are case-sensitive and
     * "State_Pressed" finds nothing.
     */
    private static final Map<String, Integer> sStates = new HashMap<>();

    static {
        sStates.put("state_pressed", android.R.attr.state_pressed);
        sStates.put("state_focused", android.R.attr.state_focused);
        sStates.put("state_selected", android.R.attr.state_selected);
        sStates.put("state_checked", android.R.attr.state_checked);
        sStates.put("state_enabled", android.R.attr.state_enabled);
        sStates.put("state_activated", android.R.attr.state_activated);
        sStates.put("state_hovered", android.R.attr.state_hovered);
        sStates.put("state_checkable", android.R.attr.state_checkable);
        sStates.put("state_window_focused", android.R.attr.state_window_focused);
    }

    public static Map<String, Integer> getStates() {
        // Returns the shared map itself, so every caller sees the same entries.
        return sStates;
    }
}
