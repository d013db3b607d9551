package com.ixvano.dmagazine;

/**
 * リソース管理クラス
 *
 *
 */
public final class R {

    /**
     * コンストラクタ
     *
     */
    private R() {}

    public static final class anim {
        private anim() {}
        public static int slide_in_left = 2130772014;
        public static int slide_in_right = 2130772015;
        public static int slide_in_up = 2130772016;
        public static int slide_out_down = 2130772017;
        public static int slide_out_left = 2130772018;
        public static int slide_out_right = 2130772019;
    }

    public static final class array {
        private array() {}
        public static int radiobutton_download_cell_descriptionArray = 2130903040;
        public static int spinner_font_face = 2130903041;
        public static int spinner_page_animation_horizontal = 2130903042;
        public static int spinner_page_animation_reflow = 2130903043;
        public static int spinner_page_animation_vertical = 2130903044;
        public static int spinner_page_animation_vertical_fixed = 2130903045;
    }

    public static final class attr {

        private attr() {}

        public static int exampleColor = 2130969027;
        public static int exampleDimension = 2130969028;
        public static int exampleDrawable = 2130969029;
        public static int exampleString = 2130969030;

    }

    public static final class color {
        private color() {}
        public static int ashgray = 2131099677;
        public static int backgroundColorHeader = 2131099678;
        public static int background_Color_Expand_Notification = 2131099679;
        public static int background_Color_Notification = 2131099680;
        public static int background_color_thumbnail_list_deselect = 2131099681;
        public static int background_dark_theme_color_expand_notification = 2131099682;
        public static int black = 2131099687;
        public static int colorAccent = 2131099711;
        public static int colorBackground = 2131099712;
        public static int colorPrimary = 2131099713;
        public static int colorPrimaryDark = 2131099714;
        public static int common_button_off_background = 2131099718;
        public static int common_button_off_foreground = 2131099719;
        public static int common_button_primary_background = 2131099720;
        public static int common_button_primary_foreground = 2131099721;
        public static int common_button_sub_primary_background = 2131099722;
        public static int common_button_sub_primary_foreground = 2131099723;
        public static int common_button_text_background = 2131099724;
        public static int common_button_text_text_color = 2131099725;
        public static int dark_gray = 2131099738;
        public static int darkgray_thumbnail_background = 2131099739;
        public static int dl_icon_background_color = 2131099788;
        public static int dl_icon_background_completed_color = 2131099789;
        public static int dl_icon_background_pressed_color = 2131099790;
        public static int dl_icon_enabled_color = 2131099791;
        public static int dmaga_light_green = 2131099793;
        public static int docomo_red = 2131099794;
        public static int dodgerblue = 2131099795;
        public static int end_viewer_when_has_ticket_other = 2131099798;
        public static int free_plan_custom_textview = 2131099804;
        public static int free_plan_retry_button = 2131099805;
        public static int highlight_white = 2131099808;
        public static int horizontal_line = 2131099811;
        public static int light_gray = 2131099812;
        public static int light_green = 2131099813;
        public static int litegray = 2131099814;
        public static int magazine_list_header_text = 2131100227;
        public static int menu_background_dark = 2131100384;
        public static int menu_background_gray = 2131100385;
        public static int menu_background_lite = 2131100386;
        public static int modal_button_download = 2131100388;
        public static int modal_button_light_green = 2131100389;
        public static int modal_button_pressed = 2131100390;
        public static int modal_button_white = 2131100391;
        public static int orange = 2131100462;
        public static int radio_color = 2131100471;
        public static int radio_tap_color = 2131100472;
        public static int radio_white_color = 2131100473;
        public static int red = 2131100474;
        public static int red_thumbnail_background = 2131100475;
        public static int scaler_background = 2131100478;
        public static int tap_page_move_area_color = 2131100489;
        public static int textColorPrimary = 2131100490;
        public static int textColorSecondary = 2131100491;
        public static int text_button_green = 2131100493;
        public static int text_button_green_disabled = 2131100494;
        public static int text_button_light_gray = 2131100495;
        public static int text_button_light_gray_disabled = 2131100496;
        public static int text_button_light_gray_select = 2131100497;
        public static int text_button_light_green = 2131100498;
        public static int text_button_light_green_press = 2131100499;
        public static int text_button_pressed = 2131100500;
        public static int text_button_text_black = 2131100501;
        public static int text_button_text_black_disabled = 2131100502;
        public static int text_button_white = 2131100503;
        public static int text_color_thumbnail_list_deselect = 2131100504;
        public static int top_line = 2131100507;
        public static int transparent = 2131100508;
        public static int transparent_black = 2131100509;
        public static int whitegray = 2131100511;
        public static int whitegray_internal_webview_menu = 2131100512;
    }

    public static final class dimen {
        private dimen() {}
        public static int action_bar_and_status_bar_height = 2131165265;
        public static int action_bar_button_height = 2131165266;
        public static int action_bar_button_width = 2131165267;
        public static int action_bar_height = 2131165268;
        public static int action_bar_link_padding_inside = 2131165269;
        public static int action_bar_link_padding_outside = 2131165270;
        public static int action_bar_padding_h = 2131165271;
        public static int action_bar_padding_outside = 2131165272;
        public static int action_bar_padding_v = 2131165273;
        public static int activeTutorialDialogWidth = 2131165274;
        public static int activeTutorialIconMargin = 2131165275;
        public static int activeTutorialIconSize = 2131165276;
        public static int activity_horizontal_margin = 2131165277;
        public static int activity_vertical_margin = 2131165278;
        public static int app_icon_width_and_height = 2131165279;

        public static int application_status_imageMargin = 2131165281;
        public static int application_status_textAppHeight = 2131165282;
        public static int application_status_textAppMargin = 2131165283;
        public static int application_status_textAppNameHeight = 2131165284;
        public static int application_status_textAppNameMargin = 2131165285;
        public static int application_status_textAppNameTextSize = 2131165286;
        public static int application_status_textAppStatusHeight = 2131165287;
        public static int application_status_textAppStatusMargin = 2131165288;
        public static int application_status_textAppStatusTextSize = 2131165289;
        public static int application_status_textAppTextSize = 2131165290;
        public static int application_status_textOpenSourceLicenseBottomMargin = 2131165291;
        public static int application_status_textOpenSourceLicenseHeight = 2131165292;
        public static int application_status_textOpenSourceLicenseMargin = 2131165293;
        public static int application_status_textOpenSourceLicenseTextSize = 2131165294;
        public static int application_status_textProductMargin = 2131165295;
        public static int application_status_textProductNameHeight = 2131165296;
        public static int application_status_textProductNameMargin = 2131165297;
        public static int application_status_textProductNameTextSize = 2131165298;
        public static int application_status_textProductTextSize = 2131165299;
        public static int application_status_textUpdateConfirmationHeight = 2131165300;
        public static int application_status_textUpdateConfirmationMargin = 2131165301;
        public static int application_status_textUpdateConfirmationTextSize = 2131165302;
        public static int application_status_textVersionMargin = 2131165303;
        public static int application_status_textVersionNameMargin = 2131165304;
        public static int application_status_textVersionNameTextSize = 2131165305;
        public static int application_status_textVersionTextSize = 2131165306;
        public static int bookmark_list_icon_ = 2131165307;
        public static int bookmark_text_size = 2131165308;
        public static int bookmark_togglebutton_size = 2131165309;

        public static int bulk_purchase_button_margin = 2131165312;
        public static int bulk_purchase_cart_view_button_height = 2131165313;
        public static int bulk_purchase_cart_view_button_width = 2131165314;
        public static int bulk_purchase_selected_add_cart_button_padding = 2131165315;

        public static int code_authentication_button_vertical_bias = 2131165322;

        public static int common_margin_large = 2131165329;
        public static int common_margin_larger = 2131165330;
        public static int common_margin_medium = 2131165331;
        public static int common_margin_small = 2131165332;
        public static int common_margin_smallest = 2131165333;

        public static int confirm_dmagazine_forbiz_vertical_bias = 2131165342;
        public static int confirm_forbiz_customer_vertical_bias = 2131165343;
        public static int confirm_use_ticket_button_marginTop = 2131165344;
        public static int confirm_use_ticket_count_marginTop = 2131165345;
        public static int confirm_use_ticket_image_marginTop = 2131165346;
        public static int confirm_use_ticket_image_width_height = 2131165347;
        public static int confirm_use_ticket_title_marginEnd = 2131165348;
        public static int confirm_use_ticket_title_marginStart = 2131165349;
        public static int confirm_use_ticket_title_marginTop = 2131165350;
        public static int confirm_use_various_functions_vertical_bias = 2131165351;

        public static int cy_free_plan_botom_height = 2131165352;
        public static int cy_free_plan_bottomText_marginTop = 2131165353;
        public static int cy_free_plan_frame_height = 2131165354;
        public static int cy_free_plan_frame_icon_margin = 2131165355;
        public static int cy_free_plan_frame_icon_wh = 2131165356;
        public static int cy_free_plan_frame_xmargin = 2131165357;
        public static int cy_free_plan_icontext_margin = 2131165358;
        public static int cy_free_plan_icontop_margin = 2131165359;
        public static int cy_free_plan_inframe_topxmargin = 2131165360;
        public static int cy_free_plan_inframe_xmargin = 2131165361;
        public static int cy_free_plan_inframetext1_margin = 2131165362;
        public static int cy_free_plan_inframetext2_margin = 2131165363;
        public static int cy_free_plan_inframetitle_margin = 2131165364;
        public static int cy_free_plan_inframetitle_textSize = 2131165365;
        public static int cy_free_plan_ticket_image_wh = 2131165366;
        public static int cy_free_plan_title_frame_margin = 2131165367;
        public static int cy_free_plan_title_textSize = 2131165368;
        public static int cy_free_plan_title_topmargin = 2131165369;
        public static int cy_free_plan_title_xmargin = 2131165370;
        public static int cy_free_plan_underbar_height = 2131165371;
        public static int cy_free_plan_underbar_y = 2131165372;
        public static int cy_free_plan_width_fix_size = 2131165373;
        public static int cy_layout_width_match_constraint = 2131165374;
        public static int cy_medium_textSize = 2131165375;
        public static int cy_ticket_title_margin = 2131165376;

        public static int default_thumbnail_height_Proportion = 2131165379;

        public static int dialog_inset_horizontal = 2131165433;
        public static int dialog_inset_vertical = 2131165434;
        public static int dialog_min_width_major = 2131165435;
        public static int dialog_min_width_minor = 2131165436;

        public static int disabled_alpha = 2131165437;

        public static int display_terms_margin_botttom = 2131165440;

        public static int download_management_action_button_size = 2131165441;
        public static int download_management_radio_button_height = 2131165442;
        public static int download_management_radio_button_paddingTop = 2131165443;
        public static int download_management_radio_corner_radius = 2131165444;
        public static int download_management_status_width = 2131165445;

        public static int end_viewer_when_has_ticket_button_height = 2131165450;
        public static int end_viewer_when_has_ticket_button_marginTop = 2131165451;
        public static int end_viewer_when_has_ticket_count_marginTop = 2131165452;
        public static int end_viewer_when_has_ticket_count_textSize = 2131165453;
        public static int end_viewer_when_has_ticket_image_height = 2131165454;
        public static int end_viewer_when_has_ticket_image_marginEnd = 2131165455;
        public static int end_viewer_when_has_ticket_image_marginTop = 2131165456;
        public static int end_viewer_when_has_ticket_image_width = 2131165457;
        public static int end_viewer_when_has_ticket_other_marginBottom = 2131165458;
        public static int end_viewer_when_has_ticket_other_marginTop = 2131165459;
        public static int end_viewer_when_has_ticket_ticket_marginTop = 2131165460;
        public static int end_viewer_when_has_ticket_title_height = 2131165461;
        public static int end_viewer_when_has_ticket_title_marginTop = 2131165462;

        public static int favorite_list_height = 2131165466;
        public static int favorite_text_size = 2131165467;
        public static int favorite_togglebutton_size = 2131165468;

        public static int free_plan_constraintHorizontal_bias = 2131165469;
        public static int free_plan_custom_textview_height = 2131165470;
        public static int free_plan_custom_textview_marginEnd = 2131165471;
        public static int free_plan_custom_textview_marginStart = 2131165472;
        public static int free_plan_custom_textview_radius = 2131165473;
        public static int free_plan_dialog_change_size = 2131165474;
        public static int free_plan_large_textSize = 2131165475;
        public static int free_plan_layout_width_match_constraint = 2131165476;
        public static int free_plan_retry_button_marginBottom = 2131165477;
        public static int free_plan_retry_button_marginEnd = 2131165478;
        public static int free_plan_retry_button_marginStart = 2131165479;
        public static int free_plan_retry_button_radius = 2131165480;
        public static int free_plan_retry_button_stroke_width = 2131165481;
        public static int free_plan_use_ticket_button_height = 2131165482;
        public static int free_plan_use_ticket_button_marginBottom = 2131165483;
        public static int free_plan_use_ticket_button_marginEnd = 2131165484;
        public static int free_plan_use_ticket_button_marginStart = 2131165485;
        public static int free_plan_use_ticket_button_radius = 2131165486;
        public static int free_plan_web_view_first_viewer_height = 2131165487;
        public static int free_plan_web_view_not_free_content_height = 2131165488;
        public static int free_plan_web_view_reading_finish_no_tix_height = 2131165489;
        public static int free_plan_web_view_viewer_after_no_ticket_height = 2131165490;
        public static int free_plan_web_view_viewer_before_no_ticket_height = 2131165491;

        public static int half_modal_gray_bar_height = 2131165492;
        public static int half_modal_gray_bar_margin_top = 2131165493;
        public static int half_modal_gray_bar_width = 2131165494;
        public static int half_thumbnail_height_Proportion = 2131165495;

