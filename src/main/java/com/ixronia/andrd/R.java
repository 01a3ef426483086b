package com.ixronia.andrd;

public final class R {
    public static final class array {
        /**
	call_intercept_option_values
   
         */
        public static final int call_intercept_option_values=0x7f060011;
        /**
	call_intercept_options
   
         */
        public static final int call_intercept_options=0x7f060010;
        public static final int im_contact_options_no_call=0x7f06000a;
        public static final int im_contact_options_with_call=0x7f060009;
        public static final int list_all_contacts_commands=0x7f060007;
        /**
	list_always_never
   
         */
        public static final int list_always_never=0x7f060004;
        /**
	list_always_never_value
   
         */
        public static final int list_always_never_value=0x7f060005;
        public static final int list_contacts_type=0x7f06000b;
        public static final int list_favorites_commands=0x7f060006;
        /**
	list_intercept_option_name
   
         */
        public static final int list_intercept_option_name=0x7f060000;
        /**
	list_intercept_option_value
   
         */
        public static final int list_intercept_option_value=0x7f060001;
        /**
	list_notification_option_name
   
        */
        public static final int list_notification_option_name=0x7f060002;
        /**
	list_notification_option_value
   
        */
        public static final int list_notification_option_value=0x7f060003;
        public static final int trufriend_contact_types=0x7f06000f;
        public static final int twitter_contact_options=0x7f060008;
        public static final int voip_preference_option_name=0x7f06000d;
        public static final int voip_preference_option_values=0x7f06000e;
        public static final int yes_no=0x7f06000c;

    }

    public static final class attr {
    }

    public static final class color {
        /**
	text_color
   
        */
        public static final int text_color=0x7f070000;
    }

    public static final class drawable {
        /**
	add_contact
   
         */
        public static final int add_contact=0x7f020000;

        /**
	add_trufriend
   
         */
        public static final int add_trufriend=0x7f020001;
        /**
	aim
   
         */
        public static final int aim=0x7f020002;
        /**
	aim_offline
   
         */
        public static final int aim_offline=0x7f020003;
        /**
	aim_online
   
         */
        public static final int aim_online=0x7f020004;

        public static final int alert_dialog_icon=0x7f020005;
        
        /**
	answer_call_button
   
         */
        public static final int answer_call_button=0x7f020007;
        
        /**
	answer_call_button_on
   
        */
        public static final int answer_call_button_on=0x7f020008;
        
        public static final int answer_call_btn_list=0x7f020006;
        /**
	app_icon
   
         */
        public static final int app_icon=0x7f020009;
        /**
	arrow_white
   
         */
        public static final int arrow_white=0x7f02000a;
        
        /**
        background_about
   
         */
        public static final int background_about=0x7f02000b;
        
        /**
        background_call
   
         */
        public static final int background_call=0x7f02000c;
        
        /**
        background_dialler_grid
   
         */
        public static final int background_dialler_grid=0x7f02000d;
        
        /**
        background_dialler_in_call
   
         */
        public static final int background_dialler_in_call=0x7f02000e;
        
        /**
        background_intercept
   
         */
        public static final int background_intercept=0x7f02000f;
        
        /**
        background_myaccount
   
         */
        public static final int background_myaccount=0x7f020010;
        
        /**
        background_tabs
   
         */
        public static final int background_tabs=0x7f020011;
        
        /**
        bg_gradient
   
         */
        public static final int bg_gradient=0x7f020012;
        
        public static final int brand_call_log=0x7f020013;
        
        public static final int brand_contacts=0x7f020014;
        
        public static final int brand_dialer=0x7f020015;
        /**
        brand_im
   
         */
        public static final int brand_im=0x7f020016;
        /**
        brand_im_wide
   
         */
        public static final int brand_im_wide=0x7f020017;
        public static final int brand_twitter=0x7f020018;
        public static final int brand_twitter_wide=0x7f020019;

        public static final int button_gsm=0x7f02001a;
        public static final int button_gsm_list=0x7f02001b;
        public static final int button_gsm_on=0x7f02001c;
        public static final int button_tpa=0x7f02001d;
        public static final int button_tpa_list=0x7f02001e;
        public static final int button_tpa_on=0x7f02001f;
        public static final int button_wide_list=0x7f020020;
        public static final int button_wifi=0x7f020021;
        public static final int button_wifi_list=0x7f020022;
        public static final int button_wifi_on=0x7f020023;

        /**
        buttonwide
   
         */
        public static final int buttonwide=0x7f020024;

        /**
        buttonwide_on
   
         */
        public static final int buttonwide_on=0x7f020025;
        /**
        call_button
   
         */
        public static final int call_button=0x7f020026;
        public static final int call_button_list=0x7f020027;
        /**
        call_button_on
   
         */
        public static final int call_button_on=0x7f020028;
        
        
        /**
        calling_centre
   
         */
        public static final int calling_centre=0x7f020029;
        
        /**
        captcha_box
   
         */
        public static final int captcha_box=0x7f02002a;
        
        
        /**
        chat_highlight
   
         */
        public static final int chat_highlight=0x7f02002b;
        
        public static final int clear_call_log=0x7f02002c;
        
        /**
        connect
   
         */
        public static final int connect=0x7f02002d;
        
        /**
        connect_hi
   
         */
        public static final int connect_hi=0x7f02002e;
        
        public static final int connect_list=0x7f02002f;
        
        public static final int contacts_button=0x7f020030;
        
        /**
        contacts_button_list
   
         */
        public static final int contacts_button_list=0x7f020031;
        
        /**
        contacts_button_on
   
         */
        public static final int contacts_button_on=0x7f020032;
        
        /**
        contacts_tab
   
         */
        public static final int contacts_tab=0x7f020033;
        
        /**
        contacts_tab_hl
   
         */
        public static final int contacts_tab_hl=0x7f020034;
        
        /**
        decline_call_btn_list
   
         */
        public static final int decline_call_btn_list=0x7f020035;
        
        public static final int decline_call_button=0x7f020036;
        
        public static final int decline_call_button_on=0x7f020037;
        
        public static final int dialer=0x7f020038;
        
        public static final int dialer_button=0x7f020039;
        
        public static final int dialer_button_on=0x7f02003a;
        
        public static final int dialer_delete=0x7f02003b;
        
        public static final int dialer_delete_hi=0x7f02003c;
        
        public static final int dialer_delete_list=0x7f02003d;
        
        public static final int dialler_btn_list=0x7f02003e;
        
        public static final int dialler_delete=0x7f02003f;
        
        public static final int dialler_delete_list=0x7f020040;
        
        public static final int dialler_delete_on=0x7f020041;
        
        public static final int dialler_grid=0x7f020042;
        
        public static final int dialler_input_box=0x7f020043;
        
        public static final int dialler_pos1=0x7f020044;
        
        public static final int dialler_pos10=0x7f020045;
        
        public static final int dialler_pos10_list=0x7f020046;
        
        public static final int dialler_pos10_on=0x7f020047;
        
        public static final int dialler_pos11=0x7f020048;
        
        public static final int dialler_pos11_list=0x7f020049;
        
        public static final int dialler_pos11_on=0x7f02004a;
        
        public static final int dialler_pos12=0x7f02004b;
        
        public static final int dialler_pos12_list=0x7f02004c;
        
        public static final int dialler_pos12_on=0x7f02004d;
        
        public static final int dialler_pos1_list=0x7f02004e;
        
        public static final int dialler_pos1_on=0x7f02004f;
        
        public static final int dialler_pos2=0x7f020050;
        
        public static final int dialler_pos2_list=0x7f020051;
        
        public static final int dialler_pos2_on=0x7f020052;
        
        public static final int dialler_pos3=0x7f020053;
        
        public static final int dialler_pos3_list=0x7f020054;
        
        public static final int dialler_pos3_on=0x7f020055;
        
        public static final int dialler_pos4=0x7f020056;
        
        public static final int dialler_pos4_list=0x7f020057;
        
        public static final int dialler_pos4_on=0x7f020058;
        
        public static final int dialler_pos5=0x7f020059;
        
        public static final int dialler_pos5_list=0x7f02005a;
        
        public static final int dialler_pos5_on=0x7f02005b;
        
        public static final int dialler_pos6=0x7f02005c;
        
        public static final int dialler_pos6_list=0x7f02005d;
        
        public static final int dialler_pos6_on=0x7f02005e;
        
        public static final int dialler_pos7=0x7f02005f;
        
        public static final int dialler_pos7_list=0x7f020060;
        
        public static final int dialler_pos7_on=0x7f020061;
        
        public static final int dialler_pos8=0x7f020062;
        
        public static final int dialler_pos8_list=0x7f020063;
        
        public static final int dialler_pos8_on=0x7f020064;
        
