package com.garvetro.D14;

public final class R {
    public static final class attr {
        public static final int confirm_logout = 2130771980;
        public static final int done_button_background = 2130771974;
        public static final int done_button_text = 2130771972;
        public static final int extra_fields = 2130771969;
        public static final int fetch_user_info = 2130771981;
        public static final int login_text = 2130771982;
        public static final int logout_text = 2130771983;
        public static final int multi_select = 2130771975;
        public static final int preset_size = 2130771984;
        public static final int radius_in_meters = 2130771976;
        public static final int results_limit = 2130771977;
        public static final int search_text = 2130771978;
        public static final int show_pictures = 2130771968;
        public static final int show_search_box = 2130771979;
        public static final int show_title_bar = 2130771970;
        public static final int title_bar_background = 2130771973;
        public static final int title_text = 2130771971;
    }

    public static final class color {
        public static final int com_facebook_blue = 2131165184;
        public static final int com_facebook_loginfragment_connected_shadow_color = 2131165186;
        public static final int com_facebook_loginfragment_connected_text_color = 2131165185;
        public static final int com_facebook_loginfragment_not_connected_text_color = 2131165187;
        public static final int com_facebook_loginview_text_color = 2131165188;
        public static final int error_message = 2131165189;
    }

    public static final class drawable {
        public static final int com_facebook_button_check = 2130837504;
        public static final int com_facebook_button_check_off = 2130837505;
        public static final int com_facebook_button_check_on = 2130837506;
        public static final int com_facebook_button_grey_focused = 2130837507;
        public static final int com_facebook_button_grey_normal = 2130837508;
        public static final int com_facebook_button_grey_pressed = 2130837509;
        public static final int com_facebook_close = 2130837510;
        public static final int com_facebook_icon = 2130837511;
        public static final int com_facebook_list_divider = 2130837512;
        public static final int com_facebook_list_section_header_background = 2130837513;
        public static final int com_facebook_loginbutton_blue = 2130837514;
        public static final int com_facebook_loginbutton_blue_focused = 2130837515;
        public static final int com_facebook_loginbutton_blue_normal = 2130837516;
        public static final int com_facebook_loginbutton_blue_pressed = 2130837517;
        public static final int com_facebook_loginbutton_silver = 2130837518;
        public static final int com_facebook_loginfragment_background_gradient = 2130837519;
        public static final int com_facebook_logo = 2130837520;
        public static final int com_facebook_picker_item_background = 2130837521;
        public static final int com_facebook_picker_list_focused = 2130837522;
        public static final int com_facebook_picker_list_longpressed = 2130837523;
        public static final int com_facebook_picker_list_pressed = 2130837524;
        public static final int com_facebook_picker_list_selector = 2130837525;
        public static final int com_facebook_picker_list_selector_background_transition = 2130837526;
        public static final int com_facebook_picker_list_selector_disabled = 2130837527;
        public static final int com_facebook_picker_top_button = 2130837528;
        public static final int com_facebook_place_default_icon = 2130837529;
        public static final int com_facebook_profile_default_icon = 2130837530;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837531;
        public static final int com_facebook_profile_picture_blank_square = 2130837532;
        public static final int com_facebook_top_background = 2130837533;
        public static final int com_facebook_top_button = 2130837534;
        public static final int launcherlogo = 2130837535;
        public static final int notify_panel_notification_icon_bg = 2130837536;
    }

    public static final class dimen {
        public static final int com_facebook_loginfragment_profile_picture_height = 2131230721;
        public static final int com_facebook_loginfragment_profile_picture_width = 2131230720;
        public static final int com_facebook_loginview_height = 2131230727;
        public static final int com_facebook_loginview_padding_bottom = 2131230725;
        public static final int com_facebook_loginview_padding_left = 2131230722;
        public static final int com_facebook_loginview_padding_right = 2131230723;
        public static final int com_facebook_loginview_padding_top = 2131230724;
        public static final int com_facebook_loginview_text_size = 2131230728;
        public static final int com_facebook_loginview_width = 2131230726;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131230731;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131230730;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131230729;
    }