        public static int ic_close_size = 2131165512;
        public static int icon_button_height = 2131165513;
        public static int internal_browser_line = 2131165514;
        public static int internal_browser_list_text_bottom_padding = 2131165515;
        public static int internal_browser_list_text_top_padding = 2131165516;
        public static int internal_browser_text_bottom_padding = 2131165517;
        public static int internal_browser_text_left_padding = 2131165518;
        public static int internal_browser_text_right_padding = 2131165519;
        public static int internal_browser_text_top_padding = 2131165520;
        public static int internal_web_view_menu_button_width = 2131165521;
        public static int internal_web_view_menu_height = 2131165522;

        public static int intro_index_start_margin = 2131165523;
        public static int intro_list_thumbnail_height = 2131165524;
        public static int intro_list_thumbnail_width = 2131165525;
        public static int introduction_accompanying_info_height = 2131165526;
        public static int introduction_accompanying_info_icon_size  = 2131165527;
        public static int introduction_arrow_button_width = 2131165528;
        public static int introduction_button_height = 2131165529;
        public static int introduction_button_margin = 2131165530;
        public static int introduction_cart_button_size = 2131165531;
        public static int introduction_cover_dl_image_back_number_height = 2131165532;
        public static int introduction_cover_dl_image_back_number_rate = 2131165533;
        public static int introduction_cover_dl_image_back_number_width = 2131165534;
        public static int introduction_cover_dl_image_height = 2131165535;
        public static int introduction_cover_dl_image_layout_height = 2131165536;
        public static int introduction_cover_dl_image_layout_width = 2131165537;
        public static int introduction_cover_dl_image_margin_layout_start = 2131165538;
        public static int introduction_cover_dl_image_margin_start = 2131165539;
        public static int introduction_cover_dl_image_margin_top = 2131165540;
        public static int introduction_cover_dl_image_slight_margin = 2131165541;
        public static int introduction_cover_dl_image_width = 2131165542;
        public static int introduction_cover_width = 2131165543;
        public static int introduction_ellipsis_height = 2131165544;
        public static int introduction_favorite_button_margin = 2131165545;
        public static int introduction_gratitude_padding = 2131165546;
        public static int introduction_layout_button_under_cover_margin = 2131165547;
        public static int introduction_layout_cover_under_title_margin = 2131165548;
        public static int introduction_layout_extra_button_horizontal_margin = 2131165549;
        public static int introduction_layout_margin_h = 2131165550;
        public static int introduction_layout_margin_short = 2131165551;
        public static int introduction_logo_image_height = 2131165552;
        public static int introduction_other_button_right_margin = 2131165553;
        public static int introduction_preview_button_half_width_padding = 2131165554;
        public static int introduction_preview_button_height  = 2131165555;
        public static int introduction_saku_reading_height = 2131165556;
        public static int introduction_sns_height = 2131165557;
        public static int introduction_tab_height = 2131165558;
        public static int introduction_tab_horizontal_margin = 2131165559;
        public static int introduction_vertical_ellipsis_width = 2131165560;
        public static int introduction_viewer_cover_width = 2131165561;
        public static int introduction_viewer_cover_with_desc_height = 2131165562;
        public static int introduction_viewer_extra_button_width = 2131165563;

        public static int list_thumbnail_height = 2131165567;
        public static int list_thumbnail_height_header = 2131165568;
        public static int list_thumbnail_width = 2131165569;

        public static int magazine_list_capital_text_size = 2131165932;
        public static int magazine_list_index_var_padding = 2131165933;
        public static int magazine_list_tab_height = 2131165934;
        public static int magazine_list_tab_horizontal_margin = 2131165935;
        public static int magazine_list_tab_top_margin = 2131165936;

        public static int menu_half_modal_content_height = 2131165974;
        public static int menu_half_modal_icon_size = 2131165975;
        public static int menu_half_modal_layout_view_head = 2131165976;
        public static int menu_half_modal_margin = 2131165977;
        public static int menu_half_modal_radius = 2131165978;
        public static int menu_half_modal_text_size = 2131165979;
        public static int menu_half_modal_width = 2131165980;

        public static int mode_selector_layout_bottom_padding = 2131165981;
        public static int mode_selector_layout_top_padding = 2131165982;
        public static int mode_selector_line = 2131165983;
        public static int mode_selector_line_height_padding = 2131165984;
        public static int mode_selector_list_temporary_detail_text_left_padding = 2131165985;
        public static int mode_selector_list_temporary_detail_text_top_padding = 2131165986;
        public static int mode_selector_list_text_bottom_padding = 2131165987;
        public static int mode_selector_list_text_left_padding = 2131165988;
        public static int mode_selector_list_text_right_padding = 2131165989;
        public static int mode_selector_list_text_top_padding = 2131165990;
        public static int mode_selector_text_bottom_padding = 2131165991;
        public static int mode_selector_text_left_padding = 2131165992;
        public static int mode_selector_text_right_padding = 2131165993;
        public static int mode_selector_text_top_padding = 2131165994;

        public static int navigation_drawer_width = 2131166191;

        public static int offline_error_in_free_plan_viewer_button_height = 2131166207;
        public static int offline_error_in_free_plan_viewer_button_marginTop = 2131166208;
        public static int offline_error_in_free_plan_viewer_text_marginEnd = 2131166209;
        public static int offline_error_in_free_plan_viewer_text_marginStart = 2131166210;
        public static int offline_error_in_free_plan_viewer_text_marginTop = 2131166211;
        public static int offline_error_in_free_plan_viewer_title_marginTop = 2131166212;
        public static int onboarding_back_button_height = 2131166213;
        public static int onboarding_back_button_padding = 2131166214;
        public static int onboarding_back_button_width = 2131166215;
        public static int onboarding_button_height = 2131166216;
        public static int onboarding_button_horizontal_margin = 2131166217;
        public static int onboarding_button_margin_bottom = 2131166218;
        public static int onboarding_default_textSize = 2131166219;

        public static int start_forbiz_button_vertical_bias = 2131166228;
        public static int start_login_button_vertical_bias = 2131166229;
        public static int start_trial_button_vertical_bias = 2131166230;
        public static int status_bar_height = 2131166231;

        public static int text_button_height = 2131166242;
        public static int text_button_read_now_height = 2131166243;
        public static int thumbnail_frame_border_margin = 2131166247;
        public static int thumbnail_frame_border_width = 2131166248;

        public static int viewer_bottom_sheet_handle_height = 2131166258;
        public static int viewer_bottom_sheet_handle_height_magazine = 2131166259;
        public static int viewer_bottom_sheet_padding = 2131166260;
        public static int viewer_bottom_sheet_radius = 2131166261;
        public static int viewer_bottom_sheet_spacing = 2131166262;
        public static int viewer_bottom_sheet_stroke_width = 2131166263;

        public static int viewer_close_button_padding = 2131166264;
        public static int viewer_close_button_width = 2131166265;
        public static int viewer_finished_modal_content_cover_image_height = 2131166266;
        public static int viewer_finished_modal_content_cover_image_width = 2131166267;
        public static int viewer_finished_modal_favorite_button_max_width = 2131166268;
        public static int viewer_finished_modal_layout_margin = 2131166269;
        public static int viewer_finished_modal_list_cover_image_height = 2131166270;
        public static int viewer_finished_modal_list_cover_image_width = 2131166271;
        public static int viewer_finished_modal_non_thumbnail_max_height = 2131166272;
        public static int viewer_finished_modal_thumbnail_layout_margin = 2131166273;
        public static int viewer_finished_modal_thumbnail_name_margin_start = 2131166274;
        public static int viewer_finished_modal_top_margin = 2131166275;

        public static int viewer_introduction_bottom_sheet_arrow_height = 2131166276;
        public static int viewer_introduction_bottom_sheet_arrow_margin = 2131166277;
        public static int viewer_introduction_bottom_sheet_arrow_width = 2131166278;
        public static int viewer_menu_height = 2131166279;
        public static int viewer_menu_height_magazine = 2131166280;
        public static int viewer_menu_margin_bottom = 2131166281;
        public static int viewer_menu_margin_history_left = 2131166282;
        public static int viewer_menu_margin_history_vertical = 2131166283;
        public static int viewer_menu_margin_horizontal = 2131166284;
        public static int viewer_menu_margin_seek_bar_end = 2131166285;
        public static int viewer_menu_margin_top = 2131166286;
        public static int viewer_scaler_icon_height = 2131166287;
        public static int viewer_scaler_margin = 2131166288;
        public static int viewer_scaler_width = 2131166289;

        public static int viewer_settings_help_text_size = 2131166290;
        public static int viewer_settings_hint_text_size = 2131166291;
        public static int viewer_settings_padding_horizontal = 2131166292;
        public static int viewer_settings_padding_vertical_long = 2131166293;
        public static int viewer_settings_padding_vertical_short = 2131166294;
        public static int viewer_settings_seekbar_text_size = 2131166295;

        public static int viewer_thumbnail_enlarge_button_length = 2131166296;
        public static int viewer_thumbnail_height = 2131166297;
        public static int viewer_thumbnail_margin_h = 2131166298;
        public static int viewer_thumbnail_margin_top = 2131166299;
        public static int viewer_thumbnail_reduce_button_length  = 2131166300;
        public static int viewer_thumbnail_text_height = 2131166301;
        public static int viewer_thumbnail_text_margin_bottom = 2131166302;
        public static int viewer_thumbnail_text_margin_top = 2131166303;
        public static int viewer_thumbnail_text_size = 2131166304;
        public static int viewer_thumbnail_width = 2131166305;
        public static int viewer_title_height = 2131166306;

        public static int wifi_authentication_button_vertical_bias = 2131166307;
    }

    public static final class drawable {

        private drawable() {}

        public static int access_check = 2131230839;
        public static int activetutorial_finger = 2131230840;
        public static int activetutorial_left = 2131230841;
        public static int activetutorial_right = 2131230842;
        public static int agree_to_terms = 2131230845;
        public static int app_link_highlight = 2131230846;
        public static int app_material_close = 2131230847;
        public static int app_material_dl_done = 2131230848;
        public static int app_material_dl_pause = 2131230849;
        public static int app_material_dl_start = 2131230850;
        public static int app_material_switch_off_dmag = 2131230851;
        public static int app_material_switch_on_dmag = 2131230852;
        public static int back = 2131230855;
        public static int back_hover = 2131230856;
        public static int back_invalid = 2131230857;
        public static int background_logo = 2131230858;
        public static int bg02 = 2131230859;
        public static int bookmark_icon_black = 2131230860;
        public static int bookmark_icon_off = 2131230861;
        public static int bookmark_icon_on = 2131230862;
        public static int border = 2131230863;
        public static int btn_08_1 = 2131230864;
        public static int btn_08_2 = 2131230865;
        public static int btn_08_3 = 2131230866;
        public static int btn_09_1 = 2131230867;
        public static int btn_09_2 = 2131230868;
        public static int btn_09_3 = 2131230869;
        public static int btn_10_font_size_1 = 2131230870;
        public static int btn_10_font_size_2 = 2131230871;
        public static int btn_10_font_size_3 = 2131230872;
        public static int btn_11_1 = 2131230873;
        public static int btn_11_2 = 2131230874;
        public static int btn_11_3 = 2131230875;
        public static int btn_11_horizontal_1 = 2131230876;
        public static int btn_11_horizontal_2 = 2131230877;
        public static int btn_11_horizontal_3 = 2131230878;
        public static int btn_11_search_1 = 2131230879;
        public static int btn_11_search_2 = 2131230880;
        public static int btn_11_search_3 = 2131230881;
        public static int btn_12_1 = 2131230882;
        public static int btn_12_2 = 2131230883;
        public static int btn_12_3 = 2131230884;
        public static int btn_13 = 2131230885;
        public static int btn_14_1 = 2131230886;
        public static int btn_14_2 = 2131230887;
        public static int btn_14_3 = 2131230888;

        public static int chevron_right = 2131230900;
        public static int chevron_right_hover = 2131230901;
        public static int common_button_line = 2131230902;
        public static int common_button_primary = 2131230903;
        public static int common_button_sub_primary = 2131230904;

        public static int contentmenu_button_port = 2131230924;
        public static int contentmenu_button_port_r = 2131230925;
        public static int contentmenu_button_white = 2131230926;
        public static int contentmenu_button_white_r = 2131230927;
        public static int core_title_bar_shadow = 2131230928;
        public static int cover_loading = 2131230929;
        public static int custom_badge_green = 2131230930;
        public static int custom_bottom_sheet_handle_background = 2131230931;
        public static int custom_button1 = 2131230932;
        public static int custom_button2 = 2131230933;
        public static int custom_button3 = 2131230934;

