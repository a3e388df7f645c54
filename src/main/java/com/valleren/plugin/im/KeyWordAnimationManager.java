/*
 * Detects fixed trigger phrases in message text and remembers, per chat, which animation drawables
 * they have triggered. The map is keyed "fellowshipId_imGroupId" and stored per account.
 * getInstance switches or clears the account's map and is the only way to reach the private
 * instance, so it always runs before recordKeyWords. When a message adds a new drawable for a
 * chat, recordKeyWords posts an Intent on the default EventBus and saves a snapshot of the map on
 * a background task.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.content.Intent;

import com.valleren.core.task.TaskDispatcher;
import com.valleren.plugin.AppResources;
import com.valleren.util.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class KeyWordAnimationManager {

    private static KeyWordAnimationManager INSTANCE = new KeyWordAnimationManager();

    /**
     * The phrase table is fixed at construction. Several phrases share one drawable, so a chat's
     * list holds drawables, not phrases, and holds each drawable once.
     */
    private final HashMap<String, Integer> keyWordPicMap = new HashMap<String, Integer>();
    private static HashMap<String, ArrayList<Integer>> keyWordMap;

    private static long currentAccountId;

    private KeyWordAnimationManager() {
        keyWordPicMap.put("生日快乐", AppResources.drawable.key_word_pic_gift);
        keyWordPicMap.put("恭喜发财", AppResources.drawable.key_word_pic_money);

        keyWordPicMap.put("我想你了", AppResources.drawable.key_word_pic_2_hearts);
        keyWordPicMap.put("想你了", AppResources.drawable.key_word_pic_2_hearts);
        keyWordPicMap.put("i miss you", AppResources.drawable.key_word_pic_2_hearts);
        keyWordPicMap.put("i miss u", AppResources.drawable.key_word_pic_2_hearts);
        keyWordPicMap.put("miss you", AppResources.drawable.key_word_pic_2_hearts);
        keyWordPicMap.put("miss u", AppResources.drawable.key_word_pic_2_hearts);

        keyWordPicMap.put("我爱你", AppResources.drawable.key_word_pic_big_heart);

        keyWordPicMap.put("么么哒", AppResources.drawable.key_word_pic_kiss);

        keyWordPicMap.put("嫁给我", AppResources.drawable.key_word_pic_ring);

        keyWordPicMap.put("年年有余", AppResources.drawable.key_word_pic_cash);

        keyWordPicMap.put("花开富贵", AppResources.drawable.key_word_pic_flower);
        
        keyWordPicMap.put("药不能停", AppResources.drawable.key_word_pic_pill);

        // Matching is by substring, so a message containing "恭喜发财" also contains "恭喜" and adds
        // both the money and the congratulation drawables.
        keyWordPicMap.put("恭喜", AppResources.drawable.key_word_pic_congratulation);
    }

    /**
     * A userId of 0 resets the map to empty and currentAccountId to 0. A new userId
     * loads that account's stored map, or starts empty if none is read.
     */
    public static KeyWordAnimationManager getInstance(Context context, long userId) {
        // 此处传入0，表示清空当前关键词
        if (userId == 0) {
            currentAccountId = 0;
            keyWordMap = new HashMap<String, ArrayList<Integer>>();
        } else if (currentAccountId != userId) {
            currentAccountId = userId;
            HashMap<String, ArrayList<Integer>> temp = (HashMap<String, ArrayList<Integer>>) StorageUtils
                    .readObject(StorageUtils.getAccountDir(context, userId) + "keyWordAnimationManager1");
            if (temp != null) {
                keyWordMap = temp;
            } else {
                keyWordMap = new HashMap<String, ArrayList<Integer>>();
            }
        } else if (keyWordMap == null) {
            // Every branch leaves keyWordMap non-null, so recordKeyWords can dereference it after
            // any getInstance call.
            keyWordMap = new HashMap<String, ArrayList<Integer>>();
        }
        return INSTANCE;
    }

    private static void saveKeyWords(final Context context) {
        final long accountId = currentAccountId;
        // A copy taken now, so the background save does not iterate the live map while it
        // changes, nor write another account's map after a switch.
        final HashMap<String, ArrayList<Integer>> keyWords = copyKeyWordMap();
        Runnable saveTask = new Runnable() {

            @Override
            public void run() {
                StorageUtils.saveObject(context, "keyWordAnimationManager1", accountId, keyWords);
            }
        };
        // The save runs through TaskDispatcher, so recordKeyWords returns before the file is
        // written.
        TaskDispatcher.getInstance().execute(103, saveTask);
    }

    private static synchronized HashMap<String, ArrayList<Integer>> getKeyWordMap() {
        return keyWordMap;
    }

    private static synchronized HashMap<String, ArrayList<Integer>> copyKeyWordMap() {
        return (HashMap<String, ArrayList<Integer>>) getKeyWordMap().clone();
    }

    public void recordKeyWords(Context context, long fellowshipId, long imGroupId, String content) {
        // An existing list is modified in place, so the map already sees its additions before the
        // put below.
        ArrayList<Integer> list = getKeyWordMap().get(fellowshipId + "_" + imGroupId);
        if (list == null) {
            list = new ArrayList<Integer>();
        }

        boolean needUpdate = false;
        for (Iterator<String> iterator = keyWordPicMap.keySet().iterator(); iterator.hasNext();) {
            String keyWord = iterator.next();
            // A drawable already in the list is skipped, so repeating a phrase in later messages
            // changes nothing and triggers no event or save.
            if (content.contains(keyWord) && !list.contains(keyWordPicMap.get(keyWord))) {
                list.add(keyWordPicMap.get(keyWord));
                needUpdate = true;
            }
        }
        if (needUpdate) {
            getKeyWordMap().put(fellowshipId + "_" + imGroupId, list);
            Intent bIntent = new Intent("com.valleren.lx.help.group.ACTION_RECEIVE_KEY_WORD_ANIMATION");
            // Posted only when at least one new drawable was added. The Intent is not sent as an
            // Android broadcast; it reaches EventBus subscribers that take an Intent.
            EventBus.getDefault().post(bIntent);

            saveKeyWords(context);
        }
    }
}
