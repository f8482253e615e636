package com.mirilin.ijkplayer;

public final class R {

    public static final class array {
        private array() {
        }

        public static final int pref_entries_pixel_format = 0x7f030000;
        public static final int pref_entries_player = 0x7f030001;
        public static final int pref_entry_summaries_pixel_format = 0x7f030002;
        public static final int pref_entry_summaries_player = 0x7f030003;
        public static final int pref_entry_values_pixel_format = 0x7f030004;
        public static final int pref_entry_values_player = 0x7f030005;
    }

    public static final class anim {
        private anim() {
        }

        public static final int tip = 0x7f010010;
    }

    public static final class attr {
        private attr() {
        }

        public static final int layoutManager = 0x7f0400be;
        public static final int reverseLayout = 0x7f040137;
        public static final int spanCount = 0x7f040146;
        public static final int stackFromEnd = 0x7f04014c;
    }

    public static final class color {
        private color() {
        }

        public static final int Grey_100 = 0x7f060000;
        public static final int Grey_200 = 0x7f060001;
        public static final int Grey_300 = 0x7f060002;
        public static final int Grey_400 = 0x7f060003;
        public static final int Grey_50 = 0x7f060004;
        public static final int Grey_500 = 0x7f060005;
        public static final int Grey_600 = 0x7f060006;
        public static final int Grey_700 = 0x7f060007;
        public static final int Grey_800 = 0x7f060008;
        public static final int Grey_900 = 0x7f060009;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int ic_play_btn_wh = 0x7f070084;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070085;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070086;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f070087;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int app_play_btn_bg = 0x7f08005a;
        public static final int app_video_center_bg = 0x7f08005b;
        public static final int ic_brightness_6_white_36dp = 0x7f0800c1;
        public static final int ic_chevron_left_white_36dp = 0x7f0800c2;
        public static final int ic_fullscreen_exit_white_24dp = 0x7f0800c9;
        public static final int ic_fullscreen_exit_white_36dp = 0x7f0800ca;
        public static final int ic_fullscreen_white_24dp = 0x7f0800cb;
        public static final int ic_play_arrow_white_24dp = 0x7f0800d4;
        public static final int ic_play_circle_outline_white_36dp = 0x7f0800d5;
        public static final int ic_playing_state = 0x7f0800d6;
        public static final int ic_stop_white_24dp = 0x7f0800d9;
        public static final int ic_volume_off_white_36dp = 0x7f0800da;
        public static final int ic_volume_up_white_36dp = 0x7f0800db;
        public static final int icons8_reset_51 = 0x7f0800df;
        public static final int play_ctrl_sound_ball = 0x7f080109;
        public static final int play_list_item_bg = 0x7f08010a;
        public static final int play_seekbar_color_bg = 0x7f08010b;
    }


    public static final class id {
        private id() {
        }

        public static final int app_video_bottom_box = 0x7f0900ab;
        public static final int app_video_brightness = 0x7f0900ac;
        public static final int app_video_brightness_box = 0x7f0900ad;
        public static final int app_video_brightness_icon = 0x7f0900ae;
        public static final int app_video_center_box = 0x7f0900af;
        public static final int app_video_currentTime = 0x7f0900b0;
        public static final int app_video_endTime = 0x7f0900b1;
        public static final int app_video_fastForward = 0x7f0900b2;
        public static final int app_video_fastForward_all = 0x7f0900b3;
        public static final int app_video_fastForward_box = 0x7f0900b4;
        public static final int app_video_fastForward_target = 0x7f0900b5;
        public static final int app_video_full = 0x7f0900b6;
        public static final int app_video_loading = 0x7f0900b7;
        public static final int app_video_play = 0x7f0900b8;
        public static final int app_video_seekBar = 0x7f0900b9;
        public static final int app_video_speed = 0x7f0900ba;
        public static final int app_video_volume = 0x7f0900bb;
        public static final int app_video_volume_box = 0x7f0900bc;
        public static final int app_video_volume_icon = 0x7f0900bd;
        public static final int item_touch_helper_previous_elevation = 0x7f090170;
        public static final int iv_playing_state = 0x7f090172;
        public static final int iv_playing_state_img = 0x7f090173;
        public static final int name = 0x7f090193;
        public static final int operation_bg = 0x7f09019c;
        public static final int play_hint = 0x7f0901a5;
        public static final int progressBar = 0x7f0901ad;
        public static final int table = 0x7f0901f1;
        public static final int touch_area = 0x7f090202;
        public static final int track_list_view = 0x7f090204;
        public static final int tv_playing_name = 0x7f090211;
        public static final int tv_playing_size = 0x7f090212;
        public static final int value = 0x7f090219;
        public static final int video_view = 0x7f09021a;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_xl_play_video = 0x7f0b0036;
        public static final int fragment_track_list = 0x7f0b0053;
        public static final int table_media_info = 0x7f0b007b;
        public static final int table_media_info_row1 = 0x7f0b007c;
        public static final int table_media_info_row2 = 0x7f0b007d;
        public static final int table_media_info_section = 0x7f0b007e;
        public static final int view_xl_play_list_item = 0x7f0b0081;
    }

