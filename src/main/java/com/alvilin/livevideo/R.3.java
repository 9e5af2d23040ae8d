package com.alvilin.livevideo;

public final class R {

    public static final class dimen {
        public static final int av_context_textsize = 2131165304;
        public static final int av_left_marginleft = 2131165303;
        public static final int av_right_marginright = 2131165305;
        public static final int av_icon_width = 2131165306;
        public static final int av_icon_height = 2131165307;

        public static final int cl_play_width = 2131165324;
        public static final int cl_play_height = 2131165325;
        public static final int cl_layout_width = 2131165326;
        public static final int cl_layout_height = 2131165327;
        public static final int cl_layout_marginleft = 2131165328;
        public static final int cl_layout_margintop = 2131165329;
        public static final int cl_title_layout_height = 2131165330;
        public static final int cl_arrowleft_paddingleft = 2131165331;
        public static final int cl_arrowleft_paddingtop = 2131165332;
        public static final int cl_title_textsize = 2131165333;
        public static final int cl_arrow_paddingright = 2131165334;
        public static final int cl_arrow_paddingtop = 2131165335;
        public static final int cl_list_dividerheight = 2131165336;
        public static final int cl_info_top_margin = 2131165337;
        public static final int cl_arrow_width = 2131165338;
        public static final int cl_arrow_height = 2131165339;
        public static final int cl_list_height = 2131165340;
        public static final int cl_num_width = 2131166025;
        public static final int cl_num_height = 2131166026;
        public static final int cl_num_paddingleft = 2131166027;
        public static final int cl_num_textsize = 2131166028;
        public static final int cl_title_paddingleft = 2131166029;
        public static final int cl_title_paddingright = 2131166030;
        public static final int cl_fav_width = 2131166031;
        public static final int cl_fav_height = 2131166032;

        public static final int bl_layout_height = 2131165308;
        public static final int bl_layout_margin = 2131165309;
        public static final int bl_layout_margin_small = 2131165310;
        public static final int bl_layout_margin_bottom = 2131165311;
        public static final int bl_progress_layout_marginbottom = 2131165312;
        public static final int bl_progress_layout_margintop = 2131165313;
        public static final int bl_text_width = 2131165314;
        public static final int bl_image_width = 2131165315;
        public static final int bl_position_text_paddingbottom = 2131165316;
        public static final int bl_textsize = 2131165317;
        public static final int bl_position_paddingleft = 2131165318;
        public static final int bl_position_paddingright = 2131165319;

        public static final int cci_height = 2131165321;
        public static final int cci_minwidth = 2131165322;
        public static final int cci_textsize = 2131165323;

        public static final int cccd_layout_width = 2131165345;
        public static final int cccd_layout_margin = 2131165346;
        public static final int cccd_text_textsize = 2131165347;
        public static final int cccd_progress_margintop = 2131165348;
        public static final int cccd_cancel_margintop = 2131165349;
        public static final int cccd_cancel_textsize = 2131165350;

        public static final int btn_icon_size = 2131165320;
        public static final int choice_item_width = 2131165252;
        public static final int choice_item_height = 2131165253;
        public static final int choice_item_padding = 2131165254;
        public static final int choice_item_textsize = 2131165255;
        public static final int choice_item_content_v_spacing = 2131165256;
        public static final int choice_item_content_h_spacing = 2131165257;
        public static final int choice_item_content_padding = 2131165258;
        public static final int choice_top_bar_textsize = 2131165270;
        public static final int bottom_btn_loading_paddingleft = 2131165262;
        public static final int bottom_btn_loading_textsize = 2131165263;

        public static final int lcv_layout_marginright = 2131165352;
        public static final int lcv_notice_marginleft = 2131165353;
        public static final int lcv_notice_textsize = 2131165354;
        public static final int lcv_countdown_marginleft = 2131165356;
        public static final int lcv_countdown_marginright = 2131165357;
        public static final int lcv_countdown_textsize = 2131165358;
        public static final int lcv_image_marginleft = 2131165355;
        public static final int lcv_image_width = 2131165359;
        public static final int lcv_image_height = 2131165360;

