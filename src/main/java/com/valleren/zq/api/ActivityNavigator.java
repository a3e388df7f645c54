/*
 * Collects the app's screen launches into static helpers. Most helpers build an explicit Intent
 * for one target Activity, attach their arguments as extras under fixed string keys, and start it
 * in one of two ways: directly through the Context or Activity, or through helpers inherited from
 * SystemSettingsJumper (startActivityWithSlide, startActivityWithSlideAt,
 * startActivityWithContext, startActivityWithAnim, startEditActivity, startEditActivityForResult).
 * Many methods are thin aliases that forward to a sibling, sometimes fixing an extra value, so
 * several names reach the same Intent layout. The class keeps no fields; what ties it to each
 * target screen is the set of key strings, which the receiver must use to read the values back.
 * Methods that cast a Context to Activity need an Activity at run time. Launches that pass a
 * request code need the caller to match that code in its own onActivityResult.
 */
package com.valleren.zq.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.valleren.core.filter.AbsFilter;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.Interest;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.activity.EditActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.activity.MapViewAct;
import com.valleren.plugin.activity.SearchAddressListAct;
import com.valleren.plugin.activity.SearchLocationAct;
import com.valleren.plugin.im.IMGroupSettingAct;
import com.valleren.plugin.qrcode.CardDetailActivity;
import com.valleren.plugin.widget.view.previewphoto.widget.ImageBrowserAct;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.valleren.util.ImageLoader;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.activity.AudioActivity;
import com.valleren.zq.activity.AudioPlayActivity;
import com.valleren.zq.activity.BestImPostDetailsActivity;
import com.valleren.zq.activity.CommentDetailsActivity;
import com.valleren.zq.activity.DownLoaderManagerActivity;
import com.valleren.zq.activity.EditManagerAct;
import com.valleren.zq.activity.EventMemberAct;
import com.valleren.zq.activity.EventProofAct;
import com.valleren.zq.activity.EventSignAct;
import com.valleren.zq.activity.FindHobbiesAct;
import com.valleren.zq.activity.FollowPersonActivity;
import com.valleren.zq.activity.GroupAppraiseDetailAct;
import com.valleren.zq.activity.GroupBindListAct;
import com.valleren.zq.activity.GroupCommentListAct;
import com.valleren.zq.activity.GroupContactsAct;
import com.valleren.zq.activity.GroupEditDynamicDragAct;
import com.valleren.zq.activity.GroupEditDynamicRecyclerAct;
import com.valleren.zq.activity.GroupFriendSetting;
import com.valleren.zq.activity.GroupFriendTransmitToOtherChatGroup;
import com.valleren.zq.activity.GroupIMChatGroupSettingAct;
import com.valleren.zq.activity.GroupMyAct;
import com.valleren.zq.activity.GroupMyMsgAct;
import com.valleren.zq.activity.GroupPersonInfoEdit;
import com.valleren.zq.activity.GroupPersonInformation;
import com.valleren.zq.activity.GroupPersonalActivity;
import com.valleren.zq.activity.GroupPersonalDynamicAct;
import com.valleren.zq.activity.GroupPersonalMoreAct;
import com.valleren.zq.activity.GroupPersonalReputationAct;
import com.valleren.zq.activity.GroupPrestigeAct;
import com.valleren.zq.activity.GroupProvokerLogAct;
import com.valleren.zq.activity.GroupReportActivity;
import com.valleren.zq.activity.GroupReportProofAct;
import com.valleren.zq.activity.GroupSetting;
import com.valleren.zq.activity.GroupStartVoteAct;
import com.valleren.zq.activity.GroupVillageInviteAct;
import com.valleren.zq.activity.GroupVoteDetailAct;
import com.valleren.zq.activity.InvitelManagerAct;
import com.valleren.zq.activity.ManageEventAct;
import com.valleren.zq.activity.MediaPlayerActivity;
import com.valleren.zq.activity.MessageToEventSignAct;
import com.valleren.zq.activity.MoreWorkAct;
import com.valleren.zq.activity.MyCollectAct;
import com.valleren.zq.activity.MyCreateEventAct;
import com.valleren.zq.activity.MyEventListAct;
import com.valleren.zq.activity.MyFollowAct;
import com.valleren.zq.activity.PostPraiseActivity;
import com.valleren.zq.activity.PostSettingActivity;
import com.valleren.zq.activity.QCRecommendHomeAct;
import com.valleren.zq.activity.QuanLinkApplyAct;
import com.valleren.zq.activity.QuanVillageListActivity;
import com.valleren.zq.activity.SearchPeopleActivity;
import com.valleren.zq.activity.SelectContactsNewAct;
import com.valleren.zq.activity.SelectCollegeAct;
import com.valleren.zq.activity.SetHotChatTimeAct;
import com.valleren.zq.activity.SetOneDayHotChatTimeAct;
import com.valleren.zq.activity.SetTopicAct;
import com.valleren.zq.activity.TaPostAct;
import com.valleren.zq.activity.TopicForecastAct;
import com.valleren.zq.activity.TopicInvitePersonAct;
import com.valleren.zq.activity.TopicSettingAct;
import com.valleren.zq.activity.TouchGalleryActivity;
import com.valleren.zq.activity.VideoListActivity;
import com.valleren.zq.activity.VideoRecorderActivity;
import com.valleren.zq.activity.VillageHomeActivity;
import com.valleren.zq.activity.VillageZBZQAct;
import com.valleren.zq.activity.VirtualHomePostDetailAct;
import com.valleren.zq.model.Event;
import com.valleren.zq.model.GroupBindInfo;
import com.valleren.zq.model.GroupType;
import com.valleren.zq.model.PostComment;
import com.valleren.zq.model.RoomReputation;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state and every member is static; the launch helpers called here without a class prefix
 * come from SystemSettingsJumper.
 */
public class ActivityNavigator extends SystemSettingsJumper {

