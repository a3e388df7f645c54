/*
 * One EditText is created with the object and reused by every show, so the entered text stays
 * between shows. Confirming only notifies the listener, which reads the amount through getMessage.
 */
package com.valleren.zq.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Asks how much to exchange. getMessage gives the entered amount as text.
 */
public class RiceExchangeDialog {

    public interface OnExchangeListener {
        void onExchange();
    }

    private Context context;
    private EditText input;
    private OnExchangeListener listener;

    public RiceExchangeDialog(Context context) {
        this.context = context;
        input = new EditText(context);
        // Digits and a decimal point are accepted, with no sign.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint("兑换数量");
    }

    public void setOnExchangeListener(OnExchangeListener listener) {
        this.listener = listener;
    }

    public String getMessage() {
        // The text is trimmed but not parsed, so the caller must handle an empty or malformed
        // number.
        return input.getText().toString().trim();
    }

    public void show() {
        // A view can have only one parent, so the input is taken out of the previous dialog's
        // layout before setView; otherwise a second show would fail.
        if (input.getParent() != null) {
            ((ViewGroup) input.getParent()).removeView(input);
        }
        new AlertDialog.Builder(context)
                .setTitle("兑换")
                .setView(input)
                .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onExchange();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
