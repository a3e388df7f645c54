/*
 * Builds its screen in code: a white full-screen frame with the account's QR bitmap centered at
 * four fifths of the shorter screen side, 864 px on a 1080x1920 screen. The bitmap is kept in a
 * field so that onDestroy can recycle it.
 */
package com.valleren.plugin.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valleren.core.widget.session.BaseApplication;

/**
 * Shows an account's QR card large, for someone else to scan. The account comes from the
 * "accountId" extra, else the signed-in account; a tap closes the screen.
 */
public class CardDetailActivity extends Activity {

    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the default is the signed-in account's id.
        long accountId = getIntent().getLongExtra("accountId", BaseApplication.getInstance().getAccountId());
        int side = Math.min(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels) * 4 / 5;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        ImageView card = new ImageView(this);
        qrBitmap = CaptureActivity.generateQrBitmap(accountId, side, false);
        card.setImageBitmap(qrBitmap);
        // The image is sized to the same side as the bitmap and centered in the frame.
        root.addView(card, new FrameLayout.LayoutParams(side, side, Gravity.CENTER));
        // A tap anywhere on the white frame closes the screen.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        // Recycled only if it was created and not yet recycled, which frees its pixel memory as
        // the screen goes away.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
        super.onDestroy();
    }
}