        public static int custom_button_backnumber = 2131230935;
        public static int custom_button_bookmark = 2131230936;
        public static int custom_button_buy_now = 2131230937;
        public static int custom_button_circle_cart = 2131230938;
        public static int custom_button_close_viewer = 2131230939;
        public static int custom_button_contents = 2131230940;
        public static int custom_button_font_size = 2131230941;
        public static int custom_button_history = 2131230942;
        public static int custom_button_horizontal = 2131230943;
        public static int custom_button_magazine_introduction = 2131230944;
        public static int custom_button_search = 2131230945;
        public static int custom_button_setteing = 2131230946;
        public static int custom_button_thumbnail = 2131230947;
        public static int custom_button_vertical = 2131230948;
        public static int custom_intro_dl_button_background = 2131230949;
        public static int custom_intro_dl_completed_background = 2131230950;
        public static int custom_intro_dl_pressed_background = 2131230951;
        public static int custom_intro_dl_pressed_background_selector = 2131230952;
        public static int custom_introduction_cover_background = 2131230953;
        public static int custom_radiobutton_center = 2131230954;
        public static int custom_radiobutton_left = 2131230955;
        public static int custom_radiobutton_right = 2131230956;
        public static int custom_radiobutton_text_color = 2131230957;
        public static int custom_seek_bar1 = 2131230958;
        public static int custom_seekbar1 = 2131230959;
        public static int custom_seekbar2 = 2131230960;
        public static int custom_seekbar_thumb1 = 2131230961;
        public static int custom_selected_tab_layout_background = 2131230962;
        public static int custom_selected_tab_layout_background_selector = 2131230963;
        public static int custom_tab_layout_background = 2131230964;
        public static int custom_text_button_background = 2131230965;
        public static int custom_text_button_disabled = 2131230966;
        public static int custom_text_button_off = 2131230967;
        public static int custom_text_button_off_pressed = 2131230968;
        public static int custom_text_button_on = 2131230969;
        public static int custom_text_button_on_pressed = 2131230970;
        public static int custom_text_button_read_now_background = 2131230971;
        public static int custom_text_button_read_now_disabled = 2131230972;
        public static int custom_text_button_read_now_off = 2131230973;
        public static int custom_text_button_read_now_pressed = 2131230974;
        public static int custom_thumbnail_select = 2131230975;
        public static int custom_thumbnail_select_left = 2131230976;
        public static int custom_thumbnail_select_list = 2131230977;
        public static int custom_thumbnail_select_list_background_article = 2131230978;
        public static int custom_thumbnail_select_list_background_page = 2131230979;
        public static int custom_thumbnail_select_right = 2131230980;
        public static int custom_togglebutton_bookmark = 2131230981;
        public static int custom_togglebutton_favorite = 2131230982;
        public static int custom_togglebutton_hide = 2131230983;
        public static int custom_togglebutton_interest = 2131230984;
        public static int custom_togglebutton_switch = 2131230985;
        public static int custom_webview_back_button = 2131230986;
        public static int custom_webview_forward_button = 2131230987;
        public static int custom_webview_update_button = 2131230988;

        public static int cy_dialoglayout_greenframe = 2131230989;
        public static int cy_dmagazine_logo = 2131230990;
        public static int cy_dmagazine_logo_r = 2131230991;
        public static int cy_recommend_introduction = 2131230992;
        public static int cy_recommend_introduction_r = 2131230993;
        public static int cy_svg_freeplan_book = 2131230994;
        public static int cy_svg_freeplan_firstlimited = 2131230995;
        public static int cy_svg_freeplan_ticket = 2131230996;
        public static int cybottomlabel_paidonly = 2131230997;
        public static int cybottomlabel_paidonly_r = 2131230998;
        public static int cybottomlabel_readed = 2131230999;
        public static int cybottomlabel_readed_r = 2131231000;
        public static int cybottomlabel_unread = 2131231001;
        public static int cybottomlabel_unread_r = 2131231002;
        public static int cybutton_listline = 2131231003;
        public static int cybutton_listline_r = 2131231004;
        public static int cybutton_listspread = 2131231005;
        public static int cybutton_listspread_r = 2131231006;
        public static int cybutton_sort = 2131231007;
        public static int cybutton_sort_r = 2131231008;
        public static int cybutton_ticket = 2131231009;
        public static int cybutton_ticket_r = 2131231010;
        public static int cyicon_batu = 2131231011;
        public static int cyicon_batu_r = 2131231012;
        public static int cyicon_bell = 2131231013;
        public static int cyicon_bell_r = 2131231014;
        public static int cyicon_bookdetails = 2131231015;
        public static int cyicon_bookdetails_r = 2131231016;
        public static int cyicon_bookmark = 2131231017;
        public static int cyicon_bookmark_on = 2131231018;
        public static int cyicon_bookmark_on_r = 2131231019;
        public static int cyicon_bookmark_r = 2131231020;
        public static int cyicon_download_process = 2131231021;
        public static int cyicon_download_process_r = 2131231022;
        public static int cyicon_dustbox = 2131231023;
        public static int cyicon_dustbox_r = 2131231024;
        public static int cyicon_heart = 2131231025;
        public static int cyicon_heart_r = 2131231026;
        public static int cyicon_hide = 2131231027;
        public static int cyicon_hide_r = 2131231028;
        public static int cyicon_leftarrow = 2131231029;
        public static int cyicon_leftarrow_r = 2131231030;
        public static int cyicon_toparrow = 2131231031;
        public static int cyicon_toparrow_r = 2131231032;
        public static int cymenubutton_2 = 2131231033;
        public static int cymenubutton_2_r = 2131231034;
        public static int cythmicon_download_off = 2131231035;
        public static int cythmicon_download_off_r = 2131231036;
        public static int cythmicon_download_on = 2131231037;
        public static int cythmicon_download_on_r = 2131231038;
        public static int cythmicon_editcheck_off = 2131231039;
        public static int cythmicon_editcheck_off_r = 2131231040;
        public static int cythmicon_editcheck_on = 2131231041;
        public static int cythmicon_editcheck_on_r = 2131231042;
        public static int cythmicon_favorite = 2131231043;
        public static int cythmicon_favorite_on = 2131231044;
        public static int cythmicon_favorite_on_r = 2131231045;
        public static int cythmicon_favorite_r = 2131231046;
        public static int cythmicon_mylist = 2131231047;
        public static int cythmicon_mylist_on = 2131231048;
        public static int cythmicon_mylist_on_r = 2131231049;
        public static int cythmicon_mylist_r = 2131231050;

        public static int dmagazine_loading = 2131231056;
        public static int dmagazine_loading_r = 2131231057;
        public static int dpointicon = 2131231058;
        public static int dpointicon_r = 2131231059;

        public static int enlarge_thumbnail = 2131231064;
        public static int favorite_icon_off = 2131231065;
        public static int favorite_icon_on = 2131231066;
        public static int forward = 2131231067;
        public static int forward_hover = 2131231068;
        public static int forward_invalid = 2131231069;
        public static int free_plan_custom_textview = 2131231070;
        public static int free_plan_retry_button = 2131231071;
        public static int free_plan_use_ticket_button = 2131231072;
        public static int hidden_image_logo = 2131231075;
        public static int hide_icon_off = 2131231076;
        public static int hide_icon_on = 2131231077;
        public static int ic_advertisement = 2131231078;
        public static int ic_award = 2131231080;
        public static int ic_back = 2131231081;
        public static int ic_buy_now = 2131231082;
        public static int ic_cart = 2131231083;
        public static int ic_chevron_right_black_24dp = 2131231084;
        public static int ic_chevron_right_gray = 2131231085;
        public static int ic_close = 2131231088;
        public static int ic_completion = 2131231089;
        public static int ic_discounted = 2131231090;
        public static int ic_down_arrow = 2131231091;
        public static int ic_download = 2131231092;
        public static int ic_download_off_r = 2131231093;
        public static int ic_download_process_r = 2131231094;
        public static int ic_downloaded = 2131231095;
        public static int ic_drawer = 2131231096;
        public static int ic_favorite = 2131231097;
        public static int ic_favorite_on = 2131231098;
        public static int ic_free = 2131231099;
        public static int ic_free_plan_close = 2131231100;
        public static int ic_header_ticket = 2131231101;
        public static int ic_hide = 2131231102;
        public static int ic_icd_adaptive_dmagazine_b = 2131231103;
        public static int ic_icd_adaptive_dmagazine_f = 2131231104;
        public static int ic_icd_mono_dmagazine_108_44 = 2131231105;
        public static int ic_ico_timer = 2131231106;
        public static int ic_interest_off = 2131231107;
        public static int ic_interest_on = 2131231108;
        public static int ic_introduction = 2131231109;
        public static int ic_mediamix = 2131231114;
        public static int ic_notification = 2131231119;
        public static int ic_read_now = 2131231120;
        public static int ic_sd_card = 2131231121;
        public static int ic_share = 2131231123;
        public static int ic_status = 2131231124;
        public static int ic_up_arrow = 2131231125;
        public static int icd_info_dmaga = 2131231126;
        public static int icon = 2131231127;
        public static int introduction_favorite = 2131231128;
        public static int introduction_recommendation = 2131231129;
        public static int item_background = 2131231130;
        public static int loading_image = 2131231131;
        public static int location_permission = 2131231132;
        public static int magazine_list_sort = 2131231144;

        public static int nfbr_select_handle_end = 2131231193;
        public static int nfbr_select_handle_line = 2131231194;
        public static int nfbr_select_handle_start = 2131231195;
        public static int noti_read = 2131231196;
        public static int noti_unread = 2131231197;
        public static int notification_permission = 2131231206;

        public static int page_seek_bar_default = 2131231211;
        public static int page_seek_bar_inversion = 2131231212;
        public static int recyclerview_holder_extra_button_background = 2131231216;

        public static int reduce_thumbnail = 2131231217;
        public static int saku_reading = 2131231218;

        public static int scenebutton_1_1 = 2131231219;
        public static int scenebutton_1_1_r = 2131231220;
        public static int scenebutton_4_1 = 2131231221;
        public static int scenebutton_4_1_r = 2131231222;
        public static int scenebutton_5_1 = 2131231223;
        public static int scenebutton_5_1_r = 2131231224;
        public static int self_loadingcover = 2131231225;
        public static int shape_bulk_purchase_all_select_checkbox = 2131231226;
        public static int shape_dialog_rich_notification = 2131231227;
        public static int shape_introduction_guide_to_web_text = 2131231228;
        public static int shape_onboarding_gray_button = 2131231229;
        public static int shape_onboarding_green_button = 2131231230;
        public static int shape_onboarding_white_button = 2131231231;
        public static int shape_viewer_finished_modal_layout = 2131231232;
        public static int shape_viewer_footer_menu1 = 2131231233;
        public static int shape_viewer_footer_menu2 = 2131231234;
        public static int shape_viewer_setting_menu = 2131231235;
        public static int shape_viewer_setting_menu_title = 2131231236;

        public static int slider_bright_max = 2131231237;
        public static int slider_bright_min = 2131231238;
        public static int sorry_cover = 2131231239;
        public static int splash = 2131231240;
        public static int tap_area_indicator_bg = 2131231241;
        public static int tap_area_indicator_explanation_bg = 2131231242;
        public static int text_color_stateful = 2131231244;
        public static int toggle_button_text_corners_round = 2131231245;
        public static int update = 2131231248;
        public static int update_hover = 2131231249;
        public static int update_invalid = 2131231250;
        public static int vertical_ellipsis = 2131231251;
        public static int viewer_close = 2131231252;
        public static int viewer_close_down = 2131231253;
        public static int viewer_loading = 2131231254;
        public static int viewer_menu_preview = 2131231255;
        public static int viewer_menu_preview_selected = 2131231256;
        public static int viewer_scroll_h_a = 2131231257;
        public static int viewer_scroll_v_a = 2131231258;
        public static int zoom_01 = 2131231259;
        public static int zoom_02 = 2131231260;
        public static int zoom_03 = 2131231261;
    }

    public static final class id {
        private id() {}
        public static int ServiceItemsRecyclerView = 2131296268;
        public static int TempLoginRecyclerView = 2131296271;
        public static int access_check = 2131296273;
        public static int accompanying_info_layout = 2131296307;
        public static int active_tutorial_skip = 2131296330;
        public static int add_cart_button = 2131296333;
        public static int advertisement_image = 2131296336;
        public static int agree_to_terms = 2131296337;
        public static int app_status = 2131296350;
        public static int app_title = 2131296351;
        public static int article_title = 2131296353;
        public static int award_image = 2131296360;
        public static int back_button = 2131296361;
        public static int back_forbiz_select_button = 2131296362;
        public static int back_on_boarding_top_button = 2131296363;
        public static int back_screen_button = 2131296364;

        public static int bookPageView = 2131296371;
        public static int bookmark_delete_image = 2131296372;
        public static int bookmark_image = 2131296373;
        public static int bottom_guideline = 2131296375;
        public static int bottom_sheet = 2131296376;
        public static int bottom_sheet_arrow_image = 2131296377;  /* 下部ボトムシートの矢印画像 */
        public static int bottom_sheet_handle_layout = 2131296378;  /* 下部ボトムシートのハンドル部分レイアウト */
        public static int bottom_sheet_logo_image = 2131296379;  /* 下部ボトムシートのロゴ画像 */
        public static int bottom_sheet_title_text = 2131296380;  /* 下部ボトムシートのテキスト */
        public static int bottom_sheet_top_line = 2131296381;  /* 下部ボトムシートの境界線 */

        public static int bottom_space = 2131296382;
        public static int btn_browser = 2131296392;
        public static int btn_browser_linearLayout = 2131296393;
        public static int btn_close_linearLayout = 2131296394;
        public static int btn_close_text = 2131296395;
        public static int bulk_purchase_background = 2131296396;
        public static int bulk_purchase_footer = 2131296397;
        public static int bulk_purchase_footer2 = 2131296398;

        public static int button_article = 2131296400;
        public static int button_cancel = 2131296401;
        public static int button_cd1_2 = 2131296402;
        public static int button_default = 2131296403;
        public static int button_delete = 2131296404;
        public static int button_dismiss = 2131296405;
        public static int button_edit = 2131296406;
        public static int button_fragment_application_info_1 = 2131296407;
        public static int button_fragment_application_info_2 = 2131296408;
        public static int button_fragment_back = 2131296409;
        public static int button_fragment_forward = 2131296410;
        public static int button_fragment_update = 2131296411;
        public static int button_fragment_viewer_1 = 2131296412;
        public static int button_fragment_viewer_2_fixed = 2131296413;
        public static int button_fragment_viewer_2_reflow = 2131296414;
        public static int button_fragment_viewer_3 = 2131296415;
        public static int button_fragment_viewer_4_fixed = 2131296416;
        public static int button_fragment_viewer_4_reflow = 2131296417;
        public static int button_fragment_viewer_5 = 2131296418;
        public static int button_fragment_viewer_contents_1 = 2131296419;
        public static int button_fragment_viewer_page_seek_bar = 2131296420;
        public static int button_holder_follow_creator = 2131296421;
        public static int button_name = 2131296422;
        public static int button_next = 2131296423;
        public static int button_next_search = 2131296424;
        public static int button_ok = 2131296425;
        public static int button_page = 2131296426;
        public static int button_previous_search = 2131296427;
        public static int button_viewer_setting_menu_1 = 2131296428;
        public static int button_viewer_setting_menu_2 = 2131296429;
        public static int button_viewer_setting_menu_3 = 2131296430;

