/*
 * Adapter for a strip of number cells. Each cell shows an Energy's number and is marked selected
 * when isChange is true, so the layout's selector can style changed numbers differently.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.zq.R;
import com.valleren.zq.model.Energy;

import java.util.List;

public class PostMapNumberAdapter extends BaseQuickAdapter {
    private Context context;

    public PostMapNumberAdapter(Context context, List<Energy> datas) {
        super(R.layout.item_map_number, datas);
        this.context = context;
    }

    protected void bindNumber(BaseViewHolder holder, Energy bean) {
        TextView text = (TextView) holder.getView(R.id.tv_number);
        if (bean.isChange()) {
            text.setSelected(true);
        } else {
            text.setSelected(false);
        }
        // Concatenating with "" passes a String, which avoids the setText overload that treats an
        // int as a resource id.
        text.setText("" + bean.getNumber());
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindNumber(helper, (Energy) item);
    }
}
