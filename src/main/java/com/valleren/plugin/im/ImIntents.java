/*
 * Builds and starts intents for IM screens. Each one is routed by the "com.valleren.action.view"
 * action plus a lianxizq URI naming the target screen, with the ids that screen needs as extras.
 * The build methods log and return null when the context is null, the id is negative (zero passes)
 * or building throws; the open methods start the intent only when it is non-null. The group chat,
 * talk and lianyi builders fill the "groupId" extra through ImMessageManager.findSessionId, while
 * the single-chat paths use findMessageId.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valleren.core.controller.ActivityStack;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.model.RelationRoomInfo;

/**
 * 用于打开IM的发送intent工具
 *
 */
public class ImIntents {
    private static final String TAG = ImIntents.class.getSimpleName();

    /**
     * 获取打开聊天界面的intent
     *
     * @param context
     * @param imGroupId
     * @param msgId:所要定位到的消息id，可以为0
     * @return
     */
    public static Intent buildGroupIntent(Context context, long imGroupId, long msgId) {
        Intent intent = null;

        // Only a negative imGroupId is rejected, so 0 still yields an intent. Unlike the chat
        // builders, this adds no roomType or groupId extra.
        if (context == null) {
            LogToast.logError(TAG, "IM context is null !!!");
        } else if (imGroupId < 0) {
            LogToast.logError(TAG, "IM imGroupId is null !!!");
        } else {
            try {
                // The intent has an action, data and extras but no component, so the system
                // resolves it by matching an activity filter for this action and URI.
                intent = new Intent("com.valleren.action.view");
                Uri uri = Uri.parse("lianxizq://summon_room/detail");
                intent.putExtra("imGroupId", imGroupId);
                intent.putExtra("msgId", msgId);
                intent.setData(uri);
            } catch (Exception e) {
                LogToast.logError(TAG, "getIntentBychatForGroup(). occur exception: " + e.getMessage());
                intent = null;
            }
        }
        return intent;
    }

    /**
     * 打开反馈界面
     *
     * @param context
     */
    public static void openFeedback(Context context) {
        if (context == null) {
            LogToast.logError(TAG, "IM context is null !!!");
        } else {
            try {
                Intent intent = new Intent("com.valleren.action.view");
                Uri uri = Uri.parse("lianxizq://feedback/detail");
                // 反馈固定为小秘书的消息及聊天
                long toAccountId = 9527;
                intent.putExtra("toAccountId", toAccountId);
                intent.putExtra("contactName", "小秘书");
                intent.putExtra("msgId", 0l);
                // The groupId extra comes from findMessageId for this fixed account under the
                // application's legacy id. If that call throws, the catch below logs it and
                // nothing is started.
                intent.putExtra("groupId", ImMessageManager.findMessageId(context, toAccountId,
                        BaseApplication.getInstance().getLegacyId()));
                intent.setData(uri);

                // startActivity is inside the try, so an unresolvable route, which throws a
                // RuntimeException, is logged instead of propagating.
                context.startActivity(intent);
            } catch (Exception e) {
                LogToast.logError(TAG, "getIntentTochat(). occur exception: " + e.getMessage());
            }
        }
    }

