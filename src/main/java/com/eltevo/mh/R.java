package com.eltevo.mh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        /** drag sort listview
         */
        public static final int click_remove_id=0x7f010010;
        public static final int collapsed_height=0x7f010000;
        public static final int drag_enabled=0x7f01000a;
        public static final int drag_handle_id=0x7f01000e;
        public static final int drag_scroll_start=0x7f010001;
        public static final int drag_start_mode=0x7f01000d;
        public static final int drop_animation_duration=0x7f010009;
        public static final int fling_handle_id=0x7f01000f;
        public static final int float_alpha=0x7f010006;
        public static final int float_background_color=0x7f010003;
        public static final int max_drag_scroll_speed=0x7f010002;
        public static final int remove_animation_duration=0x7f010008;
        public static final int remove_enabled=0x7f01000c;
        public static final int remove_mode=0x7f010004;
        public static final int slide_shuffle_speed=0x7f010007;
        public static final int sort_enabled=0x7f01000b;
        public static final int track_drag_sort=0x7f010005;
        public static final int use_default_controller=0x7f010011;
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int better_blue=0x7f04001b;
        public static final int better_blue1=0x7f04001c;
        public static final int better_blue2=0x7f04001d;
        public static final int better_blue3=0x7f04001e;
        public static final int blue=0x7f040019;
        public static final int main_item_select_color=0x7f04001a;
        public static final int ccc=0x7f040003;
        public static final int color12=0x7f040011;
        public static final int color13=0x7f040012;
        public static final int color14=0x7f040013;
        public static final int color15=0x7f040014;
        public static final int color16=0x7f040015;
        public static final int color_333=0x7f040023;
        public static final int ddd=0x7f040016;
        public static final int gray=0x7f040017;
        public static final int gray1=0x7f040018;
        public static final int hudong=0x7f040010;
        public static final int item_line=0x7f04002c;
        public static final int item_line_shadow=0x7f04002d;
        public static final int item_selected=0x7f04002f;
        public static final int jiaotong=0x7f040007;
        public static final int jiaoyu=0x7f04000e;
        public static final int jiuye=0x7f04000c;
        public static final int left_list_bg=0x7f04002e;
        public static final int minzheng=0x7f040009;
        public static final int nongye=0x7f04000f;
        public static final int red=0x7f040002;
        public static final int selecleft=0x7f040004;
        public static final int selectright=0x7f040005;
        public static final int sp_line=0x7f04002b;
        public static final int tiyu=0x7f040008;
        public static final int transparent=0x7f040020;
        public static final int transparent_white=0x7f040031;
        public static final int viewfinder_frame=0x7f040046;
        public static final int viewfinder_laser=0x7f040047;
        public static final int viewfinder_mask=0x7f040048;
        public static final int wenhua=0x7f04000b;
        public static final int white=0x7f040000;
        public static final int white_gray=0x7f04001f;
        public static final int wujia=0x7f04000d;
        public static final int yiliao=0x7f04000a;
        public static final int zhengce=0x7f040006;
        public static final int btn_normal_begin=0x7f040025;
        public static final int btn_normal_end=0x7f040026;
        public static final int btn_press_begin=0x7f040027;
        public static final int btn_press_end=0x7f040028;
        public static final int cacheColorHint=0x7f040024;
        public static final int contents_text=0x7f040032;
        public static final int darkgray=0x7f040021;
        public static final int encode_view=0x7f040033;
        public static final int f8f8f8=0x7f040022;
        public static final int select_group_check=0x7f040029;
        public static final int select_group_un_check=0x7f04002a;
        public static final int help_button_view=0x7f040034;
        public static final int help_view=0x7f040035;
        public static final int possible_result_points=0x7f040036;
        public static final int result_image_border=0x7f040037;
        public static final int result_minor_text=0x7f040038;
        public static final int result_points=0x7f040039;
        public static final int result_text=0x7f04003a;
        public static final int result_view=0x7f04003b;
        public static final int sbc_header_text=0x7f04003c;
        public static final int sbc_header_view=0x7f04003d;
        public static final int sbc_layout_view=0x7f04003f;
        public static final int sbc_list_item=0x7f04003e;
        public static final int sbc_page_number_text=0x7f040040;
        public static final int sbc_snippet_text=0x7f040041;
        public static final int share_text=0x7f040042;
        public static final int share_view=0x7f040043;
        public static final int smartbox_phone_itemLine=0x7f040030;
        public static final int status_text=0x7f040045;
        public static final int status_view=0x7f040044;
        public static final int keywork_line=0x7f04004b;
        public static final int keywork_line1=0x7f04004a;
        public static final int keywork_line2=0x7f04004c;
        public static final int keywork_list_bg=0x7f040050;
        public static final int keywork_month_item=0x7f040051;
        public static final int keywork_title=0x7f04004f;
        public static final int keywork_white=0x7f04004e;
        public static final int keywork_white1=0x7f04004d;
        public static final int list_load_view=0x7f040049;
    }
    public static final class dimen {
        public static final int item_height=0x7f050000;
        public static final int section_div_height=0x7f050001;
    }
    public static final class drawable {
        public static final int a0=0x7f020000;
        public static final int a1=0x7f020001;
        public static final int a10=0x7f020002;
        public static final int a11=0x7f020003;
        public static final int a12=0x7f020004;
        public static final int a13=0x7f020005;
        public static final int a14=0x7f020006;
        public static final int a15=0x7f020007;
        public static final int a16=0x7f020008;
        public static final int a17=0x7f020009;
        public static final int a18=0x7f02000a;
        public static final int a19=0x7f02000b;
        public static final int a2=0x7f02000c;
        public static final int a20=0x7f02000d;
        public static final int a21=0x7f02000e;
        public static final int a22=0x7f02000f;
        public static final int a23=0x7f020010;
        public static final int a24=0x7f020011;
        public static final int a25=0x7f020012;
        public static final int a26=0x7f020013;
        public static final int a27=0x7f020014;
        public static final int a28=0x7f020015;
        public static final int a29=0x7f020016;
        public static final int a3=0x7f020017;
        public static final int a30=0x7f020018;
        public static final int a31=0x7f020019;
        public static final int a4=0x7f02001a;
        public static final int a5=0x7f02001b;
        public static final int a6=0x7f02001c;
        public static final int a7=0x7f02001d;
        public static final int a8=0x7f02001e;
        public static final int a9=0x7f02001f;
        public static final int app_icon=0x7f020020;
        public static final int arrow_left=0x7f020021;
        public static final int bg_01=0x7f020025;
        public static final int bg_02=0x7f020026;
        public static final int btn_back_nor=0x7f020029;
        public static final int cancel=0x7f02002b;
        public static final int dot_nav_hover=0x7f02002d;
        public static final int dot_nav_nor=0x7f02002e;
        public static final int dot_news_hover=0x7f02002f;
        public static final int dot_news_nor=0x7f020030;
        public static final int down=0x7f020031;
        public static final int drag=0x7f020032;
        public static final int edittext_back=0x7f020033;
        public static final int gray_point=0x7f020034;
        public static final int ic_empty=0x7f020035;
        public static final int ic_error=0x7f020036;
        public static final int ic_launcher=0x7f020037;
        public static final int ic_pulltorefresh_arrow=0x7f020038;
        public static final int ic_pulltorefresh_arrow_up=0x7f020039;
        public static final int icon_hudong=0x7f02003a;
        public static final int icon_jiaotong=0x7f02003b;
        public static final int icon_jiaoyu=0x7f02003c;
        public static final int icon_jiuye=0x7f02003d;
        public static final int icon_minzheng=0x7f02003e;
        public static final int icon_news=0x7f02003f;
        public static final int icon_nongye=0x7f020040;
        public static final int icon_search=0x7f020041;
        public static final int icon_setting=0x7f020042;
        public static final int icon_setting_1=0x7f020043;
        public static final int icon_setting_2=0x7f020044;
        public static final int icon_setting_3=0x7f020045;
        public static final int icon_setting_4=0x7f020046;
        public static final int icon_setting_5=0x7f020047;
        public static final int icon_setting_6=0x7f020048;
        public static final int icon_tiyu=0x7f020049;
        public static final int icon_wenhua=0x7f02004a;
        public static final int icon_wujia=0x7f02004b;
        public static final int icon_yiliao=0x7f02004c;
        public static final int icon_zhence=0x7f02004d;
        public static final int img_cancel=0x7f02004e;
        public static final int img_touch_bg=0x7f02004f;
        public static final int list_bg=0x7f020050;
        public static final int loading_spinner1=0x7f020051;
        public static final int menu_bg_repeat=0x7f02005c;
        public static final int menu_version_new=0x7f02005d;
        public static final int move_icon=0x7f02005f;
        public static final int myhm=0x7f020060;
        public static final int pin=0x7f020061;
        public static final int point_selector=0x7f020062;
        public static final int progressbar=0x7f020063;
        /** 二维码
         */
        public static final int qr_code=0x7f020064;
        public static final int scan_icon=0x7f020065;
        public static final int selector_white=0x7f020066;
        public static final int share_tb_back=0x7f020067;
        public static final int share_vp_back=0x7f020068;
        public static final int start_bg=0x7f02006d;
        public static final int suggest_edit_text=0x7f02006e;
        public static final int title_back=0x7f02006f;
        public static final int title_shadow=0x7f020070;
        public static final int weather_s_a0=0x7f020071;
        public static final int white_point=0x7f020072;
        public static final int auth_follow_cb_chd=0x7f020022;
        public static final int auth_follow_cb_unc=0x7f020023;
        public static final int auth_title_back=0x7f020024;
        public static final int bg_icon=0x7f020027;
        public static final int btn=0x7f020028;
        public static final int btn_cancel_back=0x7f02002a;
        public static final int delete_icon=0x7f02002c;
        public static final int logo_icon=0x7f020056;
        public static final int logo_qq=0x7f020057;
        public static final int logo_sinaweibo=0x7f020058;
        public static final int logo_tencentweibo=0x7f020059;
        public static final int logo_wechat=0x7f02005a;
        public static final int logo_wechatmoments=0x7f02005b;
        public static final int mobile_pic=0x7f02005e;
        public static final int ssdk_auth_title_back=0x7f020069;
        public static final int ssdk_back_arr=0x7f02006a;
        public static final int ssdk_logo=0x7f02006b;
        public static final int ssdk_title_div=0x7f02006c;
        public static final int logo=0x7f020055;
        public static final int login_btn_bg=0x7f020052;
        public static final int login_btn_bg_n=0x7f020053;
        public static final int login_btn_bg_p=0x7f020054;
    }
    public static final class id {
        public static final int about_app_info=0x7f06000b;
        public static final int about_back=0x7f060008;
        public static final int about_check_btn=0x7f06000a;
        public static final int about_share_btn=0x7f060009;
        public static final int base_iv_back=0x7f06000f;
        public static final int base_iv_logo=0x7f060011;
        public static final int base_iv_setting=0x7f060013;
        public static final int base_ll_content=0x7f060014;
        public static final int base_ll_temperature=0x7f060010;
        public static final int base_rl_title=0x7f06000e;
        public static final int base_slide_menu=0x7f060015;
        public static final int base_tv_title=0x7f060012;
        /** drag_sort_listview
         */
        public static final int clickRemove=0x7f060000;
        public static final int click_remove=0x7f060006;
        public static final int delete=0x7f060049;
        public static final int drag_handle=0x7f060005;
        public static final int edit_menu_add_listview=0x7f060016;
        public static final int edit_menu_iv_back=0x7f060017;
        public static final int edit_menu_tv_add=0x7f060018;
        public static final int email_text_total=0x7f06004d;
        public static final int flingRemove=0x7f060001;
        public static final int home_adv_ponit=0x7f060034;
        public static final int im_logo=0x7f060019;
        public static final int imageNo=0x7f06003e;
        public static final int list_item_im_logo1=0x7f06001c;
        public static final int list_item_im_logo2=0x7f060020;
        public static final int list_item_im_logo3=0x7f060024;
        public static final int list_item_im_logo4=0x7f060028;
        public static final int list_item_im_new1=0x7f06001e;
        public static final int list_item_im_new2=0x7f060022;
        public static final int list_item_im_new3=0x7f060026;
        public static final int list_item_im_new4=0x7f06002a;
        public static final int list_item_linearlayout1=0x7f06001b;
        public static final int list_item_linearlayout2=0x7f06001f;
        public static final int list_item_linearlayout3=0x7f060023;
        public static final int list_item_linearlayout4=0x7f060027;
        public static final int list_item_tv_name1=0x7f06001d;
        public static final int list_item_tv_name2=0x7f060021;
        public static final int list_item_tv_name3=0x7f060025;
        public static final int list_item_tv_name4=0x7f060029;
        public static final int listview=0x7f060035;
        public static final int main_iv_search=0x7f06002e;
        public static final int main_iv_setting=0x7f06002f;
        public static final int main_layout_weather_iv=0x7f06002c;
        public static final int main_layout_weather_tv=0x7f06002d;
        public static final int main_pull_refresh_view=0x7f060030;
        /** 右侧菜单
         */
        public static final int menu_right_ll_about=0x7f06003a;
        public static final int menu_right_ll_book=0x7f060038;
        public static final int menu_right_ll_exit=0x7f06003d;
        public static final int menu_right_ll_feedback=0x7f060039;
        public static final int menu_right_ll_mobile_office=0x7f06003b;
        public static final int menu_right_ll_user=0x7f060036;
        public static final int menu_right_tv_mobile_office=0x7f06003c;
        public static final int menu_right_tv_user=0x7f060037;
        public static final int onDown=0x7f060002;
        public static final int onLongPress=0x7f060004;
        public static final int onMove=0x7f060003;
        public static final int pager=0x7f060032;
        public static final int progressBar1=0x7f06000d;
        public static final int pull_to_load_image=0x7f060044;
        public static final int pull_to_load_progress=0x7f060042;
        public static final int pull_to_load_text=0x7f060043;
        public static final int pull_to_refresh_header=0x7f060041;
        public static final int pull_to_refresh_image=0x7f060047;
        public static final int pull_to_refresh_progress=0x7f060045;
        public static final int pull_to_refresh_text=0x7f060046;
        public static final int pull_to_refresh_updated_at=0x7f060048;
        public static final int rela_title=0x7f06002b;
        public static final int rela_tupian=0x7f060050;
        public static final int relative=0x7f060031;
        public static final int sort_name_textview=0x7f06004a;
        public static final int suggestion_btn_send=0x7f06004f;
        /** 意见反馈笔记及联系方式
         */
        public static final int suggestion_edt_email_sugestion=0x7f06004e;
        public static final int suggestion_edt_sugestion=0x7f06004c;
        public static final int textNo=0x7f060040;
        public static final int textView1=0x7f06000c;
        public static final int text_total=0x7f06004b;
        public static final int title=0x7f060007;
        public static final int titleNo=0x7f06003f;
        public static final int tv_name=0x7f06001a;
        public static final int viewGroup=0x7f060033;
        public static final int viewpager_item_tupian=0x7f060051;
        public static final int viewpager_item_tv_title=0x7f060053;
        public static final int viewpager_news_item_ll=0x7f060052;
        public static final int webview_ll=0x7f060054;
        public static final int webview_pb=0x7f060056;
        public static final int webview_wv=0x7f060055;
        public static final int webivew=0x7f060057;
    }
    public static final class layout {
        public static final int about_layout=0x7f030000;
        public static final int app_update_notification=0x7f030001;
        public static final int base_layout=0x7f030002;
        public static final int base_scrollmenu=0x7f030003;
        public static final int edit_menu_add_lv=0x7f030004;
        /** *********edit_menu*********
         */
        public static final int edit_menu_layout=0x7f030005;
        public static final int gridview_item=0x7f030006;
        public static final int list_item=0x7f030007;
        public static final int main_layout=0x7f030008;
        /** *********menu_right*********
         */
        public static final int menu_right=0x7f030009;
        public static final int notification_view=0x7f03000a;
        public static final int refresh_footer=0x7f03000b;
        public static final int refresh_header=0x7f03000c;
        public static final int sort_list_item=0x7f03000d;
        public static final int sort_lv_footer_item=0x7f03000e;
        public static final int suggestion=0x7f03000f;
        public static final int two_dimen_code_layout=0x7f030010;
        public static final int viewpager_item1=0x7f030011;
        public static final int webview=0x7f030012;
        public static final int webview_two=0x7f030013;
    }
    public static final class string {
        public static final int app_name=0x7f07002e;
        public static final int cancel=0x7f070000;
        public static final int douban=0x7f070021;
        public static final int dropbox=0x7f07002b;
        public static final int email=0x7f07001c;
        public static final int evernote=0x7f070023;
        public static final int facebook=0x7f070018;
        public static final int finish=0x7f070001;
        public static final int flickr=0x7f070029;
        public static final int foursquare=0x7f070026;
        public static final int google_plus_client_inavailable=0x7f07000f;
        public static final int googleplus=0x7f070025;
        public static final int instagram=0x7f07002d;
        public static final int instagram_client_inavailable=0x7f070012;
        public static final int kaixin=0x7f07001b;
        public static final int linkedin=0x7f070024;
        public static final int list_friends=0x7f070009;
        public static final int multi_share=0x7f070005;
        public static final int neteasemicroblog=0x7f070020;
        public static final int pinterest=0x7f070028;
        public static final int pinterest_client_inavailable=0x7f070011;
        /** refresh library 
         */
        public static final int pull_to_refresh_footer_pull_label=0x7f070033;
        public static final int pull_to_refresh_footer_refreshing_label=0x7f070034;
        public static final int pull_to_refresh_footer_release_label=0x7f070032;
        public static final int pull_to_refresh_pull_label=0x7f07002f;
        public static final int pull_to_refresh_refreshing_label=0x7f070031;
        public static final int pull_to_refresh_release_label=0x7f070030;
        public static final int qq=0x7f070027;
        public static final int qq_client_inavailable=0x7f070010;
        public static final int qzone=0x7f070015;
        public static final int renren=0x7f07001a;
        public static final int select_one_plat_at_least=0x7f070008;
        public static final int share=0x7f070004;
        public static final int share_canceled=0x7f070007;
        public static final int share_completed=0x7f070006;
        public static final int share_failed=0x7f07000a;
        public static final int share_to=0x7f070003;
        public static final int sharing=0x7f070002;
        public static final int shortmessage=0x7f07001d;
        public static final int sinaweibo=0x7f070013;
        public static final int sohumicroblog=0x7f07001e;
        public static final int sohusuishenkan=0x7f07001f;
        public static final int tencentweibo=0x7f070014;
        public static final int tumblr=0x7f07002a;
        public static final int twitter=0x7f070019;
        public static final int vkontakte=0x7f07002c;
        public static final int website=0x7f07000c;
        public static final int wechat=0x7f070016;
        public static final int wechat_client_inavailable=0x7f07000e;
        public static final int wechatmoments=0x7f070017;
        public static final int weibo_oauth_regiseter=0x7f07000b;
        public static final int weibo_upload_content=0x7f07000d;
        public static final int youdao=0x7f070022;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int main_activity=0x7f080002;
    }
    public static final class styleable {
        /** drag sort listview attrs
         */
        public static final int[] DragSortListView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011
        };
        public static final int DragSortListView_click_remove_id = 16;
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_enabled = 10;
        public static final int DragSortListView_drag_handle_id = 14;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_drag_start_mode = 13;
        public static final int DragSortListView_drop_animation_duration = 9;
        public static final int DragSortListView_fling_handle_id = 15;
        public static final int DragSortListView_float_alpha = 6;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_remove_animation_duration = 8;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_slide_shuffle_speed = 7;
        public static final int DragSortListView_sort_enabled = 11;
        public static final int DragSortListView_track_drag_sort = 5;
        public static final int DragSortListView_use_default_controller = 17;
    }
}
