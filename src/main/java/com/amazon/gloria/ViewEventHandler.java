package com.amazon.gloria;

/**
 * Found through the view's view_event_handler_tag tag while an event bubbles toward the root.
 */
public interface ViewEventHandler {
    /**
     * Handles an {@link com.amazon.gloria.ViewEvent}
     *
     * @return true if processing should stop
     */
    public boolean handleEvent(final ViewEvent event);
}