        public static final int dialler_pos9=0x7f020065;
        
        public static final int dialler_pos9_list=0x7f020066;
        
        public static final int dialler_pos9_on=0x7f020067;
        
        public static final int divider=0x7f020068;
        
        public static final int divider_vertical=0x7f020069;
        
        public static final int edit_im_accounts=0x7f02006a;
                
        public static final int end_call_btn_list=0x7f02006b;
        
        public static final int end_call_button=0x7f02006c;

        public static final int end_call_button_greyed_out=0x7f02006d;

        public static final int end_call_button_on=0x7f02006e;
        
        public static final int end_call_centre=0x7f02006f;

        public static final int end_call_mini_btn_list=0x7f020070;
        
        public static final int end_call_mini_button=0x7f020071;
        
        public static final int end_call_mini_button_on=0x7f020072;
        
        public static final int end_chat=0x7f020073;

        public static final int gtalk=0x7f020074;
        
        public static final int gtalk_offline=0x7f020075;
        
        public static final int gtalk_online=0x7f020076;

        public static final int hide_dialler_btn_list=0x7f020077;
        
        public static final int hide_dialler_button=0x7f020078;
        
        public static final int hide_dialler_on_button=0x7f020079;
        
        public static final int hold_btn_list=0x7f02007a;
        
        public static final int hold_button=0x7f02007b;
        
        public static final int hold_button_on=0x7f02007c;
        
        public static final int how_to_2=0x7f02007d;
        
        public static final int how_to_3=0x7f02007e;
        
        public static final int how_to_4=0x7f02007f;
        
        public static final int how_to_5=0x7f020080;
        
        public static final int ic_menu_call=0x7f020081;
        
        public static final int icon_about=0x7f020082;
        
        public static final int icon_credit_status=0x7f020083;
        
        public static final int icon_gtalk=0x7f020084;
        
        public static final int icon_im=0x7f020085;
        
        public static final int icon_im_red=0x7f020086;
        
        public static final int icon_incoming=0x7f020087;
        
        public static final int icon_missed=0x7f020088;
        
        public static final int icon_missed_call=0x7f020089;
        
        public static final int icon_my_account=0x7f02008a;
        
        public static final int icon_nostatus=0x7f02008b;
        
        public static final int icon_outgoing=0x7f02008c;
        
        public static final int icon_phone_large=0x7f02008d;
        
        public static final int icon_phone_small=0x7f02008e;
        
        public static final int icon_settings=0x7f02008f;
        
        public static final int icon_sip_registered=0x7f020090;
        
        public static final int icon_sip_unregistered=0x7f020091;
        
        public static final int icon_tpa_enabled=0x7f020092;
        
        public static final int icon_twitter=0x7f020093;
        
        public static final int icon_viop_inprog=0x7f020094;
        
        public static final int icon_voip=0x7f020095;
        
        public static final int im=0x7f020096;
        
        public static final int im_account_sign_in=0x7f020097;

        public static final int im_account_sign_out=0x7f020098;

        public static final int im_services=0x7f020099;
        
        public static final int im_services_hi=0x7f02009a;
        
        public static final int im_tab=0x7f02009b;
        
        public static final int im_tab_hi=0x7f02009c;
        
        public static final int im_tabs_bar=0x7f02009d;
        
        public static final int im_transport_border=0x7f02009e;
        
        public static final int keypad_credit=0x7f02009f;
        
        public static final int log_out=0x7f0200a0;
        
        public static final int make_call=0x7f0200a1;
        
        public static final int make_call_hi=0x7f0200a2;
        
        public static final int more=0x7f0200a3;
        
        public static final int msn=0x7f0200a4;
        
        public static final int msn_offline=0x7f0200a5;
        
        public static final int msn_online=0x7f0200a6;

        public static final int mute_btn_list=0x7f0200a7;
        
        public static final int mute_button=0x7f0200a8;
        
        public static final int mute_button_on=0x7f0200a9;
        
        public static final int my_account_splash_screen=0x7f0200aa;
        
        public static final int post_tweet=0x7f0200ab;
        
        public static final int presence_gem_offline=0x7f0200ac;
        
        public static final int presence_gem_online=0x7f0200ad;

        public static final int profile=0x7f0200ae;
        
        public static final int profile_popup_icon=0x7f0200af;

        public static final int profile_tab=0x7f0200b0;
        
        public static final int profile_tab_hl=0x7f0200b1;
        
        public static final int refresh=0x7f0200b2;
        
        public static final int reply=0x7f0200b3;
        
        public static final int skype=0x7f0200b4;
        
        public static final int skype_logo_2_medium=0x7f0200b5;
        
        public static final int skype_offline=0x7f0200b6;
        
        public static final int skype_online=0x7f0200b7;
        
        public static final int skype_spinner=0x7f0200b8;
        
        public static final int skype_white=0x7f0200b9;
        
        public static final int speech_bubble=0x7f0200ba;
        
        public static final int splash=0x7f0200bb;
        
        public static final int status_offline=0x7f0200bc;
        
        public static final int status_online=0x7f0200bd;
        
        public static final int switch_chats=0x7f0200be;
        
        public static final int sym_call_outgoing=0x7f0200bf;
        
        public static final int tab_icon_call_log=0x7f0200c0;
        
        public static final int tab_icon_call_log_list=0x7f0200c1;
        
        public static final int tab_icon_call_log_on=0x7f0200c2;
        
        public static final int tab_icon_dialler=0x7f0200c3;
        
        public static final int tab_icon_dialler_list=0x7f0200c4;
        
        public static final int tab_icon_dialler_on=0x7f0200c5;
        
        public static final int tab_icon_more=0x7f0200c6;
        
        public static final int tab_icon_more_list=0x7f0200c7;
        
        public static final int tab_icon_more_on=0x7f0200c8;
        
        public static final int tab_icon_tru_friends=0x7f0200c9;
        
        public static final int tab_icon_tru_friends_on=0x7f0200ca;
        
        public static final int tab_icon_trufriends_list=0x7f0200cb;
        
        public static final int tpa_call=0x7f0200cc;
        
        public static final int tru_motif_lone=0x7f0200cd;
        
        public static final int trufriend_offline=0x7f0200ce;
        
        public static final int trufriend_online=0x7f0200cf;
        
        public static final int ixronia=0x7f0200d0;
        
        public static final int twitter_icon=0x7f0200d1;
        
        public static final int twitter_location=0x7f0200d2;
        
        public static final int twitter_profile=0x7f0200d3;
        
        public static final int twitter_url=0x7f0200d4;

        public static final int view_profile=0x7f0200d5;
        
        public static final int yahoo=0x7f0200d6;
        
        public static final int yahoo_offline=0x7f0200d7;
        
        public static final int yahoo_online=0x7f0200d8;
        
        public static final int your_credit_button=0x7f0200d9;
        
        public static final int your_credit_button_list=0x7f0200da;
        
        public static final int your_credit_button_on=0x7f0200db;
        
    }

    public static final class id {
        /**
	ImageView01
   
         */
        public static final int ImageView01=0x7f0b00a8;

        /**
	LinearLayout01
   
         */
        public static final int LinearLayout01=0x7f0b006c;
        
        /**
	LinearLayoutButtons
   
         */
        public static final int LinearLayoutButtons=0x7f0b00a3;
        
        /**
	LinearLayoutIcon
   
         */
        public static final int LinearLayoutIcon=0x7f0b006a;
        
        /**
	LinearLayoutTop
   
         */
        public static final int LinearLayoutTop=0x7f0b009f;
        
        /**
	TextView01
   
         */
        public static final int TextView01=0x7f0b00a0;
        
        /**
        about_text
   
         */
        public static final int about_text=0x7f0b0001;
        
        /**
	about_version
   
         */
        public static final int about_version=0x7f0b0000;
        
        /**
	add_trufriend_menu_option
   
         */
        public static final int add_trufriend_menu_option=0x7f0b00c7;
        
        
        /**
	answer_call
   
         */
        public static final int answer_call=0x7f0b00be;
        
        /**
	app_clash_message
   
         */
        public static final int app_clash_message=0x7f0b002a;
        
        /**
	app_clash_message_2
   
         */
        public static final int app_clash_message_2=0x7f0b002b;
        
        /**
	availability
   
         */
        public static final int availability=0x7f0b0047;
        
        
        
        /**
	availability_settings
   
         */
        public static final int availability_settings=0x7f0b0045;
        
        
        /**
	bio_icon
   
         */
        public static final int bio_icon=0x7f0b005f;
        
        
        public static final int btn_discard=0x7f0b00a5;
        
        
        /**
	btn_send
   
         */
        public static final int btn_send=0x7f0b00a4;
        
        
        /**
        button_gsm
   
         */
        public static final int button_gsm=0x7f0b0051;
        
