package zeyt.mob;

public final class R {
    public static final class string {
        public static final int accept = 2131230720;
        public static final int app_name = 2131230721;
        public static final int app_version = 2131230722;
        public static final int common_google_play_services_enable_button = 2131230723;
        public static final int common_google_play_services_enable_text = 2131230724;
        public static final int common_google_play_services_enable_title = 2131230725;
        public static final int common_google_play_services_install_button = 2131230726;
        public static final int common_google_play_services_install_text = 2131230727;
        public static final int common_google_play_services_install_title = 2131230728;
        public static final int common_google_play_services_notification_ticker = 2131230729;
        public static final int common_google_play_services_unknown_issue = 2131230730;
        public static final int common_google_play_services_unsupported_text = 2131230731;
        public static final int common_google_play_services_update_button = 2131230732;
        public static final int common_google_play_services_update_text = 2131230733;
        public static final int common_google_play_services_update_title = 2131230734;
        public static final int common_google_play_services_updating_text = 2131230735;
        public static final int common_google_play_services_wear_update_text = 2131230736;
        public static final int common_open_on_phone = 2131230737;
        public static final int common_signin_button_text = 2131230738;
        public static final int common_signin_button_text_long = 2131230739;
        public static final int company = 2131230740;
        public static final int default_web_client_id = 2131230741;
        public static final int firebase_database_url = 2131230742;
        public static final int gcm_defaultSenderId = 2131230743;
        public static final int google_api_key = 2131230744;
        public static final int google_app_id = 2131230745;
        public static final int google_crash_reporting_api_key = 2131230746;
        public static final int google_storage_bucket = 2131230747;
        public static final int location = 2131230748;
        public static final int location_au = 2131230749;
        public static final int location_eu = 2131230750;
        public static final int location_us = 2131230751;
        public static final int mark_read = 2131230752;
        public static final int reject = 2131230753;
        public static final int remove = 2131230754;
        public static final int sender_id = 2131230755;
        public static final int settings = 2131230756;
        public static final int splash_desc = 2131230757;
    }

    public static final class raw {
        public static final int menu = 2131165184;
    }

    public static final class layout {
        public static final int activity_main = 2131099648;
        public static final int checkedtextview_listitem = 2131099649;
        public static final int edittextview_listitem = 2131099650;
        public static final int main = 2131099651;
        public static final int settings_drawer_layout = 2131099652;
        public static final int textview_listitem = 2131099653;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131034112;
    }

    public static final class id {
        public static final int adjust_height = 2130968576;
        public static final int adjust_width = 2130968577;
        public static final int auto = 2130968578;
        public static final int checkabletext = 2130968579;
        public static final int checkabletext_layout = 2130968580;
        public static final int dark = 2130968581;
        public static final int edittext = 2130968582;
        public static final int edittext_layout = 2130968583;
        public static final int icon_only = 2130968584;
        public static final int light = 2130968585;
        public static final int none = 2130968586;
        public static final int progressBar = 2130968587;
        public static final int settings_drawer_layout = 2130968588;
        public static final int settings_drawer_list = 2130968589;
        public static final int splashView = 2130968590;
        public static final int standard = 2130968591;
        public static final int text = 2130968592;
        public static final int text_layout = 2130968593;
        public static final int webview = 2130968594;
        public static final int wide = 2130968595;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130903040;
        public static final int common_google_signin_btn_icon_dark = 2130903041;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130903042;
        public static final int common_google_signin_btn_icon_dark_focused = 2130903043;
        public static final int common_google_signin_btn_icon_dark_normal = 2130903044;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130903045;
        public static final int common_google_signin_btn_icon_light = 2130903046;
        public static final int common_google_signin_btn_icon_light_disabled = 2130903047;
        public static final int common_google_signin_btn_icon_light_focused = 2130903048;
        public static final int common_google_signin_btn_icon_light_normal = 2130903049;
        public static final int common_google_signin_btn_icon_light_pressed = 2130903050;
        public static final int common_google_signin_btn_text_dark = 2130903051;
        public static final int common_google_signin_btn_text_dark_disabled = 2130903052;
        public static final int common_google_signin_btn_text_dark_focused = 2130903053;
        public static final int common_google_signin_btn_text_dark_normal = 2130903054;
        public static final int common_google_signin_btn_text_dark_pressed = 2130903055;
        public static final int common_google_signin_btn_text_light = 2130903056;
        public static final int common_google_signin_btn_text_light_disabled = 2130903057;
        public static final int common_google_signin_btn_text_light_focused = 2130903058;
        public static final int common_google_signin_btn_text_light_normal = 2130903059;
        public static final int common_google_signin_btn_text_light_pressed = 2130903060;
        public static final int ic_close_white_18dp = 2130903061;
        public static final int ic_delete_forever_white_18dp = 2130903062;
        public static final int ic_done_white_18dp = 2130903063;
        public static final int ic_drafts_white_18dp = 2130903064;
        public static final int ic_launcher = 2130903065;
        public static final int ic_mail_white_36dp = 2130903066;
        public static final int ic_playlist_add_check_white_36dp = 2130903067;
        public static final int list_group_inactive = 2130903068;
        public static final int list_group_selector = 2130903069;
        public static final int list_highlight = 2130903070;
        public static final int list_item_inactive = 2130903071;
        public static final int list_item_selector = 2130903072;
        public static final int list_pressed = 2130903073;
        public static final int selvivan1 = 2130903074;
        public static final int splash = 2130903075;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130837504;
        public static final int common_google_signin_btn_text_dark_default = 2130837505;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837506;
        public static final int common_google_signin_btn_text_dark_focused = 2130837507;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837508;
        public static final int common_google_signin_btn_text_light = 2130837509;
        public static final int common_google_signin_btn_text_light_default = 2130837510;
        public static final int common_google_signin_btn_text_light_disabled = 2130837511;
        public static final int common_google_signin_btn_text_light_focused = 2130837512;
        public static final int common_google_signin_btn_text_light_pressed = 2130837513;
        public static final int gray = 2130837514;
        public static final int opaque_black = 2130837515;
        public static final int white = 2130837516;
    }

    public static final class attr {
        public static final int buttonSize = 2130771968;
        public static final int circleCrop = 2130771969;
        public static final int colorScheme = 2130771970;
        public static final int imageAspectRatio = 2130771971;
        public static final int imageAspectRatioAdjust = 2130771972;
        public static final int scopeUris = 2130771973;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130771969, 2130771971, 2130771972};
        public static final int[] SignInButton = {2130771968, 2130771970, 2130771973};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

}
