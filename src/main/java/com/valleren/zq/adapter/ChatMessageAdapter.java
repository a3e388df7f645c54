/*
 * Renders one chat conversation's IM messages as list rows, reusing each inflated row through a
 * view holder stored as its tag. getView first resets every optional section of the row to its
 * default visibility. It then resolves the sender's avatar and name from the contact helper or the
 * group cache, and branches on the message's file type to fill one content area through the
 * per-type bind methods. The public fields playingPosition, isAudioPlaying, showNickname and
 * suppressLinkClick are read while binding, so a change to them shows on the next getView call for
 * a row. Several protected methods are empty hooks that a subclass can override.
 */
package com.valleren.zq.adapter;

import android.content.Context;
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

public class ChatMessageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<IM> messages;
    /**
     * Row index whose voice animation runs; getView only honours it while isAudioPlaying is also
     * true.
     */
    public int playingPosition;
    /**
     * Passed to ContactHelper.fetchContact when a message carries no sender logo.
     */
    private long chatId;
    private LayoutInflater inflater;
    public boolean isAudioPlaying;
    /**
     * Index into IMConverDetailsAct.EMPTY_INT_ARRAY that gives every row's name colour; each
     * lookup sits in a try block that ignores failures, so on a bad index the name keeps its
     * earlier colour.
     */
    private int nameColorIndex;
    /**
     * When true, getView shows the selection icon and the cover over every row instead of hiding
     * them.
     */
    private boolean editMode = false;
    public boolean showNickname = true;
    /**
     * Divisor for the voice bubble width: a clip of this many seconds adds 80 dp to the 70 dp
     * base, before the 135 dp cap.
     */
    protected float voiceSecondsFactor = 60.0f;

    /**
     * One-shot flag read by the link callback in setRichText: while set, the next link click is
     * dropped and the flag is cleared, so the click after that runs normally.
     */
    public boolean suppressLinkClick = false;

    /**
     * Positions whose board image is shown on voice rows; null hides the board on all rows, and an
     * empty list also hides it but still sets the click listener.
     */
    private List<Integer> visibleBoardIndexes = null;

    /**
     * Holds the message list by reference, so additions or removals made by the caller are seen by
     * getCount and getView on the next redraw.
     */
    public ChatMessageAdapter(long chatId, Context context, ArrayList<IM> messages) {
        super();
        this.messages = messages;
        this.chatId = chatId;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Caches the findViewById results for one row so a recycled row skips the lookups; getView
     * creates it with the row and stores it as the row's tag.
     */
    public class ChatItemViewHolder {
        protected ViewGroup chatRoot;
        protected View normalBoard;
        protected CircularImage avatar;
        protected CircularImage avatarBg;
        protected TextView nameView;
        protected View nameFrame;
        protected TextView textContent;
        protected View chatFrame;
        protected ImageView picture;
        protected TextView timeView;
        protected View voiceFrame;
        protected View voiceFramePart2;
        protected TextView voiceTranslateText;
        protected LinearLayout giftFrame;
        protected LinearLayout shareFrame;
        protected LinearLayout shareFrameNormal;
        protected ImageView voicePlay;
        protected View voiceDivider;
        protected TextView voiceContent;
        protected View boardFrame;// 聊天黑板
        protected KenBurnsView boardImage;
        protected ImageView videoPlay;
        protected FrameLayout picFrame;
        protected View voiceParent;
        protected ImageView redPoint;
        protected View logoFrame;
        protected ImageView checkIcon;// 是否选中
        protected View editCover;// 消息被遮罩
        protected ViewGroup mapFrame;
        protected CusIMCardView cardView;// 名片消息

        protected View contentRoot;
        protected RelativeLayout fullWidthRoot;
        protected ImageView adminFlagIcon;//群成员标识
        protected MyGifMovieView gifView;//gif显示
        protected View gifParent;
        protected TextView quoteText;//评论引用

    }

    /**
     * Empty hook that getView calls right after it sets the avatar click listener, so an override
     * can replace that listener or decorate the avatar.
     */
    protected void bindAvatarHook(CircularImage avatar, final IM message) {
    }

    /**
     * Empty hook for the second part of a voice row; getView has already hidden voiceFramePart2,
     * so an override must make it visible itself.
     */
    protected void bindVoiceRow(View voiceFrame2, TextView chatVoiceTranslateText, View chatVoiceDevider, IM message,
                                int position) {

    }

    /**
     * Empty hook that gets the voice play icon; getView casts that icon's drawable to
     * AnimationDrawable right after the call, so an override that swaps the drawable must keep
     * that type.
     */
    protected void bindAvatarBadge(ImageView avatar, IM message) {
    }

    protected void openSenderProfile(final IM message) {
        // A positive group id opens the member's profile within that group; zero opens the plain
        // profile with mode 2; a negative id opens nothing.
        if (message.getImGroupId() > 0) {
            BitmapUtils.openGroupMemberProfile(context, message.getImGroupId(), message.getFromAccount());
        } else if (message.getImGroupId() == 0) {
            BitmapUtils.openProfile(context, message.getFromAccount(), 2);
        }
    }

    /**版规 json转换显示*/
    protected void bindGroupRule(IM message, ViewGroup rootView){
        // Inflating with rootView as parent attaches the notice layout as a child; getView empties
        // fullWidthRoot before each bind, so layouts do not stack up across recycled rows.
        rootView.setVisibility(View.VISIBLE);
        LayoutInflater.from(context).inflate(R.layout.view_im_notice, rootView);
        String temp= message.getExtJson();
        View view = rootView;
        // With no ext JSON the whole full-width area is hidden, and the inflated layout stays
        // blank.
        if (TextUtils.isEmpty(temp)){
            view.setVisibility(View.GONE);
        }else {
            // All display values come from the top level of the ext JSON: title, body, sender
            // name, sender id (aid), group id (room_id) and edit time.
            String title = JsonUtils.parseValue(temp,"title", String.class);
            String content = JsonUtils.parseValue(temp,"content", String.class);
            String name = JsonUtils.parseValue(temp,"name", String.class);
            long sendId = JsonUtils.parseValue(temp,"aid",Long.class);
            long roomId = JsonUtils.parseValue(temp,"room_id",Long.class);
            long time = JsonUtils.parseValue(temp,"editTime",Long.class);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
            TextView groupOwner = (TextView) view.findViewById(R.id.group_owner);
            TextView tv_day= (TextView) view.findViewById(R.id.tv_day);
            ImageView iv_icon= (ImageView) view.findViewById(R.id.iv_icon);
            TextView customTitle= (TextView) view.findViewById(R.id.tv_type);
            iv_icon.setImageResource(R.drawable.icon_group_rule_nor);
            customTitle.setText("群规");
            // A missing title hides its line, so the body moves up rather than leaving an empty
            // gap.
            if (StringUtil.isEmpty(title)){
                tv_title.setVisibility(View.GONE);
            }else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }
            tv_detail.setText(content);
            // If the group is cached, the sender line is built from the group's own data. For
            // example, admin flag 2 gives "群主-" followed by the member's group name. If the group
            // is not cached, the name stored in the JSON is used as it is.
            ChatGroup group= ChatGroupManager.getInstance().getGroupById(roomId);
            if (group!=null){
                String ruleName="";
                int flag = group.getMemberAdminFlag(sendId);
                if (flag==2){
                    ruleName="群主-";
                }else if (flag==1){
                    ruleName="管理员-";
                }else {
                    ruleName="";
                }
                ruleName+=group.getPersonName(sendId);
                groupOwner.setText(ruleName);
            }else {
                groupOwner.setText(name);
            }
            // editTime is shown as a formatted date and time on the notice's day line.
            tv_day.setText(DateUtil.formatDateTime(time));
        }

    }

    /**判断群成员，是否是管理员以及群主*/
    protected void bindAdminFlag(IM message,ImageView groupFlag){
        // The admin flag is read from the cached group: 0 means a plain member, 1 an admin, 2 the
        // group owner. Only 1 and 2 show an icon.
        long groupId=message.getImGroupId();
        long acctId=message.getFromAccount();
        // Direct chats have a group id of zero or less, so they never show a role icon.
        if (groupId<=0){
            groupFlag.setVisibility(View.GONE);
            return;//不在群中，不显示
        }
        ChatGroup group= ChatGroupManager.getInstance().getGroupById(groupId);
        if (group!=null){
            int flag = group.getMemberAdminFlag(acctId);
            //admin_flag,// 0-普通成员, 1-管理员, 2-群主
            if (flag==0){
                groupFlag.setVisibility(View.GONE);
            }
            else {
                groupFlag.setVisibility(View.VISIBLE);
                // The owner gets the creator icon; any other non-zero flag, not only 1, gets the
                // manager icon.
                if (flag==2){
                    groupFlag.setImageResource(R.drawable.icon_group_creator);
                }else {
                    groupFlag.setImageResource(R.drawable.icon_group_manager);
                }
            }
        }else {
            // A group missing from the cache hides the icon rather than guessing a role.
            groupFlag.setVisibility(View.GONE);
        }
    }

    /**绑定匿名头像信息*/
    protected void bindAnonymousAvatar(IM message,ImageView avatarImg,ImageView avatarBgImg){
        // The coloured background is hidden first so a recycled row does not keep the previous
        // sender's colour when this message is not anonymous.
        avatarBgImg.setVisibility(View.GONE);
        long groupId = message.getImGroupId();
        // Only messages in a cached group that carry ext JSON are checked for the anonymousjson
        // block.
        if ((groupId > 0) && (ChatGroupManager.getInstance().getGroupById(groupId) != null) && (!TextUtils.isEmpty(message.getExtJson()))) {
            try {
                JSONObject jsonInfo = JsonUtils.parseValue(message.getExtJson(), "anonymousjson", JSONObject.class);
                if (jsonInfo != null) {
                    // namecolor is 1-based: value 1 picks colors[0]. A missing key or an
                    // out-of-range value throws, the catch ignores it, and the avatar set earlier
                    // stays in place.
                    int number = JsonUtils.getValue(jsonInfo, "namecolor", Integer.class).intValue();
                    int color = ChatColorPalette.colors[(number - 1)];
                    avatarImg.setImageResource(R.drawable.hide_name_logo);
                    // The anonymous logo sits over a ColorDrawable of the palette colour, which
                    // gives each anonymous sender a coloured circle.
                    avatarBgImg.setVisibility(View.VISIBLE);
                    avatarBgImg.setImageDrawable(new ColorDrawable(color));
                }
            } catch (Exception e) {
            }
        }
    }

    /**绑定匿名群聊中的用户名信息*/
    protected void bindAnonymousName(IM message,TextView name){
        long groupId = message.getImGroupId();
        // Only rows from cached groups are touched; a direct chat's name and colour are left
        // exactly as getView set them.
        if ((groupId > 0) && (ChatGroupManager.getInstance().getGroupById(groupId) != null)) {
            if (ImSearchState.getInstance().isEnabled()) {
                // -1 is the int value of opaque white, used while search mode is active; otherwise
                // the fixed dark name colour applies.
                name.setTextColor(-1);
            } else {
                name.setTextColor(context.getResources().getColor(R.color.blackzi));
            }
            // When anonymousjson has a name it replaces the real sender name; because getView
            // calls this last, that name wins over contact, account and group card names.
            if (!TextUtils.isEmpty(message.getExtJson())) {
                try {
                    JSONObject jsonInfo = JsonUtils.parseValue(message.getExtJson(), "anonymousjson", JSONObject.class);
                    if (jsonInfo != null) {
                        String nameStr = JsonUtils.getValue(jsonInfo, "name", String.class);
                        name.setText(nameStr);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**绑定群聊评论被引用的显示*/
    protected void bindCommentQuote(IM message,TextView valueView,int colorId){
        String exjson = message.getExtJson();
        JSONObject extjJson = null;
        try {
            if (!TextUtils.isEmpty(exjson)){
                // Looks only at the parentim object: the quoted sender comes from its
                // sProfileSimple.name and the quoted text from its msg.
                extjJson = JsonUtils.parseValue(exjson,"parentim",JSONObject.class);
                if (extjJson!=null){
                    JSONObject infojson=JsonUtils.getValue(extjJson,"sProfileSimple",JSONObject.class);
                    String name=JsonUtils.getValue(infojson,"name",String.class);
                    String content=JsonUtils.getValue(extjJson,"msg",String.class);
                    // Example: sender name "A" and msg "hi" give "[评论]A：hi".
                    String valueText = "[评论]"+name+"："+content;
                    valueView.setText(valueText);
                    int textcolor = context.getResources().getColor(colorId);
                    valueView.setTextColor(textcolor);
                    // getView hides quoteText before calling this, so the quote shows only when
                    // parentim is present and parses.
                    valueView.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**绑定gif图片*/
    protected void bindGifPicture(IM message,MyGifMovieView gifView){
        try {
            // The real pixel size comes from clientJson.imageSize. If it is missing, the exception
            // is ignored and the gif view keeps whatever size it already had.
            JSONObject extlJson = message.getExtJsonNode("clientJson", "imageSize", JSONObject.class);
            int realWidth=JsonUtils.getValue(extlJson,"width",Integer.class);
            int realHeight=JsonUtils.getValue(extlJson,"height",Integer.class);
            gifView.setRealMovieWidth(realWidth);
            gifView.setRealMovieHeight(realHeight);
        }catch (Exception e){
        }
        try {
            String url = ImageUrls.getUrl(message.getFilePath());
            String tempFilepath=message.getTempFilePath();
            File temp=null;
            if (!TextUtils.isEmpty(tempFilepath)){
                temp=new File(tempFilepath);
            }
            // A downloaded copy is used only when the temp path is non-empty, counts as a local
            // path and exists on disk; in every other case the remote URL of filePath is loaded.
            if (ImageUrls.isLocalPath(tempFilepath)&&temp!=null&&temp.exists()){
                //已下载的本地图片
                ImageLoader.getInstance().display(context,gifView,tempFilepath);
            }else {
                //无缓存本地，否则显示线上的图片
                ImageLoader.getInstance().display(context,gifView,url);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**绑定群名片*/
    protected void bindGroupCard(IM message,CusIMCardView groupView){
        groupView.setVisibility(View.VISIBLE);
        // The group card data sits under the quncard key: the group id is in quncardroomid, and
        // the group details are in quncardroom.
        JSONObject extjson = JsonUtils.parseValue(message.getExtJson(),"quncard",JSONObject.class);
        long groupId = JsonUtils.getValue(extjson,"quncardroomid",Long.class);
        String groupJson=null;
        JSONObject roomJson=null;
        // quncardroom can be either a JSON string or a nested object. Reading it as a string is
        // tried first, and if that throws, it is read as an object. The finally block then turns
        // the object into text, so the parsing below always works on a string.
        try {
            groupJson=JsonUtils.getValue(extjson, "quncardroom", String.class);
        }catch (Exception e){
            roomJson=JsonUtils.getValue(extjson, "quncardroom", JSONObject.class);
        }finally {
            if (TextUtils.isEmpty(groupJson)) {
                groupJson=roomJson.toString();
            }
        }

        String groupName = JsonUtils.parseValue(groupJson,"name",String.class);
        String groupLogo = JsonUtils.parseValue(groupJson,"logo",String.class);
        // privacy and type are passed on with the logo, so the card view can adjust how the group
        // logo is shown.
        int privacy = JsonUtils.parseValue(groupJson, "privacy", Integer.class);
        int roomType = JsonUtils.parseValue(groupJson, "type", Integer.class);
        String logo = ImageUrls.getSmallUrl(groupLogo);
        groupView.setFromBackground();
        groupView.setNameView(groupName);
        groupView.setIdView(groupId);
        groupView.setGroupLogo(logo,privacy,roomType);
        groupView.setTitle("群名片");
    }

    /**绑定地图*/
    protected void bindMapView(String msg,ViewGroup frame,View defaultView){
        // A new map view is built on every bind. Emptying the frame first keeps only one map in a
        // recycled row, and the default chat bubble is hidden so the map takes its place.
        CusMapView mapView=new CusMapView(context);
        // Longitude, latitude and the location label are all read from the message text itself,
        // which is JSON for this type.
        mapView.showMap(JsonUtils.parseValue(msg,"lng",Double.class),
                JsonUtils.parseValue(msg,"lat",Double.class), JsonUtils.parseValue(msg,"location",String.class));
        frame.setVisibility(View.VISIBLE);
        frame.removeAllViews();
        defaultView.setVisibility(View.GONE);
        frame.addView(mapView);
    }

    /**群公告转换显示*/
    protected void bindGroupNotice(IM message, ViewGroup rootView){
        // Same flow as bindGroupRule; only the icon and the "群公告" heading differ, and it has the
        // same empty-JSON hiding and role-prefix logic.
        rootView.setVisibility(View.VISIBLE);
        LayoutInflater.from(context).inflate(R.layout.view_im_notice, rootView);
        String temp= message.getExtJson();
        View view = rootView;
        if (TextUtils.isEmpty(temp)){
            view.setVisibility(View.GONE);
        }else {
            String title = JsonUtils.parseValue(temp,"title", String.class);
            String content = JsonUtils.parseValue(temp,"content", String.class);
            String name = JsonUtils.parseValue(temp,"name", String.class);
            long sendId = JsonUtils.parseValue(temp,"aid",Long.class);
            long roomId = JsonUtils.parseValue(temp,"room_id",Long.class);
            long time = JsonUtils.parseValue(temp,"editTime",Long.class);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
            TextView groupOwner = (TextView) view.findViewById(R.id.group_owner);
            TextView tv_day= (TextView) view.findViewById(R.id.tv_day);
            ImageView iv_icon= (ImageView) view.findViewById(R.id.iv_icon);
            TextView customTitle= (TextView) view.findViewById(R.id.tv_type);
            iv_icon.setImageResource(R.drawable.icon_notice_nor);
            customTitle.setText("群公告");
            if (StringUtil.isEmpty(title)){
                tv_title.setVisibility(View.GONE);
            }else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }
            tv_detail.setText(content);
            ChatGroup group= ChatGroupManager.getInstance().getGroupById(roomId);
            if (group!=null){
                String ruleName="";
                int flag = group.getMemberAdminFlag(sendId);
                // Example: a sender with admin flag 1 named B shows "管理员-B"; a plain member shows
                // just B.
                if (flag==2){
                    ruleName="群主-";
                }else if (flag==1){
                    ruleName="管理员-";
                }else {
                    ruleName="";
                }
                ruleName+=group.getPersonName(sendId);
                groupOwner.setText(ruleName);
            }else {
                groupOwner.setText(name);
            }
            tv_day.setText(DateUtil.formatDateTime(time));
        }
    }

    /**绑定个人名片*/
    protected void bindPersonCard(IM message,CusIMCardView personView){
        // Card data sits under the friendProfileSimple key of the ext JSON, as name, logo and aid.
        personView.setVisibility(View.VISIBLE);
        JSONObject extjson = JsonUtils.parseValue(message.getExtJson(),"friendProfileSimple",JSONObject.class);
        String name = JsonUtils.getValue(extjson,"name",String.class);
        String logo = JsonUtils.getValue(extjson,"logo",String.class);
        long perId = JsonUtils.getValue(extjson,"aid",Long.class);
        personView.setFromBackground();
        personView.setNameView(name);
        personView.setIdView(perId);
        personView.setLogo(logo);
        personView.setTitle("个人名片");
    }

    @Override
    public int getCount() {
        // A null or empty list both give zero rows.
        if (messages == null || messages.size() == 0) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list itself is null; a position outside the list is not
        // checked here.
        if (messages == null) {
            return null;
        }
        return (IM) messages.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are just positions, so an id refers to a different message once the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final IM im = (IM) getItem(position);

        final String msg = im.getMsg();
        // The time label is formatted before the row is bound and is set on every row.
        String date = DateUtil.formatChatTime(im.getDate());

        final ChatItemViewHolder holder;
        // The first use inflates the row with no parent and fills the holder once; a recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            holder = new ChatItemViewHolder();
            convertView = inflater.inflate(R.layout.item_im_report, null);

            holder.chatRoot = (ViewGroup) convertView.findViewById(R.id.chat_root);
            holder.normalBoard = convertView.findViewById(R.id.chat_normal_board);
            holder.avatar = (CircularImage) convertView.findViewById(R.id.chat_logo);
            holder.avatarBg = (CircularImage) convertView.findViewById(R.id.chat_logo_bg);
            holder.nameView = (TextView) convertView.findViewById(R.id.chat_name);
            holder.textContent = (TextView) convertView.findViewById(R.id.chat_text_content);
            holder.chatFrame = convertView.findViewById(R.id.chat_frame);
            holder.picture = (ImageView) convertView.findViewById(R.id.chat_pic);
            holder.timeView = (TextView) convertView.findViewById(R.id.chat_time);
            holder.giftFrame = (LinearLayout) convertView.findViewById(R.id.gift_frame);
            holder.shareFrame = (LinearLayout) convertView.findViewById(R.id.share_frame);
            holder.shareFrameNormal = (LinearLayout) convertView.findViewById(R.id.share_frame_normal);
            holder.voiceFrame = convertView.findViewById(R.id.voice_frame);
            holder.voiceFramePart2 = convertView.findViewById(R.id.voice_frame_part_2);
            holder.voiceTranslateText = (TextView) convertView.findViewById(R.id.chat_voice_translate_text);
            holder.boardFrame = convertView.findViewById(R.id.lay_biglogo);
            holder.boardImage = (KenBurnsView) convertView.findViewById(R.id.img_biglogo);
            holder.voicePlay = (ImageView) convertView.findViewById(R.id.chat_voice_play);
            holder.voiceDivider = convertView.findViewById(R.id.chat_voice_devider);
            holder.voiceContent = (TextView) convertView.findViewById(R.id.chat_voice_content);
            holder.videoPlay = (ImageView) convertView.findViewById(R.id.video_play);
            holder.picFrame = (FrameLayout) convertView.findViewById(R.id.pic_frame);
            holder.voiceParent = convertView.findViewById(R.id.chat_voice_parent);
            holder.redPoint = (ImageView) convertView.findViewById(R.id.img_red_point);
            holder.logoFrame = convertView.findViewById(R.id.chat_logo_frame);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.chat_im_is_check);
            holder.editCover = convertView.findViewById(R.id.chat_cover_in_edit_mode);
            holder.mapFrame = (ViewGroup) convertView.findViewById(R.id.map_frame);
            holder.cardView = (CusIMCardView) convertView.findViewById(R.id.card_frame);
            holder.contentRoot = convertView.findViewById(R.id.root);
            holder.fullWidthRoot = (RelativeLayout) convertView.findViewById(R.id.root_for_match_parent_width_widget);
            holder.adminFlagIcon=(ImageView)convertView.findViewById(R.id.group_admin_flag_icon);
            holder.gifView=(MyGifMovieView)convertView.findViewById(R.id.gif_frame);
            holder.gifParent=convertView.findViewById(R.id.gif_frame_parent);
            holder.quoteText=(TextView)convertView.findViewById(R.id.chat_text_content_quote);

            convertView.setTag(holder);
        } else {
            holder = (ChatItemViewHolder) convertView.getTag();
        }
        // Every optional section is reset here because rows are recycled. Each branch below then
        // shows only what its message type needs, and skipping any reset would leak a previous
        // message's content into the row.
        holder.avatarBg.setVisibility(View.GONE);
        holder.normalBoard.setVisibility(View.VISIBLE);
        holder.contentRoot.setVisibility(View.VISIBLE);
        holder.fullWidthRoot.setVisibility(View.GONE);
        holder.fullWidthRoot.removeAllViews();
        final long groupId = im.getImGroupId();
        // A new listener is set on each bind so the click opens the profile of this row's message,
        // not the one the row showed before.
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSenderProfile(im);
            }
        });
        bindAvatarHook(holder.avatar, im);
        holder.timeView.setText(date);
        holder.chatFrame.setVisibility(View.VISIBLE);
        holder.logoFrame.setVisibility(View.VISIBLE);
        holder.giftFrame.setVisibility(View.GONE);
        holder.shareFrame.setVisibility(View.GONE);
        holder.picFrame.setVisibility(View.GONE);
        holder.mapFrame.setVisibility(View.GONE);
        holder.cardView.setVisibility(View.GONE);
        holder.shareFrameNormal.setVisibility(View.GONE);
        holder.redPoint.setVisibility(View.GONE);
        holder.boardFrame.setVisibility(View.GONE);
        holder.voiceFramePart2.setVisibility(View.GONE);
        holder.gifView.setVisibility(View.GONE);
        holder.gifParent.setVisibility(View.GONE);
        holder.quoteText.setVisibility(View.GONE);

        //对消息进行选择的图标等显示
        if (this.editMode) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            if (im.getFileType() == 9999 || im.getType() == 99) {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            holder.editCover.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.editCover.setVisibility(View.GONE);
        }
        /* 先去IM包中看是否存在 */
        if (StringUtil.isEmpty(im.getFromAccountLogo())) {
            CloudContact cc = ContactHelper.getInstance().fetchContact(im.getFromAccount(), this.chatId, new ContactHelper.ContactCallback() {

                @Override
                public void onContactLoaded(CloudContact contacts) {
                    String logo = ImageUrls.getSmallUrl(contacts.getLogo());
                    ImageLoader.getInstance().display(context, holder.avatar, logo);
                    holder.nameView.setText(contacts.getName());

                    if (showNickname) {
                        holder.nameView.setVisibility(View.VISIBLE);
                    } else {
                        holder.nameView.setVisibility(View.INVISIBLE);
                    }
                    try {
                        holder.nameView.setTextColor(IMConverDetailsAct.EMPTY_INT_ARRAY[nameColorIndex]);
                    } catch (Exception e) {
                    }
                    bindAnonymousName(im, holder.nameView);
                    bindAnonymousAvatar(im, holder.avatar, holder.avatarBg);
                }
            });
            /* 如果存在 */
            if (cc != null) {
                if (im.hasHideNameFlag()) {
                    bindAnonymousAvatar(im, holder.avatar, holder.avatarBg);
                } else {
                    // This branch already knows the message logo is empty, so the test comes down
                    // to whether the sender is the current account: if so, the app's own account
                    // logo is used; otherwise the contact's logo.
                    String logo = TextUtils.isEmpty(im.getFromAccountLogo())
                            && im.getFromAccount() == BaseApplication.getInstance().getAccountId() ? ImageUrls
                            .getSmallUrl(BaseApplication.getInstance().getAccountLogo()) : ImageUrls.getSmallUrl(cc.getLogo());
                    ImageLoader.getInstance().display(context, holder.avatar, logo);
                }
                holder.nameView.setText(cc.getName());
            }
        } else {
            // 需要去群缓存中拿头像和名字
            long accountId = im.getFromAccount();
            // A message that carries a logo still prefers the sender's logo from the group cache
            // and falls back to the message's own logo only when the group has none.
            String gLogo = ChatGroupManager.getInstance().getPersonLogo(groupId, accountId);
            if (im.hasHideNameFlag()) {
                bindAnonymousAvatar(im, holder.avatar, holder.avatarBg);
            } else {
                // 可以从群里取到头像
                String logo;
                if (TextUtils.isEmpty(gLogo)) {
                    logo = ImageUrls.getSmallUrl(im.getFromAccountLogo());
                } else {
                    logo = ImageUrls.getSmallUrl(gLogo);
                }
                ImageLoader.getInstance().display(context, holder.avatar, logo);
            }
            holder.nameView.setText(im.getFromAccountName());
        }
        // The order of name sources matters: contact or message name first, then the current
        // account's own name, then the group card name, and the anonymous name at the very end
        // overrides them all.
        if (BaseApplication.getInstance().getAccountId() == im.getFromAccount()) {
            // 自己发的，名字都根据配置为准
            holder.nameView.setText(BaseApplication.getInstance().getAccountName());
        }


        /** 对于圈聊、群聊的群名片设置本地名为显示 **/
        String personCardName = ChatGroupManager.getInstance().getPersonCardName(im.getImGroupId(), im.getFromAccount());
        if (!TextUtils.isEmpty(personCardName)) {
            holder.nameView.setText(personCardName);
        }

        // Visibility is set again here because the contact branch above does not always reach the
        // callback that would set it.
        if (showNickname) {
            holder.nameView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setVisibility(View.INVISIBLE);
        }

        //显示成员是否是群主，管理员
        bindAdminFlag(im,holder.adminFlagIcon);

        try {
            holder.nameView.setTextColor(IMConverDetailsAct.EMPTY_INT_ARRAY[nameColorIndex]);
        } catch (Exception e) {
        }

        String url;
        //对不同的消息内容进行类型判断，并显示相应的内容
        if (im.getFileType() == 2) {
            holder.gifView.setVisibility(View.VISIBLE);
            holder.gifParent.setVisibility(View.VISIBLE);
            holder.textContent.setVisibility(View.GONE);
            holder.voiceFrame.setVisibility(View.GONE);
            holder.chatFrame.setVisibility(View.GONE);
            bindGifPicture(im,holder.gifView);
        } else if (im.getFileType() == 1) {
            //显示图片
            if (!StringUtil.isEmptyString(ImageUrls.getUrl(im.getFileImagePath()))) {
                url = ImageUrls.getUrl(im.getFileImagePath());
                ImageLoader.getInstance().display(context, holder.picture, url);
            } else {
                if (!StringUtil.isEmptyString(ImageUrls.getUrl(im.getFilePath()))) {
                    url = ImageUrls.getSmallUrl(im.getFilePath());
                    ImageLoader.getInstance().display(context, holder.picture, url);
                } else {
                    url = ImageUrls.getUrl(im.getFileImagePath());
                    ImageLoader.getInstance().display(context, holder.picture, url);
                }
            }

            holder.chatFrame.setVisibility(View.GONE);
            holder.picture.setVisibility(View.VISIBLE);
            holder.picFrame.setVisibility(View.VISIBLE);
            holder.textContent.setVisibility(View.GONE);
            holder.voiceFrame.setVisibility(View.GONE);
            holder.videoPlay.setVisibility(View.GONE);
            // Clears any touch listener that a recycled row still has on its picture.
            holder.picture.setOnTouchListener(null);
        } else if (im.getFileType() == 0) {
            //显示字符
            SpannableString spannableString;
            // Emoticon text only gets its URLs linked, with a 47 dp size value passed in; other
            // text goes through formatText. Any text containing "http" is then redone by
            // setRichText, which also makes its links clickable.
            if (TextLinkUtil.isEmoticonText(msg)) {
                spannableString = TextLinkUtil.linkifyUrls(new SpannableString(msg), this.context, holder.textContent,
                        DensityUtil.dpToPx(this.context, 47));
            } else {
                spannableString = TextLinkUtil.formatText(msg, context, false, holder.textContent);
            }
            if (msg.contains("http")) {
                setRichText(holder.textContent, msg);
            } else {
                holder.textContent.setText(spannableString);
            }
            //显示评论的浅白色（引用）内容
            bindCommentQuote(im,holder.quoteText,R.color.public_txt_color_999999);
            holder.picFrame.setVisibility(View.GONE);
            holder.textContent.setVisibility(View.VISIBLE);
            holder.voiceFrame.setVisibility(View.GONE);
        } else if (im.getFileType() == 3) {
            holder.voiceFrame.setVisibility(View.VISIBLE);
            holder.textContent.setVisibility(View.GONE);
            holder.picFrame.setVisibility(View.GONE);
            // Width example: a 30 s clip gives 30/60*80+70 = 110 dp; a 60 s clip gives 150 dp,
            // which is capped at 135 dp. A zero duration skips this block, so the row keeps its
            // previous width.
            if (im.getFileTime() != 0) {
                holder.voiceContent.setText(im.getFileTime() + "\"");
                int mw = (int) (im.getFileTime() / voiceSecondsFactor * 80) + 70;
                int mw0 = DensityUtil.dpToPx(context, mw);

                ViewGroup.LayoutParams layoutParms = holder.voiceParent.getLayoutParams();
                layoutParms.width = Math.min(DensityUtil.dpToPx(context, 135), mw0);
                holder.voiceParent.setLayoutParams(layoutParms);
                holder.voiceContent.setVisibility(View.VISIBLE);
                // Status -2 shows the red dot on the voice row; any other status hides it.
                if (im.getStatus() == -2) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.redPoint.setVisibility(View.GONE);
                }
            }

            bindAvatarBadge(holder.voicePlay, im);

            // Only the row at playingPosition animates, and only while audio is playing. Every
            // other row is reset to frame 0 and stopped, so a recycled row does not keep
            // animating.
            AnimationDrawable anim = (AnimationDrawable) holder.voicePlay.getDrawable();
            if (isAudioPlaying && playingPosition == position) {
                if (!anim.isRunning()) {
                    anim.start();

                }
            } else {
                anim.selectDrawable(0);
                anim.stop();
                holder.voiceContent.setVisibility(View.VISIBLE);
            }

            bindVoiceRow(holder.voiceFramePart2, holder.voiceTranslateText, holder.voiceDivider, im, position);

            // Voice rows are the only ones that may show the board image.
            bindBoardImage(holder.boardFrame, holder.boardImage, im, position);
        } else if (im.getFileType() == 5 || im.getFileType() == 5) {
            // A video shows its thumbnail from fileImagePath with the play icon on top, in the
            // same picture frame as images.
            url = ImageUrls.getUrl(im.getFileImagePath());
            ImageLoader.getInstance().display(context, holder.picture, url);
            holder.chatFrame.setVisibility(View.GONE);
            holder.picture.setVisibility(View.VISIBLE);
            holder.picFrame.setVisibility(View.VISIBLE);
            holder.textContent.setVisibility(View.GONE);
            holder.videoPlay.setVisibility(View.VISIBLE);
            holder.voiceFrame.setVisibility(View.GONE);

            holder.picture.setOnTouchListener(null);
        } else if (im.getFileType() == 81 || im.getFileType() == 82) {
            // Shared-link messages without a share list are shown as plain rich text.
            if (im.getShareList() == null || im.getShareList().isEmpty()) {
                if (TextUtils.isEmpty(im.getFilePath())) {
                    String filePath = im.getMsg();
                }
                setRichText(holder.textContent, msg);
                holder.picFrame.setVisibility(View.GONE);
                holder.textContent.setVisibility(View.VISIBLE);
                holder.voiceFrame.setVisibility(View.GONE);
            } else {
                // The current account's shares use the right-hand frame and hide the avatar and
                // name. The method returns early here, so the final anonymous-name pass is skipped
                // for these rows.
                boolean isMine = BitmapUtils.isMyAccount(im.getFromAccount());
                LinearLayout layout;
                if (isMine) {
                    layout = holder.shareFrame;
                } else {
                    layout = holder.shareFrameNormal;
                }
                layout.setVisibility(View.VISIBLE);
                holder.chatFrame.setVisibility(View.GONE);
                holder.logoFrame.setVisibility(isMine ? View.GONE : View.VISIBLE);
                if (isMine) {
                    holder.nameView.setVisibility(View.GONE);
                }
                layout.removeAllViews();
                ShareUrlView shareUrlView = new ShareUrlView(context, im.getShareList(), im.getDate(), isMine);
                layout.addView(shareUrlView);
                return convertView;
            }

        } else if (im.getFileType() != 12) {
            if (im.getFileType() == 8){
                //地址
                bindMapView(msg,holder.mapFrame,holder.chatFrame);
            }
            else
            //名片
            if (im.getFileType() == 6){
                //个人名片
                holder.chatFrame.setVisibility(View.GONE);
                // Both card types switch the card view into report mode before binding.
                holder.cardView.setReport(true);
                bindPersonCard(im,holder.cardView);
            }else if (im.getFileType() == 7){
                //群名片
                holder.chatFrame.setVisibility(View.GONE);
                holder.cardView.setReport(true);
                bindGroupCard(im,holder.cardView);
            }else if (im.getFileType() == 100){
                //群公告
                holder.contentRoot.setVisibility(View.GONE);
                bindGroupNotice(im,holder.fullWidthRoot);
            }else if (im.getFileType() == 101){
                //群规
                holder.contentRoot.setVisibility(View.GONE);
                bindGroupRule(im,holder.fullWidthRoot);
            }else if (im.getFileType() == 13){
                //评论
                holder.chatFrame.setVisibility(View.GONE);
            }

        }
        // Runs last so an anonymous group name overrides every name set above.
        bindAnonymousName(im, holder.nameView);
        return convertView;
    }

    private void bindBoardImage(View boardFrame, KenBurnsView boardPic, IM im, int position) {
        // A null list of indexes hides the board and skips building the URL and the click
        // listener.
        if (this.visibleBoardIndexes == null) {
            boardFrame.setVisibility(View.GONE);
        } else {

            String url;

            // The image comes from the message's picture path, or from the sender's logo when that
            // path is empty. For the current account, the app's raw account logo replaces both.
            if (StringUtil.isEmpty(im.getFileImagePath())) {
                url = ImageUrls.getLargeUrl(im.getFromAccountLogo());
            } else {
                url = ImageUrls.getPictureUrl(im.getFileImagePath());
            }

            if (im.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
                url = BaseApplication.getInstance().getAccountLogo();
            }

            // The small variant is shown in the row; the large one is handed to the click
            // listener.
            final String logoSmall = ImageUrls.getSmallUrl(url);
            final String logo = ImageUrls.getLargeUrl(url);

            if (this.visibleBoardIndexes.contains(position)) {
                boardFrame.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(this.context, boardPic, logoSmall);
            } else {
                boardFrame.setVisibility(View.GONE);
            }
            // The listener is set even when this position is hidden, so a recycled frame always
            // opens the current message's large image.
            boardFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatMessageAdapter.this.imageClickListener.onImageClick(logo);
                }
            });

        }

    }

    /**
     * Receives the large image URL when a board image is tapped.
     */
    public interface ImageClickListener {
        public void onImageClick(String url);
    }

    private ImageClickListener imageClickListener;


    /**
     * 设置富文本
     */
    private void setRichText(TextView name, String organId) {
        // organId is the text to format. Each link action goes through the callback so
        // suppressLinkClick can drop one click. LinkMovementMethod is needed for the link spans to
        // receive taps at all.
        CharSequence content = TextLinkUtil.formatText(organId, this.context, false, name, new TextLinkUtil.RunnableCallback() {
            @Override
            public void execute(Runnable r) {
                if (suppressLinkClick) {
                    suppressLinkClick = false;
                    return;
                }
                if (r != null) {
                    r.run();
                }
            }
        });
        name.setText(content);
        name.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
