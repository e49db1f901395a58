package com.amazon.gloria.graphiq;

public final class R {
    public static final class string {
        public static final int hyphen_dictionary_name=0x7f030000;
    }
    public static final class raw {
        public static final int gloria_manifest = 0x7f020000;
    }
    public static final class id {
        public static final int animation_category_tag=0x7f040000;
        public static final int explore_by_touch_helper=0x7f040001;
        public static final int markup_config_tag=0x7f040002;
        public static final int scroll_category_tag=0x7f040003;
        public static final int scroll_config_tag=0x7f040004;
        public static final int scroll_listener_tag=0x7f040005;
        public static final int text_view_watcher_tag=0x7f040006;
        public static final int tts_url_tag=0x7f040007;
        public static final int view_event_handler_tag=0x7f040008;
        public static final int view_name_tag=0x7f040009;
        public static final int view_tag=0x7f04000a;
    }
    public static final class attr {
    }
}
