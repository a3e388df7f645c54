/*
 * Shows one group's statistics in two charts, using the list passed under "list", and opens
 * GroupStatisticDataContentAct with that list when the content image is tapped. initData reads
 * statisticList first, then initView finds the views and binds the charts, in that order.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.zq.R;
import com.valleren.zq.activity.GroupStatisticDataContentAct;
import com.valleren.zq.model.StatisticData;
import com.valleren.zq.view.AddContentChat;
import com.valleren.zq.view.MixtureChat;

import java.util.ArrayList;

public class GroupChatWeekFragment extends AbsBaseFragment {

    private MixtureChat personChat;
    private AddContentChat contentChat;
    private ArrayList<StatisticData> statisticList;
    private ImageView contentImage;

    private void findViews() {
        personChat = findView(R.id.person_chat);
        contentChat = findView(R.id.content_chat);
        contentImage = findView(R.id.iv_content);
    }

    /**
     * Must run after findViews, because it uses the views found there. statisticList must be
     * non-null.
     */
    private void bindCharts() {
        personChat.setList(statisticList);
        // The content chart gets its own list holding the same elements, so changes to that list
        // do not reach personChat's list or the list sent to the detail screen.
        ArrayList<StatisticData> list = new ArrayList<>();
        for (StatisticData l : statisticList) {
            list.add(l);
        }
        contentChat.setList(list);
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, GroupStatisticDataContentAct.class);
                // The full statisticList, not the copy, goes to the detail screen under "list".
                intent.putParcelableArrayListExtra("list", statisticList);
                mActivity.startActivity(intent);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The cast is unchecked: a value that is not an ArrayList fails here, but wrong element
        // types fail only when the charts read them.
        statisticList = (ArrayList<StatisticData>) savedInstanceState.getSerializable("list");
    }

    @Override
    protected void initView(View view) {
        findViews();
        bindCharts();
    }

    @Override
    protected int getLayoutId() {
        // Uses the same layout as the month fragment.
        return R.layout.fragment_chat_week;
    }

}
