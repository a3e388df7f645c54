/*
 * Lets the user score a group either with a star rating or with one or more labels, but not both,
 * and posts the score with RoomApi.createRoomScore. initViews binds the views, then setupListeners
 * reads the roomId and roomName extras, starts fetching the label texts and wires up the rating
 * bar and publish button. Choosing a label sets the rating to zero, and a positive rating clears
 * every label, so rating and selectedLabels stay mutually exclusive. On publish, selected labels
 * become comma-separated 1-based positions in labelTexts. When the post succeeds, the screen
 * returns RESULT_OK and finishes.
 */
package com.valleren.zq.activity;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCommentAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private RatingBar ratingBar;
    private TextView starNumText;
    private TextView badCommentText;
    private CustomLabelLayout labelLayout;
    private Button publishButton;

    private long roomId;
    private String roomName;

    /**
     * Filled once by loadLabels in the order the response's data keys are iterated; a label's
     * position in this list, plus one, is the id sent on publish.
     */
    private List<String> labelTexts;
    /**
     * Label texts in the order the user picked them; this order, not the display order, decides
     * the order of ids in selectedLabelIds.
     */
    private List<String> selectedLabels = new ArrayList<String>();

    /**
     * Built by the publish click handler just before publishComment reads it; it is an empty
     * string when no label is selected.
     */
    private String selectedLabelIds;
    /**
     * 0 means no star rating. Publish is refused when this is 0 and no label is selected.
     */
    private float rating = 0;

    private void findViews() {
        topbar = findView(R.id.topbar);
        ratingBar = findView(R.id.rating_bar);
        starNumText = findView(R.id.tv_star_num);
        badCommentText = findView(R.id.tv_bad_comment);
        labelLayout = findView(R.id.cus_lable);
        publishButton = findView(R.id.bt_public);
    }

    /**
     * Allows any number of labels to be selected by setting the maximum to the label count, and
     * passes separate drawables for selected and unselected cells. It is called only from
     * loadLabels' success path, once the whole list has been collected.
     */
    private void setupLabels(List<String> labelTexts) {
        labelLayout.setLabels(labelTexts);
        labelLayout.setSelected(true);
        labelLayout.setMaxSelectCount(labelTexts.size());
        labelLayout.setAllowClick(true);
        labelLayout.setAddFlagNeedShown(false);//是否显示添加
        labelLayout.setLineVerticalSpacingDp(5);
        labelLayout.setSingleCellHorizontalSpacingDp(10);
        labelLayout.setNeedWrapContentWidth(true);
        labelLayout.setCellExtWidthForPoint9Theme(6);
        labelLayout.setCellStyle(Color.parseColor("#ffffff"), Color.parseColor("#D7D7D7"), R.drawable.bg_group_comment_label_select,
                R.drawable.bg_group_comment_label);
        labelLayout.setOuterBodyClickListener(new CustomLabelLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(CustomLabelLayout.Label cell) {
                String label = cell.getText().toString();
                // A click toggles the label's text in selectedLabels; an empty text is ignored.
                if (StringUtil.isNotEmpty(label)) {
                    if (selectedLabels.contains(label))
                        selectedLabels.remove(label);
                    else
                        selectedLabels.add(label);
                }
                // Runs after the toggle, so deselecting the last label leaves any rating as it is;
                // any remaining selection resets the stars.
                if (selectedLabels.size() > 0) {
                    // RatingBar.setRating also notifies the rating listener with 0. That
                    // listener's else branch repeats this reset and does not clear the labels.
                    ratingBar.setRating(0);
                    starNumText.setVisibility(View.INVISIBLE);
                    starNumText.setText(0 + "星");
                    rating = 0;
                }
            }
        });
    }

    private void setupListeners() {
        // A missing roomId extra gives 0, which is then sent as the room id on publish.
        roomId = getIntent().getLongExtra("roomId", 0);
        roomName = getIntent().getStringExtra("roomName");

        topbar.setSectionsVisible(true, false, false);
        topbar.setTitle(roomName);
        labelTexts = new ArrayList<String>();
        loadLabels();

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean b) {
                // Only a positive rating clears the labels. This check stops the label handler's
                // own setRating(0) call from wiping the selection it just made.
                if (ratingValue > 0) {
                    selectedLabels.clear();
                    labelLayout.clearSelection();

                    starNumText.setVisibility(View.VISIBLE);
                    // Shows the float as text: 3.5 gives "3.5星" and 4 gives "4.0星".
                    starNumText.setText(ratingValue + "星");
                    rating = ratingValue;
                } else {
                    starNumText.setVisibility(View.INVISIBLE);
                    starNumText.setText(0 + "星");
                    rating = 0;
                }
            }
        });

        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps each selected text to its 1-based position in labelTexts. For example,
                // labelTexts [A, B, C] with selectedLabels [C, A] gives "3,1". The break stops at
                // the first match, so a repeated text always maps to its first position.
                StringBuilder stringBuilder = new StringBuilder();
                for (String tag : selectedLabels) {
                    for (int i = 0; i < labelTexts.size(); i++) {
                        if (tag.equals(labelTexts.get(i))) {
                            if (StringUtil.isEmpty(stringBuilder.toString())) {
                                stringBuilder.append(i + 1 + "");
                            } else {
                                stringBuilder.append("," + (i + 1));
                            }

                            break;
                        }
                    }

                }
                selectedLabelIds = stringBuilder.toString();
                // At least one of the two scoring modes is required before anything is sent.
                if (rating == 0 && selectedLabels.size() == 0) {
                    showToast("请至少选择一种评定方式");
                } else {
                    publishComment();
                }
            }
        });
    }

    /**
     * Calls hideLoadingView before the request and showLoadingView when either callback runs. On
     * failure no labels are shown and nothing is retried.
     */
    private void loadLabels() {
        hideLoadingView();
        RoomApi.getRoomScoreTagType(new HttpCallback() {
            @Override
            public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                showLoadingView();
            }

            @Override
            public void onSuccess(Object argObject, String argResult) {
                showLoadingView();
                try {
                    JSONObject jo = new JSONObject(argResult);
                    String msg = jo.optString("msg");
                    boolean ok = jo.optBoolean("ok");
                    int errorcode = jo.optInt("code");
                    if (ok) {
                        JSONObject data = jo.optJSONObject("data");
                        // Each value in data becomes one label text and the keys are dropped, so
                        // publish ids come from positions in labelTexts, not from these keys.
                        Iterator<String> it = data.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = data.optString(key);
                            labelTexts.add(value);
                        }

                        // Reached only on an ok response; a not-ok or unparsable response leaves
                        // the label area without labels.
                        setupLabels(labelTexts);
                    } else {
                        Log.e("TAG", "errorcode" + errorcode + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发表讨论
     */
    private void publishComment() {
        // When the user gave a star rating, selectedLabelIds is an empty string; when labels were
        // chosen, rating is 0.
        hideLoadingView();
        RoomApi.createRoomScore(roomId, rating, selectedLabelIds, new HttpCallback() {
            @Override
            public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                showLoadingView();
            }

            @Override
            public void onSuccess(Object argObject, String argResult) {
                showLoadingView();
                try {
                    JSONObject jo = new JSONObject(argResult);
                    String msg = jo.optString("msg");
                    boolean ok = jo.optBoolean("ok");
                    int errorcode = jo.optInt("code");
                    if (ok) {
                        showToast("发表成功");
                        // GroupCommentListAct opens this screen with request code 1001 and reloads
                        // its comments when it gets RESULT_OK.
                        setResult(RESULT_OK);
                        finish();

                    } else {
                        // A not-ok response is only logged; the screen stays open, so publish can
                        // be pressed again.
                        Log.e("TAG", "errorcode" + errorcode + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void initViews(View parmView) {
        findViews();
        setupListeners();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_comment;
    }
}
