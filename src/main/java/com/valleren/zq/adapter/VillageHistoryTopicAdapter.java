/*
 * Binds Topic rows and supports partial rebinds. Calls to onBindViewHolder that carry payloads are
 * routed to bindPayload. With no payload it runs a full bind, which reaches convert and bindTopic.
 * Otherwise it updates only the follow label from a post carried in a Bundle.
 */
package com.valleren.zq.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.zq.R;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.List;

public class VillageHistoryTopicAdapter extends BaseQuickAdapter {

    /**
     * The first payload must be a Bundle. A post stored under "newPost" refreshes the follow
     * label, and a Bundle without one changes nothing. Only the first payload is read, even when
     * several were queued.
     */
    public void bindPayload(BaseViewHolder vh, int position, List<Object> payloads){
        if (payloads.isEmpty()) {
            // Falls back to the two-argument bind, which redraws the whole row.
            onBindViewHolder(vh, position);
        } else {
            Bundle bundle = (Bundle) payloads.get(0);
            VirtualHomePostInfo post = (VirtualHomePostInfo) bundle.getSerializable("newPost");
            if (post != null) {
                ViewStub singleViewStub = vh.getView(R.id.singleViewStub);
                ViewStub recyclerViewStub = vh.getView(R.id.recyclerViewStub);
                ViewStub rootViewStub = vh.getView(R.id.rootViewStub);
                ViewStub audioViewStub = vh.getView(R.id.audioViewStub);

                TextView titleTxt = vh.getView(R.id.titleTxt);
                TextView tv_content = vh.getView(R.id.tv_content);
                TextView tv_content_more = vh.getView(R.id.tv_content_more);
                TextView duiTxt = vh.getView(R.id.duiTxt);
                TextView heartTxt = vh.getView(R.id.heartTxt);
                TextView commentTxt = vh.getView(R.id.commentTxt);
                ImageView duiImg = vh.getView(R.id.duiImg);
                ImageView heartImg = vh.getView(R.id.heartImg);
                TextView followTxt = vh.getView(R.id.followTxt);


                // The label is hidden when the post's author id equals the signed-in account id.
                // Otherwise followFlag 1 shows 已关注 in grey, and any other value shows +关注 in the
                // accent color.
                if (post.getMember() != null && post.getMember().getAid() == BaseApplication.getInstance().getAccountId()) {
                    followTxt.setVisibility(View.GONE);
                } else {
                    followTxt.setText(post.getFollowFlag() == 1 ? "已关注" : "+关注");
                    followTxt.setTextColor(followTxt.getContext().getResources().getColor(post.getFollowFlag() == 1 ? R.color.public_txt_color_999999 : R.color.public_txt_color_09c6d2));
                    followTxt.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    protected void bindTopic(BaseViewHolder helper, Topic topic) {
        int position = helper.getPosition();
        CircularImage user_head = helper.getView(R.id.user_head);
        ImageView genderImg = (ImageView) helper.getView(R.id.genderImg);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item is cast to Topic.
        bindTopic(helper, (Topic) item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindPayload((BaseViewHolder) holder, position, payloads);
    }

    protected VillageHistoryTopicAdapter() {
        super(0);
    }
}
