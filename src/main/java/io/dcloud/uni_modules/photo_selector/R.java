package io.dcloud.uni_modules.photo_selector;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int plugin_modo_white = 2131034304;
        public static int ps_color_white = 2131034365;
        public static int plugin_ps_fixed_accent = 2131034306;
        public static int plugin_ps_color_70000000 = 2131034305;
        public static int plugin_black_tran_bc = 2131034303;
        public static int ps_color_half_grey = 2131034359;
        public static int ps_color_aab2bd = 2131034338;
        public static int ps_color_99_black = 2131034334;
        public static int ps_preview_checkbox_text_color = 2131034366;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int plugin_ps_fixed_preview_frame = 2131165636;
        public static int plugin_ps_fixed_badge_selector = 2131165632;
        public static int plugin_ps_back_selector_22 = 2131165631;
        public static int plugin_ps_back_preview_22 = 2131165630;
        public static int plugin_ps_fixed_complete_disabled = 2131165633;
        public static int plugin_ps_fixed_complete_enabled = 2131165634;
        public static int plugin_ps_fixed_complete_preview_disabled = 2131165635;
        public static int plugin_ps_preview_check_selector = 2131165644;
        public static int plugin_ps_preview_check_selected = 2131165643;
        public static int plugin_ps_preview_check_unselected = 2131165645;
        public static int plugin_ps_preview_check_mark_white = 2131165642;
        public static int plugin_ps_preview_top_shadow = 2131165647;
        public static int plugin_ps_preview_thumb_mask = 2131165646;
        public static int plugin_ps_ic_shadow_bg = 2131165639;
        public static int plugin_ps_ic_video = 2131165640;
        public static int plugin_ps_ic_video_play = 2131165641;
        public static int plugin_ps_ic_audio = 2131165637;
        public static int plugin_ps_ic_editor = 2131165638;
        public static int ps_checkbox_selector = 2131165666;
        public static int ps_bottom_select_f7 = 2131165654;
        public static int ps_bottom_select_normal = 2131165655;
        public static int ps_bottom_select_disable_preview = 2131165653;
        public static int ps_preview_gallery_frame = 2131165719;
    }

    public static final class id {

        private id() {
        }

        public static int preview_top_select_container = 2131231689;
        public static int tv_current_data_time = 2131232001;
        public static int ps_tv_selected = 2131231709;
        public static int ps_tv_selected_word = 2131231710;
        public static int tv_data_empty = 2131232004;
        public static int magical = 2131231601;
        public static int bottom_nar_bar = 2131231019;
        public static int tvCheck = 2131231974;
        public static int btnCheck = 2131231024;
        public static int select_click_area = 2131231830;
        public static int ivPicture = 2131231431;
        public static int tv_media_tag = 2131232021;
        public static int tv_duration = 2131232011;
        public static int ivImage = 2131231430;
        public static int vm_small = 2131232123;
        public static int viewBorder = 2131232110;
        public static int ivPlay = 2131231432;
        public static int ivEditor = 2131231429;
        public static int selector_bottom_action_container = 2131231834;
        public static int ps_complete_select = 2131231697;
        public static int recycler = 2131231723;
        public static int preview_bottom_action_container = 2131231687;
        public static int preview_top_shadow = 2131231690;
        public static int title_bar = 2131231942;
    }

    public static final class layout {

        private layout() {
        }

        public static int plugin_ps_item_grid_image = 2131427555;
        public static int plugin_ps_item_grid_video = 2131427556;
        public static int plugin_ps_item_grid_audio = 2131427554;
        public static int plugin_ps_fragment_preview = 2131427552;
        public static int plugin_ps_fragment_selector = 2131427553;
        public static int plugin_ps_preview_gallery_item = 2131427557;
    }

    public static final class string {

        private string() {
        }

        public static int ps_empty = 2131755649;
        public static int plugin_ps_completed_label = 2131755624;
    }
}
