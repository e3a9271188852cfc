/*
 * Holds a flat set of public string constants, grouped loosely by screen or feature, that other
 * code reads by field name. Each field is a constant variable set from a literal, so javac copies
 * its value into every class that uses it, and a changed value takes effect only in classes that
 * are compiled again. Most values spell their field name exactly, but several add, drop or change
 * text, and four are patterns with a %s slot to fill through String.format.
 */
package com.allevan.android.goevent.goframework;

/**
 * The class declares no constructor and no instance state, so the implicit constructor yields an
 * empty object; callers read the static fields directly.
 */
public class ImageNames
{
	// Globals
	public static final String 	whats_on_distance_icon_mask = "whats_on_distance_icon_mask";
	/**
	 * In this globals group each value matches its field name letter for letter.
	 */
	public static final String 	ic_launcher_facebook = "ic_launcher_facebook";
	/**
	 * The ar_footer pair shares its prefix and its mask suffix and differs only in error versus
	 * empty.
	 */
	public static final String  ar_footer_error_mask = "ar_footer_error_mask";
	public static final String  ar_footer_empty_mask = "ar_footer_empty_mask";
	
	// audio player
	public static final String audioplayer_button_play = "audioplayer_button_play";
	/**
	 * Play, pause and stop share the audioplayer_button_ prefix, and these three are the only
	 * button states declared.
	 */
	public static final String audioplayer_button_pause = "audioplayer_button_pause";
	public static final String audioplayer_button_stop = "audioplayer_button_stop";
	public static final String audioplayer_arrow_close = "audioplayer_arrow_close";
	public static final String audioplayer_album_play_button = "audioplayer_album_play_button";
	public static final String audioplayer_trackszone_playindicator = "audioplayer_trackszone_playindicator";
	/**
	 * This play indicator variant is its own literal, separate from the one above; neither value
	 * is built from the other.
	 */
	public static final String audioplayer_deezer_trackszone_playindicator = "audioplayer_deezer_trackszone_playindicator";
	
	
	// tag picker
	public static final String tagpickercontainer_background = "tagpickercontainer_background";
	
	// detail
	public static final String detail_album_placeholder = "detail_album_placeholder";
	public static final String detail_button_share_android = "detail_button_share_android";
	public static final String detail_header_overlay = "detail_header_overlay";
	/**
	 * This on and off pair differs only in its last segment. The favorite_cell pair further down
	 * holds different values, without the detail_header_ prefix.
	 */
	public static final String detail_header_favorite_cell_on = "detail_header_favorite_cell_on";
	public static final String detail_header_favorite_cell_off = "detail_header_favorite_cell_off";
	
	// design
	public static final String design_notification_empty_on = "design_notification_empty_on";
	public static final String design_notification_empty_off = "design_notification_empty_off";
	/**
	 * Most of the design_icon_ values below equal their field names and name one icon per service
	 * or contact kind.
	 */
	public static final String design_icon_itunes = "design_icon_itunes";
	public static final String design_icon_apple = "design_icon_itunes";
	public static final String design_icon_deezer = "design_icon_deezer";
	public static final String design_icon_twitter = "design_icon_twitter";
	public static final String design_icon_facebook = "design_icon_facebook";
	public static final String design_icon_website = "design_icon_website";
	public static final String design_icon_tel = "design_icon_tel";
	public static final String design_icon_mail = "design_icon_mail";
	public static final String design_icon_youtube = "design_icon_youtube";
	public static final String design_icon_spotify = "design_icon_spotify";
	public static final String design_icon_musicbrainz = "design_icon_musicbrainz";

	/**
	 * Unlike the notification pair above, design_general_empty has no on or off variant.
	 */
	public static final String design_general_empty = "design_general_empty";
	
	/**
	 * The default_ fields keep their short suffixes as they stand, and each value repeats its
	 * field name exactly.
	 */
	public static final String 	default_dt = "default_dt";
	public static final String	default_tile = "default_tile";
	public static final String 	default_ds = "default_ds";
	public static final String 	default_th = "default_th";
	/**
	 * detail_button_locate sits outside the detail group above but uses the same detail_button_
	 * prefix as the share button.
	 */
	public static final String 	detail_button_locate = "detail_button_locate";
	public static final String 	design_icon_bandcamp = "design_icon_bandcamp";