        public static final int le_channel_num_margintop = 2131165361;
        public static final int le_channel_num_textsize = 2131165362;
        public static final int le_channel_name_textsize = 2131165363;
        public static final int le_channel_eit1_margintop = 2131165364;
        public static final int le_channel_eit2_margintop = 2131165365;
        public static final int le_channel_ok_marginright = 2131165366;
        public static final int le_channel_ok_text_marginleft = 2131165367;
        public static final int le_channel_menu_margintright = 2131165368;
        public static final int le_channel_menu_paddingleft = 2131165369;
        public static final int le_channel_menu_text_marginleft = 2131165370;
        public static final int le_channel_ok_menu_width = 2131165371;
        public static final int le_channel_ok_menu_height = 2131165372;
        public static final int le_channel_menu_width = 2131165373;
        public static final int le_channel_menu_height = 2131165374;

        public static final int lfcd_title_textsize = 2131165375;

        public static final int ad_text_size = 2131165377;
        public static final int ad_view_margin = 2131165378;

        public static final int lpl_down_icon_margin_bottom = 2131165409;
        public static final int lpl_left_title_textsize = 2131165396;
        public static final int lpl_left_title_drawablepadding = 2131165395;
        public static final int lpl_list_top_height = 2131165380;
        public static final int lpl_list_top_paddingleft = 2131165381;
        public static final int lpl_list_top_paddingright = 2131165382;
        public static final int lpl_list_top_paddingtop = 2131165383;
        public static final int lpl_list_choice_margintright = 2131165384;
        public static final int lpl_center_result_textsize = 2131165387;
        public static final int lpl_center_spacing = 2131165388;

        public static final int lpl_logo_width = 2131165405;
        public static final int lpl_logo_height = 2131165406;
        public static final int lpl_up_down_icon_margin = 2131165407;
        public static final int lpl_up_icon_margin_top = 2131165408;
        public static final int lpl_down_up_icon_width = 2131165410;
        public static final int lpl_down_up_icon_height = 2131165411;
        public static final int lpl_fetcher_height = 2131165412;
        public static final int lpl_list_width = 2131165379;
        public static final int lpl_left_width = 2131165393;
        public static final int lpl_left_paddingtop = 2131165394;
        public static final int lpl_grid_horizontal_spacing = 2131165389;

        public static final int lpl_center_paddingbottom = 2131165385;
        public static final int lpl_center_paddingleft = 2131165386;
        public static final int lpl_center_grid_paddingleft = 2131165391;
        public static final int lpl_center_paddingright = 2131165392;

        public static final int lpl_left_search_margintop = 2131165397;
        public static final int lpl_left_search_marginbottom = 2131165398;
        public static final int lpl_left_video_marginbottom = 2131165399;
        public static final int lpl_left_video_margintop = 2131165400;
        public static final int lpl_left_button_marginbottom = 2131165401;
        public static final int lpl_left_button_margintop = 2131165402;
        public static final int lpl_left_button_padding = 2131165404;
        public static final int lpl_left_scroll_height = 2131165403;
        public static final int lpl_grid_vertical_spacing = 2131165390;
        
        public static final int check_item_title_text = 2131165570;
        public static final int check_progress_info_text = 2131165568;
        
        public static final int event_marginbottom = 2131165508;
        public static final int event_padding = 2131165509;
        public static final int event_width = 2131165506;
        public static final int event_height = 2131165507;
        public static final int event_paddingright = 2131165510;
        public static final int event_paddingtop = 2131165511;
        public static final int event_paddingbottom = 2131165512;
        public static final int event_channel_flag_margintop = 2131165514;
        public static final int event_channel_flag_marginright = 2131165515;
        public static final int event_channel_text_width = 2131165518;
        public static final int event_channel_flag_width = 2131165513;
        
