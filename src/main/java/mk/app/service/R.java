package mk.app.service;

/**
 * Resource identifiers of the application, such as layouts, strings,
 * icons, etc., gathered in one place.
 */
public final class R {
	
    public final static class anim {
        public static final int appear_zoomin = 2130968582;
        public static final int appear_zoomout = 2130968583;
        public static final int appearing_opaque = 2130968584;
        public static final int blink_quickly = 2130968585;
        public static final int blink_slowly = 2130968586;
        public static final int enter_from_left = 2130968587;
        public static final int enter_from_right = 2130968588;
        public static final int fadeout_blackhole = 2130968589;
        public static final int fadeout_blackhole_rotation = 2130968590;
        public static final int grow_fad_in_from_bottom = 2130968591;
        public static final int shallow_sink_disappear = 2130968592;
        public static final int sink_disappear = 2130968593;
        public static final int translate_rise = 2130968594;
        public static final int translate_rise_bouncing = 2130968595;
        public static final int translate_rise_disappear = 2130968596;
        public static final int translate_top_down = 2130968597;
        public static final int zip_close = 2130968598;
    }

    public static final class array {
        public static final int pref_sorting_conent_entries = 2131427328;
        public static final int pref_sorting_conent_values = 2131427329;
    }

    public static final class attr {
        // LoadingImageView
        public static final int imageAspectRatio = 2130772064;
        public static final int imageAspectRatioAdjust = 2130772063;
        public static final int circleCrop = 2130772065;

        // SignInButton
        public static final int buttonSize = 2130772072;
        public static final int colorScheme = 2130772073;
        public static final int scopeUris = 2130772074;
        
        // AdsAttrs
        public static final int adSize = 2130772057;
        public static final int adUnitId = 2130772059;
        public static final int adSizes = 2130772058;
    }

    public static final class color {
        public static final int charcoal_brown = 2131492868;
        public static final int black_night = 2131492867;
        public static final int darker_gray = 2131492880;
        public static final int dark_gray = 2131492877;
        public static final int deep_brown = 2131492882;
        public static final int gray_white = 2131492884;
        public static final int lime_green = 2131492889;
        public static final int medium_blue = 2131492894;
        public static final int midnight_brown = 2131492895;
        public static final int mud_gray = 2131492896;
        public static final int night_blue = 2131492897;
        public static final int orange_red = 2131492902;
        public static final int scan_dot = 2131492907;
        public static final int scan_laser = 2131492908;
        public static final int scan_mask = 2131492909;
        public static final int scan_result_view = 2131492911;
        public static final int slate_blue = 2131492912;
        public static final int tiffy_green = 2131492914;
        public static final int royal_blue = 2131492906;
        public static final int purple_blue = 2131492903;
        public static final int common_google_signin_btn_text_dark_default = 2131492869;
        public static final int common_google_signin_btn_text_light_default = 2131492873;
        public static final int common_google_signin_btn_text_light = 2131492922;
        public static final int common_google_signin_btn_text_dark = 2131492921;
        public static final int common_google_signin_btn_text_dark_focused = 2131492871;
        public static final int common_google_signin_btn_text_light_focused = 2131492875;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492870;
        public static final int common_google_signin_btn_text_light_disabled = 2131492874;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492872;
        public static final int common_google_signin_btn_text_light_pressed = 2131492876;
        public static final int tetrad_gray = 2131492913;
        public static final int linda_green = 2131492893;
        public static final int transparent_linda2_green = 2131492917;
        public static final int transparent_red_dark = 2131492918;
        public static final int linda2_green = 2131492890;
        public static final int scan_result_dots = 2131492910;
        public static final int light_gray_white = 2131492887;
        public static final int linda4_green = 2131492892;
        public static final int red = 2131492904;
        public static final int red_dark = 2131492905;
        public static final int light_gray = 2131492886;
        public static final int dark_orange = 2131492879;
        public static final int linda3_green = 2131492891;
        public static final int light_orange = 2131492888;
        public static final int opacitycc_light_gray_white = 2131492901;
        public static final int opacity99_light_gray_white = 2131492900;
        public static final int opacity55_darker_gray = 2131492898;
        public static final int opacity55_extra_light_gray_white = 2131492899;
        public static final int transparent_darker_gray = 2131492915;
        public static final int transparent_light_gray_white = 2131492916;
        public static final int dark_gray_white = 2131492878;
        public static final int deep_orange = 2131492883;
        public static final int yellow_orange = 2131492919;
        public static final int india_red = 2131492885;
        public static final int deep_blue = 2131492881;
    }

