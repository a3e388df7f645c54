/*
 * Maps names to the resource ids the Android build generates in R, grouped in static nested
 * classes by resource kind; each field just reads the matching R field. Several groups repeat the
 * same resource under another class, so those fields hold equal values. Callers can write
 * AppResources.X.y in place of R, and a resource renamed or removed in R makes the matching line
 * here fail to compile. Nothing here is computed; the only mutable data are the styleable arrays,
 * which are the very arrays R holds.
 */
package com.valleren.plugin;

/** Index of the resources this package reads, each bound to its R value. */
public final class AppResources {

    /**
     * Animation resource ids, each equal to the R.anim field of the same name. Each nested class
     * is initialised on its own the first time one of its fields is read, so using one group does
     * not load the others.
     */
    public static final class AnimIds {
        /**
         * Resource ids are assigned by the build and can change from one build to the next, so
         * none of these values may be written to preferences, files or a server and read back
         * later; store a resource name and look it up instead.
         */
        public static final int anim_im_list_animation_left_in = R.anim.anim_im_list_animation_left_in;
        public static final int anim_im_list_animation_right_in = R.anim.anim_im_list_animation_right_in;
        public static final int push_bottom_in = R.anim.push_bottom_in;
        public static final int push_bottom_out = R.anim.push_bottom_out;
        public static final int settingswindow_in_anim = R.anim.settingswindow_in_anim;
        public static final int settingswindow_out_anim = R.anim.settingswindow_out_anim;
    }

    /**
     * Array resource ids from R.array. The id does not say what the XML array holds, so the caller
     * must pick the matching getter, getStringArray for strings or obtainTypedArray for references
     * such as icons.
     */
    public static final class ArrayIds {
        public static final int date = R.array.date;
        public static final int detail_share_icons = R.array.detail_share_icons;
        /**
         * The names, links and icons arrays are separate resources and nothing here ties their
         * lengths together; code that walks them with one index relies on the XML arrays having
         * the same length and order.
         */
        public static final int detail_share_links = R.array.detail_share_links;
        public static final int detail_share_names = R.array.detail_share_names;
        public static final int share_icons = R.array.share_icons;
        /**
         * Each _down array is a resource of its own with its own id, not something derived from
         * the array without the suffix.
         */
        public static final int share_icons_down = R.array.share_icons_down;
        public static final int share_links = R.array.share_links;
        public static final int share_links_down = R.array.share_links_down;
        public static final int share_names = R.array.share_names;
        public static final int share_names_down = R.array.share_names_down;
    }

    /**
     * These are colour resource ids, not colour values: passed straight to setColor or
     * setTextColor they would paint with the id's bits, so resolve them with getColor first.
     */
    public static final class Colors {
        /**
         * The same R.color.transparent is also bound in PluginColor and in the lowercase color
         * class, so all three fields are equal.
         */
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * Drawable ids from R.drawable; top_point_menu here is the same id as
     * KeyWordPicIds.top_point_menu.
     */
    public static final class Drawables {
        public static final int bg_toast = R.drawable.bg_toast;
        public static final int top_point_menu = R.drawable.top_point_menu;
    }

    /**
     * View ids from R.id, for findViewById on an inflated layout; topbar here equals
     * PluginId.topbar.
     */
    public static final class Ids {
        /**
         * An id lookup returns the first matching view in the searched tree, so an id used in more
         * than one included layout is found only once per search root.
         */
        public static final int card = R.id.card;
        public static final int cardFrame = R.id.cardFrame;
        public static final int headerLoading = R.id.headerLoading;
        public static final int loading = R.id.loading;
        public static final int preview_view = R.id.preview_view;
        public static final int topbar = R.id.topbar;
        public static final int viewfinder_view = R.id.viewfinder_view;
    }

