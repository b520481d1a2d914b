package com.huawei.hms.ads.interstitial;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int PPSBannerView_hiad_adId = 0;
        public static final int PPSBannerView_hiad_bannerSize = 1;
        public static final int PPSRoundCornerLayout_hiad_roundCorner = 0;
        public static final int[] PPSBannerView = {attr.hiad_adId, attr.hiad_bannerSize};
        public static final int[] PPSRoundCornerLayout = {attr.hiad_roundCorner};

        private styleable() {
        }
    }

    public static final class string {
        public static final int hiad_ad_label = 2131821054;
        public static final int hiad_ad_label_new = 2131821055;
        public static final int hiad_app_installed = 2131821056;
        public static final int hiad_app_permission = 2131821057;
        public static final int hiad_choices_ad_closed = 2131821058;
        public static final int hiad_choices_ad_no_interest = 2131821059;
        public static final int hiad_choices_hide = 2131821060;
        public static final int hiad_choices_whythisad = 2131821061;
        public static final int hiad_consume_data_to_play_video = 2131821062;
        public static final int hiad_consume_data_to_play_video_no_data_size = 2131821063;
        public static final int hiad_continue_download = 2131821064;
        public static final int hiad_continue_download_new = 2131821065;
        public static final int hiad_continue_to_play = 2131821066;
        public static final int hiad_copy_link = 2131821067;
        public static final int hiad_data_size_prompt = 2131821068;
        public static final int hiad_default_app_name = 2131821069;
        public static final int hiad_default_skip_text = 2131821070;
        public static final int hiad_default_skip_text_time = 2131821071;
        public static final int hiad_detail = 2131821072;
        public static final int hiad_detail_download_now = 2131821073;
        public static final int hiad_dialog_accept = 2131821074;
        public static final int hiad_dialog_allow = 2131821075;
        public static final int hiad_dialog_cancel = 2131821076;
        public static final int hiad_dialog_close = 2131821077;
        public static final int hiad_dialog_continue = 2131821078;
        public static final int hiad_dialog_dismiss = 2131821079;
        public static final int hiad_dialog_install_desc = 2131821080;
        public static final int hiad_dialog_install_source = 2131821081;
        public static final int hiad_dialog_ok = 2131821082;
        public static final int hiad_dialog_open = 2131821083;
        public static final int hiad_dialog_reject = 2131821084;
        public static final int hiad_dialog_title = 2131821085;
        public static final int hiad_dialog_title_tip = 2131821086;
        public static final int hiad_download_app_via_mobile_data = 2131821087;
        public static final int hiad_download_download = 2131821088;
        public static final int hiad_download_download_with_size = 2131821089;
        public static final int hiad_download_failed_toast_content = 2131821090;
        public static final int hiad_download_file_corrupted = 2131821091;
        public static final int hiad_download_file_not_exist = 2131821092;
        public static final int hiad_download_install = 2131821093;
        public static final int hiad_download_installing = 2131821094;
        public static final int hiad_download_no_space = 2131821095;
        public static final int hiad_download_open = 2131821096;
        public static final int hiad_download_resume = 2131821097;
        public static final int hiad_download_retry_toast_content = 2131821098;
        public static final int hiad_download_use_mobile_network = 2131821099;
        public static final int hiad_download_use_mobile_network_zh = 2131821100;
        public static final int hiad_install_completed = 2131821101;
        public static final int hiad_landing_page_open_app = 2131821102;
        public static final int hiad_link_already_copied = 2131821103;
        public static final int hiad_mobile_download_prompt = 2131821104;
        public static final int hiad_network_error = 2131821105;
        public static final int hiad_network_no_available = 2131821106;
        public static final int hiad_no_more_remind = 2131821107;
        public static final int hiad_non_wifi_download_prompt = 2131821108;
        public static final int hiad_non_wifi_download_prompt_zh = 2131821109;
        public static final int hiad_open_in_browser = 2131821110;
        public static final int hiad_page_load_failed = 2131821111;
        public static final int hiad_permission_dialog_title = 2131821112;
        public static final int hiad_prepare_download = 2131821113;
        public static final int hiad_prepare_download_title = 2131821114;
        public static final int hiad_prepare_download_zh = 2131821115;
        public static final int hiad_privacy_policy = 2131821116;
        public static final int hiad_refresh = 2131821117;
        public static final int hiad_reminder_app_over_size = 2131821118;
        public static final int hiad_reward_close_dialog_close = 2131821119;
        public static final int hiad_reward_close_dialog_continue = 2131821120;
        public static final int hiad_reward_close_dialog_message = 2131821121;
        public static final int hiad_whether_download = 2131821122;
        public static final int hiad_wifi_loaded_already = 2131821123;
        public static final int hiad_wifi_loaded_already_zh = 2131821124;

        private string() {
        }
    }

    public static final class plurals {
        public static final int hiad_dismiss_dilaog = 2131689473;
        public static final int hiad_no_prompt_in_days = 2131689474;
        public static final int hiad_reward_countdown = 2131689475;

        private plurals() {
        }
    }

    public static final class layout {
        public static final int hiad_view_video = 2131493167;

        private layout() {
        }
    }

    public static final class id {
        public static final int hiad_id_video_texture_view = 2131297058;

        private id() {
        }
    }

    public static final class drawable {
        public static final int hiad_choices_whythisad_info = 2131231143;
        public static final int hiad_choices_whythisad_x = 2131231144;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int hiad_10_dp = 2131165495;
        public static final int hiad_12_dp = 2131165496;
        public static final int hiad_14_dp = 2131165497;
        public static final int hiad_16_dp = 2131165498;
        public static final int hiad_17_dp = 2131165499;
        public static final int hiad_1_dp = 2131165501;
        public static final int hiad_20_dp = 2131165502;
        public static final int hiad_22_dp = 2131165503;
        public static final int hiad_24_dp = 2131165504;
        public static final int hiad_2_dp = 2131165505;
        public static final int hiad_32_dp = 2131165506;
        public static final int hiad_36_dp = 2131165507;
        public static final int hiad_3_dp = 2131165508;
        public static final int hiad_40_dp = 2131165509;
        public static final int hiad_48_dp = 2131165510;
        public static final int hiad_4_dp = 2131165511;
        public static final int hiad_54_dp = 2131165512;
        public static final int hiad_56_dp = 2131165513;
        public static final int hiad_66_dp = 2131165515;
        public static final int hiad_6_dp = 2131165516;
        public static final int hiad_72_dp = 2131165517;
        public static final int hiad_7_dp = 2131165518;
        public static final int hiad_8_dp = 2131165519;
        public static final int hiad_ad_label_margin_bottom = 2131165520;
        public static final int hiad_ad_label_margin_start = 2131165521;
        public static final int hiad_ad_label_text_size = 2131165522;
        public static final int hiad_alert_msg_margin_b = 2131165523;
        public static final int hiad_app_detail_height = 2131165524;
        public static final int hiad_app_detail_padding = 2131165525;
        public static final int hiad_app_download_height = 2131165526;
        public static final int hiad_app_download_padding = 2131165527;
        public static final int hiad_app_download_width = 2131165528;
        public static final int hiad_app_icon_size = 2131165529;
        public static final int hiad_app_permission_width = 2131165530;
        public static final int hiad_download_bar_height = 2131165531;
        public static final int hiad_download_bar_item_icon_size = 2131165532;
        public static final int hiad_download_bar_item_min_text = 2131165533;
        public static final int hiad_download_bar_item_text = 2131165534;
        public static final int hiad_download_button_radius = 2131165535;
        public static final int hiad_download_button_stroke_processing_width = 2131165536;
        public static final int hiad_download_button_stroke_width = 2131165537;
        public static final int hiad_emui_master_body_1 = 2131165539;
        public static final int hiad_emui_master_body_2 = 2131165540;
        public static final int hiad_emui_master_caption_1 = 2131165541;
        public static final int hiad_emui_master_caption_2 = 2131165542;
        public static final int hiad_emui_master_display_1 = 2131165543;
        public static final int hiad_emui_master_display_2 = 2131165544;
        public static final int hiad_emui_master_display_3 = 2131165545;
        public static final int hiad_emui_master_display_4 = 2131165546;
        public static final int hiad_emui_master_display_5 = 2131165547;
        public static final int hiad_emui_master_subtitle = 2131165548;
        public static final int hiad_emui_master_title_1 = 2131165549;
        public static final int hiad_emui_master_title_2 = 2131165550;
        public static final int hiad_extand_download_button_radius = 2131165551;
        public static final int hiad_linespacing_l = 2131165552;
        public static final int hiad_linespacing_m = 2131165553;
        public static final int hiad_linespacing_s = 2131165554;
        public static final int hiad_margin_l = 2131165555;
        public static final int hiad_margin_m = 2131165556;
        public static final int hiad_margin_s = 2131165557;
        public static final int hiad_margin_xl = 2131165558;
        public static final int hiad_margin_xs = 2131165559;
        public static final int hiad_native_video_play_btn_h = 2131165563;
        public static final int hiad_native_video_play_btn_w = 2131165564;
        public static final int hiad_non_wifi_alert_msg_text_margin_side = 2131165565;
        public static final int hiad_non_wifi_alert_msg_text_size = 2131165566;
        public static final int hiad_non_wifi_play_button_h = 2131165567;
        public static final int hiad_non_wifi_play_button_w = 2131165568;
        public static final int hiad_padding_l = 2131165569;
        public static final int hiad_padding_m = 2131165570;
        public static final int hiad_padding_s = 2131165571;
        public static final int hiad_padding_xl = 2131165572;
        public static final int hiad_padding_xs = 2131165573;
        public static final int hiad_page_margin_side = 2131165574;
        public static final int hiad_radius_l = 2131165575;
        public static final int hiad_radius_m = 2131165576;
        public static final int hiad_radius_s = 2131165577;
        public static final int hiad_reward_button_height = 2131165578;
        public static final int hiad_text_12_sp = 2131165579;
        public static final int hiad_text_13_sp = 2131165580;
        public static final int hiad_text_14_sp = 2131165581;
        public static final int hiad_text_15_sp = 2131165582;
        public static final int hiad_text_16_sp = 2131165583;
        public static final int hiad_text_18_sp = 2131165584;
        public static final int hiad_text_9_sp = 2131165585;
        public static final int hiad_video_buffering_w = 2131165586;
        public static final int hiad_video_play_time_marge_l = 2131165587;
        public static final int hiad_video_progressbar_h = 2131165588;
        public static final int hiad_video_sound_toggle_h = 2131165589;
        public static final int hiad_video_sound_toggle_w = 2131165590;
        public static final int hiad_video_time_margin_b = 2131165591;
        public static final int hiad_video_total_time_marge_r = 2131165592;
        public static final int hiad_wifi_preload_label_v_m = 2131165593;

        private dimen() {
        }
    }

    public static final class color {
        public static final int emui_color_bg = 2131099791;
        public static final int hiad_0_percent_black = 2131099808;
        public static final int hiad_10_percent_black = 2131099809;
        public static final int hiad_10_percent_white = 2131099810;
        public static final int hiad_15_percent_white = 2131099811;
        public static final int hiad_20_percent_black = 2131099812;
        public static final int hiad_25_percent_white = 2131099813;
        public static final int hiad_30_percent_black = 2131099814;
        public static final int hiad_30_percent_white = 2131099815;
        public static final int hiad_40_percent_white = 2131099816;
        public static final int hiad_50_percent_black = 2131099817;
        public static final int hiad_50_percent_white = 2131099818;
        public static final int hiad_60_percent_black = 2131099819;
        public static final int hiad_70_percent_black = 2131099820;
        public static final int hiad_80_percent_black = 2131099821;
        public static final int hiad_80_percent_white = 2131099822;
        public static final int hiad_activie_app_desc_color = 2131099823;
        public static final int hiad_app_down_installing_bg = 2131099824;
        public static final int hiad_app_down_installing_stroke = 2131099825;
        public static final int hiad_app_down_installing_text = 2131099826;
        public static final int hiad_app_down_processing_backgroud = 2131099827;
        public static final int hiad_app_down_processing_progress = 2131099828;
        public static final int hiad_app_down_processing_text = 2131099829;
        public static final int hiad_app_text_color = 2131099830;
        public static final int hiad_continue_play_btn_text = 2131099833;
        public static final int hiad_dialog_gray_10 = 2131099834;
        public static final int hiad_down_normal_bg = 2131099835;
        public static final int hiad_down_normal_bg_press = 2131099836;
        public static final int hiad_down_normal_stroke = 2131099837;
        public static final int hiad_down_normal_text = 2131099838;
        public static final int hiad_emui_8_btn_color = 2131099841;
        public static final int hiad_emui_9_btn_color = 2131099842;
        public static final int hiad_emui_accent = 2131099843;
        public static final int hiad_emui_black = 2131099844;
        public static final int hiad_emui_color_1 = 2131099845;
        public static final int hiad_emui_color_10 = 2131099846;
        public static final int hiad_emui_color_11 = 2131099847;
        public static final int hiad_emui_color_2 = 2131099848;
        public static final int hiad_emui_color_3 = 2131099849;
        public static final int hiad_emui_color_4 = 2131099850;
        public static final int hiad_emui_color_5 = 2131099851;
        public static final int hiad_emui_color_6 = 2131099852;
        public static final int hiad_emui_color_7 = 2131099853;
        public static final int hiad_emui_color_8 = 2131099854;
        public static final int hiad_emui_color_9 = 2131099855;
        public static final int hiad_emui_color_gray_1 = 2131099856;
        public static final int hiad_emui_color_gray_10 = 2131099857;
        public static final int hiad_emui_color_gray_2 = 2131099858;
        public static final int hiad_emui_color_gray_3 = 2131099859;
        public static final int hiad_emui_color_gray_4 = 2131099860;
        public static final int hiad_emui_color_gray_5 = 2131099861;
        public static final int hiad_emui_color_gray_6 = 2131099862;
        public static final int hiad_emui_color_gray_7 = 2131099863;
        public static final int hiad_emui_color_gray_8 = 2131099864;
        public static final int hiad_emui_color_gray_9 = 2131099865;
        public static final int hiad_emui_functional_blue = 2131099866;
        public static final int hiad_emui_functional_green = 2131099867;
        public static final int hiad_emui_functional_red = 2131099868;
        public static final int hiad_emui_primary = 2131099869;
        public static final int hiad_emui_white = 2131099870;
        public static final int hiad_landing_app_down_normal_bg = 2131099871;
        public static final int hiad_landing_app_down_normal_bg_pressed = 2131099872;
        public static final int hiad_open_btn_normal_bg = 2131099873;
        public static final int hiad_open_btn_pressed_bg = 2131099874;
        public static final int hiad_seekbar_thumb_edge_color = 2131099875;
        public static final int hiad_text_color_ad_hiden = 2131099876;
        public static final int hiad_text_shadow_color = 2131099877;
        public static final int hiad_transparent = 2131099878;
        public static final int hiad_video_buffer_progress_end = 2131099879;
        public static final int hiad_video_buffer_progress_start = 2131099880;
        public static final int hiad_video_progress_bg = 2131099881;
        public static final int hiad_video_progress_blue = 2131099882;
        public static final int hiad_video_progress_buffer = 2131099883;
        public static final int hiad_video_time_txt = 2131099884;
        public static final int hiad_whythisad_btn_fb_bg_normal_color = 2131099885;
        public static final int hiad_whythisad_btn_fb_bg_special_color = 2131099886;
        public static final int hiad_whythisad_btn_fb_text_color = 2131099887;
        public static final int hiad_whythisad_btn_hide_text_color = 2131099888;
        public static final int hiad_whythisad_btn_why_text_color = 2131099889;
        public static final int hiad_whythisad_normal_bg = 2131099890;
        public static final int hiad_whythisad_normal_bg_pressed = 2131099891;
        public static final int hiad_whythisad_root_bg = 2131099892;

        private color() {
        }
    }

    public static final class attr {
        public static final int hiad_adId = 2130968951;
        public static final int hiad_bannerSize = 2130968952;
        public static final int hiad_roundCorner = 2130968957;

        private attr() {
        }
    }
}
