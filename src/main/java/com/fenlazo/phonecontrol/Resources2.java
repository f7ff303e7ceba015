/*
 * Supplies fixed int identifiers that other classes read by qualified name, such as
 * Resources2.Layout.main or Resources2.Strings.save. Each field is a public static final int set
 * from a literal, so each one is a compile-time constant. The Java compiler copies the number into
 * every class that reads it, and a class compiled against an old value keeps that value until that
 * class is recompiled too. Nothing here runs at startup, holds mutable state or needs calls in any
 * order. Because every constant is a plain int, the compiler accepts a number from one nested
 * class where another kind is expected, so the qualifying class name is the only thing that keeps
 * kinds apart.
 */
package com.fenlazo.phonecontrol;

/**
 * Resource identifiers used by the app, grouped by resource type.
 */
public final class Resources2 {
    /**
     * Reading any field of this class is a constant expression, so it does not trigger
     * initialization of the class, and it can serve as a case label in a switch over an int.
     * Entries follow neither alphabetical nor numeric order; callers reach them by name, so where
     * a new entry is placed has no effect on behavior.
     */
    public static final class Id{
		/**
		 * Its value, 2131558608, starts a run that continues without a gap to servertext at
		 * 2131558634, even though the entries in that run are declared far apart below; position
		 * in the source says nothing about the value.
		 */
		public static final int notification_layout=2131558608; 
		
		/**
		 * Short words such as none, always, never, middle and end sit in the same class as names
		 * like btnSave and etSearch. All of them are plain int fields with their own values, so
		 * the type gives no hint which kind a caller meant.
		 */
		public static final int none=2131558414; 
		/**
		 * home (2131558404) and homeAsUp (2131558413) are separate constants. Adding the suffix
		 * selects a different number; it does not set a flag on the same value.
		 */
		public static final int home =2131558404; 
		/**
		 * progress_circular and progress_horizontal are consecutive (2131558405, 2131558406),
		 * while progressbar further down is 2131558584. The shared stem does not make the three
		 * related numbers.
		 */
		public static final int progress_circular=2131558405;
	    public static final int progress_horizontal=2131558406;
	    public static final int normal=2131558410;
	    /**
	     * action_bar_title is 2131558453 and action_bar_subtitle is 2131558454, one apart but
	     * declared in reverse order. title (2131558462) and tvTitle (2131558501) are also
	     * unrelated numbers despite the common word.
	     */
	    public static final int action_bar_subtitle =2131558454;
	    public static final int action_bar_title =2131558453;
	    public static final int action_mode_close_button =2131558455;
	    /**
	     * Values 2131558456 through 2131558462 run consecutively from
	     * activity_chooser_view_content to title. Id.icon (2131558461) differs from Drawable2.icon
	     * (2130837676), so the class qualifier decides which resource a call reaches.
	     */
	    public static final int activity_chooser_view_content =2131558456;
	    public static final int expand_activities_button =2131558457;
	    public static final int image =2131558458;
	    public static final int default_activity_button =2131558459;
	    public static final int list_item =2131558460;
	    public static final int icon=2131558461;
	    public static final int title = 2131558462;
	    public static final int title_template=2131558465;
	    /**
	     * edit_query, search_bar and search_badge (2131558484 to 2131558486) join the search_
	     * entries declared at the end of this class, which continue the same run up to
	     * search_voice_btn at 2131558495.
	     */
	    public static final int edit_query=2131558484;
	    public static final int search_bar=2131558485;
	    public static final int search_badge=2131558486;
	    /**
	     * listMode (2131558409), normal (2131558410) and tabMode (2131558411) are adjacent values
	     * declared apart. No enum groups them, so nothing stops a caller from passing any other
	     * int in their place.
	     */
	    public static final int listMode=2131558409;
	    public static final int action_bar_root=2131558477;
	    public static final int action_bar_spinner=2131558401;
	    public static final int action_menu_divider=2131558402;
	    public static final int action_menu_presenter=2131558403;	    	   
	    public static final int split_action_bar =2131558407;
	    public static final int up = 2131558408;
	    /**
	     * always 2131558424, collapseActionView 2131558425, ifRoom 2131558426, never 2131558427
	     * and withText 2131558428 form one consecutive run, with ifRoom declared well below.
	     * Because each one is a single int, adding two of them gives no constant defined here and
	     * overflows int: 2131558424 + 2131558428 wraps to -31850444.
	     */
	    public static final int collapseActionView=2131558425;
	    public static final int withText=2131558428;
	    public static final int always=2131558424;
	    public static final int never=2131558427;
	    /**
	     * disableHome (2131558412) through useLogo (2131558418) are consecutive, with homeAsUp and
	     * none among them. useLogo is declared before showTitle although its value is one higher.
	     */
	    public static final int disableHome=2131558412;
	    public static final int tabMode = 2131558411;
	    public static final int showCustom=2131558415;
	    public static final int showHome = 2131558416;
	    public static final int useLogo=2131558418;
	    public static final int showTitle=2131558417;
	    public static final int homeAsUp = 2131558413; 
	    /**
	     * action_bar_root, action_mode_bar_stub, action_mode_bar, decor_content_parent,
	     * action_bar_container, action_bar and action_context_bar take 2131558477 through
	     * 2131558483. Id.action_bar (2131558482) is not Layout.action_bar (2130903065), so each
	     * use must name the matching class.
	     */
	    public static final int action_bar_container = 2131558481;
	    public static final int action_mode_bar_stub = 2131558478;
	    public static final int action_mode_bar = 2131558479;
	    public static final int ifRoom = 2131558426;
	    public static final int action_context_bar = 2131558483;
	    /**
	     * dialog, dropdown and wrap_content are 2131558435, 2131558436 and 2131558437, declared in
	     * descending order. Id.wrap_content is an identifier like its neighbours, not a size
	     * value, even though its name matches a layout size keyword.
	     */
	    public static final int wrap_content =2131558437;
	    public static final int dropdown = 2131558436;
	    public static final int dialog = 2131558435;
	    public static final int action_bar = 2131558482;
	    public static final int action_bar_activity_content = 2131558400;
	    /**
	     * beginning (2131558419), end (2131558420) and middle (2131558421) are consecutive; the
	     * declaration order end, middle, beginning does not match value order.
	     */
	    public static final int end = 2131558420;
	    public static final int middle = 2131558421;
	    public static final int beginning = 2131558419;
	    /**
	     * expanded_menu 2131558473, checkbox 2131558474, shortcut 2131558475 and radio 2131558476
	     * form one run. Id.checkbox is a different number from Style.checkbox_style (2131231022).
	     */
	    public static final int checkbox = 2131558474;
	    public static final int radio = 2131558476;
	    public static final int shortcut = 2131558475;
	    public static final int expanded_menu = 2131558473;
	    /**
	     * llActionBarActivity (2131558505) ends the run that starts at llActionBar (2131558497).
	     * That run passes through ivUp, ivLogo, llActionBarNormal, tvTitle, ivSearch, tvDone and
	     * llActionBarSearch, which are declared further down in another order.
	     */
	    public static final int llActionBarActivity = 2131558505;	    	    
	    /**
	     * The six lockscreen_incoming_sms entries take 2131558627 to 2131558632 in the order
	     * declared. Two are spelled poup and four popup, and each must be referenced exactly as
	     * spelled here.
	     */
	    public static final int lockscreen_incoming_sms_poup_top_layout = 2131558627;
	    public static final int lockscreen_incoming_sms_popup_from_view = 2131558628;
	    public static final int lockscreen_incoming_sms_popup_time_view = 2131558629;
	    public static final int lockscreen_incoming_sms_popup_body_view = 2131558630;
	    public static final int lockscreen_incoming_sms_poup_bottom_layout = 2131558631;
	    public static final int lockscreen_incoming_sms_popup_button_view = 2131558632;
	    /**
	     * fllayout (2131558591) closes the run that begins at rlHeaderListLayout (2131558587) with
	     * lvHeaderSeparatedApps, tvNoResults and llSelectedApps between them. None of them shares
	     * a value with any layout constant in Layout.
	     */
	    public static final int fllayout= 2131558591;
	    /**
	     * LinearLayout1 2131558550 starts a run through tvContactName, rvselectAlertHeader,
	     * tvSelectAlertHeader, tvSelectAlertDesc and tvPrefName to ivIcon1, ivIcon2 and ivIcon3 at
	     * 2131558558. rvselectAlertHeader (2131558552) and tvSelectAlertHeader (2131558553) differ
	     * only in prefix and are one apart.
	     */
	    public static final int LinearLayout1 = 2131558550;
	    public static final int rvselectAlertHeader = 2131558552;
	    /**
	     * frameIcon (2131558571) sits in the run rlItem, frameIcon, ivIcon, ivStar, cbFavItem,
	     * tvName, tvNumber that spans 2131558570 to 2131558576, split across several declaration
	     * groups below.
	     */
	    public static final int frameIcon =2131558571;