    /**
     * Every field in this group reads R.drawable, and most are not key_word_pic drawables; those
     * ten sit in the lowercase drawable class further down.
     */
    public static final class KeyWordPicIds {
        /**
         * btn_del_search here is a drawable id, while PluginId.btn_del_search reads R.id; the
         * shared name does not make the values equal or interchangeable.
         */
        public static final int btn_del_search = R.drawable.btn_del_search;
        public static final int chat_mute_in_im_list = R.drawable.chat_mute_in_im_list;
        /**
         * The five color_*_select entries are five separate drawables; their ids are not ordered
         * by colour, so code that steps through them must list the fields, not add offsets.
         */
        public static final int color_blue_select = R.drawable.color_blue_select;
        public static final int color_brown_select = R.drawable.color_brown_select;
        public static final int color_green_select = R.drawable.color_green_select;
        public static final int color_red_select = R.drawable.color_red_select;
        public static final int color_yellow_select = R.drawable.color_yellow_select;
        public static final int contact_type_invitable = R.drawable.contact_type_invitable;
        public static final int cus_white_corners_stoke_bg = R.drawable.cus_white_corners_stoke_bg;
        public static final int cus_yellow_round_corner_solid_bg_ffb848_40dp = R.drawable.cus_yellow_round_corner_solid_bg_ffb848_40dp;
        public static final int dialog_style_cancle = R.drawable.dialog_style_cancle;
        public static final int dialog_style_down = R.drawable.dialog_style_down;
        public static final int dialog_style_middle = R.drawable.dialog_style_middle;
        public static final int dialog_style_up = R.drawable.dialog_style_up;
        public static final int friends_sends_pictures_no = R.drawable.friends_sends_pictures_no;
        public static final int head_default_group_bg = R.drawable.head_default_group_bg;
        public static final int ic_launcher = R.drawable.ic_launcher;
        public static final int ic_preference_middle = R.drawable.ic_preference_middle;
        public static final int icon_flag_creator = R.drawable.icon_flag_creator;
        public static final int icon_flag_manager = R.drawable.icon_flag_manager;
        public static final int icon_gray_white_add = R.drawable.icon_gray_white_add;
        public static final int icon_gray_white_delete = R.drawable.icon_gray_white_delete;
        public static final int icon_group_default = R.drawable.icon_group_default;
        public static final int icon_group_type_1 = R.drawable.icon_group_type_1;
        public static final int icon_image_gif = R.drawable.icon_image_gif;
        public static final int icon_image_long = R.drawable.icon_image_long;
        public static final int icon_location_checked = R.drawable.icon_location_checked;
        public static final int icon_location_unckeced = R.drawable.icon_location_unckeced;
        public static final int icon_reputation_down_grade = R.drawable.icon_reputation_down_grade;
        public static final int icon_reputation_up_grade = R.drawable.icon_reputation_up_grade;
        public static final int icon_search = R.drawable.icon_search;
        public static final int icon_set_category_chosen = R.drawable.icon_set_category_chosen;
        public static final int im_bg_chatfrom = R.drawable.im_bg_chatfrom;
        public static final int im_bg_chatto = R.drawable.im_bg_chatto;
        public static final int im_check_box_select = R.drawable.im_check_box_select;
        public static final int im_check_box_unselect = R.drawable.im_check_box_unselect;
        public static final int im_comment_hide_name_logo = R.drawable.im_comment_hide_name_logo;
        public static final int im_quote_for_left = R.drawable.im_quote_for_left;
        public static final int im_quote_for_right = R.drawable.im_quote_for_right;
        public static final int im_send_error_icon = R.drawable.im_send_error_icon;
        public static final int keyboard_delete_img = R.drawable.keyboard_delete_img;
        public static final int public_full_margin_15dp_divider_blank_normal = R.drawable.public_full_margin_15dp_divider_blank_normal;
        public static final int public_full_margin_15dp_divider_blank_selector = R.drawable.public_full_margin_15dp_divider_blank_selector;
        public static final int public_full_margin_15dp_divider_one_or_last_normal = R.drawable.public_full_margin_15dp_divider_one_or_last_normal;
        public static final int public_full_margin_15dp_divider_one_or_last_selector = R.drawable.public_full_margin_15dp_divider_one_or_last_selector;
        /**
         * The seven shape_*_select drawables are independent ids in the same way; choosing one by
         * a tool index needs an explicit table built from these fields.
         */
        public static final int shape_arrow_select = R.drawable.shape_arrow_select;
        public static final int shape_circle_select = R.drawable.shape_circle_select;
        public static final int shape_eraser_select = R.drawable.shape_eraser_select;
        public static final int shape_freehand_select = R.drawable.shape_freehand_select;
        public static final int shape_mosaic_select = R.drawable.shape_mosaic_select;
        public static final int shape_rect_select = R.drawable.shape_rect_select;
        public static final int shape_text_select = R.drawable.shape_text_select;
        /**
         * A drawable id; PluginId.take_photo and StringIds.photos_wall_menu_title_take_photo are
         * different resources despite the similar names.
         */
        public static final int take_photo = R.drawable.take_photo;
        public static final int template_custom_bg = R.drawable.template_custom_bg;
        public static final int template_fixed_bg = R.drawable.template_fixed_bg;
        /**
         * Same value as Drawables.top_point_menu, since both read R.drawable.top_point_menu.
         */
        public static final int top_point_menu = R.drawable.top_point_menu;
        public static final int topbar_icon_im_setting = R.drawable.topbar_icon_im_setting;
    }

