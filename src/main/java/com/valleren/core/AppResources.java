/*
 * Re-exports resource identifiers from the package's generated R class through nested holder
 * classes, so other code can name resources via AppResources instead of R. Each field is a static
 * final int, or int[] for styleables, that takes the value of the R field with the same name, and
 * each holder reads one R category: anim, array, drawable, color, id, layout, string, styleable or
 * style. Several holders read the same category, and many names appear in more than one holder,
 * usually bound to the same R field and so to the same number. There is no shared mutable state
 * and no required call order. Holders and their fields are kept in ASCII name order, with
 * uppercase before lowercase.
 */
package com.valleren.core;

/** Index of the resources this package reads, each bound to its R value. */
public final class AppResources {

    /**
     * Animation ids from R.anim, in four in/out pairs. Like every field in these holders, each one
     * is a compile-time constant only if its R field is a constant expression. Otherwise it is set
     * when this nested class is first initialized, independently of the other holders. The
     * lowercase anim holder near the end is a separate class with different R.anim entries, so
     * callers must name the holder that actually declares the field.
     */
    public static final class Anim {
        /**
         * Generated ids such as these can change from one build to the next whenever resources are
         * added or removed, so they belong in code and must not be written to storage or sent
         * elsewhere for later lookup.
         */
        public static final int calendar_push_bottom_in = R.anim.calendar_push_bottom_in;
        public static final int calendar_push_bottom_out = R.anim.calendar_push_bottom_out;
        public static final int calendar_push_left_in = R.anim.calendar_push_left_in;
        public static final int calendar_push_left_out = R.anim.calendar_push_left_out;
        public static final int calendar_push_right_in = R.anim.calendar_push_right_in;
        public static final int calendar_push_right_out = R.anim.calendar_push_right_out;
        public static final int calendar_push_top_in = R.anim.calendar_push_top_in;
        public static final int calendar_push_top_out = R.anim.calendar_push_top_out;
    }

    /**
     * A single array resource id. It must be resolved through a Resources array accessor that
     * matches the array's element type; it cannot be used where a string or drawable id is
     * expected.
     */
    public static final class Array {
        public static final int change_voice = R.array.change_voice;
    }

    /**
     * Every field here reads R.drawable, whatever the holder's name suggests, and the entries
     * cover more than one screen. Several also appear in Drawable or the lowercase drawable
     * holder, bound to the same R field.
     */
    public static final class CalendarResources {
        /**
         * This field and the next also appear in the lowercase drawable holder, and both copies
         * read the same R.drawable field. Moving a caller from one holder to the other therefore
         * changes nothing at run time.
         */
        public static final int app_default_search_logo = R.drawable.app_default_search_logo;
        public static final int app_default_search_logo_false = R.drawable.app_default_search_logo_false;
        public static final int btn_hon_slide_left_selected3 = R.drawable.btn_hon_slide_left_selected3;
        public static final int btn_hon_slide_left_unselect3 = R.drawable.btn_hon_slide_left_unselect3;
        public static final int btn_hon_slide_right_select3 = R.drawable.btn_hon_slide_right_select3;
        public static final int btn_hon_slide_right_unselect3 = R.drawable.btn_hon_slide_right_unselect3;
        /**
         * These fields hold drawable ids, not Drawable objects. A caller turns one into an image
         * by passing it to setImageResource, setBackgroundResource or a Resources/ContextCompat
         * drawable lookup.
         */
        public static final int calendarview_item_dot_blue = R.drawable.calendarview_item_dot_blue;
        public static final int calendarview_item_selected_bg = R.drawable.calendarview_item_selected_bg;
        public static final int contact_type_addable = R.drawable.contact_type_addable;
        public static final int contact_type_black = R.drawable.contact_type_black;
        public static final int contact_type_invitable = R.drawable.contact_type_invitable;
        public static final int contact_type_like_each_other = R.drawable.contact_type_like_each_other;
        public static final int default_boy = R.drawable.default_boy;
        public static final int group_top_page_icon_album_selected = R.drawable.group_top_page_icon_album_selected;
        public static final int group_top_page_icon_album_unselected = R.drawable.group_top_page_icon_album_unselected;
        public static final int group_top_page_icon_discuss_selected = R.drawable.group_top_page_icon_discuss_selected;
        public static final int group_top_page_icon_discuss_unselected = R.drawable.group_top_page_icon_discuss_unselected;
        public static final int group_top_page_icon_down_selected = R.drawable.group_top_page_icon_down_selected;
        public static final int group_top_page_icon_down_unselected = R.drawable.group_top_page_icon_down_unselected;
        public static final int group_top_page_icon_friend_selected = R.drawable.group_top_page_icon_friend_selected;
        public static final int group_top_page_icon_friend_unselected = R.drawable.group_top_page_icon_friend_unselected;
        public static final int group_top_page_icon_initial_selected = R.drawable.group_top_page_icon_initial_selected;
        public static final int group_top_page_icon_initial_unselected = R.drawable.group_top_page_icon_initial_unselected;
        public static final int im_page_top_selector_index_arrow = R.drawable.im_page_top_selector_index_arrow;
        public static final int im_page_top_selector_index_no_arrow = R.drawable.im_page_top_selector_index_no_arrow;
        public static final int p_count = R.drawable.p_count;
        public static final int p_count_oval = R.drawable.p_count_oval;
        public static final int p_no_count = R.drawable.p_no_count;
        public static final int public_add_icon = R.drawable.public_add_icon;
        public static final int radar_scan_img = R.drawable.radar_scan_img;
        /**
         * The same R.drawable.selector_face_delete is bound in three holders: here, in Drawable
         * and in drawable. The three fields always hold equal values.
         */
        public static final int selector_face_delete = R.drawable.selector_face_delete;
        public static final int selector_lx_dialog_single = R.drawable.selector_lx_dialog_single;
        public static final int slide_down = R.drawable.slide_down;
        public static final int slide_up = R.drawable.slide_up;
        public static final int swipe_back_shadow = R.drawable.swipe_back_shadow;
        public static final int timeline_smal_url = R.drawable.timeline_smal_url;
        public static final int topbar_back_white = R.drawable.topbar_back_white;
        public static final int topbar_goback_selector = R.drawable.topbar_goback_selector;
    }

