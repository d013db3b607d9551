package jp.welvimex.chromium.ui;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int buttonAlignment = 2130968715;
        public static int buttonColor = 2130968721;
        public static int buttonRaised = 2130968729;
        public static int cornerRadiusBottomEnd = 2130968922;
        public static int cornerRadiusBottomStart = 2130968923;
        public static int cornerRadiusTopEnd = 2130968924;
        public static int cornerRadiusTopStart = 2130968925;
        public static int layout = 2130969213;
        public static int leading = 2130969303;
        public static int primaryButtonText = 2130969512;
        public static int secondaryButtonText = 2130969553;
        public static int stackedMargin = 2130969611;

        private attr() {
        }
    }

    public static final class color {
        public static int black_alpha_38 = 2131099688;
        public static int black_body_color_list = 2131099689;
        public static int black_title_color_list = 2131099690;
        public static int blue_when_enabled = 2131099691;
        public static int default_icon_color = 2131099740;
        public static int default_icon_color_blue = 2131099741;
        public static int default_text_color = 2131099742;
        public static int default_text_color_link = 2131099743;
        public static int default_text_color_secondary = 2131099744;
        public static int disabled_text_color = 2131099787;
        public static int dropdown_dark_divider_color = 2131099796;
        public static int dropdown_divider_color = 2131099797;
        public static int modern_blue_300 = 2131100392;
        public static int modern_blue_600 = 2131100393;
        public static int modern_grey_100 = 2131100394;
        public static int modern_grey_200 = 2131100395;
        public static int modern_grey_300 = 2131100396;
        public static int modern_grey_400 = 2131100397;
        public static int modern_grey_50 = 2131100398;
        public static int modern_grey_500 = 2131100399;
        public static int modern_grey_600 = 2131100400;
        public static int modern_grey_700 = 2131100401;
        public static int modern_grey_800 = 2131100402;
        public static int modern_grey_900 = 2131100403;

        private color() {
        }
    }

    public static final class dimen {
        public static int button_compat_corner_radius = 2131165316;
        public static int config_min_scaling_span = 2131165341;
        public static int dropdown_icon_margin = 2131165446;
        public static int dropdown_item_divider_height = 2131165447;
        public static int dropdown_item_height = 2131165448;
        public static int dropdown_item_label_margin = 2131165449;
        public static int headline_size_large = 2131165496;
        public static int headline_size_medium = 2131165497;
        public static int text_size_large = 2131166244;
        public static int text_size_medium = 2131166245;
        public static int text_size_small = 2131166246;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int button_borderless_compat = 2131230897;
        public static int button_compat = 2131230898;
        public static int button_compat_shape = 2131230899;
        public static int dropdown_label_color = 2131231060;
        public static int dropdown_popup_background = 2131231061;
        public static int dropdown_popup_background_down = 2131231062;
        public static int dropdown_popup_background_up = 2131231063;

        private drawable() {
        }
    }

    public static final class id {
        public static int apart = 2131296349;
        public static int dropdown_label = 2131296585;
        public static int dropdown_label_wrapper = 2131296586;
        public static int dropdown_popup_window = 2131296588;
        public static int dropdown_sublabel = 2131296589;
        public static int end = 2131296601;
        public static int end_dropdown_icon = 2131296603;
        public static int start = 2131297143;
        public static int start_dropdown_icon = 2131297147;

        private id() {
        }
    }

    public static final class integer {
        public static int min_screen_width_bucket = 2131361845;

        private integer() {
        }
    }

    public static final class layout {
        public static int dropdown_item = 2131492944;

        private layout() {
        }
    }

    public static final class style {
        public static int BlackBody = 2131886378;
        public static int BlackBodyDefault = 2131886379;
        public static int BlackButtonText = 2131886380;
        public static int BlackCaption = 2131886381;
        public static int BlackCaptionDefault = 2131886382;
        public static int BlackDisabledText1 = 2131886383;
        public static int BlackDisabledText2 = 2131886384;
        public static int BlackDisabledText3 = 2131886385;
        public static int BlackHeadline1 = 2131886386;
        public static int BlackHeadline2 = 2131886387;
        public static int BlackHint1 = 2131886388;
        public static int BlackHint2 = 2131886389;
        public static int BlackLink = 2131886390;
        public static int BlackTitle1 = 2131886391;
        public static int BlackTitle2 = 2131886392;
        public static int BlueButtonText1 = 2131886393;
        public static int BlueButtonText2 = 2131886394;
        public static int BlueLink1 = 2131886395;
        public static int BlueLink2 = 2131886396;
        public static int BlueLink3 = 2131886397;
        public static int ButtonCompat = 2131886398;
        public static int ButtonCompatBase = 2131886399;
        public static int ButtonCompatBorderless = 2131886400;
        public static int ButtonCompatBorderlessOverlay = 2131886401;
        public static int ButtonCompatOverlay = 2131886402;
        public static int DropdownPopupWindow = 2131886456;
        public static int RobotoMediumStyle = 2131886494;
        public static int TextAppearance = 2131886572;
        public static int WhiteBody = 2131886919;
        public static int WhiteBodyIncognito = 2131886920;
        public static int WhiteButtonText = 2131886921;
        public static int WhiteHeadline1 = 2131886922;
        public static int WhiteHeadline2 = 2131886923;
        public static int WhiteHeadlineIncognito = 2131886924;
        public static int WhiteLink = 2131886925;
        public static int WhiteTitle1 = 2131886926;
        public static int WhiteTitle2 = 2131886927;

        private style() {
        }
    }

    public static final class styleable {
        public static int AsyncViewStub_layout = 0;
        public static int ButtonCompat_buttonColor = 0;
        public static int ButtonCompat_buttonRaised = 1;
        public static int DualControlLayout_buttonAlignment = 0;
        public static int DualControlLayout_primaryButtonText = 1;
        public static int DualControlLayout_secondaryButtonText = 2;
        public static int DualControlLayout_stackedMargin = 3;
        public static int RoundedCornerImageView_cornerRadiusBottomEnd = 0;
        public static int RoundedCornerImageView_cornerRadiusBottomStart = 1;
        public static int RoundedCornerImageView_cornerRadiusTopEnd = 2;
        public static int RoundedCornerImageView_cornerRadiusTopStart = 3;
        public static int TextViewWithLeading_leading = 0;
        public static int[] AsyncViewStub = new int[]{2130969213};
        public static int[] ButtonCompat = new int[]{2130968721, 2130968729};
        public static int[] DualControlLayout = new int[]{2130968715, 2130969512, 2130969553, 2130969611};
        public static int[] RoundedCornerImageView = new int[]{2130968922, 2130968923, 2130968924, 2130968925};
        public static int[] TextViewWithLeading = new int[]{2130969303};

        private styleable() {
        }
    }
}