        public static final int event_eit_pg_width = 2131165521;
        public static final int event_eit_pg_height = 2131165522;
        public static final int event_channel_text_padding = 2131165520;
        
        public static final int event_eit_pg_textsize = 2131165523;
        public static final int event_channel_text_marginright = 2131165519;
        public static final int event_channel_flag_padding = 2131165516;
        public static final int event_channel_flag_textsize = 2131165517;
        
        public static final int event_eit_bar_height = 2131165525;
        public static final int event_eit_text = 2131165524;
        public static final int event_eit_bar_margintop = 2131165526;
        public static final int event_eit_bar_marginbottom = 2131165527;
        public static final int event_notify_text_textsize = 2131165535;
        public static final int check_item_magin_bottom = 2131165572;
        public static final int check_item_magin_top = 2131165571;

        public static final int featured_item_panel_height = 2131165245;
        public static final int featured_item_title_margintop = 2131165246;
        public static final int featured_item_select_padding = 2131165247;
        public static final int category_title_size_stand = 2131165184;
        public static final int category_title_height = 2131165185;
        public static final int category_button_width = 2131165186;
        public static final int category_button_height = 2131165187;
        public static final int category_button_minheight = 2131165188;
        
        public static final int fav_title_marginleft = 2131165261;
        public static final int commend_item_bottom_margin = 2131165260;
        public static final int commend_item_top_margin = 2131165259;

        public static final int keyboard_item_width = 2131165458;
        public static final int keyboard_item_text_width = 2131165459;
        public static final int keyboard_item_height = 2131165460;
        public static final int keyboard_item_padding = 2131165461;
        public static final int keyboard_item_textsize = 2131165462;
        

        public static final int info_mainlayout_paddingleft = 2131165204;
        public static final int info_mainlayout_paddingright = 2131165205;
        public static final int info_mainlayout_paddingtop = 2131165203;
        public static final int info_mainlayout_paddingbottom = 2131165206;
        public static final int info_mainlayout_content_paddingleft = 2131165207;
        public static final int info_btn_marginright = 2131165208;
        public static final int info_btn_max_width = 2131165209;
        public static final int info_btn_text_size = 2131165202;
        public static final int info_content_text_size = 2131165200;
        public static final int info_content_line_spacing = 2131165201;
        public static final int info_intro_spacing = 2131165198;
        public static final int info_starring_spacing = 2131165197;
        public static final int info_title_text_size = 2131165196;
        public static final int info_title_textsize = 2131165211;
        public static final int info_describe_marginleft = 2131165194;
        public static final int info_describe_marginbottom = 2131165195;
        public static final int info_top_layout_height = 2131165191;
        public static final int info_frontcover_img_width = 2131165192;
        public static final int info_frontcover_img_height = 2131165193;
        public static final int info_intro_bottom_padding = 2131165199;
        public static final int info_intro_margin_top = 2131165858;
        public static final int info_rating_text_size = 2131165859;
        public static final int histandfav_top_bottom_height = 2131165264;

        public static final int check_animation_padding = 2131165567;
        public static final int check_animation_margin_top = 2131165566;
        public static final int check_item_title_padding = 2131165569;


        public static final int bind_account_title_width = 2131165471;
        public static final int bind_account_title_height = 2131165472;
        public static final int bind_account_pincode_width = 2131165473;
        public static final int bind_account_pincode_height = 2131165474;
        public static final int bind_account_contact_width = 2131165475;
        public static final int bind_account_timer_top_margin = 2131165487;
        public static final int bind_account_tips_top_margin = 2131165486;
        public static final int bind_account_title_top_padding = 2131165485;
        public static final int bind_account_title_left_padding = 2131165484;
        public static final int bind_account_title_textsize = 2131165500;
        public static final int bind_account_pincode_textsize = 2131165501;
        public static final int bind_account_tips_textsize = 2131165502;
        public static final int bind_account_timer_textsize = 2131165503;
        public static final int bind_account_contact_textsize = 2131165505;
        public static final int connect_photo_left_margin = 2131165491;
        public static final int connect_photo_width = 2131165492;
        public static final int connect_photo_height = 2131165493;
        public static final int forum_info_top_margin = 2131165489;
        public static final int forum_id_top_margin = 2131165490;
        public static final int forum_photo_width = 2131165483;
        public static final int confirm_unbind_btn_top_margin = 2131165499;
        public static final int cb_height = 2131165351;

