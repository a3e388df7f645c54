/*
 * Decodes the eight asset images into an array when the screen opens and shows them in a
 * four-column grid. A tap writes the chosen bitmap to a new PNG in the app cache directory and
 * returns its absolute path to the caller with RESULT_OK. A slot whose asset failed to load stays
 * null, and taps on it do nothing. If writing the file fails, a toast is shown and the screen
 * stays open.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The preset home pictures (assets icon_group_1.png to icon_group_8.png). The picked one is saved
 * to a cache file whose path goes back as ivStr.
 */
public class HomelandRecommendImgAct extends AbsBaseFragmentActivity {

    private static final int COUNT = 8;
    /**
     * Indexed by grid position; slot 0 holds icon_group_1.png.
     */
    private final Bitmap[] bitmaps = new Bitmap[COUNT];

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        for (int i = 0; i < COUNT; i++) {
            // i + 1 because the asset names start at 1: i = 7 loads icon_group_8.png.
            bitmaps[i] = loadAssetBitmap("icon_group_" + (i + 1) + ".png");
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.addBack(this, layout, "推荐图片");

        // 10 dp in pixels, used for the padding and for the gaps between cells.
        final int pad = (int) (10 * getResources().getDisplayMetrics().density);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(4);
        gridView.setPadding(pad, pad, pad, pad);
        gridView.setVerticalSpacing(pad);
        gridView.setHorizontalSpacing(pad);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return COUNT;
            }

            @Override
            public Object getItem(int position) {
                return bitmaps[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled cell when the grid passes one in; otherwise makes a new
                // ImageView.
                ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmaps[position]);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps on slots whose asset failed to decode.
                if (bitmaps[position] == null) {
                    return;
                }
                String path = saveToCache(bitmaps[position], position);
                if (path == null) {
                    showToast("图片保存失败");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("ivStr", path);
                // The caller reads the file path from the ivStr extra.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        layout.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the stream is closed in every case,
     * and an error while closing is ignored.
     */
    private Bitmap loadAssetBitmap(String name) {
        InputStream in = null;
        try {
            in = getAssets().open(name);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private String saveToCache(Bitmap bitmap, int index) {
        // The index plus the current time in milliseconds gives each pick a new file name, so
        // picking the same picture again writes a fresh file rather than overwriting an earlier
        // one.
        File file = new File(getCacheDir(), "recommend_" + index + "_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any write error yields null, which the click handler turns into a toast.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