    /**
     * Layout ids from R.layout, for inflate or setContentView; Layouts and the lowercase layout
     * class hold further ids from the same R.layout.
     */
    public static final class LayoutIds {
        public static final int act_contact_select = R.layout.act_contact_select;
        public static final int act_group_card_template = R.layout.act_group_card_template;
        public static final int act_group_card_template_edit_list = R.layout.act_group_card_template_edit_list;
        public static final int act_group_recommend = R.layout.act_group_recommend;
        public static final int act_group_rule_set = R.layout.act_group_rule_set;
        public static final int act_group_setting = R.layout.act_group_setting;
        public static final int act_im_conver_detail = R.layout.act_im_conver_detail;
        public static final int act_im_custom_face = R.layout.act_im_custom_face;
        public static final int act_im_edit_talk_limit = R.layout.act_im_edit_talk_limit;
        public static final int act_im_group_info = R.layout.act_im_group_info;
        public static final int act_im_group_set_label = R.layout.act_im_group_set_label;
        public static final int act_image_browser = R.layout.act_image_browser;
        public static final int act_image_edit = R.layout.act_image_edit;
        public static final int act_image_function_item = R.layout.act_image_function_item;
        public static final int act_map_view = R.layout.act_map_view;
        public static final int act_search_address_list = R.layout.act_search_address_list;
        public static final int act_search_location = R.layout.act_search_location;
        public static final int act_seclet_area2 = R.layout.act_seclet_area2;
        public static final int citysortlistview_item = R.layout.citysortlistview_item;
        public static final int cus_group_pinned_layout = R.layout.cus_group_pinned_layout;
        public static final int cus_group_sharemenu = R.layout.cus_group_sharemenu;
        public static final int cus_group_sharemenu_item = R.layout.cus_group_sharemenu_item;
        public static final int cus_im_card_view = R.layout.cus_im_card_view;
        public static final int cus_im_push_to_load_more_listview = R.layout.cus_im_push_to_load_more_listview;
        public static final int cus_map_view = R.layout.cus_map_view;
        public static final int cus_multilogo_im = R.layout.cus_multilogo_im;
        public static final int cus_picture_selection_item = R.layout.cus_picture_selection_item;
        public static final int cus_select_contact_logo_tab = R.layout.cus_select_contact_logo_tab;
        public static final int cus_topic_entrance_icon_layout = R.layout.cus_topic_entrance_icon_layout;
        public static final int cus_vote_view = R.layout.cus_vote_view;
        public static final int dialog_card_edit = R.layout.dialog_card_edit;
        public static final int dialog_card_edit_item = R.layout.dialog_card_edit_item;
        public static final int dialog_edittext = R.layout.dialog_edittext;
        public static final int edit_item = R.layout.edit_item;
        public static final int fragment_clip = R.layout.fragment_clip;
        public static final int fragment_graf = R.layout.fragment_graf;
        public static final int grid_item_virtual_keyboard = R.layout.grid_item_virtual_keyboard;
        public static final int im_groupim_qrcode = R.layout.im_groupim_qrcode;
        /**
         * The me and other layouts come in pairs with the same suffix: card, gif, home_card,
         * image, location, summon_card, text, unknown_format and voice; other also has deep_area,
         * which has no me counterpart here, so a lookup from suffix to me layout has no entry for
         * it.
         */
        public static final int im_high_performance_layout_me_card = R.layout.im_high_performance_layout_me_card;
        public static final int im_high_performance_layout_me_gif = R.layout.im_high_performance_layout_me_gif;
        public static final int im_high_performance_layout_me_home_card = R.layout.im_high_performance_layout_me_home_card;
        public static final int im_high_performance_layout_me_image = R.layout.im_high_performance_layout_me_image;
        public static final int im_high_performance_layout_me_location = R.layout.im_high_performance_layout_me_location;
        public static final int im_high_performance_layout_me_summon_card = R.layout.im_high_performance_layout_me_summon_card;
        public static final int im_high_performance_layout_me_text = R.layout.im_high_performance_layout_me_text;
        /**
         * Each unknown_format layout is a resource of its own, so a type switch must choose it
         * explicitly for any message it does not otherwise know.
         */
        public static final int im_high_performance_layout_me_unknown_format = R.layout.im_high_performance_layout_me_unknown_format;
        public static final int im_high_performance_layout_me_voice = R.layout.im_high_performance_layout_me_voice;
        public static final int im_high_performance_layout_other_card = R.layout.im_high_performance_layout_other_card;
        public static final int im_high_performance_layout_other_deep_area = R.layout.im_high_performance_layout_other_deep_area;
        public static final int im_high_performance_layout_other_gif = R.layout.im_high_performance_layout_other_gif;
        public static final int im_high_performance_layout_other_home_card = R.layout.im_high_performance_layout_other_home_card;
        public static final int im_high_performance_layout_other_image = R.layout.im_high_performance_layout_other_image;
        public static final int im_high_performance_layout_other_location = R.layout.im_high_performance_layout_other_location;
        public static final int im_high_performance_layout_other_summon_card = R.layout.im_high_performance_layout_other_summon_card;
        public static final int im_high_performance_layout_other_text = R.layout.im_high_performance_layout_other_text;
        public static final int im_high_performance_layout_other_unknown_format = R.layout.im_high_performance_layout_other_unknown_format;
        public static final int im_high_performance_layout_other_voice = R.layout.im_high_performance_layout_other_voice;
        public static final int im_high_performance_layout_reputation_change = R.layout.im_high_performance_layout_reputation_change;
        public static final int im_high_performance_layout_topic_start = R.layout.im_high_performance_layout_topic_start;
        public static final int im_layout_item_sys = R.layout.im_layout_item_sys;
        public static final int item_card_template_preview = R.layout.item_card_template_preview;
        public static final int item_group_manager_list = R.layout.item_group_manager_list;
        public static final int item_plugin_select_contact = R.layout.item_plugin_select_contact;
        public static final int item_search_location = R.layout.item_search_location;
        public static final int layout_add_flag_for_edit_group_info_set_label = R.layout.layout_add_flag_for_edit_group_info_set_label;
        public static final int layout_im_quote = R.layout.layout_im_quote;
        public static final int layout_select_list_item = R.layout.layout_select_list_item;
        public static final int layout_select_transmit_target_create_new_chat_header = R.layout.layout_select_transmit_target_create_new_chat_header;
        public static final int layout_virtual_keyboard = R.layout.layout_virtual_keyboard;
        public static final int listview_topbar_only = R.layout.listview_topbar_only;
        public static final int public_bottom_dialog = R.layout.public_bottom_dialog;
        public static final int public_listitem_bottom_dialog = R.layout.public_listitem_bottom_dialog;
        public static final int select_area_header = R.layout.select_area_header;
        public static final int time_picker_dlg_layout = R.layout.time_picker_dlg_layout;
        public static final int view_group_card_template_edit_footer = R.layout.view_group_card_template_edit_footer;
        public static final int view_group_card_template_edit_header = R.layout.view_group_card_template_edit_header;
        public static final int view_group_card_template_edit_item = R.layout.view_group_card_template_edit_item;
    }

    /**
     * Three more layout ids from R.layout, kept apart from LayoutIds; the values are ordinary
     * layout ids all the same.
     */
    public static final class Layouts {
        public static final int friends_scan = R.layout.friends_scan;
        public static final int pullrefresh_recycler_default_footer = R.layout.pullrefresh_recycler_default_footer;
        public static final int pullrefresh_recycler_default_header = R.layout.pullrefresh_recycler_default_header;
    }

