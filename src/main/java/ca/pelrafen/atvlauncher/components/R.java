package ca.pelrafen.atvlauncher.components;

public final class R {

    public static final class dimen {
        public static int atv_components_hint_chip_corner                 = 0x7f060349;
        public static int atv_components_hint_chip_h_padding              = 0x7f06034a;
        public static int atv_components_hint_chip_margin                 = 0x7f06034b;
        public static int atv_components_hint_chip_spacing                = 0x7f06034c;
        public static int atv_components_hint_chip_stroke_width           = 0x7f06034d;
        public static int atv_components_hint_chip_v_padding              = 0x7f06034e;
        public static int atv_components_hint_pill_corner                 = 0x7f06034f;
        public static int atv_components_hint_pill_h_padding              = 0x7f060350;
        public static int atv_components_hint_pill_v_padding              = 0x7f060351;
        public static int atv_components_hint_screen_margin               = 0x7f060352;
        public static int atv_components_hint_text_size                   = 0x7f060353;
        public static int atv_components_icon_button_default_size         = 0x7f060354;
        public static int atv_components_section_title_hidden_top_margin  = 0x7f060355;
        public static int atv_components_section_title_padding_bottom     = 0x7f060356;
        public static int atv_components_section_title_padding_start      = 0x7f060357;
        public static int atv_components_section_title_padding_top        = 0x7f060358;
        public static int atv_components_section_title_text_size          = 0x7f060359;
        private dimen() {}
    }

    public static final class style {
        public static int atv_components_TooltipAnimation = 0x7f0e015f;
        private style() {}
    }

    public static final class drawable {
        public static int atv_components_focus_pill          = 0x7f070050;
        public static int atv_components_ic_phosphor_check   = 0x7f070052;
        public static int atv_components_ic_phosphor_check_circle = 0x7f070054;
        public static int atv_components_ic_phosphor_x       = 0x7f070059;
        public static int atv_components_ic_phosphor_warning = 0x7f070057;
        public static int atv_components_ic_phosphor_warning_octagon = 0x7f070058;
        public static int atv_components_ic_phosphor_caret_right = 0x7f070051;
        public static int atv_components_ic_phosphor_info    = 0x7f070055;
        public static int atv_components_ic_phosphor_check_bold  = 0x7f070053;
        public static int atv_components_ic_phosphor_minus_bold  = 0x7f070056;
        private drawable() {}
    }

    public static final class raw {
        public static int atv_components_default_theme = 0x7f0c0000;
        private raw() {}
    }

    public static final class id {
        public static int atv_components_focus_animator = 0x7f08003f;
        public static int atv_components_title_text_view = 0x7f080040;
        public static int above  = 0x7f080006;
        public static int center = 0x7f080048;
        public static int done   = 0x7f08005d;
        public static int end    = 0x7f080060;
        public static int left   = 0x7f080076;
        public static int next   = 0x7f08007f;
        public static int right  = 0x7f08008c;
        public static int start  = 0x7f0800ab;
        private id() {}
    }

    public static final class attr {
        public static int atv_components_button_text          = 0x7f010038;
        public static int atv_components_button_text_size     = 0x7f01003a;
        public static int atv_components_button_corner_radius = 0x7f01002e;
        public static int atv_components_button_width         = 0x7f01003b;
        public static int atv_components_button_height        = 0x7f010031;
        public static int atv_components_button_min_width     = 0x7f010037;
        public static int atv_components_button_min_height    = 0x7f010036;
        public static int atv_components_button_icon          = 0x7f010032;
        public static int atv_components_button_icon_position = 0x7f010033;
        public static int atv_components_button_icon_size     = 0x7f010034;
        public static int atv_components_button_icon_tint     = 0x7f010035;
        public static int atv_components_button_fill_color    = 0x7f01002f;
        public static int atv_components_button_focus_color   = 0x7f010030;
        public static int atv_components_button_text_color    = 0x7f010039;
        public static int atv_components_label           = 0x7f01004a;
        public static int atv_components_hint_text       = 0x7f010042;
        public static int atv_components_hint_text_size  = 0x7f010043;
        public static int atv_components_hint_gravity    = 0x7f010041;
        public static int atv_components_chip_text       = 0x7f01003e;
        public static int atv_components_chip_selected   = 0x7f01003d;
        public static int atv_components_chip_focusable    = 0x7f01003c;
        public static int atv_components_chip_text_size  = 0x7f01003f;
        public static int atv_components_frame_size      = 0x7f010040;
        public static int atv_components_icon_size       = 0x7f010044;
        public static int atv_components_input_hint      = 0x7f010045;
        public static int atv_components_input_ime_action = 0x7f010046;
        public static int atv_components_input_text      = 0x7f010047;
        public static int atv_components_input_text_color = 0x7f010048;
        public static int atv_components_input_text_size = 0x7f010049;
        public static int atv_components_size            = 0x7f01004b;
        public static int atv_components_src             = 0x7f01004c;
        public static int atv_components_tint            = 0x7f01004d;
        public static int atv_components_wide            = 0x7f01004e;
        private attr() {}
    }

