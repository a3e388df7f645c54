/*
 * Shows settings for the summon room held in LiveImStore: its topic, a member grid, and a button
 * that closes the room for its creator or leaves it for others after confirmation. A successful
 * close or leave notifies the room list, clears the store's lists and posts the finish-all intent.
 * This screen and the chat screen both handle that intent by finishing. The screen registers for
 * bus events in initWidgetsAfter and unregisters in onRelease; header-logo updates re-read the
 * room and refresh the grid.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.location.SummonApi;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.util.LiveImStore;
import com.valleren.zq.view.VirtualHomePersonInfoBoardDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 召唤房的设置
 */
public class SummonRoomSettingAct extends AbsBaseFragmentActivity {

  private Topbar topbar;

  private SummonRoom summonRoom;
  private CusSettingBar titleBar;
  private TextView quitButton;

  private NoScrollGridView memberGrid;
  private MemberListAdapter memberAdapter;
  /**
   * refreshMembers refills this list in place and, once the adapter exists, only calls
   * notifyDataSetChanged.
   */
  private ArrayList<GroupMember> members = new ArrayList<GroupMember>();

  private void initTopbar() {
    topbar = (Topbar) findViewById(R.id.topbar);
    // Only the right button acts, closing this screen.
    topbar.setSectionsVisible(true, false, false);
    // 设置监听
    topbar.setmListener(new Topbar.OnTopbarClickListener() {

      @Override
      public void onRightClick(View rightWidget) {
        finish();
      }

      @Override
      public void onRight2Click(View rightWidget) {

      }

      @Override
      public void onLeftClick(View leftWidget) {

      }
    });
  }

  private void bindViews() {
    memberGrid = (NoScrollGridView) findViewById(R.id.grid_view);
    quitButton = (TextView) findViewById(R.id.quit_button);
    // The button label and the later confirm action both follow isCreator, so summonRoom must be
    // set before this runs.
    quitButton.setText(summonRoom.isCreator() ? "关闭召唤" : "删除并退出");
    quitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showExitConfirm();
      }
    });
    titleBar = (CusSettingBar) findViewById(R.id.title);
    titleBar.setTailText(summonRoom.getTopic());
  }

  private void showExitConfirm() {
    String msg = summonRoom.isCreator() ? "确认关闭召唤？" : "确认退出召唤？";
    new DialogBuilder.Builder(activity).setMessage(msg).setOnConfirmListener(new DialogBuilder.Builder.ButtonClickListener() {

      @Override
      public void onClick(DialogInterface dig, View btn) {
        if (summonRoom.isCreator()) {
          closeRoom();
        } else {
          quitRoom();
        }
      }
    }).create().show();
  }

  /** 执行关闭操作 */
  private void closeRoom() {
    showWaiting();
    // Both close and leave share one callback, which shows the loading dialog until the request
    // returns.
    SummonApi.closeSummon(summonRoom.getId(), null, createActionCallback());
  }

  /** 退出 */
  private void quitRoom() {
    showWaiting();
    SummonApi.leaveSummon(summonRoom.getId(), createActionCallback());
  }

  /** 创建关闭/退出操作的回调 */
  private RoomApi.ResponseCallback createActionCallback() {
    return new RoomApi.ResponseCallback() {

      // On success, the finish-all intent closes this screen and the chat screen; a failure shows
      // the error and keeps the screen open.
      @Override
      public void onSuccess(Object obj, JSONObject rs) {
        dismissLoadingDialog();
        LiveImStore.getInstance().notifySummonRoomListUpdate();
        LiveImStore.getInstance().clearLists();
        eventBus.post(new Intent("LiveRoomIMListController_INTENT_FINISH_ALL_PAGE"));
      }

      @Override
      public void onFailure(Object obj, String error) {
        dismissLoadingDialog();
        LogToast.showToast(activity, error);
      }
    };
  }

  private void refreshMembers() {
    summonRoom = LiveImStore.getInstance().getSummonRoom();
    // For example, 3 members give the title "聊天信息(3)".
    int memberSize = summonRoom.getMembers().size();
    topbar.setTitle(String.format("聊天信息(%d)", memberSize));

    members.clear();
    members.addAll(summonRoom.getMembers());

    // The first call creates the adapter; later calls only notify the existing one.
    if (memberAdapter == null) {
      memberAdapter = new MemberListAdapter(activity);
      memberAdapter.setItems(members);
      memberGrid.setAdapter(memberAdapter);
    } else {
      memberAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void initViews(View root) {
    // The room is read before bindViews because that method uses its creator flag and topic.
    summonRoom = LiveImStore.getInstance().getSummonRoom();
    initTopbar();
    bindViews();
    refreshMembers();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.act_summon_room_setting;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onEventMainThread(Intent intent) {
    super.onEventMainThread(intent);
    if (intent != null) {
      String action = intent.getAction();
      if ("LiveRoomIMListController_INTENT_UPDATE_SUMMON_ROOM_HEADER_LOGOS_BAR".equals(action)) {
        // The room is fetched again from the store; a null room leaves the room and the grid
        // unchanged.
        SummonRoom updatedRoom = LiveImStore.getInstance().getSummonRoom();
        if (updatedRoom != null) {
          summonRoom = updatedRoom;
          refreshMembers();
        }
      }
      //关闭页面
      if ("LiveRoomIMListController_INTENT_FINISH_ALL_PAGE".equals(action)) {
        finish();
      }
    }
  }

  @Override
  public void initWidgetsAfter() {
    eventBus.register(this);
  }

  @Override
  public void onRelease() {
    eventBus.unregister(this);
  }

  /**
   * 参与者列表
   */
  class MemberListAdapter extends SwipeListAdapter {

    public MemberListAdapter(Context context) {
      super(context);
    }

    @Override
    public int getItemLayoutId() {
      return R.layout.item_talk_group_member_list;
    }

    public GroupMember getMember(int position) {
      // Any position past the list returns null, which is what the creator's extra cell gets.
      return (items == null || items.size() == 0 || position >= items.size()) ? null : (GroupMember) items.get(position);
    }

    @Override
    public void bindItemView(ViewHolder c, Object dataItem) {
      bindMember(c, (GroupMember) dataItem);
    }

    public void bindMember(ViewHolder c, final GroupMember member) {
      int position = c.getPosition();
      CircularImage logo = (CircularImage) c.findView(R.id.logo);
      TextView name = (TextView) c.findView(R.id.name);
      View more = c.findView(R.id.root);
      // A real member shows its logo and name, and a tap opens the info dialog with the room
      // current at tap time.
      if (member != null) {
        ImageLoader.getInstance().display(context, logo, member.getLogo());
        name.setText(member.getName());

        more.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // 显示成员信息弹窗
            new VirtualHomePersonInfoBoardDialog(SummonRoomSettingAct.this).showWithState(
                new VirtualHomePersonInfoBoardDialog.DialogState(member.getAccountId(), member.getName(), member.getLogo(), summonRoom));
          }
        });
      } else {
        name.setText("");
        // A null item at position items.size() is the creator's extra cell: it shows the remove
        // icon and opens the member-removal screen.
        if (position == items.size()) {
          logo.setImageResource(R.drawable.public_dec_icon);
          more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(context, SummonDeleteMemberAct.class);
              ActivityNavigator.startActivityWithContext(context, intent);
            }
          });
        }
      }
    }

    @Override
    public int getCount() {
      // The creator gets one extra cell; for example, 4 members give a count of 5, and position 4
      // resolves to null.
      return summonRoom.isCreator() ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public Object getItem(int position) {
      return getMember(position);
    }
  }
}