    /**
     * Colour resource ids; black and red here, like the rest, still need getColor. transparent and
     * white equal the fields of the same names in Colors.
     */
    public static final class PluginColor {
        public static final int black = R.color.black;
        public static final int blackzi = R.color.blackzi;
        public static final int orange = R.color.orange;
        public static final int public_blue_0ecdf0 = R.color.public_blue_0ecdf0;
        public static final int public_bottom_menu = R.color.public_bottom_menu;
        public static final int public_red_fc213c = R.color.public_red_fc213c;
        public static final int public_txt_color_0074cd = R.color.public_txt_color_0074cd;
        public static final int public_txt_color_007aff = R.color.public_txt_color_007aff;
        public static final int public_txt_color_777777 = R.color.public_txt_color_777777;
        public static final int red = R.color.red;
        public static final int shout_info_around = R.color.shout_info_around;
        /**
         * If a colour resource is a selector in XML, getColor gives only its default colour;
         * getColorStateList keeps the per-state colours.
         */
        public static final int text_selector_color = R.color.text_selector_color;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * View ids from R.id used by the screens and list items of this package; each name maps to one
     * id for the whole app, whichever layout declares it.
     */
    public static final class PluginId {
        /**
         * Case matters in R names, so EditText_Search and Text_Search are separate ids from any
         * lower-case field with a similar spelling.
         */
        public static final int EditText_Search = R.id.EditText_Search;
        public static final int IMList = R.id.IMList;
        public static final int Text_Search = R.id.Text_Search;
        public static final int admin_text = R.id.admin_text;
        public static final int back = R.id.back;
        public static final int bottom = R.id.bottom;
        public static final int bottom_content_frame = R.id.bottom_content_frame;
        /**
         * btn_cancle and btn_cansel are two different ids; a layout declares one or the other, and
         * findViewById with the wrong one returns null.
         */
        public static final int btn_cancle = R.id.btn_cancle;
        public static final int btn_cansel = R.id.btn_cansel;
        /**
         * A view id; KeyWordPicIds.btn_del_search with the same name is a drawable id.
         */
        public static final int btn_del_search = R.id.btn_del_search;
        public static final int btn_gundan = R.id.btn_gundan;
        public static final int btn_keys = R.id.btn_keys;
        public static final int btn_ok = R.id.btn_ok;
        public static final int cancel = R.id.cancel;
        public static final int card_entity = R.id.card_entity;
        public static final int card_frame = R.id.card_frame;
        public static final int card_frame_me = R.id.card_frame_me;
        public static final int catalog = R.id.catalog;
        public static final int cb_select_contact_check = R.id.cb_select_contact_check;
        public static final int center_img = R.id.center_img;
        public static final int chat_background = R.id.chat_background;
        public static final int chat_card_contact_account_id_me = R.id.chat_card_contact_account_id_me;
        public static final int chat_card_contact_name_me = R.id.chat_card_contact_name_me;
        public static final int chat_card_group_logo_me = R.id.chat_card_group_logo_me;
        public static final int chat_card_logo_me = R.id.chat_card_logo_me;
        public static final int chat_card_title_board_me = R.id.chat_card_title_board_me;
        public static final int chat_cover_in_edit_mode = R.id.chat_cover_in_edit_mode;
        public static final int chat_frame = R.id.chat_frame;
        public static final int chat_from_discuss = R.id.chat_from_discuss;
        public static final int chat_from_discuss_separater = R.id.chat_from_discuss_separater;
        public static final int chat_im_is_check = R.id.chat_im_is_check;
        public static final int chat_logo = R.id.chat_logo;
        public static final int chat_name = R.id.chat_name;
        public static final int chat_pic = R.id.chat_pic;
        public static final int chat_root = R.id.chat_root;
        public static final int chat_text_content = R.id.chat_text_content;
        public static final int chat_text_content_quote = R.id.chat_text_content_quote;
        public static final int chat_time = R.id.chat_time;
        public static final int chat_time_frame = R.id.chat_time_frame;
        public static final int chat_voice_content = R.id.chat_voice_content;
        public static final int chat_voice_devider = R.id.chat_voice_devider;
        public static final int chat_voice_parent = R.id.chat_voice_parent;
        public static final int chat_voice_play = R.id.chat_voice_play;
        public static final int chat_voice_translate_text = R.id.chat_voice_translate_text;
        public static final int check_btn = R.id.check_btn;
        public static final int checkbox_allow_dynamic_public_cb = R.id.checkbox_allow_dynamic_public_cb;
        public static final int checkbox_group_msg_notify_type = R.id.checkbox_group_msg_notify_type;
        public static final int checkbox_recommend = R.id.checkbox_recommend;
        public static final int checkbox_silent_all = R.id.checkbox_silent_all;
        public static final int child_checkbox = R.id.child_checkbox;
        public static final int child_image = R.id.child_image;
        public static final int click_frame = R.id.click_frame;
        public static final int close = R.id.close;
        public static final int color_recycle = R.id.color_recycle;
        public static final int contact_type = R.id.contact_type;
        public static final int content = R.id.content;
        public static final int content_topic = R.id.content_topic;
        public static final int country_lvcountry = R.id.country_lvcountry;
        public static final int cover = R.id.cover;
        public static final int current_location = R.id.current_location;
        public static final int date_select_button_left = R.id.date_select_button_left;
        public static final int date_select_button_right = R.id.date_select_button_right;
        public static final int deep_detail = R.id.deep_detail;
        public static final int deep_dynamic_frame = R.id.deep_dynamic_frame;
        /**
         * deep_pic_1 to 3, deep_pic_frame_1 to 3 and deep_pic_tail_1 to 3 are nine separate ids
         * with no arithmetic relation; picking the n-th needs an array of these fields.
         */
        public static final int deep_pic_1 = R.id.deep_pic_1;
        public static final int deep_pic_2 = R.id.deep_pic_2;
        public static final int deep_pic_3 = R.id.deep_pic_3;
        public static final int deep_pic_frame = R.id.deep_pic_frame;
        public static final int deep_pic_frame_1 = R.id.deep_pic_frame_1;
        public static final int deep_pic_frame_2 = R.id.deep_pic_frame_2;
        public static final int deep_pic_frame_3 = R.id.deep_pic_frame_3;
        public static final int deep_pic_tail_1 = R.id.deep_pic_tail_1;
        public static final int deep_pic_tail_2 = R.id.deep_pic_tail_2;
        public static final int deep_pic_tail_3 = R.id.deep_pic_tail_3;
        public static final int delete = R.id.delete;
        public static final int desc = R.id.desc;
        public static final int dialog = R.id.dialog;
        public static final int dialogText = R.id.dialogText;
        public static final int dismiss_title_name = R.id.dismiss_title_name;
        public static final int edit = R.id.edit;
        public static final int edit_single = R.id.edit_single;
        public static final int et_content = R.id.et_content;
        public static final int et_text = R.id.et_text;
        public static final int file_time = R.id.file_time;
        public static final int fun_arrow = R.id.fun_arrow;
        public static final int gif_frame = R.id.gif_frame;
        public static final int gridView = R.id.gridView;
        public static final int groupLogo = R.id.groupLogo;
        public static final int group_admin_flag_icon = R.id.group_admin_flag_icon;
        public static final int group_allow_be_friend_frame = R.id.group_allow_be_friend_frame;
        public static final int group_allow_dynamic_public_frame = R.id.group_allow_dynamic_public_frame;
        public static final int group_card_frame = R.id.group_card_frame;
        public static final int group_card_name = R.id.group_card_name;
        public static final int group_chat_history_frame = R.id.group_chat_history_frame;
        public static final int group_content_parent = R.id.group_content_parent;
        public static final int group_dismiss_frame = R.id.group_dismiss_frame;
        public static final int group_id = R.id.group_id;
        public static final int group_id_frame = R.id.group_id_frame;
        public static final int group_info_logo = R.id.group_info_logo;
        public static final int group_info_logo_frame = R.id.group_info_logo_frame;
        public static final int group_introduce = R.id.group_introduce;
        public static final int group_introduce_frame = R.id.group_introduce_frame;
        public static final int group_mana_frame = R.id.group_mana_frame;
        public static final int group_member_count = R.id.group_member_count;
        public static final int group_member_frame = R.id.group_member_frame;
        public static final int group_msg_notify_frame = R.id.group_msg_notify_frame;
        public static final int group_name = R.id.group_name;
        public static final int group_name_frame = R.id.group_name_frame;
        public static final int group_name_str = R.id.group_name_str;
        public static final int group_notice_frame = R.id.group_notice_frame;
        public static final int group_notice_new_point = R.id.group_notice_new_point;
        public static final int group_position = R.id.group_position;
        public static final int group_position_frame = R.id.group_position_frame;
        public static final int group_position_str = R.id.group_position_str;
        public static final int group_rating_frame = R.id.group_rating_frame;
        public static final int group_recommend_time_picker_layout = R.id.group_recommend_time_picker_layout;
        public static final int group_relation_room_frame = R.id.group_relation_room_frame;
        public static final int group_search_rl = R.id.group_search_rl;
        public static final int group_setting_logo = R.id.group_setting_logo;
        public static final int group_setting_logo_parent = R.id.group_setting_logo_parent;
        public static final int group_share_frame = R.id.group_share_frame;
        public static final int group_sushe_frame = R.id.group_sushe_frame;
        public static final int group_transmit_frame = R.id.group_transmit_frame;
        public static final int groupqrcode = R.id.groupqrcode;
        public static final int gv_keybord = R.id.gv_keybord;
        /**
         * headLogo0 to headLogo8 and their _big forms are eighteen separate ids, not consecutive
         * ones, so headLogoN must come from a table of the fields, never from headLogo0 plus N.
         */
        public static final int headLogo0 = R.id.headLogo0;
        public static final int headLogo0_big = R.id.headLogo0_big;
        public static final int headLogo1 = R.id.headLogo1;
        public static final int headLogo1_big = R.id.headLogo1_big;
        public static final int headLogo2 = R.id.headLogo2;
        public static final int headLogo2_big = R.id.headLogo2_big;
        public static final int headLogo3 = R.id.headLogo3;
        public static final int headLogo3_big = R.id.headLogo3_big;
        public static final int headLogo4 = R.id.headLogo4;
        public static final int headLogo4_big = R.id.headLogo4_big;
        public static final int headLogo5 = R.id.headLogo5;
        public static final int headLogo5_big = R.id.headLogo5_big;
        public static final int headLogo6 = R.id.headLogo6;
        public static final int headLogo6_big = R.id.headLogo6_big;
        public static final int headLogo7 = R.id.headLogo7;
        public static final int headLogo7_big = R.id.headLogo7_big;
        public static final int headLogo8 = R.id.headLogo8;
        public static final int headLogo8_big = R.id.headLogo8_big;
        public static final int head_arrowImageView = R.id.head_arrowImageView;
        public static final int head_custom_progressBar = R.id.head_custom_progressBar;
        public static final int head_lastUpdatedTextView = R.id.head_lastUpdatedTextView;
        public static final int head_progressBar = R.id.head_progressBar;
        public static final int head_tipsTextView = R.id.head_tipsTextView;
        public static final int im_public_send_error_state_icon = R.id.im_public_send_error_state_icon;
        public static final int im_quote = R.id.im_quote;
        public static final int im_root_view = R.id.im_root_view;
        public static final int im_root_view_scroll = R.id.im_root_view_scroll;
        public static final int image = R.id.image;
        public static final int imagebrowser_ptv_page = R.id.imagebrowser_ptv_page;
        public static final int imagebrowser_svp_pager = R.id.imagebrowser_svp_pager;
        public static final int imgDelete = R.id.imgDelete;
        public static final int img_red_point = R.id.img_red_point;
        public static final int itemLayout = R.id.itemLayout;
        public static final int item_address = R.id.item_address;
        public static final int item_check = R.id.item_check;
        public static final int item_name = R.id.item_name;
        public static final int item_name_tips = R.id.item_name_tips;
        public static final int item_right_check = R.id.item_right_check;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_cancle = R.id.iv_cancle;
        public static final int iv_clip = R.id.iv_clip;
        public static final int iv_comment = R.id.iv_comment;
        public static final int iv_gif = R.id.iv_gif;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_map = R.id.iv_map;
        public static final int iv_move = R.id.iv_move;
        public static final int iv_nav_adress = R.id.iv_nav_adress;
        public static final int iv_praise = R.id.iv_praise;
        public static final int iv_select_contact_del = R.id.iv_select_contact_del;
        public static final int iv_select_contact_logo = R.id.iv_select_contact_logo;
        public static final int iv_trangle = R.id.iv_trangle;
        public static final int iv_zoom = R.id.iv_zoom;
        public static final int label = R.id.label;
        public static final int layoutBack = R.id.layoutBack;
        public static final int left_button = R.id.left_button;
        public static final int left_reputation = R.id.left_reputation;
        /**
         * The five linearLayout_picker_* ids pair by suffix with the five numberPicker_* ids
         * below: year, month, day, hour and minute.
         */
        public static final int linearLayout_picker_day = R.id.linearLayout_picker_day;
        public static final int linearLayout_picker_hour = R.id.linearLayout_picker_hour;
        public static final int linearLayout_picker_minute = R.id.linearLayout_picker_minute;
        public static final int linearLayout_picker_month = R.id.linearLayout_picker_month;
        public static final int linearLayout_picker_year = R.id.linearLayout_picker_year;
        public static final int linearLayout_pickers_container = R.id.linearLayout_pickers_container;
        public static final int list = R.id.list;
        public static final int list_funitem = R.id.list_funitem;
        public static final int ll_add = R.id.ll_add;
        public static final int ll_btm = R.id.ll_btm;
        public static final int ll_check = R.id.ll_check;
        public static final int ll_clip = R.id.ll_clip;
        public static final int ll_edit_template = R.id.ll_edit_template;
        public static final int ll_graf = R.id.ll_graf;
        public static final int ll_locate_address = R.id.ll_locate_address;
        public static final int ll_more = R.id.ll_more;
        public static final int ll_preview = R.id.ll_preview;
        public static final int ll_select_contact_devide = R.id.ll_select_contact_devide;
        /**
         * Same value as the lowercase id.logo, since both read R.id.logo.
         */
        public static final int logo = R.id.logo;
        public static final int logoFrame = R.id.logoFrame;
        /**
         * logoFrame0 to logoFrame8 and their _big forms follow the same rule as headLogo: eighteen
         * ids taken only by name.
         */
        public static final int logoFrame0 = R.id.logoFrame0;
        public static final int logoFrame0_big = R.id.logoFrame0_big;
        public static final int logoFrame1 = R.id.logoFrame1;
        public static final int logoFrame1_big = R.id.logoFrame1_big;
        public static final int logoFrame2 = R.id.logoFrame2;
        public static final int logoFrame2_big = R.id.logoFrame2_big;
        public static final int logoFrame3 = R.id.logoFrame3;
        public static final int logoFrame3_big = R.id.logoFrame3_big;
        public static final int logoFrame4 = R.id.logoFrame4;
        public static final int logoFrame4_big = R.id.logoFrame4_big;
        public static final int logoFrame5 = R.id.logoFrame5;
        public static final int logoFrame5_big = R.id.logoFrame5_big;
        public static final int logoFrame6 = R.id.logoFrame6;
        public static final int logoFrame6_big = R.id.logoFrame6_big;
        public static final int logoFrame7 = R.id.logoFrame7;
        public static final int logoFrame7_big = R.id.logoFrame7_big;
        public static final int logoFrame8 = R.id.logoFrame8;
        public static final int logoFrame8_big = R.id.logoFrame8_big;
        public static final int logoView = R.id.logoView;
        public static final int logo_default = R.id.logo_default;
        public static final int mClipImageView = R.id.mClipImageView;
        public static final int map_baidu = R.id.map_baidu;
        public static final int map_frame = R.id.map_frame;
        public static final int map_img_view = R.id.map_img_view;
        public static final int member_logo = R.id.member_logo;
        public static final int mine_frame = R.id.mine_frame;
        public static final int multilogo_bg = R.id.multilogo_bg;
        public static final int my_logo = R.id.my_logo;
        public static final int my_name = R.id.my_name;
        public static final int name = R.id.name;
        public static final int noti = R.id.noti;
        /**
         * Five number picker view ids; a view found with one of these can be cast to a
         * NumberPicker only if the layout declares one there.
         */
        public static final int numberPicker_day = R.id.numberPicker_day;
        public static final int numberPicker_hour = R.id.numberPicker_hour;
        public static final int numberPicker_minute = R.id.numberPicker_minute;
        public static final int numberPicker_month = R.id.numberPicker_month;
        public static final int numberPicker_year = R.id.numberPicker_year;
        public static final int ok = R.id.ok;
        public static final int pic_quote = R.id.pic_quote;
        /**
         * Top and bottom divider ids; a NumberPicker's layout listener reports the selected row's
         * top and bottom, which these views can be lined up with.
         */
        public static final int picker_bg_divider_bottom = R.id.picker_bg_divider_bottom;
        public static final int picker_bg_divider_top = R.id.picker_bg_divider_top;
        public static final int quote_divider_line = R.id.quote_divider_line;
        public static final int quote_root = R.id.quote_root;
        public static final int ratingbar_group_setting = R.id.ratingbar_group_setting;
        public static final int realtabcontent = R.id.realtabcontent;
        public static final int recommend_frame = R.id.recommend_frame;
        public static final int recommend_time = R.id.recommend_time;
        public static final int recommend_time_frame = R.id.recommend_time_frame;
        public static final int recycle_view = R.id.recycle_view;
        public static final int recyclerview = R.id.recyclerview;
        public static final int reputation = R.id.reputation;
        public static final int reputation_desc = R.id.reputation_desc;
        public static final int reputation_flag = R.id.reputation_flag;
        public static final int rest_pic_num = R.id.rest_pic_num;
        public static final int right_button = R.id.right_button;
        public static final int right_reputation = R.id.right_reputation;
        public static final int rl_comment_praise = R.id.rl_comment_praise;
        public static final int rootview = R.id.rootview;
        public static final int search_image = R.id.search_image;
        public static final int search_result_list = R.id.search_result_list;
        public static final int search_wrapper = R.id.search_wrapper;
        public static final int section = R.id.section;
        public static final int section_divier_line = R.id.section_divier_line;
        public static final int see_original = R.id.see_original;
        public static final int selectView = R.id.selectView;
        public static final int selectView_layout = R.id.selectView_layout;
        public static final int selection_1 = R.id.selection_1;
        public static final int selection_2 = R.id.selection_2;
        public static final int setctionText = R.id.setctionText;
        public static final int share_gridview = R.id.share_gridview;
        public static final int share_icon = R.id.share_icon;
        public static final int share_way = R.id.share_way;
        /**
         * sideBar and sidrbar are two different ids, and each lookup finds only the layout that
         * declares that exact spelling.
         */
        public static final int sideBar = R.id.sideBar;
        public static final int sidrbar = R.id.sidrbar;
        public static final int silent_all_desc = R.id.silent_all_desc;
        public static final int silent_all_frame = R.id.silent_all_frame;
        public static final int singleHeadLogo = R.id.singleHeadLogo;
        public static final int singleLogo = R.id.singleLogo;
        public static final int tail_img = R.id.tail_img;
        /**
         * A view id; KeyWordPicIds.take_photo with the same name reads R.drawable instead.
         */
        public static final int take_photo = R.id.take_photo;
        public static final int talk_limit_frame = R.id.talk_limit_frame;
        public static final int talk_limit_type = R.id.talk_limit_type;
        public static final int text_allow_be_friend = R.id.text_allow_be_friend;
        public static final int text_mana_number = R.id.text_mana_number;
        public static final int text_relation_room_name = R.id.text_relation_room_name;
        public static final int text_sushe_name = R.id.text_sushe_name;
        public static final int title = R.id.title;
        public static final int title_name_score = R.id.title_name_score;
        public static final int topPanel = R.id.topPanel;
        /**
         * Same value as Ids.topbar.
         */
        public static final int topbar = R.id.topbar;
        public static final int triangle = R.id.triangle;
        public static final int tv_add_template = R.id.tv_add_template;
        public static final int tv_address = R.id.tv_address;
        public static final int tv_cancle = R.id.tv_cancle;
        public static final int tv_clip = R.id.tv_clip;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_content_style = R.id.tv_content_style;
        public static final int tv_content_title = R.id.tv_content_title;
        public static final int tv_del = R.id.tv_del;
        public static final int tv_edit = R.id.tv_edit;
        public static final int tv_graf = R.id.tv_graf;
        public static final int tv_hour = R.id.tv_hour;
        public static final int tv_index = R.id.tv_index;
        public static final int tv_locate_address = R.id.tv_locate_address;
        public static final int tv_month = R.id.tv_month;
        public static final int tv_num = R.id.tv_num;
        public static final int tv_restore = R.id.tv_restore;
        public static final int tv_rotate = R.id.tv_rotate;
        public static final int tv_save = R.id.tv_save;
        public static final int tv_select = R.id.tv_select;
        public static final int tv_select_contact_name = R.id.tv_select_contact_name;
        public static final int tv_send = R.id.tv_send;
        public static final int tv_share = R.id.tv_share;
        public static final int tv_squre = R.id.tv_squre;
        public static final int tv_title = R.id.tv_title;
        public static final int video_play = R.id.video_play;
        public static final int view = R.id.view;
        public static final int voice_frame = R.id.voice_frame;
        public static final int voice_frame_part_2 = R.id.voice_frame_part_2;
    }