    public static final class dimen {
        public static final int list_item_margin = 2131230796;
        public static final int medium_margin = 2131230753;
        public static final int input_edit_padding = 2131230746;
        public static final int large_margin = 2131230748;
        public static final int small_margin = 2131230772;

        // Margin spec
        public static final int activity_horizontal_margin = 2131230781;
        public static final int activity_vertical_margin = 2131230782;        
        public static final int list_divider_height = 2131230795;
        public static final int component_margin = 2131230784;
        public static final int component_vertical_margin = 2131230785;
        public static final int component_horizontal_margin = 2131230783;
        public static final int panel_margin = 2131230799;
        public static final int fragment_margin = 2131230786;
        public static final int panel_vertical_margin = 2131230800;        

        // Number spec
        public static final int tutorial_page_diagram_size = 2131230773;
        public static final int anim_icon_extra_small_size = 2131230734;
        public static final int anim_icon_size = 2131230735;
        public static final int anim_icon_small_size = 2131230736;
        public static final int component_icon_size = 2131230737;
        public static final int component_padding = 2131230738;
        public static final int component_small_icon_size = 2131230739;
        public static final int component_super_small_icon_size = 2131230740;
        public static final int menu_extra_large_icon_size = 2131230754;
        public static final int menu_large_icon_size = 2131230756;
        public static final int menu_icon_size = 2131230755;
        public static final int opening_app_icon_size = 2131230757;
        public static final int detail_thumbnail_size = 2131230741;

        // Panel spec
        public static final int panel_gallery_height = 2131230761;
        public static final int panel_height = 2131230762;
        public static final int panel_dashboard_height = 2131230759;
        public static final int panel_thin_height = 2131230764;
        public static final int panel_tall_height = 2131230763;
        public static final int panel_extra_thin_height = 2131230760;
        public static final int panel_component_bar_height = 2131230758;      
        public static final int panel_item_content_width = 2131230798;
        public static final int seekBar_height = 2131230771;
        
        // List view
        public static final int list_thumbnail_height = 2131230750;
        public static final int list_thumbnail_width = 2131230751;
        public static final int grid_column_width = 2131230743;        
        public static final int grid_thumbnail_height = 2131230744;
        public static final int grid_thumbnail_width = 2131230745;
        public static final int play_thumbnail_height = 2131230769;
        public static final int play_thumbnail_width = 2131230770;
        public static final int play_medium_thumbnail_height = 2131230767;
        public static final int play_medium_thumbnail_width = 2131230768;
        public static final int play_large_thumbnail_height = 2131230765;
        public static final int play_large_thumbnail_width = 2131230766;        
        public static final int frame_padding = 2131230742;

        // Navigation drawer
        public static final int navigation_drawer_width = 2131230797;

        public static final int input_text_padding = 2131230747;
        public static final int instruction_window_width = 2131230794;
        public static final int instruction_window_height = 2131230793;
        
        // Icon spec
        public static final int icon_extra_small_size = 2131230788;
        public static final int icon_small_size = 2131230792;
        public static final int icon_medium_size = 2131230791;
        public static final int icon_large_size = 2131230789;
        public static final int icon_extra_large_size = 2131230787;
        public static final int icon_major_symbol_size = 2131230790;
        
        public static final int toast_message_board_width = 2131230801;
    }
    