        public static final int logcat_text_large = 2131166092;
        public static final int logcat_text_small = 2131166093;
        public static final int logcat_button_width = 2131166088;
        public static final int logcat_button_height = 2131166089;
        public static final int logcat_botton_margin = 2131166094;
        public static final int logcat_prompt_bottom_margin = 2131166095;
        public static final int ap_tab_max_width = 2131165982;
        public static final int channel_list_CornerRadius = 2131165541;
        public static final int metro_style_parogressbar_height = 2131165539;

        public static final int info_gridview_spacing = 2131165210;

        public static final int PaddingXLarge = 2131166051;
        public static final int PaddingLarge = 2131166052;
        public static final int PaddingMedium = 2131166053;
        public static final int PaddingSmall = 2131166054;
        public static final int PaddingSSmall = 2131166055;

        public static final int MarginXLarge = 2131166056;
        public static final int MarginLarge = 2131166057;
        public static final int MarginMedium = 2131166058;
        public static final int MarginSmall = 2131166059;
        public static final int MarginSSmall = 2131166060;

        public static final int IconSize = 2131166043;
        public static final int TextXLarge = 2131166044;
        public static final int TextLarge = 2131166045;
        public static final int TextMedium = 2131166046;

        public static final int about_content_width = 2131166112;
        public static final int about_content_height = 2131166113;

        public static final int TextSmall = 2131166047;
        public static final int TextSSmall = 2131166048;
        public static final int TextSSSmall = 2131166049;
        public static final int TextSSSSmall = 2131166050;

        public static final int ItemContentPaddingX = 2131166062;
        public static final int ItemContentPaddingY = 2131166063;
        public static final int CornerRadius = 2131166061;

        public static final int SettingTitleHeight = 2131166064;
        public static final int SettingBottomHeight = 2131166065;
        public static final int MultiValTextHeight = 2131166066;
        public static final int MultiValTextPaddingHorizontal = 2131166067;

        public static final int ChaseDramaUpdateDrawablePadding = 2131166068;
        public static final int ChaseDramaUpdatePaddingTop = 2131166069;
        public static final int ChaseDramaToastYOffset = 2131166070;

        public static final int dip_28 = 2131165985;
        public static final int dip_10 = 2131165993;
        public static final int dip_11 = 2131165994;
        public static final int dip_12 = 2131166002;
        public static final int dip_13 = 2131165999;
        public static final int dip_110 = 2131165992;
        public static final int dip_160 = 2131166010;
        public static final int dip_185 = 2131166009;
        public static final int dip_97 = 2131165995;
        public static final int dip_27 = 2131165997;
        public static final int dip_32 = 2131165983;
        public static final int dip_18 = 2131166017;
        public static final int dip_2 = 2131166018;
        public static final int dip_4 = 2131165996;
        public static final int dip_33 = 2131165984;
        public static final int dip_96 = 2131166004;
        public static final int dip_95 = 2131166005;
        public static final int dip_90 = 2131166006;
        public static final int dip_64 = 2131166007;
        public static final int dip_40 = 2131166008;
        public static final int dip_300 = 2131165991;
        public static final int dip_430 = 2131165990;
        public static final int dip_452 = 2131165989;
        public static final int dip_26 = 2131165998;
        public static final int dip_767 = 2131165987;
        public static final int dip_771 = 2131165988;
        public static final int dip_53 = 2131165986;
        public static final int dip_330 = 2131166001;
        public static final int dip_132 = 2131166014;
        public static final int dip_278 = 2131166013;
        public static final int dip_112 = 2131166011;
        public static final int dip_16 = 2131166016;
        public static final int dip_24 = 2131166012;
        public static final int dip_36 = 2131166003;
        public static final int dip_7 = 2131166000;
        public static final int dip_61 = 2131166015;
        public static final int dip_500 = 2131166019;


