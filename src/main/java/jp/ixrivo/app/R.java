package jp.ixrivo.app;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fast_fade_in = 2130771996;
        public static int fast_fade_out = 2130771997;
        public static int in_animation = 2130771999;
        public static int out_animation = 2130772013;
        public static int zero_fade_in = 2130772020;

        private anim() {
        }
    }

    public static final class color {
        public static int button_gray = 2131099702;
        public static int button_text_off = 2131099705;
        public static int button_text_on = 2131099706;
        public static int common_button_line_background = 2131099715;
        public static int common_button_line_foreground = 2131099716;
        public static int common_button_line_icon = 2131099717;
        public static int common_intro_button_line_background = 2131099737;
        public static int dmaga_green = 2131099792;
        public static int frame_Color = 2131099803;
        public static int gray = 2131099806;
        public static int highlight_gray = 2131099807;
        public static int middle_gray = 2131100387;
        public static int text_Color = 2131100492;
        public static int white = 2131100510;

        private color() {
        }
    }

    public static final class dimen {
        public static int checkbox_scale = 2131165320;
        public static int common_button_corners_round = 2131165323;
        public static int common_button_image_size = 2131165324;
        public static int common_button_padding = 2131165325;
        public static int common_button_radius = 2131165326;
        public static int common_button_stroke_width = 2131165327;
        public static int common_intro_button_radius = 2131165328;
        public static int dialogTextSizeLarge = 2131165428;
        public static int dialogTextSizeLargest = 2131165429;
        public static int dialogTextSizeMedium = 2131165430;
        public static int dialogTextSizeSmall = 2131165431;
        public static int dialogTextSizeSmallest = 2131165432;
        public static int hideCheckboxLayoutWeight = 2131165498;
        public static int hideCheckboxPaddingBottom = 2131165499;
        public static int hideCheckboxWidth = 2131165500;
        public static int hideDialogLineHeight = 2131165501;
        public static int hideDialogPadding = 2131165502;
        public static int hideDialogScaleX = 2131165503;
        public static int hideDialogScaleY = 2131165504;
        public static int ordinaryDialogLineHeight = 2131166220;
        public static int ordinaryDialogPadding = 2131166221;
        public static int personalize_back_button_height = 2131166222;
        public static int personalize_next_button_height = 2131166223;
        public static int push_notification_setting_button_height = 2131166224;
        public static int push_notification_setting_button_marginTop = 2131166225;
        public static int push_notification_setting_textSize = 2131166226;
        public static int push_notification_setting_text_margin = 2131166227;
        public static int textSizeBitSmall = 2131166236;
        public static int textSizeLarge = 2131166237;
        public static int textSizeLargest = 2131166238;
        public static int textSizeMedium = 2131166239;
        public static int textSizeSmall = 2131166240;
        public static int textSizeSmallest = 2131166241;
        public static int togglebutton_switch_size = 2131166249;

        private dimen() {
        }
    }

    public static final class id {
        public static int container = 2131296493;
        public static int date_time = 2131296542;
        public static int favorite_completion_dialog_auto_download = 2131296623;
        public static int favorite_completion_dialog_auto_download_switch = 2131296624;
        public static int favorite_completion_dialog_close = 2131296625;
        public static int favorite_completion_dialog_new_notification = 2131296626;
        public static int favorite_completion_dialog_new_notification_switch = 2131296627;
        public static int favorite_completion_dialog_title = 2131296628;
        public static int hide_completion_dialog_checkbox = 2131296676;
        public static int hide_completion_dialog_close = 2131296677;
        public static int hide_completion_dialog_text_about_cancel = 2131296678;
        public static int hide_completion_dialog_text_about_dialog = 2131296679;
        public static int hide_completion_dialog_text_about_viewer = 2131296680;
        public static int hide_completion_dialog_title = 2131296681;
        public static int icon = 2131296715;
        public static int image = 2131296722;
        public static int message = 2131296871;
        public static int ordinary_dialog_close = 2131296940;
        public static int ordinary_dialog_text1 = 2131296941;
        public static int ordinary_dialog_text2 = 2131296942;
        public static int ordinary_dialog_title = 2131296943;
        public static int progress = 2131296985;
        public static int push_notification_setting = 2131296989;
        public static int push_notification_setting_button = 2131296990;
        public static int small_icon = 2131297118;
        public static int text = 2131297180;
        public static int time = 2131297237;
        public static int title = 2131297238;
        public static int title_message = 2131297242;

        private id() {
        }
    }

    public static final class integer {
        public static int favoriteDBVersion = 2131361805;

        private integer() {
        }
    }

    public static final class layout {
        public static int expand_notification = 2131492945;
        public static int expand_notification_noimage = 2131492946;
        public static int fragment_favorite_completion_dialog = 2131492965;
        public static int fragment_hide_completion_dialog = 2131492969;
        public static int fragment_ordinary_dialog = 2131492988;
        public static int fragment_progress = 2131492990;
        public static int notification = 2131493070;
        public static int notification_noimage = 2131493075;
        public static int popup_progress = 2131493087;

        private layout() {
        }
    }

    public static final class string {
        public static int Notification_download_completed = 2131820544;
        public static int Notification_download_failed = 2131820545;
        public static int Notification_downloading = 2131820546;
        public static int account_setting_title = 2131820575;
        public static int app_name = 2131820619;
        public static int application_lock = 2131820622;
        public static int application_lock_temp_available = 2131820623;
        public static int ask_stay_old_common = 2131820625;
        public static int ask_update_common = 2131820626;
        public static int ask_update_reflow_epub = 2131820627;
        public static int batch_download = 2131820628;
        public static int bookmark_all_page_number = 2131820629;
        public static int bookmark_content_deleted_toast = 2131820630;
        public static int bookmark_delete_image = 2131820631;
        public static int bookmark_fixed = 2131820632;
        public static int bookmark_image = 2131820633;
        public static int bookmark_name = 2131820634;
        public static int bookmark_name_default = 2131820635;
        public static int bookmark_percent = 2131820638;
        public static int bookmark_reflow = 2131820639;
        public static int btn_back = 2131820648;
        public static int btn_browser = 2131820649;
        public static int btn_cancel = 2131820650;
        public static int btn_close = 2131820651;
        public static int btn_metadata_popup_retry = 2131820652;
        public static int btn_no = 2131820653;
        public static int btn_ok = 2131820654;
        public static int btn_open = 2131820655;
        public static int btn_retry = 2131820656;
        public static int btn_yes = 2131820657;
        public static int cache_access_error = 2131820684;
        public static int cache_delete_check = 2131820685;
        public static int can_not_clipping_register_dialog_message = 2131820686;
        public static int can_not_favorite_register_dialog_message = 2131820687;
        public static int cancellation_contract_freedayuser = 2131820688;
        public static int cancellation_device = 2131820691;
        public static int cannot_use = 2131820692;
        public static int cannot_use_download = 2131820693;
        public static int cannot_use_for_biz = 2131820694;
        public static int cannot_use_function = 2131820695;
        public static int cannot_use_how_to_use_app = 2131820696;
        public static int capacity_over = 2131820697;
        public static int capacity_over_fin = 2131820698;
        public static int capacity_over_viewer = 2131820699;
        public static int check_content_error_dbook = 2131820707;
        public static int check_content_error_dmaga = 2131820708;
        public static int close = 2131820710;
        public static int confirm_re_download_sdcard_contents = 2131820744;
        public static int d_point_setting_title = 2131820780;
        public static int download_content_deleted_toast = 2131820797;
        public static int download_over = 2131820802;
        public static int download_time_out_dbook = 2131820803;
        public static int download_time_out_dmaga = 2131820804;
        public static int error_message = 2131820814;
        public static int exist_clipping_register_dialog_message = 2131820815;
        public static int failed_delete_clipping = 2131820833;
        public static int failed_delete_favorite_dialog_message = 2131820834;
        public static int failed_delete_hide_dialog_message = 2131820835;
        public static int failed_download = 2131820836;
        public static int failed_download_cause_network = 2131820837;
        public static int failed_download_cause_storage_dbook = 2131820838;
        public static int failed_download_cause_storage_dmaga = 2131820839;
        public static int failed_download_content_key_dbook = 2131820840;
        public static int failed_download_content_key_dmaga = 2131820841;
        public static int failed_download_product_dbook = 2131820842;
        public static int failed_download_product_dmaga = 2131820843;
        public static int failed_download_write_file = 2131820844;
        public static int failed_load_font_file = 2131820845;
        public static int failed_open_clipping = 2131820846;
        public static int failed_page_get = 2131820847;
        public static int failed_regist_favorite_dialog_message = 2131820848;
        public static int failed_regist_favorite_for_offline_dialog_message = 2131820849;
        public static int failed_regist_hide_dialog_message = 2131820850;
        public static int failed_regist_hide_for_offline_dialog_message = 2131820851;
        public static int failed_register_clipping_dialog_message = 2131820852;
        public static int favorite_completion_dialog_auto_download = 2131820856;
        public static int favorite_completion_dialog_close = 2131820857;
        public static int favorite_completion_dialog_new_notification = 2131820858;
        public static int favorite_completion_dialog_push_notification_button = 2131820859;
        public static int favorite_completion_dialog_push_notification_text = 2131820860;
        public static int favorite_completion_dialog_title = 2131820861;
        public static int favorite_completion_dialog_title2 = 2131820862;
        public static int favorite_content_deleted_toast = 2131820863;
        public static int favorite_duplicate_dialog_bottom = 2131820864;
        public static int favorite_duplicate_dialog_top = 2131820865;
        public static int favorite_registration_failure_dbook = 2131820866;
        public static int favorite_registration_failure_dmaga = 2131820867;
        public static int favorite_view_title = 2131820868;
        public static int force_finish = 2131820876;
        public static int force_update = 2131820877;
        public static int force_update_kindle = 2131820878;
        public static int force_update_reflow_epub = 2131820879;
        public static int free_plan_login = 2131820880;
        public static int google_service_location_denied = 2131820888;
        public static int hide_completion_dialog_text_about_cancel = 2131820892;
        public static int hide_completion_dialog_text_about_dialog = 2131820893;
        public static int hide_completion_dialog_text_about_viewer = 2131820894;
        public static int hide_completion_dialog_title = 2131820895;
        public static int hide_duplicate_dialog_bottom = 2131820896;
        public static int hide_duplicate_dialog_top = 2131820897;
        public static int interest_content_deleted_toast = 2131820899;
        public static int list_delivery = 2131821025;
        public static int list_delivery_date = 2131821026;
        public static int list_end_date = 2131821027;
        public static int list_title = 2131821028;
        public static int list_title_article = 2131821029;
        public static int list_title_page = 2131821030;
        public static int log_dir_name = 2131821033;
        public static int logged_in_authSession = 2131821034;
        public static int login_session_validate_error = 2131821042;
        public static int mail_service_title = 2131821061;
        public static int message_archive_bookshelf_dialog = 2131821085;
        public static int message_archive_bookshelf_error_dialog = 2131821086;
        public static int message_archive_dialog = 2131821087;
        public static int message_archive_dialog_button1 = 2131821088;
        public static int message_archive_dialog_button2 = 2131821089;
        public static int message_archive_error_dialog = 2131821090;
        public static int message_bookmark_delete_dialog = 2131821091;
        public static int message_bookmark_delete_failure_dialog = 2131821092;
        public static int message_bookmark_failure_dialog = 2131821093;
        public static int message_bookmark_list_preview_dialog = 2131821094;
        public static int message_bookmark_preview_dialog = 2131821095;
        public static int message_bookshelf_dialog = 2131821096;
        public static int message_bookshelf_error_dialog = 2131821097;
        public static int message_download_data_delete_dialog1 = 2131821103;
        public static int message_download_data_delete_dialog2 = 2131821104;
        public static int message_favorite_delete_dialog1 = 2131821108;
        public static int message_favorite_setting_dialog1 = 2131821109;
        public static int message_insufficient_memory_capacity_dialog = 2131821110;
        public static int message_interest_delete_dialog1 = 2131821111;
        public static int message_interest_delete_dialog2 = 2131821112;
        public static int message_interest_delete_failure_dialog = 2131821113;
        public static int message_interest_failure_dialog = 2131821114;
        public static int message_not_use_bookmark_dialog = 2131821115;
        public static int message_viewing_delete_confirm_dialog = 2131821119;
        public static int message_viewing_delete_error_dialog = 2131821120;
        public static int message_visiting_delete_confirm_dialog = 2131821121;
        public static int message_visiting_delete_error_dialog = 2131821122;
        public static int message_visiting_deleting_dialog = 2131821123;
        public static int msg_metadata_update_failed = 2131821125;
        public static int msg_metadata_updating = 2131821126;
        public static int multi_window_mode_msg = 2131821189;
        public static int not_logged_in_authSession = 2131821196;
        public static int not_viewable_contents = 2131821197;
        public static int occurred_cause_unknown_error = 2131821201;
        public static int over_clipping_register_dialog_message = 2131821239;
        public static int over_favite_register_dialog_message = 2131821240;
        public static int participanting_magazine_list = 2131821241;
        public static int participanting_magzine_hide_list = 2131821242;
        public static int participanting_mook_list = 2131821243;
        public static int plan_login = 2131821269;
        public static int plan_new_login = 2131821270;
        public static int push_posting_off_message = 2131821276;
        public static int reachable_error = 2131821282;
        public static int reading_history_deleted_toast = 2131821283;
        public static int register_clipping_dialog_message = 2131821285;
        public static int sdcard_is_mount = 2131821295;
        public static int sdcard_is_unmount = 2131821296;
        public static int sdcard_is_unmount_and_change_internal = 2131821297;
        public static int sdcard_is_unmount_and_retry_download = 2131821298;
        public static int sdcard_is_unmount_on_viewer = 2131821299;
        public static int server_maintenance = 2131821306;
        public static int server_type = 2131821307;
        public static int set_item_dialog = 2131821310;
        public static int storage_is_unusable = 2131821318;
        public static int table_of_bookmark_title = 2131821320;
        public static int table_of_content_title = 2131821321;
        public static int text_bookmark_delete_dialog_negative_button = 2131821338;
        public static int text_bookmark_delete_dialog_positive_button = 2131821339;
        public static int text_cache_delete_dialog1_button1 = 2131821340;
        public static int text_cache_delete_dialog1_button2 = 2131821341;
        public static int text_download_data_delete_dialog1_button1 = 2131821373;
        public static int text_download_data_delete_dialog1_button2 = 2131821374;
        public static int text_favorite_completion_dialog_auto_download = 2131821382;
        public static int text_favorite_completion_dialog_new_notification = 2131821383;
        public static int text_favorite_delete_dialog1_button1 = 2131821384;
        public static int text_favorite_delete_dialog1_button2 = 2131821385;
        public static int text_interest_delete_dialog1_button1 = 2131821386;
        public static int text_interest_delete_dialog1_button2 = 2131821387;
        public static int text_viewing_delete_confirm_dialog_button1 = 2131821418;
        public static int text_viewing_delete_confirm_dialog_button2 = 2131821419;
        public static int text_visiting_delete_confirm_dialog_button1 = 2131821420;
        public static int text_visiting_delete_confirm_dialog_button2 = 2131821421;
        public static int time_trick_detect_error = 2131821423;
        public static int title_help = 2131821431;
        public static int unknown_error = 2131821439;
        public static int viewer_footer_menu_bookmark = 2131821448;
        public static int viewer_footer_menu_contents = 2131821449;
        public static int viewer_footer_menu_font_size = 2131821450;
        public static int viewer_footer_menu_horizontal = 2131821451;
        public static int viewer_footer_menu_search = 2131821452;
        public static int viewer_footer_menu_settings = 2131821453;
        public static int viewer_footer_menu_thumbnails = 2131821454;
        public static int viewer_footer_menu_vertical = 2131821455;
        public static int viewer_page = 2131821456;
        public static int viewer_relaunch = 2131821457;
        public static int viewer_setting_title = 2131821458;

        private string() {
        }
    }

    public static final class style {
        public static int CommonButton = 2131886408;
        public static int CommonButton_Line = 2131886409;
        public static int CommonButton_Line_CommonIntroButton = 2131886410;
        public static int CustomCheckBox = 2131886431;
        public static int CustomDialogTextAppearanceButton = 2131886432;
        public static int CustomDialogTextAppearanceLarge = 2131886433;
        public static int CustomDialogTextAppearanceLargeInverse = 2131886434;
        public static int CustomDialogTextAppearanceLargest = 2131886435;
        public static int CustomDialogTextAppearanceLargestInverse = 2131886436;
        public static int CustomDialogTextAppearanceMedium = 2131886437;
        public static int CustomDialogTextAppearanceMediumInverse = 2131886438;
        public static int CustomDialogTextAppearanceSmall = 2131886439;
        public static int CustomDialogTextAppearanceSmallInverse = 2131886440;
        public static int CustomDialogTextAppearanceSmallest = 2131886441;
        public static int CustomDialogTextAppearanceSmallestInverse = 2131886442;
        public static int CustomTextAppearanceBitSmall = 2131886444;
        public static int CustomTextAppearanceButton = 2131886445;
        public static int CustomTextAppearanceLarge = 2131886446;
        public static int CustomTextAppearanceLargeInverse = 2131886447;
        public static int CustomTextAppearanceLargest = 2131886448;
        public static int CustomTextAppearanceLargestInverse = 2131886449;
        public static int CustomTextAppearanceMedium = 2131886450;
        public static int CustomTextAppearanceMediumInverse = 2131886451;
        public static int CustomTextAppearanceSmall = 2131886452;
        public static int CustomTextAppearanceSmallInverse = 2131886453;
        public static int CustomTextAppearanceSmallest = 2131886454;
        public static int CustomTextAppearanceSmallestInverse = 2131886455;
        public static int Widget_MaterialComponents_Button_UnelevatedButton = 2131887206;

        private style() {
        }
    }
}
