/*
 * Sends a join request for a home and reports the outcome through ApplyCallback, or opens the
 * QJInfoFansFollowerApply page when a reason must be written first. request posts the home id and
 * introduction to the fans or member URL. On success it reloads the home with
 * GroupApi.getHomeDetail and picks the joined or the applied callbacks depending on whether the
 * reloaded home has a homePerson. The activity's loading dialog is dismissed before any callback
 * runs.
 */
package com.valleren.zq.presenter;

import android.app.Activity;
import android.content.Intent;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.activity.QJInfoFansFollowerApply;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeInfo;

import org.json.JSONObject;

/**
 * 申请加入圈子：粉丝（joinFans）或成员（joinMember）。请求成功后重新读取圈子信息，
 * 已有圈内身份即为已加入，否则为已提交申请等待审核。
 */
public class HomeApplyPresenter {

    private static final String joinFansUrl = ServerConfig.baseUrlWithSlash + "home/joinFans";
    private static final String joinMemberUrl = ServerConfig.baseUrlWithSlash + "home/joinMember";

    /**
     * Every method has an empty default, so a caller overrides only the ones it needs. Several
     * fire together for one outcome; for example, joining calls onJoined, onJoinSuccess and
     * onSuccess in turn.
     */
    public interface ApplyCallback {
        default void onCancel() {
        }

        default void onFail() {
        }

        default void onFailure(VirtualHomeInfo info) {
        }

        default void onSuccess(VirtualHomeInfo info) {
        }

        default void onJoined(VirtualHomeInfo info) {
        }

        default void onJoinSuccess(VirtualHomeInfo info) {
        }

        default void onApplied(VirtualHomeInfo info) {
        }

        default void onApplySuccess(VirtualHomeInfo info) {
        }
    }

    /**
     * 打开填写申请理由的页面，type 0 粉丝，1 成员
     */
    private static void openApplyPage(Activity activity, VirtualHomeInfo info, int type) {
        Intent intent = new Intent(activity, QJInfoFansFollowerApply.class);
        intent.putExtra("homeInfo", info);
        // applyAsFans, apply and applyJoin with needIntroduce all pass type 0; only
        // applyAsFollower passes 1.
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    public static void applyAsFans(AbsBaseFragmentActivity activity, VirtualHomeInfo info) {
        openApplyPage(activity, info, 0);
    }

    public static void applyAsFollower(AbsBaseFragmentActivity activity, VirtualHomeInfo info) {
        openApplyPage(activity, info, 1);
    }

    public static void apply(AbsBaseFragmentActivity activity, VirtualHomeInfo info) {
        openApplyPage(activity, info, 0);
    }

    /**
     * 以粉丝身份申请加入，introduce 为自我介绍
     */
    public static void applyJoin(Activity activity, VirtualHomeInfo info, String introduce, ApplyCallback callback) {
        request(activity, joinFansUrl, info, introduce, callback);
    }

    /**
     * 申请成为成员
     */
    public static void applyMember(Activity activity, VirtualHomeInfo info, String introduce, ApplyCallback callback) {
        request(activity, joinMemberUrl, info, introduce, callback);
    }

    /**
     * needIntroduce 时先打开填写申请理由的页面，否则直接以粉丝身份加入；showWaiting 时显示等待框
     */
    public static void applyJoin(AbsBaseFragmentActivity activity, VirtualHomeInfo info, boolean showWaiting,
                                 boolean needIntroduce, ApplyCallback callback) {
        if (needIntroduce) {
            openApplyPage(activity, info, 0);
            // No request is sent on this path and the waiting dialog is never shown; the caller
            // gets only onCancel.
            callback.onCancel();
            return;
        }
        if (showWaiting) {
            activity.showWaiting();
        }
        request(activity, joinFansUrl, info, "", callback);
    }

    private static void request(final Activity activity, String url, final VirtualHomeInfo info, String introduce,
                                final ApplyCallback callback) {
        HttpParams params = new HttpParams();
        // info must be non-null, because its id is read both for this post and for the reload that
        // follows.
        params.putLong("homeId", info.getId());
        params.putString("introduce", introduce);
        HttpRequest.postAsync(url, params, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // The outcome is judged from a freshly fetched copy of the home, not from the post
                // response.
                GroupApi.getHomeDetail(info.getId(), new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject obj) {
                        dismiss(activity);
                        VirtualHomeInfo newInfo = new VirtualHomeInfo(obj);
                        // A homePerson means the user already holds a place in the home. Without
                        // one, the request is treated as pending review.
                        if (newInfo.getHomePerson() != null) {
                            callback.onJoined(newInfo);
                            callback.onJoinSuccess(newInfo);
                            callback.onSuccess(newInfo);
                        } else {
                            callback.onApplied(newInfo);
                            callback.onApplySuccess(newInfo);
                        }
                    }

                    @Override
                    public void onFailure(Object tag, String msg) {
                        dismiss(activity);
                        // The post itself succeeded, so when the reload fails the caller still
                        // gets the applied outcome, with the info that was passed in.
                        callback.onApplied(info);
                        callback.onApplySuccess(info);
                    }
                });
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismiss(activity);
                // The server message is shown as a toast only for an AbsBaseFragmentActivity. Both
                // failure callbacks then run with the original info.
                if (activity instanceof AbsBaseFragmentActivity) {
                    ((AbsBaseFragmentActivity) activity).showToast(msg);
                }
                callback.onFail();
                callback.onFailure(info);
            }
        });
    }

    /**
     * Called on every outcome, whether or not showWaiting displayed anything. It does nothing for
     * activities of other types.
     */
    private static void dismiss(Activity activity) {
        if (activity instanceof AbsBaseFragmentActivity) {
            ((AbsBaseFragmentActivity) activity).dismissLoadingDialogIfShown();
        }
    }
}