    /**
     * Color resource ids from R.color. An id is not an ARGB value: passing Color.white straight to
     * setTextColor(int) or Paint.setColor paints whatever colour the id's bits happen to form. The
     * id has to go through Resources or ContextCompat getColor first. black, white and transparent
     * recur in Colors, and transparent also in color, all with the same R field.
     */
    public static final class Color {
        public static final int black = R.color.black;
        public static final int status_bar_color = R.color.status_bar_color;
        public static final int text_name_color = R.color.text_name_color;
        public static final int topbar_background = R.color.topbar_background;
        public static final int topbar_selected_text_color = R.color.topbar_selected_text_color;
        public static final int topbar_text_color = R.color.topbar_text_color;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * Two more R.color ids, used in the same way as the Color entries: resolve them to a colour
     * before painting.
     */
    public static final class ColorResources {
        public static final int rich_rank_selection_bar_selected = R.color.rich_rank_selection_bar_selected;
        public static final int rich_rank_selection_bar_unselected = R.color.rich_rank_selection_bar_unselected;
    }

    /**
     * A third group of R.color ids. Its black, transparent and white fields read the same R.color
     * fields as the Color holder, so Color.black == Colors.black always holds.
     */
    public static final class Colors {
        public static final int black = R.color.black;
        public static final int blackzi = R.color.blackzi;
        public static final int gray = R.color.gray;
        public static final int gray3 = R.color.gray3;
        public static final int gray8 = R.color.gray8;
        /**
         * The field holds the colour's resource id, not the colour itself. Changing the colour in
         * the resource files updates what the id resolves to without touching this line.
         */
        public static final int public_txt_color_09c6d2 = R.color.public_txt_color_09c6d2;
        public static final int public_txt_color_666666 = R.color.public_txt_color_666666;
        public static final int public_txt_color_777777 = R.color.public_txt_color_777777;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * Drawable ids from R.drawable for image and selector resources. selector_face_delete is also
     * bound in CalendarResources and drawable.
     */
    public static final class Drawable {
        public static final int anonymous_luoli = R.drawable.anonymous_luoli;
        public static final int anonymous_random = R.drawable.anonymous_random;
        public static final int anonymous_speedup = R.drawable.anonymous_speedup;
        public static final int anonymous_tom = R.drawable.anonymous_tom;
        public static final int anonymous_uncle = R.drawable.anonymous_uncle;
        public static final int anonymous_wired = R.drawable.anonymous_wired;
        public static final int d1 = R.drawable.d1;
        public static final int d2 = R.drawable.d2;
        public static final int icon_face_background = R.drawable.icon_face_background;
        public static final int im_voice_bg_nor = R.drawable.im_voice_bg_nor;
        public static final int im_voice_bg_pressed = R.drawable.im_voice_bg_pressed;
        public static final int im_voice_mode = R.drawable.im_voice_mode;
        public static final int im_voice_mode_not_allowed = R.drawable.im_voice_mode_not_allowed;
        public static final int img_face_button = R.drawable.img_face_button;
        public static final int img_keyboard_button = R.drawable.img_keyboard_button;
        /**
         * Like the other drawable ids, this one only names the resource. Any animation or state
         * behaviour comes from the resource file once it is inflated, not from this constant.
         */
        public static final int loading = R.drawable.loading;
        public static final int selector_bottomimbar_app_panel_card = R.drawable.selector_bottomimbar_app_panel_card;
        public static final int selector_bottomimbar_app_panel_create_dynamic = R.drawable.selector_bottomimbar_app_panel_create_dynamic;
        public static final int selector_bottomimbar_app_panel_hide_name_enable = R.drawable.selector_bottomimbar_app_panel_hide_name_enable;
        public static final int selector_bottomimbar_app_panel_location = R.drawable.selector_bottomimbar_app_panel_location;
        public static final int selector_bottomimbar_app_panel_pic = R.drawable.selector_bottomimbar_app_panel_pic;
        public static final int selector_face_delete = R.drawable.selector_face_delete;
    }

