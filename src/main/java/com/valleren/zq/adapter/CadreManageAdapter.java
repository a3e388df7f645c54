/*
 * Fills item_invitelmanager rows with VirtualHomeMember data through BaseQuickAdapter. convert
 * casts each item and passes it to bindMember. bindMember loads the logo and sets the name. It
 * hides the checkbox and shows the guest info only when it is non-empty. It chooses the tag text
 * and background from the member's numeric title.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.List;

/**
 * 云圈管理
 */

public class CadreManageAdapter extends BaseQuickAdapter {

    /**
     * Passed to the image loader when each row's logo is displayed.
     */
    private Context context;
    public CadreManageAdapter(Context context,List<VirtualHomeMember> data) {
        super(R.layout.item_invitelmanager, data);
        this.context = context;
    }

    protected void bindMember(BaseViewHolder holder, VirtualHomeMember item){
        ImageView iv_head=holder.getView(R.id.iv_head);
        CheckBox iv_right=holder.getView(R.id.iv_right);
        TextView tv_name=holder.getView(R.id.tv_name);
        TextView tv_tag=holder.getView(R.id.tv_tag);
        TextView tv_introduce=holder.getView(R.id.tv_introduce);
        ImageLoader.getInstance().display(context,iv_head,item.getLogo());
        tv_name.setText(item.getName());
        // The checkbox is hidden on every row of this list.
        iv_right.setVisibility(View.GONE);
        // The introduction line is hidden for an empty guest info and shown again for a non-empty
        // one, so recycled rows show the correct state.
        if(StringUtil.isEmpty(item.getGuestInfo())){
            tv_introduce.setVisibility(View.GONE);
        }else{
            tv_introduce.setVisibility(View.VISIBLE);
            tv_introduce.setText(item.getGuestInfo());
        }

        // The title string is parsed as an integer, so a non-numeric title throws
        // NumberFormatException. Values 1 to 5 each set a label and a drawable; any other number
        // leaves tv_tag as it was.
        switch(Integer.valueOf(item.getTitle())){
            case 1:
                tv_tag.setText("村长");
                tv_tag.setBackgroundResource(R.drawable.cus_tag_village_leader);
                break;
            case 2:
                tv_tag.setText("管理员");
                tv_tag.setBackgroundResource(R.drawable.cus_tag_village_manager);
                break;
            case 3:
                tv_tag.setText("圈董");
                tv_tag.setBackgroundResource(R.drawable.cus_tag_village_guest);
                break;
            case 4:
                tv_tag.setText("村民");
                tv_tag.setBackgroundResource(R.drawable.cus_tag_village);
                break;
            case 5:
                tv_tag.setText("圈粉");
                tv_tag.setBackgroundResource(R.drawable.cus_tag_village_fans);
                break;
        }

    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The cast relies on the list passed to the constructor holding VirtualHomeMember items.
        bindMember(baseViewHolder, (VirtualHomeMember) o);
    }
}
