package com.lantatix.browser;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int menu_down=0x7f040002;
        public static final int menu_up=0x7f040003;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int add_label_n=0x7f020000;
        public static final int add_label_s=0x7f020001;
        public static final int address_input_bg=0x7f020002;
        public static final int address_progress=0x7f020003;
        public static final int apk=0x7f020004;
        public static final int arrow=0x7f020005;
        public static final int back_nd=0x7f020006;
        public static final int back_ne=0x7f020007;
        public static final int back_s=0x7f020008;
        public static final int btn=0x7f020009;
        public static final int btn_bg_n=0x7f02000a;
        public static final int btn_bg_s=0x7f02000b;
        public static final int cb_n=0x7f02000c;
        public static final int cb_s=0x7f02000d;
        public static final int chgprivatecode=0x7f02000e;
        public static final int default_icon=0x7f02000f;
        public static final int del_n=0x7f020010;
        public static final int del_s=0x7f020011;
        public static final int del_win_n=0x7f020012;
        public static final int del_win_s=0x7f020013;
        public static final int download_n=0x7f020014;
        public static final int download_s=0x7f020015;
        public static final int edit_label_n=0x7f020016;
        public static final int edit_label_s=0x7f020017;
        public static final int enter=0x7f020018;
        public static final int exit_n=0x7f020019;
        public static final int exit_s=0x7f02001a;
        public static final int feed_back=0x7f02001b;
        public static final int forward_nd=0x7f02001c;
        public static final int forward_ne=0x7f02001d;
        public static final int forward_s=0x7f02001e;
        public static final int home_icon=0x7f02001f;
        public static final int home_nd=0x7f020020;
        public static final int home_ne=0x7f020021;
        public static final int home_s=0x7f020022;
        public static final int hos_n=0x7f020023;
        public static final int hos_s=0x7f020024;
        public static final int ic_launcher=0x7f020025;
        public static final int item_bg=0x7f020026;
        public static final int item_divide=0x7f020027;
        public static final int label_n=0x7f020028;
        public static final int label_nd=0x7f020029;
        public static final int label_s=0x7f02002a;
        public static final int manage_n=0x7f02002b;
        public static final int manage_s=0x7f02002c;
        public static final int menu_bg=0x7f02002d;
        public static final int menu_ne=0x7f02002e;
        public static final int menu_s=0x7f02002f;
        public static final int music=0x7f020030;
        public static final int neww_ne=0x7f020031;
        public static final int neww_s=0x7f020032;
        public static final int otw_n=0x7f020033;
        public static final int otw_s=0x7f020034;
        public static final int picture=0x7f020035;
        public static final int privated=0x7f020036;
        public static final int privatemode=0x7f020037;
        public static final int progress_bg=0x7f020038;
        public static final int qeek_logo=0x7f020039;
        public static final int refresh=0x7f02003a;
        public static final int refresh_n=0x7f02003b;
        public static final int refresh_nd=0x7f02003c;
        public static final int refresh_s=0x7f02003d;
        public static final int search_n=0x7f02003e;
        public static final int search_s=0x7f02003f;
        public static final int sel_all_n=0x7f020040;
        public static final int sel_all_s=0x7f020041;
        public static final int send_n=0x7f020042;
        public static final int send_s=0x7f020043;
        public static final int send_success=0x7f020044;
        public static final int sending=0x7f020045;
        public static final int set_about=0x7f020046;
        public static final int set_clean=0x7f020047;
        public static final int set_n=0x7f020048;
        public static final int set_pic=0x7f020049;
        public static final int set_plus=0x7f02004a;
        public static final int set_s=0x7f02004b;
        public static final int set_trace=0x7f02004c;
        public static final int share_n=0x7f02004d;
        public static final int share_s=0x7f02004e;
        public static final int t_open_n=0x7f02004f;
        public static final int t_open_s=0x7f020050;
        public static final int t_refresh_n=0x7f020051;
        public static final int t_refresh_s=0x7f020052;
        public static final int t_search_n=0x7f020053;
        public static final int t_search_s=0x7f020054;
        public static final int t_stop_n=0x7f020055;
        public static final int t_stop_s=0x7f020056;
        public static final int tab_hos_s=0x7f020057;
        public static final int tab_label_s=0x7f020058;
        public static final int tback_n=0x7f020059;
        public static final int tback_s=0x7f02005a;
        public static final int text=0x7f02005b;
        public static final int title_bg=0x7f02005c;
        public static final int unknown=0x7f02005d;
        public static final int video=0x7f02005e;
    }
    public static final class id {
        public static final int action_settings=0x7f090005;
        public static final int icon=0x7f090000;
        public static final int pb=0x7f090001;
        public static final int tv_name=0x7f090003;
        public static final int tv_precent=0x7f090004;
        public static final int tv_size=0x7f090002;
    }
    public static final class layout {
        public static final int progress_view=0x7f030000;
        public static final int progress_view_2=0x7f030001;
        public static final int simple_dropdown_item_1line=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
    }
    public static final class style {
        public static final int AnimationPreview=0x7f050004;
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
        public static final int Dialog_NoTitle=0x7f050003;
        public static final int NormalDialogStyle=0x7f050002;
    }
}
