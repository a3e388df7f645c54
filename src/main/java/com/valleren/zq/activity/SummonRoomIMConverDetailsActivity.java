/*
 * Shows a read-only chat screen for a summon room whose messages live in the LiveImStore
 * singleton, not a database. History pages come from RoomApi.getChatList and are parsed on a
 * background thread into the store; refreshAtMessageBar then copies the store into IMListAdapter.
 * Event-bus intents add system notices, swap in an updated room, open a home-card picker or finish
 * the screen. Every finish closes the room (for its creator) or leaves it (for others) when the
 * store holds a non-zero live id, and then clears the store.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Space;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.BaseImAdapter;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImChatItemRenderer;
import com.valleren.plugin.im.ImCursorListAdapter;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.location.SummonApi;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.LiveImStore;
import com.valleren.zq.view.GroupAtPersonMessageBar;
import com.valleren.zq.view.VirtualHomePersonInfoBoardDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 召唤房IM详情
 */
public class SummonRoomIMConverDetailsActivity extends GroupIMConverDetailsActivity {

  /**
   * The first history request asks for 5 messages and every later one for 50; onHistoryLoaded
   * clears this after its first use.
   */
  private boolean firstHistoryLoad = true;

  /**
   * Taken from the store in initParams and replaced on header-logo update intents. updateTitle,
   * handleAvatarClick and finish dereference it, so the store must hold a room before this screen
   * opens.
   */
  private SummonRoom summonRoom;

  //当前聊天的群房间ID
  private long summonRoomId;

  /**
   * Read from the "needLoadHistoryIM" extra, defaulting to true; when true, loadHighlightFlags
   * starts the list's refresh state after views are set up.
   */
  private boolean needLoadHistory = true;

  /**
   * Builds a file-type-14 message whose ext JSON holds the home's name, logo and id, with the id
   * also as its text. A JSON error is printed and leaves the ext JSON partly filled.
   */
  private void sendVirtualHomeCard(VirtualHomeInfo home) {
    IM message = new IM();
    message.setSendToNet(true);
    message.setAccountId(accountId);
    message.setFromAccount(accountId);
    message.setFromAccountName(BaseApplication.getInstance().getAccountName());
    message.setRoomType(getRoomType());
    message.setImGroupId(getTargetId());

    message.setFileType(14);

    JSONObject extJson = new JSONObject();
    try {
      extJson.put("home_name", home.getName());
      extJson.put("home_logo", home.getLogo());
      extJson.put("home_id", home.getId());
    } catch (Exception e) {
      e.printStackTrace();
    }
    message.setExtJson(extJson.toString());
    message.setSendExtJson(true);

    message.setMsg("" + home.getId());//文字内容写成ID
    message.setStatus(0);

    // insertMessage returns 0 here without storing anything, so groupId becomes 0 and the message
    // reaches the store only through dispatchMessage.
    groupId = insertMessage(message);
    message.setGroupId(groupId);

    // 分发消息
    dispatchMessage(message);


  }

  /**
   * 显示topView，并在列表顶部添加同样高度的head
   */
  private void onPreload() {
    final ViewGroup topView = (ViewGroup) findView(R.id.topView);
    topView.setVisibility(View.VISIBLE);
    // The height is read in a posted runnable so the view has been laid out; a zero height adds no
    // spacer header.
    topView.post(new Runnable() {
      @Override
      public void run() {
        int height = topView.getHeight();
        if (height > 0) {
          Space space = new Space(activity);
          space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
          listView.getRefreshableView().addHeaderView(space);
        }
      }
    });
  }

  /**
   * 需要加载历史消息时，延迟触发列表刷新
   */
  private void loadHighlightFlags() {
    if (needLoadHistory) {
      // Puts the list into its refreshing state 600 ms after the call rather than immediately.
      listView.postDelayed(new Runnable() {
        @Override
        public void run() {
          listView.setRefreshing();
        }
      }, 600);

    }
  }