		public static final int lvHeaderSeparatedApps =2131558588;
		public static final int rlHeaderListLayout =2131558587;
        /**
         * tvHeader is 2131558577, and llFooter, btnCancel and btnSave follow at 2131558579 to
         * 2131558581. The single number between them, 2131558578, belongs to no name in this
         * class.
         */
        public static final int tvHeader =2131558577;
        public static final int llFooter =2131558579;
        /**
         * btnCancel and btnSave are the adjacent pair 2131558580 and 2131558581. Strings.cancel
         * (2131099742) and Strings.save (2131099876) are separate numbers for the text, so passing
         * the Id constant where a string identifier is expected compiles but reaches a different
         * resource.
         */
        public static final int btnCancel =2131558580;
        public static final int btnSave =2131558581;

        public static final int tvName =2131558575;
        public static final int tvNumber =2131558576;

		/**
		 * progressbar (2131558584) has no adjacent neighbours among the names declared in this
		 * class, unlike the runs around it.
		 */
		public static final int progressbar =2131558584;
        public static final int cbFavItem = 2131558574;
        public static final int ivStar =2131558573;
        /**
         * ivIcon (2131558572) is not ivIcon1 (2131558556); the digit suffix selects a different
         * number, 16 lower.
         */
        public static final int ivIcon =2131558572;


        public static final int rlItem =2131558570;

        /**
         * contact_icon is 2131558562 and contact_title 2131558563. Together with not_sent_alert
         * (2131558560) and stub_view (2131558561) they sit just below flipper (2131558564).
         */
        public static final int contact_title =2131558563;
        public static final int contact_icon =2131558562;

         public static final int tvContactName =2131558551;
         public static final int tvPrefName =2131558555;
         public static final int tvSelectAlertHeader =2131558553;
         public static final int tvSelectAlertDesc =2131558554;

         public static final int  ivUp =2131558498;
         public static final int  ivLogo =2131558499;
         public static final int  llActionBarNormal = 2131558500;
         public static final int  tvTitle =2131558501;
         public static final int  llActionBarSearch =2131558504;
         public static final int  tvDone =2131558503;
         public static final int  llActionBar =2131558497;
         public static final int ivSearch = 2131558502;
         /**
          * flipper (2131558564) and flipper_text (2131558565) differ by one letter group and one
          * unit, so a typo between them still compiles and silently picks the other value.
          */
         public static final int flipper_text = 2131558565;
         public static final int flipper = 2131558564;

         /**
          * flip_left is 2131558566 and flip_right 2131558567, one apart, with right declared
          * first; the pair continues the run that flipper and flipper_text start.
          */
         public static final int flip_right = 2131558567;
         public static final int flip_left = 2131558566;

         /**
          * not_sent_alert aside, compose_btn 2131558518, separator_tv 2131558519, dialer_layout
          * 2131558520, dialer_btn 2131558521, number 2131558522 and number_type 2131558523 form
          * one consecutive run, declared here in scattered order.
          */
         public static final int not_sent_alert =2131558560;
         public static final int number_type = 2131558523;
         public static final int number = 2131558522;
         public static final int stub_view = 2131558561;
         public static final int dialer_layout = 2131558520;
         public static final int compose_btn = 2131558518;
         public static final int lock_text_separator = 2131558621;
    
         /**
          * time_layout, time_text, pm_am_text, lock_text_separator and will_unlock_text take
          * 2131558618 to 2131558622. will_unlock_text differs from Strings.will_unlock
          * (2131099912), which identifies text, not this entry.
          */
         public static final int time_layout =2131558618;
         public static final int time_text =2131558619;
         public static final int will_unlock_text = 2131558622;
         public static final int pm_am_text = 2131558620;

         /**
          * ivIcon1, ivIcon2 and ivIcon3 are 2131558556, 2131558557 and 2131558558, declared here
          * from 3 down to 1. For these three, ivIcon1 + 2 equals ivIcon3, but nothing in the class
          * enforces that spacing.
          */
         public static final int ivIcon3 =2131558558;
         public static final int ivIcon2 =2131558557;
         public static final int ivIcon1 =2131558556;
         public static final int dialer_btn =2131558521;
         public static final int tvNoResults =2131558589;
         public static final int llSelectedApps =2131558590;

         /**
          * ls_top_bar1 to ls_top_bar3 are 2131558614 to 2131558616 here, while Color declares
          * fields with the same three names at 2131427408 to 2131427410. A static import of both
          * classes would make the simple names ambiguous, so qualified access keeps them apart.
          */
         public static final int ls_top_bar1 = 2131558614;
         public static final int ls_top_bar2 = 2131558615;
         public static final int ls_top_bar3 = 2131558616;

         /**
          * bottom_list_view (2131558624) is one above top_list_view (2131558623), declared in the
          * opposite order. list_view (2131558607) is a separate number just below
          * notification_layout.
          */
         public static final int bottom_list_view = 2131558624;

         public static final int top_list_view = 2131558623;

         public static final int list_view = 2131558607;

         /**
          * battery_status (2131558612) falls between autoreply_on_text (2131558611) and
          * nw_sig_view (2131558613) in value, though declared apart from both.
          */
         public static final int battery_status = 2131558612;

         /**
          * servertext (2131558634) is one above maintext (2131558633). branding_image (2131558617)
          * is a different number from Drawable2.branding_banner_image (2130837574), although both
          * names mention branding.
          */
         public static final int servertext = 2131558634;
         public static final int maintext = 2131558633;
         public static final int branding_image = 2131558617;


         /**
          * autoreply_text (2131558610) and autoreply_on_text (2131558611) are separate from
          * Strings.autoreply (2131099734) and Strings.autoreply_on (2131099735). Each pair is one
          * apart, but the two pairs share no values.
          */
         public static final int autoreply_text = 2131558610;
         /**
          * air_mode (2131558644) is neither Drawable2.airplane_mode (2130837567) nor
          * Drawable2.icon_airplane_mode (2130837677); the names look alike but the three numbers
          * are unrelated.
          */
         public static final int air_mode = 2131558644;
         /**
          * llActionBarMore 2131558636, ivFavorite 2131558637, etSearch 2131558638, ivCancel
          * 2131558639, sms_content 2131558640 and sent_time 2131558641 form one run, split across
          * three declaration groups.
          */
         public static final int llActionBarMore = 2131558636;
         /**
          * menu_done, edit_group, more_fav_group and menu_edit_fav take 2131558669 to 2131558672
          * in declared order; menu_done differs from tvDone (2131558503) and from Strings.done
          * (2131099783).
          */
         public static final int menu_done = 2131558669;
         public static final int edit_group = 2131558670;
         public static final int more_fav_group = 2131558671;
         public static final int menu_edit_fav = 2131558672;

         /**
          * curr_date (2131558609) sits right after notification_layout (2131558608) in value,
          * although the two are declared far apart.
          */
         public static final int curr_date = 2131558609;
         public static final int autoreply_on_text =2131558611;

         public static final int ivFavorite = 2131558637;
         public static final int etSearch = 2131558638;
         public static final int ivCancel = 2131558639;


         public static final int sms_content = 2131558640;
         public static final int sent_time = 2131558641;
         /**
          * wifi_status (2131558646) and subs_status (2131558645) are adjacent;
          * Drawable2.wifi_status_drawable (2130837753) and Drawable2.subs_status_drawable
          * (2130837722) are separate numbers in another class.
          */
         public static final int wifi_status = 2131558646;
         public static final int subs_status = 2131558645;
         /**
          * nw_sig_view (2131558613) is not Layout.nw_signal_view (2130903131); both the spelling
          * and the class differ.
          */
         public static final int nw_sig_view = 2131558613;
         /**
          * override_button (2131558626) and emergency_call_button (2131558625) are adjacent.
          * Strings.override (2131099850) and Strings.emergency_call (2131099792) are the separate
          * text identifiers with related names.
          */
         public static final int override_button = 2131558626;
         public static final int emergency_call_button = 2131558625;
         /**
          * separator_tv (2131558519) belongs to the compose_btn to number_type run declared above,
          * not to the group it sits in here.
          */
         public static final int separator_tv = 2131558519;

         /**
          * decor_content_parent (2131558480) lies inside the action_bar_root to action_context_bar
          * run of 2131558477 to 2131558483 declared near the top.
          */
         public static final int decor_content_parent = 2131558480;
         /**
          * search_button through search_voice_btn, together with submit_area, cover 2131558487 to
          * 2131558495 in an order different from the declarations. They continue the run begun by
          * edit_query, search_bar and search_badge.
          */
         public static final int search_button = 2131558487;
         public static final int search_close_btn = 2131558492;
         public static final int search_edit_frame = 2131558488;
         public static final int search_go_btn = 2131558494;
         public static final int search_mag_icon = 2131558489;
         public static final int search_plate = 2131558490;
         public static final int search_src_text = 2131558491;
         public static final int search_voice_btn = 2131558495;
         public static final int submit_area = 2131558493;

    }
    