        public static final int button_tpa=0x7f0b0050;
        
        /**
        button_wifi
   
         */
        public static final int button_wifi=0x7f0b004f;
        
        
        public static final int call_log_type_icon=0x7f0b000a;
        
        
        
        /**
	call_contact_menu_option
   
         */
        public static final int call_contact_menu_option=0x7f0b00c0;
        
        
        /**
	call_log_name
   
         */
        public static final int call_log_name=0x7f0b000b;
        
        
/**
	call_setup_img
   
         */
        public static final int call_setup_img=0x7f0b00b3;
        
        
        /**
	call_timer
   
         */
        public static final int call_timer=0x7f0b00b2;
        
        
        /**
	call_title
   
         */
        public static final int call_title=0x7f0b00b0;
        
        
        /**
        call_via_gsm
   
         */
        public static final int call_via_gsm=0x7f0b00ae;
        
        public static final int call_via_tpa=0x7f0b00ad;
        
        /**
	call_log_number
   
         */
        public static final int call_log_number=0x7f0b000d;
        
        public static final int call_log_time=0x7f0b000c;
        
        public static final int caller_id=0x7f0b000e;
        
        /**
	clear_call_log_menu_option
   
         */
        public static final int clear_call_log_menu_option=0x7f0b00bf;
        
        
        
        /**
	cancel
   
        */
        public static final int cancel=0x7f0b0009;
        
        
        /**
        cancel_call
   
         */
        public static final int cancel_call=0x7f0b00af;
        
        /**
	captacha_image
   
         */
        public static final int captacha_image=0x7f0b0089;
        
        
        /**
	captacha_layout
   
         */
        public static final int captacha_layout=0x7f0b0087;
        
        
        /**
	captacha_loading_text
   
         */
        public static final int captacha_loading_text=0x7f0b0088;
        
        
        /**
	captcha_error_text
   
         */
        public static final int captcha_error_text=0x7f0b008c;
        
        
        
        /**
	captcha_instructions
   
         */
        public static final int captcha_instructions=0x7f0b008b;
        
        
        /**
        captcha_txt_box
   
         */
        public static final int captcha_txt_box=0x7f0b008d;
        
        public static final int chat_message=0x7f0b0068;
        
        /**
        checkbox_error_text
   
         */
        public static final int checkbox_error_text=0x7f0b008e;
        
        
        
        /**
	checkEmergencyCalls
   
         */
        public static final int checkEmergencyCalls=0x7f0b008f;
        
        
        
        public static final int checkTermsAndConditions=0x7f0b0090;
        
        
        /**
	close_dialler
   
         */
        public static final int close_dialler=0x7f0b0029;
        
        /**
	configured_services
   
         */
        public static final int configured_services=0x7f0b0048;
        
        /**
	config_network_login
   
         */
        public static final int config_network_login=0x7f0b004a;
        
        public static final int connect=0x7f0b003d;
        
        /**
	connecting_icon
   
         */
        public static final int connecting_icon=0x7f0b003a;
        
        public static final int connection_error=0x7f0b004b;
        
        /**
	connection_error_message
   
         */
        public static final int connection_error_message=0x7f0b003b;
        
        /**
	connection_failure_message
   
        */
        public static final int connection_failure_message=0x7f0b003c;
        
        /**
	connection_icon
   
         */
        public static final int connection_icon=0x7f0b003e;
        
        
        /**
	contact_name
   
         */
        public static final int contact_name=0x7f0b006d;
        
        
        /**
	contact_offline_view
   
         */
        public static final int contact_offline_view=0x7f0b009d;
        
        /**
	contact_online_view
   
         */
        public static final int contact_online_view=0x7f0b009b;
        
        /**
	contact_type
   
         */
        public static final int contact_type=0x7f0b0006;
        
        /**
	contact_type_label
   
         */
        public static final int contact_type_label=0x7f0b0005;
        
        /**
	contact_value
   
         */
        public static final int contact_value=0x7f0b0007;
        
        /**
	contacts_tab
   
         */
        public static final int contacts_tab=0x7f0b0042;
        
        /**
        container
   
         */
        public static final int container=0x7f0b00aa;
        
        /**
	continue_btn
   
         */
        public static final int continue_btn=0x7f0b0098;
        
        
        
        /**
	create_account_btn
   
         */
        public static final int create_account_btn=0x7f0b0093;
        
        
        public static final int counter=0x7f0b00a1;
        
        
        /**
	country_error_text
   
         */
        public static final int country_error_text=0x7f0b0082;
        
        
        /**
	create_btn
   
         */
        public static final int create_btn=0x7f0b0076;
        
        
        
        /**
	create_scroll
   
         */
        public static final int create_scroll=0x7f0b0078;
        
        
        
        /**
	create_error_text
   
         */
        public static final int create_error_text=0x7f0b0079;
        
        
        /**
	decline_btn
   
         */
        public static final int decline_btn=0x7f0b0095;
        
        
        /**
	delete_service
   
         */
        public static final int delete_service=0x7f0b0030;
        
        /**
	delete_im_service_menu_option
   
         */
        public static final int delete_im_service_menu_option=0x7f0b00c6;
        
        
        /**
	description
   
         */
        public static final int description=0x7f0b0075;
        
        
        public static final int dialer_btn=0x7f0b00b6;
        
        public static final int dialler_call=0x7f0b0015;
        
        public static final int dialler_credit=0x7f0b0014;
        
        public static final int dialler_delete_button=0x7f0b0013;
        
        public static final int dialler_eight=0x7f0b001f;
        
        public static final int dialler_five=0x7f0b001c;
        
        public static final int dialler_four=0x7f0b001b;
        
        public static final int dialler_hash=0x7f0b0023;
        
        public static final int dialler_input_box=0x7f0b0012;
        
        public static final int dialler_nine=0x7f0b0020;
        
        public static final int dialler_one=0x7f0b0018;
        
        public static final int dialler_seven=0x7f0b001e;
        
        public static final int dialler_show_contacts=0x7f0b0016;
        
        public static final int dialler_six=0x7f0b001d;
        
        public static final int dialler_star=0x7f0b0021;
        
        public static final int dialler_three=0x7f0b001a;
        
        public static final int dialler_two=0x7f0b0019;
        
        public static final int dialler_zero=0x7f0b0022;
        
        
        
        /**
	dialog_password
   
         */
        public static final int dialog_password=0x7f0b002f;
        
        public static final int dialog_username=0x7f0b002d;
        
        
        /**
	directMarketing
   
         */
        public static final int directMarketing=0x7f0b0092;
        
        /**
	dialpad
   
         */
        public static final int dialpad=0x7f0b0017;
        
        public static final int display_name=0x7f0b003f;
        
        
        /**
	done
   
         */
        public static final int done=0x7f0b0008;
        
        
        /**
	drawer
   
         */
        public static final int drawer=0x7f0b00ba;
        
        
        
        /**
	dtmf_dialer
   
         */
        public static final int dtmf_dialer=0x7f0b00bc;
        
        
        public static final int edit_im_accounts_option=0x7f0b00c4;
        
        public static final int end_chat_menu_option=0x7f0b00c3;
        
        public static final int log_out_menu_option=0x7f0b00c5;
        
        
        /**
	end_call_btn
   
         */
        public static final int end_call_btn=0x7f0b00b9;
        
        
        /**
	end_call_mini
   
         */
        public static final int end_call_mini=0x7f0b0028;
        
        
        /**
	endcallbutton
   
         */
        public static final int endcallbutton=0x7f0b00b8;
        
        public static final int error_message=0x7f0b000f;
        
        
        /**
	error_messages
   
         */
        public static final int error_messages=0x7f0b004c;
        
        
        /**
	errortext
   
         */
        public static final int errortext=0x7f0b0094;
        
        
        /**
	firstName
   
         */
        public static final int firstname=0x7f0b007b;
        
        
        /**
	firstname_error_text
   
         */
        public static final int firstname_error_text=0x7f0b007a;
        
        
        /**
	goto_account_btn
   
         */
        public static final int goto_account_btn=0x7f0b00a7;
        
        
        /**
	handle
   
         */
        public static final int handle=0x7f0b00bb;
        
        
        
        /**
	hold_btn
   
         */
        public static final int hold_btn=0x7f0b00b7;
        
        
        /**
	howToImage
   
         */
        public static final int howToImage=0x7f0b0026;
        
        
        /**
	icon
   
         */
        public static final int icon=0x7f0b0065;
        
        
        /**
	in_call_btns
   
         */
        public static final int in_call_btns=0x7f0b00b4;
        
        
        
        /**
	invalid_creds_msg
   
         */
        public static final int invalid_creds_msg=0x7f0b0052;
        
