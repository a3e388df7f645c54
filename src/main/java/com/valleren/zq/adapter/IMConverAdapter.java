package com.valleren.zq.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.CursorSwipeAdapter;
import com.valleren.core.controller.ImListKeys;
import com.valleren.core.model.BaseContact;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Contact;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusRedPointView;
import com.valleren.core.widget.view.LXContactLogo;
import com.valleren.core.widget.view.TouchBlockableRelativeLayout;
import com.valleren.core.widget.view.image.RoundedImageView;
import com.valleren.plugin.im.ContactHelper;
import com.valleren.plugin.im.IMConver;
import com.valleren.plugin.im.MultiLogoView;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.util.TextLinkUtil;
import com.valleren.zq.R;
import com.valleren.zq.controller.VirtualHomeManager;
import com.valleren.zq.model.VirtualHomeInfo;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * Conversation list over a cursor, with swipe actions to mark a row read or unread and to delete
 * it. getView builds every row itself and never calls super, so newView and bindView are not
 * reached from it.
 */
public class IMConverAdapter extends CursorSwipeAdapter {
    public ContactHelper contactLoader;
    private Context context;
    private String keyword = "";
    private boolean isSwipeEnabled = false;
    private boolean isOpening = false;
    private boolean isStartOpen = false;
    private boolean isClosing = false;
    private boolean isTouchBlocked = false;
    private TouchBlockableRelativeLayout touchLayout;
    /**
     * Holds the id of the conversation whose row was opening when it got recycled. Set in b,
     * cleared in d, and consumed by the matching row in getView.
     */
    private Object pendingId = null;
    private SwipeLayout openedSwipeLayout;
    private boolean showReadButton = true;
    private long userId;