    /**
     * Each value identifies a string rather than holding text. Code expecting a CharSequence
     * cannot receive one of these by mistake, but code expecting any other int identifier can, and
     * the compiler gives no warning.
     */
    public static final class Strings{
		
		/**
		 * done (2131099783) is separate from abc_action_mode_done (2131099651); a caller choosing
		 * the label for a done action must pick one by name.
		 */
		public static final int done=2131099783;
		public static final int close=2131099746;
		public static final int cancel=2131099742;
		/**
		 * driving_apps_saved (2131099786) and driving_contacts_saved (2131099787) are adjacent,
		 * declared in reverse order.
		 */
		public static final int driving_contacts_saved=2131099787;
		public static final int driving_apps_saved=2131099786;
		public static final int edit=2131099791;

		/**
		 * emergency_call (2131099792) and end_ringing_call_toast_text (2131099793) are one apart;
		 * conversation (2131099776) just below is unrelated to either by name.
		 */
		public static final int emergency_call=2131099792;
		public static final int end_ringing_call_toast_text=2131099793;
		public static final int conversation=2131099776;
		/**
		 * autoreply (2131099734) and autoreply_on (2131099735) are one apart, declared with the
		 * longer name first.
		 */
		public static final int autoreply_on=2131099735;
		public static final int autoreply=2131099734;
		public static final int okay=2131099849;
		/**
		 * resend (2131099869) differs from retry_sms (2131099874), send (2131099877) and sending
		 * (2131099880); the four similar names each carry their own number.
		 */
		public static final int resend=2131099869;                                

		/**
		 * text_from (2131099894) sits apart from save (2131099876) and send (2131099877), which
		 * are adjacent to each other.
		 */
		public static final int text_from=2131099894;
		public static final int save=2131099876;
		public static final int send=2131099877;
		/**
		 * lockscreen_incoming_sms_popup_button_text (2131099836) identifies text, while
		 * Id.lockscreen_incoming_sms_popup_button_view (2131558632) identifies something else with
		 * the same stem.
		 */
		public static final int lockscreen_incoming_sms_popup_button_text=2131099836;
		public static final int retry_sms=2131099874;
		public static final int sending=2131099880;
		/**
		 * The abc_ strings from abc_action_bar_home_description (2131099648) to
		 * abc_shareactionprovider_share_with_application (2131099660) form one unbroken run,
		 * declared here roughly from its end backward.
		 */
		public static final int abc_shareactionprovider_share_with=      	
		    2131099659;
		public static final int abc_shareactionprovider_share_with_application=2131099660;

		public static final int abc_activitychooserview_choose_application=        
		    2131099653;
		public static final int abc_activity_chooser_view_see_all=           
		    2131099652;
		public static final int abc_action_mode_done=     
		    2131099651;
		public static final int abc_action_menu_overflow_description=      
		    2131099650;
		public static final int abc_action_bar_up_description=      
		    2131099649;
		public static final int abc_action_bar_home_description=      
		    2131099648;
		/**
		 * app_max_limit_dialog_sub_title (2131099718) is one below app_max_limit_dialog_title
		 * (2131099719). The contact_max_limit_dialog_ names further down follow the same
		 * sub_title-then-title order at 2131099772 and 2131099773.
		 */
		public static final int app_max_limit_dialog_sub_title=
		    2131099718;
		public static final int app_max_limit_dialog_title=    
		    2131099719;
		/**
		 * app_select_dialog_header (2131099721), app_select_dialog_sub_title (2131099722) and
		 * app_select_dialog_title (2131099723) are consecutive, but the last two are declared well
		 * below the first.
		 */
		public static final int app_select_dialog_header=
		    2131099721;
		/**
		 * no_matching_apps (2131099845) and findapps (2131099801) are 44 apart and share no
		 * prefix.
		 */
		public static final int no_matching_apps=
		    2131099845;
		public static final int findapps=2131099801;

		/**
		 * contact_max_limit_dialog_header, sub_title and title are 2131099771, 2131099772 and
		 * 2131099773. They parallel the app_select_dialog_ trio at 2131099721 to 2131099723 in
		 * shape but not in value.
		 */
		public static final int contact_max_limit_dialog_header=
		    2131099771;
		public static final int contact_max_limit_dialog_sub_title=
		    2131099772;

		public static final int contact_max_limit_dialog_title=
		    2131099773;
		/**
		 * will_unlock (2131099912) is a text identifier; the Id entry will_unlock_text
		 * (2131558622) is a different number.
		 */
		public static final int will_unlock=
		    2131099912;
		/**
		 * override is 2131099850, override_no 2131099852 and override_yes 2131099853. The yes and
		 * no values are one apart, with no the lower.
		 */
		public static final int override=
		    2131099850;
		public static final int override_yes=
		    2131099853;
		public static final int override_no=
		    2131099852;
		/**
		 * allowed_apps (2131099710) and allowed_contacts (2131099713) are three apart; neither
		 * name is derived from the other.
		 */
		public static final int allowed_apps=
		    2131099710;
		public static final int allowed_contacts=
		    2131099713;
		public static final int app_select_dialog_sub_title=
		    2131099722;
		public static final int app_select_dialog_title=
		    2131099723;
			/**
			 * countdown_dia_title (2131099777) is one above conversation (2131099776); the extra
			 * indent on this line has no effect on the declaration.
			 */
			public static final int countdown_dia_title=
			    2131099777;
		/**
		 * abc_action_bar_home_description_format (2131099704) and its subtitle variant
		 * (2131099705) are adjacent and distinct from abc_action_bar_home_description (2131099648)
		 * without the suffix.
		 */
		public static final int abc_action_bar_home_description_format=
		    2131099704;
		public static final int abc_action_bar_home_subtitle_description_format=
		    2131099705;
		/**
		 * The five abc_searchview_description_ entries, clear, query, search, submit and voice,
		 * take 2131099654 to 2131099658 in that order, inside the abc_ run begun above.
		 */
		public static final int abc_searchview_description_clear=
		    2131099654;
		public static final int abc_searchview_description_query=
		    2131099655;
		public static final int abc_searchview_description_search=
		    2131099656;
		public static final int abc_searchview_description_submit=
		    2131099657;
		public static final int abc_searchview_description_voice=
		    2131099658;
		/**
		 * abc_toolbar_collapse_description (2131099707) lies just beyond the two _format entries
		 * at 2131099704 and 2131099705.
		 */
		public static final int abc_toolbar_collapse_description=
		    2131099707;
		/**
		 * reply (2131099867) differs from Layout.dialog_reply (2130903095); the two live in
		 * different classes and hold different numbers.
		 */
		public static final int reply=
		    2131099867;


		}
    
    /**
     * The single field in this class has the same name as one in Layout.
     * Xml.action_bar_activity_layout is 2131623936, Layout.action_bar_activity_layout is
     * 2130903066, and only the class prefix tells them apart.
     */
    public static final class Xml{
		
		public static final int action_bar_activity_layout=2131623936; 
		
	}
    
    /**
     * Each value identifies a layout. Several names, such as action_bar and
     * action_bar_activity_layout, also exist in Id or Xml with other numbers, so qualified access
     * is what picks the layout value.
     */
    public static final class Layout{
		
		/**
		 * nw_signal_view (2130903131) is unrelated in value to Id.nw_sig_view (2131558613) despite
		 * the similar names.
		 */
		public static final int nw_signal_view=2130903131;

		/**
		 * message_club (2130903129) sits just above menu_more_layout (2130903127) and
		 * menu_search_layout (2130903128), which are declared much further down.
		 */
		public static final int message_club=2130903129;
		/**
		 * apps_more_button (2130903068) and contacts_more_button (2130903090) are layout
		 * identifiers. Drawable2.icon_app_more (2130837679) and Drawable2.icon_contact_more
		 * (2130837681) are separate numbers for drawables.
		 */
		public static final int apps_more_button=2130903068;
		public static final int contacts_more_button=2130903090;

