package com.evvodor.game.sdk;

public final class R {
    private R() {
    }

    public static final class attr {

        private attr() {
        }

        public static int btn_back_bg = 0x7f03004c;
        public static int btn_back_text_color = 0x7f03004d;
        public static int btn_left_bg = 0x7f03004e;
        public static int btn_left_text_color = 0x7f03004f;
        public static int btn_right_bg = 0x7f030050;
        public static int btn_right_text_color = 0x7f030051;
        public static int drop_item_even_bg = 0x7f0300d1;
        public static int drop_item_odd_bg = 0x7f0300d2;
        public static int drop_text_color = 0x7f0300d3;
        public static int drop_win_bg = 0x7f0300d4;
        public static int edit_bottom_line_color = 0x7f0300d9;
        public static int error_text_color = 0x7f0300df;
        public static int forget_pwd_color = 0x7f030103;
        public static int hint_text_color = 0x7f030111;
        public static int icon_drop_down = 0x7f03011d;
        public static int login_bg = 0x7f030154;
        public static int other_plat_text_color = 0x7f030165;
        public static int pwd_edit_bg = 0x7f03017a;
        public static int pwd_edit_text_color = 0x7f03017b;
        public static int pwd_icon_drawable = 0x7f03017c;
        public static int reg_title_color = 0x7f030185;
        public static int reset_pwd_title_color = 0x7f030186;
        public static int split_bar_color = 0x7f0301a3;
        public static int user_edit_bg = 0x7f030210;
        public static int user_edit_text_color = 0x7f030211;
        public static int user_icon_drawable = 0x7f030212;

    }

    public static final class color {
        public static int black_text = 0x7f050021;
        public static int blue_common_background_color = 0x7f050022;
        public static int blue_common_stroke_color = 0x7f050023;
        public static int blue_drop_text_color = 0x7f050024;
        public static int blue_edit_bottom_line = 0x7f050025;
        public static int blue_edit_text_color = 0x7f050026;
        public static int blue_forget_text_color = 0x7f050027;
        public static int blue_hint_text_color = 0x7f050028;
        public static int blue_left_btn_text_color = 0x7f050029;
        public static int blue_odd_item_bg = 0x7f05002a;
        public static int blue_right_btn_text_color = 0x7f05002b;
        public static int blue_split_bar_color = 0x7f05002c;
        public static int blue_text_color = 0x7f05002d;
        public static int btn_green = 0x7f050038;
        public static int btn_green_normal = 0x7f050039;
        public static int btn_green_pressed = 0x7f05003a;
        public static int btn_positive_bg = 0x7f05003b;
        public static int common_background_color = 0x7f050058;
        public static int common_gray = 0x7f050064;
        public static int common_gray2 = 0x7f050065;
        public static int common_stroke_color = 0x7f050066;
        public static int dark_gray = 0x7f050067;
        public static int drop_down_bg_color = 0x7f050079;
        public static int edit_bg_stroke = 0x7f05007a;
        public static int error_text_color = 0x7f05007d;
        public static int even_item_bg = 0x7f05007e;
        public static int light_gray = 0x7f050083;
        public static int line = 0x7f050084;
        public static int line_bar = 0x7f050085;
        public static int line_gray = 0x7f050086;
        public static int notes_bg_color = 0x7f0500ad;
        public static int notes_font_color = 0x7f0500ae;
        public static int odd_item_bg = 0x7f0500b2;
        public static int orange_common_background_color = 0x7f0500b3;
        public static int orange_common_stroke_color = 0x7f0500b4;
        public static int orange_drop_text_color = 0x7f0500b5;
        public static int orange_edit_bottom_line = 0x7f0500b6;
        public static int orange_edit_text_color = 0x7f0500b7;
        public static int orange_forget_text_color = 0x7f0500b8;
        public static int orange_hint_text_color = 0x7f0500b9;
        public static int orange_left_btn_text_color = 0x7f0500ba;
        public static int orange_normal = 0x7f0500bb;
        public static int orange_odd_item_bg = 0x7f0500bc;
        public static int orange_pressed = 0x7f0500bd;
        public static int orange_right_btn_text_color = 0x7f0500be;
        public static int orange_split_bar_color = 0x7f0500bf;
        public static int other_font = 0x7f0500c0;
        public static int pay_choice_text_color = 0x7f0500c1;
        public static int pay_stroke_color = 0x7f0500c2;
        public static int payment_common_bg = 0x7f0500c3;
        public static int pink_common_background_color = 0x7f0500c4;
        public static int pink_common_stroke_color = 0x7f0500c5;
        public static int pink_drop_text_color = 0x7f0500c6;
        public static int pink_edit_bottom_line = 0x7f0500c7;
        public static int pink_edit_text_color = 0x7f0500c8;
        public static int pink_forget_text_color = 0x7f0500c9;
        public static int pink_hint_text_color = 0x7f0500ca;
        public static int pink_left_btn_text_color = 0x7f0500cb;
        public static int pink_odd_item_bg = 0x7f0500cc;
        public static int pink_right_btn_text_color = 0x7f0500cd;
        public static int pink_split_bar_color = 0x7f0500ce;
        public static int splite_bar = 0x7f0500dd;
        public static int summary_bg = 0x7f0500de;
        public static int translucent = 0x7f0500e7;
        public static int transparent = 0x7f0500e8;
        public static int user_history_bg_color = 0x7f0500e9;
        public static int white = 0x7f0500ea;
        public static int white_translucent = 0x7f0500eb;

