package com.ixrelia.fs.segmentutils;

public final class R {
    public static final class anim {
        public static final int com_mixpanel_android_fade_in = 2130968576;
        public static final int com_mixpanel_android_fade_out = 2130968577;
    }
    public static final class animator {
        public static final int com_mixpanel_android_slide_down = 2131034112;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int com_mixpanel_android_selected = 2131230720;
    }
    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int com_mixpanel_android_arrowleft = 2130837506;
        public static final int com_mixpanel_android_arrowleft_faded = 2130837507;
        public static final int com_mixpanel_android_arrowleft_insets = 2130837508;
        public static final int com_mixpanel_android_arrowleft_states = 2130837509;
        public static final int com_mixpanel_android_arrowright = 2130837510;
        public static final int com_mixpanel_android_arrowright_faded = 2130837511;
        public static final int com_mixpanel_android_arrowright_insets = 2130837512;
        public static final int com_mixpanel_android_arrowright_states = 2130837513;
        public static final int com_mixpanel_android_checkmark = 2130837514;
        public static final int com_mixpanel_android_checkmark_states = 2130837515;
        public static final int com_mixpanel_android_choice_first_states = 2130837516;
        public static final int com_mixpanel_android_choice_last_states = 2130837517;
        public static final int com_mixpanel_android_choice_middle_states = 2130837518;
        public static final int com_mixpanel_android_close = 2130837519;
        public static final int com_mixpanel_android_close_new = 2130837520;
        public static final int com_mixpanel_android_ic_bell = 2130837521;
        public static final int com_mixpanel_android_ic_clipboard_checkmark = 2130837522;
        public static final int com_mixpanel_android_ic_coin = 2130837523;
        public static final int com_mixpanel_android_ic_flag = 2130837524;
        public static final int com_mixpanel_android_ic_gear = 2130837525;
        public static final int com_mixpanel_android_ic_inbox = 2130837526;
        public static final int com_mixpanel_android_ic_megaphone = 2130837527;
        public static final int com_mixpanel_android_ic_phone = 2130837528;
        public static final int com_mixpanel_android_ic_rocket = 2130837529;
        public static final int com_mixpanel_android_ic_sale_tag = 2130837530;
        public static final int com_mixpanel_android_ic_sync = 2130837531;
        public static final int com_mixpanel_android_ic_trophy = 2130837532;
        public static final int com_mixpanel_android_ic_vip = 2130837533;
        public static final int com_mixpanel_android_ic_warning = 2130837534;
        public static final int com_mixpanel_android_logo = 2130837535;
        public static final int com_mixpanel_android_mini_inapp_rounded = 2130837536;
        public static final int com_mixpanel_android_nocolor_list = 2130837537;
        public static final int com_mixpanel_android_rounded_bottom = 2130837538;
        public static final int com_mixpanel_android_rounded_bottom_selected = 2130837539;
        public static final int com_mixpanel_android_rounded_top = 2130837540;
        public static final int com_mixpanel_android_rounded_top_selected = 2130837541;
        public static final int com_mixpanel_android_square = 2130837542;
        public static final int com_mixpanel_android_square_dropshadow = 2130837543;
        public static final int com_mixpanel_android_square_nodropshadow = 2130837544;
        public static final int com_mixpanel_android_square_selected = 2130837545;
        public static final int com_mixpanel_android_text_answer_border = 2130837546;
        public static final int ic_launcher = 2130837547;
    }
    public static final class id {
        public static final int com_mixpanel_android_button_exit_wrapper = 2131296257;
        public static final int com_mixpanel_android_image_close = 2131296258;
        public static final int com_mixpanel_android_notification_bottom_wrapper = 2131296259;
        public static final int com_mixpanel_android_notification_button = 2131296262;
        public static final int com_mixpanel_android_notification_gradient = 2131296256;
        public static final int com_mixpanel_android_notification_image = 2131296264;
        public static final int com_mixpanel_android_notification_second_button = 2131296263;
        public static final int com_mixpanel_android_notification_subtext = 2131296261;
        public static final int com_mixpanel_android_notification_title = 2131296260;
    }
    public static final class layout {
        public static final int com_mixpanel_android_activity_notification_full = 2130903040;
        public static final int com_mixpanel_android_activity_notification_mini = 2130903041;
        public static final int entry = 2130903042;
        public static final int pay_result = 2130903043;
    }
    public static final class string {
        public static final int action_settings = 2131165190;
        public static final int add_subscription_key_tip = 2131165191;
        public static final int add_subscription_key_tip_title = 2131165192;
        public static final int app_name = 2131165184;
        public static final int authenticationUri = 2131165193;
        public static final int com_mixpanel_android_close = 2131165185;
        public static final int com_mixpanel_android_done = 2131165186;
        public static final int com_mixpanel_android_exit = 2131165187;
        public static final int com_mixpanel_android_logo = 2131165188;
        public static final int com_mixpanel_android_notification_image = 2131165189;
        public static final int luisAppID = 2131165194;
        public static final int luisSubscriptionID = 2131165195;
        public static final int primaryKey = 2131165196;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int UnityThemeSelector = 2131099653;
        public static final int VrActivityTheme = 2131099652;
        public static final int com_mixpanel_android_TakeoverInAppActivityAnimation = 2131099651;
        public static final int com_mixpanel_android_TakeoverInAppActivityTheme = 2131099650;
    }
}