	public static final String design_icon_alw = "design_icon_alw";
	public static final String design_icon_beatport = "design_icon_beatport";
	public static final String design_icon_tidal_whitebg = "design_icon_tidal_whitebg";
	public static final String design_icon_wikipedia = "design_icon_wikipedia";
	public static final String design_icon_lastfm = "design_icon_lastfm";
	public static final String design_icon_instagram = "design_icon_instagram";
	public static final String design_icon_vevo = "design_icon_vevo";
	public static final String design_icon_bandpage = "design_icon_bandpage";
	public static final String ar_poi_background = "ar_poi_background";
	/**
	 * The double underscore is in the value as well as in the name, so the string carries both
	 * characters.
	 */
	public static final String polaris__arrow_to_right = "polaris__arrow_to_right";
	public static final String design_icon_vimeo = "design_icon_vimeo";
	public static final String design_icon_myspace = "design_icon_myspace";
	public static final String design_icon_dailymotion = "design_icon_dailymotion";
	public static final String design_icon_pandora = "design_icon_pandora";
	public static final String design_icon_napster = "design_icon_napster";
	public static final String design_icon_mixcloud = "design_icon_mixcloud";
	public static final String design_icon_soundcloud = "design_icon_soundcloud";
	public static final String design_icon_openaura = "design_icon_openaura";
	public static final String design_icon_redbullmusicacademy = "design_icon_redbullmusicacademy";
	public static final String design_icon_residentadvisor = "design_icon_residentadvisor";
	public static final String design_icon_culturebox = "design_icon_culturebox";
	public static final String qrcode_scan = "qrcode_scan";
	/**
	 * The right and left arrows are separate fields with mirrored values; nothing here derives one
	 * from the other.
	 */
	public static final String month_right_arrow = "month_right_arrow";
	public static final String month_left_arrow = "month_left_arrow";
	public static final String stream_broken = "stream_broken";
	public static final String tidal_logo_white = "tidal_logo_white";
	public static final String spotify_logo_white = "spotify_logo_white";
	/**
	 * The white and black logo values, like the small and big_white ones further on, are each a
	 * separate literal with no shared pattern.
	 */
	public static final String deezer_logo_white = "deezer_logo_white";
	public static final String deezer_logo_black = "deezer_logo_black";
	public static final String spotify_logo_small = "spotify_logo_small";
	public static final String deezer_logo_small = "deezer_logo_small";
	public static final String deezer_header = "deezer_header";
	public static final String tidal_icon_white = "tidal_icon_white";
	/**
	 * This value and the next add an _android suffix that their field names lack, so a text search
	 * for the field name will not find the value.
	 */
	public static final String musicrecommender_bubble_down = "musicrecommender_bubble_down_android";
	public static final String rightmenu_button_musicrecommender = "rightmenu_button_musicrecommender_android";
	public static final String onboarding_spotify_icon = "onboarding_spotify_icon";
	public static final String tutorial_landscape = "tutorial_landscape";
	public static final String ic_action_bar_itinerary = "ic_action_bar_itinerary";
	public static final String ic_action_bar_map = "ic_action_bar_map";
	/**
	 * This is a pattern, not a finished value: String.format(apple_music_logo_small, "x") gives
	 * "applemusic_logo_small_x". Its value joins apple and music with no underscore between them.
	 */
	public static final String apple_music_logo_small = "applemusic_logo_small_%s";
	public static final String deezer_icon_black = "deezer_icon_black";
	public static final String leftmenu_shadow = "leftmenu_shadow";
	public static final String rightmenu_shadow = "rightmenu_shadow";
	public static final String filterpicker_checkmark = "filterpicker_checkmark";
	public static final String soundcloud_logo_small = "soundcloud_logo_small";
	public static final String menubar_background = "menubar_background";
	/**
	 * Playing and idle are the two states declared for the menubar audio player button.
	 */
	public static final String menubar_button_audioplayer_playing = "menubar_button_audioplayer_playing";
	public static final String menubar_button_audioplayer_idle = "menubar_button_audioplayer_idle";
	public static final String menubar_button_leftarrow = "menubar_button_leftarrow";
	public static final String menubar_button_leftmenu = "menubar_button_leftmenu";
	public static final String menubar_button_modalarrow = "menubar_button_modalarrow";
	public static final String menubar_button_rightmenu = "menubar_button_rightmenu";
	public static final String menubar_button_rightmenu_star = "menubar_button_rightmenu_star";
	public static final String menubar_button_whatson = "menubar_button_whatson";
	public static final String filterpicker_button_righticon = "filterpicker_button_righticon";
	public static final String rightmenu_favoriteszone_nofavorites = "rightmenu_favoriteszone_nofavorites";
	public static final String rightmenu_notification_more_infos = "rightmenu_notification_more_infos";
	public static final String rightmenu_button_cashless = "rightmenu_button_cashless";
	public static final String whatsonpopup_button_timetableicon = "whatsonpopup_button_timetableicon";
	public static final String photoframe_toolbar_camera_button = "photoframe_toolbar_camera_button";
	public static final String audioplayerwidget_artistpicture_defaultsmall = "audioplayerwidget_artistpicture_defaultsmall";
	public static final String audioplayerwidget_artistpicture_defaultbig = "audioplayerwidget_artistpicture_defaultbig";
	/**
	 * This pattern has one %s slot, and its value writes centeredheader as one word, so
	 * String.format(menubar_centered_header_fmt, "x") gives "menubar_centeredheader_x".
	 */
	public static final String menubar_centered_header_fmt = "menubar_centeredheader_%s";
	public static final String ic_stat_audioplayer = "ic_stat_audioplayer";
	public static final String ic_stat_bar = "ic_stat_bar";
	public static final String scheduledatecontainer_list = "scheduledatecontainer_list";
	public static final String scheduledatecontainer_month = "scheduledatecontainer_month";
	public static final String scheduledatecontainer_timeline = "scheduledatecontainer_timeline";
	public static final String ar_radar_background = "ar_radar_background";
	public static final String ar_radar_poi = "ar_radar_poi";
	public static final String ar_radar_vision = "ar_radar_vision";
	public static final String recommender_sponsor = "recommender_sponsor";
	public static final String timeline_whatson_header = "timeline_whatson_header";
	public static final String timeline_close = "timeline_close";
	/**
	 * The field name splits photo_frame, but the value uses photoframe like the fields next to it.
	 */
	public static final String photo_frame_change_camera = "photoframe_change_camera";
	public static final String photoframe_change_overlay = "photoframe_change_overlay";
	public static final String photoframe_share = "photoframe_share";
	public static final String photoframe_see_gallery = "photoframe_see_gallery";
	public static final String photoframe_take_picture = "photoframe_take_picture";
	public static final String popupcontainer_background = "popupcontainer_background";
	public static final String popupcontainer_arrow = "popupcontainer_arrow";
	public static final String audioplayerpopup_button_seefullplayericon = "audioplayerpopup_button_seefullplayericon";
	/**
	 * The field says map_footer_, but its value starts with maps_ and has no footer segment.
	 */
	public static final String map_footer_clickable_icon = "maps_clickable_icon";
	public static final String map_footer_right_distance_icon = "map_footer_right_distance_icon";
	public static final String maps_footer_venue_default_image = "maps_footer_venue_default_image";
	public static final String maps_search_icon = "maps_search_icon";
    /**
     * The center pin value and its _large sibling differ only by that suffix.
     */
    public static final String maps_personal_pin_center = "maps_personal_pin_center";
    public static final String maps_personal_pin_center_large = "maps_personal_pin_center_large";
	public static final String maps_googlemap_default = "maps_googlemap_default";