    /**
     * 打开群禁言列表
     *
     * @param context
     * @param groupId
     */
    public static void openGroupBlackList(Context context, long groupId) {

        // This intent has no action; only the data URI and the room id extra are set.
        Intent intent = new Intent();
        Uri uri = Uri.parse("lianxizq://group_black_list/detail");
        intent.putExtra("ARG_ROOM_ID", groupId);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void openChat(Context context, long imGroupId, int talkType) {
        // Passes msgId 0, which the builder treats as no message to jump to.
        Intent intent = buildChatIntent(context, imGroupId, 0, talkType);
        // A null intent means the builder has already logged the reason.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openTalk(Context context, long imGroupId, int talkType, long msgId) {
        // openTalk takes talkType before msgId, but buildTalkIntent expects msgId before roomType,
        // so the arguments are reordered here.
        Intent intent = buildTalkIntent(context, imGroupId, msgId, talkType);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openChatWithMsg(Context context, long imGroupId, long msgId, int talkType) {
        Intent intent = buildChatIntent(context, imGroupId, msgId, talkType);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 申请加群
     *
     * @param context
     * @param fellowshipId
     */
    public static void openJoinZone(Context context, long fellowshipId, RelationRoomInfo roomInfo, String address,
            boolean groupPublic) {
        if (context == null) {
            LogToast.logError(TAG, "context is null !!!");
        } else {
            try {
                // The join screen gets fellowshipId under ARG_GROUP_ID, plus the room info,
                // address and public flag. putExtra accepts roomInfo only because RelationRoomInfo
                // is Serializable or Parcelable.
                Intent intent = new Intent("com.valleren.action.view");
                Uri uri = Uri.parse("lianxizq://join/zone");
                intent.setData(uri);
                intent.putExtra("ARG_GROUP_ID", fellowshipId);
                intent.putExtra("ARG_GROUP_DORM", roomInfo);
                intent.putExtra("ARG_GROUP_ADDRESS", address);
                intent.putExtra("ARG_GROUP_SETTING", groupPublic);
                context.startActivity(intent);
            } catch (Exception e) {
                LogToast.logError(TAG, "getIntentTochat(). occur exception: " + e.getMessage());
            }
        }
    }

    public static void openSingleChat(Context context, long toAccountId, String contactName) {
        Intent intent = buildSingleChatIntent(context, toAccountId, contactName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openSingleChatWithMsg(Context context, long toAccountId, String contactName, long msgId,
            int flags) {
        // flags is passed through unchanged; pass 0xFD000000 to leave the intent's flags
        // untouched.
        Intent intent = buildSingleChatIntent(context, toAccountId, contactName, msgId, flags);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openImWithHistory(Context context, long imGroupId, boolean needLoadHistoryRecord) {
        // On Android, starting an activity from a non-Activity context requires
        // FLAG_ACTIVITY_NEW_TASK, so the top activity from ActivityStack is used instead. If that
        // is null, buildGroupIntent logs and returns null and nothing starts.
        if (!(context instanceof Activity)) {
            context = ActivityStack.getInstance().getTopActivity();
        }
        Intent intent = buildGroupIntent(context, imGroupId, 0);
        if (intent != null) {
            // The history flag is added after building, so other callers of buildGroupIntent never
            // carry it.
            intent.putExtra("needLoadHistoryIM", needLoadHistoryRecord);
            context.startActivity(intent);
        }
    }

    /**
     * 获取打开聊天界面的intent
     *
     * @param context
     * @param imGroupId
     * @param msgId     :所要定位到的消息id，可以为0
     * @param talkType  :房间类型
     * @return
     */
    public static Intent buildChatIntent(Context context, long imGroupId, long msgId, int talkType) {
        Intent intent = null;

        // The checks run in order, so a null context is reported even when imGroupId is also
        // negative.
        if (context == null) {
            LogToast.logError(TAG, "IM context is null !!!");
        } else if (imGroupId < 0) {
            LogToast.logError(TAG, "IM imGroupId is null !!!");
        } else {
            try {
                intent = new Intent("com.valleren.action.view");
                Uri uri = Uri.parse("lianxizq://chat/detail");
                intent.putExtra("imGroupId", imGroupId);
                intent.putExtra("roomType", talkType);
                intent.putExtra("msgId", msgId);
                // The session lookup has its own try: if findSessionId throws, the intent is still
                // returned, only without the "groupId" extra.
                try {
                    intent.putExtra("groupId", ImMessageManager.findSessionId(context, imGroupId, talkType,
                            BaseApplication.getInstance().getLegacyId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setData(uri);
            } catch (Exception e) {
                // Reached only when building the intent itself throws; the intent is dropped, so
                // callers start nothing.
                LogToast.logError(TAG, "getIntentBychatForGroup(). occur exception: " + e.getMessage());
                intent = null;
            }
        }
        return intent;
    }

    /**
     * 获取打开聊天界面的intent
     *
     * @param context
     * @param toAccountId
     * @param contactName
     * @return
     */
    public static Intent buildSingleChatIntent(Context context, long toAccountId, String contactName) {
        // Passes msgId 0 and the no-flags sentinel 0xFD000000.
        return buildSingleChatIntent(context, toAccountId, contactName, 0l, 0xFD000000);
    }

    /**
     * 获取打开聊天界面的intent
     *
     * @param context
     * @param toAccountId
     * @param contactName
     * @param msgId       :所要定位到的消息id，可以为0
     * @param flags       :为0xFD000000时不设置flags
     * @return
     */
    public static Intent buildSingleChatIntent(Context context, long toAccountId, String contactName,
            long msgId, int flags) {
        Intent intent = null;

        if (context == null) {
            LogToast.logError(TAG, "IM context is null !!!");
        } else if (toAccountId < 0) {
            LogToast.logError(TAG, "IM toAccountId is null !!!");
        } else {
            try {
                intent = new Intent("com.valleren.action.view");
                Uri uri = Uri.parse("lianxizq://chat_single/detail");
                intent.putExtra("toAccountId", toAccountId);
                intent.putExtra("contactName", contactName);
                intent.putExtra("msgId", msgId);
                // Any other value replaces all of the intent's flags through setFlags; it does not
                // add to them.
                if (flags != 0xFD000000) {
                    intent.setFlags(flags);
                }

                // This lookup has no separate try, so an exception from findMessageId reaches the
                // outer catch and the whole intent becomes null.
                intent.putExtra("groupId", ImMessageManager.findMessageId(context, toAccountId,
                        BaseApplication.getInstance().getLegacyId()));

                intent.setData(uri);
            } catch (Exception e) {
                LogToast.logError(TAG, "getIntentTochat(). occur exception: " + e.getMessage());
                intent = null;
            }
        }
        return intent;
    }

    public static void openIm(Context context, long imGroupId) {
        // Always opens with history loading requested.
        openImWithHistory(context, imGroupId, true);
    }

    public static void openLianyiChat(Context context, long imGroupId, int talkType) {
        Intent intent = buildLianyiChatIntent(context, imGroupId, 0, talkType);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 根据消息定位到单聊页面
     *
     * @param context
     * @param fellowshipId
     * @param imid
     */
    public static void openSingleChatByMsg(Context context, long fellowshipId, long imid) {
        // fellowshipId goes into the toAccountId extra and imid becomes msgId; contactName is null
        // and no flags are set.
        Intent intent = buildSingleChatIntent(context, fellowshipId, null, imid, 0xFD000000);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 获取打开聊天界面的intent
     *
     * @param context
     * @param imGroupId
     * @param msgId     :所要定位到的消息id，可以为0
     * @param talkType  :房间类型
     * @return
     */
    public static Intent buildLianyiChatIntent(Context context, long imGroupId, long msgId, int talkType) {
        Intent intent = null;

        if (context == null) {
            LogToast.logError(TAG, "IM context is null !!!");
        } else if (imGroupId < 0) {
            LogToast.logError(TAG, "IM imGroupId is null !!!");
        } else {
            try {
                intent = new Intent("com.valleren.action.view");
                // Same as buildChatIntent except for the chat_lianyi route.
                Uri uri = Uri.parse("lianxizq://chat_lianyi/detail");
                intent.putExtra("imGroupId", imGroupId);
                intent.putExtra("roomType", talkType);
                intent.putExtra("msgId", msgId);
                try {
                    // As in buildChatIntent, a failed session lookup only drops the groupId extra.
                    intent.putExtra("groupId", ImMessageManager.findSessionId(context, imGroupId, talkType,
                            BaseApplication.getInstance().getLegacyId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setData(uri);
            } catch (Exception e) {
                LogToast.logError(TAG, "getIntentBychatForGroup(). occur exception: " + e.getMessage());
                intent = null;
            }
        }
        return intent;
    }

    public static void openGroupStatistics(Context context, long roomId) {
        Intent intent = new Intent("com.valleren.action.view");
        Uri uri = Uri.parse("lianxizq://group_statistic_data/detail");
        // The room id goes under "roomId", not the ARG_ROOM_ID key that the black list and
        // relation list screens use.
        intent.putExtra("roomId", roomId);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 打开群聊/联议
     *
     * @param context
     * @param imGroupId
     * @param talkType
     */
    public static void openTalkByType(Context context, long imGroupId, int talkType) {
        // msgId 0, so the talk screen opens without targeting a message.
        openTalk(context, imGroupId, talkType, 0l);
    }

    /**
     * 打开单聊
     *
     * @param context
     * @param toAccountId
     * @param fellowshipId ：为所在的联议ID
     */
    public static void openSingleChatFromGroup(Context context, long toAccountId, long fellowshipId) {
        Intent intent = null;
        // This path runs without the builders' null and negative checks. The catch covers building
        // and the groupId lookup, and on failure nothing is started.
        try {
            intent = new Intent("com.valleren.action.view");
            Uri uri = Uri.parse("lianxizq://chat_single/detail");
            intent.putExtra("toAccountId", toAccountId);
            // The fellowship id goes in "fromGroupId", while "groupId" still holds the id returned
            // by findMessageId.
            intent.putExtra("fromGroupId", fellowshipId);

            intent.putExtra("groupId", ImMessageManager.findMessageId(context, toAccountId,
                BaseApplication.getInstance().getLegacyId()));

            intent.setData(uri);
        } catch (Exception e) {
            LogToast.logError(TAG, "getIntentTochat(). occur exception: " + e.getMessage());
            intent = null;
        }

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 获取打开聊天界面的intent
     *
     * @param context
     * @param imGroupId
     * @param msgId     :所要定位到的消息id，可以为0
     * @param roomType  :房间类型
     * @return
     */
    public static Intent buildTalkIntent(Context context, long imGroupId, long msgId, int roomType) {
        Intent intent = null;

        if (context == null) {
            LogToast.logError(TAG, "IM context is null !!!");
        } else if (imGroupId < 0) {
            LogToast.logError(TAG, "IM imGroupId is null !!!");
        } else {
            try {
                intent = new Intent("com.valleren.action.view");
                // Same shape as buildChatIntent, routed to chat_talk and with roomType taken from
                // the roomType parameter.
                Uri uri = Uri.parse("lianxizq://chat_talk/detail");
                intent.putExtra("imGroupId", imGroupId);
                intent.putExtra("roomType", roomType);
                intent.putExtra("msgId", msgId);
                try {
                    intent.putExtra("groupId", ImMessageManager.findSessionId(context, imGroupId, roomType,
                            BaseApplication.getInstance().getLegacyId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setData(uri);
            } catch (Exception e) {
                LogToast.logError(TAG, "getIntentBychatForGroup(). occur exception: " + e.getMessage());
                intent = null;
            }
        }
        return intent;
    }

    /**
     * 打开其它关联群
     *
     * @param context
     * @param imGroupId
     */
    public static void openRelationRoomList(Context context, long imGroupId) {
        if (context == null) {
            LogToast.logError(TAG, "context is null !!!");
        } else {
            try {
                Intent intent = new Intent("com.valleren.action.view");
                Uri uri = Uri.parse("lianxizq://group_relation_room_list/detail");
                intent.setData(uri);
                // ARG_ROOM_ID carries the IM group id here, the same key openGroupBlackList uses.
                intent.putExtra("ARG_ROOM_ID", imGroupId);
                context.startActivity(intent);
            } catch (Exception e) {
                LogToast.logError(TAG, "gotoRelationRoomListAct(). occur exception: " + e.getMessage());
            }
        }
    }

    /**
     * 申请加群
     *
     * @param context
     * @param imGroupId
     * @param joinType  :加入类型
     */
    public static void openApplyGroupByType(Context context, long imGroupId, int joinType) {
        // Passes fellowshipId 0, so the apply screen receives 0 for it.
        openApplyGroup(context, imGroupId, 0l, joinType);
    }

    /**
     * 申请加群
     *
     * @param context
     * @param imGroupId
     * @param fellowshipId ：所在联议ID
     * @param joinType     :加入类型
     */
    public static void openApplyGroup(Context context, long imGroupId, long fellowshipId, int joinType) {
        // Rejects a null context and a negative imGroupId like the builders do, but it starts the
        // activity itself and logs any failure instead of returning null.
        if (context == null) {
            LogToast.logError(TAG, "IM context is null !!!");
        } else if (imGroupId < 0) {
            LogToast.logError(TAG, "IM imGroupId is null !!!");
        } else {
            try {
                Intent intent = new Intent("com.valleren.action.view");
                Uri uri = Uri.parse("lianxizq://applyGroup/detail");
                intent.putExtra("imGroupId", imGroupId);
                intent.putExtra("fellowshipId", fellowshipId);
                intent.putExtra("joinType", joinType);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception e) {
                LogToast.logError(TAG, "applyGroup(). occur exception: " + e.getMessage());
            }
        }
    }

}
