package com.valleren.plugin.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ConversationUris;
import com.valleren.plugin.share.myShare.ShareData;

import java.util.ArrayList;

/**
 * The share menu of a post: the share channels of ShareMenuDialog, and below them the post's own
 * actions as far as they are allowed: send to a friend from the recent chats, report (item type 0)
 * and delete (item type 1).
 */
public class ShareDialog extends ShareMenuDialog {

    /** Told which of the post's actions was picked: 0 report, 1 delete. */
    public interface OnShareItemListener {
        void onItemClick(int type);
    }

    /** Told which friend the post is to be sent to. */
    public interface OnShareFriendListener {
        void onShareFriend(long friendId);
    }

    private final Activity activity;
    private final boolean atBottom;
    private final boolean canDel;
    private final boolean canReport;
    private final boolean canRepost;
    private OnShareItemListener itemListener;
    private OnShareFriendListener friendListener;

    /**
     * @param source where the share starts, kept by the caller's numbering; it does not change the
     *               menu.
     */
    public ShareDialog(Activity activity, String url, ShareData content, int columns, boolean atBottom,
                       boolean canDel, boolean canReport, boolean canRepost, int source) {
        super(activity, url, content, columns);
        this.activity = activity;
        this.atBottom = atBottom;
        this.canDel = canDel;
        this.canReport = canReport;
        this.canRepost = canRepost;
    }

    public void setOnShareItemListener(OnShareItemListener listener) {
        this.itemListener = listener;
    }

    public void setOnShareFriendListener(OnShareFriendListener listener) {
        this.friendListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            View menu = content.getChildAt(0);
            content.removeView(menu);
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(menu);
            column.addView(buildActionRow());
            content.addView(column);
        }
        if (atBottom) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private View buildActionRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(Color.WHITE);
        if (canRepost) {
            row.addView(action("发送给好友", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    pickFriend();
                }
            }), weight());
        }
        if (canReport) {
            row.addView(action("举报", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (itemListener != null) {
                        itemListener.onItemClick(0);
                    }
                }
            }), weight());
        }
        if (canDel) {
            row.addView(action("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (itemListener != null) {
                        itemListener.onItemClick(1);
                    }
                }
            }), weight());
        }
        return row;
    }

    private LinearLayout.LayoutParams weight() {
        return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
    }

    private TextView action(String text, View.OnClickListener listener) {
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(15);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(listener);
        return view;
    }

    /** Offers the people of the recent single chats and passes the picked one on. */
    private void pickFriend() {
        final ArrayList<Long> ids = new ArrayList<Long>();
        ArrayList<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(ConversationUris.getConversationUri(activity),
                    new String[]{"rids", "groupname"},
                    "accountid =? and (imgroupid is null or imgroupid <= 0)",
                    new String[]{"" + BaseApplication.getInstance().getAccountId()}, "latesttime desc");
            while (cursor != null && cursor.moveToNext()) {
                long id;
                try {
                    id = Long.parseLong(cursor.getString(0));
                } catch (Exception e) {
                    continue;
                }
                if (id > 0 && !ids.contains(id)) {
                    ids.add(id);
                    String name = cursor.getString(1);
                    names.add(name == null ? String.valueOf(id) : name);
                }
            }
        } catch (Exception e) {
            ids.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (ids.isEmpty()) {
            Toast.makeText(activity, "暂无最近聊天的好友", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (friendListener != null) {
                            friendListener.onShareFriend(ids.get(which));
                        }
                    }
                }).show();
    }
}