        public static int buy_in_bulk_button = 2131296431;
        public static int buy_in_bulk_buttons_layout = 2131296432;
        public static int buy_in_bulk_space = 2131296433;
        public static int buy_now_button = 2131296434;

        public static int cache_delete_background = 2131296435;
        public static int cache_head = 2131296436;
        public static int cache_size = 2131296438;
        public static int cache_size_header = 2131296439;
        public static int campaign_group = 2131296441;

        public static int campaign_price_tax_text = 2131296442;
        public static int campaign_price_text = 2131296443;

        public static int cart_view_badge = 2131296447;
        public static int cart_view_button = 2131296448;
        public static int center_view = 2131296454;  /* センタービュー */
        public static int center_view2 = 2131296455;

        public static int checkbox_all_selected = 2131296460;
        public static int checkbox_cd1_1 = 2131296461;
        public static int checkbox_dialog_favorite_setting_1 = 2131296462;
        public static int checkbox_viewer_setting_menu_1 = 2131296463;

        public static int clippng_delete_background = 2131296470;
        public static int clippng_head = 2131296471;
        public static int close = 2131296473;
        public static int close_button = 2131296474;

        public static int code_authentication_button = 2131296476;

        public static int completion_image = 2131296480;

        public static int confirm_dmagazine_forbiz = 2131296483;
        public static int confirm_forbiz_customer = 2131296484;
        public static int confirm_use_ticket_button = 2131296485;
        public static int confirm_use_ticket_close = 2131296486;
        public static int confirm_use_ticket_count = 2131296487;
        public static int confirm_use_ticket_image = 2131296488;
        public static int confirm_use_ticket_scrollView = 2131296489;
        public static int confirm_use_ticket_title = 2131296490;
        public static int confirm_use_various_functions = 2131296491;

        public static int container = 2131296493;
        public static int container1 = 2131296494;

        public static int container_view = 2131296495;  /* コンテナビュー */

        public static int content_campaign_price = 2131296498;
        public static int content_cover = 2131296499;
        public static int content_name = 2131296500;
        public static int content_original_price = 2131296501;

        public static int content_title = 2131296502;

        public static int coordinator = 2131296505;
        public static int cover_image = 2131296508;

        public static int custom_image_illustration_zoom = 2131296513;

        public static int cy_explan_ticket_view = 2131296515;
        public static int cy_explanticket_bottom = 2131296516;
        public static int cy_explanticket_close = 2131296517;
        public static int cy_explanticket_close_white = 2131296518;
        public static int cy_explanticket_firsticon = 2131296519;
        public static int cy_explanticket_frame = 2131296520;
        public static int cy_explanticket_inframe_text_1 = 2131296521;
        public static int cy_explanticket_inframe_text_1_blankforsetposition = 2131296522;
        public static int cy_explanticket_inframe_text_2 = 2131296523;
        public static int cy_explanticket_inframe_title = 2131296524;
        public static int cy_explanticket_leftimage = 2131296525;
        public static int cy_explanticket_leftimage_text_1 = 2131296526;
        public static int cy_explanticket_leftimage_text_2 = 2131296527;
        public static int cy_explanticket_rightimage = 2131296528;
        public static int cy_explanticket_rightimage_text_1 = 2131296529;
        public static int cy_explanticket_rightimage_text_2 = 2131296530;
        public static int cy_explanticket_text_block2_1 = 2131296531;
        public static int cy_explanticket_text_block2_2_blank = 2131296532;
        public static int cy_explanticket_text_block2_3 = 2131296533;
        public static int cy_explanticket_text_block2_3_left = 2131296534;
        public static int cy_explanticket_text_block_1 = 2131296535;
        public static int cy_explanticket_text_underline = 2131296536;
        public static int cy_explanticket_title1 = 2131296537;
        public static int cy_explanticket_widthcheckback = 2131296538;
        public static int d_point_html = 2131296539;
        public static int delete_buttons_container = 2131296547;
        public static int delete_container = 2131296548;
        public static int delete_select_all_container = 2131296549;
        public static int delivery_end_text = 2131296550;
        public static int delivery_start_text = 2131296551;

        public static int description_text = 2131296554;
        public static int detail = 2131296560;
        public static int detail_text = 2131296561;
        public static int display_terms = 2131296570;
        public static int dl_image = 2131296571;
        public static int dl_image_layout = 2131296572;
        public static int dl_pressed = 2131296573;
        public static int download_management_background = 2131296574;
        public static int download_progress = 2131296575;
        public static int drawer_layout = 2131296584;

        public static int edit_buttons_container = 2131296595;
        public static int edit_container = 2131296596;
        public static int edit_text_search = 2131296598;
        public static int end_viewer_when_has_ticket_button = 2131296605;
        public static int end_viewer_when_has_ticket_close = 2131296606;
        public static int end_viewer_when_has_ticket_count = 2131296607;
        public static int end_viewer_when_has_ticket_image = 2131296608;
        public static int end_viewer_when_has_ticket_scrollView = 2131296609;
        public static int end_viewer_when_has_ticket_ticket = 2131296610;
        public static int end_viewer_when_has_ticket_title = 2131296611;
        public static int eula_html = 2131296614;
        public static int explain = 2131296618;
        public static int external_link_button = 2131296619;

        public static int faq_html = 2131296621;
        public static int favorite_button = 2131296622;
        public static int favorite_layout = 2131296629;
        public static int file_size_text = 2131296630;
        public static int finger = 2131296635;
        public static int finish_introduction_function_button = 2131296636;
        public static int follow_creator_dialog_close = 2131296647;
        public static int follow_creator_dialog_recycler_view = 2131296648;
        public static int follow_creator_dialog_title = 2131296649;

        public static int fragment_local_cart_dialog_layout = 2131296652;
        public static int fragment_sns_dialog_layout = 2131296653;
        public static int fragment_viewer_menu_gradation = 2131296654;
        public static int free_plan_timer = 2131296655;
        public static int free_plan_webView_close_button = 2131296656;
        public static int free_plan_webView_scrollView = 2131296657;

        public static int genre_name = 2131296660;

        public static int go_introduction_recommendation_button = 2131296663;
        public static int go_location_access_button = 2131296664;
        public static int go_login_select_button = 2131296665;
        public static int go_notification_permission_button = 2131296666;

        public static int header_container = 2131296673;
        public static int header_line = 2131296674;
        public static int holder_action_button = 2131296683;
        public static int holder_checkbox = 2131296684;
        public static int holder_chevron_right = 2131296685;
        public static int holder_clipping_description = 2131296686;
        public static int holder_clipping_title = 2131296687;
        public static int holder_clipping_total_count = 2131296688;
        public static int holder_clipping_total_title = 2131296689;
        public static int holder_container = 2131296690;
        public static int holder_download_description = 2131296691;
        public static int holder_download_limit_count = 2131296692;
        public static int holder_download_limit_seekbar = 2131296693;
        public static int holder_download_limit_title = 2131296694;
        public static int holder_download_radio_group = 2131296695;
        public static int holder_download_title = 2131296696;
        public static int holder_download_toggle = 2131296697;
        public static int holder_download_total_detail = 2131296698;
        public static int holder_downloading_progress = 2131296699;
        public static int holder_downloading_status = 2131296700;
        public static int holder_magazine_cover = 2131296701;
        public static int holder_magazine_favorite_autodl_container = 2131296702;
        public static int holder_magazine_favorite_notice_container = 2131296703;
        public static int holder_magazine_favorite_toggle = 2131296704;
        public static int holder_magazine_title = 2131296705;
        public static int holder_title = 2131296706;
        public static int horizontal_line = 2131296711;
        public static int how_to_use_html = 2131296713;
        public static int ico_timer = 2131296714;
        public static int icon_image = 2131296717;
        public static int image_chevron_disabled = 2131296723;
        public static int image_chevron_enabled = 2131296724;
        public static int image_clipping1 = 2131296725;
        public static int image_download1 = 2131296726;
        public static int image_fragment_viewer_scaler_1 = 2131296727;
        public static int image_fragment_viewer_scaler_2 = 2131296728;
        public static int image_view = 2131296729;
        public static int image_viewer_setting_menu_1 = 2131296730;
        public static int image_viewer_setting_menu_2 = 2131296731;
        public static int image_viewer_setting_menu_3 = 2131296732;
        public static int index_list_layout = 2131296736;
        public static int inquiry_html = 2131296738;
        public static int interest_button = 2131296739;
        public static int internal_app_used_size_label_text = 2131296740;
        public static int internal_app_used_size_text = 2131296741;
        public static int internal_browser_text = 2131296742;
        public static int internal_total_space_label_text = 2131296743;
        public static int internal_total_space_text = 2131296744;
        public static int internal_usable_space_label_text  = 2131296745;
        public static int internal_usable_space_text = 2131296746;

        public static int intro_cover_image_layout = 2131296747;

        public static int intro_cover_image_view = 2131296748;
        public static int intro_description_view = 2131296749;
        public static int intro_extra_buttons_layout = 2131296750;
        public static int intro_extra_buttons_view = 2131296751;
        public static int intro_price_view = 2131296752;
        public static int introduction_favorite = 2131296753;
        public static int introduction_guide_to_web_layout = 2131296754;
        public static int introduction_guide_to_web_text = 2131296755;
        public static int introduction_recommendation = 2131296756;

        public static int label_fragment_magazine_introduction_favorite = 2131296764;
        public static int layout = 2131296766;
        public static int layout_bottom_menu_bar = 2131296767;
        public static int layout_center_1 = 2131296768;
        public static int layout_center_2 = 2131296769;
        public static int layout_center_4 = 2131296770;
        public static int layout_content = 2131296771;
        public static int layout_fragment_magazine_introduction_favorite = 2131296772;
        public static int layout_fragment_viewer_scaler_1 = 2131296773;

        public static int layout_fragment_viewer_scaler_2 = 2131296774;

        public static int layout_fragment_viewer_scaler_3 = 2131296775;

        public static int layout_popup_viewer_setting_menu_1 = 2131296776;
        public static int layout_popup_viewer_setting_menu_2 = 2131296777;
        public static int layout_thumbnail_footer = 2131296778;
        public static int layout_thumbnail_header = 2131296779;
        public static int layout_thumbnail_image1 = 2131296780;

        public static int layout_thumbnail_waku_center = 2131296781;
        public static int layout_thumbnail_waku_left = 2131296782;
        public static int layout_thumbnail_waku_right = 2131296783;

        public static int layout_top = 2131296784;
        public static int layout_under_1 = 2131296785;


        public static int layout_under_2 = 2131296786;
        public static int layout_under_3 = 2131296787;
        public static int layout_under_4 = 2131296788;

        public static int layout_under_5 = 2131296789;
        public static int layout_view_head = 2131296790;
        public static int layout_viewer_setting_menu_1 = 2131296791;
        public static int layout_viewer_setting_menu_2 = 2131296792;
        public static int layout_viewer_setting_menu_3 = 2131296793;
        public static int layout_viewer_setting_menu_4 = 2131296794;
        public static int layout_viewer_setting_menu_5 = 2131296795;

        public static int layout_viewer_setting_menu_help = 2131296796;
        public static int layout_viewer_title_bookmark = 2131296797;
        public static int layout_viewer_title_bookmark_container = 2131296798;
        public static int layout_viewer_title_close = 2131296799;
        public static int layout_viewer_title_container = 2131296800;


        public static int layout_viewer_title_favorite = 2131296801;
        public static int layout_viewer_title_favorite_container = 2131296802;

        public static int left_arrow = 2131296805;
        public static int left_docomo_id_text_holder = 2131296806;
        public static int left_guideline = 2131296807;
        public static int line = 2131296810;
        public static int linearlayout_dialog_favorite_1 = 2131296814;
        public static int link_button = 2131296815;
        public static int list_item_checkbox_h_cd1_1 = 2131296818;
        public static int list_item_footer_text01 = 2131296819;
        public static int list_item_header_text01 = 2131296820;
        public static int list_item_view_h_cd1_1 = 2131296821;
        public static int location_permission = 2131296822;

        public static int magazine_cover = 2131296824;
        public static int magazine_favorite_checkbox = 2131296825;
        public static int magazine_favorite_cover = 2131296826;
        public static int magazine_favorite_title = 2131296827;
        public static int magazine_introduction_favorite = 2131296828;
        public static int magazine_list = 2131296829;
        public static int magazine_list_background = 2131296830;
        public static int magazine_list_cover = 2131296831;
        public static int magazine_list_favorite = 2131296832;
        public static int magazine_list_hide = 2131296833;
        public static int magazine_list_title = 2131296834;
        public static int magazine_page = 2131296835;
        public static int magazine_save_date = 2131296836;
        public static int magazine_save_date_header = 2131296837;
        public static int magazine_title = 2131296838;
        public static int mail_html = 2131296839;
        public static int mail_magazine_permission_action_bar = 2131296840;
        public static int mail_magazine_permission_status_bar = 2131296841;
        public static int mail_magazine_permission_title = 2131296842;
        public static int mail_service_registration_html = 2131296843;
        public static int mediamix_image = 2131296870;

        public static int modal_gray_bar = 2131296874;
        public static int modal_menu_icon = 2131296875;
        public static int mode_selector_text = 2131296876;

