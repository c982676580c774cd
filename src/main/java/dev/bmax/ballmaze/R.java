package dev.bmax.ballmaze;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f080003;
        public static final int AppTheme = 0x7f080004;
        public static final int ButtonBar = 0x7f080005;
        public static final int DelayedDialogAnimation = 0x7f080006;
        public static final int Dialog = 0x7f080000;
        public static final int DialogAnimation = 0x7f080007;
        public static final int FullscreenTheme = 0x7f080008;
        public static final int noTitleDelayedDialog = 0x7f080001;
        public static final int noTitleDialog = 0x7f080002;
    }
    public static final class raw {
        public static final int gtm_analytics = 0x7f050000;
        public static final int hit = 0x7f050001;
        public static final int magic = 0x7f050002;
        public static final int tada = 0x7f050003;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int controls_config = 0x7f030001;
        public static final int out_of_lives = 0x7f030002;
        public static final int splash_screen = 0x7f030003;
        public static final int stage_complete = 0x7f030004;
        public static final int time_up = 0x7f030005;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0000;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0b0000;
        public static final int adjust_width = 0x7f0b0001;
        public static final int auto = 0x7f0b0006;
        public static final int dark = 0x7f0b0007;
        public static final int icon_only = 0x7f0b0003;
        public static final int light = 0x7f0b0008;
        public static final int standard = 0x7f0b0004;
        public static final int wide = 0x7f0b0005;
        public static final int none = 0x7f0b0002;
        public static final int btnConfig = 0x7f0b000e;
        public static final int btnStart = 0x7f0b000f;
        public static final int textView1 = 0x7f0b0010;
        public static final int title = 0x7f0b000d;
        public static final int txtDegrees = 0x7f0b0011;
        public static final int txtStage = 0x7f0b0017;
        public static final int txtLives = 0x7f0b0018;
        public static final int txtScore = 0x7f0b0019;
        public static final int txtTap = 0x7f0b001a;
        public static final int txtLevelComplete = 0x7f0b001b;
        public static final int txtTimeUp = 0x7f0b001c;
        public static final int count_down = 0x7f0b0013;
        public static final int button1 = 0x7f0b0014;
        public static final int button2 = 0x7f0b0015;
        public static final int button3 = 0x7f0b0016;
        public static final int imageView2 = 0x7f0b000b;
        public static final int textOut = 0x7f0b0012;
        public static final int imageView3 = 0x7f0b000c;
        public static final int flipper = 0x7f0b0009;
        public static final int imgSplash = 0x7f0b000a;
    }
    public static final class drawable {
        public static final int bill_icon_3 = 0x7f020000;
        public static final int blackout = 0x7f020001;
        public static final int button_down = 0x7f020002;
        public static final int button_up = 0x7f020003;
        public static final int common_full_open_on_phone = 0x7f020004;
        public static final int common_google_signin_btn_icon_dark = 0x7f020005;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020006;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020007;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020008;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020009;
        public static final int common_google_signin_btn_icon_light = 0x7f02000a;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f02000b;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02000c;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02000d;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02000e;
        public static final int common_google_signin_btn_text_dark = 0x7f02000f;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f020010;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020011;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020012;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020013;
        public static final int common_google_signin_btn_text_light = 0x7f020014;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020015;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020016;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020017;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020018;
        public static final int common_ic_googleplayservices = 0x7f020019;
        public static final int common_plus_signin_btn_icon_dark = 0x7f02001a;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f02001b;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02001c;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02001d;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02001e;
        public static final int common_plus_signin_btn_icon_light = 0x7f02001f;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f020020;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f020021;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020022;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020023;
        public static final int common_plus_signin_btn_text_dark = 0x7f020024;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020025;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020026;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020027;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020028;
        public static final int common_plus_signin_btn_text_light = 0x7f020029;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f02002a;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f02002b;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f02002c;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f02002d;
        public static final int config_button = 0x7f02002e;
        public static final int config_down = 0x7f02002f;
        public static final int config_up = 0x7f020030;
        public static final int dollar_bill = 0x7f020031;
        public static final int dollar_bill_mini = 0x7f020032;
        public static final int eraser = 0x7f020033;
        public static final int exit = 0x7f020034;
        public static final int extra_time = 0x7f020035;
        public static final int finish_icon = 0x7f020036;
        public static final int guide = 0x7f020037;
        public static final int heart = 0x7f020038;
        public static final int next = 0x7f020039;
        public static final int paused = 0x7f02003a;
        public static final int retry = 0x7f02003b;
        public static final int sad_bill = 0x7f02003c;
        public static final int scales1 = 0x7f02003d;
        public static final int stairs = 0x7f02003e;
        public static final int star = 0x7f02003f;
        public static final int start_button = 0x7f020040;
        public static final int stretch = 0x7f020041;
        public static final int teleport = 0x7f020042;
        public static final int tilt = 0x7f020043;
        public static final int time = 0x7f020044;
        public static final int timeup = 0x7f020045;
        public static final int trap = 0x7f020046;
        public static final int turning_point = 0x7f020047;
        public static final int wood = 0x7f020048;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
    }
    public static final class color {
        public static final int ball_dark = 0x7f090000;
        public static final int ball_light = 0x7f090001;
        public static final int ball_middle = 0x7f090002;
        public static final int ball_x_dark = 0x7f090003;
        public static final int ball_x_light = 0x7f090004;
        public static final int black = 0x7f090005;
        public static final int black_overlay = 0x7f090006;
        public static final int common_google_signin_btn_text_dark_default = 0x7f090007;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f090008;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f090009;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f09000a;
        public static final int common_google_signin_btn_text_light_default = 0x7f09000b;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f09000c;
        public static final int common_google_signin_btn_text_light_focused = 0x7f09000d;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f09000e;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f09000f;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f090010;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f090011;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f090012;
        public static final int common_plus_signin_btn_text_light_default = 0x7f090013;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f090014;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f090015;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f090016;
        public static final int empty = 0x7f090017;
        public static final int gray_trans = 0x7f090018;
        public static final int status_1 = 0x7f090019;
        public static final int status_2 = 0x7f09001a;
        public static final int status_3 = 0x7f09001b;
        public static final int title_1 = 0x7f09001c;
        public static final int title_2 = 0x7f09001d;
        public static final int white = 0x7f09001e;
        public static final int common_google_signin_btn_text_dark = 0x7f09001f;
        public static final int common_google_signin_btn_text_light = 0x7f090020;
        public static final int common_plus_signin_btn_text_dark = 0x7f090021;
        public static final int common_plus_signin_btn_text_light = 0x7f090022;
    }
    public static final class string {
        public static final int app_name = 0x7f060014;
        public static final int btn_$Bills = 0x7f060015;
        public static final int btn_new_game = 0x7f060016;
        public static final int btn_next = 0x7f060017;
        public static final int btn_quit = 0x7f060018;
        public static final int btn_retry = 0x7f060019;
        public static final int common_google_play_services_enable_button = 0x7f060000;
        public static final int common_google_play_services_enable_text = 0x7f060001;
        public static final int common_google_play_services_enable_title = 0x7f060002;
        public static final int common_google_play_services_install_button = 0x7f060003;
        public static final int common_google_play_services_install_text_phone = 0x7f060004;
        public static final int common_google_play_services_install_text_tablet = 0x7f060005;
        public static final int common_google_play_services_install_title = 0x7f060006;
        public static final int common_google_play_services_notification_ticker = 0x7f060007;
        public static final int common_google_play_services_unknown_issue = 0x7f060008;
        public static final int common_google_play_services_unsupported_text = 0x7f060009;
        public static final int common_google_play_services_unsupported_title = 0x7f06000a;
        public static final int common_google_play_services_update_button = 0x7f06000b;
        public static final int common_google_play_services_update_text = 0x7f06000c;
        public static final int common_google_play_services_update_title = 0x7f06000d;
        public static final int common_google_play_services_updating_text = 0x7f06000e;
        public static final int common_google_play_services_updating_title = 0x7f06000f;
        public static final int common_google_play_services_wear_update_text = 0x7f060010;
        public static final int common_open_on_phone = 0x7f060011;
        public static final int common_signin_button_text = 0x7f060012;
        public static final int common_signin_button_text_long = 0x7f060013;
        public static final int config_button_content = 0x7f06001a;
        public static final int config_title = 0x7f06001b;
        public static final int count_down = 0x7f06001c;
        public static final int description_object = 0x7f06001d;
        public static final int intro_content = 0x7f06001e;
        public static final int level_complete_title = 0x7f06001f;
        public static final int lives_title = 0x7f060020;
        public static final int out_of_lives_title = 0x7f060021;
        public static final int score_title = 0x7f060022;
        public static final int stage_title = 0x7f060023;
        public static final int start_button_content = 0x7f060024;
        public static final int tap_title = 0x7f060025;
        public static final int time_up_title = 0x7f060026;
    }
    public static final class attr {
        public static final int buttonSize = 0x7f010003;
        public static final int circleCrop = 0x7f010002;
        public static final int colorScheme = 0x7f010004;
        public static final int imageAspectRatio = 0x7f010001;
        public static final int imageAspectRatioAdjust = 0x7f010000;
        public static final int scopeUris = 0x7f010005;
    }
    public static final class anim {
        public static final int cycles = 0x7f040000;
        public static final int delayed_fade_in = 0x7f040001;
        public static final int long_fade_out = 0x7f040002;
        public static final int rotator = 0x7f040003;
        public static final int shaker = 0x7f040004;
        public static final int view_in = 0x7f040005;
        public static final int view_out = 0x7f040006;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = {
                0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {
                0x7f010003, 0x7f010004, 0x7f010005
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