    /**
     * This transparent reads R.drawable.transparent, which is a different resource and id from the
     * R.color.transparent bound in Color, Colors and color. Passing this one where a colour id is
     * expected resolves the wrong kind of resource.
     */
    public static final class DrawableResources {
        public static final int transparent = R.drawable.transparent;
    }

    /**
     * Two more R.drawable ids, kept in a holder of their own. They share nothing with Drawable
     * beyond the R category.
     */
    public static final class Drawables {
        public static final int cus_red_point_explode = R.drawable.cus_red_point_explode;
        public static final int singlelineloading = R.drawable.singlelineloading;
    }

    /**
     * View ids from R.id, used with findViewById or in layout rules. One id can be used in many
     * layouts. findViewById returns the first matching view in the subtree it searches, so the
     * same constant can find different views depending on which root it is called on. Every field
     * in the lowercase id holder is also bound here to the same R.id field.
     */
    public static final class Id {
        /**
         * Names starting with an uppercase letter sort ahead of all lowercase names in ASCII
         * order, which is why this entry and the IM_Text_* entries come before alertTitle. A new
         * field keeps that ordering.
         */
        public static final int EditText_Search = R.id.EditText_Search;
        public static final int IM_Text_BottomLine = R.id.IM_Text_BottomLine;
        public static final int IM_Text_Edit = R.id.IM_Text_Edit;
        public static final int IM_Text_Send = R.id.IM_Text_Send;
        public static final int alertTitle = R.id.alertTitle;
        public static final int auto_hidden_indicator = R.id.auto_hidden_indicator;
        public static final int back_img = R.id.back_img;
        public static final int block_touch_root = R.id.block_touch_root;
        public static final int bottom_line = R.id.bottom_line;
        public static final int btn_cancle = R.id.btn_cancle;
        public static final int btn_change_voice_cancle = R.id.btn_change_voice_cancle;
        public static final int btn_change_voice_send = R.id.btn_change_voice_send;
        public static final int btn_del_search = R.id.btn_del_search;
        public static final int btn_del_search_parent = R.id.btn_del_search_parent;
        public static final int btn_del_search_side = R.id.btn_del_search_side;
        public static final int btn_del_search_side_frame = R.id.btn_del_search_side_frame;
        public static final int btn_dialog_cancel = R.id.btn_dialog_cancel;
        public static final int btn_dialog_ok = R.id.btn_dialog_ok;
        public static final int btn_hide = R.id.btn_hide;
        public static final int btn_not_display = R.id.btn_not_display;
        public static final int btn_simple_voice = R.id.btn_simple_voice;
        /**
         * These read the package's own R.id, not android.R.id. Views tagged with the platform ids
         * of the same names, such as the buttons of a platform alert dialog, will not be found
         * with these values. The same holds for alertTitle, content, message and title.
         */
        public static final int button1 = R.id.button1;
        public static final int button2 = R.id.button2;
        public static final int calendarBG = R.id.calendarBG;
        public static final int cancel_btn = R.id.cancel_btn;
        public static final int check_box = R.id.check_box;
        public static final int check_contact = R.id.check_contact;
        public static final int chronometer = R.id.chronometer;
        public static final int circularImage = R.id.circularImage;
        public static final int container = R.id.container;
        public static final int content = R.id.content;
        public static final int contentView = R.id.contentView;
        public static final int csb_topbar_title = R.id.csb_topbar_title;
        public static final int cus_hide_top_view = R.id.cus_hide_top_view;
        public static final int cus_loading_view = R.id.cus_loading_view;
        public static final int cus_view_container = R.id.cus_view_container;
        /**
         * The seven weekday ids are scattered through the list only because of alphabetical order;
         * they are independent fields with no ordering between them.
         */
        public static final int day = R.id.day;
        public static final int desc_op_tv = R.id.desc_op_tv;
        public static final int desc_tv = R.id.desc_tv;
        public static final int dialog_listview = R.id.dialog_listview;
        public static final int dialog_text = R.id.dialog_text;
        public static final int divider_view = R.id.divider_view;
        public static final int dot = R.id.dot;
        public static final int edittext = R.id.edittext;
        public static final int et_search_side = R.id.et_search_side;
        public static final int fame_container = R.id.fame_container;
        public static final int fl_channel_left_view = R.id.fl_channel_left_view;
        public static final int fl_channel_right_view = R.id.fl_channel_right_view;
        public static final int flipper = R.id.flipper;
        public static final int fragment_pager = R.id.fragment_pager;
        public static final int frame = R.id.frame;
        public static final int friday = R.id.friday;
        public static final int gift_side_icon_view = R.id.gift_side_icon_view;
        public static final int group_actv = R.id.group_actv;
        public static final int group_editview = R.id.group_editview;
        public static final int group_editview_clear_ib = R.id.group_editview_clear_ib;
        public static final int group_editview_count_ll = R.id.group_editview_count_ll;
        public static final int group_editview_count_out_tv = R.id.group_editview_count_out_tv;
        public static final int group_editview_count_tv = R.id.group_editview_count_tv;
        public static final int group_editview_ll = R.id.group_editview_ll;
        public static final int group_search_rl = R.id.group_search_rl;
        public static final int header = R.id.header;
        public static final int hide_frame = R.id.hide_frame;
        public static final int hide_icon = R.id.hide_icon;
        public static final int ibtn_exit = R.id.ibtn_exit;
        public static final int icon = R.id.icon;
        public static final int im_button_face = R.id.im_button_face;
        public static final int im_edit_panel = R.id.im_edit_panel;
        public static final int im_edit_panel_btn_delete = R.id.im_edit_panel_btn_delete;
        public static final int im_edit_panel_btn_transmit = R.id.im_edit_panel_btn_transmit;
        public static final int im_panel_board = R.id.im_panel_board;
        public static final int img = R.id.img;
        public static final int img_contact_corner = R.id.img_contact_corner;
        public static final int img_contact_logo = R.id.img_contact_logo;
        public static final int index = R.id.index;
        public static final int input_voice_hint = R.id.input_voice_hint;
        public static final int itemLayout = R.id.itemLayout;
        public static final int itemLayoutBackground = R.id.itemLayoutBackground;
        public static final int item_iv_face = R.id.item_iv_face;
        public static final int item_iv_face_parent = R.id.item_iv_face_parent;
        public static final int item_iv_mode = R.id.item_iv_mode;
        public static final int item_tv_face = R.id.item_tv_face;
        public static final int item_tv_mode = R.id.item_tv_mode;
        public static final int iv_channel_left_trangle = R.id.iv_channel_left_trangle;
        public static final int iv_channel_right_trangle = R.id.iv_channel_right_trangle;
        public static final int iv_division_line = R.id.iv_division_line;
        public static final int iv_image = R.id.iv_image;
        public static final int iv_middle_view = R.id.iv_middle_view;
        public static final int iv_more = R.id.iv_more;
        public static final int iv_msg_point = R.id.iv_msg_point;
        public static final int iv_right_img = R.id.iv_right_img;
        public static final int left_layout = R.id.left_layout;
        public static final int line = R.id.line;
        public static final int line_bottom = R.id.line_bottom;
        public static final int line_top = R.id.line_top;
        public static final int linear_selector = R.id.linear_selector;
        public static final int list = R.id.list;
        public static final int list_parent = R.id.list_parent;
        public static final int ll_change_voice_panel = R.id.ll_change_voice_panel;
        public static final int ll_channel_choose = R.id.ll_channel_choose;
        public static final int ll_facechoose = R.id.ll_facechoose;
        public static final int ll_search_side = R.id.ll_search_side;
        public static final int logo = R.id.logo;
        public static final int lunar = R.id.lunar;
        public static final int message = R.id.message;
        public static final int message_edit = R.id.message_edit;
        public static final int middle_layout = R.id.middle_layout;
        public static final int monday = R.id.monday;
        public static final int multi_line_frame = R.id.multi_line_frame;
        public static final int multi_line_text = R.id.multi_line_text;
        public static final int name = R.id.name;
        public static final int not_touch_cover = R.id.not_touch_cover;
        public static final int ok_btn = R.id.ok_btn;
        public static final int pager = R.id.pager;
        public static final int pager_name_view = R.id.pager_name_view;
        public static final int panel = R.id.panel;
        public static final int pic_select = R.id.pic_select;
        public static final int point_left = R.id.point_left;
        public static final int point_right = R.id.point_right;
        public static final int popup_face_name = R.id.popup_face_name;
        public static final int progressBar = R.id.progressBar;
        public static final int progressLayout = R.id.progressLayout;
        public static final int progressText = R.id.progressText;
        /**
         * progressBar and progressbar differ only in case, yet they are separate R.id fields with
         * separate values. Java names are case-sensitive, so using one for the other looks up a
         * different view.
         */
        public static final int progressbar = R.id.progressbar;
        public static final int pull_to_refresh_list = R.id.pull_to_refresh_list;
        public static final int rb_custom = R.id.rb_custom;
        public static final int rb_emoji = R.id.rb_emoji;
        public static final int rb_face = R.id.rb_face;
        public static final int rec = R.id.rec;
        public static final int recordtogglebutton = R.id.recordtogglebutton;
        public static final int red_point = R.id.red_point;
        public static final int reputation = R.id.reputation;
        public static final int result_info = R.id.result_info;
        public static final int return_to_text = R.id.return_to_text;
        public static final int rg_face = R.id.rg_face;
        public static final int right_bottom_logo_img = R.id.right_bottom_logo_img;
        public static final int right_layout = R.id.right_layout;
        public static final int right_layout2 = R.id.right_layout2;
        public static final int rl_root = R.id.rl_root;
        public static final int root = R.id.root;
        public static final int rootLayout = R.id.rootLayout;
        public static final int saturday = R.id.saturday;
        public static final int scroll_parent = R.id.scroll_parent;
        public static final int search_parent = R.id.search_parent;
        public static final int section_left_text = R.id.section_left_text;
        public static final int section_tail_left_area_tail_text = R.id.section_tail_left_area_tail_text;
        public static final int section_tail_right_area_checkbox = R.id.section_tail_right_area_checkbox;
        public static final int section_tail_right_area_checkbox_frame = R.id.section_tail_right_area_checkbox_frame;
        public static final int section_tail_right_area_img = R.id.section_tail_right_area_img;
        public static final int section_text = R.id.section_text;
        public static final int select_lay = R.id.select_lay;
        public static final int sideBar = R.id.sideBar;
        public static final int silent_cover = R.id.silent_cover;
        public static final int silent_tips = R.id.silent_tips;
        public static final int simply_voice_board = R.id.simply_voice_board;
        public static final int single_line_frame = R.id.single_line_frame;
        public static final int single_line_text = R.id.single_line_text;
        public static final int sunday = R.id.sunday;
        public static final int surfaceView1 = R.id.surfaceView1;
        public static final int swipe_layout = R.id.swipe_layout;
        public static final int tail_img = R.id.tail_img;
        public static final int text_input = R.id.text_input;
        public static final int thursday = R.id.thursday;
        public static final int timeElapsed = R.id.timeElapsed;
        public static final int title = R.id.title;
        public static final int topPanel = R.id.topPanel;
        public static final int top_left_view = R.id.top_left_view;
        public static final int top_line = R.id.top_line;
        public static final int top_right1_img = R.id.top_right1_img;
        public static final int top_right1_view = R.id.top_right1_view;
        public static final int top_right_view = R.id.top_right_view;
        public static final int topbar = R.id.topbar;
        public static final int topbar_button = R.id.topbar_button;
        public static final int topbar_message_count = R.id.topbar_message_count;
        public static final int topbar_side_icon = R.id.topbar_side_icon;
        public static final int topbar_side_icon_lay = R.id.topbar_side_icon_lay;
        public static final int topbar_subtitle = R.id.topbar_subtitle;
        public static final int topbar_title = R.id.topbar_title;
        public static final int tuesday = R.id.tuesday;
        public static final int tv_channel_left_text = R.id.tv_channel_left_text;
        public static final int tv_channel_right_text = R.id.tv_channel_right_text;
        public static final int tv_desc = R.id.tv_desc;
        public static final int tv_dialog_msg = R.id.tv_dialog_msg;
        public static final int tv_dynamic_count = R.id.tv_dynamic_count;
        public static final int tv_function = R.id.tv_function;
        public static final int tv_left_function = R.id.tv_left_function;
        public static final int tv_mail = R.id.tv_mail;
        public static final int tv_right1_function = R.id.tv_right1_function;
        public static final int tv_right_function = R.id.tv_right_function;
        public static final int tv_title = R.id.tv_title;
        public static final int two_lines_logo_id = R.id.two_lines_logo_id;
        public static final int txt_simple_voice_tip = R.id.txt_simple_voice_tip;
        public static final int video_progress_bar = R.id.video_progress_bar;
        public static final int video_view = R.id.video_view;
        public static final int view_btn = R.id.view_btn;
        public static final int voice_input = R.id.voice_input;
        public static final int vp_contains = R.id.vp_contains;
        public static final int wednesday = R.id.wednesday;
    }