    /**
     * The userId argument is not stored. The field always takes the current account id from
     * BaseApplication.
     */
    public IMConverAdapter(Context context, long userId, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.context = context;
        contactLoader = ContactHelper.getInstance();
        this.userId = BaseApplication.getInstance().getAccountId();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    /**
     * One listener per row view. Views are recycled, so convId is rewritten on every getView.
     */
    class ItemSwipeListener implements SwipeLayout.SwipeListener {

        long convId;

        @Override
        public void onStartOpen(SwipeLayout layout) {
            isOpening = false;
            isClosing = false;
            isStartOpen = false;
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            // While a row is opening, touches outside it are blocked unless a close is already
            // under way.
            isOpening = true;

            if (isClosing)
                unblockTouch();
            else
                blockTouch();

        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            // Remembers the row being dragged and disables its content area, so a swipe does not
            // also count as a tap on the row. Only d re-enables it.
            openedSwipeLayout = layout;
            // 滑动时禁用内容区点击
            openedSwipeLayout.getSurfaceView().setEnabled(false);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            isStartOpen = true;
            isClosing = false;
            // Boxes convId into pendingId, so pendingId only ever holds a Long.
            pendingId = convId;
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
            isOpening = false;
            isStartOpen = false;
            isClosing = false;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            isClosing = true;
            isStartOpen = false;
            // Relies on onUpdate having set openedSwipeLayout before this runs.
            openedSwipeLayout.getSurfaceView().setEnabled(true);
            unblockTouch();
            pendingId = null;
        }

    }

    class ConverHolder {
        public LXContactLogo contactLogo;
        public TextView nameView;
        public TextView contentView;
        public TextView dateView;
        public MultiLogoView groupLogo;
        public CusRedPointView countBadge;
        public ImageView ringIcon;
        public SwipeLayout swipeLayout;
        public View deleteView;
        public Button readButton;
        public View rootView;
        public ImageView strangerLogo;
        public ItemSwipeListener swipeListener;
        public View dividerView;
        public View nameParent;
        public TextView singleNameView;
        public TextView followBar;
    }

    /**
     * Does nothing until setTouchLayout has supplied a layout.
     */
    private void blockTouch() {
        if (touchLayout != null) {
            touchLayout.setBlocked(true);
        }
    }

    private void unblockTouch() {
        if (touchLayout != null) {
            touchLayout.setBlocked(false);
        }
    }

    /**
     * Called for every row bind, so binding any row releases a touch block.
     */
    private void resetSwipeState() {
        isClosing = true;
        isStartOpen = false;
        unblockTouch();
    }

    private int getStrangerCount() {
        return BaseApplication.getInstance().getDefaultCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cursor is shared. IMConver reads the current row, so it must be built after this
        // move.
        getCursor().moveToPosition(position);
        View v = convertView;
        final IMConver conver = new IMConver(getCursor());
        final ConverHolder rowHolder;
        String imListKey = ImListKeys.buildImListKey(conver.getRids(),
                conver.getImgroupid(), conver.getRoomType());
        // Rows whose key is flagged by cleanerView are inflated fresh instead of reusing
        // convertView.
        boolean idNeedRefresh = ImListKeys.cleanerView.isImListKey(imListKey);
        if (v == null || idNeedRefresh) {
            v = View.inflate(context, R.layout.item_conv_list_item_for_im_list, null);
            rowHolder = new ConverHolder();
            rowHolder.contactLogo = (LXContactLogo) v.findViewById(R.id.logoView);
            rowHolder.nameView = (TextView) v.findViewById(R.id.nameView);
            rowHolder.contentView = (TextView) v.findViewById(R.id.contentView);
            rowHolder.groupLogo = (MultiLogoView) v.findViewById(R.id.groupLogo);
            rowHolder.dateView = (TextView) v.findViewById(R.id.dateView);
            rowHolder.countBadge = (CusRedPointView) v.findViewById(R.id.itemNewNotiCount);
            rowHolder.ringIcon = (ImageView) v.findViewById(R.id.ring_icon);
            rowHolder.swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
            rowHolder.swipeListener = new ItemSwipeListener();
            rowHolder.swipeLayout.addSwipeListener(rowHolder.swipeListener);
            rowHolder.swipeLayout.setSwipeEnabled(true);
            rowHolder.deleteView = v.findViewById(R.id.btn_delete);
            rowHolder.readButton = (Button) v.findViewById(R.id.btn_read);
            rowHolder.rootView = v.findViewById(R.id.root);
            rowHolder.strangerLogo = (RoundedImageView) v.findViewById(R.id.logo_view_not_contact);
            rowHolder.dividerView = v.findViewById(R.id.divider);
            rowHolder.nameParent = v.findViewById(R.id.nameView_parent);
            rowHolder.singleNameView = (TextView) v.findViewById(R.id.single_nameView);
            rowHolder.followBar = (TextView) v.findViewById(R.id.follow_bar);
            v.setTag(rowHolder);
        } else {
            rowHolder = (ConverHolder) v.getTag();
        }
        // Recycled views keep the previous row's visibility. The default state is restored here,
        // and the branches below change it.
        rowHolder.singleNameView.setVisibility(View.GONE);
        rowHolder.nameParent.setVisibility(View.VISIBLE);
        rowHolder.contactLogo.setVisibility(View.VISIBLE);
        rowHolder.strangerLogo.setVisibility(View.GONE);
        rowHolder.contactLogo.setSourceType(4);
        rowHolder.contactLogo.setSrcRoomId(conver.getFromGroupId());

        resetSwipeState();

        rowHolder.swipeLayout.setClickToClose(true);
        // Must be rewritten on each bind, because the listener belongs to the view, not to the
        // conversation.
        rowHolder.swipeListener.convId = conver.getId();

        // The cast holds because pendingId only ever stores a boxed convId.
        if (pendingId != null && conver.getId() == (Long) pendingId) {
            pendingId = null;
            rowHolder.swipeLayout.close(true, false);
        }

        if (conver.getType() == 1) {
            rowHolder.rootView.setBackgroundResource(R.color.public_btn_gray_e5e5e5);
        } else {
            rowHolder.rootView.setBackgroundResource(R.color.transparent);
        }

        rowHolder.nameView.setText(conver.getName());
        final long name = conver.getRids();
        final int unreadCount = conver.getUnreadCount();

        if (unreadCount > 0) {
            rowHolder.countBadge.setVisibility(View.VISIBLE);
            rowHolder.countBadge.updateBadge(unreadCount, 0);
        } else {
            rowHolder.countBadge.setVisibility(View.GONE);
        }

        rowHolder.readButton.setVisibility(showReadButton ? View.VISIBLE
                : View.GONE);
        // The label and the event code posted below both key off unreadCount == 0, so they always
        // agree.
        rowHolder.readButton.setText(unreadCount == 0 ? "标为未读" : "标为已读");
        rowHolder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockTouch();
                rowHolder.swipeLayout.close(true);

                TypedValue2 tv = new TypedValue2(unreadCount == 0 ? 2000005 : 2000003);
                // Posts the row position, not the conversation id.
                tv.setValue(Integer.valueOf(position));
                EventBus.getDefault().post(tv);
            }
        });
        rowHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unblockTouch();
                TypedValue2 tv = new TypedValue2(2000004);
                tv.setValue(Integer.valueOf(position));
                EventBus.getDefault().post(tv);
            }
        });

        // The content text can later be replaced by a draft in bindDraft, or cleared by the
        // special rows below.
        final CharSequence text = TextLinkUtil.formatText(conver.getMsg(),
                context, false, rowHolder.contentView);
        BitmapUtils.highlightKeyword(context, text.toString(), rowHolder.contentView, keyword);
        rowHolder.dateView.setText(DateUtil.formatDate(conver.getDate()));
        // A non-zero group id takes precedence over every rids check. After that come the special
        // rids values, then any positive rids, which is treated as a contact.
        if (conver.getImgroupid() != 0) {
            rowHolder.contactLogo.setVisibility(View.GONE);
            rowHolder.groupLogo.setVisibility(View.VISIBLE);
            // The callback binds later. On failure the row keeps the name already set from the
            // cursor.
            VirtualHomeManager.getInstance(userId).getInfo(conver.getImgroupid(), new VirtualHomeManager.VirtualHomeCallback() {
                @Override
                public void onLoaded(VirtualHomeInfo virtualHomeInfo) {
                    if (rowHolder.swipeListener.convId == conver.getId()) {
                        bindHome(virtualHomeInfo, rowHolder, true, unreadCount, conver.getMsg());
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        } else if (name == -9001L) {// 时光花
            rowHolder.contactLogo.setVisibility(View.GONE);
            rowHolder.groupLogo.setVisibility(View.GONE);
            rowHolder.nameView.setText("时光花");
            rowHolder.strangerLogo.setVisibility(View.VISIBLE);
            rowHolder.strangerLogo.setImageResource(R.drawable.time_flower_icon);

        } else if (name == -9528L) {
            rowHolder.singleNameView.setVisibility(View.VISIBLE);
            rowHolder.contactLogo.setVisibility(View.GONE);
            rowHolder.groupLogo.setVisibility(View.GONE);
            rowHolder.nameView.setText("");
            rowHolder.contentView.setText("");
            rowHolder.singleNameView.setText("小助手");
            rowHolder.strangerLogo.setVisibility(View.VISIBLE);
            rowHolder.strangerLogo.setImageResource(R.drawable.icon_little_assistant);
        } else if (name == -1316L) {// 陌生人消息
            rowHolder.contactLogo.setVisibility(View.GONE);
            rowHolder.groupLogo.setVisibility(View.GONE);
            rowHolder.nameView.setText("");
            rowHolder.singleNameView.setVisibility(View.VISIBLE);
            rowHolder.singleNameView.setText("陌生人消息");
            rowHolder.dateView.setText("");
            rowHolder.contentView.setText("");
            rowHolder.strangerLogo.setVisibility(View.VISIBLE);
            rowHolder.strangerLogo.setImageResource(R.drawable.logo_stranger_msg);
            // The badge count comes from the application-wide count, not from this row's unread
            // count.
            rowHolder.countBadge.updateBadge(getStrangerCount(), 1);
        } else if (name > 0) {
            rowHolder.contactLogo.setVisibility(View.VISIBLE);
            rowHolder.groupLogo.setVisibility(View.GONE);
            // The synchronous result may be null. bindConversation then falls back to the cursor's
            // fields, and the callback binds again once the contact loads.
            BaseContact contact = contactLoader.fetchContact(name,
                    new ContactHelper.ContactCallback() {
                        @Override
                        public void onContactLoaded(CloudContact contact) {
                            if (rowHolder.swipeListener.convId == conver.getId()) {
                                bindConversation(conver, contact, rowHolder, unreadCount);
                            }
                        }
                    });
            bindConversation(conver, contact, rowHolder, unreadCount);
        }

        // 未读红点设置
        ImListKeys.cleanerView.refreshBadge(imListKey, rowHolder.countBadge, parent, this);
        rowHolder.contentView.setTextColor(context.getResources().getColor(conver.getStatus() == -2 ? R.color.message_new : R.color.text_color_gray));

        return v;
    }

    /**
     * A null contact is replaced by one built from the conversation's own id, name and logo.
     */
    private void bindConversation(IMConver conver, BaseContact contact, ConverHolder rowHolder1, int unreadCount) {
        if (contact == null) {
            contact = new Contact();
            contact.setAccountId(conver.getRids());
            contact.setName(conver.getName());
            contact.setLogo(conver.getSmallLogo());
        }
        rowHolder1.contactLogo.show(
                BaseApplication.getInstance().getLegacyId(),
                contact.getId(),
                ImageUrls.getMediumUrl(contact.getLogo()), true);
        BitmapUtils.highlightKeyword(context, contact.getName(), rowHolder1.nameView, keyword);
        bindDraft(contact.getAccountId(), 0, rowHolder1);

        // A chat counts as muted if the stored list holds "SINGLE_CHAT_" plus the contact id.
        // For example, contact 42 is looked up as "SINGLE_CHAT_42".
        String id = SettingKeys.getKeys();
        String count = ChatHistoryClearer.getPrefs(BaseApplication.getInstance(), BaseApplication.getInstance().getAccountId()).getString(id, "");
        String jid = "SINGLE_CHAT_" +
                contact.getId();
        boolean isClose = Arrays.asList(count.split(",")).contains(jid);
        if (isClose) {
            rowHolder1.ringIcon.setVisibility(View.VISIBLE);
            rowHolder1.countBadge.updateBadge(unreadCount, 1);
        } else {
            rowHolder1.ringIcon.setVisibility(View.INVISIBLE);
        }
        // Runs after the mute branch, so an mType of 1 sets the badge to mode 0 even for muted
        // chats.
        if (conver.getmType() == 1L) {
            rowHolder1.countBadge.updateBadge(unreadCount, 0);
        }
    }

    private void bindHome(VirtualHomeInfo virtualHomeInfo, ConverHolder rowHolder1, boolean isGroup, int unreadCount, String content) {
        final String name = virtualHomeInfo.getName();
        BitmapUtils.highlightKeyword(context, name, rowHolder1.nameView, keyword);
        rowHolder1.groupLogo.setImage(virtualHomeInfo.getChatGroupLogos());
        rowHolder1.nameView.requestLayout();
        bindDraft(0, virtualHomeInfo.getId(), rowHolder1);

        if (virtualHomeInfo.isMute()) {
            rowHolder1.ringIcon.setVisibility(View.VISIBLE);
            rowHolder1.countBadge.updateBadge(unreadCount, 1);
        } else {
            rowHolder1.ringIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The draft key is built from the group id and the account id. Callers pass 0 for whichever of
     * the two does not apply. A found draft replaces the content text, with the "[草稿]" prefix
     * highlighted.
     */
    private boolean bindDraft(long accountId, long virtualId, ConverHolder rowHolder1) {
        String key = "KEY_HIGH_LIGHT_DRAFT";
        String draft = ChatHistoryClearer.getPrefs(context, BaseApplication.getInstance().getAccountId()).getString(SettingKeys.buildDraftKey(virtualId, accountId, key), "");
        boolean isDraft = false;
        if (!TextUtils.isEmpty(draft)) {
            SpannableString spannableString = StringUtil.highlightPrefix("[草稿]" + draft, "[草稿]", context.getResources().getColor(R.color.public_text_red_fe3c22));
            rowHolder1.contentView.setText(spannableString);
            isDraft = true;
        }
        return isDraft;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    /**
     * touchLayout must be non-null. While the layout is blocked, touches outside the open row's
     * action area are consumed, and an ACTION_DOWN there is handed to the open layout. Touches
     * inside that area pass through.
     */
    public void setTouchLayout(TouchBlockableRelativeLayout touchLayout) {
        this.touchLayout = touchLayout;

        touchLayout
                .setBlockedTouchEventListener(new TouchBlockableRelativeLayout.BlockedTouchListener() {

                    @Override
                    public boolean onBlockedTouch(MotionEvent event) {
                        // 已打开侧滑条 并且触摸点不在已打开的侧滑条上
                        if (openedSwipeLayout != null
                                && !isInsideView(
                                event,
                                openedSwipeLayout.getCurrentBottomView())) {

                            isTouchBlocked = true;
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                openedSwipeLayout.close(true,
                                        true);
                            }

                            return true;
                        }
                        return false;
                    }
                });
    }

    public void setShowReadButton(boolean showReadButton) {
        this.showReadButton = showReadButton;
    }

    /**
     * Uses raw screen coordinates with the edges included. A 50x40 view at (100,200) accepts x
     * from 100 to 150 and y from 200 to 240.
     */
    protected boolean isInsideView(MotionEvent event, View view) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);

        if (x >= pos[0] && x <= pos[0] + view.getWidth() && y >= pos[1]
                && y <= pos[1] + view.getHeight())
            return true;
        else
            return false;
    }

    @Override
    public void closeAllItems() {
        for (SwipeLayout layout : getOpenLayouts()) {
            layout.close();
        }
    }
}