        private color() {
        }
    }


    public static final class dimen {
        public static int text_margin = 0x7f0600e8;

        private dimen() {
        }

    }

    public static final class drawable {
        public static int blue_common_bg = 0x7f070060;
        public static int blue_left_btn_bg = 0x7f070061;
        public static int blue_right_btn_bg = 0x7f070062;
        public static int blue_user_history_bg = 0x7f070063;
        public static int btn_bg = 0x7f070064;
        public static int btn_green_bg = 0x7f070069;
        public static int common_bg = 0x7f070085;
        public static int ic_account = 0x7f0700a1;
        public static int ic_account_blue = 0x7f0700a2;
        public static int ic_account_orange = 0x7f0700a3;
        public static int ic_arrow_down = 0x7f0700a4;
        public static int ic_arrow_down_orange = 0x7f0700a5;
        public static int ic_close = 0x7f0700ac;
        public static int ic_drop_down = 0x7f0700ad;
        public static int ic_drop_down_blue = 0x7f0700ae;
        public static int ic_drop_down_orange = 0x7f0700af;
        public static int ic_fb = 0x7f0700b0;
        public static int ic_fb_close = 0x7f0700b1;
        public static int ic_fb_large = 0x7f0700b2;
        public static int ic_google = 0x7f0700b3;
        public static int ic_google_large = 0x7f0700b4;
        public static int ic_gp = 0x7f0700b5;
        public static int ic_guest = 0x7f0700b6;
        public static int ic_line = 0x7f0700b7;
        public static int ic_password = 0x7f0700bb;
        public static int ic_password_blue = 0x7f0700bc;
        public static int ic_password_orange = 0x7f0700bd;
        public static int notes_dialog_bg = 0x7f0700ca;
        public static int orange_common_bg = 0x7f0700d8;
        public static int orange_edit_bg = 0x7f0700d9;
        public static int orange_left_btn_bg = 0x7f0700da;
        public static int orange_right_btn_bg = 0x7f0700db;
        public static int orange_user_history_bg = 0x7f0700dc;
        public static int pay_bg = 0x7f0700dd;
        public static int pay_choice_bg = 0x7f0700de;
        public static int pink_common_bg = 0x7f0700df;
        public static int pink_left_btn_bg = 0x7f0700e0;
        public static int pink_right_btn_bg = 0x7f0700e1;
        public static int pink_user_history_bg = 0x7f0700e2;
        public static int user_history_bg = 0x7f0700e5;

        private drawable() {
        }

    }

    public static final class id {
        public static int btn_back = 0x7f08004f;
        public static int close = 0x7f08005e;
        public static int confirm_pwd = 0x7f08006a;
        public static int drop_down = 0x7f08007f;
        public static int fb_region = 0x7f080089;
        public static int gg_region = 0x7f080091;
        public static int gump_login = 0x7f080094;
        public static int gump_reg = 0x7f080095;
        public static int history_list = 0x7f080097;
        public static int ic_login1 = 0x7f08009a;
        public static int ic_login2 = 0x7f08009b;
        public static int ic_login3 = 0x7f08009c;
        public static int ic_play = 0x7f08009d;
        public static int ic_user = 0x7f08009e;
        public static int launch = 0x7f0800ab;
        public static int loading_prog = 0x7f0800b2;
        public static int login_root = 0x7f0800b3;
        public static int mod_pwd = 0x7f0800ba;
        public static int mycard_web = 0x7f0800be;
        public static int new_pwd = 0x7f0800c2;
        public static int other_plat = 0x7f0800cc;
        public static int payment_web = 0x7f0800d3;
        public static int progressBar = 0x7f0800d8;
        public static int pwd = 0x7f0800dd;
        public static int signup = 0x7f0800fc;
        public static int submit = 0x7f080110;
        public static int tv_error = 0x7f080138;
        public static int tv_item = 0x7f080139;
        public static int username = 0x7f080140;
        public static int webView = 0x7f080148;
        public static int width_rule = 0x7f08014a;