    /**
     * Despite its name, this holder reads R.drawable. Its white is R.drawable.white, a different
     * resource from the R.color.white bound in Color and Colors.
     */
    public static final class Images {
        public static final int public_sex_corner_boy = R.drawable.public_sex_corner_boy;
        public static final int public_sex_corner_girl = R.drawable.public_sex_corner_girl;
        public static final int white = R.drawable.white;
    }

    /**
     * Layout ids from R.layout, passed to LayoutInflater.inflate or setContentView. The ids in Id
     * can be looked up only inside the tree that the inflated layout produced. act_abs_person_list
     * and the three im_smiley_item_* entries are also bound in the lowercase layout holder.
     */
    public static final class Layout {
        public static final int act_abs_person_list = R.layout.act_abs_person_list;
        public static final int act_video_record = R.layout.act_video_record;
        public static final int bottom_im_bar = R.layout.bottom_im_bar;
        public static final int cus_collapsible_textview = R.layout.cus_collapsible_textview;
        public static final int cus_contact_logo = R.layout.cus_contact_logo;
        public static final int cus_fame_layout = R.layout.cus_fame_layout;
        public static final int cus_label_view_item = R.layout.cus_label_view_item;
        public static final int cus_list_menu_dialog = R.layout.cus_list_menu_dialog;
        public static final int cus_list_menu_dialog_item = R.layout.cus_list_menu_dialog_item;
        public static final int cus_slide_topbar_view = R.layout.cus_slide_topbar_view;
        public static final int cus_view_calendar = R.layout.cus_view_calendar;
        public static final int default_video_view_layout = R.layout.default_video_view_layout;
        public static final int edit_act = R.layout.edit_act;
        public static final int im_btmbar_changevoice = R.layout.im_btmbar_changevoice;
        public static final int im_layout_panel_item = R.layout.im_layout_panel_item;
        /**
         * The three numbered smiley item layouts are distinct resources with distinct ids, not one
         * id with variants. Both Layout and layout expose the same three.
         */
        public static final int im_smiley_item_1 = R.layout.im_smiley_item_1;
        public static final int im_smiley_item_2 = R.layout.im_smiley_item_2;
        public static final int im_smiley_item_3 = R.layout.im_smiley_item_3;
        public static final int item_calendar_day = R.layout.item_calendar_day;
        public static final int item_normal_person_layout = R.layout.item_normal_person_layout;
        public static final int layout_auto_hidden_indicator_node = R.layout.layout_auto_hidden_indicator_node;
        public static final int layout_cus_editable = R.layout.layout_cus_editable;
        public static final int layout_cus_linear_selector = R.layout.layout_cus_linear_selector;
        public static final int layout_cus_linear_selector_node = R.layout.layout_cus_linear_selector_node;
        public static final int layout_cus_setting_bar = R.layout.layout_cus_setting_bar;
        public static final int layout_cus_top_selection_pager = R.layout.layout_cus_top_selection_pager;
        public static final int layout_sample_cus_view = R.layout.layout_sample_cus_view;
        public static final int layout_top_msg_bar = R.layout.layout_top_msg_bar;
        public static final int login_item_textview = R.layout.login_item_textview;
        /**
         * lx_dialog and lx_dialog_deprecated are separate layouts. Inflating one has no effect on
         * which layout the other name resolves to.
         */
        public static final int lx_dialog = R.layout.lx_dialog;
        public static final int lx_dialog_deprecated = R.layout.lx_dialog_deprecated;
        public static final int lx_progressdialog = R.layout.lx_progressdialog;
        public static final int popup_face = R.layout.popup_face;
        public static final int sample_frag = R.layout.sample_frag;
        public static final int topbar_include_custom_selection_bar_layout = R.layout.topbar_include_custom_selection_bar_layout;
        public static final int topbar_layout = R.layout.topbar_layout;
    }