		/**
		 * call_message (2130903073) stands apart from list_message (2130903119); the two names
		 * share a word, not a value.
		 */
		public static final int call_message=2130903073;
		/**
		 * action_bar_activity_layout (2130903066) is one above action_bar (2130903065) in this
		 * class, and different from the Xml field of the same name (2131623936).
		 */
		public static final int action_bar_activity_layout=2130903066;	
		/**
		 * The abc_ layouts run from abc_action_bar_title_item (2130903040) to
		 * abc_simple_dropdown_hint (2130903064) with gaps. abc_action_bar_view_list_nav_layout
		 * (2130903042), declared last in this class, falls inside that range.
		 */
		public static final int abc_action_bar_title_item=
		    2130903040;
		public static final int action_bar=
		    2130903065;
		public static final int abc_action_bar_up_container=
		    2130903041;
		public static final int abc_action_menu_item_layout=
		    2130903043;
		/**
		 * support_simple_spinner_dropdown_item (2130903141) is the highest layout value shown
		 * here, above select_fav_apps_layout (2130903139).
		 */
		public static final int support_simple_spinner_dropdown_item=
		    2130903141;
		public static final int abc_action_menu_layout=
		    2130903044;
		/**
		 * main (2130903124) falls between lockscreen_incoming_sms_popup (2130903123) and
		 * max_limit_reached_dialog (2130903126).
		 */
		public static final int main=
		    2130903124;
		public static final int abc_action_mode_bar=
		    2130903045;
		public static final int abc_action_mode_close_item_material=
		    2130903046;
		public static final int abc_activity_chooser_view=
		    2130903047;
		public static final int abc_activity_chooser_view_list_item=
		    2130903048;
		/**
		 * abc_expanded_menu_layout (2130903051) and the four abc_list_menu_item_ layouts
		 * (2130903052 to 2130903055) form one run; checkbox, icon, plain and radio variants each
		 * have their own number.
		 */
		public static final int abc_expanded_menu_layout=
		    2130903051;
		public static final int abc_list_menu_item_checkbox=
		    2130903052;
		public static final int abc_list_menu_item_icon=
		    2130903053;
		public static final int abc_list_menu_item_layout=
		    2130903054;
		public static final int abc_list_menu_item_radio=
		    2130903055;
		public static final int abc_popup_menu_item_layout=
		    2130903056;
		public static final int abc_screen_content_include=
		    2130903057;
		public static final int abc_screen_simple=
		    2130903058;
		public static final int abc_screen_simple_overlay_action_mode=
		    2130903059;
		public static final int abc_screen_toolbar=
		    2130903060;
		public static final int abc_search_dropdown_item_icons_2line=
		    2130903061;
		public static final int abc_search_view=
		    2130903062;
		public static final int abc_simple_dropdown_hint=
		    2130903064;
		/**
		 * fav_app_list_item (2130903100), fav_app_pinned_header (2130903101),
		 * fav_contact_list_item (2130903102), fav_contact_pinned_header (2130903103) and
		 * fav_list_item_header (2130903104) are consecutive, declared in three separate places.
		 */
		public static final int fav_contact_list_item=
		    2130903102;
		public static final int fav_app_list_item=
		    2130903100;
		/**
		 * select_fav_apps_layout (2130903139) is far from the fav_ group at 2130903100 to
		 * 2130903104, despite the shared word.
		 */
		public static final int  select_fav_apps_layout =
		2130903139;
		public static final int fav_list_item_header =
		    2130903104;
		/**
		 * icon_shelf (2130903117) is one below list_contact_info (2130903118).
		 */
		public static final int icon_shelf =
		    2130903117;

		/**
		 * lock (2130903122) is one below lockscreen_incoming_sms_popup (2130903123), declared near
		 * the end of this class.
		 */
		public static final int lock =
		    2130903122;
		/**
		 * footer (2130903107) is one above floating_icon (2130903106); Id.llFooter (2131558579) is
		 * a separate number in another class.
		 */
		public static final int footer	 =
		    2130903107;

		/**
		 * contact_badge (2130903089), custom_alert_title (2130903091) and custom_app_preference
		 * (2130903092) sit near contacts_more_button (2130903090), which falls between them.
		 */
		public static final int custom_app_preference=
		    2130903092;
		/**
		 * max_limit_reached_dialog (2130903126) is a single layout; the app_ and contact_ limit
		 * texts in Strings each have their own numbers.
		 */
		public static final int max_limit_reached_dialog =
		    2130903126;
		/**
		 * dialog_frag_main (2130903094), dialog_reply (2130903095) and dialog_title (2130903096)
		 * are consecutive, with the last two declared further down.
		 */
		public static final int dialog_frag_main	 =
		    2130903094;
		public static final int contact_badge	=
		    2130903089;
		/**
		 * generic_add_layout (2130903110) and generic_list_item_header (2130903113) are three
		 * apart.
		 */
		public static final int generic_add_layout =
		    2130903110;

		public static final int generic_list_item_header =
		    2130903113;
		public static final int custom_alert_title =
		    2130903091;
		/**
		 * listview_item_row (2130903120) and listview_two_item_row (2130903121) are adjacent;
		 * list_contact_info (2130903118) and list_message (2130903119) sit directly below them.
		 */
		public static final int listview_item_row =
		    2130903120;
		public static final int listview_two_item_row =
		    2130903121;
		public static final int menu_search_layout	=
		    2130903128;
		public static final int menu_more_layout	=
		    2130903127;
		public static final int list_message =
		    2130903119;
		public static final int list_contact_info =
		    2130903118;

		public static final int dialog_title =
		    2130903096;
		public static final int dialog_reply =
		    2130903095;
		/**
		 * fav_contact_pinned_header (2130903103) and fav_app_pinned_header (2130903101) are two
		 * apart, each one above its matching list item layout.
		 */
		public  static final int fav_contact_pinned_header=2130903103;
		public  static final int fav_app_pinned_header=2130903101;
		/**
		 * lockscreen_incoming_sms_popup (2130903123) is a layout value. Id, Drawable2 and Style
		 * each declare their own related lockscreen or sms entries with unrelated numbers.
		 */
		public static final int lockscreen_incoming_sms_popup =
		    2130903123;
		/**
		 * floating_icon (2130903106) directly precedes footer (2130903107) in value.
		 */
		public static final int floating_icon	=
		    2130903106;
		/**
		 * abc_action_bar_view_list_nav_layout (2130903042) fills the slot between
		 * abc_action_bar_up_container (2130903041) and abc_action_menu_item_layout (2130903043).
		 */
		public static final int abc_action_bar_view_list_nav_layout =
		    2130903042;

    }
    

    /**
     * Each value identifies a drawable. Names such as icon and pressed_background_dark have
     * counterparts in Id or Color with different numbers, so the class prefix is what selects the
     * drawable.
     */
    public static final class Drawable2{

		/**
		 * subs_status_drawable (2130837722), wifi_status_drawable (2130837753) and airplane_mode
		 * (2130837567) are scattered values grouped here by declaration only.
		 */
		public static final int subs_status_drawable = 2130837722;
		public static final int wifi_status_drawable = 2130837753;
		public static final int airplane_mode = 2130837567;


		/**
		 * generic_profile_pic (2130837667) and defaultchildimage (2130837661) are six apart and
		 * unrelated by name.
		 */
		public static final int generic_profile_pic =2130837667;
		/**
		 * icon_app_home (2130837678) is one below icon_app_more (2130837679), and
		 * icon_contact_home (2130837680) is one below icon_contact_more (2130837681); the four
		 * form one run.
		 */
		public static final int icon_app_more =
		    2130837679;
		public static final int icon_app_home =
		    2130837678;
		public static final int icon_contact_more =
		    2130837681;
		public static final int icon_contact_home =
		    2130837680;
		/**
		 * button_bg (2130837590) stands alone among the shown values.
		 */
		public static final int button_bg =
		    2130837590;

		public static final int lockscreen_incoming_sms_popup_background =
		    2130837691;

		public static final int menu_separator =
		    2130837693;

		/**
		 * blocked (2130837573) is one below branding_banner_image (2130837574), while badge_field3
		 * (2130837568) sits just above airplane_mode (2130837567).
		 */
		public static final int blocked =
		    2130837573;
		/**
		 * Each pressed variant here is its base plus one: icon_next 2130837684 and
		 * icon_next_pressed 2130837685, icon_previous 2130837686 and icon_previous_pressed
		 * 2130837687.
		 */
		public static final int icon_previous_pressed =
		    2130837687;
		public static final int badge_field3 =
		    2130837568;
		public static final int defaultchildimage =
		    2130837661;
		public static final int menu_separator_horizontal =
		    2130837694;
		public static final int icon_next_pressed = 2130837685;
		/**
		 * nav_bar_next (2130837701) is one below nav_bar_previous (2130837702), the reverse of the
		 * declaration order.
		 */
		public static final int nav_bar_previous =    2130837702;
		public static final int nav_bar_next =2130837701;

		/**
		 * no_service (2130837703) directly follows mobile_signal_4 (2130837700) and the two
		 * nav_bar_ entries in value.
		 */
		public static final int no_service = 2130837703;
		/**
		 * mobile_signal_0 to mobile_signal_4 are consecutive, 2130837696 to 2130837700. For
		 * example, mobile_signal_0 + 3 gives 2130837699, which is mobile_signal_3; that holds only
		 * while the values keep this spacing.
		 */
		public static final int mobile_signal_4 = 2130837700;
		public static final int mobile_signal_3 = 2130837699;
		public static final int mobile_signal_2 = 2130837698;
		public static final int mobile_signal_1 = 2130837697;
		public static final int mobile_signal_0 = 2130837696;
		public static final int branding_banner_image = 2130837574;
		public static final int icon_next = 2130837684;
		public static final int icon_previous =2130837686;
		/**
		 * icon (2130837676) is one below icon_airplane_mode (2130837677). It differs from Id.icon
		 * (2131558461), which shares the name but not the class.
		 */
		public static final int icon =2130837676;
		public static final int icon_airplane_mode = 2130837677;