        public static final int item=0x7f0b0010;
        
        public static final int label=0x7f0b0066;
        
        
        /**
	last_online
   
         */
        public static final int last_online=0x7f0b009e;
        
        
        
        public static final int line_two=0x7f0b006e;
        
        public static final int list_header_title=0x7f0b0067;
        
        public static final int location_icon=0x7f0b005c;
        
        
        /**
	login_btn
   
         */
        public static final int login_btn=0x7f0b0077;
        
        public static final int main_user_info_row=0x7f0b0056;
        
        
        
        /**
	message
   
         */
        public static final int message=0x7f0b0024;
        
        
        
        public static final int email_error_text=0x7f0b0084;
        
        /**
	email address
   
         */
        public static final int emailaddress=0x7f0b0085;
        
        
        /**
	message_text
   
         */
        public static final int message_text=0x7f0b0033;
        
        /**
	mute_btn
   
         */
        public static final int mute_btn=0x7f0b00b5;
        
        
        /**
	myaccount_description
   
         */
        public static final int myaccount_description=0x7f0b00a6;
        
        
        /**
	name
   
         */
        public static final int name=0x7f0b0004;
        
        /**
	name_label
   
         */
        public static final int name_label=0x7f0b0003;
        
        public static final int name_layout=0x7f0b0070;
        
        
        /**
	new_contact_menu_option
   
         */
        public static final int new_contact_menu_option=0x7f0b00c8;
        
        
        /**
        network
   
         */
        public static final int network=0x7f0b0032;
        
        public static final int network_configuration=0x7f0b0049;
        
        /**
	number
   
         */
        public static final int number=0x7f0b0011;
        
        
        /**
	online_for
   
         */
        public static final int online_for=0x7f0b009c;
        
        
        /**
	Password
   
         */
        public static final int password=0x7f0b0080;
        
        
        
        /**
	password2
   
         */
        public static final int password2=0x7f0b0081;
        
        
        
        /**
	password_error_text
   
         */
        public static final int password_error_text=0x7f0b007f;
        
        
        /**
	password_label
   
         */
        public static final int password_label=0x7f0b002e;
        
        
        /**
	phone_number
   
         */
        public static final int phone_number=0x7f0b004e;
        
        
        /**
	selectCountry
   
         */
        public static final int selectCountry=0x7f0b0083;
        
        
        
        /**
        presence_icon
   
         */
        public static final int presence_icon=0x7f0b0040;
        
        
        
        /**
        profile_tab
   
         */
        public static final int profile_tab=0x7f0b0043;
        
        
        
        public static final int referral_code=0x7f0b0086;
        
        
        
        public static final int refresh_captcha_btn=0x7f0b008a;
        
        
        /**
	roster_item
   
         */
        public static final int roster_item=0x7f0b006f;
        
        
        
        /**
	reply_menu_option
   
         */
        public static final int reply_menu_option=0x7f0b00cc;
        
        
        
        /**
	reject_call
   
         */
        public static final int reject_call=0x7f0b00bd;
        
        public static final int send=0x7f0b0034;
        
        
        public static final int send_logs=0x7f0b0099;
        
        
        public static final int send_logs_btn=0x7f0b0002;
        
        public static final int service=0x7f0b0036;
        
        public static final int service_icon=0x7f0b0035;
        
        public static final int service_label=0x7f0b0031;
        
        public static final int setup_accounts=0x7f0b0044;
        
        public static final int sign_in_out_button=0x7f0b0038;
        
        public static final int skype_status=0x7f0b004d;
        
        public static final int start_or_resume=0x7f0b00a9;
        
        
        
        public static final int subtext=0x7f0b0073;
        
        
        
        
        public static final int surname=0x7f0b007d;
        
        
        
        public static final int surname_error_text=0x7f0b007c;
        
        
        
        /**
	switch_chats_menu_option
   
         */
        public static final int switch_chats_menu_option=0x7f0b00c1;
        
        
        /**
	status
   
         */
        public static final int status=0x7f0b0041;
        public static final int status_label=0x7f0b0046;
        
        
        
        /**
	unread
   
         */
        public static final int unread=0x7f0b0072;
        
        
        
        /**
	unread_icon
   
         */
        public static final int unread_icon=0x7f0b0071;
        
        
        
        /**
	twitter_user_profile_end
   
         */
        public static final int twitter_user_profile_end=0x7f0b0064;
        
        /**
	trufriend_name
   
         */
        public static final int trufriend_name=0x7f0b009a;
        
        /**
	tweet_menu_option
   
         */
        public static final int tweet_menu_option=0x7f0b00ca;
        
        
        
        /**
	tweet
   
         */
        public static final int tweet=0x7f0b00a2;
        
        
        
        /**
	text
   
         */
        public static final int text=0x7f0b0025;
        
        
        /**
	top
   
         */
        public static final int top=0x7f0b0027;
        
        
        /**
	timestamp
   
         */
        public static final int timestamp=0x7f0b0069;
        
        /**
	title
   
         */
        public static final int title=0x7f0b0074;
        
        /**
	tos
   
         */
        public static final int tos_link=0x7f0b0091;
        
        public static final int twitter_log_out_menu_option=0x7f0b00cb;
        
        
        public static final int twitter_sign_in=0x7f0b0055;
        
        
        /**
	twitter_icon
   
         */
        public static final int twitter_icon=0x7f0b006b;
        
        
        
        /**
	twitter_pwd
   
         */
        public static final int twitter_pwd=0x7f0b0054;
        
        
        /**
	twitter_user
   
         */
        public static final int twitter_user=0x7f0b0053;
        
        public static final int twitter_refresh_menu_option=0x7f0b00c9;
        
        public static final int unsupported_handset_message=0x7f0b00ab;
        
        public static final int unsupported_warning_text=0x7f0b0097;
        
        public static final int user_bio=0x7f0b0060;
        
        public static final int user_bio_row=0x7f0b005e;
        
        public static final int user_display_name=0x7f0b0058;
        
        public static final int user_followers=0x7f0b005a;
        
        public static final int user_full_name=0x7f0b0059;
        
        public static final int user_location=0x7f0b005d;
        
        public static final int user_location_row=0x7f0b005b;
        
        public static final int user_profile_img=0x7f0b0057;
        
        public static final int user_web_row=0x7f0b0061;
        
        public static final int user_website=0x7f0b0063;
        
        public static final int username=0x7f0b0037;
        
        public static final int username_error_text=0x7f0b007e;
        
        public static final int username_label=0x7f0b002c;
        
        public static final int username_layout=0x7f0b0039;
        
        public static final int view_profile_menu_option=0x7f0b00c2;
        
        public static final int voip_call_fail_msg=0x7f0b00ac;
        
        public static final int voip_call_number=0x7f0b00b1;
        
        public static final int web_icon=0x7f0b0062;
        
        public static final int webview=0x7f0b0096;
        
    }

    public static final class layout {
        /**
	about_splash
   
         */
        public static final int about_splash=0x7f030000;
        
        
        /**
	add_trufriend
   
         */
        public static final int add_trufriend=0x7f030001;
        /**
	call_in_progress_dialog
   
         */
        public static final int call_in_progress_dialog=0x7f030002;
        /**
	call_log_item
   
         */
        public static final int call_log_item=0x7f030003;
        /**
	call_setup
   
         */
        public static final int call_setup=0x7f030004;
        /**
	call_setup_failed_dialog
   
         */
        public static final int call_setup_failed_dialog=0x7f030005;
        /**
	contact_item
   
         */
        public static final int contact_item=0x7f030006;
        /**
	dialer_tab
   
         */
        public static final int dialer_tab=0x7f030007;
        /**
	dialpad
   
         */
        public static final int dialpad=0x7f030008;
        /**
	dlg_text_entry
   
         */
        public static final int dlg_text_entry=0x7f030009;
        /**
	edit_trufriend
   
         */
        public static final int edit_trufriend=0x7f03000a;
        /**
	how_to
   
         */
        public static final int how_to=0x7f03000b;
        /**
	in_call_dialer
   
         */
        public static final int in_call_dialer=0x7f03000c;
        /**
	layout_app_clash_hint
   
         */
        public static final int layout_app_clash_hint=0x7f03000d;
        /**
	layout_contacts
   
         */
        public static final int layout_contacts=0x7f03000e;
        /**
	layout_im_account_details
   
        */
        public static final int layout_im_account_details=0x7f03000f;
        /**
	layout_im_add_account
   
         */
        public static final int layout_im_add_account=0x7f030010;
        /**
	layout_im_chat
   
         */
        
        public static final int layout_im_chat=0x7f030011;
        /**
	layout_im_configured_service
   
         */
        
