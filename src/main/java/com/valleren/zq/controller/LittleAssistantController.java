package com.valleren.zq.controller;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.valleren.core.model.CloudContact;
import com.valleren.core.task.TaskDispatcher;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.StorageUtils;
import com.valleren.zq.model.VirtualHomeInfo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 小助手：头衔申请等通知，按账号缓存到存储中；state 0 未处理，其他为处理结果
 */
public class LittleAssistantController {

    private static LittleAssistantController instance = new LittleAssistantController();
    private static ArrayList<LittleAssistantNode> nodes;
    private static long accountId;

    private LittleAssistantController() {
    }

    public static synchronized LittleAssistantController getInstance(long aid) {
        if (aid == 0) {
            accountId = 0;
            nodes = new ArrayList<LittleAssistantNode>();
        } else if (accountId != aid || nodes == null) {
            accountId = aid;
            Object object = StorageUtils.readObject(StorageUtils.getUserCacheKey(BaseApplication.getInstance(), accountId) + "LittleAssistantController_" + 1);
            if (object != null) {
                nodes = (ArrayList<LittleAssistantNode>) object;
            } else {
                nodes = new ArrayList<LittleAssistantNode>();
            }
        }
        return instance;
    }

    private static void saveNodes(final Context context) {
        final long accountId = LittleAssistantController.accountId;
        final ArrayList<LittleAssistantNode> copy = new ArrayList<LittleAssistantNode>(nodes);
        TaskDispatcher.getInstance().dispatch(108, new Runnable() {
            @Override
            public void run() {
                StorageUtils.writeObject(context, "LittleAssistantController_" + 1, accountId, copy);
            }
        });
    }

    /**
     * 推送来的小助手消息
     */
    public void addNode(JSONObject json) {
        LittleAssistantNode node = new LittleAssistantNode();
        node.parseData(json);
        nodes.add(0, node);
        saveNodes(BaseApplication.getInstance());
    }

    public LittleAssistantNode findNode(long id) {
        for (LittleAssistantNode node : nodes) {
            if (node.id == id) {
                return node;
            }
        }
        return null;
    }

    public void updateState(long id, int state) {
        LittleAssistantNode node = findNode(id);
        if (node != null) {
            node.state = state;
            saveNodes(BaseApplication.getInstance());
        }
    }

    public static class LittleAssistantNode implements Serializable {

        long id;
        int type;
        int state;
        String content;
        String specialTitle;
        String specialDesc;
        int titleInt;
        VirtualHomeInfo homeInfo;
        CloudContact person;

        void parseData(JSONObject json) {
            id = json.optLong("id");
            type = json.optInt("type");
            content = json.optString("content");
            JSONObject ext = json.optJSONObject("extJson");
            if (ext == null) {
                ext = new JSONObject();
            }
            state = ext.optInt("state");
            specialTitle = ext.optString("specialTitle");
            specialDesc = ext.optString("specialDesc");
            titleInt = ext.optInt("title");
            if (ext.optJSONObject("home") != null) {
                homeInfo = new VirtualHomeInfo(ext.optJSONObject("home"));
            }
            if (json.optJSONObject("sProfileSimple") != null) {
                person = CloudContact.toCloudContact(json.optJSONObject("sProfileSimple"));
            }
        }

        public int getType() {
            return type;
        }

        public int getState() {
            return state;
        }

        public String getContent() {
            return content;
        }

        public String getSpecialTitle() {
            return specialTitle;
        }

        public String getSpecialDesc() {
            return specialDesc;
        }

        public int getTitleInt() {
            return titleInt;
        }

        public VirtualHomeInfo getHomeInfo() {
            return homeInfo;
        }

        public CloudContact getPerson() {
            return person;
        }

        /**
         * 在 prefix + content 中把 name 标为蓝色
         */
        public CharSequence makeNameHighLight(CharSequence content, String prefix, String name) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            if (prefix != null) {
                sb.append(prefix);
            }
            if (content != null) {
                sb.append(content);
            }
            if (name != null && name.length() > 0) {
                int start = sb.toString().indexOf(name);
                if (start >= 0) {
                    sb.setSpan(new ForegroundColorSpan(0xFF007AFF), start, start + name.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return sb;
        }
    }
}
