/*
 * Helpers for the virtual home: opening the invite flow for a home or a person, publishing an
 * updated home to the application and to listeners, and checking the logged-in member's role
 * against the home's permission settings.
 */
package com.valleren.zq.util;

import android.content.Context;
import android.content.Intent;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.view.InviteDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 虚拟家园工具类
 */
public class VirtualHomeUtils {

    /**
     * 显示家园动态添加粉丝和家粉的dialog
     */
    public static void showActionDialog(final Context context,final long homeId,final int createKind,final long pId){
        // Does nothing when both ids are -1. When homeId is -1, pId is used with mode 1; otherwise
        // homeId is used with mode 2.
        if(homeId!=-1 || pId!=-1){
            // A createKind outside 1 to 3 skips the dialog and goes straight to the same target as
            // the fans option; for example homeId -1, pId 8 and createKind 5 give
            // startInvitelManager(context, -1, 8, 1, 2).
            if(createKind>3 || createKind<=0){
                if(homeId==-1){
                    ActivityNavigator.startInvitelManager(context, -1L, pId, 1, 2);
                }else{
                    ActivityNavigator.startInvitelManager(context, homeId, -1L, 2, 2);
                }
            }else{
                InviteDialog inviteDialog = new InviteDialog(context);
                // The description text is hidden only when createKind is 3.
                inviteDialog.hideDesText(createKind>2);
                inviteDialog.setInviteListener(new InviteDialog.InviteListener() {
                    @Override
                    public void onCgClicked() {
                        if(homeId==-1){
                            ActivityNavigator.startInvitelManager(context, -1L, pId, 1, 1);
                        }else{
                            ActivityNavigator.startInvitelManager(context, homeId, -1L, 2, 1);
                        }
                    }

                    @Override
                    public void onFansClicked() {
                        if(homeId==-1){
                            ActivityNavigator.startInvitelManager(context, -1L, pId, 1, 2);
                        }else{
                            ActivityNavigator.startInvitelManager(context, homeId, -1L, 2, 2);
                        }
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
                inviteDialog.show();
            }
        }
    }

    /**
     * 发送家园更新广播，供列表，置顶等更新
     */
    public static void postHomeUpdate(VirtualHomeInfo homeInfo, EventBus eventBus) {
        Intent intent = new Intent("com.valleren.action.updata.qc_set");
        intent.putExtra("homeInfo", homeInfo);
        // The home is stored on the application before the refresh and the posts, so listeners
        // that read it from the application see the new value.
        BaseApplication.getInstance().setHome(homeInfo);
        HallListMsgDisplayHelper.refresh();
        eventBus.post(intent);
        // A second, payload-free event tells the village list to reload.
        eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
    }

    /**
     * 获取圈内权限值 ----查询权限
     */
    public static final boolean hasHomePermission(int type) {
        VirtualHomeInfo home=(VirtualHomeInfo)BaseApplication.getInstance().getHome();
        // Only a home person with status 1 gets any permission; with no home or no home person the
        // result is false.
        if(home!=null && (home.getHomePerson()!=null && home.getHomePerson().getStatus()==1)) {
            String role=home.getHomePerson().getTitle();
            switch (type) {
                case 0:// 圈主编辑权限
                    // Cases 0 to 7 each check whether the member's title is contained in the
                    // setting for that action.
                    return home.getEditSetting().contains(role);
                case 1:// 创建房间权限
                    return home.getCreateRoomSetting().contains(role);
                case 2:// 话题权限
                    return home.getTopicSetting().contains(role);
                case 3:// 清除粉丝权限
                    return home.getDeleteFansSetting().contains(role);
                case 4:// 清除动态权限
                    return home.getDeleteFeedSetting().contains(role);
                case 5:// 清除评论权限
                    return home.getDeleteCommentSetting().contains(role);
                case 6:// 动态审核的查看权限
                    return home.getCheckFeedSetting().contains(role);
                case 7:// 查看统计权限
                    return home.getViewStatisticsSetting().contains(role);
                case 8://审核动态页面
                    // checkFeedTitle widens the allowed titles: 1 allows "5", 2 adds "4", 3 adds
                    // "3". For example, with 2, title "4" passes and "3" fails; any other value
                    // falls through to false.
                    if(home.getCheckFeedTitle()==1){
                        return role.equals("5");
                    }else if(home.getCheckFeedTitle()==2) {
                        return role.equals("5") || role.equals("4");
                    }else if(home.getCheckFeedTitle()==3) {
                        return role.equals("5") || role.equals("4") || role.equals("3");
                    }
            }
        }
        // Also reached for any type outside 0 to 8.
        return false;
    }
}
