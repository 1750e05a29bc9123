package com.ralvatix.test;

public final class R {

    public static final class string {
        public static final int add_local_notification = 2131099649;
        public static final int app_name = 2131099648;
        public static final int cancel_local_notification = 2131099650;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int UnityThemeSelector = 2131165186;
    }

    public static final class color {
        public static final int camera_bg = 2131034118;
        public static final int possible_result_points = 2131034112;
        public static final int result_view = 2131034113;
        public static final int transparent = 2131034114;
        public static final int viewfinder_frame = 2131034115;
        public static final int viewfinder_laser = 2131034116;
        public static final int viewfinder_mask = 2131034117;
    }

    public static final class id {
        public static final int camera_close = 2131230723;
        public static final int imageID = 2131230724;
        public static final int preview_view = 2131230720;
        public static final int title = 2131230722;
        public static final int viewfinder_view = 2131230721;
    }

    public static final class layout {
        public static final int camera = 2130968576;
        public static final int main = 2130968577;
    }

    public static final class drawable {
        public static final int app_icon = 2130837504;
        public static final int close = 2130837505;
        public static final int title = 2130837506;
        public static final int unity_static_splash = 2130837507;
    }

    public static final class attr {
    }

    public static final class mipmap {
        public static final int icon = 2130903040;
        public static final int icon_round = 2130903041;
    }
}