		/**
		 * ic_action_cancel 2130837672, ic_action_search 2130837673, ic_action_up 2130837674 and
		 * ic_text_holo_dark 2130837675 form one run, declared here from the top down.
		 */
		public static final int  ic_text_holo_dark =2130837675;

		public static final int  ic_action_up =2130837674;
		public static final int  ic_action_search =2130837673 ;
		public static final int  ic_action_cancel =2130837672;
		/**
		 * edit_text_holo_dark (2130837664) is separate from the textfield_*_holo_dark group at
		 * 2130837725 to 2130837729.
		 */
		public static final int edit_text_holo_dark =2130837664 ;

		/**
		 * ab_bottom_solid_dark 2130837504, ab_solid_dark 2130837505, ab_stacked_solid_dark
		 * 2130837506 and ab_transparent_dark 2130837507 are consecutive.
		 * Style.dark_solid_ActionBar and Style.dark_transparent_ActionBar are style numbers, not
		 * these.
		 */
		public static final int  ab_stacked_solid_dark =2130837506;
		public static final int  ab_bottom_solid_dark =2130837504;
		public static final int  ab_solid_dark =2130837505;

		public static final int  ab_transparent_dark =2130837507;
		/**
		 * selectable_background_dark (2130837719) and pressed_background_dark (2130837714) are
		 * five apart; Color.pressed_dark (2131427416) is a color identifier, not either of these.
		 */
		public static final int selectable_background_dark =       
		    2130837719;	
		public static final int pressed_background_dark =       
		    2130837714;
		/**
		 * wifi_4 down to wifi_0 are 2130837752 to 2130837748. For example, wifi_0 + 2 gives
		 * 2130837750, which is wifi_2; as with mobile_signal_, that arithmetic depends on the
		 * spacing staying as declared.
		 */
		public static final int wifi_4 =       
		    2130837752;
		public static final int wifi_3 =       
		    2130837751;
		public static final int wifi_2 =       
		    2130837750;
		public static final int wifi_1 =       
		    2130837749;
		public static final int wifi_0 =       
		    2130837748;

		/**
		 * textfield_activated (2130837725), default (2130837726), disabled_focused (2130837727),
		 * disabled (2130837728) and focused (2130837729) holo_dark values form one run in an order
		 * different from the declarations.
		 */
		public static final int textfield_disabled_holo_dark =       
		    2130837728;
		public static final int textfield_disabled_focused_holo_dark =       
		    2130837727;
		public static final int textfield_default_holo_dark =       
		    2130837726;
		public static final int textfield_activated_holo_dark =       
		    2130837725;
		public static final int textfield_focused_holo_dark =       
		    2130837729;


		/**
		 * abc_edit_text_material (2130837526) sits between the abc_cab_background_ run (2130837521
		 * to 2130837523) and the abc_ic_ run that starts at 2130837527.
		 */
		public static final int abc_edit_text_material =       
		    2130837526;
		public static final int abc_cab_background_top_mtrl_alpha =       
		    2130837523;
		public static final int abc_cab_background_top_material =       
		    2130837522;
		public static final int abc_cab_background_internal_bg =       
		    2130837521;
		/**
		 * Each pair of abc_btn_*_to_on_mtrl_ frames is adjacent: check 2130837511 and 2130837512,
		 * radio 2130837515 and 2130837516, switch 2130837519 and 2130837520.
		 */
		public static final int abc_btn_check_to_on_mtrl_000 =       
		    2130837511;
		public static final int abc_btn_check_to_on_mtrl_015 =       
		    2130837512;
		/**
		 * abc_textfield_activated_mtrl_alpha and abc_textfield_default_mtrl_alpha (2130837562,
		 * 2130837563) are directly followed by the three abc_textfield_search_ values (2130837564
		 * to 2130837566).
		 */
		public static final int abc_textfield_search_activated_mtrl_alpha =       
		    2130837564;
		public static final int abc_textfield_search_default_mtrl_alpha =       
		    2130837565;
		public static final int abc_textfield_search_material =       
		    2130837566;
		public static final int abc_textfield_activated_mtrl_alpha =       
		    2130837562;
		public static final int abc_textfield_default_mtrl_alpha =       
		    2130837563;
		public static final int abc_item_background_holo_dark =       
		    2130837539;
		public static final int abc_spinner_mtrl_am_alpha =       
		    2130837555;
		public static final int abc_btn_radio_to_on_mtrl_000 =       
		    2130837515;
		public static final int abc_btn_radio_to_on_mtrl_015 =       
		    2130837516;
		public static final int abc_btn_switch_to_on_mtrl_00001 =       
		    2130837519;
		public static final int abc_btn_switch_to_on_mtrl_00012 =       
		    2130837520;
		/**
		 * abc_ic_ab_back_mtrl_am_alpha (2130837527) through abc_ic_voice_search_api_mtrl_alpha
		 * (2130837538) form an unbroken run of twelve values.
		 */
		public static final int abc_ic_ab_back_mtrl_am_alpha =       
		    2130837527;
		public static final int abc_ic_clear_mtrl_alpha =       
		    2130837528;
		public static final int abc_ic_commit_search_api_mtrl_alpha =       
		    2130837529;
		public static final int abc_ic_go_search_api_mtrl_alpha =       
		    2130837530;
		public static final int abc_ic_menu_copy_mtrl_am_alpha =       
		    2130837531;
		public static final int abc_ic_menu_cut_mtrl_alpha =       
		    2130837532;
		public static final int abc_ic_menu_moreoverflow_mtrl_alpha =       
		    2130837533;
		public static final int abc_ic_menu_paste_mtrl_am_alpha =       
		    2130837534;
		public static final int abc_ic_menu_selectall_mtrl_alpha =       
		    2130837535;
		public static final int abc_ic_menu_share_mtrl_alpha =       
		    2130837536;
		public static final int abc_ic_search_api_mtrl_alpha =       
		    2130837537;
		public static final int abc_ic_voice_search_api_mtrl_alpha =       
		    2130837538;
		/**
		 * abc_item_background_holo_dark (2130837539) and _light (2130837540) are followed by the
		 * abc_list_ values from 2130837541 to 2130837551; each holo_dark value there is one below
		 * its holo_light partner.
		 */
		public static final int abc_item_background_holo_light =       
		    2130837540;
		public static final int abc_list_divider_mtrl_alpha =       
		    2130837541;
		public static final int abc_list_focused_holo =       
		    2130837542;
		public static final int abc_list_longpressed_holo =       
		    2130837543;
		public static final int abc_list_pressed_holo_dark =       
		    2130837544;
		public static final int abc_list_pressed_holo_light =       
		    2130837545;
		public static final int abc_list_selector_background_transition_holo_dark =       
		    2130837546;
		public static final int abc_list_selector_background_transition_holo_light =       
		    2130837547;
		public static final int abc_list_selector_disabled_holo_dark =       
		    2130837548;
		public static final int abc_list_selector_disabled_holo_light =       
		    2130837549;
		public static final int abc_list_selector_holo_dark =       
		    2130837550;
		public static final int abc_list_selector_holo_light =       
		    2130837551;
		/**
		 * abc_menu_hardkey_panel_mtrl_mult (2130837552) and abc_popup_background_mtrl_mult
		 * (2130837553) come right after the list selectors. The spinner, switch and tab entries
		 * below them use 2130837555 to 2130837560.
		 */
		public static final int abc_menu_hardkey_panel_mtrl_mult =       
		    2130837552;
		public static final int abc_popup_background_mtrl_mult =       
		    2130837553;
		public static final int abc_switch_thumb_material =       
		    2130837557;
		public static final int abc_switch_track_mtrl_alpha =       
		    2130837558;
		public static final int abc_tab_indicator_material =       
		    2130837559;
		public static final int abc_tab_indicator_mtrl_alpha =       
		    2130837560;
		/**
		 * abc_btn_check_material (2130837510) and abc_btn_radio_material (2130837514) each sit one
		 * below their first _to_on_ frame.
		 */
		public static final int abc_btn_radio_material =       
		    2130837514;
		public static final int abc_btn_check_material =       
		    2130837510;
		/**
		 * list_focused_dark (2130837689) differs from abc_list_focused_holo (2130837542) despite
		 * the shared stem.
		 */
		public static final int list_focused_dark =       
		    2130837689;

	}

    /**
     * Each value identifies a color resource rather than being a packed color. An API that takes a
     * color value directly would read the identifier's bits as a color instead of resolving this
     * resource.
     */
    public static final class Color{

