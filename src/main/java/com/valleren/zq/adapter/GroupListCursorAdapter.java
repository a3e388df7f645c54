/*
 * Lists conversations from a cursor, each row a swipe layout. getView inflates and binds every row
 * itself from the IMConver at the cursor position. Group rows are bound from the cached ChatGroup,
 * and one-to-one rows from a contact fetch. Callbacks that arrive later rebind a row only if its
 * holder still shows the same conversation id. Each row's SwipeItemListener writes shared swipe
 * state (openedLayout, openedItemId, isOpening, isClosing) and blocks touches on touchLayout after
 * a release that is not closing. runQuery serves filtering: with no text it reruns the base query,
 * otherwise it selects the conversations of groups whose name or initials match.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;
import com.valleren.core.controller.ContactController;
import com.valleren.core.controller.ImListKeys;
import com.valleren.core.model.BaseContact;
import com.valleren.core.model.CloudContact;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusHideTopView;
import com.valleren.core.widget.view.CusRedPointView;
import com.valleren.core.widget.view.MySwipeLayout;
import com.valleren.core.widget.view.TouchBlockableRelativeLayout;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.ContactHelper;
import com.valleren.plugin.im.ConversationUris;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IMConver;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.MultiLogoView;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.TextLinkUtil;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListCursorAdapter extends CursorSwipeAdapter implements FilterQueryProvider {

    /**
     * Base query from setQuery. runQuery uses it unchanged when the filter text is empty, and
     * sortOrder also orders the filtered query.
     */
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;

    private TouchBlockableRelativeLayout touchLayout;

    /**
     * Upper-cased text from the last runQuery. Group rows highlight it in their titles.
     */
    private String filterText = "";

    /**
     * The layout most recently reported by any row's onUpdate, shared by all rows. The
     * blocked-touch handler closes it and onClose re-enables its surface.
     */
    private SwipeLayout openedLayout;
    private boolean isDragging = false;
    /**
     * isClosing decides in onHandRelease whether touches get blocked. onStartOpen and onStartClose
     * clear both flags, and onOpen or onClose then set one of them.
     */
    private boolean isOpening = false;
    private boolean isClosing = false;

    private boolean touchOutside = false;
    /**
     * Boxed conversation id of the row last opened, kept so getView can close that row when it is
     * bound again.
     */
    private Object openedItemId = null;

    private Context context;
    private GroupListListener listener;

    public ChatGroupManager groupManager;
    public ContactHelper contactManager;
    private long currentUserId;

    private CusHideTopView hideTopView;

    /**
     * Position whose section header is visible, moved by updateSectionPosition as rows bind.
     */
    private int sectionPosition = 0;


    public GroupListCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        groupManager = ChatGroupManager.getInstance();
        contactManager = ContactHelper.getInstance();
        currentUserId = BaseApplication.getInstance().getAccountId();

        // Registering itself means that filtering through this adapter calls runQuery below to
        // build the new cursor.
        setFilterQueryProvider(this);
    }


    /**
     * Does nothing until setTouchLayout has supplied a layout, as does unblockTouch.
     */
    private void blockTouch() {
        if (this.touchLayout != null) {
            touchLayout.setBlocked(true);
        }
    }

    private void unblockTouch() {

        if (this.touchLayout != null) {
            this.touchLayout.setBlocked(false);

        }
    }


    // swipe layout id of every item
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id from item_group_list.
        return R.id.swipe_layout;
    }


    public void setHideTopView(CusHideTopView hideTopView) {
        this.hideTopView = hideTopView;
    }

    /**
     * touchLayout must not be null, because the blocked-touch listener is registered on it at
     * once.
     */
    public void setTouchLayout(TouchBlockableRelativeLayout touchLayout) {
        this.touchLayout = touchLayout;

        // Runs only while touches are blocked. A touch outside the opened row's bottom view is
        // consumed, and on ACTION_DOWN it also calls close(true, true) on that row. A touch inside
        // returns false and passes through.
        this.touchLayout.setBlockedTouchEventListener(new TouchBlockableRelativeLayout.BlockedTouchListener() {
            @Override
            public boolean onBlockedTouch(MotionEvent ev) {
                boolean consumed = false;

                if (openedLayout != null) {
                    if (!isTouchInside(ev, openedLayout.getCurrentBottomView())) {
                        touchOutside = true;
                        consumed = true;

                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                            openedLayout.close(true, true);
                        }

                    }
                }

                return consumed;
            }
        });
    }


    public void setListener(GroupListListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the query. Nothing is requeried until runQuery runs with an empty constraint.
     */
    public void setQuery(String selection, String[] selectionArgs, String sortOrder) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, edges included.
     * Example: a view at (0, 100) that is 300 wide and 80 high contains y = 180 but not y = 181.
     */
    protected boolean isTouchInside(MotionEvent ev, View swipeView) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        int[] openRect = new int[2];
        swipeView.getLocationOnScreen(openRect);
        if (x < openRect[0] || x > openRect[0] + swipeView.getWidth()
                || y < openRect[1] || y > openRect[1] + swipeView.getHeight()) {
            return false;
        }
        return true;
    }


    @Override
    protected void onContentChanged() {
        super.onContentChanged();
    }


    /**
     * Picks the one row whose section header shows, and depends on rows being bound in order.
     * Example: rows 0 and 1 are joined chats and row 2 a recommended group. Binding them moves
     * sectionPosition from 0 to 1 to 2, and row 2 then shows the header.
     */
    private void updateSectionPosition(int position, boolean needUpdate) {
        if (!needUpdate) {
            if (sectionPosition == position) {
                ++sectionPosition;
            }
        } else {
            // A recommended row can only move the header earlier. For example, with
            // sectionPosition at 5, binding recommended row 3 gives min(5, 3) = 3.
            sectionPosition = Math.min(sectionPosition, position);
        }

    }

    /**
     * Acts only when the row is fully closed. It walks up the parents to the enclosing AdapterView
     * and returns quietly if there is none. The adapter position is then turned into a child index
     * by subtracting the first visible position. Example: item 7 with first visible 5 clicks child
     * 2.
     */
    private void clickClosedItem(SwipeLayout swipeLayout) {

        if (swipeLayout != null && swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
            ViewParent parent = swipeLayout.getParent();
            while (parent != null) {
                if (parent instanceof AdapterView) {
                    break;
                }

                parent = parent.getParent();
            }

            if (parent == null) {
                return;
            }

            AdapterView adapterView = (AdapterView) parent;

            int itemPosition = adapterView.getPositionForView(swipeLayout);
            if (itemPosition != AdapterView.INVALID_POSITION) {
                int firstVisibleItemPosition = adapterView.getFirstVisiblePosition();

                adapterView.performItemClick(adapterView.getChildAt(itemPosition - firstVisibleItemPosition),
                        itemPosition, adapterView.getAdapter().getItemId(itemPosition));
            }
        }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final long rids;
        final long imgroupid;

        IMConver conver = null;
        String cleanerKey = "";
        boolean isCleanerKey = false;
        // Any failure while reading the cursor leaves conver null and cleanerKey empty. The row is
        // then returned inflated but unbound.
        try {
            getCursor().moveToPosition(position);
            conver = new IMConver(getCursor());

            cleanerKey = ImListKeys.buildImListKey(conver.getRids(), conver.getImgroupid(), conver.getRoomType());
            isCleanerKey = ImListKeys.cleanerView.isImListKey(cleanerKey);
        } catch (Exception e) {
        }


        final GroupListViewHolder holder;
        // A row whose key is a cleaner key is always inflated fresh, even when a recycled view is
        // offered.
        if (convertView == null || isCleanerKey) {
            convertView = View.inflate(context, R.layout.item_group_list, null);
            holder = new GroupListViewHolder();

            // normal data
            // logo
            holder.logo = (ImageView) convertView.findViewById(R.id.logoView);
            // title
            holder.title = (TextView) convertView.findViewById(R.id.title);
            // content
            holder.content = (TextView) convertView.findViewById(R.id.contentView);
            // number noti
            holder.newNotiCount = (CusRedPointView) convertView.findViewById(R.id.itemNewNotiCount);

            holder.ringIcon = (ImageView) convertView.findViewById(R.id.ring_icon);
            holder.dynamicIcon = (ImageView) convertView.findViewById(R.id.dynamic_icon);

            // swipe layout
            holder.swipeLayout = (MySwipeLayout) convertView.findViewById(R.id.swipe_layout);
            // The hide-top view is passed only to newly inflated rows, so call setHideTopView
            // before the list creates its rows.
            holder.swipeLayout.setCusHideTopView(hideTopView);
            // Exactly one SwipeItemListener per inflated row, registered once and reused each time
            // the holder is bound again.
            holder.swipeListener = new SwipeItemListener();
            holder.swipeLayout.addSwipeListener(holder.swipeListener);

            holder.titleLabel = (TextView) convertView.findViewById(R.id.title);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrow);
            holder.creatorIcon = (ImageView) convertView.findViewById(R.id.creator_icon);
            // request join button
            holder.recommendJoin = (TextView) convertView.findViewById(R.id.recommend_group_join);
            // swipe bottom view
            holder.swipeBottomView = (TextView) convertView.findViewById(R.id.swipe_bottom_view);

            holder.sectionText = (TextView) convertView.findViewById(R.id.section_text);

            holder.dateView = (TextView) convertView.findViewById(R.id.dateView); //日期


            holder.groupLogo = (MultiLogoView) convertView.findViewById(R.id.groupLogo);

            convertView.setTag(holder);
        } else {
            holder = (GroupListViewHolder) convertView.getTag();
        }

        if (conver == null) {
            return convertView;
        }

        rids = conver.getRids();
        imgroupid = conver.getImgroupid();
        // A group the server recommends (recommendFlag) is one to join; every other row is a chat
        // the user is in. The conversation's type is its pin flag (1 pinned, 0 not).
        ChatGroup rowGroup = groupManager.getGroupById(imgroupid);
        final boolean recommended = rowGroup != null && rowGroup.isRecommendFlag();

        // Each bind marks the swipe state as closing and unblocks touches, so a recycled row does
        // not inherit a block from an open row.
        resetSwipeState();
        // Dragging is turned off for every row. clickToClose lets a tap close a row that is open.
        holder.swipeLayout.setClickToClose(true);
        holder.swipeLayout.setSwipeEnabled(false);

        // 记录滑动item的id
        holder.swipeListener.itemId = conver.getId();
        // openedItemId is only ever set from a long itemId, so the cast holds. When the row with
        // that id is bound again, its layout gets close(true, false) once and the id is cleared.
        if (openedItemId != null && conver.getId() == ((Long) openedItemId).longValue()) {
            openedItemId = null;
            holder.swipeLayout.close(true, false);
        }

        // 滑动关闭的时候点击内容执行点击动作
        final GroupListViewHolder boundHolder = holder;
        holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recommended rows do not act on content taps; they use the join button instead.
                if (!recommended) {
                    clickClosedItem(boundHolder.swipeLayout);
                }
            }
        });

        // The empty listener makes the bottom view clickable, so taps on it do nothing rather than
        // reaching the views beneath.
        holder.swipeBottomView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        updateSectionPosition(position, recommended);

        // Only the row whose position equals sectionPosition after the update shows the header.
        // Every other row hides it, including recycled rows that showed it before.
        if (sectionPosition == position) {
            holder.sectionText.setVisibility(View.VISIBLE);
        } else {
            holder.sectionText.setVisibility(View.GONE);
        }


        // Group rows with no cached ChatGroup later overwrite this with the plain message in
        // bindConversation.
        holder.content.setText(TextLinkUtil.formatText(conver.getMsg(), context, false, holder.content));

        //设置会话的日期
        String dateStr = DateUtil.formatDate(conver.getDate());
        holder.dateView.setText(dateStr);

        // A row with a group id binds from the cached group: privacy 1 uses the multi-logo view
        // and may fetch members, and any other privacy uses the single logo. A group missing from
        // the cache falls back to the conversation's own name, logo and message.
        if (conver.getImgroupid() != 0) {
            holder.logo.setVisibility(View.VISIBLE);
            ChatGroup group = groupManager.getGroupById(conver.getImgroupid());
            if (group != null) {
                if (group.getPrivacy() == 1) {
                    bindChatGroupWithLoad(group, holder, true);
                } else {
                    bindChatGroup(group, holder);
                }
            } else {
                bindConversation(conver, holder);
            }
        } else {
            if (rids > 0) {
                holder.logo.setVisibility(View.VISIBLE);

                // The contact returned now is bound at once (bindContact skips null). The callback
                // rebinds only if the holder's itemId still equals boundId, so a recycled holder
                // is not overwritten by an older load.
                final long boundId = conver.getId();
                CloudContact contact = contactManager.fetchContact(rids, BaseApplication.getInstance().getLegacyId(), new ContactHelper.ContactCallback() {
                    @Override
                    public void onContactLoaded(CloudContact c) {
                        if (boundHolder.swipeListener.itemId == boundId) {
                            bindContact(c, boundHolder);
                        }
                    }
                });
                bindContact(contact, holder);
            }
        }


        int unreadCount = conver.getUnreadCount();
        // The count is set first, then handed with the key built above to cleanerView, which may
        // change the badge.
        holder.newNotiCount.setCurrentCount(unreadCount);

        ImListKeys.cleanerView.updateUnreadBadge(cleanerKey, holder.newNotiCount, parent, this);

        // Recommended rows get the join button and the non-selector background. Every other row
        // hides the button.
        if (recommended) {
            holder.swipeLayout.setBackgroundResource(R.drawable.public_full_divider_blank_normal);

            holder.recommendJoin.setVisibility(View.VISIBLE);
            holder.recommendJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImIntents.openApplyGroupByType(context, imgroupid, 3);
                }
            });

        } else {
            holder.swipeLayout.setBackgroundResource(R.drawable.public_full_divider_blank_selector);
            holder.recommendJoin.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {

        // Matching is done against the upper-cased text, and the same text is kept for title
        // highlighting.
        filterText = constraint.toString().toUpperCase();

        Cursor cursor = null;

        if (TextUtils.isEmpty(constraint)) {
            Uri uri = ConversationUris.getConversationUri(context);
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
        } else {

            // 群搜索
            List<Long> chatGroupIds = new ArrayList<Long>();
            // Works on a copy of the group map's values, not on the live collection.
            ArrayList<ChatGroup> groups = new ArrayList<ChatGroup>(
                    ChatGroupManager.getInstance().getMainGroupMap().values());
            for (int i = 0; i < groups.size(); i++) {
                ChatGroup group = groups.get(i);
                // Called before the sort key and fAlpha are read, since both take part in the
                // matching below.
                group.initSortIndexByName();
                String groupName = group.getName().toUpperCase(Locale.getDefault());
                String sort_key = group.getSort_key();
                String fAlpha = group.getfAlpha();
                // A group matches if its upper-cased name, its fAlpha or its sort key contains the
                // text. Example: the constraint "ab" becomes "AB", and a group named "Abc" gives
                // "ABC", so it matches.
                if ((!TextUtils.isEmpty(groupName) && groupName.contains(filterText))
                        || (!TextUtils.isEmpty(fAlpha) && fAlpha.contains(filterText))
                        || (!TextUtils.isEmpty(sort_key) && sort_key.contains(filterText))) {
                    chatGroupIds.add(group.getId());
                }
            }

            if (chatGroupIds.isEmpty()) {
                Uri uri = ConversationUris.getConversationUri(context);
                // With no matching group, a query selecting accountid -1 is run, so a cursor is
                // still returned instead of null.
                String _select = "accountid = -1 ";

                cursor = context.getContentResolver().query(uri, null, _select, null, null);
            } else {

                Uri uri = ConversationUris.getConversationUri(context);

                StringBuilder sb = new StringBuilder();
                // Builds, for ids 4 and 9, "accountid =<id> and ( imgroupid =4 or imgroupid =9 )
                // ". The base selection from setQuery is not used here, but sortOrder is.
                sb.append("accountid =" + BaseApplication.getInstance().getAccountId() + " and ( ");

                for (int i = 0; i < chatGroupIds.size(); i++) {
                    sb.append("imgroupid =" + chatGroupIds.get(i));

                    if (i != chatGroupIds.size() - 1) {
                        sb.append(" or ");
                    } else {
                        sb.append(" ) ");
                    }
                }
                cursor = context.getContentResolver().query(uri, null, sb.toString(), null, sortOrder);
            }
        }

        return cursor;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * getView above builds and binds rows without calling newView or bindView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    /**
     * Used for group rows whose ChatGroup is not cached. It takes the title, logo and message
     * straight from the conversation row.
     */
    private void bindConversation(IMConver conver, GroupListViewHolder holder) {
        String title = conver.getName();
        holder.title.setText(title);
        ImageLoader.getInstance().display(context, holder.logo, conver.getLogo());
        holder.content.setText(conver.getMsg());
    }

    private void bindChatGroup(ChatGroup group, GroupListViewHolder holder) {

        // chat group viewName
        String viewName = group.getName();
        // An empty group name falls back to a name built from the members.
        if (StringUtil.isEmpty(viewName)) {
            viewName = group.getChatGroupNames(context);
        }

        group.getTypeB();

        ContactController.highlightSearchKey(context, group, holder.title, filterText, viewName);

        // Single-logo groups hide the multi-logo view and show the plain image.
        holder.groupLogo.setVisibility(View.INVISIBLE);
        holder.logo.setVisibility(View.VISIBLE);

        // group logo
        ImageLoader.getInstance().display(context, holder.logo, group.getLogo());

        ChatHistoryClearer cleaner = ChatHistoryClearer.getInstance(context, BaseApplication.getInstance().getAccountId());

        // group setting label
        int flag = cleaner.getValue(SettingKeys.buildGroupKey(group.getId(), "KEY_GROUP_MY_MESSAGE_FLAG"), Integer.class, 1);
        if (flag == 1) {
            holder.ringIcon.setVisibility(View.GONE);
        } else if (flag == 2) {
            holder.ringIcon.setVisibility(View.VISIBLE);
            holder.ringIcon.setImageResource(R.drawable.group_list_icon_mute);
        } else if (flag == 3) {
            holder.ringIcon.setVisibility(View.VISIBLE);
            holder.ringIcon.setImageResource(R.drawable.group_list_icon_block);
        }

        int dynamicFlag = cleaner.getValue(SettingKeys.buildGroupKey(group.getId(), "KEY_GROUP_HIDE_DYNAMIC"), Integer.class, 2);
        if (dynamicFlag == 1) {
            holder.dynamicIcon.setVisibility(View.GONE);
        } else {
            holder.dynamicIcon.setVisibility(View.GONE);
        }

        int role = group.getMemberAdminFlag(BaseApplication.getInstance().getAccountId());
        // group member role
        if (role == 2 || group.getCreatorId() == BaseApplication.getInstance().getAccountId()) {
            holder.creatorIcon.setVisibility(View.GONE);
        } else {
            holder.creatorIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A null contact leaves title and logo as they were. The logo is loaded from the medium-size
     * URL.
     */
    private void bindContact(BaseContact contact, GroupListViewHolder holder) {
        if (contact != null) {
            ImageLoader.getInstance().display(context, holder.logo, ImageUrls.getMediumUrl(contact.getLogo()));
            holder.title.setText(contact.getName());
        }
    }

    /**
     * Draws the multi-logo from the members' logos. While the member list is empty and load is
     * true, the logo is hidden and the members are fetched. After a successful fetch the row is
     * rebound with load false, so an empty result does not trigger another fetch from that
     * callback.
     */
    private void bindChatGroupWithLoad(final ChatGroup group, final GroupListViewHolder holder, final boolean load) {

        // chat group viewName
        String viewName = group.getName();
        if (StringUtil.isEmpty(viewName)) {
            viewName = group.getChatGroupNames(context);
        }

        BitmapUtils.highlightName(context, viewName, holder.title, filterText);

        holder.groupLogo.setVisibility(View.VISIBLE);
        holder.logo.setVisibility(View.INVISIBLE);

        // group logo
        if (group.getMembers().isEmpty() && load) {
            holder.groupLogo.setVisibility(View.INVISIBLE);
        } else {
            holder.groupLogo.setVisibility(View.VISIBLE);
            holder.groupLogo.setImage(group.getChatGroupLogos());
        }


        // group setting label
        boolean mute = group.isMute();
        // Here the ring icon uses INVISIBLE and keeps its space, unlike GONE in bindChatGroup.
        if (mute) {
            holder.ringIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ringIcon.setVisibility(View.INVISIBLE);
        }

        if (group.getMembers().isEmpty() && load) {
            // The conversation id the holder showed when the fetch began. The reply rebinds only
            // if the holder still shows it.
            final long boundId = holder.swipeListener.itemId;
            RoomApi.getRoomPersonList(group.getId(), new RoomApi.ResponseCallback() {
                // On failure the group keeps no members, so the next bind with load true fetches
                // again.
                @Override
                public void onFailure(Object call, String error) {

                }

                @Override
                public void onSuccess(Object call, JSONObject result) {
                    ArrayList<GroupMember> members = new ArrayList<GroupMember>();
                    JSONArray common = JsonUtils.getTypedJsonValue(result, "common", JSONArray.class);
                    if (common != null && common.length() > 0) {
                        // An entry that fails to parse is skipped, and each parsed member gets
                        // admin flag 0.
                        for (int i = 0; i < common.length(); i++) {
                            try {
                                JSONObject json = common.getJSONObject(i);
                                GroupMember member = new GroupMember(json);
                                member.setAdminFlag(0);
                                members.add(member);
                            } catch (Exception e) {
                            }
                        }
                    }

                    // The member list is stored and saved even when it is empty, before the
                    // optional rebind.
                    group.setMembers(members);
                    ChatGroupManager.getInstance().saveGroup(context, group);

                    if (holder.swipeListener.itemId == boundId) {
                        bindChatGroupWithLoad(group, holder, false);
                    }
                }
            });
        }

    }

    /**
     * Also called from getView on every bind.
     */
    private void resetSwipeState() {
        isClosing = true;
        isOpening = false;
        unblockTouch();
    }

    public interface GroupListListener {

    }

    class GroupListViewHolder {

        // normal data
        public ImageView logo;
        public TextView title;
        public TextView content;
        public CusRedPointView newNotiCount;
        public ImageView ringIcon;
        public ImageView dynamicIcon;
        public MySwipeLayout swipeLayout;

        /**
         * titleLabel and title are looked up from the same view id.
         */
        public TextView titleLabel;
        public ImageView arrowIcon;
        public ImageView creatorIcon;
        public TextView recommendJoin;

        public TextView swipeBottomView;
        public SwipeItemListener swipeListener;

        public TextView sectionText;
        // date
        public TextView dateView;

        // multi logo
        public MultiLogoView groupLogo;
    }

    /**
     * One instance per row. It writes the adapter-wide swipe fields shared by all rows.
     */
    class SwipeItemListener implements SwipeLayout.SwipeListener {

        /**
         * Conversation id currently bound to this row, compared by the async callbacks to detect
         * recycling.
         */
        long itemId;

        @Override
        public void onClose(SwipeLayout layout) {
            isClosing = true;
            isOpening = false;

            // Relies on openedLayout having been set earlier by onUpdate(layout, left, top).
            openedLayout.getSurfaceView().setEnabled(true);
            // Closing re-enables the surface taken over in onUpdate, lifts the touch block and
            // forgets the opened id.
            unblockTouch();

            openedItemId = null;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            isDragging = false;
            isClosing = false;
            isOpening = false;
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            isOpening = true;
            isClosing = false;

            // Stored boxed as a Long, which getView casts back when the same conversation is bound
            // again.
            openedItemId = itemId;
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            // After a release, touches stay blocked unless a close is under way. Example:
            // releasing after onStartOpen leaves isClosing false, so touches block and the next
            // tap outside closes the row.
            isDragging = true;

            if (isClosing) {
                unblockTouch();
            } else {
                blockTouch();
            }
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
            isDragging = false;
            isOpening = false;
            isClosing = false;
        }

        @Override
        public void onUpdate(SwipeLayout layout, int left, int top) {
            // Every movement of any row makes it the shared openedLayout and disables its surface,
            // so taps on content do not fire while it is shifted.
            openedLayout = layout;
            openedLayout.getSurfaceView().setEnabled(false);
        }
    }

    @Override
    public void closeAllItems() {
        // Closes each layout that getOpenLayouts reports, using the layout's default close.
        for (SwipeLayout layout : getOpenLayouts()) {
            layout.close();
        }
    }
}