    /**
     * A single string resource id; string.authorities_im reads the same R field, so the two are
     * equal.
     */
    public static final class PluginString {
        public static final int authorities_im = R.string.authorities_im;
    }

    /**
     * Raw resource ids, opened as byte streams with openRawResource; the caller owns and must
     * close each stream it opens.
     */
    public static final class RawIds {
        public static final int beep = R.raw.beep;
        public static final int city = R.raw.city;
    }

    /**
     * String resource ids, resolved with getString; app_name equals string.app_name.
     */
    public static final class StringIds {
        public static final int app_name = R.string.app_name;
        public static final int photos_wall_menu_title_take_photo = R.string.photos_wall_menu_title_take_photo;
        public static final int photos_wall_menu_title_take_photo_from_local = R.string.photos_wall_menu_title_take_photo_from_local;
        public static final int share_to_sms = R.string.share_to_sms;
    }

    /**
     * Style ids from R.style. A theme id given to setTheme takes effect only for views inflated
     * after the call, so an activity applies it before setContentView.
     */
    public static final class StyleIds {
        public static final int DialogMenu_STYLE = R.style.DialogMenu_STYLE;
        public static final int Theme_AppCompat_Translucent = R.style.Theme_AppCompat_Translucent;
        public static final int share_menu_animstyle = R.style.share_menu_animstyle;
        public static final int transparentFrameWindowStyle = R.style.transparentFrameWindowStyle;
    }