        public static final int layout_im_configured_service=0x7f030012;
        /**
	layout_im_connnection_error
   
         */         
        public static final int layout_im_connnection_error=0x7f030013;
        /**
	layout_im_contact
	   
         */         
        public static final int layout_im_contact=0x7f030014;
        /**
        layout_im_options
	   
         */         
        public static final int layout_im_options=0x7f030015;
        /**
        layout_im_profile
	   
         */             
        public static final int layout_im_profile=0x7f030016;
        /**
        layout_im_roster
	   
         */          
        public static final int layout_im_roster=0x7f030017;
        /**
        layout_im_skype_hint
	   
         */          
        public static final int layout_im_skype_hint=0x7f030018;
        /**
        layout_intercept_options
	   
         */         
        public static final int layout_intercept_options=0x7f030019;
        /**
        layout_my_account_loading
	   
         */         
        public static final int layout_my_account_loading=0x7f03001a;
        /**
        layout_twitter_home
	   
         */        
        public static final int layout_twitter_home=0x7f03001b;
        /**
        layout_twitter_login
	   
         */         
        public static final int layout_twitter_login=0x7f03001c;
        /**
        layout_twitter_profile
	   
         */     
        public static final int layout_twitter_profile=0x7f03001d;
        /**
        list_context_menu_item
	   
         */         
        public static final int list_context_menu_item=0x7f03001e;
        /**
        list_header
	   
         */
        public static final int list_header=0x7f03001f;
        /**
        list_item_chat
	   
         */
        public static final int list_item_chat=0x7f030020;
        /**
        list_item_contact
	   
         */                 
        public static final int list_item_contact=0x7f030021;
        /**
        list_item_im_roster
	   
         */
        public static final int list_item_im_roster=0x7f030022;
        /**
        list_item_twitter
	   
         */
        public static final int list_item_twitter=0x7f030023;
        public static final int list_item_twitter_user_feed=0x7f030024;
        /**
        more_tab_item
	   
         */         
        public static final int more_tab_item=0x7f030025;
        
        
        /**
        provisioning_begin
	   
         */         
        public static final int provisioning_begin=0x7f030026;
        
        /**
        provisioning_connection_error
	   
         */
        
        public static final int provisioning_connection_error=0x7f030027;
        /**
        provisioning_create
	   
         */        
        public static final int provisioning_create=0x7f030028;
        
        
        /**
        provisioning_login
	   
         */
        public static final int provisioning_login=0x7f030029;
        /**
        provisioning_tos
	   
         */
        public static final int provisioning_tos=0x7f03002a;
        /**
        provisioning_unsupported
	   
         */         
        public static final int provisioning_unsupported=0x7f03002b;
        /**
        send_logs
	   
         */        
        public static final int send_logs=0x7f03002c;
        /**
        splash_screen
	   
         */
        
        public static final int splash_screen=0x7f03002d;
        public static final int trufriends_item=0x7f03002e;
        /**
        ui_add_tweet
	   
         */        
        public static final int ui_add_tweet=0x7f03002f;
        /**
        ui_call_log
	   
         */
        public static final int ui_call_log=0x7f030030;
        /**
        ui_myaccount
	   
         */
        
        public static final int ui_myaccount=0x7f030031;
        /**
        ui_open_to_provision
	   
         */
        public static final int ui_open_to_provision=0x7f030032;
        /**
        ui_provision
	   
         */
        public static final int ui_provision=0x7f030033;

        public static final int unsupported_handset_dialog=0x7f030034;
        
        public static final int voip_call_failure_dialog=0x7f030035;
        
        public static final int voip_ended_call_screen=0x7f030036;
        
        public static final int voip_in_call_screen=0x7f030037;
        
        public static final int voip_incoming_call_screen=0x7f030038;
        
        public static final int voip_session_error_dialog=0x7f030039;
    }

    public static final class menu {
        /**
	call_log_options_menu
   
         */
        public static final int call_log_options_menu=0x7f0a0000;
        
        /**
	im_chat_options_menu
   
         */
        
        public static final int im_chat_options_menu=0x7f0a0001;
        /**
	im_profile_options_menu
   
         */
        public static final int im_profile_options_menu=0x7f0a0002;
        /**
	im_service_options_menu
   
         */
        public static final int im_service_options_menu=0x7f0a0003;
        /**
	trufriends_options_menu
   
         */
        public static final int trufriends_options_menu=0x7f0a0004;
        
        
        /**
	twitter_home_options_menu
   
         */
        public static final int twitter_home_options_menu=0x7f0a0005;
        /**
	twitter_user_options_menu
   
         */
        
        public static final int twitter_user_options_menu=0x7f0a0006; 
    }
    
    public static final class raw {
        /**
	dialling
   
         */
        public static final int dialling=0x7f050000;
        /**
	internationaldialprefixlist
   
         */

        public static final int internationaldialprefixlist=0x7f050001;
        /**
	nanpareacodes
   
         */
        public static final int nanpareacodes=0x7f050002;
        /**
	tf_settingup
   
         */
        public static final int tf_settingup=0x7f050003;
    }
    
    public static final class string {
        public static final int Discard=0x7f080056;
        /**
	Save
   
         */
        