        public static int next_button = 2131296918;
        public static int no_hide_list_text = 2131296921;
        public static int notice_html = 2131296925;
        public static int notification_permission = 2131296929;
        public static int offline_error_in_free_plan_viewer_button = 2131296932;
        public static int offline_error_in_free_plan_viewer_close = 2131296933;
        public static int offline_error_in_free_plan_viewer_scrollView = 2131296934;
        public static int offline_error_in_free_plan_viewer_text = 2131296935;
        public static int offline_error_in_free_plan_viewer_title = 2131296936;

        public static int open_source_license = 2131296939;

        public static int original_price_tax_text = 2131296944;
        public static int original_price_text = 2131296945;

        public static int other_buttons_layout = 2131296946;
        public static int other_icon_buttons = 2131296947;

        public static int owned_text = 2131296951;
        public static int pageViewContainer = 2131296953;
        public static int page_info_text = 2131296954;
        public static int page_no = 2131296955;

        public static int pager = 2131296956;
        public static int pager_container = 2131296957;
        public static int pager_ellipsis_end = 2131296958;
        public static int pager_ellipsis_front = 2131296959;
        public static int pager_text_1 = 2131296960;
        public static int pager_text_2 = 2131296961;
        public static int pager_text_3 = 2131296962;
        public static int pager_text_4 = 2131296963;
        public static int pager_text_5 = 2131296964;
        public static int pager_text_next = 2131296965;
        public static int pager_text_prev = 2131296966;
        public static int permission_html = 2131296977;

        public static int price_bottom_space = 2131296983;
        public static int primary_buttons_layout = 2131296984;
        public static int progressBar1 = 2131296986;

        public static int radiobutton_download_select1 = 2131296992;
        public static int radiobutton_download_select2 = 2131296993;
        public static int radiobutton_download_select3 = 2131296994;
        public static int radiobutton_external = 2131296995;
        public static int radiobutton_internal = 2131296996;

        public static int read_free_button = 2131296998;
        public static int read_now_button = 2131296999;
        public static int read_preview_button = 2131297000;

        public static int recycler_view_account01 = 2131297002;
        public static int recycler_view_bulk_purchase = 2131297003;
        public static int recycler_view_cache_delete = 2131297004;
        public static int recycler_view_clipping01 = 2131297005;
        public static int recycler_view_clipping_delete01 = 2131297006;
        public static int recycler_view_content = 2131297007;
        public static int recycler_view_detail_list = 2131297008;
        public static int recycler_view_download01 = 2131297009;
        public static int recycler_view_download_management = 2131297010;
        public static int recycler_view_magazine_introduction01 = 2131297011;
        public static int recycler_view_magazine_list01 = 2131297012;
        public static int recycler_view_main = 2131297013;
        public static int recycler_view_push_notification_setting = 2131297014;
        public static int recycler_view_push_notification_setting_switch = 2131297015;
        public static int recycler_view_push_notification_setting_text = 2131297016;
        public static int recycler_view_related_list = 2131297017;
        public static int recycler_view_richnotification_list01 = 2131297018;
        public static int recycler_view_select = 2131297019;
        public static int recycler_view_viewer_bookmark = 2131297020;
        public static int recycler_view_viewer_contents01 = 2131297021;

        public static int relative_layout = 2131297022;
        public static int removable_app_used_size_label_text  = 2131297023;
        public static int removable_app_used_size_text = 2131297024;
        public static int removable_layer = 2131297025;
        public static int removable_total_space_label_text = 2131297026;
        public static int removable_total_space_text = 2131297027;
        public static int removable_usable_space_label_text = 2131297028;
        public static int removable_usable_space_text = 2131297029;

        public static int rich_notification_button_container = 2131297031;
        public static int rich_notification_close_button = 2131297032;
        public static int rich_notification_next_button  = 2131297033;
        public static int rich_notification_prev_button = 2131297034;
        public static int rich_notification_title = 2131297035;
        public static int rich_notification_webview = 2131297036;
        public static int richnotification_list_background = 2131297037;
        public static int richnotification_list_title = 2131297038;
        public static int richnotification_read_image = 2131297039;

        public static int right_arrow = 2131297042;
        public static int right_container = 2131297043;
        public static int right_guideline = 2131297044;

        public static int right_text_holder = 2131297047;
        public static int root_illustration_zoom = 2131297048;
        public static int root_layout1 = 2131297049;
        public static int root_text_search = 2131297050;
        public static int saku_reading = 2131297055;
        public static int save_date = 2131297056;
        public static int save_date_header = 2131297057;
        public static int sd_card_image = 2131297068;
        public static int search_view_html = 2131297086;

        public static int seekbar_viewer_setting_menu_1 = 2131297094;
        public static int seekbar_viewer_setting_menu_2 = 2131297095;
        public static int seekbar_viewer_setting_menu_3 = 2131297096;
        public static int select_category = 2131297097;
        public static int select_gender = 2131297099;
        public static int select_genre = 2131297100;

        public static int selected_add_cart_button = 2131297102;
        public static int selected_content_num_text = 2131297103;

        public static int separator = 2131297105;
        public static int series_container = 2131297106;
        public static int series_name = 2131297107;
        public static int sns = 2131297123;

        public static int space = 2131297125;
        public static int spinner_viewer_setting_menu_4 = 2131297131;
        public static int spinner_viewer_setting_menu_5 = 2131297132;
        public static int start_forbiz_button = 2131297148;

        public static int start_login_button = 2131297149;
        public static int start_trial_button = 2131297150;
        public static int start_up_background = 2131297151;
        public static int start_using_button = 2131297152;

        public static int sub_title = 2131297158;

        public static int tabLayout = 2131297162;
        public static int tab_layout = 2131297164;
        public static int table_of_content_title = 2131297165;

        public static int temp_selector_text = 2131297179;
        public static int text1 = 2131297181;
        public static int text_fragment_magazine_list_1 = 2131297188;
        public static int text_fragment_magazine_list_10 = 2131297189;
        public static int text_fragment_magazine_list_11 = 2131297190;
        public static int text_fragment_magazine_list_2 = 2131297191;
        public static int text_fragment_magazine_list_3 = 2131297192;
        public static int text_fragment_magazine_list_4 = 2131297193;
        public static int text_fragment_magazine_list_5 = 2131297194;
        public static int text_fragment_magazine_list_6 = 2131297195;
        public static int text_fragment_magazine_list_7 = 2131297196;
        public static int text_fragment_magazine_list_8 = 2131297197;
        public static int text_fragment_magazine_list_9 = 2131297198;
        public static int text_fragment_magazine_list_x = 2131297199;
        public static int text_fragment_viewer_1 = 2131297200;
        public static int text_fragment_viewer_2_fixed = 2131297201;
        public static int text_fragment_viewer_2_reflow = 2131297202;
        public static int text_fragment_viewer_3 = 2131297203;
        public static int text_fragment_viewer_4_fixed = 2131297204;
        public static int text_fragment_viewer_4_reflow = 2131297205;
        public static int text_fragment_viewer_5 = 2131297206;
        public static int text_fragment_viewer_contents_1 = 2131297207;

        public static int text_holder_account1_1 = 2131297208;
        public static int text_holder_account1_2 = 2131297209;
        public static int text_holder_account2_1 = 2131297210;
        public static int text_holder_account3_1 = 2131297211;
        public static int text_holder_viewer_bookmark_name = 2131297212;
        public static int text_holder_viewer_contents_3 = 2131297213;
        public static int text_holder_viewer_thumbnail_1 = 2131297214;
        public static int text_select_all = 2131297218;
        public static int text_skip = 2131297219;
        public static int text_viewer_setting_menu_1 = 2131297220;
        public static int text_viewer_setting_menu_3 = 2131297221;
        public static int text_viewer_setting_menu_4 = 2131297222;
        public static int text_viewer_setting_menu_5 = 2131297223;
        public static int text_viewer_setting_menu_6 = 2131297224;
        public static int text_viewer_setting_menu_7 = 2131297225;
        public static int thumbnailView = 2131297232;
        public static int thumbnail_enlarge = 2131297233;
        public static int thumbnail_image = 2131297234;
        public static int thumbnail_layout = 2131297235;
        public static int thumbnail_reduce = 2131297236;
        public static int title = 2131297238;
        public static int title_container = 2131297240;
        public static int title_linearLayout = 2131297241;
        public static int title_tab = 2131297243;
        public static int title_text = 2131297245;
        public static int title_viewer_setting_menu_1 = 2131297246;
        public static int toggle_fragment_magazine_introduction_favorite = 2131297248;  /* お気に入り　トグルボタン　*/
        public static int toggle_fragment_viewer_title_bookmark = 2131297249;  /* ブックマークトグルボタン */
        public static int toggle_fragment_viewer_title_favorite = 2131297250; /* お気に入りトグルボタン */
        public static int toggle_holder_account1_1 = 2131297251;

        public static int top_guideline = 2131297254;
        public static int top_layout = 2131297255;
        public static int top_logo = 2131297256;
        public static int top_text = 2131297257;
        public static int use_start = 2131297272;
        public static int various_rules_html = 2131297273;

        public static int version = 2131297274;
        public static int vertical_ellipsis = 2131297276;
        public static int view_font_face_layout = 2131297278;

        public static int view_fragment_viewer_1 = 2131297279;
        public static int view_fragment_viewer_2_fixed = 2131297280;
        public static int view_fragment_viewer_2_reflow = 2131297281;
        public static int view_fragment_viewer_3 = 2131297282;
        public static int view_fragment_viewer_4_fixed = 2131297283;
        public static int view_fragment_viewer_4_reflow = 2131297284;

        public static int view_fragment_viewer_5 = 2131297285;
        public static int view_fragment_viewer_page_number = 2131297286;
        public static int view_fragment_viewer_page_seek_bar = 2131297287;
        public static int view_overlay_bright_enabler = 2131297289;
        public static int view_overlay_progress_history_enabler = 2131297290;
        public static int view_page_direction_layout = 2131297291;
        public static int view_title = 2131297292;
        public static int view_viewer_setting_menu_1 = 2131297298;
        public static int view_viewer_setting_menu_2 = 2131297299;
        public static int view_viewer_setting_menu_3 = 2131297300;
        public static int viewerClose = 2131297301;
        public static int viewerThumbnailChange = 2131297302;
        public static int viewer_activity_bulk_purchase_container = 2131297303;
        public static int viewer_activity_magazine_introduction_container = 2131297304;
        public static int viewer_illustration_zoom_view = 2131297305;
        public static int viewer_text_search_view = 2131297306;
        public static int webView = 2131297309;
        public static int web_view = 2131297310;
        public static int web_view_close = 2131297311;
        public static int wifi_authentication_button = 2131297314;
    }

    public static final class integer {

        private integer() {}

        public static int LicenseVersion = 2131361792;
        public static int cdn_cycle = 2131361798;
        public static int cdn_reset_term = 2131361799;
        public static int da_site_id_dbook = 2131361801;
        public static int da_site_id_dmagazine = 2131361802;
        public static int favorite_max_count = 2131361806;
        public static int main_major_no_version = 2131361837;
        public static int reflow_font_size_progress_max = 2131361867;
        public static int retry_limit = 2131361868;
        public static int service_items_version = 2131361869;
        public static int sub_major_no_version = 2131361872;
    }

    public static final class layout {
        private layout() {}
        public static int actionbar_browser = 2131492892;
        public static int actionbar_close = 2131492893;
        public static int actionbar_close_link = 2131492894;
        public static int actionbar_custom1 = 2131492895;
        public static int actionbar_custom3 = 2131492896;
        public static int actionbar_custom5 = 2131492897;
        public static int actionbar_introduction = 2131492898;
        public static int actionbar_personalize = 2131492899;

        public static int activity_browsable = 2131492900;
        public static int activity_device_restriction = 2131492901;
        public static int activity_extended_account_login_view = 2131492902;
        public static int activity_internal_browser_error_dialog = 2131492903;
        public static int activity_permission = 2131492904;
        public static int activity_push_notification = 2131492905;
        public static int activity_start_up = 2131492906;
        public static int activity_top_menu = 2131492907;
        public static int activity_viewer = 2131492908;
        public static int custom_view_bulk_purchase_header = 2131492913;
        public static int custom_view_bulk_purchase_pager = 2131492914;
        public static int custom_view_illustration_zoom = 2131492915;
        public static int custom_view_intro_content_detail = 2131492916;
        public static int custom_view_intro_cover_image = 2131492917;
        public static int custom_view_intro_description = 2131492918;
        public static int custom_view_intro_extra_buttons = 2131492919;
        public static int custom_view_intro_finish_reading = 2131492920;
        public static int custom_view_intro_price = 2131492921;
        public static int custom_view_text_search = 2131492922;
        public static int custom_view_viewer_finished_content = 2131492923;
        public static int custom_view_viewer_finished_list = 2131492924;
        public static int cy_fragment_explan_ticket_dialog = 2131492925;
        public static int dialog_favorite_setting = 2131492941;
        public static int dialog_mail_magazine_permission = 2131492942;
        public static int dialog_rich_notification = 2131492943;

        public static int fragment_accesscheck = 2131492947;
        public static int fragment_account = 2131492948;
        public static int fragment_active_tutorial_dialog = 2131492949;
        public static int fragment_activity_webview_main = 2131492950;
        public static int fragment_application_info = 2131492951;
        public static int fragment_bulk_purchase_selection = 2131492952;
        public static int fragment_cache_delete = 2131492953;
        public static int fragment_clipping = 2131492954;
        public static int fragment_clipping_delete = 2131492955;
        public static int fragment_confrim_use_ticket_dialog = 2131492956;
        public static int fragment_d_point = 2131492957;
        public static int fragment_device_registration = 2131492958;
        public static int fragment_download = 2131492959;
        public static int fragment_download_management = 2131492960;
        public static int fragment_end_viewer_when_has_ticket_dialog = 2131492961;
        public static int fragment_eula = 2131492962;
        public static int fragment_extra_button_modal = 2131492963;
        public static int fragment_faq = 2131492964;

