package jp.co.vellato.android.extension.sns.facebook;

public final class R {
    public static final class anim {
        public static final int disappear = 0x7f040000;
        public static final int fragment_slide_left_enter = 0x7f040001;
        public static final int fragment_slide_left_exit = 0x7f040002;
        public static final int fragment_slide_right_enter = 0x7f040003;
        public static final int fragment_slide_right_exit = 0x7f040004;
        public static final int grow_from_bottom = 0x7f040005;
        public static final int grow_from_bottomleft_to_topright = 0x7f040006;
        public static final int grow_from_bottomright_to_topleft = 0x7f040007;
        public static final int grow_from_top = 0x7f040008;
        public static final int grow_from_topleft_to_bottomright = 0x7f040009;
        public static final int grow_from_topright_to_bottomleft = 0x7f04000a;
        public static final int pump_bottom = 0x7f04000b;
        public static final int pump_top = 0x7f04000c;
        public static final int rail = 0x7f04000d;
        public static final int shrink_from_bottom = 0x7f04000e;
        public static final int shrink_from_bottomleft_to_topright = 0x7f04000f;
        public static final int shrink_from_bottomright_to_topleft = 0x7f040010;
        public static final int shrink_from_top = 0x7f040011;
        public static final int shrink_from_topleft_to_bottomright = 0x7f040012;
        public static final int shrink_from_topright_to_bottomleft = 0x7f040013;
    }
    public static final class array {
        public static final int theme = 0x7f090000;
    }
    public static final class attr {
        public static final int ptrAdapterViewBackground = 0x7f010000;
        public static final int ptrHeaderBackground = 0x7f010001;
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        public static final int ptrHeaderTextColor = 0x7f010002;
        public static final int ptrMode = 0x7f010004;
    }
    public static final class color {
        public static final int voisnap_background = 0x7f080000;
        public static final int voisnap_bg_listview_row_right = 0x7f080001;
        public static final int voisnap_navi_btn_text = 0x7f080003;
        public static final int voisnap_text = 0x7f080002;
    }
    public static final class drawable {
        public static final int action_item_btn = 0x7f020000;
        public static final int action_item_selected = 0x7f020001;
        public static final int arrow_down = 0x7f020002;
        public static final int arrow_up = 0x7f020003;
        public static final int bg003_above = 0x7f020004;
        public static final int bg003_below = 0x7f020005;
        public static final int bg_num = 0x7f020006;
        public static final int btn_send_disabled = 0x7f020007;
        public static final int btn_send_normal = 0x7f020008;
        public static final int btn_send_pressed = 0x7f020009;
        public static final int captionbar = 0x7f02000a;
        public static final int clock = 0x7f02000b;
        public static final int close = 0x7f02000c;
        public static final int custom_progressbar = 0x7f02000d;
        public static final int cute_off = 0x7f02000e;
        public static final int cute_on = 0x7f02000f;
        public static final int default_icon = 0x7f020010;
        public static final int facebook_icon = 0x7f020011;
        public static final int funny_off = 0x7f020012;
        public static final int funny_on = 0x7f020013;
        public static final int happy_off = 0x7f020014;
        public static final int happy_on = 0x7f020015;
        public static final int healing_off = 0x7f020016;
        public static final int healing_on = 0x7f020017;
        public static final int ic_launcher = 0x7f020018;
        public static final int icon_facebook_selected = 0x7f020019;
        public static final int icon_facebook_unselected = 0x7f02001a;
        public static final int icon_failure = 0x7f02001b;
        public static final int icon_twitter_selected = 0x7f02001c;
        public static final int icon_twitter_unselected = 0x7f02001d;
        public static final int image_shutter = 0x7f02001e;
        public static final int minenia_dj_logo = 0x7f02001f;
        public static final int listview_row_bg_normal = 0x7f020020;
        public static final int listview_row_bg_pressed = 0x7f020021;
        public static final int navi_baloon = 0x7f020022;
        public static final int navi_bg = 0x7f020023;
        public static final int navi_bg_above = 0x7f020024;
        public static final int navi_bg_below = 0x7f020025;
        public static final int navi_commentlist_disabled = 0x7f020026;
        public static final int navi_commentlist_normal = 0x7f020027;
        public static final int navi_commentlist_pressed = 0x7f020028;
        public static final int navi_general_normal = 0x7f020029;
        public static final int navi_general_pressed = 0x7f02002a;
        public static final int navi_segment_hot = 0x7f02002b;
        public static final int navi_segment_new = 0x7f02002c;
        public static final int navi_sutekilist_disabled = 0x7f02002d;
        public static final int navi_sutekilist_normal = 0x7f02002e;
        public static final int navi_sutekilist_pressed = 0x7f02002f;
        public static final int panel_above = 0x7f020030;
        public static final int panel_below = 0x7f020031;
        public static final int photo_frame = 0x7f020032;
        public static final int play_normal = 0x7f020033;
        public static final int play_pressed = 0x7f020034;
        public static final int popup = 0x7f020035;
        public static final int private_off = 0x7f020036;
        public static final int private_on = 0x7f020037;
        public static final int progress_back = 0x7f020038;
        public static final int progress_primary = 0x7f020039;
        public static final int progress_secondary = 0x7f02003a;
        public static final int pulltorefresh_down_arrow = 0x7f02003b;
        public static final int pulltorefresh_up_arrow = 0x7f02003c;
        public static final int quickcontact_arrow_down = 0x7f02003d;
        public static final int quickcontact_arrow_up = 0x7f02003e;
        public static final int quickcontact_bottom_frame = 0x7f02003f;
        public static final int quickcontact_disambig_bottom_bg = 0x7f020040;
        public static final int quickcontact_disambig_divider = 0x7f020041;
        public static final int quickcontact_drop_shadow = 0x7f020042;
        public static final int quickcontact_photo_frame = 0x7f020043;
        public static final int quickcontact_slider_background = 0x7f020044;
        public static final int quickcontact_slider_btn = 0x7f020045;
        public static final int quickcontact_slider_btn_normal = 0x7f020046;
        public static final int quickcontact_slider_btn_on = 0x7f020047;
        public static final int quickcontact_slider_btn_pressed = 0x7f020048;
        public static final int quickcontact_slider_btn_selected = 0x7f020049;
        public static final int quickcontact_slider_grip_left = 0x7f02004a;
        public static final int quickcontact_slider_grip_right = 0x7f02004b;
        public static final int quickcontact_top_frame = 0x7f02004c;
        public static final int selector_attractive_left_face = 0x7f02004d;
        public static final int selector_attractive_right = 0x7f02004e;
        public static final int selector_btn_bg_number = 0x7f02004f;
        public static final int selector_btn_bg_profile = 0x7f020050;
        public static final int selector_btn_bg_share = 0x7f020051;
        public static final int selector_btn_bg_timer = 0x7f020052;
        public static final int selector_btn_private = 0x7f020053;
        public static final int selector_btn_send = 0x7f020054;
        public static final int selector_comment = 0x7f020055;
        public static final int selector_facebook = 0x7f020056;
        public static final int selector_play = 0x7f020057;
        public static final int selector_row = 0x7f020058;
        public static final int selector_row_right = 0x7f020059;
        public static final int selector_tag_cute = 0x7f02005a;
        public static final int selector_tag_funny = 0x7f02005b;
        public static final int selector_tag_happy = 0x7f02005c;
        public static final int selector_tag_healing = 0x7f02005d;
        public static final int selector_tag_surprise = 0x7f02005e;
        public static final int selector_twitter = 0x7f02005f;
        public static final int setup_btn_bg_pressed = 0x7f020060;
        public static final int setup_btn_bg_selected = 0x7f020061;
        public static final int setup_btn_bg_unselected = 0x7f020062;
        public static final int setup_btn_profile_normal = 0x7f020063;
        public static final int setup_btn_profile_pressed = 0x7f020064;
        public static final int setup_btn_share_normal = 0x7f020065;
        public static final int setup_btn_share_pressed = 0x7f020066;
        public static final int setup_btn_timer_normal = 0x7f020067;
        public static final int setup_btn_timer_pressed = 0x7f020068;
        public static final int share = 0x7f020069;
        public static final int share_segment_off = 0x7f02006a;
        public static final int share_segment_on = 0x7f02006b;
        public static final int snap_btn_commentlist_normal = 0x7f02006c;
        public static final int snap_btn_commentlist_pressed = 0x7f02006d;
        public static final int snap_btn_pressed = 0x7f02006e;
        public static final int snap_btn_selected = 0x7f02006f;
        public static final int snap_btn_sutekilist_disabled = 0x7f020070;
        public static final int snap_btn_sutekilist_normal = 0x7f020071;
        public static final int snap_btn_sutekilist_pressed = 0x7f020072;
        public static final int snap_btn_unselected = 0x7f020073;
        public static final int splash = 0x7f020074;
        public static final int surprise_off = 0x7f020075;
        public static final int surprise_on = 0x7f020076;
        public static final int sym_action_add = 0x7f020077;
        public static final int sym_action_map = 0x7f020078;
        public static final int tab_closed_selected = 0x7f020079;
        public static final int tab_closed_unselected = 0x7f02007a;
        public static final int tab_cute_selected = 0x7f02007b;
        public static final int tab_cute_unselected = 0x7f02007c;
        public static final int tab_funny_selected = 0x7f02007d;
        public static final int tab_funny_unselected = 0x7f02007e;
        public static final int tab_happy_selected = 0x7f02007f;
        public static final int tab_happy_unselected = 0x7f020080;
        public static final int tab_healing_selected = 0x7f020081;
        public static final int tab_healing_unselected = 0x7f020082;
        public static final int tab_surprise_selected = 0x7f020083;
        public static final int tab_surprise_unselected = 0x7f020084;
        public static final int tool_bg_center_normal = 0x7f020085;
        public static final int tool_bg_center_pressed = 0x7f020086;
        public static final int tool_bg_pressed = 0x7f020087;
        public static final int tool_bg_selected = 0x7f020088;
        public static final int tool_bg_unselected = 0x7f020089;
        public static final int tool_icon_camera_black = 0x7f02008a;
        public static final int tool_icon_camera_red = 0x7f02008b;
        public static final int tool_icon_direction_back = 0x7f02008c;
        public static final int tool_icon_direction_front = 0x7f02008d;
        public static final int tool_icon_flash_disabled = 0x7f02008e;
        public static final int tool_icon_flash_enabled = 0x7f02008f;
        public static final int tool_icon_mypage = 0x7f020090;
        public static final int tool_icon_rec = 0x7f020091;
        public static final int tool_icon_recording1 = 0x7f020092;
        public static final int tool_icon_recording2 = 0x7f020093;
        public static final int tool_icon_setting = 0x7f020094;
        public static final int tool_icon_view = 0x7f020095;
        public static final int tool_icon_voisnap = 0x7f020096;
    }
    public static final class id {
        public static final int after_shutter_10 = 0x7f050037;
        public static final int after_shutter_20 = 0x7f050038;
        public static final int after_shutter_5 = 0x7f050036;
        public static final int arrow_down = 0x7f050057;
        public static final int arrow_up = 0x7f050056;
        public static final int bar_caption_left = 0x7f050040;
        public static final int bar_caption_right = 0x7f050041;
        public static final int before_shutter_10 = 0x7f050033;
        public static final int before_shutter_20 = 0x7f050034;
        public static final int before_shutter_30 = 0x7f050035;
        public static final int both = 0x7f050002;
        public static final int btn_favorite = 0x7f050067;
        public static final int btn_localsaved = 0x7f050066;
        public static final int btn_posted = 0x7f050065;
        public static final int btn_private_off = 0x7f05002b;
        public static final int btn_tag_cute = 0x7f050026;
        public static final int btn_tag_funny = 0x7f050027;
        public static final int btn_tag_happy = 0x7f050024;
        public static final int btn_tag_healing = 0x7f050025;
        public static final int btn_tag_surprise = 0x7f050028;
        public static final int button1 = 0x7f05001a;
        public static final int button_sendComment = 0x7f050046;
        public static final int cameraContainer = 0x7f05000b;
        public static final int cell_imageShare = 0x7f050013;
        public static final int cell_snap = 0x7f050011;
        public static final int cell_time = 0x7f050012;
        public static final int detail_buttonAttractive = 0x7f050051;
        public static final int detail_buttonAttractiveIcon = 0x7f050050;
        public static final int detail_buttonComment = 0x7f050052;
        public static final int detail_imageBtnSound = 0x7f050048;
        public static final int detail_imageProfile = 0x7f05004e;
        public static final int detail_imagedetail = 0x7f050047;
        public static final int detail_nickname = 0x7f050053;
        public static final int detail_textRecordTime = 0x7f05004c;
        public static final int detail_textTheme = 0x7f05004b;
        public static final int detail_textTitle = 0x7f050049;
        public static final int detail_textUpdatetime = 0x7f05004f;
        public static final int detail_textViewCount = 0x7f05004d;
        public static final int dummyView = 0x7f05003d;
        public static final int editText_comment = 0x7f050045;
        public static final int editText_title = 0x7f05001f;
        public static final int facebookSegment = 0x7f050039;
        public static final int footer = 0x7f05005e;
        public static final int fragmentContainer = 0x7f05000f;
        public static final int gridview = 0x7f050003;
        public static final int gridviewBottomPadding = 0x7f05003f;
        public static final int header2 = 0x7f05005c;
        public static final int icon = 0x7f050005;
        public static final int icon_facebook = 0x7f05003a;
        public static final int icon_twitter = 0x7f05003c;
        public static final int imageProfile = 0x7f050044;
        public static final int imageTrimView = 0x7f050019;
        public static final int imageView_container = 0x7f050014;
        public static final int imageView_facebook = 0x7f050029;
        public static final int imageView_logo = 0x7f05001d;
        public static final int imageView_photo = 0x7f050020;
        public static final int imageView_snap = 0x7f050015;
        public static final int imageView_snapShutter = 0x7f050016;
        public static final int imageView_sound = 0x7f050022;
        public static final int imageView_twitter = 0x7f05002a;
        public static final int image_startMessage = 0x7f05001c;
        public static final int layout_splash = 0x7f050010;
        public static final int layout_theme_view_playtime = 0x7f05004a;
        public static final int mainLayout = 0x7f05000a;
        public static final int navigationBar = 0x7f05000e;
        public static final int paddingBottom = 0x7f05000d;
        public static final int paddingTop = 0x7f05000c;
        public static final int panel_comment = 0x7f050043;
        public static final int profile_editMsg = 0x7f050009;
        public static final int profile_editNickname = 0x7f050007;
        public static final int profile_image = 0x7f050008;
        public static final int progressbarOverlayView = 0x7f050017;
        public static final int pullDownFromTop = 0x7f050000;
        public static final int pullUpFromBottom = 0x7f050001;
        public static final int pull_to_refresh_image = 0x7f05005b;
        public static final int pull_to_refresh_progress = 0x7f05005a;
        public static final int pull_to_refresh_sub_text = 0x7f050059;
        public static final int pull_to_refresh_text = 0x7f050058;
        public static final int rowList_imageProfile = 0x7f05005f;
        public static final int rowList_imageVoiceImage = 0x7f050063;
        public static final int rowList_layoutVoiceImage = 0x7f050062;
        public static final int rowList_textName = 0x7f050060;
        public static final int rowlist_textComment = 0x7f050064;
        public static final int rowlist_textDate = 0x7f050061;
        public static final int scroll = 0x7f05005d;
        public static final int scroller = 0x7f050054;
        public static final int seekBar = 0x7f050018;
        public static final int setting_btnGuide = 0x7f050030;
        public static final int setting_btnMinenia = 0x7f05002f;
        public static final int setting_btnProfile = 0x7f05002d;
        public static final int setting_btnRecommend = 0x7f050031;
        public static final int setting_btnSNS = 0x7f05002e;
        public static final int setting_btnTimer = 0x7f05002c;
        public static final int tab = 0x7f050023;
        public static final int take_picture_progressBar = 0x7f05001b;
        public static final int textView1 = 0x7f050032;
        public static final int textView_nickname = 0x7f050068;
        public static final int textView_profile_message = 0x7f050069;
        public static final int textView_recordTime = 0x7f050021;
        public static final int title = 0x7f050006;
        public static final int toolBar = 0x7f05001e;
        public static final int tracks = 0x7f050055;
        public static final int twitterSegment = 0x7f05003b;
        public static final int viewImage_gridView = 0x7f05003e;
        public static final int view_list_ListView = 0x7f050042;
        public static final int webview = 0x7f050004;
    }
    public static final class layout {
        public static final int action_item_btn = 0x7f030000;
        public static final int action_item_list = 0x7f030001;
        public static final int activity019profile = 0x7f030002;
        public static final int activity_main = 0x7f030003;
        public static final int cell_snap = 0x7f030004;
        public static final int dialog_playsnap = 0x7f030005;
        public static final int dialog_trim = 0x7f030006;
        public static final int fragment003start = 0x7f030007;
        public static final int fragment007edit = 0x7f030008;
        public static final int fragment017setup_menu = 0x7f030009;
        public static final int fragment018timer = 0x7f03000a;
        public static final int fragment020share = 0x7f03000b;
        public static final int fragment_gridview = 0x7f03000c;
        public static final int fragment_listview = 0x7f03000d;
        public static final int fragment_snap = 0x7f03000e;
        public static final int main = 0x7f03000f;
        public static final int popup = 0x7f030010;
        public static final int pull_to_refresh_header = 0x7f030011;
        public static final int quickaction = 0x7f030012;
        public static final int row004_011 = 0x7f030013;
        public static final int row005_012 = 0x7f030014;
        public static final int tabbar015_mypage = 0x7f030015;
        public static final int toolbar013_userpage = 0x7f030016;
    }
    public static final class string {
        public static final int app_name = 0x7f060007;
        public static final int error_report_choose_email_client = 0x7f060082;
        public static final int error_report_dialog_message = 0x7f06007f;
        public static final int error_report_dialog_title = 0x7f06007e;
        public static final int error_report_mail_to = 0x7f06007d;
        public static final int error_report_negative_button = 0x7f060081;
        public static final int error_report_positive_button = 0x7f060080;
        public static final int hello = 0x7f060006;
        public static final int maxlength_comment = 0x7f06007b;
        public static final int maxlength_nickname = 0x7f060079;
        public static final int maxlength_profile = 0x7f06007a;
        public static final int maxlength_voisnap_title = 0x7f06007c;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f060003;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f060005;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f060004;
        public static final int pull_to_refresh_pull_label = 0x7f060000;
        public static final int pull_to_refresh_refreshing_label = 0x7f060002;
        public static final int pull_to_refresh_release_label = 0x7f060001;
        public static final int s0101_nick_name = 0x7f060008;
        public static final int s0102_message = 0x7f060009;
        public static final int s0103_picture = 0x7f06000a;
        public static final int s0104_select_theme = 0x7f06000b;
        public static final int s0105_title = 0x7f06000c;
        public static final int s0106_photo_taken_date = 0x7f06000d;
        public static final int s0107_play_time = 0x7f06000e;
        public static final int s0108_title_hint = 0x7f06000f;
        public static final int s0109_seconds = 0x7f060010;
        public static final int s0110_select_social_media = 0x7f060011;
        public static final int s0111_select_timer = 0x7f060012;
        public static final int s0112_before_shutter = 0x7f060013;
        public static final int s0113_after_shutter = 0x7f060014;
        public static final int s0114_select_social_media2 = 0x7f060015;
        public static final int s0115_facebook = 0x7f060016;
        public static final int s0116_twitter = 0x7f060017;
        public static final int s0117_10sec = 0x7f060018;
        public static final int s0118_20sec = 0x7f060019;
        public static final int s0119_30sec = 0x7f06001a;
        public static final int s0120_5sec = 0x7f06001b;
        public static final int s0121_theme = 0x7f06001c;
        public static final int s0122_view_count_pre = 0x7f06001d;
        public static final int s0123_view_count_post = 0x7f06001e;
        public static final int s0124_share_setting = 0x7f06001f;
        public static final int s0201_caption_suteki_marked = 0x7f060020;
        public static final int s0202_caption_commented = 0x7f060021;
        public static final int s0203_caption_mysnap = 0x7f060022;
        public static final int s0301_validate_err_nickname_empty = 0x7f060023;
        public static final int s0401_quickaction_edit = 0x7f060024;
        public static final int s0402_quickaction_delete = 0x7f060025;
        public static final int s0403_quickaction_gallery = 0x7f060026;
        public static final int s0404_quickaction_camera = 0x7f060027;
        public static final int s0405_quickaction_remove_favor = 0x7f060028;
        public static final int s0501_remote_err_send_detail = 0x7f060029;
        public static final int s0502_play_voice_err = 0x7f06002a;
        public static final int s0503_read_image_err = 0x7f06002b;
        public static final int s0504_read_media_err = 0x7f06002c;
        public static final int s0505_post_err_of_unmount = 0x7f06002d;
        public static final int s0506_post_err_comment = 0x7f06002e;
        public static final int s0507_delete_err_comment = 0x7f06002f;
        public static final int s0508_set_err_attractive = 0x7f060030;
        public static final int s0509_already_registered_favor = 0x7f060031;
        public static final int s0510_net_connection_err = 0x7f060083;
        public static final int s0511_photo_shoot_err = 0x7f060032;
        public static final int s0512_camera_preview_err = 0x7f060033;
        public static final int s0513_err_update_profile = 0x7f060034;
        public static final int s0514_set_err_favor = 0x7f060035;
        public static final int s0515_get_comment_error = 0x7f060036;
        public static final int s0516_get_data_error = 0x7f060037;
        public static final int s0517_delete_voisnap_error = 0x7f060038;
        public static final int s0518_facebook_error = 0x7f060039;
        public static final int s0519_voisnap_edit_error = 0x7f06003a;
        public static final int s0520_twitter_auth_error = 0x7f06003b;
        public static final int s0601_connecting = 0x7f06003c;
        public static final int s0602_registered_favorite = 0x7f06003d;
        public static final int s0603_confirm_delete_voisnap = 0x7f06003e;
        public static final int s0604_confirm_delete_favorite = 0x7f06003f;
        public static final int s0605_confirm_delete_comment = 0x7f060040;
        public static final int s0606_error_authorization = 0x7f060041;
        public static final int s0607_erro_init_no_connect = 0x7f060042;
        public static final int s0608_error_getting_profile = 0x7f060043;
        public static final int s0609_error_favorite_already_exsists = 0x7f060044;
        public static final int s0610_error_regist_favor = 0x7f060045;
        public static final int s0611_post_succeed = 0x7f060046;
        public static final int s0612_post_failed_voisnap = 0x7f060047;
        public static final int s0613_post_failed_facebook = 0x7f060048;
        public static final int s0614_post_failed_twitter = 0x7f060049;
        public static final int s0615_enter_pincode = 0x7f06004a;
        public static final int s0616_edit_succeed = 0x7f06004b;
        public static final int s0617_edit_failed_voisnap = 0x7f06004c;
        public static final int s0618_sns_message_1 = 0x7f06004d;
        public static final int s0619_sns_message_2 = 0x7f06004e;
        public static final int s0620_confirm_cancel = 0x7f06004f;
        public static final int s0701_cancel = 0x7f060050;
        public static final int s0702_ok = 0x7f060051;
        public static final int s0703_post = 0x7f060084;
        public static final int s0703_save = 0x7f060052;
        public static final int s0704_edit = 0x7f060053;
        public static final int s0705_back = 0x7f060054;
        public static final int s0706_favor = 0x7f060055;
        public static final int s0901_posted = 0x7f060068;
        public static final int s0902_favorite = 0x7f060069;
        public static final int s0903_localsaved = 0x7f06006a;
        public static final int s1001_timer = 0x7f06006b;
        public static final int s1002_profile = 0x7f06006c;
        public static final int s1003_share = 0x7f06006d;
        public static final int s1005_minenia = 0x7f06006e;
        public static final int s1006_guide = 0x7f06006f;
        public static final int s1007_recommend = 0x7f060070;
        public static final int s1101_hint_nickname = 0x7f060071;
        public static final int s1102_hint_message = 0x7f060072;
        public static final int s1103_hint_comment = 0x7f060073;
        public static final int s1201_003_suteki_zero = 0x7f060074;
        public static final int s1202_003_comment_zero = 0x7f060075;
        public static final int s1203_snap_suteki_zero = 0x7f060076;
        public static final int s1204_saved_local = 0x7f060077;
        public static final int s1205_db_full = 0x7f060078;
        public static final int screen003 = 0x7f060056;
        public static final int screen004 = 0x7f060057;
        public static final int screen005 = 0x7f060058;
        public static final int screen006 = 0x7f060059;
        public static final int screen007 = 0x7f06005a;
        public static final int screen009 = 0x7f06005b;
        public static final int screen010 = 0x7f06005c;
        public static final int screen011 = 0x7f06005d;
        public static final int screen012 = 0x7f06005e;
        public static final int screen013 = 0x7f06005f;
        public static final int screen014 = 0x7f060060;
        public static final int screen015 = 0x7f060061;
        public static final int screen016 = 0x7f060062;
        public static final int screen016_2 = 0x7f060063;
        public static final int screen017 = 0x7f060064;
        public static final int screen018 = 0x7f060065;
        public static final int screen019 = 0x7f060066;
        public static final int screen020 = 0x7f060067;
    }
    public static final class style {
        public static final int Animations = 0x7f070000;
        public static final int Animations_PopDownMenu = 0x7f070001;
        public static final int Animations_PopDownMenu_Center = 0x7f070002;
        public static final int Animations_PopDownMenu_Left = 0x7f070003;
        public static final int Animations_PopDownMenu_Reflect = 0x7f070005;
        public static final int Animations_PopDownMenu_Right = 0x7f070004;
        public static final int Animations_PopUpMenu = 0x7f070006;
        public static final int Animations_PopUpMenu_Center = 0x7f070007;
        public static final int Animations_PopUpMenu_Left = 0x7f070008;
        public static final int Animations_PopUpMenu_Reflect = 0x7f07000a;
        public static final int Animations_PopUpMenu_Right = 0x7f070009;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a PullToRefresh.
         * @see #PullToRefresh_ptrAdapterViewBackground
         * @see #PullToRefresh_ptrHeaderBackground
         * @see #PullToRefresh_ptrHeaderSubTextColor
         * @see #PullToRefresh_ptrHeaderTextColor
         * @see #PullToRefresh_ptrMode
         */
        public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
         * <p>This symbol is the offset where the {@link jp.co.vellato.android.extension.sns.facebook.R.attr#ptrAdapterViewBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         * @attr name jp.co.vellato.android.extension.sns.facebook:ptrAdapterViewBackground
         */
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        /**
         * <p>This symbol is the offset where the {@link jp.co.vellato.android.extension.sns.facebook.R.attr#ptrHeaderBackground}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         * @attr name jp.co.vellato.android.extension.sns.facebook:ptrHeaderBackground
         */
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        /**
         * <p>This symbol is the offset where the {@link jp.co.vellato.android.extension.sns.facebook.R.attr#ptrHeaderSubTextColor}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         * @attr name jp.co.vellato.android.extension.sns.facebook:ptrHeaderSubTextColor
         */
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        /**
         * <p>This symbol is the offset where the {@link jp.co.vellato.android.extension.sns.facebook.R.attr#ptrHeaderTextColor}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         * @attr name jp.co.vellato.android.extension.sns.facebook:ptrHeaderTextColor
         */
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        /**
         * <p>This symbol is the offset where the {@link jp.co.vellato.android.extension.sns.facebook.R.attr#ptrMode}
         * attribute's value can be found in the {@link #PullToRefresh} array.
         * @attr name jp.co.vellato.android.extension.sns.facebook:ptrMode
         */
        public static final int PullToRefresh_ptrMode = 4;
    }
}
