/*
 * Displays a list of reported chat messages, one row per message, each with a line showing how the
 * report was handled and how many users reported it. getView reuses rows through a ViewHolder and
 * first hides every optional part of the row. It then fills in the sender's logo and name from the
 * message, from a contact lookup or from the group manager, and uses the message's file type to
 * pick the one content area it fills. The protected bind helpers read fields from the message's
 * ext JSON and fill custom views. State kept on the adapter controls all rows: edit mode, name
 * visibility and colour, which voice row is playing, which positions show a big logo, and a
 * one-shot flag that cancels a link click.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.MyGifMovieView;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ChatColorPalette;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.ContactHelper;
import com.valleren.plugin.im.CusIMCardView;
import com.valleren.plugin.im.CusMapView;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.IMConverDetailsAct;
import com.valleren.plugin.im.ImSearchState;
import com.valleren.plugin.im.ShareUrlView;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.TextLinkUtil;
import com.valleren.zq.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows are recycled, so every visibility or listener that one message type changes has to be set
 * again for the next message bound to the same row. That is why getView resets so much before it
 * branches.
 */
public class ImReportHistoryAdapter extends BaseAdapter {

    /**
     * 展示的visiblePos
     */
    private List<Integer> visiblePositions = null;

    /**
     * Stored by reference in the constructor, not copied, so changes the caller makes to this list
     * appear in later getCount and getView calls.
     */
    private ArrayList<IM> messages;

    /**
     * Built once from the context in the constructor and used only to inflate the row layout; the
     * notice bindings inflate through a fresh LayoutInflater.
     */
    private LayoutInflater inflater;

    /**
     * Used for image loading, resources, notice inflation, profile navigation and creating map and
     * share-link views.
     */
    private Context context;

    /**
     * Passed to ContactHelper.fetchContact only when a message carries no sender logo.
     */
    private long chatId;

    /**
     * 是否处于编辑模式
     */
    private boolean editMode = false;

    //是否显示名字
    public boolean showName = true;

    //名字颜色的下标
    private int nameColorIndex;

    /**
     * Together with playingPosition, picks the single voice row whose play animation runs; every
     * other voice row is reset to its first frame.
     */
    public boolean voicePlaying;
    /**
     * Compared with the list position passed to getView, not with a message id.
     */
    public int playingPosition;
    /**
     * The voice duration, in seconds, that adds 80 dp to the voice bubble width. Because it is a
     * float, the division in getView is a float division even if the duration is an integer.
     */
    protected float voiceSecondsScale = 60f;

    /**
     * Called with the large image URL when a big-logo view is clicked; nothing is called until it
     * is assigned.
     */
    private OnLinkClickListener linkListener;

    /**
     * One-shot cancel: while true, the next link action routed through setLinkText is skipped and
     * the flag is cleared, so later taps open links again.
     */
    public boolean suppressLinkClick = false;