    public static final String rightmenu_userinfozone_button_settings = "rightmenu_userinfozone_button_settings";
	public static final String rightmenu_userinfozone_background = "rightmenu_userinfozone_background";
	/**
	 * The %s slot comes last, so String.format with "x" gives
	 * "rightmenu_userinfozone_button_facebooklogin_x".
	 */
	public static final String rightmenu_userinfozone_button_facebooklogin_fmt = "rightmenu_userinfozone_button_facebooklogin_%s";
	public static final String rightmenu_userinfozone_userimageborder = "rightmenu_userinfozone_userimageborder";
	public static final String rightmenu_actionszone_actionsseparator = "rightmenu_actionszone_actionsseparator";
	public static final String modaldialog_button_close = "modaldialog_button_close";
	/**
	 * This is another trailing %s pattern; the format argument becomes the last segment after
	 * rightmenu_sponsor_button_.
	 */
	public static final String rightmenu_sponsor_button_fmt = "rightmenu_sponsor_button_%s";

	public static final String onboarding_festival_logo = "onboarding_festival_logo";
    /**
     * This value also carries the _android suffix that its field name lacks.
     */
    public static final String rightmenu_button_syncfavorites = "rightmenu_button_syncfavorites_android";
	public static final String qobuz_logo_small = "qobuz_logo_small";
	public static final String quizaudio_welcome_button = "quizaudio_welcome_button";

