/*
 * Shows a four-column grid of an album's photos for picking, where each cell has a thumbnail, an
 * optional checkbox, and a badge for GIFs or very tall or very wide images. When taking photos is
 * enabled, position 0 shows a take-photo cell. setImageData supplies the album and refreshes the
 * grid, and getItemCount follows the album's count. Selection lives in each ImageBean's checked
 * flag, seeded from the selectedImages passed in. Checkbox changes go to checkListener, which is
 * called without a null check, so it must be set before any checkbox can be toggled.
 */
package com.valleren.zq.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.valleren.plugin.widget.view.selectphoto.entity.AlbumBean;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.plugin.widget.view.selectphoto.view.MyImageView;
import com.valleren.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.TempConfig;
import com.valleren.zq.R;

import java.util.ArrayList;

public class SelectPhotoAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Stays null until setImageData is called, and while null the grid has no items.
     */
    AlbumBean imageData;
    PicSelectAct.OnPhotoSelectListener checkListener;
    private OnItemClickListener itemClickListener;
    private Context context;
    /**
     * Holds the last size reported by any cell's image view; each new measurement overwrites it.
     */
    private Point measuredSize = new Point(0, 0);
    private boolean checkable = true;
    private boolean takePhotoEnabled = true;
    PicSelectAct.SelectLimitProvider limitProvider;
    private FrameLayout.LayoutParams itemLayoutParams;
    private int itemSize;
    /**
     * Images already chosen; cells are matched to it by path.
     */
    private ArrayList<ImageBean> selectedImages = new ArrayList<>();

    public SelectPhotoAdapter(Context context, PicSelectAct.SelectLimitProvider limitProvider,
                              ArrayList<ImageBean> selectedImages) {
        this.context = context;
        this.selectedImages = selectedImages;
        this.inflater = LayoutInflater.from(context);
        this.limitProvider = limitProvider;
        // The context must be an Activity because of the cast. Cell size is (screen width − 12.5
        // dp in pixels) / 4 with integer division; for example a 1080 px screen where 12.5 dp is
        // 38 px gives 260.
        this.itemSize = (ActivityViewUtil.getScreenWidth((Activity) context) - DensityUtil.dpToPx(
                context, 12.5f)) / 4;
        itemLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }


    private void playPulseAnimation(View view) {
        // Scale keyframes grow from half size past 1.3 and settle at 1.0, played on both axes
        // together over 150 ms.
        float[] dumpingFactor = new float[]{0.5F, 0.6F, 0.7F, 0.8F, 0.9F, 1.0F, 1.1F, 1.2F, 1.3F, 1.25F,
                1.2F, 1.15F, 1.1F, 1.0F};
        AnimatorSet animset = new AnimatorSet();
        animset.playTogether(ObjectAnimator.ofFloat(view, "scaleX", dumpingFactor),
                ObjectAnimator.ofFloat(view, "scaleY", dumpingFactor));
        animset.setDuration(150L);
        animset.start();
    }

    public AlbumBean getImageData() {
        return imageData;
    }

    /**
     * All cells' image views share one layout-params object sized itemSize by itemSize.
     */
    public ViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.cus_picture_selection_item, parent, false);
        final ViewHolder viewholder = new ViewHolder(rootView);
        viewholder.imageView = (MyImageView) rootView.findViewById(R.id.child_image);
        viewholder.checkBox = (CheckBox) rootView.findViewById(R.id.child_checkbox);
        viewholder.gifView = (ImageView) rootView.findViewById(R.id.iv_gif);
        viewholder.imageView.setLayoutParams(itemLayoutParams);
        viewholder.imageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
            @Override
            public void onMeasured(int width, int height) {
                measuredSize.set(width, height);
            }
        });
        return viewholder;
    }

    public void setImageData(AlbumBean imageData) {
        this.imageData = imageData;
        notifyDataSetChanged();
    }

    public void setCheckListener(PicSelectAct.OnPhotoSelectListener checkListener) {
        this.checkListener = checkListener;
    }

    public void bindViewHolder(ViewHolder viewholder, final int position) {
        // The position indexes the album's sets list directly, so it must hold at least count
        // entries; position 0 is read from it even when it shows the take-photo cell.
        final ImageBean image = imageData.sets.get(position);
        if (selectedImages != null) {
            // Only sets the flag to true when the path is found; it never clears it, so an
            // unchecked state comes only from the checkbox listener.
            for (ImageBean imageBean1 : selectedImages) {
                if (imageBean1.getPath().equals(image.getPath())) {
                    image.setChecked(true);
                }
            }
        }
        final ViewHolder holder = viewholder;
        // Tags the view with the bound path so a late image load can tell whether this cell has
        // since been bound to another image.
        holder.imageView.setTag(R.id.child_image, image.getPath());
        if (position == 0 && takePhotoEnabled) {
            // 判断当前是否是 拍照按钮展示的条目
            holder.imageView.setImageResource(R.drawable.take_photo);
            holder.checkBox.setVisibility(View.GONE);
        } else {
            if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The state is restored with no listener attached, so restoring a recycled
                // checkbox runs no listener.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(image.isChecked());
                // On reaching the limit, the revert below fires this listener again with b false
                // for an unchecked image. That pass goes to the else branch and reports
                // onPhotoChecked(image, false), so onSelectionChanged runs twice.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // A new check is refused only when the provider's limit equals
                        // TempConfig.maxThreads; otherwise the change is stored and reported.
                        if (limitProvider.getSelectLimit() == TempConfig.maxThreads && b) {
                            Toast.makeText(context, "只能选择" + TempConfig.maxThreads + "张", Toast.LENGTH_SHORT)
                                    .show();
                            holder.checkBox.setChecked(image.isChecked());
                        } else {
                            // The pulse plays only on a real change from unchecked to checked, not
                            // when a check is merely re-stated.
                            if (!image.isChecked() && b) {
                                playPulseAnimation(holder.checkBox);
                            }
                            image.setChecked(b);
                            checkListener.onPhotoChecked(image, image.isChecked());
                        }
                        checkListener.onSelectionChanged();
                    }
                });
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // A GIF is detected by ".gif" or ".GIF" occurring after the path's first character;
            // other casings such as ".Gif" are not matched.
            if (image.getPath().indexOf(".gif") > 0 || image.getPath().indexOf(".GIF") > 0) {
                holder.gifView.setVisibility(View.VISIBLE);
                holder.gifView.setImageResource(R.drawable.icon_image_gif);
                try {
                    // asBitmap decodes a still bitmap from the GIF, and the Integer.MIN_VALUE size
                    // asks Glide for the original size.
                    com.bumptech.glide.Glide.with(context).load(image.getPath()).asBitmap()
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                                @Override
                                public void onResourceReady(final Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation transition) {
                                    // Skips the bitmap if the cell has been rebound to another
                                    // path while the load ran.
                                    if (image.getPath().equals(holder.imageView.getTag(R.id.child_image))) {
                                        holder.imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.gifView.setVisibility(View.GONE);

                // Reads only the dimensions; if decoding fails, BitmapFactory reports -1 for both,
                // giving a ratio of 1 and no badge.
                int[] realSize = getImageBounds(image.getPath());
                if (realSize != null && realSize.length > 1) {
                    float heightToWidth = (realSize[1] * 1.0f) / (realSize[0] * 1.0f);
                    // Height-to-width above 2.5 or below 0.25 shows the long-image badge; for
                    // example 1000×3000 gives 3.0 and 4000×800 gives 0.2.
                    if (heightToWidth > 2.5f || heightToWidth < 0.25f) {
                        holder.gifView.setVisibility(View.VISIBLE);
                        holder.gifView.setImageResource(R.drawable.icon_image_long);
                    }
                }
                ImageLoader.getInstance().displayThumbnail(context, holder.imageView, image.getPath(), -1, R.drawable.friends_sends_pictures_no);
            }
        }

        // The click listener is attached only if one was set before this bind, and it reports the
        // position captured at bind time.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTakePhotoEnabled(boolean takePhotoEnabled) {
        this.takePhotoEnabled = takePhotoEnabled;
    }

    public int[] getImageBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read and no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        MyImageView imageView;
        CheckBox checkBox;
        ImageView gifView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public int getItemCount() {
        // Uses the album's count field rather than the size of sets; null data or a count of 0
        // gives an empty grid.
        if (imageData != null && imageData.count != 0) {
            return imageData.count;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from onCreateViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }
}