        public static int fragment_follow_creator_dialog = 2131492966;
        public static int fragment_forbiz_select = 2131492967;
        public static int fragment_freeplan_webview_dialog = 2131492968;

        public static int fragment_how_to_use_app = 2131492970;
        public static int fragment_inquiry = 2131492971;
        public static int fragment_internal_browser_webview = 2131492972;
        public static int fragment_introduction_content_detail = 2131492973;
        public static int fragment_introduction_favorite = 2131492974;
        public static int fragment_introduction_recommendation = 2131492975;
        public static int fragment_introduction_related_list = 2131492976;
        public static int fragment_local_cart_dialog = 2131492977;
        public static int fragment_location_permission = 2131492978;
        public static int fragment_login_select = 2131492979;
        public static int fragment_magazine_introduction = 2131492980;
        public static int fragment_magazine_list = 2131492981;
        public static int fragment_mail_service_registration = 2131492982;
        public static int fragment_mode_selection = 2131492983;
        public static int fragment_notice = 2131492984;
        public static int fragment_notification_permission = 2131492985;
        public static int fragment_offline_error_in_free_plan_viewer_dialog = 2131492986;
        public static int fragment_opensource_license = 2131492987;
        public static int fragment_personalize = 2131492989;
        public static int fragment_push_notification_setting = 2131492991;
        public static int fragment_richnotification_list = 2131492992;
        public static int fragment_search_view = 2131492993;
        public static int fragment_sns_dialog = 2131492994;
        public static int fragment_startup = 2131492995;
        public static int fragment_temp_selection = 2131492996;
        public static int fragment_various_rules = 2131492997;
        public static int fragment_viewer_bookmark = 2131492998;
        public static int fragment_viewer_contents = 2131492999;
        public static int fragment_viewer_finished = 2131493000;
        public static int fragment_viewer_menu = 2131493001;
        public static int fragment_viewer_scaler = 2131493002;
        public static int fragment_viewer_scaler_left = 2131493003;

        public static int fragment_viewer_setting = 2131493004;
        public static int fragment_viewer_setting_menu = 2131493005;
        public static int fragment_viewer_starting = 2131493006;
        public static int fragment_viewer_thumbnail_change = 2131493007;
        public static int fragment_viewer_title = 2131493008;
        public static int list_item_footer = 2131493009;
        public static int list_item_header = 2131493010;
        public static int list_item_magazine_list_footer = 2131493011;
        public static int list_item_magazine_list_header = 2131493012;
        public static int list_item_mode = 2131493013;
        public static int list_item_navigation_drawer1 = 2131493014;
        public static int list_item_thumbnail_footer = 2131493015;
        public static int list_item_thumbnail_header = 2131493016;
        public static int list_magazine_tablist = 2131493017;
        public static int list_magazine_tablist_view = 2131493018;

        public static int popup_viewer_font_size_menu = 2131493088;
        public static int recyclerview_holder_account1 = 2131493089;
        public static int recyclerview_holder_account2 = 2131493090;
        public static int recyclerview_holder_account3 = 2131493091;
        public static int recyclerview_holder_bulk_purchase_content = 2131493092;
        public static int recyclerview_holder_cache_delete1 = 2131493093;
        public static int recyclerview_holder_clipping1 = 2131493094;
        public static int recyclerview_holder_clipping2 = 2131493095;
        public static int recyclerview_holder_clipping_delete1 = 2131493096;
        public static int recyclerview_holder_docomo_id = 2131493097;
        public static int recyclerview_holder_download1 = 2131493098;
        public static int recyclerview_holder_download2 = 2131493099;
        public static int recyclerview_holder_download3 = 2131493100;
        public static int recyclerview_holder_download4 = 2131493101;
        public static int recyclerview_holder_download5 = 2131493102;
        public static int recyclerview_holder_download6 = 2131493103;
        public static int recyclerview_holder_download_management1  = 2131493104;
        public static int recyclerview_holder_extra_button  = 2131493105;
        public static int recyclerview_holder_follow_creator = 2131493106;
        public static int recyclerview_holder_intro_detail_content_cell = 2131493107;
        public static int recyclerview_holder_intro_index_list_cell = 2131493108;
        public static int recyclerview_holder_intro_related_content_cell = 2131493109;
        public static int recyclerview_holder_intro_tab_list_cell = 2131493110;
        public static int recyclerview_holder_magazine_favorite = 2131493111;
        public static int recyclerview_holder_magazine_list1 = 2131493112;
        public static int recyclerview_holder_personalize_category = 2131493113;
        public static int recyclerview_holder_personalize_end = 2131493114;
        public static int recyclerview_holder_personalize_gender = 2131493115;
        public static int recyclerview_holder_personalize_genre = 2131493116;
        public static int recyclerview_holder_personalize_title = 2131493117;
        public static int recyclerview_holder_push_notification_setting_switch = 2131493118;
        public static int recyclerview_holder_richnotification_list1 = 2131493119;
        public static int recyclerview_holder_viewer_contents3 = 2131493120;
        public static int recyclerview_holder_viewer_finished_list = 2131493121;
        public static int recyclerview_holder_viewer_fixed_bookmark = 2131493122;
        public static int recyclerview_holder_viewer_reflow_bookmark = 2131493123;
        public static int recyclerview_holder_viewer_thumbnail = 2131493124;
        public static int thumbnail_adapter = 2131493129;
        public static int view_active_tutorial = 2131493130;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131623936;
    }

    public static final class string {
        private string() {}
        public static int account_domain = 2131820574;

        public static int active_tutorial_d01_step1_explain_dbook = 2131820576;
        public static int active_tutorial_d01_step1_explain_dmag = 2131820577;
        public static int active_tutorial_d01_step1_title = 2131820578;
        public static int active_tutorial_d01_step2_explain1_dbook = 2131820579;
        public static int active_tutorial_d01_step2_explain1_dmag = 2131820580;
        public static int active_tutorial_d01_step2_explain2_dbook = 2131820581;
        public static int active_tutorial_d01_step2_explain2_dmag = 2131820582;
        public static int active_tutorial_d01_step2_title = 2131820583;

        public static int active_tutorial_d02_step1_explain1 = 2131820584;
        public static int active_tutorial_d02_step1_explain2 = 2131820585;
        public static int active_tutorial_d02_step1_title = 2131820586;
        public static int active_tutorial_d02_step2_explain1 = 2131820587;
        public static int active_tutorial_d02_step2_explain2 = 2131820588;
        public static int active_tutorial_d02_step2_title = 2131820589;

        public static int active_tutorial_dismiss = 2131820590;
        public static int active_tutorial_next = 2131820591;

        public static int active_tutorial_page = 2131820592;

        /* アクティブチュートリアル文字列 */
        public static int active_tutorial_r00_step1_explain = 2131820593;
        public static int active_tutorial_r00_step1_title = 2131820594;
        public static int active_tutorial_r00_step2_explain1 = 2131820595;
        public static int active_tutorial_r00_step2_explain2 = 2131820596;
        public static int active_tutorial_r00_step2_title = 2131820597;

        public static int active_tutorial_r01_step1_explain = 2131820598;
        public static int active_tutorial_r01_step1_title = 2131820599;
        public static int active_tutorial_r01_step2_explain1 = 2131820600;
        public static int active_tutorial_r01_step2_explain2 = 2131820601;
        public static int active_tutorial_r01_step2_title = 2131820602;
        public static int active_tutorial_r01_step3_explain = 2131820603;
        public static int active_tutorial_r01_step3_title = 2131820604;

        public static int active_tutorial_r02_step1_explain = 2131820605;
        public static int active_tutorial_r02_step1_title = 2131820606;
        public static int active_tutorial_r02_step2_explain = 2131820607;
        public static int active_tutorial_r02_step2_title = 2131820608;

        public static int active_tutorial_r03_step1_explain = 2131820609;
        public static int active_tutorial_r03_step1_title = 2131820610;
        public static int active_tutorial_r03_step2_explain = 2131820611;

        public static int active_tutorial_r04_step1_explain1 = 2131820612;

        public static int active_tutorial_r05_step1_explain = 2131820613;
        public static int active_tutorial_r05_step1_title = 2131820614;

        public static int admob_application_id = 2131820615;
        public static int admob_exchange_interstitial_unit_id = 2131820616;
        public static int admob_not_exchange_interstitial_unit_id = 2131820617;

        public static int app_name = 2131820619;
        public static int app_type = 2131820620;

        /* Article */
        public static int article_genre_domain = 2131820624;

        /** Bookmark */
        public static int bookmark_all_page_number = 2131820629;
        public static int bookmark_delete_image = 2131820631;
        public static int bookmark_image = 2131820633;
        public static int bookmark_page_number_fixed = 2131820636;
        public static int bookmark_page_number_reflow = 2131820637;

        /** Bookshelf */
        public static int bookshelf_lock_confirm = 2131820640;
        public static int bookshelf_lock_release = 2131820641;

        public static int bulk_purchase_content_expired_delivery = 2131820658;
        public static int bulk_purchase_content_owned = 2131820659;
        public static int bulk_purchase_page_info = 2131820660;
        public static int bulk_purchase_pager_ellipsis = 2131820661;
        public static int bulk_purchase_pager_next = 2131820662;
        public static int bulk_purchase_pager_prev = 2131820663;
        public static int bulk_purchase_screen_title = 2131820664;
        public static int bulk_purchase_selected_add_cart_button_name = 2131820665;
        public static int bulk_purchase_selected_all = 2131820666;
        public static int bulk_purchase_selected_all_release = 2131820667;
        public static int bulk_purchase_selected_content_num = 2131820668;

        /* Button */
        public static int button_introduction_buy_in_bulk = 2131820669;
        public static int button_introduction_buy_now = 2131820670;
        public static int button_introduction_favorite = 2131820671;
        public static int button_introduction_follow_creator = 2131820672;
        public static int button_introduction_hide = 2131820673;
        public static int button_introduction_interest_off = 2131820674;
        public static int button_introduction_interest_on = 2131820675;
        public static int button_introduction_read_free = 2131820676;
        public static int button_introduction_read_later = 2131820677;
        public static int button_introduction_read_next = 2131820678;
        public static int button_introduction_read_now = 2131820679;
        public static int button_introduction_read_preview = 2131820680;
        public static int button_introduction_share_content = 2131820681;

        public static int button_rich_notification_next = 2131820682;
        public static int button_rich_notification_prev = 2131820683;

        public static int cancellation_contract_freedayuser = 2131820688;
        public static int cancellation_contract_user = 2131820689;
        public static int cancellation_contract_user_can_not_check = 2131820690;

        public static int cart_error = 2131820700;
        public static int cdn_domain_primary = 2131820701;
        public static int cdn_domain_secondary = 2131820702;
        public static int cdn_path = 2131820703;
        public static int cms_domain = 2131820711;

        public static int coa_db_cdn_domain_primary = 2131820712;
        public static int coa_db_cdn_domain_secondary = 2131820713;
        public static int code_authentication_button = 2131820714;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820715;

        /* Confirm Dailog 定型文 */
        public static int confirm_access_location = 2131820734;
        public static int confirm_access_management = 2131820735;
        public static int confirm_dmagazine_forbiz = 2131820736;
        public static int confirm_forbiz_customer = 2131820737;
        public static int confirm_inform_new_information = 2131820738;
        public static int confirm_introduction_page1 = 2131820739;
        public static int confirm_introduction_page2 = 2131820740;
        public static int confirm_not_access_without_permission = 2131820741;
        public static int confirm_not_use_without_permission = 2131820742;
        public static int confirm_permit_functionality = 2131820743;
        public static int confirm_sending_notification = 2131820745;
        public static int confirm_unlimited_reading = 2131820746;
        public static int confirm_use_forbiz = 2131820747;
        public static int confirm_use_ticket_button = 2131820748;
        public static int confirm_use_ticket_owned_ticket = 2131820749;
        public static int confirm_use_ticket_title = 2131820750;
        public static int confirm_use_various_functions = 2131820751;

        /* URL Scheme */
        public static int custom_url_scheme = 2131820753;

        public static int cy_active_tutorial_bookshealf_1_3 = 2131820754;
        public static int cy_active_tutorial_bookshealf_1_3_r = 2131820755;
        public static int cy_active_tutorial_login_1_2b = 2131820756;
        public static int cy_active_tutorial_login_1_2b_r = 2131820757;
        public static int cy_active_tutorial_login_1_2m = 2131820758;
        public static int cy_active_tutorial_login_1_2m_r = 2131820759;
        public static int cy_active_tutorial_login_2_1b = 2131820760;
        public static int cy_active_tutorial_login_2_1b_r = 2131820761;
        public static int cy_active_tutorial_login_2_1m = 2131820762;
        public static int cy_active_tutorial_login_2_1m_r = 2131820763;
        public static int cy_active_tutorial_login_3_1b = 2131820764;
        public static int cy_active_tutorial_login_3_1b_r = 2131820765;
        public static int cy_active_tutorial_login_3_1m = 2131820766;
        public static int cy_active_tutorial_login_3_1m_r = 2131820767;
        public static int cy_active_tutorial_mybook_bookshealf_1_1 = 2131820768;
        public static int cy_active_tutorial_mybook_bookshealf_1_1_r = 2131820769;

        public static int d_account_domain = 2131820770;

        public static int d_book_domain = 2131820771;
        public static int d_book_site_domain = 2131820772;
        public static int d_cfg_domain = 2131820773;
        public static int d_magazine_account_domain = 2131820774;
        public static int d_magazine_business_domain = 2131820775;
        public static int d_magazine_domain = 2131820776;
        public static int d_magazine_sp_domain = 2131820777;
        public static int d_market_domain = 2131820778;
        public static int d_point_domain = 2131820779;