    /**
     * Puts the member list, the home's id, name and type, creatorAid and isPaa on the intent.
     * openPraiseList builds the same layout but passes an empty member list and adds a "postId"
     * key, which this method never sets.
     */
    public static void startPostPraise(Context context, long homeId,
            String homeName, int homeType,
            ArrayList<VirtualHomeMember> member, long creatorAid, boolean isPaa) {
        // Started through context.startActivity with no request code, so no Activity cast is made
        // here and no result comes back to the caller.
        Intent intent = new Intent(context, PostPraiseActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("homeName", homeName);
        intent.putExtra("homeType", homeType);
        intent.putExtra("member", member);
        intent.putExtra("creatorAid", creatorAid);
        intent.putExtra("isPaa", isPaa);
        context.startActivity(intent);
    }

    public static void startVR(Context context, long fromId, long castId,
            long groupId) {
    }

    public static void startLookVillageQuan(Context context, long id, int type) {
    }

    public static void startCollectVillage(Context context, long id, int type) {
    }

    public static void startHomeInfo(Context context, VirtualHomeInfo info) {
    }

    /**
     * The aid argument is stored under the generic key "id", not under a key named after the
     * account.
     */
    public static void startTaPost(Activity context, long aid) {
        Intent intent = new Intent(context, TaPostAct.class);
        intent.putExtra("id", aid);
        context.startActivity(intent);
    }

    /**
     * Casts context to Activity before handing off to the inherited startActivityWithSlideAt with
     * the caller's requestCode, so a non-Activity Context fails here with ClassCastException.
     */
    public static void startMyFollow(Context context, long id, int type, int requestCode) {
        Intent intent = new Intent(context, MyFollowAct.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * Takes an Activity but launches with plain startActivity, so MyCollectAct has no request code
     * to answer to.
     */
    public static void startMyCollect(Activity context, long id, int type) {
        Intent intent = new Intent(context, MyCollectAct.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * personTitle goes in as an ArrayList<String> extra. The same homeId/personTitle/creatorAid
     * trio recurs in startEventMember and startManageEvent, where an eventId or an event object
     * replaces the homeId.
     */
    public static void startMyCreateEvent(Activity context, long homeId,
            ArrayList<String> personTitle, long creatorAid) {
        Intent intent = new Intent(context, MyCreateEventAct.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("personTitle", personTitle);
        intent.putExtra("creatorAid", creatorAid);
        context.startActivity(intent);
    }

    /**
     * MyEventListAct
     */
    public static void startMyEventList(Activity context, long homeId, int flag) {
        // homeId and flag are passed through unchanged; nothing here checks the flag's range.
        Intent intent = new Intent(context, MyEventListAct.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    /**
     * EventSignAct
     */
    public static void startEventSign(Activity context, long eventId) {
        // EventSignAct, EventProofAct and MessageToEventSignAct are each started with the single
        // extra "eventId" and no request code, so the event id is all the caller supplies.
        Intent intent = new Intent(context, EventSignAct.class);
        intent.putExtra("eventId", eventId);
        context.startActivity(intent);
    }

    /**
     * EventProofAct
     */
    public static void startEventProof(Activity context, long eventId) {
        Intent intent = new Intent(context, EventProofAct.class);
        intent.putExtra("eventId", eventId);
        context.startActivity(intent);
    }

    /**
     * MessageToEventSignAct
     */
    public static void startMessageToEventSign(Activity context, long eventId) {
        Intent intent = new Intent(context, MessageToEventSignAct.class);
        intent.putExtra("eventId", eventId);
        context.startActivity(intent);
    }

    /**
     * EventMemberAct  : eventId, personTitle,  creatorAid
     */
    public static void startEventMember(Activity context, long eventId,
            ArrayList<String> personTitle, long creatorAid) {
        // The event-level counterpart of startMyCreateEvent: the same personTitle and creatorAid
        // keys, with "eventId" in place of "homeId".
        Intent intent = new Intent(context, EventMemberAct.class);
        intent.putExtra("eventId", eventId);
        intent.putExtra("personTitle", personTitle);
        intent.putExtra("creatorAid", creatorAid);
        context.startActivity(intent);
    }

    /**
     * MoreWorkAct
     */
    public static void startMoreWork(Activity context, Interest obj) {
        // Uses the fixed request code 1001 rather than a parameter, so the caller's
        // onActivityResult must test for 1001. startSelectSchool uses the same value, so an
        // activity that launches both cannot tell the two results apart by request code alone.
        Intent intent = new Intent(context, MoreWorkAct.class);
        intent.putExtra("work", obj);
        // Calls startActivityForResult on the Activity itself, not through the slide helper that
        // most result launches in this class use.
        context.startActivityForResult(intent, 1001);
    }

    /**
     * ManageEventAct  : event, personTitle,  creatorAid
     */
    public static void startManageEvent(Activity context, Event event,
            ArrayList<String> personTitle, long creatorAid) {
        Intent intent = new Intent(context, ManageEventAct.class);
        intent.putExtra("event", event);
        intent.putExtra("personTitle", personTitle);
        intent.putExtra("creatorAid", creatorAid);
        context.startActivity(intent);
    }

    /**
     * SelectSchoolAct
     */
    public static void startSelectSchool(Activity context, int type) {
        // Also fixed at request code 1001, like startMoreWork, and also started directly on the
        // Activity.
        Intent i = new Intent(context, SelectCollegeAct.class);
        i.putExtra("type", type);
        context.startActivityForResult(i, 1001);
    }

    /**
     * SelectContactsNewAct
     */
    public static void startSelectContacts(Activity context, int mode, AbsFilter filter, int requestCode) {
        // mode and filter go under "ARG_MODE" and "ARG_FILTER". The request code comes from the
        // caller, and the launch goes straight through Activity.startActivityForResult.
        Intent intent = new Intent(context, SelectContactsNewAct.class);
        intent.putExtra("ARG_MODE", mode);
        intent.putExtra("ARG_FILTER", filter);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * setOneDayHotChatTimeAct
     */
    public static void startSetOneDayHotChatTime(Context context, long homeId,
            int day, String timeStr) {
        // Uses the upper-case KEY_* naming shared by the hot-chat and topic screens; KEY_HOME_ID
        // here is the same key used by startSetHotChatTime, startTopicSetting,
        // startTopicForecastForHome and every SetTopicAct launch.
        Intent intent = new Intent(context, SetOneDayHotChatTimeAct.class);
        intent.putExtra("KEY_HOME_ID", homeId);
        intent.putExtra("KEY_DAY_INT", day);
        intent.putExtra("KEY_TIME_STR", timeStr);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * SetHotChatTimeAct
     */
    public static void startSetHotChatTime(Context context, long homeId, String timeSetJsonStr) {
        // timeSetJsonStr is passed as a raw string; nothing here parses or checks the JSON before
        // it is attached.
        Intent intent = new Intent(context, SetHotChatTimeAct.class);
        intent.putExtra("KEY_HOME_ID", homeId);
        intent.putExtra("KEY_TIME_SET_JSON_STR", timeSetJsonStr);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * TopicSettingAct
     */
    public static void startTopicSetting(Context context, long homeId) {
        // Carries only KEY_HOME_ID and, like the other KEY_* launches, casts context to Activity
        // for the slide helper.
        Intent intent = new Intent(context, TopicSettingAct.class);
        intent.putExtra("KEY_HOME_ID", homeId);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * QCRecommendHomeAct
     */
    public static void startQCRecommend(Context context, String title) {
        // title is the only extra; a non-Activity Context fails at the cast before any launch.
        Intent intent = new Intent(context, QCRecommendHomeAct.class);
        intent.putExtra("title", title);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * TopicForecastAct
     */
    public static void startTopicForecast(Context context, VirtualHomeInfo home) {
        // TopicForecastAct is reached two ways: here with the whole home object under
        // "KEY_HOME_OBJ", or through startTopicForecastForHome with only "KEY_HOME_ID". Each
        // launch sets just one of the two keys.
        Intent intent = new Intent(context, TopicForecastAct.class);
        intent.putExtra("KEY_HOME_OBJ", home);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * setTopicWithTopicAct
     */
    public static void startSetTopicWithTopic(Context context, long homeId,
            Topic topic, String allTimeStr, String notSetTimeStr) {
        // KEY_TYPE selects the SetTopicAct variant by number. 1 here carries an existing topic
        // plus both hot-chat time strings; 2 in startSuggestTopic carries only the home id; 0 in
        // startSetTopicByTime and its ForResult form carries a single time string.
        Intent intent = new Intent(context, SetTopicAct.class);
        intent.putExtra("KEY_HOME_ID", homeId);
        intent.putExtra("KEY_TYPE", 1);
        intent.putExtra("KEY_TOPIC", topic);
        intent.putExtra("KEY_HOT_CHAT_ALL_TIME_STR", allTimeStr);
        intent.putExtra("KEY_HOT_CHAT_NOT_SET_TIME_STR", notSetTimeStr);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * SetTopicAct
     */
    public static void startSuggestTopic(Context context, long homeId) {
        // Sets only KEY_HOME_ID and KEY_TYPE 2, with none of the topic or hot-chat time strings
        // that types 0 and 1 carry.
        Intent intent = new Intent(context, SetTopicAct.class);
        intent.putExtra("KEY_HOME_ID", homeId);
        intent.putExtra("KEY_TYPE", 2);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * TopicForecastAct
     */
    public static void startTopicForecastForHome(Context context, long homeId, int requestCode) {
        // requestCode is passed through as given; startTopicForecastById calls this with -1.
        Intent intent = new Intent(context, TopicForecastAct.class);
        intent.putExtra("KEY_HOME_ID", homeId);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * TopicForecastAct
     */
    public static void startTopicForecastById(Context context, long homeId) {
        new Intent(context, TopicForecastAct.class).putExtra("KEY_HOME_ID", homeId);
        // Forwards with requestCode -1, so startActivityWithSlideAt receives a negative request
        // code on this path.
        startTopicForecastForHome(context, homeId, -1);
    }

    /**
     * @TopicInvitePersonAct       homeId
     */
    public static void startTopicInvitePerson(Context context, long homeId, int requestCode) {
        // homeId goes under the lower-case key "homeId", not KEY_HOME_ID like the neighbouring
        // topic screens.
        Intent intent = new Intent(context, TopicInvitePersonAct.class);
        intent.putExtra("homeId", homeId);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * PicSelectAct
     */
    public static void startPicSelect(Context context, int requestCode) {
        // No extras at all; startPicSelectGif is the same launch plus the "isShowGif" flag.
        Intent intent = new Intent(context, PicSelectAct.class);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * PicSelectAct  (isShowGif)
     */
    public static void startPicSelectGif(Context context, boolean isShowGif, int requestCode) {
        Intent intent = new Intent(context, PicSelectAct.class);
        intent.putExtra("isShowGif", isShowGif);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * ImageBrowserAct
     */
    public static void startImageBrowser(Context context, List<ImageBean> images, int position, boolean isdel, boolean iscomment, int requestCode) {
        // The images list is cast to Serializable, so the caller must pass a List implementation
        // that is Serializable, such as ArrayList; any other list throws ClassCastException before
        // the launch. position indexes into that list, and isdel and iscomment travel as plain
        // booleans.
        Intent intent = new Intent(context, ImageBrowserAct.class);
        intent.putExtra("images", (Serializable)images);
        intent.putExtra("position", position);
        intent.putExtra("isdel", isdel);
        intent.putExtra("iscomment", iscomment);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * SearchLocationAct  latituede, longitude, SearchName
     */
    public static void startSearchLocation(Context context, int requestCode,
            double latitude, double longitude, String SearchName,
            boolean needRightButton) {
        // The coordinates are doubles under "key_intent_lat" and "key_intent_lng", the same keys
        // startLocationView uses for MapViewAct.
        Intent intent = new Intent(context, SearchLocationAct.class);
        intent.putExtra("key_intent_lat", latitude);
        intent.putExtra("key_intent_lng", longitude);
        intent.putExtra("key_intent_searchname", SearchName);
        intent.putExtra("key_need_right_button", needRightButton);
        // Only a positive requestCode takes the result path. With requestCode 5 the intent goes to
        // startActivityWithSlideAt with 5; with 0 or -1 it goes to startActivityWithContext with
        // no code. The Activity cast happens only in the positive branch, so a plain Context is
        // accepted only when requestCode is zero or less.
        if (requestCode > 0) {
            startActivityWithSlideAt((Activity) context, intent, requestCode);
        } else {
            startActivityWithContext(context, intent);
        }
    }

    /**
     * PostSettingActivity
     */
    public static void startPostSetting(Context context, int commont,
            int shared, int requestCode) {
        // The parameters commont and shared are stored under the keys "comment" and "share".
        Intent intent = new Intent(context, PostSettingActivity.class);
        intent.putExtra("comment", commont);
        intent.putExtra("share", shared);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * GroupPersonInformation
     *
     * @param context
     * @param accountId
     */
    public static void startPersonInfo(Context context, long accountId) {
        // Fixes type to 0. Of the other GroupPersonInformation launches, only openMemberInfo also
        // sets "type"; the rest set "homeId" or "contact" instead.
        startPersonInfoOfType(context, accountId, 0);
    }

    /**
     * @param context
     * @param accountId
     * @param type
     */
    public static void startPersonInfoOfType(Context context, long accountId, int type) {
        // Starts with context.startActivity, so unlike most launches in this class it needs no
        // Activity cast.
        Intent intent = new Intent(context, GroupPersonInformation.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * VillageHomeActivity
     */
    public static void startVillageHome(Context context, long homeId,
            int showPage, int requestCode) {
        // showPage is stored as "position". startVillageHomeById omits it and starts without a
        // request code.
        Intent intent = new Intent(context, VillageHomeActivity.class);
        intent.putExtra("id", homeId);
        intent.putExtra("position", showPage);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * VillageHomeActivity
     */
    public static void startVillageHomeById(Context context, long homeId) {
        // The plain VillageHomeActivity launch; openVillageHome and startNoopHome both end here.
        Intent intent = new Intent(context, VillageHomeActivity.class);
        intent.putExtra("id", homeId);
        context.startActivity(intent);
    }

    /**
     * VillageZBZQAct
     */
    public static void startVillageZBZQ(Context context, VirtualHomeInfo homeInfo) {
        // The only launch in this class that names its own enter and exit animations,
        // anim_at_act_enter and anim_at_act_exit, through the inherited startActivityWithAnim.
        Intent intent = new Intent(context, VillageZBZQAct.class);
        intent.putExtra("homeInfo", homeInfo);
        startActivityWithAnim((Activity) context, intent, R.anim.anim_at_act_enter, R.anim.anim_at_act_exit);
    }

    /**
     * QuanVillageListActivity
     */
    public static void startQuanVillageList(Context context, long id, int type, int requestCode) {
        // noopWithType forwards here with requestCode 0.
        Intent intent = new Intent(context, QuanVillageListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * VideoRecorderActivity
     *
     * @param context
     * @param id
     * @param type
     * @param width
     * @param height
     * @param requestCode
     */
    public static void startVideoRecorder(Context context, long id, int type,
            int width, int height, int requestCode) {
        // The Intent comes from videoRecorderIntent, which toPublishVideo also uses, so both
        // launches carry the same recorder settings.
        startActivityWithSlideAt((Activity) context, videoRecorderIntent(context, id, type, width, height), requestCode);
    }

    /**
     * Builds the recorder Intent around a fixed MediaRecorderConfig. Only the width and height
     * vary per call; full screen is off and every other setting is a constant.
     */
    private static Intent videoRecorderIntent(Context context, long id, int type, int width, int height) {
        // recordTimeMax and recordTimeMin are written as seconds times 1000, giving 15000 and
        // 2000. The frame-rate cap is 20, the bitrate 580000 and captureThumbnailsTime 1. width
        // and height pass straight into smallVideoWidth and smallVideoHeight without checks.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(false)
                .smallVideoWidth(width)
                .smallVideoHeight(height)
                .recordTimeMax(1000 * 15)
                .recordTimeMin(1000 * 2)
                .maxFrameRate(20).videoBitrate(580000).captureThumbnailsTime(1).build();
        Intent intent = new Intent(context, VideoRecorderActivity.class);
        // The config goes under "media_recorder_config_key", with the caller's id and type next to
        // it.
        intent.putExtra("media_recorder_config_key", config);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * AudioActivity
     */
    public static void startAudio(Context context, long id, int type, int requestCode) {
        // Same id/type pair as the recorder launch; toPublishAudio repeats this layout and adds a
        // "fromHome" flag.
        Intent intent = new Intent(context, AudioActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * GroupEditDynamicRecyclerAct
     *
     * @param context
     * @param id
     * @param type
     * @param edtType
     * @param path
     * @param imgPath
     * @param requestCode
     */
    public static void startEditDynamicRecycler(Context context, long id, int type,
            int edtType, String path, String imgPath, int requestCode) {
        // Passes both a path and an imgPath string unchecked; toPublishPost repeats this layout
        // and adds "fromHome".
        Intent intent = new Intent(context, GroupEditDynamicRecyclerAct.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("edtType", edtType);
        intent.putExtra("path", path);
        intent.putExtra("imgPath", imgPath);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * GroupIMChatGroupSettingAct
     */
    public static void startIMChatGroupSetting(Context context, long imOfficeId,
            int imRoomType, long imGroupId, long toAccountId, boolean isIMGroupChat) {
        // Built as an empty Intent followed by setClass, which gives the same explicit target as
        // the two-argument constructor used elsewhere.
        Intent intent = new Intent();
        intent.setClass(context, GroupIMChatGroupSettingAct.class);
        intent.putExtra("officeId", imOfficeId);
        intent.putExtra("roomType", imRoomType);
        // Exactly one target id is attached. When isIMGroupChat is true the intent carries
        // "imGroupId" and no "toAccountId"; when it is false it carries only "toAccountId". The
        // other id argument is ignored, so its value does not matter.
        if (isIMGroupChat) {
            intent.putExtra("imGroupId", imGroupId);
        } else {
            intent.putExtra("toAccountId", toAccountId);
        }
        context.startActivity(intent);
    }

    /**
     * VirtualHomePostDetailAct
     */
    public static void startVirtualHomePostDetail(Context context,
            long Id, int dynamicType, long cloudId, boolean isShowKeyBoard) {
        // cloudId is stored as "roomId", and no homeId is set. This is the only
        // VirtualHomePostDetailAct launch in the class that starts without a request code.
        Intent starter = new Intent(context, VirtualHomePostDetailAct.class);
        starter.putExtra("id", Id);
        starter.putExtra("roomId", cloudId);
        starter.putExtra("dynamicType", dynamicType);
        starter.putExtra("isShowKeyBoard", isShowKeyBoard);
        context.startActivity(starter);
    }

    /**
     * VirtualHomePostDetailAct
     */
    public static void startVirtualHomePostDetailForResult(Context context, long id, long homeId,
            long creatorAid, long fromId, long commentId, int requestCode) {
        // The base result launch for the post detail screen. The seven-argument openPostDetail and
        // startVirtualHomePostDetailFromComment both forward here unchanged.
        Intent intent = new Intent(context, VirtualHomePostDetailAct.class);
        intent.putExtra("id", id);
        intent.putExtra("homeId", homeId);
        intent.putExtra("creatorAid", creatorAid);
        intent.putExtra("fromId", fromId);
        intent.putExtra("commentId", commentId);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * VirtualHomePostDetailAct
     */
    public static void startVirtualHomePostDetailAtComment(Context context, long id, long homeId,
            long creatorAid, long fromId, long commentId, int commentPos, int pos, int appType,
            boolean isPaa, int requestCode) {
        // Adds "commentPos", "pos", "appType" and "isPaa" to the keys of
        // startVirtualHomePostDetailForResult. startVirtualHomePostDetailWithPos and the
        // eleven-argument openPostDetail forward here; openPostDetailWithOptions repeats this
        // layout with "isHomeMember" added.
        Intent intent = new Intent(context, VirtualHomePostDetailAct.class);
        intent.putExtra("id", id);
        intent.putExtra("homeId", homeId);
        intent.putExtra("creatorAid", creatorAid);
        intent.putExtra("fromId", fromId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("commentPos", commentPos);
        intent.putExtra("pos", pos);
        intent.putExtra("appType", appType);
        intent.putExtra("isPaa", isPaa);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * CommentDetailsActivity
     */
    public static void startCommentDetails(Context context, PostComment comment, long homeId,
            long postId, long fromId, long commentId, boolean isDetail,
            VirtualHomeMember member, int appType) {
        // The no-result counterpart of startCommentDetailsForResult: it has no "pos" or "isPaa"
        // extra and starts through context.startActivity.
        Intent intent = new Intent(context, CommentDetailsActivity.class);
        intent.putExtra("comment", comment);
        intent.putExtra("homeId", homeId);
        intent.putExtra("postId", postId);
        intent.putExtra("fromId", fromId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("member", member);
        intent.putExtra("appType", appType);
        intent.putExtra("isDetail", isDetail);
        context.startActivity(intent);
    }

    /**
     * CommentDetailsActivity
     */
    public static void startCommentDetailsForResult(Context context, PostComment comment, long homeId,
            long postId, long fromId, long commentId, boolean isDetail,
            VirtualHomeMember member, int pos, boolean isPaa, int appType, int requestCode) {
        // startCommentDetailsWithPos forwards here unchanged, so both names give the same extras
        // and the same request code.
        Intent intent = new Intent(context, CommentDetailsActivity.class);
        intent.putExtra("comment", comment);
        intent.putExtra("homeId", homeId);
        intent.putExtra("postId", postId);
        intent.putExtra("fromId", fromId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("isDetail", isDetail);
        intent.putExtra("member", member);
        intent.putExtra("pos", pos);
        intent.putExtra("appType", appType);
        intent.putExtra("isPaa", isPaa);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    public static void startAudioPlay(Context context, long id, int type,
            String path, int requestCode) {
        // path is placed as given; nothing here checks that it is non-null or non-empty before the
        // player screen starts.
        Intent intent = new Intent(context, AudioPlayActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * GroupPersonalActivity
     */
    public static void startGroupPersonal(Context context,
            long showAccountId, long roomId) {
        // source is the string "4" here, while startGroupPersonalDefault and openFriendDetail use
        // "2". It is a String extra, not an int, so it must be read back as a string.
        Intent intent = new Intent(context, GroupPersonalActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("showAccountId", showAccountId);
        intent.putExtra("source", "4");
        context.startActivity(intent);
    }

    /**
     * GroupPersonalActivity
     */
    public static void startGroupPersonalDefault(Context context, long showAccountId) {
        // Fixes source to "2" and sets no roomId, unlike startGroupPersonal.
        startGroupPersonalFromSource(context, showAccountId, "2");
    }

    /**
     * GroupPersonalActivity
     */
    public static void startGroupPersonalFromSource(Context context,
            long showAccountId, String personalSource) {
        // personalSource is put as given, so callers choose the source string; the fixed values
        // used in this class are "2" and "4".
        Intent intent = new Intent(context, GroupPersonalActivity.class);
        intent.putExtra("showAccountId", showAccountId);
        intent.putExtra("source", personalSource);
        context.startActivity(intent);
    }

    /**
     * GroupPersonInformation
     */
    public static void startPersonInfoInHome(Context context, long accountId, long homeId, int requestCode) {
        // Same extras as startPersonInfoWithHome, but started for a result through the slide
        // helper, which needs an Activity.
        Intent intent = new Intent(context, GroupPersonInformation.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("homeId", homeId);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * GroupPersonInformation
     */
    public static void startPersonInfoWithHome(Context context, long accountId, long homeId) {
        // startPersonInfoForHome, openProfile and toMemberProfile all forward here.
        Intent intent = new Intent(context, GroupPersonInformation.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("homeId", homeId);
        context.startActivity(intent);
    }

    /**
     * GroupPersonInformation
     */
    public static void startPersonInfoWithContact(Context context, long accountId, CloudContact contact) {
        // startPersonInfoWithContact and startPersonInfoForContact build identical intents, so
        // either name gives the same launch.
        Intent intent = new Intent(context, GroupPersonInformation.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("contact", contact);
        context.startActivity(intent);
    }

    /**
     * GroupPersonInformation
     */
    public static void startPersonInfoForContact(Context context, long accountId, CloudContact contact) {
        Intent intent = new Intent(context, GroupPersonInformation.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("contact", contact);
        context.startActivity(intent);
    }

    /**
     * GroupPersonInfoEdit
     */
    public static void startPersonInfoEdit(Context context, long accountId, CloudContact contact) {
        // Same accountId/contact pair as the contact-based GroupPersonInformation launches, but
        // aimed at GroupPersonInfoEdit.
        Intent intent = new Intent(context, GroupPersonInfoEdit.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("contact", contact);
        context.startActivity(intent);
    }

    /**
     * GroupReportActivity 举报
     */
    public static void startReport(Context context, long targetId, long extendId, int complaintFrom) {
        // Uses the inherited startActivityWithContext, which takes a plain Context, so no Activity
        // cast is made here.
        Intent intent = new Intent(context, GroupReportActivity.class);
        intent.putExtra("complaintFrom", complaintFrom);
        intent.putExtra("targetId", targetId);
        intent.putExtra("extendId", extendId);
        startActivityWithContext(context, intent);
    }

    /**
     * GroupProvokerLogAct
     */
    public static void startProvokerLog(Context context, long groupId, int type) {
        Intent intent = new Intent(context, GroupProvokerLogAct.class);
        // Keys here are upper-case, "ARG_GROUP_ID" and "TYPE", unlike the lower-case "type" used
        // by most other launches.
        intent.putExtra("ARG_GROUP_ID", groupId);
        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    /**
     * GroupReportProofAct
     */
    public static void startReportProof(Context context, long virtualCircleId,
            long massifEscendId, int complaintFrom, int complaintType) {
        // virtualCircleId and massifEscendId are stored under "targetId" and "extendId", the same
        // keys startReport uses, plus "complaintType", which startReport does not set.
        Intent intent = new Intent(context, GroupReportProofAct.class);
        intent.putExtra("complaintFrom", complaintFrom);
        intent.putExtra("complaintType", complaintType);
        intent.putExtra("targetId", virtualCircleId);
        intent.putExtra("extendId", massifEscendId);
        ActivityNavigator.startActivityWithContext(context, intent);
    }

    /**
     * InvitelManagerAct
     */
    public static void startInvitelManager(Context context, long roomId, long homeId, int type, int invitelType) {
        // invitelType is passed as given; startInvitelManagerDefault fixes it to 1.
        Intent intent = new Intent(context, InvitelManagerAct.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("homeId", homeId);
        intent.putExtra("type", type);
        intent.putExtra("invitelType", invitelType);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * InvitelManagerAct, invitelType 1
     */
    public static void startInvitelManagerDefault(Context context, long roomId, long homeId, int type) {
        startInvitelManager(context, roomId, homeId, type, 1);
    }

    /**
     * EditManagerAct
     */
    public static void startEditManager(Context context, long id, VirtualHomeMember homeMember, int requestCode) {
        // homeMember is attached as a single VirtualHomeMember extra beside the id, and the result
        // comes back under the caller's requestCode.
        Intent intent = new Intent(context, EditManagerAct.class);
        intent.putExtra("id", id);
        intent.putExtra("homeMember", homeMember);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * FollowPersonActivity
     */
    public static void startFollowPerson(Context context, long id, String atIds, int requestCode) {
        // atIds is a single string, as is the "atIds" extra of startSearchPeople; its format is
        // not checked here.
        Intent intent = new Intent(context, FollowPersonActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("atIds", atIds);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * GroupCommentListAct
     */
    public static void startGroupCommentList(Context context, long roomId, String roomName,
            String roomLogo, double roomScore) {
        // The room's name, logo and score travel with its id, so all four values come from the
        // caller rather than a lookup.
        Intent intent = new Intent(context, GroupCommentListAct.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomLogo", roomLogo);
        intent.putExtra("roomScore", roomScore);
        context.startActivity(intent);
    }

    /**
     * FindHobbiesAct
     */
    public static void startFindHobbies(Context context, GroupType groupType) {
        // groupType is the only extra, attached as an object under "groupType".
        Intent intent = new Intent(context, FindHobbiesAct.class);
        intent.putExtra("groupType", groupType);
        context.startActivity(intent);
    }

    /**
     * Puts the layout_topbar_logo view in the center of the topbar; tapping its image opens GroupMyAct.
     */
    public static void setTopbarLogo(final Context context, Topbar topbar) {
        // Does nothing when either argument is null, so a caller can invoke it safely before the
        // topbar exists.
        if (context != null && topbar != null) {
            // Container 1 of the Topbar is cleared first, so a second call replaces the logo
            // instead of stacking another one.
            ViewGroup group = topbar.getContainer(1);
            group.removeAllViews();
            // Inflated with a null root, so the view has no layout params until it is added. The
            // cast to RelativeLayout requires the layout's root to be one.
            View view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_topbar_logo, null);
            group.addView(view);
            // Must follow addView: with a null inflate root, getLayoutParams returns null until
            // the parent assigns default params on add. Those are cast to
            // RelativeLayout.LayoutParams, which holds only when container 1 is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(layoutParams);
            CircularImage image = (CircularImage) view.findViewById(R.id.iv_head);
            // The image source is the logo held by BaseApplication, loaded through ImageLoader.
            ImageLoader.getInstance().loadImage(context, image, BaseApplication.getInstance().getLogo());
            // The listener keeps a reference to context, and startGroupMy casts it to Activity, so
            // a tap fails if a non-Activity Context was passed in.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startGroupMy(context);
                }
            });
        }
    }

    /**
     * GroupMyAct
     */
    public static void startGroupMy(Context context) {
        // Reached directly and from the topbar logo tap set up by setTopbarLogo; the cast requires
        // an Activity in both cases.
        Intent intent = new Intent(context, GroupMyAct.class);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * GroupMyMsgAct
     */
    public static void startGroupMyMsg(Context context) {
        // This launch and the extra-less ones for GroupSetting, CardDetailActivity,
        // GroupContactsAct and GroupPrestigeAct use context.startActivity, so no Activity cast is
        // needed.
        context.startActivity(new Intent(context, GroupMyMsgAct.class));
    }

    /**
     * GroupSetting
     */
    public static void startGroupSetting(Context context) {
        context.startActivity(new Intent(context, GroupSetting.class));
    }

    /**
     * DownLoaderManagerActivity
     */
    public static void startDownloadManager(Context context) {
        // Unlike the neighbouring extra-less launches, this one goes through
        // startActivityWithSlide and so needs an Activity.
        Intent intent = new Intent(context, DownLoaderManagerActivity.class);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * CardDetailActivity
     */
    public static void startCardDetail(Context context) {
        context.startActivity(new Intent(context, CardDetailActivity.class));
    }

    /**
     * GroupContactsAct
     */
    public static void startGroupContacts(Context context) {
        context.startActivity(new Intent(context, GroupContactsAct.class));
    }

    /**
     * GroupPrestigeAct
     */
    public static void startGroupPrestige(Context context) {
        context.startActivity(new Intent(context, GroupPrestigeAct.class));
    }

    /**
     * GroupBindListAct
     */
    public static void startGroupBindList(Context context, List<GroupBindInfo> groupBindInfos) {
        Intent intent = new Intent(context, GroupBindListAct.class);
        // The list is cast to Serializable, so a non-Serializable List implementation throws
        // ClassCastException. The launch then goes through startActivityWithContext with no
        // Activity cast.
        intent.putExtra("groupBindInfos", (Serializable)groupBindInfos);
        startActivityWithContext(context, intent);
    }

    /**
     * SearchPeopleActivity
     */
    public static void startSearchPeople(Context context, String key, String atIds, int requestCode) {
        Intent intent = new Intent(context, SearchPeopleActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("atIds", atIds);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * GroupFriendSetting
     */
    public static void startFriendSetting(Context context, long accountId, CloudContact contact) {
        // Same accountId/contact pair as the GroupPersonInformation contact launches, aimed at
        // GroupFriendSetting.
        Intent intent = new Intent(context, GroupFriendSetting.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("contact", contact);
        context.startActivity(intent);
    }

    /**
     * GroupFriendTransmitToOtherChatGroup
     */
    public static void startFriendTransmit(Context context, boolean isShare, int requestCode) {
        // isShare comes from the caller here; startFriendShare always sets it to true and adds the
        // share card fields.
        Intent intent = new Intent(context, GroupFriendTransmitToOtherChatGroup.class);
        intent.putExtra("isShare", isShare);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * IMGroupSettingAct
     */
    public static void startIMGroupSetting(Context context, long officeId, int roomType) {
        Intent intent = new Intent(context, IMGroupSettingAct.class);
        // officeId is stored under "imGroupId", the key startIMChatGroupSetting uses for its group
        // id, while startIMChatGroupSetting stores its own office id under "officeId".
        intent.putExtra("imGroupId", officeId);
        intent.putExtra("roomType", roomType);
        startActivityWithContext(context, intent);
    }

    /**
     * GroupVillageInviteAct
     */
    public static void startVillageInvite(Context context, ArrayList<CloudContact> list, int requestCode) {
        Intent intent = new Intent(context, GroupVillageInviteAct.class);
        // The contacts go in as an ArrayList<CloudContact> extra, and the choice comes back under
        // the caller's requestCode.
        intent.putExtra("list", list);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * TouchGalleryActivity
     */
    public static void startTouchGallery(Context context, List<MediaResource> mediaList,
            int clickIndex, int type) {
        Intent intent = new Intent(context, TouchGalleryActivity.class);
        Bundle bundle = new Bundle();
        // Copies mediaList into a new ArrayList before putting it, so any List implementation
        // works, but a null list throws NullPointerException in the ArrayList constructor. Later
        // additions to or removals from the caller's list do not reach the bundle.
        bundle.putSerializable("mediaList", new ArrayList<MediaResource>(mediaList));
        bundle.putInt("clickIndex", clickIndex);
        bundle.putInt("type", type);
        // The Bundle is merged into the intent with putExtras, the same as putting each value on
        // the Intent directly.
        intent.putExtras(bundle);
        startActivityWithContext(context, intent);
    }

    /**
     * GroupStartVoteAct
     */
    public static void startGroupVote(Context context, long cloudId) {
        Intent intent = new Intent(context, GroupStartVoteAct.class);
        // cloudId is stored as "roomId", as in startVoteDetail, which adds "votedId" beside it.
        intent.putExtra("roomId", cloudId);
        context.startActivity(intent);
    }

    /**
     * GroupVoteDetailAct
     */
    public static void startVoteDetail(Context context, long cloudId, long votedId) {
        Intent intent = new Intent(context, GroupVoteDetailAct.class);
        intent.putExtra("roomId", cloudId);
        intent.putExtra("votedId", votedId);
        context.startActivity(intent);
    }

    /**
     * GroupPersonalDynamicAct
     */
    public static void startPersonalDynamic(Context context, long id) {
        Intent intent = new Intent(context, GroupPersonalDynamicAct.class);
        // id goes under "showAccountId", the same key used by startPersonalReputation and the
        // GroupPersonalActivity launches.
        intent.putExtra("showAccountId", id);
        context.startActivity(intent);
    }

    /**
     * GroupPersonalMoreAct
     */
    public static void startGroupPersonalMore(Context context, CloudContact contact) {
        Intent intent = new Intent(context, GroupPersonalMoreAct.class);
        // The contact travels under "showContact", not "contact" as in the GroupPersonInformation
        // launches.
        intent.putExtra("showContact", contact);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * GroupPersonalReputationAct
     */
    public static void startPersonalReputation(Context context, long id) {
        Intent intent = new Intent(context, GroupPersonalReputationAct.class);
        intent.putExtra("showAccountId", id);
        context.startActivity(intent);
    }

    /**
     * GroupAppraiseDetailAct
     */
    public static void startAppraiseDetail(Context context, long roomId, long showAccountId, RoomReputation reputation) {
        // reputation is a RoomReputation object extra next to both ids, so the detail screen gets
        // the data without a fresh query from this side.
        Intent intent = new Intent(context, GroupAppraiseDetailAct.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("showAccountId", showAccountId);
        intent.putExtra("reputation", reputation);
        context.startActivity(intent);
    }

    /**
     * SearchLocationAct
     */
    public static void startLocationSearch(Context context, int requestCode) {
        // Starts SearchLocationAct with no coordinates or search name, unlike startSearchLocation,
        // and always takes the result path.
        Intent intent = new Intent(context, SearchLocationAct.class);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * SearchAddressListAct
     */
    public static void startAddressSearch(Context context, int requestCode) {
        Intent intent = new Intent(context, SearchAddressListAct.class);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * SetTopicAct
     */
    public static void startSetTopicByTime(Context context, long homeId, String time,
            String hotChatAllTimeStr, String hotChatNotSetTimeStr) {
        // KEY_TYPE 0 with a time string. The ForResult variant below is identical except that it
        // starts through startActivityWithSlideAt with a request code.
        Intent intent = new Intent(context, SetTopicAct.class);
        intent.putExtra("KEY_HOME_ID", homeId);
        intent.putExtra("KEY_TYPE", 0);
        intent.putExtra("KEY_TIME_STR", time);
        intent.putExtra("KEY_HOT_CHAT_ALL_TIME_STR", hotChatAllTimeStr);
        intent.putExtra("KEY_HOT_CHAT_NOT_SET_TIME_STR", hotChatNotSetTimeStr);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * SetTopicAct
     */
    public static void startSetTopicByTimeForResult(Context context, long homeId, String time,
            String hotChatAllTimeStr, String hotChatNotSetTimeStr, int requestCode) {
        Intent intent = new Intent(context, SetTopicAct.class);
        intent.putExtra("KEY_HOME_ID", homeId);
        intent.putExtra("KEY_TYPE", 0);
        intent.putExtra("KEY_TIME_STR", time);
        intent.putExtra("KEY_HOT_CHAT_ALL_TIME_STR", hotChatAllTimeStr);
        intent.putExtra("KEY_HOT_CHAT_NOT_SET_TIME_STR", hotChatNotSetTimeStr);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * 编辑群动态界面
     *
     * @param id
     * @param content
     * @param mediaList
     * @param type
     * @param isEdit
     */
    public static void startEditDynamicDrag(Context context,
            long id, String content, List<MediaResource> mediaList, int type, boolean isEdit) {
        // mediaList is cast to ArrayList, so the caller must pass an ArrayList or null; any other
        // List type throws ClassCastException. The list is put as is, whereas startTouchGallery
        // copies its list first.
        Intent intent = new Intent(context, GroupEditDynamicDragAct.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        bundle.putString("content", content);
        bundle.putSerializable("mediaList", (ArrayList<MediaResource>)mediaList);
        bundle.putInt("type", type);
        bundle.putBoolean("isEdit", isEdit);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * GroupEditDynamicDragAct
     */
    public static void startEditDynamicDragOfType(Context context, long id, int type) {
        // Starts the same screen as startEditDynamicDrag with only "id" and "type", and no
        // content, media or isEdit flag; startEditDynamicDragByType forwards here.
        Intent intent = new Intent(context, GroupEditDynamicDragAct.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * VideoListActivity
     */
    public static void startVideoList(Context context, int requestCode) {
        // No extras; the result returns under the caller's requestCode.
        Intent intent = new Intent(context, VideoListActivity.class);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * MediaPlayerActivity
     *
     * @param context
     * @param url
     * @param imgUrl  视频封面
     * @param title   播放视频标题
     */
    public static void startMediaPlayer(Context context, String url, String imgUrl, String title) {
        // The cover URL is stored as "img_url", with an underscore, unlike the camel-case "imgUrl"
        // key used by startFriendShare.
        Intent intent = new Intent(context, MediaPlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("img_url", imgUrl);
        intent.putExtra("title", title);
        startActivityWithSlide((Activity) context, intent);
    }

    /**
     * Starts the given intent from an activity.
     */
    public static void startActivity(Activity activity, Intent intent) {
        // The only generic helper that bypasses the inherited slide helpers and calls
        // Activity.startActivity itself.
        activity.startActivity(intent);
    }

    /**
     * gotoActivity, startIntent and startActivityWithIntent are three names for the same call to
     * startActivityWithSlide.
     */
    public static void gotoActivity(Activity activity, Intent intent) {
        startActivityWithSlide(activity, intent);
    }

    public static void startIntent(Activity activity, Intent intent) {
        startActivityWithSlide(activity, intent);
    }

    public static void startActivityWithIntent(Activity activity, Intent intent) {
        startActivityWithSlide(activity, intent);
    }

    /**
     * startForResult, startActivityForResult and startIntentForResult all end in
     * startActivityWithSlideAt; the last two take a Context and cast it to Activity.
     */
    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        startActivityWithSlideAt(activity, intent, requestCode);
    }

    /**
     * Forwards to setTopbarLogo, so its null checks and its RelativeLayout requirement on
     * container 1 apply here too.
     */
    public static void setupTopbarLogo(Activity activity, Topbar topbar) {
        setTopbarLogo(activity, topbar);
    }

    /**
     * EditActivity
     */
    public static void startEditForResult(Activity activity, int requestCode, int mode, int countLimit,
            String hint, String title, String def) {
        // Passes its arguments in the same order to the inherited startEditActivity; toInputText
        // builds the edit intent itself instead.
        startEditActivity(activity, requestCode, mode, countLimit, hint, title, def);
    }

    /**
     * VillageHomeActivity
     */
    public static void openVillageHome(Context context, long homeId) {
        // openVillageHome and startNoopHome both end in startVillageHomeById with no showPage and
        // no request code.
        startVillageHomeById(context, homeId);
    }

    /**
     * VillageHomeActivity
     */
    public static void startNoopHome(Activity activity, VirtualHomeInfo homeInfo) {
        // homeInfo must be non-null, since getId() is called on it before any launch.
        startVillageHomeById(activity, homeInfo.getId());
    }

    /**
     * TopicForecastAct
     */
    public static void startTopicForecastDefault(Activity activity, long homeId) {
        // Ends in startTopicForecastForHome with requestCode -1, by way of startTopicForecastById.
        startTopicForecastById(activity, homeId);
    }

    /**
     * GroupPersonalActivity of a member of a group; lianyiGroupId is the linked group, 0 for none.
     */
    public static void startNoopTarget(Activity activity, long groupId, long showAccountId, long lianyiGroupId) {
        // Same extras as startGroupPersonal, including source "4", plus "lianyiGroupId".
        Intent intent = new Intent(activity, GroupPersonalActivity.class);
        intent.putExtra("roomId", groupId);
        intent.putExtra("showAccountId", showAccountId);
        intent.putExtra("lianyiGroupId", lianyiGroupId);
        intent.putExtra("source", "4");
        activity.startActivity(intent);
    }

    /**
     * GroupPersonalActivity
     */
    public static void openUserHome(Context context, long showAccountId) {
        // The two openUserHome overloads differ by parameters. The two-argument form uses source
        // "2" and no roomId; the three-argument form passes homeId as roomId with source "4".
        startGroupPersonalDefault(context, showAccountId);
    }

    /**
     * GroupPersonalActivity
     */
    public static void openUserHome(Activity activity, long showAccountId, long homeId) {
        startGroupPersonal(activity, showAccountId, homeId);
    }

    /**
     * GroupPersonalActivity
     */
    public static void openFriendDetail(Context context, long showAccountId, String logo, String name) {
        // Also uses source "2", like startGroupPersonalDefault, and adds the logo and name strings
        // so they travel with the id.
        Intent intent = new Intent(context, GroupPersonalActivity.class);
        intent.putExtra("showAccountId", showAccountId);
        intent.putExtra("logo", logo);
        intent.putExtra("name", name);
        intent.putExtra("source", "2");
        context.startActivity(intent);
    }

    /**
     * GroupPersonInformation
     */
    public static void openMemberInfo(Activity activity, long accountId, long homeId, int type) {
        // The only GroupPersonInformation launch that sets homeId and type together.
        Intent intent = new Intent(activity, GroupPersonInformation.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("homeId", homeId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * GroupPersonInformation
     */
    public static void startPersonInfoForHome(Context context, long accountId, long homeId) {
        // startPersonInfoForHome, openProfile and toMemberProfile all forward to
        // startPersonInfoWithHome, so all three build the same intent.
        startPersonInfoWithHome(context, accountId, homeId);
    }

    /**
     * MediaPlayerActivity
     */
    public static void openVideo(Context context, String url, String imgUrl, String title) {
        // openVideo and openVideoPlayer both forward unchanged to startMediaPlayer, which casts to
        // Activity for its slide launch.
        startMediaPlayer(context, url, imgUrl, title);
    }

    /**
     * MediaPlayerActivity
     */
    public static void openVideoPlayer(Context context, String url, String imgUrl, String title) {
        startMediaPlayer(context, url, imgUrl, title);
    }

    /**
     * GroupEditDynamicDragAct
     */
    public static void startEditDynamicDragByType(Context context, long id, int type) {
        startEditDynamicDragOfType(context, id, type);
    }

    /**
     * MapViewAct showing one location
     */
    public static void startLocationView(Activity activity, int type, double lat, double lng,
            String address, boolean isSelect) {
        // Sets "key_intent_has_init_data" to true on every call, alongside the coordinates and
        // address; type and isSelect go under plain keys.
        Intent intent = new Intent(activity, MapViewAct.class);
        intent.putExtra("key_intent_has_init_data", true);
        intent.putExtra("key_intent_lat", lat);
        intent.putExtra("key_intent_lng", lng);
        intent.putExtra("key_intent_address", address);
        intent.putExtra("type", type);
        intent.putExtra("isSelect", isSelect);
        startActivityWithSlide(activity, intent);
    }

    /**
     * VirtualHomePostDetailAct
     */
    public static void openPostDetail(Context context, long id, long homeId, long creatorAid,
            long fromId, long commentId, int requestCode) {
        // The seven-argument overload of openPostDetail; Java picks among the three openPostDetail
        // overloads by argument count (7, 11 or 12).
        startVirtualHomePostDetailForResult(context, id, homeId, creatorAid, fromId, commentId, requestCode);
    }

    /**
     * VirtualHomePostDetailAct
     */
    public static void startVirtualHomePostDetailFromComment(Context context, long id, long homeId,
            long creatorAid, long fromId, long commentId, int requestCode) {
        startVirtualHomePostDetailForResult(context, id, homeId, creatorAid, fromId, commentId, requestCode);
    }

    /**
     * VirtualHomePostDetailAct
     */
    public static void startVirtualHomePostDetailWithPos(Context context, long id, long homeId,
            long creatorAid, long fromId, long commentId, int commentPos, int pos, int appType,
            boolean isPaa, int requestCode) {
        // Forwards unchanged, so it is interchangeable with the eleven-argument openPostDetail.
        startVirtualHomePostDetailAtComment(context, id, homeId, creatorAid, fromId, commentId,
                commentPos, pos, appType, isPaa, requestCode);
    }

    /**
     * VirtualHomePostDetailAct
     */
    public static void openPostDetailWithOptions(Context context, long id, long homeId,
            long creatorAid, long fromId, long commentId, int commentPos, int pos, int appType,
            boolean isPaa, boolean isHomeMember, int requestCode) {
        // The only post-detail launch that sets "isHomeMember"; toPostDetail and the
        // twelve-argument openPostDetail forward here.
        Intent intent = new Intent(context, VirtualHomePostDetailAct.class);
        intent.putExtra("id", id);
        intent.putExtra("homeId", homeId);
        intent.putExtra("creatorAid", creatorAid);
        intent.putExtra("fromId", fromId);
        intent.putExtra("commentId", commentId);
        intent.putExtra("commentPos", commentPos);
        intent.putExtra("pos", pos);
        intent.putExtra("appType", appType);
        intent.putExtra("isPaa", isPaa);
        intent.putExtra("isHomeMember", isHomeMember);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * BestImPostDetailsActivity
     */
    public static void openBestPostDetail(Context context, long id, long homeId, int commentPos,
            long creatorAid, int pos) {
        // BestImPostDetailsActivity gets id, homeId, the two positions and creatorAid, but no
        // fromId or commentId, and starts without a request code.
        Intent intent = new Intent(context, BestImPostDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("homeId", homeId);
        intent.putExtra("commentPos", commentPos);
        intent.putExtra("creatorAid", creatorAid);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }

    /**
     * PostPraiseActivity for one post
     */
    public static void openPraiseList(Activity activity, long homeId, String homeName, int homeType,
            long postId, long creatorAid, boolean isPaa) {
        // member is always an empty ArrayList here, so the "member" key is present but holds no
        // members. "postId" is set, which startPostPraise never sets.
        Intent intent = new Intent(activity, PostPraiseActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("homeName", homeName);
        intent.putExtra("homeType", homeType);
        intent.putExtra("member", new ArrayList<VirtualHomeMember>());
        intent.putExtra("postId", postId);
        intent.putExtra("creatorAid", creatorAid);
        intent.putExtra("isPaa", isPaa);
        activity.startActivity(intent);
    }

    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    public static void startIntentForResult(Context context, Intent intent, int requestCode) {
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * QuanVillageListActivity: the halls of a home; type is the default hall's start state
     */
    public static void noopWithType(Context context, long homeId, int type) {
        // Uses request code 0 with startQuanVillageList.
        startQuanVillageList(context, homeId, type, 0);
    }

    /**
     * GroupPersonInformation
     */
    public static void openProfile(Context context, long accountId, long homeId) {
        startPersonInfoWithHome(context, accountId, homeId);
    }

    /**
     * GroupPersonInformation
     */
    public static void toMemberProfile(Activity activity, long accountId, long homeId) {
        startPersonInfoWithHome(activity, accountId, homeId);
    }

    /**
     * GroupPersonalMoreAct
     */
    public static void startPersonalMore(Context context, CloudContact contact) {
        startGroupPersonalMore(context, contact);
    }

    /**
     * QuanLinkApplyAct: type 1 applies for an upper link, 2 invites lower links; map holds the
     * link state of each home
     */
    public static void openQuanLinkHomeList(Context context, long homeId, HashMap<Long, Integer> map, int type) {
        // map is a HashMap<Long, Integer> put as a Serializable extra, and startLinkApply forwards
        // here unchanged. The launch goes through context.startActivity, so no request code is
        // attached.
        Intent intent = new Intent(context, QuanLinkApplyAct.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("map", map);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * QuanLinkApplyAct
     */
    public static void startLinkApply(Activity activity, long homeId, HashMap<Long, Integer> map, int type) {
        openQuanLinkHomeList(activity, homeId, map, type);
    }


    /**
     * CommentDetailsActivity
     */
    public static void startCommentDetailsWithPos(Context context, PostComment comment, long homeId,
            long postId, long fromId, long commentId, boolean isDetail,
            VirtualHomeMember member, int pos, boolean isPaa, int appType, int requestCode) {
        startCommentDetailsForResult(context, comment, homeId, postId, fromId, commentId, isDetail,
                member, pos, isPaa, appType, requestCode);
    }

    /**
     * VirtualHomePostDetailAct
     */
    public static void toPostDetail(Activity activity, long id, long homeId,
            long creatorAid, long fromId, long commentId, int commentPos, int pos, int appType,
            boolean isPaa, boolean isHomeMember, int requestCode) {
        openPostDetailWithOptions(activity, id, homeId, creatorAid, fromId, commentId, commentPos, pos,
                appType, isPaa, isHomeMember, requestCode);
    }

    /**
     * GroupEditDynamicRecyclerAct
     */
    public static void toPublishPost(Activity activity, long id, int type, int edtType, String path,
            String imgPath, boolean fromHome, int requestCode) {
        // Same extras as startEditDynamicRecycler plus "fromHome"; it takes an Activity, so no
        // cast is needed.
        Intent intent = new Intent(activity, GroupEditDynamicRecyclerAct.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("edtType", edtType);
        intent.putExtra("path", path);
        intent.putExtra("imgPath", imgPath);
        intent.putExtra("fromHome", fromHome);
        startActivityWithSlideAt(activity, intent, requestCode);
    }

    /**
     * AudioActivity
     */
    public static void toPublishAudio(Activity activity, long id, int type, boolean fromHome, int requestCode) {
        // Same layout as startAudio plus "fromHome", started on the Activity without a cast.
        Intent intent = new Intent(activity, AudioActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("fromHome", fromHome);
        startActivityWithSlideAt(activity, intent, requestCode);
    }

    /**
     * VideoRecorderActivity
     */
    public static void toPublishVideo(Activity activity, long id, int type, int width, int height,
            boolean fromHome, int requestCode) {
        // Reuses videoRecorderIntent so the recorder config matches startVideoRecorder, then adds
        // "fromHome" before starting.
        Intent intent = videoRecorderIntent(activity, id, type, width, height);
        intent.putExtra("fromHome", fromHome);
        startActivityWithSlideAt(activity, intent, requestCode);
    }

    /**
     * GroupFriendTransmitToOtherChatGroup choosing where to share a text/link card
     */
    public static void startFriendShare(Context context, int requestCode, int shareType, int maxCount,
            String title, String url, String content, String desc, String imgUrl) {
        // isShare is forced to true. shareType and maxCount sit next to the card fields title,
        // url, content, desc and imgUrl, none of which are checked for null or empty.
        Intent intent = new Intent(context, GroupFriendTransmitToOtherChatGroup.class);
        intent.putExtra("isShare", true);
        intent.putExtra("shareType", shareType);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("content", content);
        intent.putExtra("desc", desc);
        intent.putExtra("imgUrl", imgUrl);
        startActivityWithSlideAt((Activity) context, intent, requestCode);
    }

    /**
     * VirtualHomePostDetailAct
     */
    public static void openPostDetail(Context context, long id, long homeId,
            long creatorAid, long fromId, long commentId, int commentPos, int pos, int appType,
            boolean isPaa, boolean isHomeMember, int requestCode) {
        openPostDetailWithOptions(context, id, homeId, creatorAid, fromId, commentId, commentPos, pos,
                appType, isPaa, isHomeMember, requestCode);
    }

    /**
     * VirtualHomePostDetailAct
     */
    public static void openPostDetail(Context context, long id, long homeId,
            long creatorAid, long fromId, long commentId, int commentPos, int pos, int appType,
            boolean isPaa, int requestCode) {
        startVirtualHomePostDetailAtComment(context, id, homeId, creatorAid, fromId, commentId,
                commentPos, pos, appType, isPaa, requestCode);
    }

    /**
     * EditActivity; showType is the edit page's display type
     */
    public static void toInputText(Context context, int requestCode, int mode, int countLimit, String hint,
            String title, String def, String secondHint, String right, int showType) {
        // The Intent is created with no component; it only collects extras before
        // startEditActivityForResult receives it.
        Intent intent = new Intent();
        intent.putExtra("default_value", def);
        intent.putExtra("title", title);
        // A null or empty hint or secondHint leaves its key out entirely rather than storing an
        // empty string. The other values, including def and right, are always put, even when null.
        if (!TextUtils.isEmpty(hint)) {
            intent.putExtra(EditActivity.EXTRA_VALUE_KEY, hint);
        }
        if (!TextUtils.isEmpty(secondHint)) {
            intent.putExtra(EditActivity.SECOND_EXTRA_VALUE_KEY, secondHint);
        }
        intent.putExtra("right_text", right);
        intent.putExtra("mode", mode);
        intent.putExtra("count_limit", countLimit);
        intent.putExtra("showtype", showType);
        // Unlike startEditForResult, which passes arguments to startEditActivity, this path sets
        // the extras itself and also carries right_text, the second hint and showtype.
        startEditActivityForResult(context, intent, requestCode);
    }
}