        private id() {
        }

    }

    public static final class layout {
        public static int activity_login_container = 0x7f0b001c;
        public static int activity_sdk_web = 0x7f0b001d;
        public static int dialog_external_package = 0x7f0b0034;
        public static int dialog_loading = 0x7f0b0035;
        public static int fragment_mod_password = 0x7f0b0036;
        public static int fragment_signin = 0x7f0b0037;
        public static int fragment_signin2 = 0x7f0b0038;
        public static int fragment_signup = 0x7f0b0039;
        public static int fragment_web = 0x7f0b003a;
        public static int item_drop_down = 0x7f0b003d;
        public static int pay_container = 0x7f0b0056;
        public static int user_history_window = 0x7f0b005c;

        private layout() {
        }

    }

    public static final class string {
        public static int back = 0x7f0e001f;
        public static int cant_change_unknown = 0x7f0e002a;
        public static int confirm_pwd_hint = 0x7f0e0056;
        public static int gen_quick_acc_err = 0x7f0e0060;
        public static int illegal_confirm_pwd = 0x7f0e0063;
        public static int illegal_pwd_invalid = 0x7f0e0064;
        public static int illegal_pwd_tip = 0x7f0e0065;
        public static int illegal_reset_pwd_tip = 0x7f0e0066;
        public static int illegal_uname_tip = 0x7f0e0067;
        public static int illegal_user_exist = 0x7f0e0068;
        public static int illegal_user_not_exist = 0x7f0e0069;
        public static int invalid_email = 0x7f0e006a;
        public static int lable_account = 0x7f0e006e;
        public static int launch_external = 0x7f0e006f;
        public static int loading = 0x7f0e0070;
        public static int login = 0x7f0e0071;
        public static int login_fail = 0x7f0e0072;
        public static int login_title = 0x7f0e0073;
        public static int loging = 0x7f0e0074;
        public static int mail_sent_success = 0x7f0e0075;
        public static int mod_pwd = 0x7f0e0078;
        public static int mod_pwd_success = 0x7f0e0079;
        public static int net_error = 0x7f0e007b;
        public static int new_pwd = 0x7f0e007c;
        public static int old_pwd = 0x7f0e0080;
        public static int other_payments = 0x7f0e0081;
        public static int other_plat = 0x7f0e0082;
        public static int password_hint = 0x7f0e0083;
        public static int pay_error = 0x7f0e0089;
        public static int pick_payment = 0x7f0e008a;
        public static int quick_login_err = 0x7f0e008b;
        public static int quick_play = 0x7f0e008c;
        public static int reset_intro = 0x7f0e0093;
        public static int setup_notes = 0x7f0e0096;
        public static int setup_tips = 0x7f0e0097;
        public static int signup = 0x7f0e0099;
        public static int signup_fail = 0x7f0e009a;
        public static int signup_success = 0x7f0e009b;
        public static int submit = 0x7f0e00af;
        public static int title_reg = 0x7f0e00be;
        public static int title_resetpwd = 0x7f0e00bf;
        public static int user_name_hint = 0x7f0e00c3;

        private string() {
        }

    }

    public static final class style {
        public static int AppBaseTheme = 0x7f0f0006;
        public static int AppTheme = 0x7f0f0007;
        public static int NotesDialog = 0x7f0f00d9;

        public static int NotificationText = 0x7f0f00da;

        public static int NotificationTitle = 0x7f0f00dd;

        public static int Theme_Blue = 0x7f0f0167;

        public static int Theme_DiscountGiftH5_Fullscreen = 0x7f0f016e;

        public static int Theme_Orange = 0x7f0f0184;

        public static int Theme_Origin = 0x7f0f0185;

        public static int Theme_Pink = 0x7f0f0186;

        public static int Theme_Translucent = 0x7f0f0187;

        public static int Theme_TransparentWin = 0x7f0f0188;

        public static int Theme_WinForExchange = 0x7f0f0189;

        public static int loginText = 0x7f0f0222;

        private style() {
        }
    }

}