    public static final class drawable {
    	public static final int sel_circle_frame = 2130837738;
    	public static final int circle_gray_edge = 2130837611;
    	public static final int circle_gray_white = 2130837612;
    	public static final int sel_rectangle_frame = 2130837742;    	
    	public static final int rectangle_gray_edge = 2130837727;
    	public static final int rectangle_white_edge = 2130837728;
        public static final int picture_frame_selected = 2130837722;
        public static final int picture_frame_pressed = 2130837721;
        public static final int picture_frame_default = 2130837720;
        public static final int sel_action_frame = 2130837737;
        public static final int title_bar_shadow = 2130837763;
        public static final int bg_gray_transparent = 2130837600;
        public static final int loading_pic = 2130837699;
        public static final int anim_wireless_receiver = 2130837597;
        public static final int anim_wireless_connection = 2130837594;
        public static final int anim_wireless_connection_slow = 2130837596;
        public static final int anim_wireless_connection_onshot = 2130837595;
        public static final int wireless_connecting1 = 2130837774;
        public static final int wireless_connecting2 = 2130837775;
        public static final int wireless_connecting3 = 2130837776;
        public static final int wireless_connecting4 = 2130837777;
        public static final int wireless_connecting5 = 2130837778;
        public static final int wireless_off = 2130837779;
        public static final int wireless_on = 2130837780;
        public static final int offline = 2130837709;
        public static final int online = 2130837710;
        public static final int online_fast = 2130837711;
        public static final int online_slow = 2130837713;
        public static final int online_noitem = 2130837712;
        public static final int video_indicator = 2130837770;
        public static final int photo_indicator = 2130837718;
        public static final int music_indicator = 2130837707;
        public static final int panel_bg = 2130837714;
        public static final int play = 2130837723;
        public static final int pause = 2130837716;
        public static final int rewind = 2130837734;
        public static final int forward = 2130837656;
        public static final int forward_arrow_100 = 2130837657;
        public static final int volume_high = 2130837771;
        public static final int btn_search = 2130837601;
        public static final int info = 2130837687;
        public static final int photo_default = 2130837717;
        public static final int video_default = 2130837767;
        public static final int audio_default = 2130837599;
        public static final int button_face_square_n = 2130837608;
        public static final int button_face_square_p = 2130837609;
        public static final int widget_bg_selected = 2130837772;
        public static final int info_icon = 2130837688;
        public static final int application_background = 2130837598;
        public static final int sel_next_button = 2130837739;
        public static final int panel_picture_frame_bg_normal = 2130837715;
        public static final int cab_background_holo_dark = 2130837610;
        public static final int quickcontact_badge_overlay_pressed_dark = 2130837726;
        public static final int square_bar_bg = 2130837754;
        public static final int editbox_dropdown_background_dark = 2130837644;
        public static final int list_selector_activated_holo_dark = 2130837693;
        public static final int like_solid = 2130837691;
        public static final int switch_bg_focused_holo_light = 2130837755;
        public static final int like = 2130837690;
        public static final int share = 2130837744;
        public static final int dialog_divider_horizontal_light = 2130837638;
        public static final int tab_pressed_holo = 2130837758;
        public static final int textfield_multiline_focused_holo_dark = 2130837759;
        public static final int list_longpressed_holo = 2130837692;
        public static final int ic_listview_press_bg = 2130837664;
        public static final int textfield_search_right_selected_holo_dark = 2130837760;
        public static final int live_line = 2130837698;
        public static final int ic_menu_slideshow = 2130837680;
        public static final int ic_menu_recent_history = 2130837671;
        public static final int ic_menu_shuffle = 2130837679;
        public static final int ic_menu_upload = 2130837684;
        public static final int ic_menu_render_open = 2130837673;
        public static final int ic_menu_render_open_dark = 2130837674;
        public static final int divider_horizontal_bright = 2130837641;
        public static final int folder = 2130837653;
        public static final int folder_go_upper = 2130837654;
        public static final int ic_menu_gridview = 2130837667;
        public static final int ic_menu_listview = 2130837669;
        public static final int ic_search = 2130837685;
        public static final int ic_menu_search = 2130837675;
        public static final int ic_menu_settings = 2130837677;
        public static final int listplay_linear = 2130837695;
        public static final int listplay_shuffle = 2130837697;
        public static final int listplay_repeat = 2130837696;
        public static final int event_1_multi_bg = 2130837647;
        public static final int event_1_bg = 2130837646;
        public static final int event_record_bg = 2130837648;
        public static final int even_offline_bg = 2130837645;
        public static final int date_line2 = 2130837637;
        public static final int date_line1 = 2130837636;
        public static final int ic_dialog_time = 2130837663;
        public static final int btn_toggle_on = 2130837605;
        public static final int btn_toggle_off = 2130837604;
        public static final int ic_menu_discard = 2130837666;
        public static final int ic_menu_clear = 2130837665;
        public static final int ic_menu_share_holo_light = 2130837678;
        public static final int ic_actionbar_frame_p = 2130837662;
        public static final int ic_menu_sort_alphabetically = 2130837681;
        public static final int ic_menu_sort_by_time = 2130837682;
        public static final int ic_menu_help = 2130837668;
        public static final int ic_menu_play_clip = 2130837670;
        public static final int ic_menu_upgrade = 2130837683;
        public static final int ic_menu_remote_play = 2130837672;
        public static final int ic_menu_set_as = 2130837676;
        public static final int ic_action_refresh = 2130837661;
        public static final int common_full_open_on_phone = 2130837614;
        public static final int common_google_signin_btn_icon_dark = 2130837615;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837616;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837617;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837618;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837619;
        public static final int common_google_signin_btn_icon_light = 2130837620;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837621;
        public static final int common_google_signin_btn_icon_light_focused = 2130837622;
        public static final int common_google_signin_btn_icon_light_normal = 2130837623;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837624;
        public static final int common_google_signin_btn_text_dark = 2130837625;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837626;
        public static final int common_google_signin_btn_text_dark_focused = 2130837627;
        public static final int common_google_signin_btn_text_dark_normal = 2130837628;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837629;
        public static final int common_google_signin_btn_text_light = 2130837630;
        public static final int common_google_signin_btn_text_light_disabled = 2130837631;
        public static final int common_google_signin_btn_text_light_focused = 2130837632;
        public static final int common_google_signin_btn_text_light_normal = 2130837633;
        public static final int common_google_signin_btn_text_light_pressed = 2130837634;
    }