    public static final class anim {
        public static int atv_components_tooltip_enter = 0x7f03000c;
        public static int atv_components_tooltip_exit  = 0x7f03000d;
        private anim() {}
    }

    public static final class styleable {
        public static int[] Button = {
                0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
                0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b
        };
        public static int Button_atv_components_button_focus_color   = 0;
        public static int Button_atv_components_button_height        = 1;
        public static int Button_atv_components_button_icon          = 2;
        public static int Button_atv_components_button_icon_position = 3;
        public static int Button_atv_components_button_icon_size     = 4;
        public static int Button_atv_components_button_icon_tint     = 5;
        public static int Button_atv_components_button_min_height    = 6;
        public static int Button_atv_components_button_min_width     = 7;
        public static int Button_atv_components_button_text          = 8;
        public static int Button_atv_components_button_text_color    = 9;
        public static int Button_atv_components_button_text_size     = 10;
        public static int Button_atv_components_button_width         = 11;

        public static int[] FocusableIconButton = {
                0x7f010044, 0x7f01004b, 0x7f01004c, 0x7f01004d
        };
        public static int FocusableIconButton_atv_components_icon_size = 0;
        public static int FocusableIconButton_atv_components_size      = 1;
        public static int FocusableIconButton_atv_components_src       = 2;
        public static int FocusableIconButton_atv_components_tint      = 3;

        public static int[] FocusableIconItem = {
                0x7f010040, 0x7f01004a, 0x7f01004e
        };
        public static int FocusableIconItem_atv_components_frame_size      = 0;
        public static int FocusableIconItem_atv_components_label           = 1;
        public static int FocusableIconItem_atv_components_wide            = 2;

        public static int[] HintBarView = {
                0x7f010041, 0x7f010043
        };
        public static int HintBarView_atv_components_hint_gravity  = 0;
        public static int HintBarView_atv_components_hint_text_size= 1;

        public static int[] HintChipBar = {
                0x7f010042, 0x7f010043
        };
        public static int HintChipBar_atv_components_hint_text      = 0;
        public static int HintChipBar_atv_components_hint_text_size = 1;

        public static int[] Chip = {
                0x7f01003c, 0x7f01003d, 0x7f01003e
        };
        public static int Chip_atv_components_chip_focusable  = 0;
        public static int Chip_atv_components_chip_selected   = 1;
        public static int Chip_atv_components_chip_text       = 2;

        public static int[] KeyChipView = {
                0x7f01003f
        };
        public static int KeyChipView_atv_components_chip_text_size = 0;

        public static int[] PrimaryButton = {
                0x7f01002e, 0x7f01002f
        };
        public static int PrimaryButton_atv_components_button_corner_radius = 0;
        public static int PrimaryButton_atv_components_button_fill_color    = 1;

        public static int[] TextInput = {
                0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049
        };
        public static int TextInput_atv_components_input_hint       = 0;
        public static int TextInput_atv_components_input_ime_action = 1;
        public static int TextInput_atv_components_input_text       = 2;
        public static int TextInput_atv_components_input_text_color = 3;
        public static int TextInput_atv_components_input_text_size  = 4;
        private styleable() {}
    }

    private R() {}
}