    /**
     * String resource ids, not text. Concatenating one into a String yields the number, for
     * example "" + Strings.ok gives its id digits. Resolve it with getString, or pass it to an
     * overload that takes a resource id, such as TextView.setText(int).
     */
    public static final class Strings {
        public static final int cancel = R.string.cancel;
        public static final int ok = R.string.ok;
        public static final int text_fold = R.string.text_fold;
        public static final int text_more = R.string.text_more;
        public static final int wait = R.string.wait;
    }

    /**
     * Styleable entries pair an int[] attribute array with int indexes into that array. A view
     * passes the array to obtainStyledAttributes(attrs, array) and reads each attribute from the
     * resulting TypedArray using the matching index, for example
     * ta.getString(CusSettingBar_csb_title) on an array obtained with CusSettingBar. The
     * TypedArray is then recycled. An index is only a position within its own array, so it must be
     * read against the array whose name it starts with.
     */
    public static final class Styleables {
        /**
         * Assigning an array copies only the reference, so this field and
         * R.styleable.ChatRoomPeopleBar are the same array object. Writing into it changes what
         * every later obtainStyledAttributes call on either name sees.
         */
        public static final int[] ChatRoomPeopleBar = R.styleable.ChatRoomPeopleBar;
        public static final int ChatRoomPeopleBar_appearenceSide = R.styleable.ChatRoomPeopleBar_appearenceSide;
        public static final int[] CircularImage = R.styleable.CircularImage;
        public static final int CircularImage_isGoodCircle = R.styleable.CircularImage_isGoodCircle;
        public static final int[] CusBgColorEditText = R.styleable.CusBgColorEditText;
        public static final int CusBgColorEditText_under_line_color = R.styleable.CusBgColorEditText_under_line_color;
        public static final int[] CusMeasureSizeFromTailLayout = R.styleable.CusMeasureSizeFromTailLayout;
        /**
         * Values taken from the TypedArray at this index are whatever the layout XML set for
         * gravity_rule. When the attribute is absent, the getter's default argument is returned
         * instead.
         */
        public static final int CusMeasureSizeFromTailLayout_gravity_rule = R.styleable.CusMeasureSizeFromTailLayout_gravity_rule;
        public static final int[] CusRedPointView = R.styleable.CusRedPointView;
        public static final int CusRedPointView_crpv_style = R.styleable.CusRedPointView_crpv_style;
        public static final int[] CusSettingBar = R.styleable.CusSettingBar;
        public static final int CusSettingBar_csb_backgroundMode = R.styleable.CusSettingBar_csb_backgroundMode;
        public static final int CusSettingBar_csb_tailMode = R.styleable.CusSettingBar_csb_tailMode;
        public static final int CusSettingBar_csb_title = R.styleable.CusSettingBar_csb_title;
        public static final int[] CustomSelectionBar = R.styleable.CustomSelectionBar;
        public static final int CustomSelectionBar_leftButtonName = R.styleable.CustomSelectionBar_leftButtonName;
        public static final int CustomSelectionBar_ratioFixed = R.styleable.CustomSelectionBar_ratioFixed;
        public static final int CustomSelectionBar_rightButtonName = R.styleable.CustomSelectionBar_rightButtonName;
        /**
         * Unlike its neighbours, this index has no array field beside it in this holder. It has
         * meaning only when used with a TypedArray obtained from R.styleable.CustomTheme, such as
         * one read for a theme attribute.
         */
        public static final int CustomTheme_gifMoviewViewStyle = R.styleable.CustomTheme_gifMoviewViewStyle;
        public static final int[] DanmakuView = R.styleable.DanmakuView;
        /**
         * The seven DanmakuView indexes all point into the single DanmakuView array above. Each
         * attribute is read from one TypedArray with its own getter and default.
         */
        public static final int DanmakuView_end_Y_offset = R.styleable.DanmakuView_end_Y_offset;
        public static final int DanmakuView_max_row = R.styleable.DanmakuView_max_row;
        public static final int DanmakuView_max_running_per_row = R.styleable.DanmakuView_max_running_per_row;
        public static final int DanmakuView_pick_interval = R.styleable.DanmakuView_pick_interval;
        public static final int DanmakuView_pick_interval_random_wave = R.styleable.DanmakuView_pick_interval_random_wave;
        public static final int DanmakuView_show_debug = R.styleable.DanmakuView_show_debug;
        public static final int DanmakuView_start_Y_offset = R.styleable.DanmakuView_start_Y_offset;
        public static final int[] GifMoviewView = R.styleable.GifMoviewView;
        public static final int GifMoviewView_gif = R.styleable.GifMoviewView_gif;
        public static final int GifMoviewView_paused = R.styleable.GifMoviewView_paused;
        public static final int[] MyGifMovieView = R.styleable.MyGifMovieView;
        /**
         * Indexes into the MyGifMovieView array, not the GifMoviewView array above it. The two
         * similar names are separate styleables with separate arrays.
         */
        public static final int MyGifMovieView_max_width = R.styleable.MyGifMovieView_max_width;
        public static final int[] RoundRectImage = R.styleable.RoundRectImage;
        public static final int RoundRectImage_xRadius = R.styleable.RoundRectImage_xRadius;
        public static final int RoundRectImage_yRadius = R.styleable.RoundRectImage_yRadius;
        public static final int[] RoundedImageView = R.styleable.RoundedImageView;
        /**
         * The android_ prefix marks a platform attribute, android:scaleType, that this app
         * styleable includes. It is read with an int getter from the same TypedArray as the riv_*
         * entries.
         */
        public static final int RoundedImageView_android_scaleType = R.styleable.RoundedImageView_android_scaleType;
        public static final int RoundedImageView_riv_border_color = R.styleable.RoundedImageView_riv_border_color;
        public static final int RoundedImageView_riv_border_width = R.styleable.RoundedImageView_riv_border_width;
        public static final int RoundedImageView_riv_corner_radius = R.styleable.RoundedImageView_riv_corner_radius;
        public static final int RoundedImageView_riv_mutate_background = R.styleable.RoundedImageView_riv_mutate_background;
        public static final int RoundedImageView_riv_oval = R.styleable.RoundedImageView_riv_oval;
        public static final int[] SquareRelativeLayoutRatio = R.styleable.SquareRelativeLayoutRatio;
        public static final int SquareRelativeLayoutRatio_isFitInside = R.styleable.SquareRelativeLayoutRatio_isFitInside;
        /**
         * Both SquareRelativeLayoutRatio indexes read from the one array above. ratio and
         * isFitInside come from the same obtainStyledAttributes call.
         */
        public static final int SquareRelativeLayoutRatio_ratio = R.styleable.SquareRelativeLayoutRatio_ratio;
    }

