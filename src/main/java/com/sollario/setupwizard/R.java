package com.sollario.setupwizard;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int divider_color=0x7f050001;
        public static final int light_gray=0x7f050003;
        public static final int orange=0x7f050004;
        public static final int parnet_apps_area_bg_color=0x7f050005;
        public static final int parnet_apps_area_color=0x7f050006;
        public static final int title_color=0x7f050000;
        public static final int white=0x7f050002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
        public static final int datetime_margin_bottom=0x7f060004;
        public static final int datetime_margin_top=0x7f060003;
        public static final int screen_margin_bottom=0x7f060006;
        public static final int screen_margin_sides=0x7f060002;
        public static final int screen_margin_top=0x7f060005;
    }
    public static final class drawable {
        public static final int app_selected_bg=0x7f020000;
        public static final int btn_app_selected=0x7f020001;
        public static final int btn_app_unselected=0x7f020002;
        public static final int btn_oobe_player_normal=0x7f020003;
        public static final int btn_oobe_player_selected=0x7f020004;
        public static final int oobe_cancel=0x7f020005;
        public static final int parent_onsigntv_applogo=0x7f020006;
        public static final int parent_onsigntv_comlogo=0x7f020007;
        public static final int parent_posterdigital_applogo=0x7f020008;
        public static final int parent_posterdigital_comlogo=0x7f020009;
        public static final int parent_posterdigital_comlogo_desc=0x7f02000a;
        public static final int parent_posterdigital_settinglogo=0x7f02000b;
        public static final int parent_rapidsignage_applogo=0x7f02000c;
        public static final int parent_rapidsignage_comlogo=0x7f02000d;
        public static final int parent_rapidsignage_comlogo_desc=0x7f02000e;
        public static final int parent_sharingcloud_applogo=0x7f02000f;
        public static final int parent_sharingcloud_comlogo=0x7f020010;
        public static final int parent_stino_applogo=0x7f020011;
        public static final int parent_stino_comlogo=0x7f020012;
        public static final int parent_stino_comlogo_desc=0x7f020013;
        public static final int qbic_oobe_player_settings_bg=0x7f020014;
    }
    public static final class id {
        public static final int ap_desc=0x7f090003;
        public static final int ap_icon=0x7f090002;
        public static final int ap_icon_bg=0x7f090001;
        public static final int bottom_divider=0x7f090008;
        public static final int layout_root=0x7f090004;
        public static final int listText=0x7f09001a;
        public static final int mainText=0x7f090007;
        public static final int middle_area=0x7f090010;
        public static final int next_button=0x7f090009;
        public static final int parnet_1=0x7f09000c;
        public static final int parnet_2=0x7f090011;
        public static final int parnet_3=0x7f09000d;
        public static final int parnet_4=0x7f090012;
        public static final int parnet_5=0x7f09000e;
        public static final int parnet_6=0x7f090013;
        public static final int parnet_7=0x7f09000f;
        public static final int parnet_8=0x7f090014;
        public static final int parnet_apps_area=0x7f090016;
        public static final int parnet_apps_area_bg=0x7f090015;
        public static final int parnet_apps_list=0x7f090019;
        public static final int parnet_company_desp=0x7f090018;
        public static final int parnet_company_logo=0x7f090017;
        public static final int root=0x7f090000;
        public static final int rootview=0x7f09000a;
        public static final int title=0x7f090005;
        public static final int top_divider=0x7f090006;
        public static final int tv_next=0x7f09000b;
    }
    public static final class layout {
        public static final int activity_web=0x7f030000;
        public static final int app_list=0x7f030001;
        public static final int language=0x7f030002;
        public static final int locale_settings_setupwizard=0x7f030003;
        public static final int player_settings_setupwizard=0x7f030004;
        public static final int row_layout=0x7f030005;
    }
    public static final class string {
        public static final int oobe_clear_partner_as_default_player=0x7f070006;
        public static final int oobe_locale=0x7f070003;
        public static final int oobe_next=0x7f070001;
        public static final int oobe_next_right=0x7f070002;
        public static final int oobe_please_wait=0x7f070004;
        public static final int oobe_set_partner_as_default_player=0x7f070005;
        public static final int oobe_skip=0x7f070000;
    }
    public static final class style {
        public static final int TextAppearance=0x7f080000;
        public static final int TextAppearance_info_label=0x7f080001;
        public static final int imagebutton=0x7f080004;
        public static final int listview=0x7f080003;
        public static final int selectedappbutton=0x7f080007;
        public static final int setup_wizard_button=0x7f080002;
        public static final int textview=0x7f080005;
        public static final int unselectedappbutton=0x7f080006;
    }
    public static final class array {
        public static final int Parnet=0x7f040000;
    }
}
