/*
 * Shows a title and a list of time values taken from a JSONObject in an inflated layout, and gives
 * the same values back as a comma-joined string or an array. setTime stores the object and
 * refreshes the text, while the getters rebuild their result from the stored object on every call,
 * so they reflect whatever setTime last received. dayInt is only stored and returned here.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 热聊 设置开口说话时间段的 view
 * <p/>
 */
public class HotChatTimeSetView extends RelativeLayout {

    private TextView titleView;
    private TextView timeView;
    private JSONObject timeData;

    private int dayInt;

    public HotChatTimeSetView(Context context) {
        super(context);
        initView(context);
    }

    public HotChatTimeSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HotChatTimeSetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Returns the placeholder for a null or empty object; otherwise it appends every value in the
     * object's key iteration order with "、" after each (values A and B give "A、B、") and passes
     * that to StringUtil.trimTrailingSeparator with the same separator.
     */
    private String joinTimeValues(JSONObject data) {
        String timeValues = "未设置";
        if (data != null) {
            Iterator<String> keys = data.keys();
            if (keys.hasNext()) {
                timeValues = "";
                while (keys.hasNext()) {
                    String key = keys.next();
                    timeValues += (data.optString(key) + "、");
                }
                timeValues = StringUtil.trimTrailingSeparator(timeValues, "、");
            }
        }
        return timeValues;
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children to this view, which is what
        // lets the findViewById lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_hot_chat_time_set, this);
        titleView = (TextView) findViewById(R.id.title_view);
        timeView = (TextView) findViewById(R.id.time_view);
    }

    /**
     * 获取数组格式的上次设置时间
     */
    public String[] getCurrentTimeArr() {
        String currentTimeStr = getCurrentTimeStr();
        // No data gives null rather than an empty array; a stored value that itself contains a
        // comma is split into extra elements.
        if (TextUtils.isEmpty(currentTimeStr)) {
            return null;
        }
        return currentTimeStr.split(",");
    }

    /**
     * 获取以逗号分隔的字符串格式的设置时间，没有数据时返回 null
     */
    public String getCurrentTimeStr() {
        if (timeData == null)
            return null;

        Iterator<String> keys = timeData.keys();
        String timeStr = "";
        // An object with no keys yields null, just like a null object, so callers cannot tell the
        // two apart.
        if (!keys.hasNext()) {
            timeStr = null;
        } else {
            while (keys.hasNext()) {
                String key = keys.next();
                timeStr += (timeData.optString(key) + ",");
            }
            timeStr = StringUtil.trimTrailingSeparator(timeStr, ",");
        }
        return timeStr;
    }

    public int getDayInt() {
        return dayInt;
    }

    public void setDayInt(int dayInt) {
        this.dayInt = dayInt;
    }

    public void setTime(JSONObject timeData) {
        this.timeData = timeData;
        String text = null;
        if (timeData != null) {
            text = joinTimeValues(timeData);
        } else {
            text = "未设置";
        }

        timeView.setText(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
