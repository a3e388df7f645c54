/*
 * Shows the device's local photos in a four-column grid under a collapsible preview image, and
 * returns the chosen photo or photos to the host activity. Photos passed in through newInstance
 * start out selected and marked old. A worker thread queries albums through ImageFolderLoader and
 * hands the result to messageHandler, which builds one combined album, feeds it to
 * SelectPhotoAdapter and previews its first image. Item clicks change currentPhoto and the
 * preview, and check toggles edit selectedPhotos. The topbar's left action puts either
 * currentPhoto's path or selectedPhotos into the result intent, depending on
 * TempConfig.maxThreads.
 */
package com.valleren.zq.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.widget.view.selectphoto.entity.AlbumBean;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.plugin.widget.view.selectphoto.media.ImageFolderLoader;
import com.valleren.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.util.TempConfig;
import com.valleren.zq.R;
import com.valleren.zq.adapter.SelectPhotoAdapter;
import com.valleren.zq.util.GridOffsetsItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoFrag extends AbsBaseFragment {
    private static final String TAG = SelectPhotoFrag.class.getSimpleName();
    private Topbar topbar;
    private RecyclerView recyclerView;
    private SelectPhotoAdapter photoAdapter;
    private AppBarLayout appBarLayout;
    private GridLayoutManager layoutManager;
    private ImageView previewImage, goTopImage;
    /**
     * Holds the photos picked so far. It is seeded with the incoming list, so its size is the
     * count shown in the topbar and reported to the adapter.
     */
    private ArrayList<ImageBean> selectedPhotos = new ArrayList<>();
    private boolean queryAll = true;
    /**
     * Holds the photo shown in the preview. Its path stays empty until an item is clicked or the
     * album loads with at least one image, and the left topbar action will not return while it is
     * empty.
     */
    private ImageBean currentPhoto = new ImageBean();
    private ArrayList<ImageBean> photoList = new ArrayList<ImageBean>();
    private CoordinatorLayout rootLayout;
    /**
     * scrollOffset is the running sum of the grid's dy since the top. scrollThreshold is one third
     * of the screen height and is set in initView.
     */
    private int scrollThreshold = 0, scrollOffset = 0;
    private boolean showBottomBar = true;
    private ImageFolderLoader photoLoader = new ImageFolderLoader();

    /**
     * The list is stored as a Serializable under "list" and read back as an ArrayList in initView,
     * so callers pass an ArrayList. showBottomBar is stored under "showBtmRl".
     */
    public static SelectPhotoFrag newInstance(List<ImageBean> photoList, boolean showBottomBar) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", (Serializable) photoList);
        bundle.putBoolean("showBtmRl", showBottomBar);
        SelectPhotoFrag instance = new SelectPhotoFrag();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_select_photo;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View rootView) {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setText("相册");
        topbar.setTitleFlags(true, true, true);
        topbar.setTexts("", "", "完成");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                // With nothing previewed, the user only gets a toast and the activity stays open.
                if (StringUtil.isEmpty(currentPhoto.getPath())) {
                    LogToast.showToast(mActivity, "您还没有选择图片");
                } else {
                    Intent intent = new Intent();
                    // When TempConfig.maxThreads is 1, the extra is a single path string;
                    // otherwise it is the whole selectedPhotos list. The receiver must read
                    // "back_with_photo" as the matching type.
                    if (TempConfig.maxThreads == 1) {
                        intent.putExtra("type", 0);
                        intent.putExtra("back_with_photo", currentPhoto.getPath());
                    } else {
                        LogToast.logError(TAG, "count = " + selectedPhotos.size());
                        intent.putExtra("type", 0);
                        intent.putExtra("back_with_photo", selectedPhotos);
                    }
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
            }

            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onRight2Click(View v) {
                // Finishes without setting a result, so the caller receives the default cancelled
                // result.
                mActivity.finish();
            }
        });
        previewImage = (ImageView) findView(R.id.img);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        appBarLayout = (AppBarLayout) findView(R.id.app_bar_layout);
        goTopImage = (ImageView) findView(R.id.goTopImg);
        rootLayout = (CoordinatorLayout) findView(R.id.root_layout);
        layoutManager = new GridLayoutManager(mActivity, 4);
        recyclerView.setLayoutManager(layoutManager);

        photoList = (ArrayList<ImageBean>) getArguments().getSerializable("list");
        showBottomBar = getArguments().getBoolean("showBtmRl");
        // Marking incoming photos old lets onPhotoChecked tell them apart from new picks. Copying
        // them into selectedPhotos makes them count as selected from the start.
        for (ImageBean imageBean : photoList) {
            imageBean.setOld(true);
        }
        selectedPhotos.addAll(photoList);
        // Without the bottom bar, the margin is removed so the content reaches the bottom edge.
        // The cast requires the root layout's parent to be a RelativeLayout.
        if (!showBottomBar) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
        }

        // The adapter starts with the incoming list, but messageHandler later replaces its data
        // with the loaded album.
        photoAdapter = new SelectPhotoAdapter(mActivity, photoCountProvider, photoList);
        photoAdapter.setCheckListener(photoSelectListener);
        // At maxThreads 1, items have no check boxes, so only an item click (which sets the
        // preview) picks a photo.
        if (TempConfig.maxThreads == 1) {
            photoAdapter.setCheckable(false);
        } else {
            photoAdapter.setCheckable(true);
        }
        photoAdapter.setTakePhotoEnabled(false);
        photoAdapter.setOnItemClickListener(new SelectPhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions index the album set now held by the adapter, not photoList.
                currentPhoto.setPath(photoAdapter.getImageData().sets.get(position).getPath());
                ImageLoader.getInstance().display(mActivity, previewImage, currentPhoto.getPath());
                // Expanding the app bar brings the preview back into view if the user had scrolled
                // it away.
                appBarLayout.setExpanded(true);
            }
        });
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemDecoration = createItemDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        //设置阈值，响应“goTop”按钮的显示与隐藏
        scrollThreshold = ActivityViewUtil.getScreenHeight(mActivity) / 3;
        //设置“goTop”按钮的点击与滚动时的显示
        initGoTop();

        loadLocalPhotos();
    }

    private void initGoTop() {
        goTopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolling back by the accumulated offset returns to the top, and onScrolled then
                // brings scrollOffset back toward zero.
                recyclerView.smoothScrollBy(0, -scrollOffset);
                goTopImage.setVisibility(View.GONE);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: on a 1920 px screen the threshold is 640. After 700 px of downward
                // scroll the button appears, and scrolling back below 640 hides it. The visibility
                // checks limit each toggle to the moment the threshold is crossed.
                scrollOffset += dy;
                if (scrollOffset >= scrollThreshold && goTopImage.getVisibility() == View.GONE) {
                    goTopImage.setVisibility(View.VISIBLE);
                } else if (scrollOffset < scrollThreshold && goTopImage.getVisibility() == View.VISIBLE) {
                    goTopImage.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取本地相册图片
     */
    private void loadLocalPhotos() {
        // The album query runs off the main thread, and its result reaches the views only through
        // messageHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                // 4097 is the code handleMessage checks for; any other what value takes its other
                // branch.
                message.what = 4097;
                photoLoader.clear();
                List<AlbumBean> albumBeen = photoLoader.queryAlbums(queryAll);
                message.obj = albumBeen;
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created without a looper argument, so it handles messages on the thread that constructs the
     * fragment. That is where the views get touched.
     */
    Handler messageHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            if (4097 == msg.what) {
                List<AlbumBean> albums = (List<AlbumBean>) msg.obj;
                // When there are no albums, the adapter gets a one-item album holding a blank
                // ImageBean.
                if (null == albums || albums.size() == 0) {
                    List<ImageBean> list = new ArrayList<>();
                    list.add(new ImageBean());
                    AlbumBean album = new AlbumBean("", 1, list, "");
                    photoAdapter.setImageData(album);
                } else {
                    // All images the loader collected are merged into one album. The first image
                    // is previewed only when at least one exists.
                    AlbumBean album = new AlbumBean();
                    album.folderName = "本地相册";
                    album.thumbnail = photoLoader.getFirstImagePath();
                    List<ImageBean> images = photoLoader.getImages();
                    if (null != images && !images.isEmpty()) {
                        album.count = images.size();
                        album.sets.addAll(images);
                        currentPhoto.setPath(images.get(0).getPath());
                        ImageLoader.getInstance().display(mActivity, previewImage, currentPhoto.getPath());
                    }
                    photoAdapter.setImageData(album);
                }

                photoAdapter.notifyDataSetChanged();
            } else {
                // Any other message reassigns the preview's own layout params, which requests a
                // new layout pass.
                ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
                previewImage.setLayoutParams(lp);
            }
        }
    };

    PicSelectAct.SelectLimitProvider photoCountProvider = new PicSelectAct.SelectLimitProvider() {
        @Override
        public int getSelectLimit() {
            return getSelectedCount();
        }
    };

    /**
     * 文件夹里图片选择监听
     */
    PicSelectAct.OnPhotoSelectListener photoSelectListener = new PicSelectAct.OnPhotoSelectListener() {
        @Override
        public void onSelectionChanged() {
            // Shows the selection count as styled text in the topbar's third slot.
            topbar.setTextStyled(getSelectedCount() + "", 3, R.drawable.cus_top_circle, ContextCompat.getColor(mActivity, R.color.public_txt_color_222222));
        }

        @Override
        public void onPhotoChecked(ImageBean photo, boolean on) {
            String path = photo.getPath();
            //已在列表中：取消选中则移除，选中则不重复添加
            for (int i = 0; i < selectedPhotos.size(); i++) {
                ImageBean bean = selectedPhotos.get(i);
                if (bean.getPath().equals(path) && !on) {
                    selectedPhotos.remove(i);
                    return;
                } else if (bean.getPath().equals(path) && on) {
                    return;
                }
            }
            // Checking an old photo that is not listed only clears its flag and adds nothing.
            // Unchecking a path that is not in the list changes nothing.
            if (on) {
                if (photo.isOld()) {  //原有图片只清除标记
                    photo.setOld(false);
                } else {
                    selectedPhotos.add(photo);
                }

            }
        }
    };

    private int getSelectedCount() {
        return selectedPhotos.size();
    }

    private RecyclerView.ItemDecoration createItemDecoration() {
        // Puts 5 dp of vertical and horizontal spacing between grid cells, converted to pixels for
        // the device density.
        GridOffsetsItemDecoration offsetsItemDecoration = new GridOffsetsItemDecoration(1);
        offsetsItemDecoration.setVerticalSpacing(DensityUtil.dip2px(mActivity, 5.0F));
        offsetsItemDecoration.setHorizontalSpacing(DensityUtil.dip2px(mActivity, 5.0F));
        return offsetsItemDecoration;
    }

}