    /**
     * The int array is the attribute set handed to obtainStyledAttributes, and the int beside it
     * is a position in the TypedArray that call returns. final fixes only the reference: this is
     * the same array object as R.styleable.IMPictureView, so writing an element would change R's
     * array too.
     */
    public static final class Styleable {
        public static final int[] IMPictureView = R.styleable.IMPictureView;
        /**
         * An index into IMPictureView's TypedArray, not an attribute id; reading it against a
         * TypedArray built from another attribute set picks the wrong attribute.
         */
        public static final int IMPictureView_cornerDirection = R.styleable.IMPictureView_cornerDirection;
    }

    /**
     * Same pattern for MemberScaleView: one attribute array, shared with R, and ten indexes into
     * the TypedArray obtained from it; the TypedArray must be recycled after the values are read.
     */
    public static final class StyleableIds {
        public static final int[] MemberScaleView = R.styleable.MemberScaleView;
        public static final int MemberScaleView_centerStr = R.styleable.MemberScaleView_centerStr;
        public static final int MemberScaleView_centerStrColor = R.styleable.MemberScaleView_centerStrColor;
        public static final int MemberScaleView_centerStrSize = R.styleable.MemberScaleView_centerStrSize;
        public static final int MemberScaleView_circleWidth = R.styleable.MemberScaleView_circleWidth;
        public static final int MemberScaleView_endAngle = R.styleable.MemberScaleView_endAngle;
        public static final int MemberScaleView_firstColor = R.styleable.MemberScaleView_firstColor;
        public static final int MemberScaleView_secondColor = R.styleable.MemberScaleView_secondColor;
        public static final int MemberScaleView_startAngle = R.styleable.MemberScaleView_startAngle;
        public static final int MemberScaleView_viewBitmap = R.styleable.MemberScaleView_viewBitmap;
        /**
         * viewBitmapHight and viewBitmapWidht are read by these exact names; a spelling that
         * differs from R fails to compile.
         */
        public static final int MemberScaleView_viewBitmapHight = R.styleable.MemberScaleView_viewBitmapHight;
        public static final int MemberScaleView_viewBitmapWidht = R.styleable.MemberScaleView_viewBitmapWidht;
    }