  /**
   * Despite its name, this reloads the adapter from the store on the UI thread, so the loader
   * thread and event handlers can call it. The cast holds because createImListAdapter always
   * returns an IMListAdapter.
   */
  private void refreshAtMessageBar() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ((IMListAdapter) adapter).reloadItems();
      }
    });

  }

  /** 关闭或离开召唤房，并清空数据 */
  private void refreshHideNameIcon() {
    // Closing or leaving only happens with a non-zero live id; the creator closes, anyone else
    // leaves. clearAll runs at once in every case, without waiting for either request.
    long liveId = LiveImStore.getInstance().getLiveId();
    if (liveId != 0) {
      if (summonRoom.isCreator()) {
        SummonApi.closeSummon(summonRoom.getId(), "", new RoomApi.ResponseCallback() {
          @Override
          public void onSuccess(Object obj, JSONObject rs) {
            LiveImStore.getInstance().notifySummonRoomListUpdate();
          }

          @Override
          public void onFailure(Object obj, String error) {
          }
        });
      } else {
        SummonApi.leaveSummon(summonRoom.getId(), new RoomApi.ResponseCallback() {
          @Override
          public void onSuccess(Object obj, JSONObject rs) {
            LiveImStore.getInstance().notifySummonRoomListUpdate();
          }

          @Override
          public void onFailure(Object obj, String error) {
          }
        });
      }
    }

    LiveImStore.getInstance().clearAll();
  }

  @Override
  protected void registerSession() {
  }

  @Override
  protected void loadMore() {
    stopAutoScroll();
    // Scans a copy of the store's items. startSeq becomes the imId of the first item whose imId is
    // non-zero, e.g. ids [0, 0, 812, …] give 812. An empty list, or one whose ids are all zero,
    // gives 0.
    ArrayList<IM> items = new ArrayList<IM>(LiveImStore.getInstance().getItems());
    long startSeq = 0L;
    if (!items.isEmpty()) {
      //找到第一条有ID的消息
      for (int i = 0; i < items.size(); i++) {
        IM item = items.get(i);
        startSeq = item.getImId();
        if (startSeq != 0) {
          break;
        }
      }
    }
    // The current item count is passed as previousCount so the load callback can tell how many
    // messages it added.
    onHistoryLoaded(items.size(), startSeq);
  }

  @Override
  public void onTopbarSettingsClick() {
    // 打开设置界面
    Intent intent = new Intent();
    intent.setClass(activity, SummonRoomSettingAct.class);
    ActivityNavigator.startActivityWithContext(activity, intent);
  }

  @Override
  public void updateTitle() {
    final String title;
    // An empty topic falls back to the fixed title "提问".
    if (StringUtil.isEmpty(summonRoom.getTopic())) {
      title = "提问";
    } else {
      title = summonRoom.getTopic();
    }
    // 群名称
    topbar.setTitle(title);

    topbar.setSectionsVisible(true, false, true);
    topbar.setupButtons(0, 0, R.drawable.top_point_menu);
    // The left button leaves edit mode if it is on, then opens the settings screen; the right
    // button closes this screen, which runs finish's close-or-leave step.
    topbar.setmListener(new Topbar.OnTopbarClickListener() {
      @Override
      public void onLeftClick(View leftWidget) {
        if (adapter.getDataSource().isEditMode()) {
          exitEditMode(true);
        }
        // 显示菜单
        onTopbarSettingsClick();
      }

      @Override
      public void onRightClick(View rightWidget) {
        finish();
      }

      @Override
      public void onRight2Click(View rightWidget) {

      }
    });
  }

  @Override
  public void setupAdapter() {
    // The cursor is ignored; the adapter's items are filled only by refreshAtMessageBar.
    adapter = createImListAdapter(null);
    adapter.getDataSource().setActionListener(this);
    listView.setAdapter(adapter);
    listView.getRefreshableView().setSelection(adapter.getCount());
    refreshAtMessageBar();
  }

  @Override
  protected RoomApi.ResponseCallback createLoadCallback(final int previousCount, final int type) {
    return new RoomApi.ResponseCallback() {
      @Override
      public void onSuccess(Object obj, final JSONObject rs) {
        // Parsing runs on a new thread, and all list changes are posted back to the list view.
        new Thread() {
          public void run() {
            try {

              ArrayList<IM> items = new ArrayList<IM>();
              JSONArray objs = JsonUtils.getTypedJsonValue(rs, "list", JSONArray.class);
              if (objs != null && objs.length() > 0) {
                for (int i = 0; i < objs.length(); i++) {
                  JSONObject obj = objs.getJSONObject(i);
                  IM msg = new IM(obj, true);
                  items.add(msg);
                }

                int showTimeDd = 0;
                // 已有元素时，时间相近的消息需要加上时间栏的偏移
                if (adapter.getCount() > 0) {
                  IM old = (IM) adapter.getItem(0);
                  IM newest = items.get(0);
                  if (old.getDate() - newest.getDate() < 5 * 60 * 1000) {
                    showTimeDd = ImChatItemRenderer.getTimeFrameHeight();
                  }
                }
                onMessagesLoaded(items);
                // The count of prepended messages is the store size after loading minus the
                // earlier size, e.g. 70 − 20 = 50. The list then selects index newCount + 2,
                // offset by the loading-header height plus the time-bar offset.
                final int newCount = LiveImStore.getInstance().getItems().size() - previousCount;
                final int offset = showTimeDd;
                listView.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    refreshAtMessageBar();
                    listView.setPositionToScroll(newCount);
                    listView.getRefreshableView().setSelectionFromTop(newCount + 2, listView.getHeaderLoadingLayoutHeight() + offset);
                    listView.onRefreshComplete();
                    finishRefresh();
                  }
                }, 500);
              } else {
                // 已经完全加载完毕
                Thread.sleep(500);
                listView.post(new Runnable() {
                  @Override
                  public void run() {
                    finishRefresh();
                  }
                });
              }
            } catch (Exception e) {
              // A parse or other error also ends the refresh on the UI thread, so the spinner does
              // not hang.
              listView.post(new Runnable() {
                @Override
                public void run() {
                  finishRefresh();
                }
              });
              e.printStackTrace();
            }
          }
        }.start();
      }

      @Override
      public void onFailure(Object obj, String error) {
        // On a request failure, finishRefresh runs directly on the callback's thread.
        finishRefresh();
      }
    };
  }

  @Override
  protected ImCursorListAdapter createAdapter(Cursor cursor) {
    return createImListAdapter(cursor);
  }

  @Override
  protected void onHistoryLoaded(int previousCount, long startSeq) {
    // For example, the first call fetches 5 messages and each call after it fetches 50.
    int pageSize = firstHistoryLoad ? 5 : 50;
    firstHistoryLoad = false;
    RoomApi.getChatList(1, 0L, imGroupId, 0L, startSeq, pageSize, createLoadCallback(previousCount, 0));
  }

  @Override
  protected void initParams(Bundle parms) {
    super.initParams(parms);
    // The room id fills both imGroupId and summonRoomId from the "imGroupId" extra, defaulting to
    // 0.
    imGroupId = summonRoomId = parms.getLong("imGroupId", 0L);
    needLoadHistory = parms.getBoolean("needLoadHistoryIM", true);
    summonRoom = LiveImStore.getInstance().getSummonRoom();
  }

  @Override
  protected void addExtraMenuItems(ContextMenu menu, IM msg) {

  }

  @Override
  protected void showGallery(IM item, View imageView) {
    String filePaths = item.getFilePath();
    String localFilePaths = item.getFileImagePath();
    // Local paths prefer the saved image path and otherwise use the temporary path, which covers
    // images still uploading.
    String tempFilePath = TextUtils.isEmpty(localFilePaths) ? item.getTempFilePath() : localFilePaths;//包括正在上传的图片
    int offset = 0;
    if (imageView != null) {
      int[] location = new int[2];
      int[] listviewLocation = new int[2];
      listView.getLocationOnScreen(listviewLocation);
      imageView.getLocationOnScreen(location);
      int bottom = location[1] + imageView.getHeight();
      // When the image's bottom falls below the bottom bar, the offset is minus the hidden part.
      // With a 400 px image at y 1500, a 1920 screen and a 120 bar: bottom 1900 > 1800, left =
      // 300, offset = −100. An image starting above the list replaces this with the gap to the
      // list's top.
      if (bottom > (AndroidSysUtil.getScreenHeight(activity) - bottomBar.getHeight())) {
        int left = (AndroidSysUtil.getScreenHeight(activity) - bottomBar.getHeight() - location[1]);
        offset = -(imageView.getHeight() - left);
      }
      if (location[1] < listviewLocation[1]) {
        offset = listviewLocation[1] - location[1];
      }
    }

    ArrayList<String> paths = new ArrayList<String>(Arrays.asList(filePaths.split(",")));
    ArrayList<String> localPaths = new ArrayList<String>(Arrays.asList(tempFilePath.split(",")));
    ArrayList<String> sizes = new ArrayList<String>();
    String extJson = item.getExtJson();
    String size;
    // Only one size is sent, read from "imageSize" in the ext JSON; any parse failure gives "0,0".
    try {
      JSONObject imageSize = JsonUtils.getJsonValueFromString(extJson, "imageSize", JSONObject.class);
      int w = JsonUtils.getTypedJsonValue(imageSize, "width", Integer.class);
      int h = JsonUtils.getTypedJsonValue(imageSize, "height", Integer.class);
      size = w + "," + h;
    } catch (Exception e) {
      size = "0,0";
    }
    sizes.add(size);
    if (imageView != null) {
      // 大图浏览
      BitmapUtils.showImagesFromView(activity, paths, localPaths, sizes, 0, imageView, offset);
    } else {
      BitmapUtils.showImages(activity, paths, 0);
    }
  }

  @Override
  protected void onLocalFileSaved(IM result, String filePath) {
    // The saved file becomes the message's temporary path and replaces the stored item, so the
    // next reload shows it.
    result.setTempFilePath(filePath);
    LiveImStore.getInstance().replaceItem(result);
  }

  @Override
  public boolean onMessageLongClick(View view, int position) {
    // Long clicks are consumed, so no context menu opens.
    return true;
  }

  @Override
  public boolean handleAvatarClick(IM data) {
    // 显示成员信息弹窗
    GroupMember member = summonRoom.findMember(data.getFromAccount());
    if (member == null) {
      LogToast.showToast(activity, "该成员已离开召唤");
    } else {
      new VirtualHomePersonInfoBoardDialog(activity).showWithState(new VirtualHomePersonInfoBoardDialog.DialogState(member.getAccountId(),
          member.getName(), member.getLogo(), summonRoom));
    }
    return true;
  }

  @Override
  protected void stopRoomSync() {
  }

  @Override
  protected void showKickedDialog() {
  }

  @Override
  protected int getRoomType() {
    // Room type 0 is stamped on outgoing messages in sendVirtualHomeCard.
    return 0;
  }

  /**
   * The cursor is unused; the adapter reads from the store, and edit mode is off.
   */
  protected IMListAdapter createImListAdapter(Cursor cursor) {
    IMListAdapter listAdapter = new IMListAdapter(activity);
    listAdapter.getDataSource().setEditMode(false);
    return listAdapter;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 1050 matches the home-card picker started from onEventMainThread.
    if (resultCode == Activity.RESULT_OK && requestCode == 1050) {
      VirtualHomeInfo home = (VirtualHomeInfo) data.getSerializableExtra("KEY_VIRTUAL_HOME_INFO");
      sendVirtualHomeCard(home);//发送村名片
    }
  }

  @Override
  protected void initData() {
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void finish() {
    // Every finish path, including the finish-all intent, closes or leaves the room and clears the
    // store before the activity ends.
    refreshHideNameIcon();
    super.finish();
  }

  @Override
  protected void onBeforeOpen(IM msg) {
  }

  @Override
  protected long insertMessage(IM msg) {
    return 0;
  }

  @Override
  protected void onBindMessage(IM msg) {

    String extJson = msg.getExtJson();
    // Opens the village home whose id was stored as "home_id" in the message's ext JSON.
    long homeId = JsonUtils.getJsonValueFromString(extJson, "home_id", Long.class);
    ActivityNavigator.openVillageHome(activity, homeId);
  }

  @Override
  protected void dispatchMessage(IM msg) {
    msg.setInsertToDb(false);  //不持久化数据库
    // The date is replaced by the store's next sequence value, and the message is appended to this
    // room's history before normal dispatch.
    msg.setDate(LiveImStore.getInstance().getNextSeq());
    LiveImStore.getInstance().addHistoryItems(imGroupId, msg);

    super.dispatchMessage(msg);
  }

  @Override
  protected void sendPluginMessage(IM msg) {
    msg.setInsertToDb(false);//设置未插入数据库
    super.sendPluginMessage(msg);
  }

  @Override
  protected void initChatTarget() {
    chatGroup = new ChatGroup();
  }

  @Override
  protected void initGroupViews(Bundle savedInstanceState) {
    // The at-person bar reports clicks to this activity; onPreload then shows the top view and
    // reserves its height in the list.
    atPersonMessageBar = (GroupAtPersonMessageBar) findViewById(R.id.at_person_message_bar);
    atPersonMessageBar.setOnClickMessageBarListener(this);

    onPreload();
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    super.initViews(savedInstanceState);
    //不能输入和发送消息
    bottomBar.disableInput();
    bottomBar.disableSend();
    loadHighlightFlags();
    updateTitle();
  }

  @Override
  protected void onChatReady() {
  }

  @Override
  public void onEventMainThread(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.valleren.action.send.im.data.set.change.summon_room".equals(action)) {
        // The store is sorted before the adapter copies it, so the list shows the sorted order.
        LiveImStore.getInstance().sortItems();
        refreshAtMessageBar();
      }
      //1. 意见栏数据改变
      if ("LiveRoomIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE".equals(action)) {
        long roomId = intent.getLongExtra("LiveRoomIMListController_KEY_ROOM_ID", 0l);
        // An intent carries one action, so returning for another room only ends this handling.
        if (roomId == summonRoomId) {//群聊房间中
          refreshAtMessageBar();
        } else {
          return;
        }
      }

      //2.召唤结束了
      if ("com.valleren.action.action.summon.closed".equals(action)) {
        SummonRoom closedRoom = (SummonRoom) intent.getSerializableExtra("summonRoom");
        if (closedRoom != null && closedRoom.getRoomId() == summonRoomId) {
          LiveImStore.getInstance().notifySummonRoomListUpdate();
          IM im = new IM();
          // The notice is type 99, dated 60000 past the store's next sequence value, and sent to
          // that room's history; the input bar hint then says the summon ended.
          im.setDate(LiveImStore.getInstance().getNextSeq() + 1000 * 60);
          im.setType(99);
          im.setMsg("召唤已结束");
          im.setImGroupId(closedRoom.getRoomId());
          LiveImStore.getInstance().addHistoryItems(closedRoom.getRoomId(), im);
          bottomBar.setDisabledHint("召唤已结束");
        } else {
          return;
        }
      }

      //3。发送虚拟村名片
      if ("com.valleren.calendar.ACTION_SELECT_VIRTUAL_HOME_CARD".equals(action)) {
        // Opens the homeland screen in return mode; the chosen home comes back through
        // onActivityResult with code 1050.
        Intent intent1 = new Intent(activity, MyHomelandAct.class);
        intent1.putExtra("KEY_RETURN_VIRTUAL_HOME_INFO", true);
        ActivityNavigator.startEditActivityForResult(activity, intent1, 1050);
      }

      //4.更新召唤房间的头像列表
      if ("LiveRoomIMListController_INTENT_UPDATE_SUMMON_ROOM_HEADER_LOGOS_BAR".equals(action)) {
        SummonRoom updatedRoom = LiveImStore.getInstance().getSummonRoom();
        if (updatedRoom != null) {
          summonRoom = updatedRoom;
        }
      }

      //5.接收到被踢的消息
      if ("LiveRoomIMListController_INTENT_KICKED_BY_CREATOR".equals(action)) {
        long roomId = intent.getLongExtra("roomId", 0l);
        // Unlike the closed-room check, this compares with the room object's id rather than
        // summonRoomId.
        if (roomId == summonRoom.getRoomId()) {
          IM im = new IM();
          im.setDate(LiveImStore.getInstance().getNextSeq() + 1000 * 60);
          im.setType(99);
          im.setMsg("您已被踢出召唤");
          im.setImGroupId(summonRoom.getRoomId());
          LiveImStore.getInstance().addHistoryItems(summonRoom.getRoomId(), im);
          bottomBar.setDisabledHint("您已被踢出召唤");
        } else {
          return;
        }
      }

      //6.关闭页面
      if ("LiveRoomIMListController_INTENT_FINISH_ALL_PAGE".equals(action)) {
        finish();
      }


      if ("com.valleren.calendar.action.im.location".equals(action)) {
        ActivityNavigator.startLocationSearch(activity, 9000);
      }

      //7.聊天消息重发
      if ("com.valleren.lx.help.group.ACTION_REQUEST_RESENDING_IM".equals(action)) {
        // The resent message goes through sendPluginMessage, which marks it as not stored in the
        // database.
        IM newIm = (IM) intent.getSerializableExtra("im");
        sendPluginMessage(newIm);
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Holds a snapshot of the store's items, replaced in full by reloadItems; getCount, getItem and
   * getView all read this snapshot.
   */
  private class IMListAdapter extends BaseImAdapter {

    ArrayList<IM> items = new ArrayList<IM>();

    public IMListAdapter(Activity context) {
      super(context);
    }

    public synchronized void reloadItems() {
      items.clear();
      items.addAll(LiveImStore.getInstance().getItems());
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
      IM item = items.get(position);
      return helper.getViewType(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      IM item = items.get(position);
      IM prev = null;
      if (position != 0) {
        prev = items.get(position - 1);
      }
      long maxDate = item.getDate();
      // Each bound message reports its date to the store as a candidate maximum date.
      LiveImStore.getInstance().updateMaxDate(maxDate);
      // The previous item is null for position 0 and is otherwise the message just above.
      return helper.getView(position, convertView, parent, item, prev);
    }
  }
}