    public static final class id {
    	public static final int SetAsContainer = 2131558560;
    	public static final int btn_next_tour_page = 2131558681;
    	public static final int btn_agree = 2131558648;
    	public static final int event_view_demo = 2131558471;
    	public static final int SetAsOpen = 2131558561;
        public static final int ShareContainer = 2131558562;
        public static final int ShareOpen = 2131558563;
        public static final int TourPagerFlipper = 2131558680;
        public static final int timeline_day_wraper = 2131558476;       
        public static final int timeline_hour_wraper = 2131558479; 
        public static final int timeline_minute_wraper = 2131558481; 
        public static final int center_line = 2131558478; 
        public static final int play_seek_bar = 2131558643;
        public static final int play_favorite_button = 2131558644;
        public static final int play_total_time = 2131558635;
        public static final int control_play_container = 2131558505;
        public static final int control_play = 2131558508;
        public static final int play_current_time = 2131558633;
        public static final int web_privacy_policy = 2131558647;
        public static final int menu_setas = 2131558690;
        public static final int menu_download = 2131558691;
        public static final int control_next = 2131558639;
        public static final int control_next_container = 2131558638;
        public static final int control_prev = 2131558637;
        public static final int control_prev_container = 2131558636;
        public static final int control_volume_container = 2131558640;
        public static final int item_thumbnail_view = 2131558534;
        public static final int item_type_indicator = 2131558535;
        public static final int item_play_status = 2131558536;
        public static final int item_title = 2131558537;
        public static final int item_artist = 2131558538;
        public static final int item_album = 2131558539;
        public static final int play_buffering = 2131558645;
        public static final int file_path = 2131558656;        
        public static final int item_parent_container_id = 2131558541;        
        public static final int item_url = 2131558540;
        public static final int item_container_id = 2131558542;
        public static final int item_mimetype = 2131558543;
        public static final int item_protocol = 2131558544;
        public static final int control_volume = 2131558641;
        public static final int control_panel = 2131558516;
        public static final int play_control_progress = 2131558642;
        public static final int play_icon = 2131558504;
        public static final int play_header_bar = 2131558509;
        public static final int play_title = 2131558506;
        public static final int play_subtitle = 2131558507;
        public static final int play_list_caption = 2131558510;
        public static final int PlayModeContainer = 2131558511;
        public static final int PlayMode = 2131558512;
        public static final int play_list = 2131558515;
        public static final int play_control_panel = 2131558503; 
        public static final int label = 2131558595;
        public static final int message_icon = 2131558623;
        public static final int message_title = 2131558624;
        public static final int message_text = 2131558625;
        public static final int message_confirm = 2131558626;
        public static final int message_cancel = 2131558627;
        public static final int line = 2131558564;
        public static final int none = 2131558419;
        public static final int adjust_width = 2131558421;
        public static final int adjust_height = 2131558420;
        public static final int standard = 2131558428;
        public static final int wide = 2131558429;
        public static final int icon_only = 2131558427;
        public static final int auto = 2131558430;
        public static final int light = 2131558432;
        public static final int dark = 2131558431;
        public static final int icon = 2131558451;
        public static final int timeline_hour = 2131558480;
        public static final int timeline_day = 2131558477;
        public static final int button_timeline_minute = 2131558473;
        public static final int button_timeline_hour = 2131558474;
        public static final int button_timeline_day = 2131558475;
        public static final int button_add_event = 2131558472;
        public static final int timeline_minute = 2131558482;
        public static final int detail_info = 2131558470;
        public static final int item_detail_container = 2131558469;
        public static final int detail_actions = 2131558557;
        public static final int detail_title = 2131558552;
        public static final int detail_favorite_button = 2131558553;
        public static final int detail_album = 2131558555;
        public static final int detail_artist = 2131558554;
        public static final int detail_album_info = 2131558550;
        public static final int detail_album_cover = 2131558551;
        public static final int detail_caption1 = 2131558565;
        public static final int detail_item1 = 2131558566;
        public static final int detail_caption2 = 2131558567;
        public static final int detail_item2 = 2131558568;
        public static final int detail_caption3 = 2131558569;
        public static final int detail_item3 = 2131558570;
        public static final int line0 = 2131558556;
        public static final int detail_caption4 = 2131558571;
        public static final int detail_item4 = 2131558572;
        public static final int detail_caption5 = 2131558573;
        public static final int detail_item5 = 2131558574;
        public static final int detail_caption6 = 2131558575;
        public static final int detail_item6 = 2131558576;
        public static final int file_list = 2131558657;
        public static final int picture_gallery = 2131558658;        
    }