        public static final int episodes_layout_margin_top = 2131165888;

        public static final int header_padding = 2131166101;
        public static final int header_margin_middle = 2131166100;
        public static final int header_margin_bottom = 2131166099;
        public static final int header_height = 2131166098;
        public static final int header_font_size = 2131166102;

        public static final int download_btn_width = 2131166109;
        public static final int download_btn_height = 2131166110;
        public static final int download_btn_margin_top = 2131166111;

        public static final int icon_new_size = 2131166087;

        public static final int arrow_width = 2131166076;
        public static final int arrow_padding = 2131166077;

        public static final int date_layout_width = 2131165936;
        public static final int date_layout_height = 2131165937;
        public static final int date_layout_margin_left = 2131165938;
        public static final int date_layout_padding_bottom = 2131165939;
        public static final int date_layout_padding_left_right = 2131165940;
        public static final int date_layout_padding_top = 2131165941;
        public static final int date_month_textsize = 2131165942;
        public static final int date_year_textsize = 2131165943;

        public static final int item_view_top_height = 2131165831;
        public static final int item_view_title_text_size = 2131165832;
        public static final int item_view_title_text_size_small = 2131165833;
        public static final int item_view_title_margin = 2131165834;
        public static final int item_view_info_text_margin = 2131165835;
        public static final int item_view_text_padding = 2131165836;
        public static final int item_view_program_info_text_margin = 2131165837;
        public static final int item_view_progress_view_width = 2131165838;
        public static final int item_view_progress_view_height = 2131165839;
        public static final int item_info_text_size = 2131165840;

        public static final int episodes_info_text_size = 2131165865;
        public static final int episodes_info_offset = 2131165866;
        public static final int episodes_info_view_width = 2131165867;
        public static final int episodes_info_view_height = 2131165868;
        public static final int episodes_info_view_padding_bottom = 2131165869;
        public static final int episodes_info_view_padding_left_right = 2131165870;
        public static final int episodes_info_view_padding_top = 2131165871;
        public static final int episode_text_width = 2131165872;
        public static final int episode_text_height = 2131165873;
        public static final int episodes_range_item_text_size = 2131165864;
        public static final int episodes_layout_divide_width = 2131165863;
        public static final int episodes_layout_divide_height = 2131165862;

        public static final int episode_grideView_width = 2131165916;
        public static final int episode_grideView_v_padding = 2131165917;
        public static final int episode_grideView_h_padding = 2131165918;
        public static final int episode_grideView_v_spacing = 2131165919;

        public static final int info_img_shadow_height = 2131165889;

        public static final int info_title_max_width = 2131165895;
        public static final int episodes_line_height = 2131165222;
        public static final int episodes_paddingbottom = 2131165221;
        public static final int episodes_title_paddingright = 2131165223;
        public static final int item_image_height = 2131166073;
        public static final int item_image_width = 2131166072;

        public static final int channel_title_width = 2131165528;
        public static final int channel_title_margintop = 2131165529;
        public static final int channel_title_marginright = 2131165530;
        public static final int channel_title_num_textsize = 2131165536;
        public static final int channel_title_name_textsize = 2131165538;

        public static final int hot_item_width = 2131165802;
        public static final int hot_gridview_width_size = 2131165777;
        public static final int hot_gridview_margin_top = 2131165778;

        public static final int hot_list_fading_edge_length = 2131165803;
        public static final int hot_item_count_min_width = 2131165800;
        public static final int hot_item_line_right_size = 2131165792;
        public static final int hot_item_h_margin = 2131165801;