	/**
	 * These eight entries share the gd_action_bar_ prefix, and each value equals its field name.
	 */
	public static final String 	gd_action_bar_add = "gd_action_bar_add";
	public static final String 	gd_action_bar_compose = "gd_action_bar_compose";
	public static final String 	gd_action_bar_list = "gd_action_bar_list";
	public static final String 	gd_action_bar_locate = "gd_action_bar_locate";
	public static final String 	gd_action_bar_refresh = "gd_action_bar_refresh";
	public static final String 	gd_action_bar_search = "gd_action_bar_search";
	public static final String 	gd_action_bar_share = "gd_action_bar_share";
	public static final String gd_action_bar_take_photo = "gd_action_bar_take_photo";

	public static final String friend_finder_gps = "friend_finder_gps";
	/**
	 * From here the friend_finder_ fields hold values that begin with friends_finder_, an s the
	 * field names lack. friend_finder_gps above is the one that keeps friend_finder_ in its value.
	 */
	public static final String friend_finder_facebook_default = "friends_finder_facebook_default";
	public static final String friend_finder_facebook_login_bigbutton= "friends_finder_facebook_login_bigbutton";
	public static final String friend_finder_facebook_login_smallbutton= "friends_finder_facebook_login_smallbutton";
	/**
	 * Besides the friends_ prefix, these two values read cta_button where the field names read
	 * cta_state.
	 */
	public static final String friend_finder_onboarding_cta_state_invalid = "friends_finder_onboarding_cta_button_invalid";
	public static final String friend_finder_onboarding_cta_state_valid = "friends_finder_onboarding_cta_button_valid";
	public static final String friend_finder_shadow_normal = "friends_finder_shadow_normal";
	public static final String friend_finder_shadow_selected = "friends_finder_shadow_selected";

	public static final String onboarding_facebook_icon = "onboarding_facebook_icon";
	public static final String onboarding_location_icon = "onboarding_location_icon";
	public static final String onboarding_notifications_icon = "onboarding_notifications_icon";

	/**
	 * The discover_featureditem_ buttons repeat the play, pause and stop trio of the audio player
	 * under their own prefix.
	 */
	public static final String discover_featureditem_onairtag = "discover_featureditem_onairtag";
	public static final String discover_featureditem_button_play = "discover_featureditem_button_play";
	public static final String discover_featureditem_button_pause = "discover_featureditem_button_pause";
	public static final String discover_featureditem_button_stop = "discover_featureditem_button_stop";
	public static final String discover_featuredinfo_background = "discover_featuredinfo_background";

	public static final String alw_video_overlay = "alw_video_overlay";

	public static final String onboarding_wristband_icon = "onboarding_wristband_icon";

	public static final String deezer_share = "deezer_share";
	public static final String deezer_logo_big_white = "deezer_logo_big_white";
	/**
	 * This on and off pair has no detail_header_ prefix, so its values differ from the detail
	 * header pair above.
	 */
	public static final String 	favorite_cell_on = "favorite_cell_on";
	public static final String 	favorite_cell_off = "favorite_cell_off";
	public static final String 	deezer_like = "deezer_like";

	public static final String 	ar_tutorial_button = "ar_tutorial_button";
	public static final String 	ic_action_bar_restart = "ic_action_bar_restart";

	public static final String   apple_music_player_widget = "apple_music_player_widget";

	/**
	 * The value is the single word delete, with no feature prefix.
	 */
	public static final String   delete = "delete";

	public static final String quizaudio_welcome_button_background = "quizaudio_welcome_button_background";
	public static final String quizaudio_cover_background_normal = "quizaudio_cover_background_normal";
	/**
	 * The normal and alt cover backgrounds are two separate fields with no shared pattern slot.
	 */
	public static final String quizaudio_cover_background_alt= "quizaudio_cover_background_alt";
	public static final String quizaudio_cover_default = "quizaudio_cover_default";
	/**
	 * The good and bad cover values form a pair. The good_timeout value at the end of the class
	 * adds a _timeout suffix to the good one.
	 */
	public static final String quizaudio_cover_good = "quizaudio_cover_good";
	public static final String quizaudio_cover_bad = "quizaudio_cover_bad";
	public static final String quizaudio_footer_background = "quizaudio_footer_background";

	public static final String onboarding_footer_background = "onboarding_footer_background";

	/**
	 * The game_ icons are contest, facebook, twitter and replay, and each value equals its field
	 * name.
	 */
	public static final String game_contest_icon = "game_contest_icon";
	public static final String game_facebook_icon = "game_facebook_icon";
	public static final String game_twitter_icon = "game_twitter_icon";
	public static final String game_replay_icon = "game_replay_icon";

	public static final String quizaudio_cover_good_timeout = "quizaudio_cover_good_timeout";
}