    /**
     * The list is kept as given; the inflater is taken from the same context used everywhere else
     * in the adapter.
     */
    public ImReportHistoryAdapter(long chatId, Context context, ArrayList<IM> messages) {
        this.messages = messages;
        this.chatId = chatId;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /***
     * 大图显示
     */
    private void bindBigLogo(View view, KenBurnsView bigLogo, IM message, int position) {
        // With no visible-position list, the big logo is hidden on every row and no click listener
        // is set.
        if (visiblePositions == null) {
            view.setVisibility(View.GONE);
        } else {
            // The base URL is the thumbnail of the message's file image when it has one, otherwise
            // the large form of the sender logo. For the user's own messages it is then replaced
            // by the account logo.
            String defaultUrl;
            if (StringUtil.isEmpty(message.getFileImagePath())) {
                defaultUrl = ImageUrls.getLargeUrl(message.getFromAccountLogo());
            } else {
                defaultUrl = ImageUrls.getDefaultThumbnailUrl(message.getFileImagePath());
            }
            if (message.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
                defaultUrl = BaseApplication.getInstance().getAccountLogo();
            }
            // The medium form is loaded into the pan-and-zoom view for display, and the large form
            // is what a click hands to the listener.
            String smallUrl = ImageUrls.getMediumUrl(defaultUrl);
            final String bigUrl = ImageUrls.getLargeUrl(defaultUrl);
            // contains boxes the int position and compares with equals, so this matches by value.
            if (visiblePositions.contains(position)) {
                view.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(context, bigLogo, smallUrl);
            } else {
                view.setVisibility(View.GONE);
            }

            // The listener is attached even when the view was just hidden, so it is ready if a
            // later bind makes the view visible.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImReportHistoryAdapter.this.linkListener.onLinkClick(bigUrl);
                }
            });
        }
    }

    /**
     * Formats the text with link spans and sends each link's action through the callback below.
     * That lets suppressLinkClick swallow exactly one click before running the action.
     */
    private void setLinkText(TextView textView, String txt) {
        textView.setText(TextLinkUtil.formatText(txt, context, false, textView, new TextLinkUtil.RunnableCallback() {
            @Override
            public void execute(Runnable r) {
                if (suppressLinkClick) {
                    suppressLinkClick = false;
                } else if (r != null) {
                    r.run();
                }
            }
        }));
        // Clickable spans only receive taps when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Empty in this class. getView calls it for every voice row after hiding the second voice
     * part, so that part stays hidden unless a subclass overrides this.
     */
    protected void bindVoiceTranslate(View part2, TextView voiceTranslate, View divider, IM message, int position) {

    }

    /**
     * Empty here. getView casts the play icon's drawable to AnimationDrawable right after this
     * call, so whatever the layout or an override sets must be an AnimationDrawable.
     */
    protected void bindStatusIcon(ImageView playIcon, IM message) {
    }

    /**
     * Empty here. getView calls it before loading the logo image, so any image set by an override
     * is replaced by the logo loads that follow.
     */
    protected void bindLogo(CircularImage chatLogo, IM message) {
    }

    /**
     * Group messages (group id above 0) open the sender's member profile within that group. Direct
     * messages (id 0) open the plain profile with mode 2. A negative id does nothing.
     */
    protected void openSenderProfile(IM message) {
        if (message.getImGroupId() > 0) {
            BitmapUtils.openMemberProfile(context, message.getImGroupId(), message.getFromAccount());
        } else if (message.getImGroupId() == 0) {
            BitmapUtils.openProfile(context, message.getFromAccount(), 2);
        }
    }

    /**
     * Inflates the notice layout into chatFrame, adding a new child each time. getView clears
     * matchWidthRoot before calling this, so a recycled row holds one notice view.
     */
    protected void bindGroupNotice(IM message, ViewGroup chatFrame) {
        chatFrame.setVisibility(View.VISIBLE);
        LayoutInflater.from(context).inflate(R.layout.view_im_notice, chatFrame);
        String json = message.getExtJson();
        // With no ext JSON the frame is hidden again, even though the layout was already inflated
        // into it.
        if (TextUtils.isEmpty(json)) {
            chatFrame.setVisibility(View.GONE);
        } else {
            String title = JsonUtils.parseField(json, "title", String.class);
            String content = JsonUtils.parseField(json, "content", String.class);
            String name = JsonUtils.parseField(json, "name", String.class);
            long aid = JsonUtils.parseField(json, "aid", Long.class);
            long room_id = JsonUtils.parseField(json, "room_id", Long.class);
            long editTime = JsonUtils.parseField(json, "editTime", Long.class);
            TextView tv_title = (TextView) chatFrame.findViewById(R.id.tv_title);
            TextView tv_detail = (TextView) chatFrame.findViewById(R.id.tv_detail);
            TextView group_owner = (TextView) chatFrame.findViewById(R.id.group_owner);
            TextView tv_time = (TextView) chatFrame.findViewById(R.id.tv_day);
            ImageView iv_icon = (ImageView) chatFrame.findViewById(R.id.iv_icon);
            TextView tv_type = (TextView) chatFrame.findViewById(R.id.tv_type);
            // Same field layout as bindGroupAnnouncement; only the icon and the type label differ.
            int icon = R.drawable.icon_group_rule_nor;
            iv_icon.setImageResource(icon);
            tv_type.setText("群规");

            // An empty title hides the title view entirely instead of leaving a blank line.
            if (StringUtil.isEmpty(title)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }
            tv_detail.setText(content);
            // When the group is cached, the author name comes from the group with a role prefix:
            // flag 2 gives the owner prefix, 1 the admin prefix, anything else none. An uncached
            // group falls back to the name stored in the JSON.
            ChatGroup group = ChatGroupManager.getInstance().getGroupById(room_id);
            if (group != null) {
                int flag = group.getMemberAdminFlag(aid);
                String prefix = flag == 2 ? "群主-" : (flag == 1 ? "管理员-" : "");
                String personName = group.getPersonName(aid);
                group_owner.setText(prefix + personName);
            } else {
                group_owner.setText(name);
            }
            // editTime is shown only as a day, not a time of day.
            tv_time.setText(DateUtil.formatDay(editTime));
        }
    }


    /**
     * Shows the icon only for a group message whose sender has a non-zero admin flag in a cached
     * group. Flag 2 uses the creator icon and any other non-zero flag uses the manager icon; for
     * example, flag 1 shows the manager icon.
     */
    protected void bindAdminFlag(IM message, ImageView adminIcon) {
        long groupId = message.getImGroupId();
        long senderId = message.getFromAccount();

        if (groupId <= 0) {
            adminIcon.setVisibility(View.GONE);
        } else {
            ChatGroup group = ChatGroupManager.getInstance().getGroupById(groupId);
            if (group != null) {
                int flag = group.getMemberAdminFlag(senderId);
                if (flag != 0) {
                    adminIcon.setVisibility(View.VISIBLE);
                    adminIcon.setImageResource(flag == 2 ? R.drawable.icon_group_creator : R.drawable.icon_group_manager);
                    // Returning here skips the hide below, which covers direct messages, uncached
                    // groups and ordinary members.
                    return;
                }
            }

            adminIcon.setVisibility(View.GONE);
        }
    }

    protected void bindHideName(IM message, ImageView logo, ImageView logoBg) {
        // Hidden first so a recycled row never keeps an anonymous colour disc from an earlier
        // message.
        logoBg.setVisibility(View.GONE);
        long groupId = message.getImGroupId();
        if (groupId <= 0) {
            return;
        }
        ChatGroup group = ChatGroupManager.getInstance().getGroupById(groupId);
        if (group != null && !TextUtils.isEmpty(message.getExtJson())) {
            try {
                // The "anonymousjson" object marks an anonymous sender; without it the logo is
                // left as already loaded.
                JSONObject json = JsonUtils.parseField(message.getExtJson(), "anonymousjson", JSONObject.class);
                if (null != json) {
                    int type = JsonUtils.getField(json, "namecolor", Integer.class);
                    // namecolor is 1-based: a value of 1 picks colors[0]. An out-of-range or
                    // missing value throws before the logo is changed, and the catch leaves the
                    // logo untouched and the background hidden.
                    int color = ChatColorPalette.colors[type - 1];
                    logo.setImageResource(R.drawable.hide_name_logo);
                    logoBg.setVisibility(View.VISIBLE);
                    logoBg.setImageDrawable(new ColorDrawable(color));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs only for messages in a cached group. It sets the name colour from the search state,
     * overriding the nameColorIndex colour getView set earlier, and replaces the name with the
     * anonymous name when "anonymousjson" is present.
     */
    protected void bindAnonymousName(IM message, TextView nameTV) {
        long groupId = message.getImGroupId();
        if (groupId <= 0) {
            return;
        }
        ChatGroup group = ChatGroupManager.getInstance().getGroupById(groupId);
        if (group != null) {
            // While search is enabled the name is drawn in white; otherwise it uses the blackzi
            // colour resource.
            if (ImSearchState.getInstance().isEnabled()) {
                nameTV.setTextColor(Color.WHITE);
            } else {
                nameTV.setTextColor(context.getResources().getColor(R.color.blackzi));
            }
            if (!TextUtils.isEmpty(message.getExtJson())) {
                try {
                    JSONObject json = JsonUtils.parseField(message.getExtJson(), "anonymousjson", JSONObject.class);
                    if (null != json) {
                        String name = JsonUtils.getField(json, "name", String.class);
                        nameTV.setText(name);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Shows a quoted line built from the parent message's sender name and text, prefixed by the
     * comment marker. getView hides the quote view beforehand, so it stays hidden when there is no
     * "parentim" object or when parsing fails.
     */
    protected void bindParentComment(IM message, TextView tView, int colorId) {
        String json = message.getExtJson();
        try {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            JSONObject parentJson = JsonUtils.parseField(json, "parentim", JSONObject.class);
            if (null != parentJson) {
                JSONObject memberJson = JsonUtils.getField(parentJson, "sProfileSimple", JSONObject.class);
                String name = JsonUtils.getField(memberJson, "name", String.class);
                String msg = JsonUtils.getField(parentJson, "msg", String.class);
                tView.setText("[评论]" + name + "：" + msg);
                tView.setTextColor(context.getResources().getColor(colorId));
                tView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * gif 消息内容的绑定
     */
    protected void bindGifImage(IM message, MyGifMovieView gifView) {
        // Gives the GIF view its real pixel size from clientJson.imageSize. Any failure is ignored
        // and leaves whatever size the view had.
        try {
            JSONObject clientJson = message.getExtJsonNode("clientJson", "imageSize", JSONObject.class);
            int width = JsonUtils.getField(clientJson, "width", Integer.class);
            int height = JsonUtils.getField(clientJson, "height", Integer.class);
            gifView.setRealMovieWidth(width);
            gifView.setRealMovieHeight(height);
        } catch (Exception e1) {
        }
        // A local temp file that still exists is preferred over the resolved remote URL, so a
        // freshly sent GIF can show before upload; any other case loads the remote URL.
        try {
            String url = ImageUrls.resolveUrl(message.getFilePath());
            String tempPath = message.getTempFilePath();
            File tempFile = null;
            if (!TextUtils.isEmpty(tempPath)) {
                tempFile = new File(tempPath);
            }
            if (ImageUrls.isLocalFile(tempPath) && tempFile != null && tempFile.exists()) {
                ImageLoader.getInstance().display(context, gifView, tempPath);
            } else {
                ImageLoader.getInstance().display(context, gifView, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void bindGroupCard(IM message, CusIMCardView cardFrame) {
        cardFrame.setVisibility(View.VISIBLE);
        String extJson = message.getExtJson();

        // Reads the group id from the "quncard" object; the room details are read from
        // "quncardroom" below.
        JSONObject qc = JsonUtils.parseField(extJson, "quncard", JSONObject.class);
        long gid = JsonUtils.getField(qc, "quncardroomid", Long.class);
        JSONObject groupJson = null;
        String json = null;
        // quncardroom 可能是字符串，也可能是 JSON 对象
        try {
            json = JsonUtils.getField(qc, "quncardroom", String.class);
        } catch (Exception e) {
            groupJson = JsonUtils.getField(qc, "quncardroom", JSONObject.class);
        } finally {
            // Both branches end with json holding a JSON string. When the string read gave
            // nothing, the object form's text is used, so the parsing below works for either
            // shape.
            if (TextUtils.isEmpty(json)) {
                json = groupJson.toString();
            }
        }

        String name = JsonUtils.parseField(json, "name", String.class);
        String logo = JsonUtils.parseField(json, "logo", String.class);
        int privacy = JsonUtils.parseField(json, "privacy", Integer.class);
        // The card's "type" field is passed to setGroupLogo alongside privacy.
        int optoutMember = JsonUtils.parseField(json, "type", Integer.class);

        logo = ImageUrls.getMediumUrl(logo);

        // The background is set before the content fields on each bind.
        cardFrame.setFromBackground();

        cardFrame.setNameView(name);
        cardFrame.setIdView(gid);
        cardFrame.setGroupLogo(logo, privacy, optoutMember);
        cardFrame.setTitle("群名片");
    }

    /**
     * The JSON here is the message text that getView passes in, not the ext JSON. A new map view
     * is built on every bind, and removeAllViews keeps a recycled row from stacking maps.
     */
    protected void bindMapView(String extJson, ViewGroup mapFrame, View chatFrame) {
        CusMapView mapView = new CusMapView(context);
        double lng = JsonUtils.parseField(extJson, "lng", Double.class);
        double lagt = JsonUtils.parseField(extJson, "lat", Double.class);
        String position = JsonUtils.parseField(extJson, "location", String.class);
        // showMap takes longitude first, then latitude.
        mapView.showMap(lng, lagt, position);
        mapFrame.setVisibility(View.VISIBLE);
        mapFrame.removeAllViews();
        // The normal bubble is hidden so only the map shows for this row.
        chatFrame.setVisibility(View.GONE);
        mapFrame.addView(mapView);
    }

    /**
     * Mirrors bindGroupNotice, including inflating into a container that getView cleared, but uses
     * the announcement icon and label.
     */
    protected void bindGroupAnnouncement(IM message, ViewGroup chatFrame) {
        chatFrame.setVisibility(View.VISIBLE);
        LayoutInflater.from(context).inflate(R.layout.view_im_notice, chatFrame);
        String json = message.getExtJson();
        if (TextUtils.isEmpty(json)) {
            chatFrame.setVisibility(View.GONE);
        } else {
            String title = JsonUtils.parseField(json, "title", String.class);
            String content = JsonUtils.parseField(json, "content", String.class);
            String name = JsonUtils.parseField(json, "name", String.class);
            long aid = JsonUtils.parseField(json, "aid", Long.class);
            long room_id = JsonUtils.parseField(json, "room_id", Long.class);
            long editTime = JsonUtils.parseField(json, "editTime", Long.class);
            TextView tv_title = (TextView) chatFrame.findViewById(R.id.tv_title);
            TextView tv_detail = (TextView) chatFrame.findViewById(R.id.tv_detail);
            TextView group_owner = (TextView) chatFrame.findViewById(R.id.group_owner);
            TextView tv_time = (TextView) chatFrame.findViewById(R.id.tv_day);
            ImageView iv_icon = (ImageView) chatFrame.findViewById(R.id.iv_icon);
            TextView tv_type = (TextView) chatFrame.findViewById(R.id.tv_type);
            // Only the icon and type label separate this from a group notice; the rest of the
            // binding is identical.
            int icon = R.drawable.icon_notice_nor;
            iv_icon.setImageResource(icon);
            tv_type.setText("群公告");

            if (StringUtil.isEmpty(title)) {
                tv_title.setVisibility(View.GONE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }
            tv_detail.setText(content);
            // Uses the same role-prefix rule as group notices: 2 gives the owner prefix, 1 the
            // admin prefix, and an uncached group uses the JSON name.
            ChatGroup group = ChatGroupManager.getInstance().getGroupById(room_id);
            if (group != null) {
                int flag = group.getMemberAdminFlag(aid);
                String prefix = flag == 2 ? "群主-" : (flag == 1 ? "管理员-" : "");
                String personName = group.getPersonName(aid);
                group_owner.setText(prefix + personName);
            } else {
                group_owner.setText(name);
            }
            tv_time.setText(DateUtil.formatDay(editTime));
        }
    }

    /**
     * Reads name, logo and account id from "friendProfileSimple". Unlike bindGroupCard, the logo
     * is passed to the card without conversion to a medium URL.
     */
    protected void bindPersonalCard(IM message, CusIMCardView cardFrame) {
        cardFrame.setVisibility(View.VISIBLE);

        String extJson = message.getExtJson();
        JSONObject fc = JsonUtils.parseField(extJson, "friendProfileSimple", JSONObject.class);
        String name = JsonUtils.getField(fc, "name", String.class);
        String logo = JsonUtils.getField(fc, "logo", String.class);
        long aid = JsonUtils.getField(fc, "aid", Long.class);

        cardFrame.setFromBackground();

        cardFrame.setNameView(name);
        cardFrame.setIdView(aid);
        cardFrame.setLogo(logo);
        cardFrame.setTitle("个人名片");
    }

    /**
     * A null or empty list both report zero rows.
     */
    @Override
    public int getCount() {
        if (messages == null || messages.size() == 0) {
            return 0;
        }
        return messages.size();
    }

    /**
     * Returns null only when there is no list; an out-of-range index throws from ArrayList.get.
     */
    @Override
    public Object getItem(int i) {
        if (messages == null) {
            return null;
        }
        return messages.get(i);
    }

    /**
     * The id is the position, so ids change whenever items are inserted or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Order matters: the row is reset, the sender logo and name are bound, then the name's
     * visibility, admin icon and colour are set, then one content branch runs. The anonymous name
     * is applied last so it overrides earlier name text and colour.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final IM im = (IM) getItem(i);
        final String msg = im.getMsg();
        String timeStr = DateUtil.formatTime(im.getDate());

        final ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows take the cached
        // holder from the tag.
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the XML root's layout_* attributes are not applied.
            view = inflater.inflate(R.layout.item_im_report_history, null);
            holder.root = (ViewGroup) view.findViewById(R.id.chat_root);
            holder.normalBoard = view.findViewById(R.id.chat_normal_board);
            holder.logo = (CircularImage) view.findViewById(R.id.chat_logo);
            holder.logoBg = (CircularImage) view.findViewById(R.id.chat_logo_bg);
            holder.name = (TextView) view.findViewById(R.id.chat_name);
            holder.textContent = (TextView) view.findViewById(R.id.chat_text_content);
            holder.frame = (View) view.findViewById(R.id.chat_frame);
            holder.pic = (ImageView) view.findViewById(R.id.chat_pic);
            holder.time = (TextView) view.findViewById(R.id.chat_time);
            holder.giftFrame = (LinearLayout) view.findViewById(R.id.gift_frame);
            holder.shareFrame = (LinearLayout) view.findViewById(R.id.share_frame);
            holder.shareFrameNormal = (LinearLayout) view.findViewById(R.id.share_frame_normal);
            holder.voiceFrame = view.findViewById(R.id.voice_frame);
            holder.voiceFramePart2 = view.findViewById(R.id.voice_frame_part_2);
            holder.voiceTranslate = (TextView) view.findViewById(R.id.chat_voice_translate_text);
            holder.bigLogoLayout = (View) view.findViewById(R.id.lay_biglogo);
            holder.bigLogo = (KenBurnsView) view.findViewById(R.id.img_biglogo);
            holder.voicePlay = (ImageView) view.findViewById(R.id.chat_voice_play);
            holder.voiceDivider = view.findViewById(R.id.chat_voice_devider);
            holder.voiceContent = (TextView) view.findViewById(R.id.chat_voice_content);
            holder.videoPlay = (ImageView) view.findViewById(R.id.video_play);
            holder.picFrame = (FrameLayout) view.findViewById(R.id.pic_frame);
            holder.voiceParent = view.findViewById(R.id.chat_voice_parent);
            holder.redPoint = (ImageView) view.findViewById(R.id.img_red_point);
            holder.logoFrame = (View) view.findViewById(R.id.chat_logo_frame);
            holder.checkIcon = (ImageView) view.findViewById(R.id.chat_im_is_check);
            holder.editCover = view.findViewById(R.id.chat_cover_in_edit_mode);
            holder.mapFrame = (ViewGroup) view.findViewById(R.id.map_frame);
            holder.cardFrame = (CusIMCardView) view.findViewById(R.id.card_frame);
            holder.rootLayout = view.findViewById(R.id.root);
            holder.matchWidthRoot = (RelativeLayout) view.findViewById(R.id.root_for_match_parent_width_widget);
            holder.adminIcon = (ImageView) view.findViewById(R.id.group_admin_flag_icon);
            holder.gifView = (MyGifMovieView) view.findViewById(R.id.gif_frame);
            holder.gifParent = view.findViewById(R.id.gif_frame_parent);
            holder.quoteText = (TextView) view.findViewById(R.id.chat_text_content_quote);
            holder.reportText = (TextView) view.findViewById(R.id.numberTv);
            // The holder is stored on the row so the lookups above run once per inflated row.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //违规聊天记录
        String text = "";
        // The deal type picks the label: 1 mute, 2 kicked, 3 ignored. Any other value leaves the
        // label empty while the report count is still shown; for example, type 2 with 5 reports
        // reads as kicked and reported by 5 users.
        int status = im.getReportDealType();
        if(status==1){
            text="禁言";
        }else if(status==2){
            text="被踢";
        }else if(status==3){
            text="忽略";
        }
        holder.reportText.setText("已"+text+"，被"+im.getReportCount()+"位用户举报");

        // Reset block: every optional part is brought back to its default here, so each branch
        // below only has to show its own part.
        holder.logoBg.setVisibility(View.GONE);
        holder.normalBoard.setVisibility(View.VISIBLE);
        holder.rootLayout.setVisibility(View.VISIBLE);
        holder.matchWidthRoot.setVisibility(View.GONE);
        // The announcement and notice bindings inflate into this container, so without clearing it
        // a recycled row would accumulate their layouts.
        holder.matchWidthRoot.removeAllViews();

        final long groupId = im.getImGroupId();

        // Recreated on every bind so the click opens the profile of the message currently in this
        // row.
        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSenderProfile(im);
            }
        });

        // Runs before any image is loaded, so the logo loads below take precedence over what it
        // sets.
        bindLogo(holder.logo, im);
        holder.time.setText(timeStr);
        holder.frame.setVisibility(View.VISIBLE);
        holder.logoFrame.setVisibility(View.VISIBLE);
        holder.giftFrame.setVisibility(View.GONE);
        holder.shareFrame.setVisibility(View.GONE);
        holder.picFrame.setVisibility(View.GONE);
        holder.mapFrame.setVisibility(View.GONE);
        holder.cardFrame.setVisibility(View.GONE);
        holder.shareFrameNormal.setVisibility(View.GONE);
        holder.redPoint.setVisibility(View.GONE);
        holder.bigLogoLayout.setVisibility(View.GONE);
        holder.voiceFramePart2.setVisibility(View.GONE);
        holder.gifView.setVisibility(View.GONE);
        holder.gifParent.setVisibility(View.GONE);
        holder.quoteText.setVisibility(View.GONE);

        // In edit mode each row shows a check icon and a cover. Rows with file type 9999 or type
        // 99 keep the icon INVISIBLE, which holds its space without showing it.
        if (editMode) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            if (im.getFileType() == 9999 || im.getType() == 99) {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            holder.editCover.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.editCover.setVisibility(View.GONE);
        }

        // Without a logo on the message, the contact is fetched. The callback loads the contact's
        // logo and name, reapplies name visibility and colour, then reapplies anonymous name and
        // logo handling.
        if (StringUtil.isEmpty(im.getFromAccountLogo())) {
            CloudContact contact = ContactHelper.getInstance().fetchContact(im.getFromAccount(), chatId, new ContactHelper.ContactCallback() {
                @Override
                public void onContactLoaded(CloudContact contact) {

                    String url = ImageUrls.getMediumUrl(contact.getLogo());
                    ImageLoader.getInstance().display(context, holder.logo, url);
                    holder.name.setText(contact.getName());
                    if (showName) {
                        holder.name.setVisibility(View.VISIBLE);
                    } else {
                        holder.name.setVisibility(View.INVISIBLE);
                    }
                    try {
                        // An index outside the colour array throws here and is ignored, keeping
                        // the previous text colour.
                        holder.name.setTextColor(IMConverDetailsAct.EMPTY_INT_ARRAY[nameColorIndex]);
                    } catch (Exception e) {

                    }
                    bindAnonymousName(im, holder.name);
                    bindHideName(im, holder.logo, holder.logoBg);
                }
            });
            // When fetchContact also returns a contact directly, the row is filled from the
            // message's own fields, not from that contact.
            if (contact != null) {
                if (!im.hasHideNameFlag()) {
                    // The message logo is empty in this branch, so the ownership test decides: the
                    // user's own messages use the account logo, and others pass the empty message
                    // logo.
                    String logoUrl = TextUtils.isEmpty(im.getFromAccountLogo())
                            && im.getFromAccount() == BaseApplication.getInstance().getAccountId() ?
                            ImageUrls.getMediumUrl(BaseApplication.getInstance().getAccountLogo())
                            : ImageUrls.getMediumUrl(im.getFromAccountLogo());
                    ImageLoader.getInstance().display(context, holder.logo, logoUrl);
                } else {
                    bindHideName(im, holder.logo, holder.logoBg);
                }
                holder.name.setText(im.getFromAccountName());
            }
        } else {
            // A logo stored for this sender in the group takes precedence over the logo on the
            // message.
            final long senderId = im.getFromAccount();
            String personLogo = ChatGroupManager.getInstance().getPersonLogo(groupId, senderId);

            // Messages with the hide-name flag skip the normal logo and go through the anonymous
            // logo handling.
            if (!im.hasHideNameFlag()) {
                String logoUrl = TextUtils.isEmpty(personLogo) ? ImageUrls.getMediumUrl(im.getFromAccountLogo())
                        : ImageUrls.getMediumUrl(personLogo);
                ImageLoader.getInstance().display(context, holder.logo, logoUrl);
            } else {
                bindHideName(im, holder.logo, holder.logoBg);
            }
            holder.name.setText(im.getFromAccountName());
        }

        // Name precedence, weakest first: message name, then the user's own account name, then the
        // group card name below.
        if (BaseApplication.getInstance().getAccountId() == im.getFromAccount()) {
            holder.name.setText(BaseApplication.getInstance().getAccountName());
        }

        String personCardName = ChatGroupManager.getInstance().getPersonCardName(im.getImGroupId(), im.getFromAccount());
        if (!TextUtils.isEmpty(personCardName)) {
            holder.name.setText(personCardName);
        }

        // INVISIBLE rather than GONE keeps the name's space, so rows line up whether or not names
        // are shown.
        if(showName) {
            holder.name.setVisibility(View.VISIBLE);
        }else {
            holder.name.setVisibility(View.INVISIBLE);
        }

        // Applied on every bind so a recycled row never keeps the admin icon from another sender.
        bindAdminFlag(im, holder.adminIcon);

        // Same lookup as in the contact callback; a bad index is ignored.
        try {
            holder.name.setTextColor(IMConverDetailsAct.EMPTY_INT_ARRAY[nameColorIndex]);
        } catch (Exception e) {

        }


        // The file type picks the content area: 2 GIF, 1 image, 0 text, 3 voice, 5 picture with
        // play overlay, 81 or 82 share link, 6 personal card, 7 group card, 8 map, 100
        // announcement, 101 notice, 13 hides the bubble. Other types keep the reset defaults.
        if (im.getFileType() == 2) {
            //gif消息
            holder.gifView.setVisibility(View.VISIBLE);
            // The bubble frame and text are hidden so only the GIF area shows.
            holder.gifParent.setVisibility(View.VISIBLE);
            holder.textContent.setVisibility(View.GONE);
            holder.voiceFrame.setVisibility(View.GONE);
            holder.frame.setVisibility(View.GONE);
            bindGifImage(im, holder.gifView);
        } else if (im.getFileType() == 1) {
            //图片消息
            if (StringUtil.isNotEmpty(ImageUrls.resolveUrl(im.getFileImagePath()))) {
                ImageLoader.getInstance().display(context, holder.pic, ImageUrls.resolveUrl(im.getFileImagePath()));
            } else if (StringUtil.isNotEmpty(ImageUrls.resolveUrl(im.getFilePath()))) {
                ImageLoader.getInstance().display(context, holder.pic, ImageUrls.getMediumUrl(im.getFilePath()));
            } else {
                ImageLoader.getInstance().display(context, holder.pic, ImageUrls.resolveUrl(im.getFileImagePath()));
            }

            holder.frame.setVisibility(View.GONE);
            holder.pic.setVisibility(View.VISIBLE);
            holder.picFrame.setVisibility(View.VISIBLE);
            holder.textContent.setVisibility(View.GONE);
            holder.voiceFrame.setVisibility(View.GONE);
            holder.videoPlay.setVisibility(View.GONE);
            // Clears any touch listener a previous bind may have left on the recycled image view.
            holder.pic.setOnTouchListener(null);
        } else if (im.getFileType() == 0) {
            //文字消息
            SpannableString ss;
            // Emoticon-only text is linkified with the 47 dp size value converted to pixels; other
            // text goes through the general formatter.
            if (TextLinkUtil.isEmoticonText(msg)) {
                SpannableString string = new SpannableString(msg);
                ss = TextLinkUtil.linkifyUrls(string, context, holder.textContent, DensityUtil.dip2px(context, 47));
            } else {
                ss = TextLinkUtil.formatText(msg, context, false, holder.textContent);
            }
            // Text containing "http" is reformatted with click-routed links through setLinkText,
            // so ss is shown only for text without "http".
            if (msg.contains("http")) {
                setLinkText(holder.textContent, msg);
            } else {
                holder.textContent.setText(ss);
            }
            // The quote view was hidden during reset and is shown only if the message has a parent
            // comment.
            bindParentComment(im, holder.quoteText, R.color.public_txt_color_999999);
            holder.picFrame.setVisibility(View.GONE);
            holder.textContent.setVisibility(View.VISIBLE);
            holder.voiceFrame.setVisibility(View.GONE);

        } else if (im.getFileType() == 3) {
            holder.voiceFrame.setVisibility(View.VISIBLE);
            holder.textContent.setVisibility(View.GONE);
            holder.picFrame.setVisibility(View.GONE);
            // Width grows with duration: 30 s gives 70 + 30 / 60 × 80 = 110 dp. The result is
            // capped at 135 dp, which is first reached at 49 s (70 + 65 = 135). A duration of 0
            // skips the width, label and red point updates.
            if (im.getFileTime() != 0) {
                holder.voiceContent.setText(im.getFileTime() + "\"");
                int voiceParentWidth = 70 + (int) (im.getFileTime() / voiceSecondsScale * 80);
                int parentWidth = Math.min(DensityUtil.dip2px(context, 135), DensityUtil.dip2px(context, voiceParentWidth));
                ViewGroup.LayoutParams parentParams = holder.voiceParent.getLayoutParams();
                parentParams.width = parentWidth;
                holder.voiceParent.setLayoutParams(parentParams);
                holder.voiceContent.setVisibility(View.VISIBLE);
                // Status -2 shows the red point on the voice bubble.
                if (im.getStatus() == -2) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.redPoint.setVisibility(View.GONE);
                }
            }
            bindStatusIcon(holder.voicePlay, im);
            // Relies on the play icon's drawable being an AnimationDrawable.
            AnimationDrawable animateFrames = (AnimationDrawable) holder.voicePlay.getDrawable();
            // Only the row at playingPosition animates while voicePlaying is set, and the
            // isRunning check stops a rebind from restarting it mid-loop.
            if (voicePlaying && playingPosition == i) {
                if (!animateFrames.isRunning()) {
                    animateFrames.start();
                }
            } else {
                // Selecting frame 0 before stopping leaves a non-playing row on its first frame
                // instead of wherever it stopped.
                animateFrames.selectDrawable(0);
                animateFrames.stop();
                holder.voiceContent.setVisibility(View.VISIBLE);
            }
            bindVoiceTranslate(holder.voiceFramePart2, holder.voiceTranslate, holder.voiceDivider, im, i);

            // The big logo is bound only for voice rows; every other type keeps it hidden from the
            // reset.
            bindBigLogo(holder.bigLogoLayout, holder.bigLogo, im, i);

        } else if (im.getFileType() == 5 || im.getFileType() == 5) {

            // Shown as the file image with the play overlay, in place of the bubble.
            ImageLoader.getInstance().display(context, holder.pic, ImageUrls.resolveUrl(im.getFileImagePath()));
            holder.frame.setVisibility(View.GONE);
            holder.pic.setVisibility(View.VISIBLE);
            holder.picFrame.setVisibility(View.VISIBLE);
            holder.textContent.setVisibility(View.GONE);
            holder.videoPlay.setVisibility(View.VISIBLE);
            holder.voiceFrame.setVisibility(View.GONE);
            holder.pic.setOnTouchListener(null);
        } else if (im.getFileType() == 81 || im.getFileType() == 82) {// 分享链接
            // A non-empty share list renders a ShareUrlView in the own-side or other-side frame.
            // The user's own messages hide the logo frame and name.
            if (im.getShareList() != null && !im.getShareList().isEmpty()) {
                boolean self = BitmapUtils.isSelf(im.getFromAccount());
                ViewGroup shareFrame = self ? holder.shareFrame : holder.shareFrameNormal;
                shareFrame.setVisibility(View.VISIBLE);
                holder.frame.setVisibility(View.GONE);
                holder.logoFrame.setVisibility(self ? View.GONE : View.VISIBLE);
                if (self) {
                    holder.name.setVisibility(View.GONE);
                }
                // Cleared first so a recycled frame never holds more than one share view.
                shareFrame.removeAllViews();
                ShareUrlView shareUrlView = new ShareUrlView(context, im.getShareList(), im.getDate(), self);
                shareFrame.addView(shareUrlView);
                // Returns early, so bindAnonymousName at the end does not run for these rows.
                return view;
            } else {
                if (TextUtils.isEmpty(im.getFilePath())) {
                    im.getMsg();
                }
                // With no share list, the message text is shown as click-routed link text.
                setLinkText(holder.textContent, msg);

                holder.picFrame.setVisibility(View.GONE);
                holder.textContent.setVisibility(View.VISIBLE);
                holder.voiceFrame.setVisibility(View.GONE);
            }
        } else if (im.getFileType() == 6) {
            holder.frame.setVisibility(View.GONE);
            // The report flag is set on the card before it is bound.
            holder.cardFrame.setReport(true);
            bindPersonalCard(im, holder.cardFrame);
        } else if (im.getFileType() == 7) {
            holder.frame.setVisibility(View.GONE);
            holder.cardFrame.setReport(true);
            bindGroupCard(im, holder.cardFrame);
        } else if (im.getFileType() == 8) {
            // The message text, not the ext JSON, carries the coordinates and location label.
            bindMapView(msg, holder.mapFrame, holder.frame);
        } else if (im.getFileType() == 100) {
            // Announcements and notices hide the normal row and use the full-width container
            // instead.
            holder.rootLayout.setVisibility(View.GONE);
            bindGroupAnnouncement(im, holder.matchWidthRoot);
        } else if (im.getFileType() == 101) {
            holder.rootLayout.setVisibility(View.GONE);
            bindGroupNotice(im, holder.matchWidthRoot);
        } else if (im.getFileType() == 13) {
            // Type 13 only hides the bubble frame.
            holder.frame.setVisibility(View.GONE);
        }

        // Applied last so that, for cached group messages, the anonymous name and the search-state
        // colour win over the name and colour set above.
        bindAnonymousName(im, holder.name);

        return view;
    }

    /**
     * Holds the views found once per inflated row so rebinding needs no lookups.
     */
    public class ViewHolder {

        protected ViewGroup root;
        protected View normalBoard;
        protected CircularImage logo, logoBg;
        protected TextView name;
        protected View nameContainer;
        protected TextView textContent;
        protected View frame;
        protected ImageView pic;
        protected TextView time;
        protected LinearLayout giftFrame, shareFrame, shareFrameNormal;
        protected TextView reportText;

        protected View voiceFrame, voiceFramePart2;
        protected TextView voiceTranslate;
        protected View bigLogoLayout;
        protected KenBurnsView bigLogo;

        protected ImageView voicePlay;
        protected View voiceDivider;
        protected TextView voiceContent;

        protected ImageView videoPlay;
        protected FrameLayout picFrame;
        protected ViewGroup mapFrame;
        protected CusIMCardView cardFrame;

        protected View voiceParent;
        protected ImageView redPoint;
        protected View logoFrame;
        protected ImageView checkIcon;
        protected View editCover;

        protected View rootLayout;
        protected RelativeLayout matchWidthRoot;

        protected ImageView adminIcon;
        protected MyGifMovieView gifView;
        protected View gifParent;
        protected TextView quoteText;
    }

    /**
     * Receives a URL to open; in this adapter it is called from the big-logo click with the large
     * image URL.
     */
    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }
}
