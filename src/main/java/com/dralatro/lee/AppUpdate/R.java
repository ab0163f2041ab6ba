package com.dralatro.lee.AppUpdate;

public final class R {
    public static final class xml {
        public static final int default_apps = 0x7f060000;
    }
    public static final class styleable {
        public static final int[] PackageInfo = { 0x7f010113, 0x7f010114 };
        public static final int PackageInfo_className = 0;
        public static final int PackageInfo_packageName = 1;
    }
    public static final class attr {
        public static final int className = 0x7f010113;
        public static final int packageName = 0x7f010114;
    }
    public static final class id {
        public static final int rb_app_update_app_icon = 0x7f0e023b;
        public static final int rb_app_update_app_name = 0x7f0e023c;
        public static final int rb_app_update_button_bar = 0x7f0e0242;
        public static final int rb_app_update_cancel_btn = 0x7f0e024b;
        public static final int rb_app_update_content_layout = 0x7f0e0239;
        public static final int rb_app_update_explain_txt = 0x7f0e023e;
        public static final int rb_app_update_negative_btn = 0x7f0e0243;
        public static final int rb_app_update_positive_btn = 0x7f0e0244;
        public static final int rb_app_update_progressBar = 0x7f0e0248;
        public static final int rb_app_update_progress_txt = 0x7f0e024a;
        public static final int rb_app_update_scroll_updata_detail = 0x7f0e0240;
        public static final int rb_app_update_separate_line = 0x7f0e023f;
        public static final int rb_app_update_title_layout = 0x7f0e023a;
        public static final int rb_app_update_updata_detail = 0x7f0e0241;
        public static final int rb_app_update_updata_tip = 0x7f0e0249;
        public static final int rb_app_update_updating_app_name = 0x7f0e0246;
        public static final int rb_app_update_updating_content_layout = 0x7f0e0245;
        public static final int rb_app_update_updating_version_name = 0x7f0e0247;
        public static final int rb_app_update_version_name = 0x7f0e023d;
        public static final int dralatro_update_dialog_cancel = 0x7f0e0011;
        public static final int dralatro_update_dialog_content = 0x7f0e0012;
        public static final int dralatro_update_dialog_sure = 0x7f0e0013;
        public static final int dralatro_update_notification_icon = 0x7f0e0014;
        public static final int dralatro_update_notification_progress = 0x7f0e0015;
        public static final int dralatro_update_notification_state = 0x7f0e0016;
        public static final int dralatro_update_notification_time = 0x7f0e0017;
        public static final int dralatro_update_notification_title = 0x7f0e0018;
        public static final int dralatro_update_versionName = 0x7f0e0019;
    }
    public static final class drawable {
        public static final int dralatro_app_update_default_icon = 0x7f02021f;
        public static final int rb_app_update_notification_template_icon_bg = 0x7f0202c1;
        public static final int processdraable = 0x7f0201fb;
        public static final int rb_app_update_cancel_btn_state = 0x7f02021b;
        public static final int rb_app_update_negative_btn_state = 0x7f02021c;
        public static final int rb_app_update_positive_btn_state = 0x7f02021d;
        public static final int rb_app_update_progress = 0x7f02021e;
    }
    public static final class color {
        public static final int rb_app_update_bg = 0x7f0d00ac;
        public static final int rb_app_update_cancel_btn_default = 0x7f0d00ad;
        public static final int rb_app_update_cancel_btn_pressed = 0x7f0d00ae;
        public static final int rb_app_update_deepblack = 0x7f0d00af;
        public static final int rb_app_update_negative_btn_default = 0x7f0d00b0;
        public static final int rb_app_update_negative_btn_pressed = 0x7f0d00b1;
        public static final int rb_app_update_positive_btn_default = 0x7f0d00b2;
        public static final int rb_app_update_positive_btn_pressed = 0x7f0d00b3;
        public static final int rb_app_update_progress = 0x7f0d00b4;
    }
    public static final class string {
        public static final int rb_app_update_apUpdate = 0x7f080319;
        public static final int rb_app_update_cancel_update = 0x7f08031a;
        public static final int rb_app_update_check_error_device_unFound = 0x7f08031b;
        public static final int rb_app_update_check_error_isLasted = 0x7f08031c;
        public static final int rb_app_update_check_error_net = 0x7f08031d;
        public static final int rb_app_update_check_error_unFound = 0x7f08031e;
        public static final int rb_app_update_check_error_unNeed = 0x7f08031f;
        public static final int rb_app_update_curVersion = 0x7f080320;
        public static final int rb_app_update_download_fail = 0x7f080321;
        public static final int rb_app_update_download_progress = 0x7f080322;
        public static final int rb_app_update_download_success = 0x7f080323;
        public static final int rb_app_update_enforce_sure = 0x7f080324;
        public static final int rb_app_update_exit = 0x7f080325;
        public static final int rb_app_update_next = 0x7f080326;
        public static final int rb_app_update_outofspace = 0x7f080327;
        public static final int rb_app_update_percent_char = 0x7f080328;
        public static final int rb_app_update_processdialog_msg = 0x7f080329;
        public static final int rb_app_update_processdialog_title = 0x7f08032a;
        public static final int rb_app_update_sure = 0x7f08032b;
        public static final int rb_app_update_to_app_store = 0x7f08032c;
        public static final int rb_app_update_updateVersion = 0x7f08032d;
        public static final int rb_app_update_update_description = 0x7f08032e;
        public static final int rb_app_update_update_tip = 0x7f08032f;
        public static final int rb_app_update_updating = 0x7f080330;
        public static final int rb_app_update_upgrade = 0x7f080331;
        public static final int rb_app_update_version = 0x7f080332;
    }
    public static final class style {
        public static final int rb_app_update_AppTheme = 0x7f0a01c6;
        public static final int rb_app_update_DialogTheme = 0x7f0a01c7;
        public static final int rb_app_update_MyDialog = 0x7f0a01c8;
        public static final int rb_app_update_MyTextViewStyle = 0x7f0a01c9;
        public static final int rb_app_update_dralatro_update_Line2 = 0x7f0a01ca;
    }
    public static final class layout {
        public static final int rb_app_update_update = 0x7f0300a4;
        public static final int rb_app_update_update_dialog_view = 0x7f0300a5;
        public static final int rb_app_update_updating_dialog_view = 0x7f0300a6;
    }
    public static final class dimen {
        public static final int rb_app_update_activity_horizontal_margin = 0x7f090119;
        public static final int rb_app_update_activity_vertical_margin = 0x7f09011a;
        public static final int rb_app_update_app_name_height = 0x7f090019;
        public static final int rb_app_update_app_name_size = 0x7f09001a;
        public static final int rb_app_update_app_version_size = 0x7f09001b;
        public static final int rb_app_update_appupdate_dialog_port_width = 0x7f09001c;
        public static final int rb_app_update_appupdate_dialog_width = 0x7f09001d;
        public static final int rb_app_update_btn_padding_left = 0x7f09001e;
        public static final int rb_app_update_btn_padding_up = 0x7f09001f;
        public static final int rb_app_update_detail_size = 0x7f090020;
        public static final int rb_app_update_dialog_button_text_size = 0x7f09011b;
        public static final int rb_app_update_dialog_padding = 0x7f09011c;
        public static final int rb_app_update_dialog_text_size = 0x7f09011d;
        public static final int rb_app_update_explain_txt_size = 0x7f090021;
        public static final int rb_app_update_icon_width = 0x7f090022;
        public static final int rb_app_update_land_update_left = 0x7f090023;
        public static final int rb_app_update_land_update_up = 0x7f090024;
        public static final int rb_app_update_land_updating_left = 0x7f090025;
        public static final int rb_app_update_land_updating_up = 0x7f090026;
        public static final int rb_app_update_port_update_left = 0x7f090027;
        public static final int rb_app_update_port_update_up = 0x7f090028;
        public static final int rb_app_update_port_updating_left = 0x7f090029;
        public static final int rb_app_update_port_updating_up = 0x7f09002a;
        public static final int rb_app_update_scroll_update_detail_height = 0x7f09002b;
        public static final int rb_app_update_updating_app_name_size = 0x7f09002c;
        public static final int rb_app_update_updating_app_version_size = 0x7f09002d;
        public static final int rb_app_update_updating_txt_size = 0x7f09002e;
        public static final int rb_app_update_version_name_txt_height = 0x7f09002f;
    }
}
