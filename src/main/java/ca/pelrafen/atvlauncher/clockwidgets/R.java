package ca.pelrafen.atvlauncher.clockwidgets;

public final class R {
    private R() {}

    public static final class color {
        public static int row_text  = 0x7f05004d;
        public static int row_value = 0x7f05004e;

        private color() {}
    }

    public static final class dimen {
        public static int config_shape_gap    = 0x7f060361;
        public static int config_shape_height = 0x7f060362;

        private dimen() {}
    }

    public static final class id {
        public static int config_title     = 0x7f080054;
        public static int config_subtitle  = 0x7f080053;
        public static int config_preview   = 0x7f080050;
        public static int config_shapes    = 0x7f080052;
        public static int config_rows      = 0x7f080051;

        public static int row_swatch       = 0x7f080090;
        public static int row_label        = 0x7f08008f;
        public static int row_value        = 0x7f080091;

        public static int face_grid        = 0x7f080063;
        public static int cell_preview     = 0x7f080047;
        public static int cell_label       = 0x7f080046;
        public static int cell_description = 0x7f080045;

        public static int clock_canvas     = 0x7f08004d;
        public static int clock_root       = 0x7f08004e;

        private id() {}
    }

    public static final class layout {
        public static int view_face_cell   = 0x7f0b0030;
        public static int view_config_row  = 0x7f0b002f;

        public static int widget_clock     = 0x7f0b0031;
        public static int activity_main    = 0x7f0b001d;
        public static int activity_configure = 0x7f0b001c;

        private layout() {}
    }

    public static final class drawable {
        // One preview drawable per face.
        public static int preview_terminal  = 0x7f070084;
        public static int preview_halo      = 0x7f07007b;
        public static int preview_meridian  = 0x7f07007f;
        public static int preview_kiosk     = 0x7f07007c;
        public static int preview_orbit     = 0x7f070080;
        public static int preview_masthead  = 0x7f07007d;
        public static int preview_departure = 0x7f07007a;
        public static int preview_calendar  = 0x7f070079;
        public static int preview_stack     = 0x7f070083;
        public static int preview_prose     = 0x7f070081;
        public static int preview_arc       = 0x7f070076;
        public static int preview_arc_hours = 0x7f070077;
        public static int preview_tower     = 0x7f070085;
        public static int preview_matrix    = 0x7f07007e;
        public static int preview_segment   = 0x7f070082;
        public static int preview_backdrop  = 0x7f070078;
        public static int config_row_bg     = 0x7f070062;
        public static int app_banner        = 0x7f07004f;
        public static int swatch            = 0x7f070086;

        private drawable() {}
    }

    public static final class xml {
        // Per-face widget metadata.
        public static int widget_info_terminal  = 0x7f10000d;
        public static int widget_info_halo      = 0x7f100004;
        public static int widget_info_meridian  = 0x7f100008;
        public static int widget_info_calendar  = 0x7f100002;

        public static int widget_info_kiosk     = 0x7f100005;
        public static int widget_info_orbit     = 0x7f100009;
        public static int widget_info_masthead  = 0x7f100006;
        public static int widget_info_departure = 0x7f100003;

        public static int widget_info_stack     = 0x7f10000c;

        public static int widget_info_prose     = 0x7f10000a;
        public static int widget_info_arc       = 0x7f100000;
        public static int widget_info_arc_hours = 0x7f100001;
        public static int widget_info_tower     = 0x7f10000e;
        public static int widget_info_matrix    = 0x7f100007;
        public static int widget_info_segment   = 0x7f10000b;

        private xml() {}
    }

    public static final class string {
        public static int app_name           = 0x7f0d001c;
        public static int config_shapes      = 0x7f0d0036;
        public static int config_hint        = 0x7f0d0035;
        public static int home_title         = 0x7f0d005d;
        public static int home_body          = 0x7f0d005b;
        public static int home_installed     = 0x7f0d005c;
        public static int option_prompt_colour    = 0x7f0d0072;
        public static int option_show_date        = 0x7f0d0075;
        public static int option_date_style       = 0x7f0d0066;
        public static int option_date_case        = 0x7f0d0064;
        public static int option_date_colour      = 0x7f0d0065;
        public static int date_style_short        = 0x7f0d003b;
        public static int date_style_long         = 0x7f0d0039;
        public static int date_style_numeric      = 0x7f0d003a;
        public static int date_style_weekday      = 0x7f0d003c;
        public static int date_case_upper         = 0x7f0d0038;
        public static int date_case_normal        = 0x7f0d0037;