    /**
     * Style ids from R.style, passed as dialog themes, view default styles or window animation
     * styles. aapt turns dots in style names into underscores, so an entry like DialogMenu_STYLE
     * may name a style that the resources declare with a dot.
     */
    public static final class Styles {
        public static final int DialogMenu_STYLE = R.style.DialogMenu_STYLE;
        public static final int DialogMenu_disable_dim_STYLE = R.style.DialogMenu_disable_dim_STYLE;
        public static final int Widget_GifMoviewView = R.style.Widget_GifMoviewView;
        public static final int dialog = R.style.dialog;
        public static final int share_menu_animstyle = R.style.share_menu_animstyle;
        public static final int transparentFrameWindowStyle = R.style.transparentFrameWindowStyle;
    }

    /**
     * A holder separate from Anim, which also reads R.anim. left_in and left_out are bound only
     * here, so code that uses Anim cannot reach them.
     */
    public static final class anim {
        public static final int left_in = R.anim.left_in;
        public static final int left_out = R.anim.left_out;
    }

    /**
     * Holds only transparent, with the same R.color value as Color.transparent and
     * Colors.transparent, and not the drawable of the same name in DrawableResources.
     */
    public static final class color {
        public static final int transparent = R.color.transparent;
    }

    /**
     * All three fields also appear in uppercase holders: the two search logos in
     * CalendarResources, and selector_face_delete in CalendarResources and Drawable, always bound
     * to the same R.drawable fields.
     */
    public static final class drawable {
        public static final int app_default_search_logo = R.drawable.app_default_search_logo;
        public static final int app_default_search_logo_false = R.drawable.app_default_search_logo_false;
        public static final int selector_face_delete = R.drawable.selector_face_delete;
    }