		/**
		 * dialog_flip_bar_color (2131427373) precedes the four dim_foreground_ values (2131427374
		 * to 2131427377). The three generic_list_ values sit at 2131427380 to 2131427382, with
		 * header text first, then layout, then main text.
		 */
		public static final int dialog_flip_bar_color=               
		    2131427373;
		public static final int dim_foreground_disabled_material_dark=               
		    2131427374;
		public static final int dim_foreground_disabled_material_light=               
		    2131427375;
		public static final int dim_foreground_material_dark=               
		    2131427376;
		public static final int dim_foreground_material_light=               
		    2131427377;
		public static final int generic_list_item_header_text_color=               
		    2131427380;
		public static final int generic_list_items_main_text_color=               
		    2131427382;
		public static final int generic_list_items_layout_color=               
		    2131427381;


		/**
		 * abc_input_method_navigation_guard (2131427330) is followed by
		 * abc_search_url_text_normal, pressed and selected at 2131427331 to 2131427333, declared
		 * further down.
		 */
		public static final int abc_input_method_navigation_guard =
		    2131427330;
		/**
		 * In every _dark/_light pair declared in this class, the light value is one above the dark
		 * value. For example, accent_material_dark is 2131427334 and accent_material_light
		 * 2131427335. This holds for the shown values only and is not enforced here.
		 */
		public static final int accent_material_dark =
		    2131427334;
		public static final int accent_material_light =
		    2131427335;
		public static final int background_floating_material_dark =
		    2131427336;
		public static final int background_floating_material_light =
		    2131427337;
		public static final int background_material_dark =
		    2131427338;
		public static final int background_material_light =
		    2131427339;
		public static final int bright_foreground_disabled_material_dark =
		    2131427344;
		public static final int bright_foreground_disabled_material_light =
		    2131427345;
		public static final int bright_foreground_inverse_material_dark =
		    2131427346;
		public static final int bright_foreground_inverse_material_light =
		    2131427347;
		public static final int bright_foreground_material_dark =
		    2131427348;
		public static final int bright_foreground_material_light =
		    2131427349;
		public static final int button_material_dark =
		    2131427350;
		public static final int button_material_light =
		    2131427351;
		public static final int highlighted_text_material_dark =
		    2131427386;
		public static final int highlighted_text_material_light =
		    2131427387;
		public static final int hint_foreground_material_dark =
		    2131427388;
		public static final int hint_foreground_material_light =
		    2131427389;
		public static final int link_text_material_dark =
		    2131427395;
		public static final int link_text_material_light =
		    2131427396;
		/**
		 * primary_dark_material_dark (2131427417) and primary_dark_material_light (2131427418) are
		 * distinct from primary_material_dark (2131427419) and primary_material_light
		 * (2131427420); the extra _dark_ in the name changes the value.
		 */
		public static final int primary_dark_material_dark =
		    2131427417;
		public static final int primary_dark_material_light =
		    2131427418;
		public static final int ripple_material_dark =
		    2131427428;
		public static final int ripple_material_light =
		    2131427429;
		public static final int switch_thumb_normal_material_dark =
		    2131427437;
		public static final int switch_thumb_normal_material_light =
		    2131427438;

		public static final int secondary_text_disabled_material_dark =
		    2131427433;
		public static final int secondary_text_disabled_material_light =
		    2131427434;
		/**
		 * lock_countdown_popup_color_dark (2131427398) is one above
		 * lock_countdown_popup_color_blue (2131427397); this pair has no _light partner.
		 */
		public static final int lock_countdown_popup_color_dark = 2131427398 ; 
		public static final int lock_countdown_popup_color_blue = 2131427397 ;
		/**
		 * version_specific_color (2131427328) and version_specific_dialog_title_color (2131427329)
		 * are the lowest color values shown. Style.version_specific_text_color (2131230751) is a
		 * style, not a color.
		 */
		public static final int version_specific_color = 2131427328;
		public static final int version_specific_dialog_title_color = 2131427329;
		public static final int abc_search_url_text_normal =
		    2131427331;
		public static final int abc_search_url_text_pressed =
		    2131427332;
		public static final int abc_search_url_text_selected =
		    2131427333;
		public static final int primary_text_disabled_material_dark =
		    2131427423;
		public static final int primary_text_disabled_material_light =
		    2131427424;
		public static final int secondary_text_default_material_dark =
		    2131427431;
		public static final int secondary_text_default_material_light =
		    2131427432;
		public static final int abc_primary_text_disable_only_material_dark =
		    2131427446;
		public static final int abc_primary_text_disable_only_material_light =
		    2131427447;
		public static final int primary_text_default_material_dark =
		    2131427421;
		public static final int primary_text_default_material_light =
		    2131427422;

		/**
		 * green (2131427383), lightblue (2131427393) and lightyellow (2131427394) are identifiers,
		 * not color values; lightblue is declared after lightyellow although one lower.
		 */
		public static final int green = 2131427383;
		public static final int lightyellow = 2131427394;
		public static final int lightblue = 2131427393;
		public static final int abc_primary_text_material_dark =
		    2131427448;
		public static final int abc_primary_text_material_light =
		    2131427449;
		/**
		 * primary_material_light (2131427420) is declared before primary_material_dark
		 * (2131427419), yet it still follows the light-is-dark-plus-one spacing.
		 */
		public static final int primary_material_light =
		    2131427420;
		public static final int primary_material_dark =
		    2131427419;
		/**
		 * pressed_dark (2131427416) is a color identifier with no _light partner, and is not
		 * Drawable2.pressed_background_dark (2130837714).
		 */
		public static final int pressed_dark =
		    2131427416;

		/**
		 * black (2131427342), light_grey (2131427392), transparent_color (2131427440), white
		 * (2131427441) and white_translucent (2131427442) are spread across the range; only the
		 * last three are consecutive.
		 */
		public static final int black = 2131427342;
		public static final int light_grey = 2131427392;
		public static final int white = 2131427441;
		public static final int white_translucent = 2131427442;
		public static final int transparent_color = 2131427440;
		
		
		//Lock screen colors
		public static final int ls_top_bar1 = 2131427408;
		/**
		 * For the ls_button_ colors below, the pressed variant is not a fixed offset from its
		 * base. For example, border_stroke 2131427399 maps to pressed 2131427402 (plus 3), but
		 * top_gradient 2131427407 maps to pressed 2131427405 (minus 2), so each pressed color must
		 * be named directly.
		 */
		public static final int ls_top_bar2 = 2131427409;
		public static final int ls_top_bar3 = 2131427410;
		public static final int ls_button_border_stroke = 2131427399;
		public static final int ls_button_pressed_end_gradient = 2131427403;
		public static final int ls_button_end_gradient = 2131427400;
		public static final int ls_button_mid_gradient = 2131427401;
		public static final int ls_button_pressed_mid_gradient = 2131427404;
		public static final int ls_button_top_gradient = 2131427407;
		public static final int ls_button_pressed_top_gradient = 2131427405;
		public static final int ls_button_pressed_border_stroke = 2131427402;
		/**
		 * ls_button_text_color (2131427406) sits between ls_button_pressed_top_gradient
		 * (2131427405) and ls_button_top_gradient (2131427407) and has no pressed counterpart
		 * here.
		 */
		public static final int ls_button_text_color = 2131427406;
		
		/**
		 * material_blue_grey_800, 900 and 950 are 2131427411 to 2131427413, and
		 * material_deep_teal_200 and 500 follow at 2131427414 and 2131427415. The digits in the
		 * names are not the values.
		 */
		public static final int material_blue_grey_800 = 2131427411;
		public static final int material_blue_grey_900 = 2131427412;
		public static final int material_blue_grey_950 = 2131427413;
        public static final int material_deep_teal_200 = 2131427414;
        public static final int material_deep_teal_500 = 2131427415;

		/**
		 * abc_background_cache_hint_selector_material_dark and _light (2131427444, 2131427445)
		 * keep the light-is-dark-plus-one spacing. abc_search_url_text (2131427450) differs from
		 * its _normal, _pressed and _selected variants at 2131427331 to 2131427333.
		 */
		public static final int abc_background_cache_hint_selector_material_dark = 2131427444;
		public static final int abc_background_cache_hint_selector_material_light = 2131427445;
		public static final int abc_search_url_text = 2131427450;
		public static final int abc_secondary_text_material_dark = 2131427451;
		public static final int abc_secondary_text_material_light = 2131427452;
		/**
		 * bg_generic_list_item_header (2131427340) and bg_right_index (2131427341) are adjacent,
		 * while text_right_index (2131427439) is far from both.
		 */
		public static final int bg_generic_list_item_header = 2131427340;
		public static final int bg_right_index = 2131427341;
		public static final int text_right_index = 2131427439;
		


	}