        // Per-face labels and descriptions.
        public static int face_terminal_label       = 0x7f0d0058;
        public static int face_terminal_description = 0x7f0d0057;
        public static int face_halo_label           = 0x7f0d0046;
        public static int face_halo_description     = 0x7f0d0045;
        public static int face_meridian_label       = 0x7f0d004e;
        public static int face_meridian_description = 0x7f0d004d;
        public static int face_calendar_label       = 0x7f0d0042;
        public static int face_calendar_description = 0x7f0d0041;

        public static int face_kiosk_label          = 0x7f0d0048;
        public static int face_kiosk_description    = 0x7f0d0047;
        public static int face_orbit_label          = 0x7f0d0050;
        public static int face_orbit_description    = 0x7f0d004f;
        public static int face_masthead_label       = 0x7f0d004a;
        public static int face_masthead_description = 0x7f0d0049;
        public static int face_departure_label      = 0x7f0d0044;
        public static int face_departure_description= 0x7f0d0043;

        public static int face_stack_label          = 0x7f0d0056;
        public static int face_stack_description    = 0x7f0d0055;

        public static int face_prose_label          = 0x7f0d0052;
        public static int face_prose_description    = 0x7f0d0051;
        public static int face_arc_label            = 0x7f0d0040;
        public static int face_arc_description      = 0x7f0d003d;
        public static int face_arc_hours_label      = 0x7f0d003f;
        public static int face_arc_hours_description= 0x7f0d003e;
        public static int face_matrix_label         = 0x7f0d004c;
        public static int face_matrix_description   = 0x7f0d004b;
        public static int face_segment_label        = 0x7f0d0054;
        public static int face_segment_description  = 0x7f0d0053;
        public static int face_tower_label          = 0x7f0d005a;
        public static int face_tower_description    = 0x7f0d0059;

        // Backdrop option.
        public static int option_backdrop         = 0x7f0d005e;
        public static int backdrop_off             = 0x7f0d001e;
        public static int backdrop_smoke           = 0x7f0d001f;
        public static int backdrop_tint            = 0x7f0d0020;
        public static int backdrop_frost           = 0x7f0d001d;

        // Face-specific options.
        public static int option_text_colour       = 0x7f0d0076;

        public static int option_highlight_colour  = 0x7f0d006c;
        public static int option_digit_colour      = 0x7f0d0068;
        public static int option_time_colour       = 0x7f0d0077;
        public static int option_hour_colour       = 0x7f0d006d;
        public static int option_minute_colour     = 0x7f0d0070;
        public static int option_ring_colour       = 0x7f0d0073;
        public static int option_dial_colour       = 0x7f0d0067;
        public static int option_minute_hand_colour= 0x7f0d0071;
        public static int option_dot_colour        = 0x7f0d0069;
        public static int option_led_colour        = 0x7f0d006e;
        public static int option_marker_colour     = 0x7f0d006f;
        public static int option_card_colour       = 0x7f0d005f;

        public static int option_city_1            = 0x7f0d0060;
        public static int option_city_2            = 0x7f0d0061;
        public static int option_city_3            = 0x7f0d0062;
        public static int option_city_4            = 0x7f0d0063;
        public static int option_ghost             = 0x7f0d006a;
        public static int option_ghost_dots        = 0x7f0d006b;
        // Named colour swatches.
        public static int colour_white             = 0x7f0d0034;
        public static int colour_warm_white        = 0x7f0d0033;
        public static int colour_rose              = 0x7f0d002f;
        public static int colour_terracotta        = 0x7f0d0031;
        public static int colour_amber             = 0x7f0d0028;
        public static int colour_phosphor          = 0x7f0d002d;
        public static int colour_cyan              = 0x7f0d002b;
        public static int colour_sky               = 0x7f0d0030;
        public static int colour_violet            = 0x7f0d0032;
        public static int colour_pink              = 0x7f0d002e;
        public static int colour_coral             = 0x7f0d002a;
        public static int colour_ink               = 0x7f0d002c;
        public static int colour_cool_grey         = 0x7f0d0029;

        // Row values.
        public static int value_on                 = 0x7f0d0080;
        public static int value_off                = 0x7f0d007f;
        public static int value_percent            = 0x7f0d0081;

        // Values for fixed-choice options.
        public static int time_format_auto   = 0x7f0d007e;
        public static int time_format_12     = 0x7f0d007c;
        public static int time_format_24     = 0x7f0d007d;

        public static int option_time_format = 0x7f0d0078;
        public static int option_rule        = 0x7f0d0074;
        public static int option_weight      = 0x7f0d0079;

        public static int weight_thin              = 0x7f0d0085;
        public static int weight_light             = 0x7f0d0082;
        public static int weight_regular           = 0x7f0d0084;
        public static int weight_medium            = 0x7f0d0083;

        private string() {}
    }

    public static final class style {
        public static int Theme_ClockWidgets       = 0x7f0e010a;
        private style() {}
    }
}
