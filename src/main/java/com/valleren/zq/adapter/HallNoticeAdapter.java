/*
 * Binds each hall to a settings row whose checkbox shows and changes the user's message flag for
 * that hall. bindHall ticks the box only for flag 1. On a toggle it passes the new state to
 * updateMessageFlag, which asks GroupApi to store it. Once the server confirms, the flag is
 * written into the Hall and the list is redrawn.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.widget.CheckBox;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.plugin.im.RoomApi.ResponseCallback;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Hall;

import org.json.JSONObject;

/**
 * 厅消息提醒开关列表适配器
 */
public class HallNoticeAdapter extends SwipeListAdapter {

    public HallNoticeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The Hall is changed only in onSuccess. On failure the model keeps its old flag, and the next
     * rebind draws the box from that flag.
     */
    private void updateMessageFlag(final Hall hall,final  int messageFlag) {


        GroupApi.changeMyMessageFlag(hall.getId(), messageFlag, new ResponseCallback() {
            @Override
            public void onSuccess(Object bean, JSONObject resultObject) {
                hall.setMyMessageFlag(messageFlag);//1 接收并提醒，2 接收不提醒，3 不接收
                // Rebinds the visible rows so each checkbox shows the stored flag.
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object bean, String msg) {

            }
        });
        
        
    }

    public void bindHall(ViewHolder holder, final Hall hall) {
        CusSettingBar cusSettingBar = (CusSettingBar) holder.findView(R.id.csb_yst);
        cusSettingBar.setTitleText(hall.getName());
        // Flags 2 and 3 both show unchecked, because only 1 ticks the box.
        cusSettingBar.setCheckBoxState(hall.getMyMessageFlag() == 1 ? true : false);
        cusSettingBar.setCheckBoxStateChangeListener(new CusSettingBar.CheckBoxStateListener() {
            @Override
            public void onCheckBoxStateChanged(CusSettingBar cusSettingBar, CheckBox checkBox, boolean isChecked) {

                if (listener != null) {
                    listener.onCheckChanged(cusSettingBar,checkBox,isChecked,getPosition());
                }

                // Reads the bar's own state rather than isChecked. Ticked sends 1 and unticked
                // sends 3, so flag 2 is never produced here.
                int messageFlag = cusSettingBar.getCheckBoxState() ? 1 : 3;//1 接收并提醒，2 接收不提醒，3 不接收
                updateMessageFlag(hall,messageFlag);

            }
        });

    }

    public interface OnCheckChangedListener{
        public void onCheckChanged(CusSettingBar cusSettingBar, CheckBox checkBox, boolean isChecked, int position);
    }

    private OnCheckChangedListener listener;

    @Override
    public int getItemLayoutId() {
        return R.layout.item_qc_notice_yst_view;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object object) {
        Hall hall = (Hall) object;
        bindHall(holder, hall);

    }
}