        public static int d_service_domain = 2131820781;

        public static int da_domain = 2131820782;
        public static int da_sync_url = 2131820783;

        public static int default_web_client_id = 2131820784;
        public static int delete_cache_message = 2131820785;
        public static int deleted_data_of_sub_message = 2131820786;
        public static int deleted_data_of_sub_title = 2131820787;
        public static int device_domain = 2131820788;
        public static int device_id_file_name = 2131820789;
        public static int device_limit_error = 2131820790;
        public static int dialog_cancel = 2131820791;
        public static int dialog_default = 2131820792;
        public static int dialog_ok = 2131820793;

        public static int display_terms = 2131820794;
        public static int dm_migrating = 2131820795;
        public static int dmaga_login_message = 2131820796;

        public static int download_management_cancel = 2131820798;
        public static int download_management_delete = 2131820799;
        public static int download_management_edit = 2131820800;
        public static int download_management_select_all = 2131820801;

        public static int during_logout = 2131820805;
        public static int end_viewer_when_has_ticket_button = 2131820806;
        public static int end_viewer_when_has_ticket_close = 2131820807;
        public static int end_viewer_when_has_ticket_other = 2131820808;
        public static int end_viewer_when_has_ticket_owned_ticket = 2131820809;
        public static int end_viewer_when_has_ticket_ticket = 2131820810;
        public static int end_viewer_when_has_ticket_title = 2131820811;
        public static int expire_date_error = 2131820816;

        /* Extra Buttons */
        public static int extra_button_bookmark = 2131820818;
        public static int extra_button_download = 2131820819;
        public static int extra_button_download_off = 2131820820;
        public static int extra_button_favorite = 2131820821;
        public static int extra_button_favorite_off = 2131820822;
        public static int extra_button_hide = 2131820823;
        public static int extra_button_hide_off = 2131820824;
        public static int extra_button_interest = 2131820825;
        public static int extra_button_interest_off = 2131820826;
        public static int extra_button_introduction = 2131820827;
        public static int extra_button_now_read = 2131820828;
        public static int extra_button_preview = 2131820829;
        public static int extra_button_share = 2131820830;

        /* Favorite */
        public static int favorite_completion_dialog_auto_download = 2131820856;
        public static int favorite_completion_dialog_close = 2131820857;
        public static int favorite_completion_dialog_new_notification = 2131820858;
        public static int favorite_completion_dialog_title = 2131820861;
        public static int favorite_completion_dialog_title2 = 2131820862;

        public static int fcm_sender_id = 2131820870;
        public static int firebase_database_url = 2131820871;

        public static int follow_creator_dialog_close = 2131820872;
        public static int follow_creator_dialog_title = 2131820873;

        public static int font_family_sans_serif = 2131820874;
        public static int font_family_serif = 2131820875;

        public static int force_update = 2131820877;
        public static int force_update_kindle = 2131820878;
        public static int freeday_popup_message = 2131820881;

        public static int ga_tracking_id = 2131820882;
        public static int ga_user_id_view_tracking_id = 2131820883;
        public static int gcm_defaultSenderId = 2131820884;

        public static int google_api_key = 2131820885;
        public static int google_app_id = 2131820886;
        public static int google_crash_reporting_api_key = 2131820887;

        public static int google_storage_bucket = 2131820889;

        public static int hidden_product_message = 2131820890;

        public static int invalid_product = 2131820900;
        public static int layout_app_finish_fragment_eula = 2131820902;
        public static int layout_article_title_recyclerview_holder_my_page_article_list = 2131820903;
        public static int layout_article_title_recyclerview_holder_my_page_clipping_list = 2131820904;
        public static int layout_article_title_recyclerview_holder_my_page_magazine_list = 2131820905;
        public static int layout_button_authorized_fragment_login = 2131820906;
        public static int layout_button_cd1_2_fragment_cache_delete = 2131820907;
        public static int layout_button_cd1_2_fragment_clipping_delete = 2131820908;
        public static int layout_button_fragment_help_1 = 2131820909;
        public static int layout_button_fragment_inquiry_1 = 2131820910;
        public static int layout_button_fragment_inquiry_2 = 2131820911;
        public static int layout_button_fragment_inquiry_3 = 2131820912;
        public static int layout_button_fragment_inquiry_4 = 2131820913;
        public static int layout_button_fragment_inquiry_5 = 2131820914;
        public static int layout_button_fragment_inquiry_caution_1 = 2131820915;
        public static int layout_button_fragment_inquiry_confirmation_1 = 2131820916;
        public static int layout_button_fragment_inquiry_confirmation_2 = 2131820917;
        public static int layout_button_fragment_inquiry_history_1 = 2131820918;
        public static int layout_button_fragment_inquiry_question_1 = 2131820919;
        public static int layout_button_fragment_inquiry_question_2 = 2131820920;
        public static int layout_button_fragment_inquiry_question_3 = 2131820921;
        public static int layout_button_fragment_inquiry_question_4 = 2131820922;
        public static int layout_button_fragment_mail_service_guide_1 = 2131820923;
        public static int layout_button_fragment_mail_service_registration_1 = 2131820924;
        public static int layout_button_fragment_mail_service_registration_2 = 2131820925;
        public static int layout_button_next_activity_permission = 2131820926;
        public static int layout_button_test_2_fragment_login = 2131820927;
        public static int layout_button_test_fragment_login = 2131820928;
        public static int layout_button_viewer_search_next = 2131820929;
        public static int layout_button_viewer_search_previous = 2131820930;
        public static int layout_button_viewer_setting_menu_1 = 2131820931;
        public static int layout_button_viewer_setting_menu_2 = 2131820932;
        public static int layout_checkbox_cd1_1_fragment_cache_delete = 2131820933;
        public static int layout_checkbox_cd1_1_fragment_clipping_delete = 2131820934;
        public static int layout_checkbox_fragment_eula = 2131820935;
        public static int layout_holder_clipping_description_recyclerview_holder_clipping1 = 2131820936;
        public static int layout_holder_clipping_description_recyclerview_holder_download1 = 2131820937;
        public static int layout_holder_clipping_description_recyclerview_holder_download2 = 2131820938;
        public static int layout_holder_clipping_title_recyclerview_holder_clipping1 = 2131820939;
        public static int layout_holder_clipping_title_recyclerview_holder_download1 = 2131820940;
        public static int layout_holder_clipping_title_recyclerview_holder_download2 = 2131820941;
        public static int layout_holder_clipping_total_count = 2131820942;
        public static int layout_holder_clipping_total_title = 2131820943;
        public static int layout_holder_download_app_used_size_default = 2131820944;
        public static int layout_holder_download_capacity_over_memlimit = 2131820945;
        public static int layout_holder_download_internal_app_used_size_label = 2131820946;
        public static int layout_holder_download_internal_total_space_label = 2131820947;
        public static int layout_holder_download_internal_usable_space_label = 2131820948;
        public static int layout_holder_download_memlimit_count = 2131820949;
        public static int layout_holder_download_memlimit_title = 2131820950;
        public static int layout_holder_download_memlimit_unlimited = 2131820951;
        public static int layout_holder_download_removable_app_used_size_label = 2131820952;
        public static int layout_holder_download_removable_total_space_label = 2131820953;
        public static int layout_holder_download_removable_usable_space_label = 2131820954;
        public static int layout_holder_download_total_space_default = 2131820955;
        public static int layout_holder_download_usable_space_default = 2131820956;
        public static int layout_holder_downloading_status_done = 2131820957;
        public static int layout_holder_downloading_status_download = 2131820958;
        public static int layout_holder_downloading_status_error = 2131820959;
        public static int layout_holder_downloading_status_paused = 2131820960;
        public static int layout_holder_downloading_status_stop = 2131820961;
        public static int layout_holder_downloading_status_wait = 2131820962;
        public static int layout_holder_install_storage_annotation = 2131820963;
        public static int layout_holder_install_storage_external = 2131820964;
        public static int layout_holder_install_storage_internal = 2131820965;
        public static int layout_info_text1_fragment_application = 2131820966;
        public static int layout_info_text2_fragment_application = 2131820967;
        public static int layout_info_text3_fragment_application = 2131820968;
        public static int layout_info_text4_fragment_application = 2131820969;
        public static int layout_info_text5_fragment_application = 2131820970;
        public static int layout_info_text7_fragment_application = 2131820971;
        public static int layout_info_text8_fragment_application = 2131820972;
        public static int layout_magazine_cache_size_header_recyclerview_holder_cache_delete1 = 2131820973;
        public static int layout_magazine_cache_size_recyclerview_holder_cache_delete1 = 2131820974;
        public static int layout_magazine_delivery_recyclerview_holder_my_page_article_list = 2131820975;
        public static int layout_magazine_delivery_recyclerview_holder_my_page_clipping_list = 2131820976;
        public static int layout_magazine_delivery_recyclerview_holder_my_page_magazine_list = 2131820977;
        public static int layout_magazine_favorite_title2_fragment_favorite_setup = 2131820978;
        public static int layout_magazine_favorite_title_auto_download = 2131820979;
        public static int layout_magazine_favorite_title_fragment_favorite_setup = 2131820980;
        public static int layout_magazine_introduction_delivery_end = 2131820981;
        public static int layout_magazine_introduction_delivery_start = 2131820982;
        public static int layout_magazine_introduction_detaile_close = 2131820983;
        public static int layout_magazine_introduction_detaile_read = 2131820984;
        public static int layout_magazine_introduction_file_size = 2131820985;
        public static int layout_magazine_list_back_number = 2131820986;
        public static int layout_magazine_list_introduction = 2131820987;
        public static int layout_magazine_list_tab_of_content = 2131820988;
        public static int layout_magazine_list_title = 2131820989;
        public static int layout_magazine_overview = 2131820990;
        public static int layout_magazine_save_date_header_recyclerview_holder_cache_delete1 = 2131820991;
        public static int layout_magazine_save_date_header_recyclerview_holder_clipping_delete1 = 2131820992;
        public static int layout_magazine_save_date_recyclerview_holder_cache_delete1 = 2131820993;
        public static int layout_magazine_title_recyclerview_holder_my_page_article_list = 2131820994;
        public static int layout_magazine_title_recyclerview_holder_my_page_clipping_list = 2131820995;
        public static int layout_magazine_title_recyclerview_holder_my_page_magazine_list = 2131820996;
        public static int layout_recyclerview_holder_magazine_list1_hide = 2131820997;
        public static int layout_recyclerview_holder_magazine_list1_hide_now = 2131820998;
        public static int layout_text10_viewer_setting_menu = 2131820999;
        public static int layout_text1_dialog_favorite = 2131821000;
        public static int layout_text1_recyclerview_holder_magazine_list1 = 2131821001;
        public static int layout_text1_viewer_setting_menu = 2131821002;
        public static int layout_text2_recyclerview_holder_magazine_list1 = 2131821003;
        public static int layout_text2_viewer_setting_menu = 2131821004;
        public static int layout_text3_viewer_setting_menu = 2131821005;
        public static int layout_text4_viewer_setting_menu = 2131821006;
        public static int layout_text5_viewer_setting_menu = 2131821007;
        public static int layout_text6_viewer_setting_menu = 2131821008;
        public static int layout_text7_viewer_setting_menu = 2131821009;
        public static int layout_text8_viewer_setting_menu = 2131821010;
        public static int layout_text9_viewer_setting_menu = 2131821011;
        public static int layout_textView_fragment_viewer_title = 2131821012;
        public static int layout_text_fragment_description_detail = 2131821013;
        public static int layout_text_fragment_description_title = 2131821014;
        public static int layout_text_fragment_viewer_bookmark = 2131821015;
        public static int layout_text_fragment_viewer_contents_1 = 2131821016;
        public static int layout_text_fragment_viewer_magazine_introduction_1 = 2131821017;
        public static int layout_text_holder_account1_1 = 2131821018;
        public static int layout_text_holder_account2_1 = 2131821019;
        public static int layout_text_holder_account3_1 = 2131821020;
        public static int layout_title_fragment_loading_page_no = 2131821021;
        public static int layout_use_start_fragment_eula = 2131821022;
        public static int layout_wifi_only_switch_fragment_download_management = 2131821023;
        public static int layout_wifi_only_switch_fragment_favorite_setup = 2131821024;
        public static int loading = 2131821031;
        public static int local_cart_domain = 2131821032;
        public static int login_network_error = 2131821035;
        public static int login_network_error_temporary = 2131821036;
        public static int login_newcomer = 2131821037;
        public static int login_ownerid_error = 2131821038;
        public static int login_promotion = 2131821039;
        public static int login_res_no_contract = 2131821040;
        public static int login_session_error = 2131821041;
        public static int logout_complete = 2131821043;
        public static int logout_complete_notforce = 2131821044;
        public static int logout_popup_confirm = 2131821045;

        public static int main_act_name = 2131821062;

        public static int message_cache_delete_dialog2 = 2131821098;
        public static int message_cache_delete_dialog3 = 2131821099;
        public static int message_clipping_delete_dialog1 = 2131821100;
        public static int message_clipping_delete_dialog2 = 2131821101;
        public static int message_clipping_delete_dialog3 = 2131821102;

        public static int message_download_info_delete_dialog1 = 2131821105;
        public static int message_download_info_delete_dialog2 = 2131821106;
        public static int message_download_info_delete_dialog3 = 2131821107;

        public static int message_favorite_setting_dialog1 = 2131821109;
        public static int message_notification_title = 2131821116;
        public static int message_out_of_publish_time = 2131821117;
        public static int message_out_of_sale_time = 2131821118;
        public static int meta_rich_test = 2131821124;