    public static final class id {
        public static final int appIcon = 2131034146;
        public static final int button_cancel = 2131034143;
        public static final int button_ok = 2131034144;
        public static final int closebutton = 2131034120;
        public static final int com_facebook_loginfragment_login_button = 2131034125;
        public static final int com_facebook_loginfragment_logo_image = 2131034123;
        public static final int com_facebook_loginfragment_profile_name = 2131034124;
        public static final int com_facebook_picker_activity_circle = 2131034122;
        public static final int com_facebook_picker_checkbox = 2131034127;
        public static final int com_facebook_picker_checkbox_stub = 2131034131;
        public static final int com_facebook_picker_divider = 2131034135;
        public static final int com_facebook_picker_done_button = 2131034134;
        public static final int com_facebook_picker_image = 2131034128;
        public static final int com_facebook_picker_list_section_header = 2131034132;
        public static final int com_facebook_picker_list_view = 2131034121;
        public static final int com_facebook_picker_profile_pic_stub = 2131034129;
        public static final int com_facebook_picker_row_activity_circle = 2131034126;
        public static final int com_facebook_picker_title = 2131034130;
        public static final int com_facebook_picker_title_bar = 2131034137;
        public static final int com_facebook_picker_title_bar_stub = 2131034136;
        public static final int com_facebook_picker_top_bar = 2131034133;
        public static final int com_facebook_placepickerfragment_search_box_stub = 2131034138;
        public static final int description = 2131034152;
        public static final int devicescanbutton = 2131034119;
        public static final int edittext_data = 2131034142;
        public static final int large = 2131034114;
        public static final int menu_settings = 2131034153;
        public static final int normal = 2131034113;
        public static final int notificationLayout = 2131034145;
        public static final int otherdeviceslist = 2131034118;
        public static final int paireddeviceslist = 2131034116;
        public static final int picker_subtitle = 2131034140;
        public static final int progress_bar = 2131034151;
        public static final int progress_bar_frame = 2131034150;
        public static final int progress_text = 2131034147;
        public static final int search_box = 2131034139;
        public static final int small = 2131034112;
        public static final int textView1 = 2131034115;
        public static final int textView2 = 2131034117;
        public static final int textview_Title = 2131034141;
        public static final int time_remaining = 2131034149;
        public static final int title = 2131034148;
    }

    public static final class layout {
        public static final int activity_bluetooth_device_select = 2130903040;
        public static final int com_facebook_friendpickerfragment = 2130903041;
        public static final int com_facebook_loginfragment = 2130903042;
        public static final int com_facebook_picker_activity_circle_row = 2130903043;
        public static final int com_facebook_picker_checkbox = 2130903044;
        public static final int com_facebook_picker_image = 2130903045;
        public static final int com_facebook_picker_list_row = 2130903046;
        public static final int com_facebook_picker_list_section_header = 2130903047;
        public static final int com_facebook_picker_search_box = 2130903048;
        public static final int com_facebook_picker_title_bar = 2130903049;
        public static final int com_facebook_picker_title_bar_stub = 2130903050;
        public static final int com_facebook_placepickerfragment = 2130903051;
        public static final int com_facebook_placepickerfragment_list_row = 2130903052;
        public static final int device_name = 2130903053;
        public static final int input_data = 2130903054;
        public static final int main = 2130903055;
        public static final int status_bar_ongoing_event_progress_bar = 2130903056;
    }

    public static final class menu {
        public static final int activity_bluetooth_device_select = 2131361792;
    }

    public static final class raw {
        public static final int raw = 2130968576;
    }