    /**
     * Style ids; SampleTheme_Light_WrapWidth here equals ThemeIds.SampleTheme_Light_WrapWidth.
     */
    public static final class Styles {
        public static final int Animation_Toast = R.style.Animation_Toast;
        public static final int SampleTheme_Light_WrapWidth = R.style.SampleTheme_Light_WrapWidth;
    }

    /**
     * Holds one theme id, equal to Styles.SampleTheme_Light_WrapWidth since both read the same
     * R.style field.
     */
    public static final class ThemeIds {
        public static final int SampleTheme_Light_WrapWidth = R.style.SampleTheme_Light_WrapWidth;
    }

    /**
     * The lowercase classes share names with R's own nested classes, so a reference such as
     * AppResources.id.logo has the same form as R.id.logo. color.transparent equals
     * Colors.transparent and PluginColor.transparent.
     */
    public static final class color {
        public static final int transparent = R.color.transparent;
    }

    /**
     * Drawable ids from R.drawable; the ten key_word_pic_* entries are separate resources with no
     * order among their ids.
     */
    public static final class drawable {
        /**
         * app_default_search_logo and app_default_search_logo_false are two drawables; which one
         * applies is decided by the calling code, not here.
         */
        public static final int app_default_search_logo = R.drawable.app_default_search_logo;
        public static final int app_default_search_logo_false = R.drawable.app_default_search_logo_false;
        public static final int icon_face_add_custom = R.drawable.icon_face_add_custom;
        public static final int key_word_pic_2_hearts = R.drawable.key_word_pic_2_hearts;
        public static final int key_word_pic_big_heart = R.drawable.key_word_pic_big_heart;
        public static final int key_word_pic_cash = R.drawable.key_word_pic_cash;
        public static final int key_word_pic_congratulation = R.drawable.key_word_pic_congratulation;
        public static final int key_word_pic_flower = R.drawable.key_word_pic_flower;
        public static final int key_word_pic_gift = R.drawable.key_word_pic_gift;
        public static final int key_word_pic_kiss = R.drawable.key_word_pic_kiss;
        public static final int key_word_pic_money = R.drawable.key_word_pic_money;
        public static final int key_word_pic_pill = R.drawable.key_word_pic_pill;
        public static final int key_word_pic_ring = R.drawable.key_word_pic_ring;
    }

    /**
     * View ids; logo equals PluginId.logo, while iv_image, checkBox and logo_multi appear only in
     * this group.
     */
    public static final class id {
        public static final int checkBox = R.id.checkBox;
        public static final int iv_image = R.id.iv_image;
        public static final int logo = R.id.logo;
        public static final int logo_multi = R.id.logo_multi;
    }

    /**
     * Two more layout ids from R.layout, alongside LayoutIds and Layouts.
     */
    public static final class layout {
        public static final int item_im_custom_face = R.layout.item_im_custom_face;
        public static final int item_select_transmit_target_layout = R.layout.item_select_transmit_target_layout;
    }

    /**
     * String ids, resolved with getString: app_name equals StringIds.app_name and authorities_im
     * equals PluginString.authorities_im, while authorities_notification appears only here.
     */
    public static final class string {
        public static final int app_name = R.string.app_name;
        public static final int authorities_im = R.string.authorities_im;
        public static final int authorities_notification = R.string.authorities_notification;
    }
}
