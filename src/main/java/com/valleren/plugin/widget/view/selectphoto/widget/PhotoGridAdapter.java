/*
 * Grid adapter for one album. Each cell shows a photo thumbnail, a badge for GIFs or for very tall
 * or wide images, and a check box; when enabled, the first cell is a camera tile instead.
 * setImageFolder swaps the album and refreshes the grid. Checking a box first consults the limit
 * provider, then marks the ImageBean and notifies the select listener. Cell views are recycled
 * through a ViewHolder stored in each view's tag. setSelectListener must be called before any box
 * is toggled, because the check listener calls it without a null test.
 */
package com.valleren.plugin.widget.view.selectphoto.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.widget.view.selectphoto.entity.AlbumBean;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.plugin.widget.view.selectphoto.view.MyImageView;
import com.valleren.util.ImageLoader;
import com.valleren.util.TempConfig;

/**
 * 图片九宫格adapter
 */

public class PhotoGridAdapter extends BaseAdapter {

    private GridView gridView;
    AlbumBean imageFolder;
    Context context;
    PicSelectAct.OnPhotoSelectListener selectListener;
    /**
     * Last size reported by any cell's MyImageView. All cells write into this one shared point, so
     * it holds whichever cell measured most recently.
     */
    private Point imageSize = new Point(0, 0);
    private boolean showCheckBox = true;
    /**
     * When true, position 0 is drawn as the camera tile with no check box, whatever item sits at
     * that index.
     */
    private boolean showCamera = true;
    PicSelectAct.SelectLimitProvider limitProvider;

    public PhotoGridAdapter(Context context, GridView gridView,
                            PicSelectAct.SelectLimitProvider limitProvider) {
        this.context = context;
        this.gridView = gridView;
        this.limitProvider = limitProvider;
    }

    /**
     * 实现checkbox選中时候的动画效果
     */
    private void startBounceAnimation(View view) {
        // Fourteen keyframes grow the view from half size past full size to 1.3, then settle it
        // back to 1.0. Both axes share these values and run together over 150 ms, which gives a
        // short pop.
        float[] vals = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f,
                1.15f, 1.1f, 1.0f};
        AnimatorSet bounceAnimSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", vals);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", vals);
        bounceAnimSet.playTogether(scaleX, scaleY);
        bounceAnimSet.setDuration(150);
        bounceAnimSet.start();
    }

    /**
     * Replaces the album and redraws the grid. Passing null empties the grid.
     */
    public void setImageFolder(AlbumBean imageFolder) {
        this.imageFolder = imageFolder;
        notifyDataSetChanged();
    }

    public void setSelectListener(PicSelectAct.OnPhotoSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Decodes only the image header because inJustDecodeBounds is set, so no pixel memory is
     * allocated. Returns {width, height}, for example {1080, 4000}. If the file can't be decoded,
     * BitmapFactory leaves both bounds at -1.
     */
    public int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        return new int[]{width, height};
    }

    @Override
    public int getCount() {
        // Uses the album's count field rather than the size of sets, so the two must agree for
        // getItem to stay inside the list. A null album gives an empty grid.
        return imageFolder == null ? 0 : (imageFolder.count == 0 ? 0 : imageFolder.count);
    }

    @Override
    public Object getItem(int position) {
        // A null album yields null. Otherwise the raw position indexes sets, including position 0
        // when that cell is the camera tile.
        return imageFolder == null ? null : imageFolder.sets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public MyImageView imageView;
        public CheckBox checkBox;
        public ImageView gifIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final ImageBean image = (ImageBean) getItem(position);
        // A new cell inflates the item layout, caches its three child views in a ViewHolder stored
        // as the tag, and registers the measure listener once. Recycled cells reuse that holder
        // and listener.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, AppResources.LayoutIds.cus_picture_selection_item, null);
            holder.imageView = (MyImageView) convertView
                    .findViewById(AppResources.PluginId.child_image);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(AppResources.PluginId.child_checkbox);
            holder.gifIcon = (ImageView) convertView
                    .findViewById(AppResources.PluginId.iv_gif);
            holder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    imageSize.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder viewHolder = holder;
        // Hidden before any branch, so a recycled cell doesn't keep the badge of the photo it
        // showed before.
        viewHolder.gifIcon.setVisibility(View.GONE);
        // Cancels any Glide request still aimed at this recycled view, so an earlier image can't
        // land in the cell after it has been reassigned.
        Glide.clear(viewHolder.imageView);
        if (position == 0 && showCamera) {// 拍照
            viewHolder.imageView
                    .setImageResource(AppResources.KeyWordPicIds.take_photo);
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            if (showCheckBox) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // The old listener is removed and the state restored before this listener is
                // attached, so a state change on a recycled cell does not run it.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                // The box shows the bean's state, so the bean, not the view, is the source of
                // truth for selection.
                viewHolder.checkBox.setChecked(image.isChecked());
                viewHolder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                // When the provider reports exactly maxThreads, a new check is
                                // refused: a toast names the cap and the box is reset from the
                                // bean. That reset fires this listener again with isChecked false,
                                // which takes the else branch and reports the photo as unchecked.
                                // onSelectionChanged runs in both calls.
                                if (limitProvider.getSelectLimit() == TempConfig.maxThreads && isChecked) {
                                    Toast.makeText(context, "只能选择" + TempConfig.maxThreads + "张", Toast.LENGTH_SHORT).show();
                                    viewHolder.checkBox.setChecked(image.isChecked());
                                } else {
                                    // The bounce runs only on an unchecked-to-checked change, so
                                    // unchecking doesn't animate.
                                    if (!image.isChecked() && isChecked) {
                                        startBounceAnimation(viewHolder.checkBox);
                                    }
                                    image.setChecked(isChecked);
                                    selectListener.onPhotoChecked(image,
                                            image.isChecked());
                                }
                                selectListener.onSelectionChanged();

                            }
                        });
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            // A GIF is recognised by ".gif" or ".GIF" appearing after the first character of the
            // path; mixed case such as ".Gif" is not matched. The GIF is decoded as a still bitmap
            // at its original pixel size, and any load exception is printed rather than thrown.
            if (image.getPath().indexOf(".gif") > 0 || image.getPath().indexOf(".GIF") > 0) {// gif图片特殊处理
                viewHolder.gifIcon.setVisibility(View.VISIBLE);
                viewHolder.gifIcon.setImageResource(AppResources.KeyWordPicIds.icon_image_gif);
                try {
                    Glide.with(context).load(image.getPath()).asBitmap()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .into(viewHolder.imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {// 普通图片
                // getImageSize always returns two entries, so the height-to-width ratio is always
                // computed. A 1080x4000 image gives about 3.7, which is above 2.5, so the
                // long-image badge shows; a 4000x800 image gives 0.2, which is below 0.25. An
                // undecodable file reports -1 by -1, a ratio of 1, and gets no badge.
                int[] size = getImageSize(image.getPath());
                if (size != null && size.length > 1) {
                    float scale = size[1] / ((float) size[0] * 1);
                    if (scale > 2.5f || scale < 0.25f) {
                        viewHolder.gifIcon.setVisibility(View.VISIBLE);
                        viewHolder.gifIcon.setImageResource(AppResources.KeyWordPicIds.icon_image_long);
                    }
                }
                // Ordinary images load their thumbnail through the shared ImageLoader, with a
                // fallback placeholder resource.
                ImageLoader.getInstance().displayThumbnail(context, viewHolder.imageView,
                        image.getPath(), -1, AppResources.KeyWordPicIds.friends_sends_pictures_no);
            }
        }
        return convertView;
    }
}