    public static final class string {
        public static final int ERROR_IN_NETWORK_CONNECTION = 2131099688;
        public static final int UI_BLUETOOTH_CLOSE_DIALOG = 2131099727;
        public static final int UI_BLUETOOTH_DEVICES = 2131099729;
        public static final int UI_BLUETOOTH_DEVICE_SELECT = 2131099728;
        public static final int UI_BLUETOOTH_NO_DEVICES = 2131099730;
        public static final int UI_BLUETOOTH_PAIRED_DEVICES = 2131099731;
        public static final int UI_BLUETOOTH_SCAN_FOR_DEVICES = 2131099732;
        public static final int app_name = 2131099691;
        public static final int billing_not_supported_message = 2131099696;
        public static final int billing_not_supported_title = 2131099695;
        public static final int buy = 2131099704;
        public static final int cancel = 2131099692;
        public static final int cannot_connect_message = 2131099700;
        public static final int cannot_connect_title = 2131099699;
        public static final int com_facebook_choose_friends = 2131099663;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131099648;
        public static final int com_facebook_loginfragment_log_in_button = 2131099656;
        public static final int com_facebook_loginfragment_logged_in = 2131099657;
        public static final int com_facebook_loginfragment_not_logged_in = 2131099658;
        public static final int com_facebook_loginview_cancel_action = 2131099654;
        public static final int com_facebook_loginview_log_in_button = 2131099650;
        public static final int com_facebook_loginview_log_out_action = 2131099653;
        public static final int com_facebook_loginview_log_out_button = 2131099649;
        public static final int com_facebook_loginview_logged_in_as = 2131099651;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131099652;
        public static final int com_facebook_logo_content_description = 2131099655;
        public static final int com_facebook_nearby = 2131099664;
        public static final int com_facebook_picker_done_button_text = 2131099662;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131099660;
        public static final int com_facebook_placepicker_subtitle_format = 2131099659;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131099661;
        public static final int data_input_dialog_title = 2131099694;
        public static final int edit_payload = 2131099706;
        public static final int edit_payload_accept = 2131099708;
        public static final int edit_payload_clear = 2131099709;
        public static final int edit_payload_title = 2131099707;
        public static final int hello = 2131099690;
        public static final int hello_world = 2131099713;
        public static final int help_url = 2131099703;
        public static final int items_for_sale = 2131099710;
        public static final int items_you_own = 2131099711;
        public static final int kilobytes_per_second = 2131099685;
        public static final int learn_more = 2131099702;
        public static final int menu_settings = 2131099714;
        public static final int not_enough_space_message = 2131099689;
        public static final int notification_download_complete = 2131099665;
        public static final int notification_download_failed = 2131099666;
        public static final int ok = 2131099693;
        public static final int recent_transactions = 2131099712;
        public static final int restoring_transactions = 2131099701;
        public static final int select_item = 2131099705;
        public static final int state_completed = 2131099672;
        public static final int state_connecting = 2131099670;
        public static final int state_downloading = 2131099671;
        public static final int state_failed = 2131099684;
        public static final int state_failed_cancelled = 2131099683;
        public static final int state_failed_fetching_url = 2131099681;
        public static final int state_failed_sdcard_full = 2131099682;
        public static final int state_failed_unlicensed = 2131099680;
        public static final int state_fetching_url = 2131099669;
        public static final int state_idle = 2131099668;
        public static final int state_paused_by_request = 2131099675;
        public static final int state_paused_network_setup_failure = 2131099674;
        public static final int state_paused_network_unavailable = 2131099673;
        public static final int state_paused_roaming = 2131099678;
        public static final int state_paused_sdcard_unavailable = 2131099679;
        public static final int state_paused_wifi_disabled = 2131099677;
        public static final int state_paused_wifi_unavailable = 2131099676;
        public static final int state_unknown = 2131099667;
        public static final int subscriptions_not_supported_message = 2131099698;
        public static final int subscriptions_not_supported_title = 2131099697;
        public static final int text_button_cancel = 2131099725;
        public static final int text_button_cancel_verify = 2131099726;
        public static final int text_button_pause = 2131099723;
        public static final int text_button_resume = 2131099724;
        public static final int text_button_resume_cellular = 2131099718;
        public static final int text_button_wifi_settings = 2131099719;
        public static final int text_paused_cellular = 2131099716;
        public static final int text_paused_cellular_2 = 2131099717;
        public static final int text_validation_complete = 2131099721;
        public static final int text_validation_failed = 2131099722;
        public static final int text_verifying_download = 2131099720;
        public static final int time_remaining = 2131099686;
        public static final int time_remaining_notification = 2131099687;
        public static final int title_activity_bluetooth_device_select = 2131099715;
    }

    public static final class style {
        public static final int ButtonBackground = 2131296261;
        public static final int NotificationText = 2131296258;
        public static final int NotificationTextSecondary = 2131296262;
        public static final int NotificationTextShadow = 2131296259;
        public static final int NotificationTitle = 2131296260;
        public static final int com_facebook_loginview_default_style = 2131296256;
        public static final int com_facebook_loginview_silver_style = 2131296257;
    }

    public static final class styleable {
        public static final int[] com_facebook_friend_picker_fragment = { 2130771975 };
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_login_view = { 2130771980, 2130771981, 2130771982, 2130771983 };
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int[] com_facebook_picker_fragment = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974 };
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int[] com_facebook_place_picker_fragment = { 2130771976, 2130771977, 2130771978, 2130771979 };
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int[] com_facebook_profile_picture_view = { 2130771984 };
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    }
}