    public static final class integer {
    	public static final int google_play_services_version = 2131361793;
    }
    
    public static final class layout {
    	public static final int privacy_policy_activity = 2130903105;
    	public static final int message_board = 2130903093;
    	public static final int file_list_item = 2130903084;
    	public static final int dialog_detail_content = 2130903077;
    	public static final int default_page_fragment = 2130903075;
        public static final int content_item_list_audiolist = 2130903072;
        public static final int activity_item_detail = 2130903064;
        public static final int message_board_activity = 2130903094;
        public static final int simple_audio_player = 2130903109;
        public static final int simple_file_browser = 2130903110;
    	public static final int audio_play_notification = 2130903068;
        public static final int play_control_device = 2130903098;
        public static final int prompt_wifimediashare = 2130903106;
        public static final int simple_picture_viewer = 2130903111;
        public static final int usage_tour = 2130903124;
    }

    public static final class menu {
    	public static final int menu_picture_viewer = 2131623938;
    }

    public static final class string {
    	public static final int setas_title = 2131099778;
    	public static final int decline = 2131099685;
    	public static final int warning_action_not_available = 2131099812;
    	public static final int warning_media_render_cant_match = 2131099820;
    	public static final int share_title = 2131099779;
    	public static final int server_render_matched = 2131099777;
        public static final int app_version_name = 2131099832;
        public static final int button_next = 2131099833;
        public static final int button_previous = 2131099834;
        public static final int donwload_finish = 2131099721;
        public static final int download_start = 2131099722;
        public static final int search_no_found = 2131099776;
        public static final int search_finish = 2131099775;
        public static final int menu_search = 2131099733;
        public static final int message_server_found = 2131099752;
        public static final int create_calendar_title = 2131099680;
        public static final int create_calendar_message = 2131099679;
        public static final int store_picture_title = 2131099687;
        public static final int store_picture_message = 2131099686;
        public static final int accept = 2131099661;
        public static final int detail_caption_title = 2131099717;
        public static final int detail_caption_mimetype = 2131099713;
        public static final int detail_caption_date = 2131099711;
        public static final int detail_caption_source = 2131099716;
        public static final int detail_caption_localpath = 2131099712;
        public static final int detail_caption_resolution = 2131099714;
        public static final int detail_caption_size = 2131099715;
        public static final int detail_caption_unit_mb = 2131099718;
        public static final int item_detail = 2131099725;
        public static final int menu_sorting = 2131099737;
        public static final int menu_download = 2131099729;
        public static final int menu_settings = 2131099734;
        public static final int menu_share = 2131099735;
        public static final int menu_upgrade = 2131099738;
        public static final int menu_help = 2131099730;
        public static final int menu_clear = 2131099728;
        public static final int app_name = 2131099688;
        public static final int warning_action_fail = 2131099811;
        
