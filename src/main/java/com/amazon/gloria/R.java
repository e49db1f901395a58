package com.amazon.gloria;

public final class R {
    public static final class id {
        public static final int animation_category_tag = 2130903040;
        public static final int explore_by_touch_helper = 2130903041;
        public static final int markup_config_tag = 2130903042;
        public static final int scroll_category_tag = 2130903043;
        public static final int scroll_config_tag = 2130903044;
        public static final int scroll_listener_tag = 2130903045;
        public static final int text_view_watcher_tag = 2130903046;
        public static final int tts_url_tag = 2130903047;
        public static final int view_event_handler_tag = 2130903048;
        public static final int view_name_tag = 2130903049;
        public static final int view_tag = 2130903050;
    }
}