    public static final class string {
        private string() {
        }

        public static final int N_A = 0x7f0f0000;
        public static final int TrackType_audio = 0x7f0f0001;
        public static final int TrackType_metadata = 0x7f0f0002;
        public static final int TrackType_subtitle = 0x7f0f0003;
        public static final int TrackType_timedtext = 0x7f0f0004;
        public static final int TrackType_unknown = 0x7f0f0005;
        public static final int TrackType_video = 0x7f0f0006;
        public static final int VideoView_ar_16_9_fit_parent = 0x7f0f0007;
        public static final int VideoView_ar_4_3_fit_parent = 0x7f0f0008;
        public static final int VideoView_ar_aspect_fill_parent = 0x7f0f0009;
        public static final int VideoView_ar_aspect_fit_parent = 0x7f0f000a;
        public static final int VideoView_ar_aspect_wrap_content = 0x7f0f000b;
        public static final int VideoView_ar_match_parent = 0x7f0f000c;
        public static final int VideoView_error_button = 0x7f0f000d;
        public static final int VideoView_error_text_invalid_progressive_playback = 0x7f0f000e;
        public static final int VideoView_error_text_unknown = 0x7f0f000f;
        public static final int VideoView_player_AndroidMediaPlayer = 0x7f0f0010;
        public static final int VideoView_player_IjkExoMediaPlayer = 0x7f0f0011;
        public static final int VideoView_player_IjkMediaPlayer = 0x7f0f0012;
        public static final int VideoView_player_none = 0x7f0f0013;
        public static final int VideoView_render_none = 0x7f0f0014;
        public static final int VideoView_render_surface_view = 0x7f0f0015;
        public static final int VideoView_render_texture_view = 0x7f0f0016;
        public static final int a_cache = 0x7f0f0017;
        public static final int app_name = 0x7f0f0038;
        public static final int bit_rate = 0x7f0f003a;
        public static final int close = 0x7f0f003d;
        public static final int exit = 0x7f0f003e;
        public static final int fps = 0x7f0f003f;
        public static final int ijkplayer_dummy = 0x7f0f0040;
        public static final int load_cost = 0x7f0f004d;
        public static final int media_information = 0x7f0f004e;
        public static final int mi__selected_audio_track = 0x7f0f004f;
        public static final int mi__selected_subtitle_track = 0x7f0f0050;
        public static final int mi__selected_video_track = 0x7f0f0051;
        public static final int mi_bit_rate = 0x7f0f0052;
        public static final int mi_channels = 0x7f0f0053;
        public static final int mi_codec = 0x7f0f0054;
        public static final int mi_frame_rate = 0x7f0f0055;
        public static final int mi_language = 0x7f0f0056;
        public static final int mi_length = 0x7f0f0057;
        public static final int mi_media = 0x7f0f0058;
        public static final int mi_pixel_format = 0x7f0f0059;
        public static final int mi_player = 0x7f0f005a;
        public static final int mi_profile_level = 0x7f0f005b;
        public static final int mi_resolution = 0x7f0f005c;
        public static final int mi_sample_rate = 0x7f0f005d;
        public static final int mi_stream_fmt1 = 0x7f0f005e;
        public static final int mi_type = 0x7f0f005f;
        public static final int pref_key_enable_background_play = 0x7f0f0067;
        public static final int pref_key_enable_detached_surface_texture = 0x7f0f0068;
        public static final int pref_key_enable_no_view = 0x7f0f0069;
        public static final int pref_key_enable_surface_view = 0x7f0f006a;
        public static final int pref_key_enable_texture_view = 0x7f0f006b;
        public static final int pref_key_last_directory = 0x7f0f006c;
        public static final int pref_key_media_codec_handle_resolution_change = 0x7f0f006d;
        public static final int pref_key_pixel_format = 0x7f0f006e;
        public static final int pref_key_player = 0x7f0f006f;
        public static final int pref_key_using_android_player = 0x7f0f0070;
        public static final int pref_key_using_media_codec = 0x7f0f0071;
        public static final int pref_key_using_media_codec_auto_rotate = 0x7f0f0072;
        public static final int pref_key_using_mediadatasource = 0x7f0f0073;
        public static final int pref_key_using_opensl_es = 0x7f0f0074;
        public static final int pref_summary_enable_background_play = 0x7f0f0075;
        public static final int pref_summary_enable_detached_surface_texture = 0x7f0f0076;
        public static final int pref_summary_enable_no_view = 0x7f0f0077;
        public static final int pref_summary_enable_surface_view = 0x7f0f0078;
        public static final int pref_summary_enable_texture_view = 0x7f0f0079;
        public static final int pref_summary_media_codec_handle_resolution_change = 0x7f0f007a;
        public static final int pref_summary_using_android_player = 0x7f0f007b;
        public static final int pref_summary_using_media_codec = 0x7f0f007c;
        public static final int pref_summary_using_media_codec_auto_rotate = 0x7f0f007d;
        public static final int pref_summary_using_mediadatasource = 0x7f0f007e;
        public static final int pref_summary_using_opensl_es = 0x7f0f007f;
        public static final int pref_title_enable_background_play = 0x7f0f0080;
        public static final int pref_title_enable_detached_surface_texture = 0x7f0f0081;
        public static final int pref_title_enable_no_view = 0x7f0f0082;
        public static final int pref_title_enable_surface_view = 0x7f0f0083;
        public static final int pref_title_enable_texture_view = 0x7f0f0084;
        public static final int pref_title_general = 0x7f0f0085;
        public static final int pref_title_ijkplayer_audio = 0x7f0f0086;
        public static final int pref_title_ijkplayer_video = 0x7f0f0087;
        public static final int pref_title_media_codec_handle_resolution_change = 0x7f0f0088;
        public static final int pref_title_misc = 0x7f0f0089;
        public static final int pref_title_pixel_format = 0x7f0f008a;
        public static final int pref_title_player = 0x7f0f008b;
        public static final int pref_title_render_view = 0x7f0f008c;
        public static final int pref_title_using_android_player = 0x7f0f008d;
        public static final int pref_title_using_media_codec = 0x7f0f008e;
        public static final int pref_title_using_media_codec_auto_rotate = 0x7f0f008f;
        public static final int pref_title_using_mediadatasource = 0x7f0f0090;
        public static final int pref_title_using_opensl_es = 0x7f0f0091;
        public static final int recent = 0x7f0f0092;
        public static final int sample = 0x7f0f0093;
        public static final int seek_cost = 0x7f0f0095;
        public static final int seek_load_cost = 0x7f0f0096;
        public static final int settings = 0x7f0f0097;
        public static final int show_info = 0x7f0f0098;
        public static final int tcp_speed = 0x7f0f009a;
        public static final int toggle_player = 0x7f0f009b;
        public static final int toggle_ratio = 0x7f0f009c;
        public static final int toggle_render = 0x7f0f009d;
        public static final int tracks = 0x7f0f009e;
        public static final int v_cache = 0x7f0f009f;
        public static final int vdec = 0x7f0f00a0;
    }

    public static final class style {
        private style() {
        }

        public static final int app_play_btn_style = 0x7f1001a6;
    }


    public static final class styleable {
        private styleable() {
        }

        public static final int[] RecyclerView = {
                0x010100c4, 0x010100f1, 0x7f040094, 0x7f040095,
                0x7f040096, 0x7f040097, 0x7f040098, 0x7f0400be,
                0x7f040137, 0x7f040146, 0x7f04014c
        };

        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
    }
}