        public static final int warning_cant_open_folder = 2131099814;
        public static final int warning_cant_arrange_download = 2131099813;
        public static final int warning_service_not_ready = 2131099831;

        public static final int warning_check_upgrade_error = 2131099816;

        public static final int common_google_play_services_updating_text = 
        		2131099674;
        public static final int common_google_play_services_update_title = 
        		2131099673;
        public static final int common_google_play_services_update_text = 
        		2131099672;
        public static final int common_signin_button_text = 
        		2131099677;
        public static final int common_signin_button_text_long = 
        		2131099678;
        public static final int common_open_on_phone = 
        		2131099676;
        public static final int common_google_play_services_unknown_issue = 
        		2131099669;
        public static final int common_google_play_services_enable_text = 
        		2131099663;
        public static final int common_google_play_services_enable_button = 
        		2131099662;
        public static final int common_google_play_services_enable_title = 
        		2131099664;
        public static final int common_google_play_services_update_button = 
        		2131099671;
        public static final int common_google_play_services_notification_ticker = 
        		2131099668;
        public static final int common_google_play_services_install_button = 
        		2131099665;
        public static final int common_google_play_services_unsupported_text = 
        		2131099670;
        public static final int common_google_play_services_wear_update_text = 
        		2131099675;
        public static final int common_google_play_services_install_title = 
        		2131099667;        
        
        public static final int button_listplay_linear = 2131099691;
        public static final int button_listplay_repeat = 2131099692;
        public static final int button_listplay_shuffle = 2131099693;
        public static final int content_caption = 2131099700;
    }

    public static final class styleable {
        // LoadingImageView
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] LoadingImageView = {
                R.attr.imageAspectRatioAdjust,
        		R.attr.imageAspectRatio,
                R.attr.circleCrop
        };

        // SignInButton
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = {
                R.attr.buttonSize,
                R.attr.colorScheme,
                R.attr.scopeUris
        };
        
        // AdsAttrs
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = {
            R.attr.adSize, R.attr.adSizes, R.attr.adUnitId
        };
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131296354;
    }
}
