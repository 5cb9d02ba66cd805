package co.fenvatra.app;

public final class R {
    private R() {}

    public static final class color {
        public static int launcher_background = 0x7f020004;

        private color() {}
    }

    public static final class drawable {
        public static int bg_card = 0x7f040000;
        public static int ic_launcher_foreground = 0x7f040008;

        private drawable() {}
    }

    public static final class id {
        public static int advance = 0x7f050026;
        public static int clear_metrics = 0x7f05002a;
        public static int connect = 0x7f05002b;
        public static int empty_card = 0x7f05002e;
        public static int end_all = 0x7f05002f;
        public static int lock_screen = 0x7f050038;
        public static int metric_list = 0x7f050039;
        public static int metrics_status = 0x7f05003a;
        public static int permission_button = 0x7f05003f;
        public static int permission_card = 0x7f050040;
        public static int pin_widget = 0x7f050041;
        public static int pulse_topic = 0x7f050042;
        public static int refresh = 0x7f050047;
        public static int start_alert = 0x7f05004a;
        public static int start_metrics = 0x7f05004b;
        public static int start_progress = 0x7f05004c;
        public static int start_segmented = 0x7f05004d;
        public static int start_stats = 0x7f05004e;
        public static int start_timer = 0x7f05004f;
        public static int status = 0x7f050050;
        public static int sync_status = 0x7f050051;
        public static int version_caption = 0x7f050065;
        public static int widget_hint = 0x7f050068;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f070000;
        public static int activity_widget_config = 0x7f070001;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;

        private mipmap() {}
    }

    public static final class string {
        public static int action_advance = 0x7f090000;
        public static int action_clear_metrics = 0x7f090001;
        public static int action_connect = 0x7f090002;
        public static int action_end_all = 0x7f090003;
        public static int action_lock_screen_off = 0x7f090004;
        public static int action_lock_screen_on = 0x7f090005;
        public static int action_pin_widget = 0x7f090006;
        public static int action_refresh = 0x7f090007;
        public static int app_name = 0x7f090009;
        public static int connection_explainer = 0x7f090011;
        public static int connection_hint = 0x7f090012;
        public static int empty_metrics = 0x7f090013;
        public static int empty_streams = 0x7f090014;
        public static int feed_channel_name = 0x7f090015;
        public static int feed_connected = 0x7f090016;
        public static int feed_connecting = 0x7f090017;
        public static int feed_reconnecting = 0x7f090018;
        public static int footer_note = 0x7f090019;
        public static int lock_screen_hint = 0x7f09001a;
        public static int lock_screen_subtitle = 0x7f09001b;
        public static int permission_action = 0x7f09001c;
        public static int permission_explainer = 0x7f09001d;
        public static int section_active = 0x7f090024;
        public static int section_connection = 0x7f090025;
        public static int section_drive = 0x7f090026;
        public static int section_start = 0x7f090027;
        public static int section_widgets = 0x7f090028;
        public static int sync_failed = 0x7f09002a;
        public static int sync_never = 0x7f09002b;
        public static int sync_no_data = 0x7f09002c;
        public static int sync_ok = 0x7f09002d;
        public static int tagline = 0x7f09002e;
        public static int type_alert = 0x7f09002f;
        public static int type_metrics = 0x7f090030;
        public static int type_progress = 0x7f090031;
        public static int type_segmented = 0x7f090032;
        public static int type_stats = 0x7f090033;
        public static int type_timer = 0x7f090034;
        public static int version_caption = 0x7f090035;
        public static int widget_config_empty = 0x7f090036;
        public static int widget_config_explainer = 0x7f090037;
        public static int widget_config_title = 0x7f090038;
        public static int widget_description = 0x7f090039;
        public static int widget_hint = 0x7f09003a;
        public static int widget_hint_unsupported = 0x7f09003b;
        public static int widget_label = 0x7f09003c;

        private string() {}
    }

    public static final class style {
        public static int Theme_Fenvatra = 0x7f0a0005;

        private style() {}
    }

    public static final class xml {
        public static int widget_metric_info = 0x7f0c0000;

        private xml() {}
    }
}