    /**
     * Each value identifies a style or theme. Names with and without a Base_, V7, V11, V21,
     * Platform_ or RtlOverlay_ prefix are distinct constants, so dropping a prefix switches to
     * another number rather than to a parent or alias.
     */
    public static final class Style{
		/**
		 * Base_TextAppearance_AppCompat is 2131230764 while TextAppearance_AppCompat, declared
		 * further down, is 2131230885; the same holds for every Base_ entry and its unprefixed
		 * partner shown here.
		 */
		public static final int Base_TextAppearance_AppCompat = 2131230764;
		public static final int Base_TextAppearance_AppCompat_Body1 = 2131230765;
		public static final int Base_TextAppearance_AppCompat_Body2 = 2131230766;
		public static final int Base_TextAppearance_AppCompat_Button = 2131230742;
		public static final int Base_TextAppearance_AppCompat_Caption = 2131230767;
		public static final int Base_TextAppearance_AppCompat_Display1 = 2131230768;
		public static final int Base_TextAppearance_AppCompat_Display2 = 2131230769;
		public static final int Base_TextAppearance_AppCompat_Display3 = 2131230770;
		public static final int Base_TextAppearance_AppCompat_Display4 = 2131230771;
		public static final int Base_TextAppearance_AppCompat_Headline = 2131230772;
		/**
		 * The six Base_TextAppearance_AppCompat_*_Inverse values for the plain, Large, Medium,
		 * Small, Subhead and Title variants sit together at 2131230723 to 2131230728, apart from
		 * their non-Inverse partners.
		 */
		public static final int Base_TextAppearance_AppCompat_Inverse = 2131230723;
		public static final int Base_TextAppearance_AppCompat_Large = 2131230773;
		public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131230724;
		public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131230774;
		public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131230775;
		public static final int Base_TextAppearance_AppCompat_Medium = 2131230776;
		public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131230725;
		public static final int Base_TextAppearance_AppCompat_Menu = 2131230777;
		public static final int Base_TextAppearance_AppCompat_SearchResult = 2131230844;
		public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131230778;
		public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131230779;
		public static final int Base_TextAppearance_AppCompat_Small = 2131230780;
		public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131230726;
		public static final int Base_TextAppearance_AppCompat_Subhead = 2131230781;
		public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131230727;
		public static final int Base_TextAppearance_AppCompat_Title = 2131230782;
		public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131230728;
		public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131230783;
		public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131230784;
		public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131230785;
		public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131230786;
		public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131230787;
		public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131230788;
		public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131230789;
		public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131230845;
		public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131230790;
		public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131230791;
		public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131230792;
		public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131230846;
		public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131230794;
		public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131230795;
		/**
		 * Base_ThemeOverlay_AppCompat values are 2131230855 to 2131230859, while the unprefixed
		 * ThemeOverlay_AppCompat values are 2131230947 to 2131230951. Each base and overlay pair
		 * is 92 apart, as 2131230947 - 2131230855 shows.
		 */
		public static final int Base_ThemeOverlay_AppCompat = 2131230855;
		public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131230856;
		public static final int Base_ThemeOverlay_AppCompat_Dark = 2131230857;
		public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131230858;
		public static final int Base_ThemeOverlay_AppCompat_Light = 2131230859;
		public static final int Base_Theme_AppCompat = 2131230796;
		public static final int Base_Theme_AppCompat_CompactMenu = 2131230847;
		public static final int Base_Theme_AppCompat_Dialog = 2131230729;
		/**
		 * Base_Theme_AppCompat_DialogWhenLarge (2131230721) and its Light variant (2131230722) are
		 * among the lowest values in this class.
		 */
		public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131230721;
		public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131230849;
		public static final int Base_Theme_AppCompat_Light = 2131230797;
		public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131230851;
		public static final int Base_Theme_AppCompat_Light_Dialog = 2131230730;
		public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131230722;
		public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131230853;
		/**
		 * Base_V11_ (2131230731, 2131230732), Base_V21_ (2131230798 to 2131230801) and Base_V7_
		 * (2131230860 to 2131230862) entries are separate constants; a caller picking one by
		 * platform level has to choose the matching field itself.
		 */
		public static final int Base_V11_Theme_AppCompat_Dialog = 2131230731;
		public static final int Base_V11_Theme_AppCompat_Light_Dialog = 2131230732;
		public static final int Base_V21_Theme_AppCompat = 2131230798;
		public static final int Base_V21_Theme_AppCompat_Dialog = 2131230799;
		public static final int Base_V21_Theme_AppCompat_Light = 2131230800;
		public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131230801;
		public static final int Base_V7_Theme_AppCompat = 2131230860;
		public static final int Base_V7_Theme_AppCompat_Dialog = 2131230861;
		public static final int Base_V7_Theme_AppCompat_Light = 2131230862;
		public static final int Base_Widget_AppCompat_ActionBar = 2131230864;
		public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131230865;
		public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131230866;
		public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131230802;
		public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131230803;
		public static final int Base_Widget_AppCompat_ActionButton = 2131230804;
		public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131230805;
		public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131230806;
		public static final int Base_Widget_AppCompat_ActionMode = 2131230867;
		public static final int Base_Widget_AppCompat_ActivityChooserView = 2131230868;
		public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131230807;
		public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131230871;
		/**
		 * Base_Widget_AppCompat_DrawerArrowToggle (2131230720) and
		 * Widget_AppCompat_DrawerArrowToggle (2131230973) are distinct; the same name without
		 * Base_ is a different style.
		 */
		public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131230720;
		public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131230815;
		public static final int Base_Widget_AppCompat_EditText = 2131230873;
		public static final int Base_Widget_AppCompat_Light_ActionBar = 2131230874;
		public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131230875;
		public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131230876;
		public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131230816;
		public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131230817;
		public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131230818;
		public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131230819;
		public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131230820;
		public static final int Base_Widget_AppCompat_ListPopupWindow = 2131230821;
		public static final int Base_Widget_AppCompat_ListView_DropDown = 2131230823;
		public static final int Base_Widget_AppCompat_ListView_Menu = 2131230824;
		public static final int Base_Widget_AppCompat_PopupMenu = 2131230825;
		public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131230826;
		public static final int Base_Widget_AppCompat_PopupWindow = 2131230877;
		public static final int Base_Widget_AppCompat_ProgressBar = 2131230733;
		public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131230734;
		public static final int Base_Widget_AppCompat_SearchView = 2131230878;
		public static final int Base_Widget_AppCompat_Spinner = 2131230735;
		public static final int Base_Widget_AppCompat_Spinner_DropDown_ActionBar = 2131230828;
		public static final int Base_Widget_AppCompat_Toolbar = 2131230880;
		public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131230831;
		/**
		 * DialogLockScreenIncomingSms (2131230881), EditTextholo_edittext (2131230882) and
		 * NoAnimationFullscreen (2131230883) are consecutive. EditTextholo_edittext differs from
		 * holo_edittext (2131230749).
		 */
		public static final int DialogLockScreenIncomingSms = 2131230881;
		public static final int EditTextholo_edittext = 2131230882;
		public static final int NoAnimationFullscreen = 2131230883;
		/**
		 * Platform_AppCompat (2131230736) and Platform_AppCompat_Light (2131230737) are adjacent
		 * and separate from Theme_AppCompat (2131230930) and Theme_AppCompat_Light (2131230936).
		 */
		public static final int Platform_AppCompat = 2131230736;
		public static final int Platform_AppCompat_Light = 2131230737;
		/**
		 * The eleven RtlOverlay_ entries span 2131230752 to 2131230762 without gaps.
		 * SearchView_MagIcon, declared before the Search_DropDown group, holds the highest of
		 * them.
		 */
		public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131230752;
		public static final int RtlOverlay_Widget_AppCompat_ActionButton_Overflow = 2131230753;
		public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131230754;
		public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131230755;
		public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131230756;
		public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131230762;
		public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131230757;
		public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131230758;
		public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131230759;
		public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131230760;
		public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131230761;
		/**
		 * TextAppearance_AppCompat (2131230885) through TextAppearance_AppCompat_Widget_Switch
		 * (2131230925) run without a gap. The TextAppearance_Widget_AppCompat_ entries resume at
		 * 2131230927.
		 */
		public static final int TextAppearance_AppCompat = 2131230885;
		public static final int TextAppearance_AppCompat_Body1 = 2131230886;
		public static final int TextAppearance_AppCompat_Body2 = 2131230887;
		public static final int TextAppearance_AppCompat_Button = 2131230888;
		public static final int TextAppearance_AppCompat_Caption = 2131230889;
		public static final int TextAppearance_AppCompat_Display1 = 2131230890;
		public static final int TextAppearance_AppCompat_Display2 = 2131230891;
		public static final int TextAppearance_AppCompat_Display3 = 2131230892;
		public static final int TextAppearance_AppCompat_Display4 = 2131230893;
		public static final int TextAppearance_AppCompat_Headline = 2131230894;
		public static final int TextAppearance_AppCompat_Inverse = 2131230895;
		public static final int TextAppearance_AppCompat_Large = 2131230896;
		public static final int TextAppearance_AppCompat_Large_Inverse = 2131230897;
		public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131230898;
		public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131230899;
		public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131230900;
		public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131230901;
		public static final int TextAppearance_AppCompat_Medium = 2131230902;
		public static final int TextAppearance_AppCompat_Medium_Inverse = 2131230903;
		public static final int TextAppearance_AppCompat_Menu = 2131230904;
		public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131230905;
		public static final int TextAppearance_AppCompat_SearchResult_Title = 2131230906;
		public static final int TextAppearance_AppCompat_Small = 2131230907;
		public static final int TextAppearance_AppCompat_Small_Inverse = 2131230908;
		public static final int TextAppearance_AppCompat_Subhead = 2131230909;
		public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131230910;
		public static final int TextAppearance_AppCompat_Title = 2131230911;
		public static final int TextAppearance_AppCompat_Title_Inverse = 2131230912;
		public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131230913;
		public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131230914;
		public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131230915;
		public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131230916;
		public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131230917;
		public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131230918;
		public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131230919;
		public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131230920;
		public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131230921;
		public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131230922;
		public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131230923;
		public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131230924;
		public static final int TextAppearance_AppCompat_Widget_Switch = 2131230925;
		public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131230927;
		public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131230928;
		public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131230929;
		public static final int ThemeOverlay_AppCompat = 2131230947;
		public static final int ThemeOverlay_AppCompat_ActionBar = 2131230948;
		public static final int ThemeOverlay_AppCompat_Dark = 2131230949;
		public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131230950;
		public static final int ThemeOverlay_AppCompat_Light = 2131230951;
		/**
		 * Theme_AppCompat entries span 2131230930 to 2131230943, and Theme_dark (2131230946) sits
		 * just above them. A theme chosen by name must use the exact field, because these values
		 * have no fixed spacing.
		 */
		public static final int Theme_AppCompat = 2131230930;
		public static final int Theme_AppCompat_CompactMenu = 2131230931;
		public static final int Theme_AppCompat_Dialog = 2131230932;
		public static final int Theme_AppCompat_DialogWhenLarge = 2131230935;
		public static final int Theme_AppCompat_Light = 2131230936;
		public static final int Theme_AppCompat_Light_DarkActionBar = 2131230937;
		public static final int Theme_AppCompat_Light_Dialog = 2131230938;
		public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131230941;
		public static final int Theme_AppCompat_Light_NoActionBar = 2131230942;
		public static final int Theme_AppCompat_NoActionBar = 2131230943;
		public static final int Theme_dark = 2131230946;
		/**
		 * Widget_AppCompat_ entries run from 2131230952 to 2131231016 with gaps. Each Light_
		 * variant is its own number, e.g. Widget_AppCompat_ActionBar 2131230952 against
		 * Widget_AppCompat_Light_ActionBar 2131230976.
		 */
		public static final int Widget_AppCompat_ActionBar = 2131230952;
		public static final int Widget_AppCompat_ActionBar_Solid = 2131230953;
		public static final int Widget_AppCompat_ActionBar_TabBar = 2131230954;
		public static final int Widget_AppCompat_ActionBar_TabText = 2131230955;
		public static final int Widget_AppCompat_ActionBar_TabView = 2131230956;
		public static final int Widget_AppCompat_ActionButton = 2131230957;
		public static final int Widget_AppCompat_ActionButton_CloseMode = 2131230958;
		public static final int Widget_AppCompat_ActionButton_Overflow = 2131230959;
		public static final int Widget_AppCompat_ActionMode = 2131230960;
		public static final int Widget_AppCompat_ActivityChooserView = 2131230961;
		public static final int Widget_AppCompat_AutoCompleteTextView = 2131230962;
		public static final int Widget_AppCompat_CompoundButton_Switch = 2131230972;
		public static final int Widget_AppCompat_DrawerArrowToggle = 2131230973;
		public static final int Widget_AppCompat_DropDownItem_Spinner = 2131230974;
		public static final int Widget_AppCompat_EditText = 2131230975;
		public static final int Widget_AppCompat_Light_ActionBar = 2131230976;
		public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131230977;
		public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131230978;
		public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131230979;
		public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131230980;
		public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131230981;
		public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131230982;
		public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131230983;
		public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131230984;
		public static final int Widget_AppCompat_Light_ActionButton = 2131230985;
		public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131230986;
		public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131230987;
		public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131230988;
		public static final int Widget_AppCompat_Light_ActivityChooserView = 2131230989;
		public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131230990;
		public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131230991;
		public static final int Widget_AppCompat_Light_ListPopupWindow = 2131230992;
		public static final int Widget_AppCompat_Light_ListView_DropDown = 2131230993;
		public static final int Widget_AppCompat_Light_PopupMenu = 2131230994;
		public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131230995;
		public static final int Widget_AppCompat_Light_SearchView = 2131230996;
		public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131230997;
		public static final int Widget_AppCompat_ListPopupWindow = 2131230998;
		public static final int Widget_AppCompat_ListView_DropDown = 2131231000;
		public static final int Widget_AppCompat_ListView_Menu = 2131231001;
		public static final int Widget_AppCompat_PopupMenu = 2131231002;
		public static final int Widget_AppCompat_PopupMenu_Overflow = 2131231003;
		public static final int Widget_AppCompat_PopupWindow = 2131231004;
		public static final int Widget_AppCompat_ProgressBar = 2131231005;
		public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131231006;
		public static final int Widget_AppCompat_SearchView = 2131231008;
		public static final int Widget_AppCompat_Spinner = 2131231010;
		public static final int Widget_AppCompat_Spinner_DropDown = 2131231011;
		public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131231012;
		public static final int Widget_AppCompat_Toolbar = 2131231015;
		public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131231016;
		/**
		 * WidthFillParentStyle (2131231017), WrapContentstyle (2131231018) and ZeroDpStyle
		 * (2131231019) are consecutive style identifiers, not dimensions.
		 */
		public static final int WidthFillParentStyle = 2131231017;
		public static final int WrapContentstyle = 2131231018;
		public static final int ZeroDpStyle = 2131231019;
		/**
		 * app_select_header (2131230745) and app_select_header_desc (2131230746) are styles.
		 * Strings.app_select_dialog_header (2131099721) and Id.tvSelectAlertHeader (2131558553)
		 * are unrelated numbers in other classes.
		 */
		public static final int app_select_header = 2131230745;
		public static final int app_select_header_desc = 2131230746;
		public static final int badge_padding = 2131231020;
		/**
		 * checkbox_style (2131231022) is a style identifier and differs from Id.checkbox
		 * (2131558474).
		 */
		public static final int checkbox_style = 2131231022;
		/**
		 * custom_dialog (2131230747), custom_theme (2131230748) and holo_edittext (2131230749)
		 * form a run of three.
		 */
		public static final int custom_dialog = 2131230747;
		public static final int custom_theme = 2131230748;
		/**
		 * dark_solid_ActionBar (2131231025) and dark_transparent_ActionBar (2131231026) are
		 * styles, unlike Drawable2.ab_solid_dark (2130837505) and Drawable2.ab_transparent_dark
		 * (2130837507).
		 */
		public static final int dark_solid_ActionBar = 2131231025;
		public static final int dark_transparent_ActionBar = 2131231026;
		/**
		 * fav_list_items_main_text_style (2131231027) and fav_list_items_secondary_text_style
		 * (2131231028) are adjacent; generic_activity (2131231030) follows after one unused step.
		 */
		public static final int fav_list_items_main_text_style = 2131231027;
		public static final int fav_list_items_secondary_text_style = 2131231028;
		public static final int generic_activity = 2131231030;
		public static final int generic_list_items_layout_style = 2131231031;
		public static final int holo_edittext = 2131230749;
		public static final int image_style = 2131231036;
		/**
		 * ls_status_bar_text (2131231037), ls_status_bar_text_autoreply (2131231038) and ls_text
		 * (2131231039) are consecutive; the _autoreply variant is its own style.
		 */
		public static final int ls_status_bar_text = 2131231037;
		public static final int ls_status_bar_text_autoreply = 2131231038;
		public static final int ls_text = 2131231039;
		/**
		 * sms_dialog_window_anim_left (2131231046), sms_dialog_window_anim_right (2131231047) and
		 * sms_overlay_dialog_style (2131231048) are consecutive. text_style (2131231049) follows
		 * them directly.
		 */
		public static final int sms_dialog_window_anim_left = 2131231046;
		public static final int sms_dialog_window_anim_right = 2131231047;
		public static final int sms_overlay_dialog_style = 2131231048;
		public static final int text_style = 2131231049;
		/**
		 * version_specific_text_color (2131230751) is a style value despite its name, and differs
		 * from Color.version_specific_color (2131427328).
		 */
		public static final int version_specific_text_color = 2131230751;
	}



}
