/*
 * A LinearLayout that inflates view_wallet_bill_details into itself and exposes the title and
 * content text views. It lets callers read and write their text, or swap the references.
 */
package com.valleren.zq.wallet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.zq.R;

public class WalletBillDetailView extends LinearLayout {
    private TextView titleView;
    private TextView contentView;
    Context context;

    public WalletBillDetailView(Context context) {
        this(context, null);
    }

    public WalletBillDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout to this view, so the lookups below
        // find views inside it.
        View view = inflater.inflate(R.layout.view_wallet_bill_details, this);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        contentView = (TextView) view.findViewById(R.id.tv_content);


    }

    public String getContent() {

        // Returns the text as a String. The content view is never null here, because the
        // constructor always assigns it.
        return contentView.getText().toString();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public TextView getTv_content() {
        return contentView;
    }

    public TextView getTv_title() {
        return titleView;
    }

    public void setContent(String content) {
        this.contentView.setText(content);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * Replaces only the reference. Later setContent calls write to the given view, not to the
     * inflated one.
     */
    public void setTv_content(TextView tv_content) {
        this.contentView = tv_content;
    }

    /**
     * Replaces only the reference. Later setTitle calls write to the given view, not to the
     * inflated one.
     */
    public void setTv_title(TextView tv_title) {
        this.titleView= tv_title;
    }
}
