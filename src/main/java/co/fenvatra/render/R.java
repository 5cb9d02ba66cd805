package co.fenvatra.render;

/**
 * Ресурсы android-render модуля Pulse Kit.
 *
 * <p>Файл задаёт id ресурсов: {@link #drawable}, {@link #layout}, {@link #id},
 * {@link #color} и {@link #string}.
 */
public final class R {
    private R() {
    }

    /** Идентификаторы drawable-ресурсов. */
    public static final class drawable {
        public static int bg_pulse_widget = 0x7f040001;
        public static int ic_pulse_alert = 0x7f040009;
        public static int ic_pulse_metrics = 0x7f04000a;
        public static int ic_pulse_progress = 0x7f04000b;
        public static int ic_pulse_timer = 0x7f04000c;
        public static int ic_pulse_widget_preview = 0x7f04000d;

        private drawable() {
        }
    }

    /** Идентификаторы layout-ресурсов. */
    public static final class layout {
        public static int pulse_widget_metric = 0x7f07000b;
        public static int pulse_widget_preview = 0x7f07000c;

        private layout() {
        }
    }

    /** Идентификаторы View-узлов. */
    public static final class id {
        public static int pulse_widget_caption = 0x7f050043;
        public static int pulse_widget_name = 0x7f050044;
        public static int pulse_widget_root = 0x7f050045;
        public static int pulse_widget_value = 0x7f050046;

        private id() {
        }
    }

    /** Идентификаторы цветов. */
    public static final class color {
        public static int pulse_widget_background = 0x7f020007;
        public static int pulse_widget_text_primary = 0x7f020008;
        public static int pulse_widget_text_secondary = 0x7f020009;

        private color() {
        }
    }

    /** Идентификаторы строк widget. */
    public static final class string {
        public static int pulse_widget_empty_caption = 0x7f09001e;
        public static int pulse_widget_empty_title = 0x7f09001f;
        public static int pulse_widget_empty_value = 0x7f090020;
        public static int pulse_widget_preview_caption = 0x7f090021;
        public static int pulse_widget_preview_name = 0x7f090022;
        public static int pulse_widget_preview_value = 0x7f090023;

        private string() {
        }
    }
}