        public static final int Save=0x7f08007a;
        /**
	about
   
         */
        public static final int about=0x7f080104;
        /**
	about_company
   
         */
        public static final int about_company=0x7f080103;
        /**
	about_description
   
         */
        public static final int about_description=0x7f080043;
        /**
	accept_terms_and_contitions
   
         */
        public static final int accept_terms_and_contitions=0x7f080004;
        /**
	account
   
         */
        public static final int account=0x7f0800b9;
        /**
	add_account
   
         */
        public static final int add_account=0x7f0800be;
        /**
	add_existing_contact
   
         */
        public static final int add_existing_contact=0x7f080127;
        /**
	add_im_service
   
         */
        public static final int add_im_service=0x7f080099;
        /**
	add_services
   
         */
        public static final int add_services=0x7f0800bd;
        /**
	add_trufriend
   
         */
        public static final int add_trufriend=0x7f08012a;
        /**
	answer_call
   
         */
        public static final int answer_call=0x7f0800de;
        public static final int app_cant_be_used_emergency=0x7f080006;
        /**
	app_clash_message
   
         */
        public static final int app_clash_message=0x7f0800cc;
        /**
	app_clash_message_2
   
         */
        public static final int app_clash_message_2=0x7f0800cd;
        /**
	app_clash_message_3
   
         */
        public static final int app_clash_message_3=0x7f0800ce;
        /**
	app_clash_message_4
   
         */
        public static final int app_clash_message_4=0x7f0800cf;
        /**
	app_clash_message_5
   
         */
        public static final int app_clash_message_5=0x7f0800d0;
        /**
	app_name
   
         */
        public static final int app_name=0x7f080049;
        /**
	ask_me
   
         */
        public static final int ask_me=0x7f08007b;
        /**
	auto_login
   
         */
        public static final int auto_login=0x7f0800bf;
        /**
	available
   
         */
        public static final int available=0x7f0800a5;
        /**
	back
   
         */
        public static final int back=0x7f080039;
        /**
	call
   
         */
        public static final int call=0x7f08004e;
        /**
	call_ended
   
         */
        public static final int call_ended=0x7f080105;
        /**
	call_in_progress_message
   
         */
        public static final int call_in_progress_message=0x7f0800fe;
        /**
	call_intercept_options_title
   
         */
        public static final int call_intercept_options_title=0x7f080080;
        /**
	call_log
   
         */
        public static final int call_log=0x7f080090;
        /**
	call_progress_notification_text
   
         */
        public static final int call_progress_notification_text=0x7f0800e3;
        /**
	call_progress_notification_ticker
   
         */
        public static final int call_progress_notification_ticker=0x7f0800e2;
        /**
	call_setting_up
   
         */
        public static final int call_setting_up=0x7f08004b;
        /**
	call_setup_failed
   
         */
        public static final int call_setup_failed=0x7f08004d;
        /**
	call_setup_failed_message
   
         */
        public static final int call_setup_failed_message=0x7f080109;
        /**
	call_setup_failed_msg
   
         */
        public static final int call_setup_failed_msg=0x7f080051;
        /**
	call_setup_succeeded
   
         */
        public static final int call_setup_succeeded=0x7f08004c;
        /**
	call_via_gsm
   
         */
        public static final int call_via_gsm=0x7f080070;
        /**
	call_via_gsm_intercept
   
         */
        public static final int call_via_gsm_intercept=0x7f08010b;
        /**
	call_via_tpa
   
         */
        public static final int call_via_tpa=0x7f0800fa;
        /**
	call_via_ixronia
   
         */
        public static final int call_via_ixronia=0x7f08006f;
        /**
	call_via_voip
   
         */
        public static final int call_via_voip=0x7f0800e1;
        /**
	cancel
   
         */
        public static final int cancel=0x7f080050;
        /**
	cancel_call
   
         */
        public static final int cancel_call=0x7f0800fb;
        /**
	captcha_error
   
         */
        public static final int captcha_error=0x7f08002a;
        /**
	captcha_instructions
   
         */
        public static final int captcha_instructions=0x7f080029;
        /**
	cdma_phone_msg
   
         */
        public static final int cdma_phone_msg=0x7f08002c;
        /**
	chat
   
         */
        public static final int chat=0x7f0800a0;
        /**
	chats
   
         */
        public static final int chats=0x7f0800a4;
        /**
	checkbox_error
   
         */
        public static final int checkbox_error=0x7f080027;
        /**
	choose_a_username
   
         */
        public static final int choose_a_username=0x7f08001c;
        /**
	clear_call_log
   
         */
        public static final int clear_call_log=0x7f080095;
        /**
	close
   
         */
        public static final int close=0x7f0800ca;
        /**
	close_hint
   
         */
        public static final int close_hint=0x7f0800c5;
        /**
	configured_services
   
         */
        public static final int configured_services=0x7f080098;
        /**
	connect
   
         */
        public static final int connect=0x7f0800ac;
        /**
	connecting_to_im_service
   
         */
        public static final int connecting_to_im_service=0x7f0800c9;
        /**
	connection_error
   
         */
        public static final int connection_error=0x7f080007;
        /**
	contact_type
   
         */
        public static final int contact_type=0x7f08012d;
        /**
	contact_value
   
         */
        public static final int contact_value=0x7f08012e;
        /**

	contacts
   
         */
        public static final int contacts=0x7f080053;
        /**
	continue_provision_info
   
         */
        public static final int continue_provision_info=0x7f08005a;
        /**
	country_error
   
         */
        public static final int country_error=0x7f080024;
        /**
	country_of_residence
   
         */
        public static final int country_of_residence=0x7f08000a;
        /**
	crash_logs_instructions
   
         */
        public static final int crash_logs_instructions=0x7f08003a;
        /**
	create_account
   
         */
        public static final int create_account=0x7f080000;
        /**
	create_new_contact
   
         */
        public static final int create_new_contact=0x7f080128;
        /**
	customer_support
   
         */
        public static final int customer_support=0x7f080135;
        /**
	customer_support_number
   
         */
        public static final int customer_support_number=0x7f080136;
        /**
	day
   
         */
        public static final int day=0x7f080118;
        /**
	day_ago
   
         */
        public static final int day_ago=0x7f080124;
        /**
	days
   
         */
        public static final int days=0x7f080112;
        /**
	days_ago
   
         */
        public static final int days_ago=0x7f08011e;
        /**
	delete
   
         */
        public static final int delete=0x7f08009a;
        /**
	delete_account
   
         */
        public static final int delete_account=0x7f0800b7;
        /**
	dial_number
   
         */
        public static final int dial_number=0x7f080073;
        /**
	dialer
   
         */
        public static final int dialer=0x7f080052;
        /**
	dialer_help_msg
   
         */
        public static final int dialer_help_msg=0x7f0800ad;
        /**
	dialler_btn_text
   
         */
        public static final int dialler_btn_text=0x7f080107;
        /**
	direct_marketing
   
         */
        public static final int direct_marketing=0x7f080005;
        /**
	discard_changes
   
         */
        public static final int discard_changes=0x7f080069;
        public static final int done=0x7f08012f;
        /**
	dont_have_an_account
   
         */
        public static final int dont_have_an_account=0x7f08000f;
        /**
	dont_show_again
   
         */
        public static final int dont_show_again=0x7f0800c4;
        /**
	echo_server_number
   
         */
        public static final int echo_server_number=0x7f080138;
        /**
	edit
   
         */
        public static final int edit=0x7f0800b8;
        /**
	edit_contact
   
         */
        public static final int edit_contact=0x7f0800d1;
        /**
	edit_im_accounts
   
         */
        public static final int edit_im_accounts=0x7f08009f;
        /**
	edit_trufriend
   
         */
        public static final int edit_trufriend=0x7f08012b;
        /**
	edit_ixronia_id
   
         */
        public static final int edit_ixronia_id=0x7f080061;
        /**
	edit_twitter_username
   
         */
        public static final int edit_twitter_username=0x7f08005c;
        /**
	email_address
   
         */
        public static final int email_address=0x7f080075;
        /**
	email_error
   
         */
        public static final int email_error=0x7f080023;
        /**
	email_hint
   
         */
        public static final int email_hint=0x7f08001e;
        /**
	email_invalid
   
         */
        public static final int email_invalid=0x7f08002e;
        /**
	email_why
   
         */
        public static final int email_why=0x7f080014;
        /**
	empty_call_log
   
         */
        public static final int empty_call_log=0x7f080068;
        /**
	end_call
   
         */
        public static final int end_call=0x7f0800d7;
        /**
	end_im_chat
   
         */
        public static final int end_im_chat=0x7f0800a2;
        /**
	end_im_chat_msg
   
         */
        public static final int end_im_chat_msg=0x7f0800a3;
        /**
	enter_your_email_address
   
         */
        public static final int enter_your_email_address=0x7f080015;
        /**
	enter_your_name
   
         */
        public static final int enter_your_name=0x7f080019;
        /**
	err_incomplete_account
   
         */
        public static final int err_incomplete_account=0x7f08005f;
        /**
	err_invalid_username_password
   
         */
        public static final int err_invalid_username_password=0x7f080060;
        /**
	existing_ixronia_user
   
         */
        public static final int existing_ixronia_user=0x7f080002;
        /**
	exit
   
         */
        public static final int exit=0x7f080048;
        /**
	exit_description
   
         */
        public static final int exit_description=0x7f080044;
        /**
	first_name_hint
   
         */
        public static final int first_name_hint=0x7f080018;
        /**
	firstname_error
   
         */
        public static final int firstname_error=0x7f080021;
        /**
	firstname_lastname
   
         */
        public static final int firstname_lastname=0x7f080076;
        /**
	from
   
         */
        public static final int from=0x7f080067;
        /**
	generic_error_message
   
         */
        public static final int generic_error_message=0x7f080028;
        /**
	goto_account
   
         */
        public static final int goto_account=0x7f080100;
        /**
	goto_account_description
   
         */
        public static final int goto_account_description=0x7f080101;
        /**
	gt_contact_hint
   
         */
        public static final int gt_contact_hint=0x7f08000d;
        /**
	gtalk
   
         */
        public static final int gtalk=0x7f08009d;
        /**
	gtalk_label
   
         */
        public static final int gtalk_label=0x7f080134;
        /**
	hold_btn_text
   
         */
        public static final int hold_btn_text=0x7f080108;
        /**
	home
   
         */
        public static final int home=0x7f080057;
        /**
	home_menu
   
         */
        public static final int home_menu=0x7f080094;
        /**
	hours_ago
   
         */
        public static final int hours_ago=0x7f080065;
        /**
	how_to
   
         */
        public static final int how_to=0x7f08003d;
        /**
	how_to_description
   
         */
        public static final int how_to_description=0x7f08003e;
        /**
	hr
   
         */
        public static final int hr=0x7f080119;
        /**
	hr_ago
   
         */
        public static final int hr_ago=0x7f080125;
        /**
	hrs
   
         */
        public static final int hrs=0x7f080113;
        /**
	hrs_ago
   
         */
        public static final int hrs_ago=0x7f08011f;
        /**
	im
   
         */
        public static final int im=0x7f08008e;
        /**
	im_account_set_up_1
   
         */
        public static final int im_account_set_up_1=0x7f0800ba;
        /**
	im_account_set_up_2
   
         */
        public static final int im_account_set_up_2=0x7f0800bb;
        /**
	im_account_set_up_3
   
         */
        public static final int im_account_set_up_3=0x7f0800bc;
        /**
	im_description
   
         */
        public static final int im_description=0x7f08003f;
        /**
	im_received_notification_text_plural
   
         */
        public static final int im_received_notification_text_plural=0x7f0800f0;
        /**
	im_received_notification_text_singular
   
         */
        public static final int im_received_notification_text_singular=0x7f0800ef;
        /**
	im_received_notification_ticker_postfix_plural
   
         */
        public static final int im_received_notification_ticker_postfix_plural=0x7f0800ee;
        /**
	im_received_notification_ticker_postfix_singular
   
         */
        public static final int im_received_notification_ticker_postfix_singular=0x7f0800ed;
        /**
	im_received_notification_ticker_prefix
   
         */
        public static final int im_received_notification_ticker_prefix=0x7f0800ec;
        public static final int im_service=0x7f0800c0;
        /**
	im_service_connection_failure
   
         */
        public static final int im_service_connection_failure=0x7f0800ab;
        /**
	im_service_credentials
   
         */