    /**
     * Each of the nineteen fields here is also bound in Id to the same R.id field, so
     * AppResources.id.topbar == AppResources.Id.topbar. Id and id are distinct classes because
     * Java names are case-sensitive.
     */
    public static final class id {
        public static final int EditText_Search = R.id.EditText_Search;
        public static final int block_touch_root = R.id.block_touch_root;
        public static final int btn_del_search = R.id.btn_del_search;
        public static final int btn_del_search_parent = R.id.btn_del_search_parent;
        public static final int btn_del_search_side = R.id.btn_del_search_side;
        public static final int btn_del_search_side_frame = R.id.btn_del_search_side_frame;
        public static final int cus_hide_top_view = R.id.cus_hide_top_view;
        public static final int et_search_side = R.id.et_search_side;
        public static final int group_search_rl = R.id.group_search_rl;
        public static final int item_iv_face = R.id.item_iv_face;
        public static final int item_iv_face_parent = R.id.item_iv_face_parent;
        public static final int item_tv_face = R.id.item_tv_face;
        public static final int list = R.id.list;
        public static final int list_parent = R.id.list_parent;
        public static final int ll_search_side = R.id.ll_search_side;
        public static final int pull_to_refresh_list = R.id.pull_to_refresh_list;
        public static final int search_parent = R.id.search_parent;
        public static final int sideBar = R.id.sideBar;
        public static final int topbar = R.id.topbar;
    }

    /**
     * act_abs_person_list and the three im_smiley_item_* layouts are also in Layout with the same
     * values. layout_public_empty_view is bound only in this holder.
     */
    public static final class layout {
        public static final int act_abs_person_list = R.layout.act_abs_person_list;
        public static final int im_smiley_item_1 = R.layout.im_smiley_item_1;
        public static final int im_smiley_item_2 = R.layout.im_smiley_item_2;
        public static final int im_smiley_item_3 = R.layout.im_smiley_item_3;
        public static final int layout_public_empty_view = R.layout.layout_public_empty_view;
    }
}