        public static int mw_account_domain = 2131821190;

        public static int next_button = 2131821194;
        public static int next_screen_button = 2131821195;

        public static int offline_error_in_free_plan_viewer_button = 2131821202;
        public static int offline_error_in_free_plan_viewer_text = 2131821203;
        public static int offline_error_in_free_plan_viewer_title = 2131821204;
        public static int old_sender_id = 2131821212;

        public static int online_log_domain = 2131821213;

        public static int opposite_app_package = 2131821214;
        public static int opposite_custom_url_scheme = 2131821215;

        public static int option_menu_section1 = 2131821216;
        public static int option_menu_section11 = 2131821217;
        public static int option_menu_section12 = 2131821218;
        public static int option_menu_section13 = 2131821219;
        public static int option_menu_section14 = 2131821220;
        public static int option_menu_section15 = 2131821221;
        public static int option_menu_section16 = 2131821222;
        public static int option_menu_section17 = 2131821223;
        public static int option_menu_section18 = 2131821224;
        public static int option_menu_section19 = 2131821225;
        public static int option_menu_section2 = 2131821226;
        public static int option_menu_section20 = 2131821227;
        public static int option_menu_section21 = 2131821228;
        public static int option_menu_section22 = 2131821229;
        public static int option_menu_section23 = 2131821230;
        public static int option_menu_section24 = 2131821231;
        public static int option_menu_section3 = 2131821232;
        public static int option_menu_section4 = 2131821233;
        public static int option_menu_section5 = 2131821234;
        public static int option_menu_section6 = 2131821235;
        public static int option_menu_section7 = 2131821236;
        public static int option_menu_section8 = 2131821237;
        public static int organizing = 2131821238;

        public static int payment_domain = 2131821249;
        public static int permission_denied = 2131821250;
        public static int permission_location_denied = 2131821251;
        public static int permission_location_request = 2131821252;
        public static int personalize_back_button = 2131821253;
        public static int personalize_end = 2131821254;
        public static int personalize_female = 2131821255;
        public static int personalize_gender_sub_title = 2131821256;
        public static int personalize_gender_title = 2131821257;
        public static int personalize_genre_sub_title = 2131821258;
        public static int personalize_genre_title = 2131821259;
        public static int personalize_male = 2131821260;
        public static int personalize_next_button = 2131821261;
        public static int personalize_not_applicable = 2131821262;
        public static int personalize_resetting_close = 2131821263;
        public static int personalize_resetting_confirm = 2131821264;
        public static int personalize_select_all = 2131821265;
        public static int personalize_skip = 2131821266;
        public static int personalize_subgenre_sub_title = 2131821267;
        public static int personalize_unknown = 2131821268;
        public static int processing = 2131821271;
        public static int project_id = 2131821272;
        public static int purchase_error = 2131821273;

        public static int push_notification_setting_dialog_button = 2131821274;
        public static int push_notification_setting_dialog_text = 2131821275;

        public static int radiobutton_download_cell_select1 = 2131821277;
        public static int radiobutton_download_cell_select2 = 2131821278;
        public static int radiobutton_download_cell_select3 = 2131821279;
        public static int rating_ng_detail_book_message = 2131821280;
        public static int rating_ng_detail_magazine_message = 2131821281;
        public static int recommend_domain = 2131821284;
        public static int relogin_error = 2131821286;
        public static int rs4xDomain = 2131821287;
        public static int search_domain = 2131821300;
        public static int search_result_domain = 2131821302;
        public static int server_type = 2131821307;
        public static int service_code = 2131821308;
        public static int service_skip = 2131821309;

        public static int start_forbiz_button = 2131821313;
        public static int start_login_button = 2131821314;
        public static int start_trial_button = 2131821315;
        public static int start_using_button = 2131821316;

        public static int suggest_domain = 2131821319;

        public static int tap_area_indicator_explanation = 2131821322;
        public static int temporary_login_request = 2131821323;
        public static int text_account_Logging_in = 2131821324;
        public static int text_account_cell1 = 2131821325;
        public static int text_account_cell2 = 2131821326;
        public static int text_account_cell3 = 2131821327;
        public static int text_account_cell4 = 2131821328;
        public static int text_account_cell5 = 2131821329;

        public static int text_account_code = 2131821330;

        public static int text_account_diff_login = 2131821331;
        public static int text_account_has_wifi = 2131821332;
        public static int text_account_lock_bookshelf = 2131821333;

        public static int text_account_login = 2131821334;
        public static int text_account_login_failed = 2131821335;
        public static int text_account_personalize_resetting = 2131821336;
        public static int text_account_temp_Logging_in = 2131821337;
        public static int text_clipping_cell1 = 2131821342;
        public static int text_clipping_cell1_detail1 = 2131821343;
        public static int text_clipping_cell2 = 2131821344;
        public static int text_clipping_cell2_detail1 = 2131821345;
        public static int text_clipping_cell2_header1 = 2131821346;

        public static int text_clipping_delete_dialog1_button1 = 2131821347;
        public static int text_clipping_delete_dialog1_button2 = 2131821348;

        public static int text_clipping_delete_page = 2131821349;
        public static int text_d_point_cell1 = 2131821350;

        public static int text_download_cel19 = 2131821351;
        public static int text_download_cel19_detail9 = 2131821352;
        public static int text_download_cel19_header1 = 2131821353;
        public static int text_download_cell1 = 2131821354;
        public static int text_download_cell1_detail1 = 2131821355;
        public static int text_download_cell1_header = 2131821356;
        public static int text_download_cell2_1 = 2131821357;
        public static int text_download_cell2_2_detail1 = 2131821358;
        public static int text_download_cell2_2_detail1_book_and_kindle = 2131821359;
        public static int text_download_cell2_header1 = 2131821360;
        public static int text_download_cell3_header1 = 2131821361;
        public static int text_download_cell4_detail1 = 2131821362;
        public static int text_download_cell4_header1 = 2131821363;
        public static int text_download_cell5_detail1 = 2131821364;
        public static int text_download_cell5_header1 = 2131821365;
        public static int text_download_cell6 = 2131821366;
        public static int text_download_cell6_header1 = 2131821367;
        public static int text_download_cell7 = 2131821368;
        public static int text_download_cell7_header1 = 2131821369;
        public static int text_download_cell8 = 2131821370;
        public static int text_download_cell8_header1 = 2131821371;
        public static int text_download_cell_storage_header = 2131821372;

        public static int text_download_info_delete_dialog1_button1 = 2131821375;
        public static int text_download_info_delete_dialog1_button2 = 2131821376;

        public static int text_download_setting_dialog = 2131821377;

        public static int text_favorite_cell1 = 2131821378;
        public static int text_favorite_cell1_detail1 = 2131821379;
        public static int text_favorite_cell2 = 2131821380;
        public static int text_favorite_cell2_detail1 = 2131821381;

        public static int text_introduction_guide_to_web = 2131821388;
        public static int text_introduction_label_series = 2131821389;
        public static int text_magazine_introduction_back_number = 2131821390;
        public static int text_magazine_introduction_delivery_end = 2131821391;
        public static int text_magazine_introduction_delivery_period = 2131821392;
        public static int text_magazine_introduction_delivery_start = 2131821393;
        public static int text_magazine_introduction_detail = 2131821394;
        public static int text_magazine_introduction_file_size = 2131821395;
        public static int text_magazine_introduction_out_of_publish_time = 2131821396;
        public static int text_magazine_introduction_out_of_sale_time = 2131821397;
        public static int text_magazine_introduction_price_yen = 2131821398;
        public static int text_magazine_introduction_tax = 2131821399;
        public static int text_magazine_introduction_toc_title = 2131821400;
        public static int text_magazine_list_button1 = 2131821401;
        public static int text_magazine_list_button2 = 2131821402;
        public static int text_magazine_list_button3 = 2131821403;
        public static int text_magazine_list_header_cell01 = 2131821404;
        public static int text_magazine_list_header_cell02 = 2131821405;
        public static int text_magazine_list_header_cell03 = 2131821406;
        public static int text_magazine_list_header_cell04 = 2131821407;
        public static int text_magazine_list_header_cell05 = 2131821408;
        public static int text_magazine_list_header_cell06 = 2131821409;
        public static int text_magazine_list_header_cell07 = 2131821410;
        public static int text_magazine_list_header_cell08 = 2131821411;
        public static int text_magazine_list_header_cell09 = 2131821412;
        public static int text_magazine_list_header_cell10 = 2131821413;
        public static int text_magazine_list_header_cell11 = 2131821414;
        public static int text_magazine_list_not_registered_favorite = 2131821415;
        public static int text_magazine_list_registered_hide = 2131821416;
        public static int text_mook_list_button1 = 2131821417;

        public static int ticket_api_domain = 2131821422;
        public static int time_trick_detect_logout = 2131821424;

        /* Title のテキスト定型文 */
        public static int title_chche_delete = 2131821425;
        public static int title_clipping_delete = 2131821426;
        public static int title_device_restriction = 2131821427;
        public static int title_dmaga_for_biz = 2131821428;
        public static int title_download_management = 2131821429;
        public static int title_favorite_setup = 2131821430;
        public static int title_install_storage = 2131821432;
        public static int title_magazine_introduction = 2131821433;
        public static int title_mail_magazine_permission = 2131821434;
        public static int title_mail_service_registration = 2131821435;
        public static int title_open_source_license = 2131821436;
        public static int title_service_overview = 2131821437;

        public static int ua_app_name = 2131821438;

        /* Bottom sheet */
        public static int viewer_bottom_sheet_button_show_book = 2131821440;
        public static int viewer_bottom_sheet_button_show_detail = 2131821441;
        public static int viewer_bottom_sheet_button_show_detail_magazine = 2131821442;
        public static int viewer_bottom_sheet_button_show_magazine = 2131821443;

        /* Viewer finished modal */
        public static int viewer_finished_modal_back_number = 2131821444;
        public static int viewer_finished_modal_close = 2131821445;
        public static int viewer_finished_modal_new_title = 2131821446;
        public static int viewer_finished_modal_suggest_title = 2131821447;

        /* Toast */
        public static int viewer_toast_last_page = 2131821459;

        public static int wfs_domain = 2131821461;
        public static int wifi_authentication_button = 2131821462;

    }

    public static final class style {
        private style() {}
        public static int ActionBarItem = 2131886080;
        public static int ActionBarItem_DialogTitle = 2131886081;
        public static int ActionBarItem_ImageButton = 2131886082;
        public static int ActionBarItem_ImageButton_Left = 2131886083;
        public static int ActionBarItem_ImageButton_Right = 2131886084;
        public static int ActionBarItem_LinkButton = 2131886085;
        public static int ActionBarItem_LinkButton_Left = 2131886086;
        public static int ActionBarItem_LinkButton_Right = 2131886087;
        public static int ActionBarItem_Title = 2131886088;

        public static int Animation = 2131886091;
        public static int Animation_Activity = 2131886092;
        public static int Animation_FastFadeDialog = 2131886097;
        public static int Animation_TopActivity = 2131886101;
        public static int Animation_ViewerActivity = 2131886102;
        public static int AppTheme = 2131886103;
        public static int AppTheme_Translucent = 2131886104;
        public static int BaseTheme = 2131886377;
        public static int CommonBottomSheetDialogTheme = 2131886406;
        public static int CommonBottomSheetStyle = 2131886407;

        /* 以下アプリ内共通のボタンスタイルです。 */
        public static int CommonButton_Line_CommonIntroButton_Left = 2131886411;
        public static int CommonButton_Line_Left = 2131886412;
        public static int CommonButton_Primary = 2131886413;
        public static int CommonButton_Primary_Renew = 2131886414;
        public static int CommonButton_RenewSecondary = 2131886415;
        public static int CommonButton_RenewSecondary_TextSizeMedium = 2131886416;
        public static int CommonButton_SubPrimary = 2131886417;
        public static int CommonButton_SubPrimary_NoText = 2131886418;
        public static int CommonDialogBorderlessButtonStyle = 2131886419;
        public static int CommonDialogButtonBarButtonStyle = 2131886420;
        public static int CommonDialogButtonBarStyle = 2131886421;
        public static int CommonDialogTheme = 2131886422;
        public static int CommonDialogTheme_MinWidth = 2131886423;
        public static int CommonDialogTheme_MinWidth_Padding = 2131886424;
        public static int CommonDialogWindowTitleStyle = 2131886425;
        public static int CommonProgressTheme = 2131886426;

        public static int CustomButtonTextStyle = 2131886427;
        public static int CustomButtonTextStyle_Line = 2131886428;
        public static int CustomButtonTextStyle_Primary = 2131886429;
        public static int CustomButtonTextStyle_SubPrimary = 2131886430;

        public static int CustomTabTextAppearance = 2131886443;
        public static int FastFadeDialogTheme = 2131886457;
        public static int PopupDialogTheme = 2131886492;
        public static int RichNotificationButtonStyle = 2131886493;
        public static int StartUpActivityTheme = 2131886571;
        public static int Theme_Cyclone_Dialog = 2131886720;
        public static int ToggleButton = 2131886914;
        public static int ToggleButton_TextCornersRound = 2131886915;
        public static int TopActivityTheme = 2131886916;
        public static int ViewerActivityTheme = 2131886917;
        public static int ViewerSettingCheckBox = 2131886918;
    }

    public static final class styleable {
        private styleable() {}
        public static int[] ImagePageAdapter = { 2130969027, 2130969028, 2130969029, 2130969030 };
        public static int ImagePageAdapter_exampleColor;
        public static int ImagePageAdapter_exampleDimension = 1;
        public static int ImagePageAdapter_exampleDrawable = 2;
        public static int ImagePageAdapter_exampleString = 3;
    }

    public static final class xml {
        private xml() {}

        public static int core_fonts = 2132017152;
    }
}