        public static final int hot_item_title_height_size = 2131165793;
        public static final int hot_item_focus_height = 2131165796;
        public static final int hot_item_focus_height_bottom = 2131165797;
        public static final int hot_item_focus_width_left = 2131165795;
        public static final int hot_list_layout_padding_left = 2131165804;
        public static final int hot_list_layout_padding_right = 2131165805;
        public static final int hot_item_line_left_margin = 2131165799;
        public static final int hot_item_line_top_margin = 2131165798;
        public static final int hot_item_focus_width = 2131165794;

        public static final int hot_item_title_height = 2131165791;

        public static final int hot_list_item_height = 2131165806;
        public static final int hot_list_item_name_textsize = 2131165779;
        public static final int hot_list_image_width = 2131165780;
        public static final int hot_list_image_height = 2131165781;

        public static final int hot_list_intouch_image_height = 2131165782;
        public static final int hot_list_title_textsize = 2131165783;
        public static final int hot_list_count_textsize = 2131165784;
        public static final int hot_list_count_text_width = 2131165785;
        public static final int hot_item_line_text_margin = 2131165786;

        public static final int hot_list_spacing_size = 2131165787;
        public static final int hot_list_spacing_top_size = 2131165788;
        public static final int hot_list_spacing_bottom_size = 2131165789;

        public static final int hot_list_devider_size = 2131165790;

        public static final int hlv_spacing = 2131165691;
        public static final int hlv_item_width = 2131165692;
        public static final int hlv_item_height = 2131165693;
        public static final int hlv_item_width_padding = 2131165694;
        public static final int hlv_item_height_padding = 2131165695;

        public static final int dc_layout_left_right_padding = 2131165709;
        public static final int dc_layout_top_padding = 2131165710;

        public static final int dc_gridview_left_right_padding = 2131165711;
        public static final int dc_gridview_top_padding = 2131165712;
        public static final int dc_gridview_h_spacing = 2131165713;

        public static final int dc_item_width = 2131165714;
        public static final int dc_item_height = 2131165715;
        public static final int dc_item_left_right_padding = 2131165717;
        public static final int dc_item_top_bottom_padding = 2131165716;

        public static final int dc_item_title_textsize = 2131165718;
        public static final int dc_item_info_textsize = 2131165719;
        public static final int dc_item_delete_textsize = 2131165720;
        public static final int dc_item_delete_padding = 2131165721;

        public static final int dc_item_left_icon_width = 2131165722;
        public static final int dc_item_text_left_margin = 2131165723;
        public static final int dc_item_text_top_margin = 2131165724;

        public static final int mf_empty_hint_margin = 2131165700;
        public static final int mf_empty_hint_height = 2131165699;

        public static final int check_buttom_shadow_height = 2131165813;
        public static final int check_buttom_shadow_top_margin = 2131165814;
        public static final int check_buttom_shadow_width = 2131165812;

        public static final int date_time_text_size = 2131165828;
        public static final int date_time_divider_margin = 2131165826;
        public static final int date_time_right_margin = 2131165827;

        public static final int load_speed_textsize = 2131165542;
        public static final int load_speed_unit_textsize = 2131165543;
        public static final int load_speed_top_margin = 2131165544;
        public static final int load_info_top_margin = 2131165545;

        public static final int load_image_width = 2131165547;
        public static final int load_image_height = 2131165548;

        public static final int invalid_dialog_with = 2131165956;
        public static final int invalid_dialog_height = 2131165957;
        public static final int invalid_dialog_title_height = 2131165958;
        public static final int invalid_dialog_content_height = 2131165959;
        public static final int invalid_dialog_button_height = 2131165960;
        public static final int invalid_dialog_button_margin = 2131165961;
        public static final int invalid_dialog_button_bottom_margin = 2131165962;

        public static final int launcher_tab_icon_width = 2131166074;
        public static final int launcher_tab_icon_height = 2131166075;
    }
}