        public static final int im_service_credentials=0x7f0800b2;
        
        /**
	im_service_login_failure
   
         */
        public static final int im_service_login_failure=0x7f0800aa;
        /**
	incoming_call
   
         */
        public static final int incoming_call=0x7f0800e0;
        /**
	incorrect_credentials
   
         */
        public static final int incorrect_credentials=0x7f080034;
        public static final int install_anyway=0x7f080009;
        public static final int intercept_from_native_dialer=0x7f080081;
        /**
	international_call_intercept
   
         */
        public static final int international_call_intercept=0x7f0800d5;
        /**
	invalid_country
   
         */
        public static final int invalid_country=0x7f080008;
        /**
	last_online
   
         */
        public static final int last_online=0x7f08010e;
        /**
	loading
   
         */
        public static final int loading=0x7f0800d3;
        /**
	loading_trufriends
   
         */
        public static final int loading_trufriends=0x7f08013e;
        /**
	log_out_of_all_im
   
         */
        public static final int log_out_of_all_im=0x7f0800c6;
        /**
	login
   
         */
        public static final int login=0x7f080003;
        /**
	me
   
         */
        public static final int me=0x7f0800b3;
        /**
	min
   
         */
        public static final int min=0x7f08011a;
        /**
	min_ago
   
         */
        public static final int min_ago=0x7f080126;
        /**
	mins
   
         */
        public static final int mins=0x7f080114;
        /**
	mins_ago
   
         */
        public static final int mins_ago=0x7f080120;
        /**
	minutes_ago
   
         */
        public static final int minutes_ago=0x7f080066;
        /**
	missed_call_notification_plural_text_postfix
   
         */
        public static final int missed_call_notification_plural_text_postfix=0x7f0800eb;
        /**
	missed_call_notification_plural_text_prefix
   
         */
        public static final int missed_call_notification_plural_text_prefix=0x7f0800ea;
        /**
	missed_call_notification_plural_ticker_postfix
   
         */
        public static final int missed_call_notification_plural_ticker_postfix=0x7f0800e9;
        /**
	missed_call_notification_plural_ticker_prefix
   
         */
        public static final int missed_call_notification_plural_ticker_prefix=0x7f0800e8;
        /**
	missed_call_notification_singular_text_postfix
   
         */
        public static final int missed_call_notification_singular_text_postfix=0x7f0800e7;
        /**
	missed_call_notification_singular_text_prefix
   
         */
        public static final int missed_call_notification_singular_text_prefix=0x7f0800e6;
        /**
	missed_call_notification_singular_ticker_postfix
   
         */
        public static final int missed_call_notification_singular_ticker_postfix=0x7f0800e5;
        /**
	missed_call_notification_singular_ticker_prefix
   
         */
        public static final int missed_call_notification_singular_ticker_prefix=0x7f0800e4;
        /**
	mobile
   
         */
        public static final int mobile=0x7f080058;
        /**
	mobile_data
   
         */
        public static final int mobile_data=0x7f08006e;
        /**
	month
   
         */
        public static final int month=0x7f080116;
        /**
	month_ago
   
         */
        public static final int month_ago=0x7f080122;
        /**
	months
   
         */
        public static final int months=0x7f080110;
        /**
	months_ago
   
         */
        public static final int months_ago=0x7f08011c;
        /**
	more
   
         */
        public static final int more=0x7f0800ff;
        /**
	msn
   
         */
        public static final int msn=0x7f08009c;
        /**
	mute_btn_text
   
         */
        public static final int mute_btn_text=0x7f080106;
        /**
	my_account
   
         */
        public static final int my_account=0x7f0800c1;
        /**
	my_account_description
   
         */
        public static final int my_account_description=0x7f080041;
        /**
	name
   
         */
        public static final int name=0x7f08012c;
        /**
	name_why
   
         */
        public static final int name_why=0x7f080016;
        /**
	network_error
   
         */
        public static final int network_error=0x7f08002b;
        /**
	new_contact
   
         */
        public static final int new_contact=0x7f080055;
        /**
	new_to_ixronia
   
         */
        public static final int new_to_ixronia=0x7f080001;
        /**
	no
   
         */
        public static final int no=0x7f0800dd;
        /**
	no_contact_methods
   
         */
        public static final int no_contact_methods=0x7f0800d2;
        /**
	no_contacts
   
         */
        public static final int no_contacts=0x7f08004a;
        /**
	no_validated_gsm_number_msg
   
         */
        public static final int no_validated_gsm_number_msg=0x7f08013f;
        /**
	notification_option_title
   
         */
        public static final int notification_option_title=0x7f080046;
        /**
	offline
   
         */
        public static final int offline=0x7f0800b4;
        /**
	ok
   
         */
        public static final int ok=0x7f08004f;
        /**
	online
   
         */
        public static final int online=0x7f0800b5;
        /**
	online_for
   
         */
        public static final int online_for=0x7f08010d;
        /**
	open_keyboard_prompt
   
         */
        public static final int open_keyboard_prompt=0x7f08006b;
        /**
	other_application_detected
   
         */
        public static final int other_application_detected=0x7f0800cb;
        /**
	password
   
         */
        public static final int password=0x7f0800b1;
        /**
	password2_instructions
   
         */
        public static final int password2_instructions=0x7f080012;
        /**
	password_error
   
         */
        public static final int password_error=0x7f080026;
        /**
	password_hint
   
         */
        public static final int password_hint=0x7f080010;
        /**
	password_instructions
   
         */
        public static final int password_instructions=0x7f080011;
        /**
	password_invalid
   
         */
        public static final int password_invalid=0x7f080030;
        /**
	password_mismatch
   
         */
        public static final int password_mismatch=0x7f08002f;
        /**
	password_missing
   
         */
        public static final int password_missing=0x7f080033;
        /**
	password_why
   
         */
        public static final int password_why=0x7f080013;
        /**
	phone_number
   
         */
        public static final int phone_number=0x7f080077;
        /**
	pin_prompt
   
         */
        public static final int pin_prompt=0x7f080038;
        /**
	pin_prompt_calling1
   
         */
        public static final int pin_prompt_calling1=0x7f080036;
        /**
	pin_prompt_calling2
   
         */
        public static final int pin_prompt_calling2=0x7f080037;
        /**
	post
   
         */
        public static final int post=0x7f08005b;
        /**
	posting_message
   
         */
        public static final int posting_message=0x7f080062;
        /**
	problem_adding_trufriend
   
         */
        public static final int problem_adding_trufriend=0x7f080130;
        /**
	profile
   
         */
        public static final int profile=0x7f0800af;
        /**
	prompt_call_options_summary
   
         */
        public static final int prompt_call_options_summary=0x7f080082;
        /**
	referral_code
   
         */
        public static final int referral_code=0x7f080020;
        public static final int referral_instructions=0x7f08001f;
        /**
	refresh
   
         */
        public static final int refresh=0x7f080096;
        /**
	refreshing_messages
   
         */
        public static final int refreshing_messages=0x7f08008f;
        /**
	reject_call
   
         */
        public static final int reject_call=0x7f0800df;
        /**
	remove_trufriend
   
         */
        public static final int remove_trufriend=0x7f080129;
        /**
	repair_account_question
   
         */
        public static final int repair_account_question=0x7f080086;
        /**
	repair_account_summary
   
         */
        public static final int repair_account_summary=0x7f080087;
        /**
	repair_account_title
   
         */
        public static final int repair_account_title=0x7f080085;
        /**
	reply
   
         */
        public static final int reply=0x7f080097;
        /**
	reset_to_default_settings
   
         */
        public static final int reset_to_default_settings=0x7f080083;
        /**
	reset_to_default_settings_question
   
         */
        public static final int reset_to_default_settings_question=0x7f080084;
        /**
	retrieving
   
         */
        public static final int retrieving=0x7f08003c;
        /**
	screen_name
   
         */
        public static final int screen_name=0x7f080071;
        /**
	seconds_ago
   
         */
        public static final int seconds_ago=0x7f080064;
        /**
	send
   
         */
        public static final int send=0x7f0800a1;
        /**
	send_email
   
         */
        public static final int send_email=0x7f080074;
        /**
	send_logs
   
         */
        public static final int send_logs=0x7f080047;
        /**
	set_options_for_notifications
   
         */
        public static final int set_options_for_notifications=0x7f080045;
        /**
	set_options_for_using_ixronia
   
         */
        public static final int set_options_for_using_ixronia=0x7f08007f;
        /**
	set_status
   
         */

        public static final int set_status=0x7f0800b0;
        
        /**
	set_up_a_new_account
   
         */
        public static final int set_up_a_new_account=0x7f08001d;
        /**
	settings
   
         */
        public static final int settings=0x7f080054;
        /**
	settings_description
   
         */
        public static final int settings_description=0x7f080042;
        /**
	setup_ixronia_account
   
         */
        public static final int setup_ixronia_account=0x7f08006c;
        /**
	sign_in
   
         */
        public static final int sign_in=0x7f080092;
        /**
	sign_in_here
   
         */
        public static final int sign_in_here=0x7f080035;
        /**
	signing_in
   
         */
        public static final int signing_in=0x7f0800b6;
        /**
	sip_reg_notification_text
   
         */
        public static final int sip_reg_notification_text=0x7f0800f2;
        /**
	sip_reg_notification_ticker
   
         */
        public static final int sip_reg_notification_ticker=0x7f0800f1;
        /**
	sip_unreg_notification_text
   
         */
        public static final int sip_unreg_notification_text=0x7f0800f4;
        /**
	sip_unreg_notification_ticker
   
         */
        public static final int sip_unreg_notification_ticker=0x7f0800f3;
        /**
	skype
   
         */
        public static final int skype=0x7f08009e;
        
        public static final int skype_hint=0x7f0800c2;
        
        /**
	skype_hint_message
   
        */
        public static final int skype_hint_message=0x7f0800c3;
        
        /**
	skype_sign_in
   
        */
        public static final int skype_sign_in=0x7f0800a7;
        
        
        /**
	skype_sign_out
   
        */

        public static final int skype_sign_out=0x7f0800a9;
        
        /**
	skype_signing_in
   
        */

        public static final int skype_signing_in=0x7f0800a8;
        
        /**
	start_provision_info
   
         */
        public static final int start_provision_info=0x7f080059;
        
        
        /**
	surname_error
   
         */
        public static final int surname_error=0x7f080022;
        /**
	surname_hint
   
         */
        public static final int surname_hint=0x7f080017;
        /**
	switch_chats
   
         */
        public static final int switch_chats=0x7f0800c7;
        /**
	test_call
   
         */
        public static final int test_call=0x7f080137;
        /**
	the_smarter_choice
   
         */
        public static final int the_smarter_choice=0x7f08003b;
        /**
	tpa_enabled_notification_text
   
         */
        public static final int tpa_enabled_notification_text=0x7f0800f6;
        /**
	tpa_enabled_notification_ticker
   
         */
        public static final int tpa_enabled_notification_ticker=0x7f0800f5;
        /**
	trufriends
   
         */
        public static final int trufriends=0x7f08010c;
        /**
	trufriends_added_msg
   
         */
        public static final int trufriends_added_msg=0x7f08008b;
        /**
	trufriends_already_added_msg
   
         */
        public static final int trufriends_already_added_msg=0x7f08008d;
        /**
	trufriends_removed_msg
   
         */
        public static final int trufriends_removed_msg=0x7f08008c;
        /**
	ixronia
   
         */
        public static final int ixronia=0x7f080078;
        /**
	ixronia_number_hint
   
         */
        public static final int ixronia_number_hint=0x7f08000b;
        /**
	ixronia_number_label
   
         */
        public static final int ixronia_number_label=0x7f080133;
        /**
	ixronia_options
   
         */
        public static final int ixronia_options=0x7f08007e;
        /**
	ixronia_username_hint
   
         */
        public static final int ixronia_username_hint=0x7f08000c;
        /**
	ixronia_username_label
   
         */
        public static final int ixronia_username_label=0x7f080131;
        /**
	tweet
   
         */
        public static final int tweet=0x7f08005d;
        /**
	tweet_options
   
         */
        public static final int tweet_options=0x7f080093;
        /**
	twitter
   
         */
        public static final int twitter=0x7f080079;
        /**
	twitter_account
   
         */
        public static final int twitter_account=0x7f080088;
        /**
	twitter_description
   
         */
        public static final int twitter_description=0x7f080040;
        /**
	twitter_error
   
         */
        public static final int twitter_error=0x7f08005e;
        /**
	twitter_log_out
   
         */
        public static final int twitter_log_out=0x7f0800c8;
        /**
	twitter_password
   
         */
        public static final int twitter_password=0x7f08008a;
        /**
	twitter_setup
   
         */
        public static final int twitter_setup=0x7f080091;
        /**
	twitter_username
   
         */
        public static final int twitter_username=0x7f080089;
        /**
	unavailable
   
         */
        public static final int unavailable=0x7f0800a6;
        /**
	unknown
   
         */
        public static final int unknown=0x7f08010a;
        /**
	unknown_login_error
   
         */
        public static final int unknown_login_error=0x7f080031;
        /**
	unsupported_device
   
         */
        public static final int unsupported_device=0x7f08013b;
        /**
	unsupported_device_msg
   
         */
        public static final int unsupported_device_msg=0x7f08013d;
        /**
	unsupported_unsure_device_msg
   
         */
        public static final int unsupported_unsure_device_msg=0x7f08013c;
        /**
	use_IM
   
         */
        public static final int use_IM=0x7f08006d;
        /**
	use_keyboard_to_dial
   
         */
        public static final int use_keyboard_to_dial=0x7f08006a;
        /**
	use_ixronia_for
   
         */
        public static final int use_ixronia_for=0x7f08007d;
        /**
	use_voip
   
         */
        public static final int use_voip=0x7f0800d9;
        /**
	use_voip_options_summary
   
         */
        public static final int use_voip_options_summary=0x7f0800db;
        /**
	username
   
         */
        public static final int username=0x7f080072;
        /**
	username_error
   
         */
        public static final int username_error=0x7f080025;
        /**
	username_hint
   
         */
        public static final int username_hint=0x7f08001b;
        /**
	username_instructions
   
         */
        public static final int username_instructions=0x7f08001a;
        /**
	username_missing
   
         */
        public static final int username_missing=0x7f080032;
        /**
	username_unavailable
   
         */
        public static final int username_unavailable=0x7f08002d;
        /**
	version
   
         */
        public static final int version=0x7f080102;
        /**
	view_profile
   
         */
        public static final int view_profile=0x7f0800ae;
        /**

	voicemail
   
         */
        public static final int voicemail=0x7f080139;
        /**
	voicemail_number
   
         */
        public static final int voicemail_number=0x7f08013a;
        /**
	voip_call_fail_text
   
         */
        public static final int voip_call_fail_text=0x7f0800f8;
        /**
	voip_call_fail_text_no_tpa
   
         */
        public static final int voip_call_fail_text_no_tpa=0x7f0800f9;
        /**
	voip_call_fail_title
   
         */
        public static final int voip_call_fail_title=0x7f0800f7;
        /**
	voip_call_in_progress
   
         */
        public static final int voip_call_in_progress=0x7f0800d6;
        /**
	voip_gateway_hint
   
         */
        public static final int voip_gateway_hint=0x7f08000e;
        /**
	voip_gateway_label
   
         */
        public static final int voip_gateway_label=0x7f080132;
        /**
	voip_options
   
         */
        public static final int voip_options=0x7f0800da;
        /**
	voip_session_error_text
   
         */
        public static final int voip_session_error_text=0x7f0800fd;
        /**
	voip_session_error_title
   
         */
        public static final int voip_session_error_title=0x7f0800fc;
        /**
	voip_settings
   
         */
        public static final int voip_settings=0x7f0800d8;
        /**
	wait_loading_account
   
         */
        public static final int wait_loading_account=0x7f0800d4;
        /**
	week
   
         */
        public static final int week=0x7f080117;
        /**
	week_ago
   
         */
        public static final int week_ago=0x7f080123;
        /**
	weeks
   
         */
        public static final int weeks=0x7f080111;
        /**
	weeks_ago
   
         */
        public static final int weeks_ago=0x7f08011d;
        /**
	when_home
   
         */
        public static final int when_home=0x7f08007c;
        /**
	yahoo
   
         */
        public static final int yahoo=0x7f08009b;
        /**
	year
   
         */
        public static final int year=0x7f080115;
        /**
	year_ago
   
         */
        public static final int year_ago=0x7f080121;
        /**
	years
   
         */
        public static final int years=0x7f08010f;
        /**
	years_ago
   
         */
        public static final int years_ago=0x7f08011b;
        /**
	yes
   
         */
        public static final int yes=0x7f0800dc;
        public static final int yesterday=0x7f080063;
}
    public static final class style {
        /**
	Theme_Light_Hack
   
         */
        public static final int Theme_Light_Hack=0x7f090000;
        /**
	TopperStyle
   
         */
        public static final int TopperStyle=0x7f090001;
    }

    public static final class xml {
        /**
	searchable
   
        */
        public static final int searchable=0x7f040000; 
    }
    

    
}
