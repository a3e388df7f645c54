/*
 * Lays out the images of a post as rows of one, two or three tiles, with one PublishImageView per
 * tile. setDataList gives each resource a row and a column, taken either from its stored
 * "row,column" string or from a rule based on the image count. It then sorts the tiles by row and
 * column, splits maxWidth evenly among each row's tiles, stacks the rows with heightSpace between
 * them and adds the views. onMeasure and onLayout only read back the rowInfos and tile rectangles
 * computed there. A touch is hit-tested on ACTION_DOWN, and onClick reports the touched tile to
 * the item listener unless the finger moved vertically in between.
 */
package com.valleren.zq.view.dragview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.MediaResource;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*************
 * 待发布图片的展示布局
 *****************/
public class PublishImgShowLayout extends ViewGroup implements
        View.OnClickListener, View.OnTouchListener {

    /**
     * Receives the tapped tile and its position, which after setDataList is its index in sorted
     * order.
     */
    public interface OnItemImgListener {
        void onItemImgClick(View view, final int index);
    }

    /** item的图片集合，所有的图片 */
    private ArrayList<PublishImageView> images = new ArrayList<PublishImageView>();
    /** item的图片资源数据 */
    private List<MediaResource> dataList = new ArrayList<MediaResource>();

    private Context context;
    /**
     * Bottom of the last row, refreshed by onMeasure; a value from the setter is overwritten on
     * the next measure.
     */
    private int maxHeight;
    /**
     * Width shared by every row: screen width minus 15 dp on each side, set in the constructor.
     * Tiles are sized from it, not from the measured width.
     */
    private int maxWidth;

    /** 图片之间的间距 */
    private int widthSpace = 5;
    private int heightSpace = 5;

    /**
     * Orders tiles by row, then by column within the row, both ascending. Row numbers act only as
     * sort keys, so row 1 comes before row 3 whatever gap lies between them.
     */
    private Comparator<PublishImageView> comparator;
    /**
     * One entry per row with its top, bottom and tile count, in top-to-bottom order; setDataList
     * rebuilds it.
     */
    private ArrayList<RowInfo> rowInfos = new ArrayList<RowInfo>();
    /**
     * Last touch position; it is updated on every move, so movement is compared from one event to
     * the next.
     */
    private int downX = -1;
    private int downY = -1;

    protected View.OnClickListener clickListener;
    /**
     * Cleared when a move exceeds 2 px vertically, and set again on the next ACTION_DOWN.
     */
    protected boolean allowClick = true;
    protected boolean enabled = false;
    private OnItemImgListener itemImgListener;

    /**
     * Tile under the latest ACTION_DOWN, or null when the touch missed every tile.
     */
    private PublishImageView touchedImage;

    public PublishImgShowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout listens to its own touches and clicks. Registering through super is needed
        // because the overridden setOnClickListener below only stores the caller's listener.
        setOnTouchListener(this);
        super.setOnClickListener(this);
        // Casts the context to Activity, so this view must be created with an Activity context.
        maxWidth = ActivityViewUtil.getScreenWidth((Activity) context)
                - (DensityUtil.dipToPx(context, 15) * 2);
        widthSpace = DensityUtil.dipToPx(context, 5);
        heightSpace = DensityUtil.dipToPx(context, 5);
        comparator = new Comparator<PublishImageView>() {

            @Override
            public int compare(PublishImageView lhs, PublishImageView rhs) {
                return compareViews(lhs, rhs);
            }

            private int compareViews(PublishImageView lhs, PublishImageView rhs) {
                int result = 0;
                if (lhs.getRow() == rhs.getRow()) {
                    result = (lhs.getLine() <= rhs.getLine()) ? (lhs.getLine() < rhs
                            .getLine()) ? -1 : 0
                            : 1;
                } else {
                    result = (lhs.getRow() <= rhs.getRow()) ? (lhs.getRow() < rhs
                            .getRow()) ? -1 : 0
                            : 1;
                }
                return result;
            }
        };

    }

    /**
     * 根据坐标查找发布图片
     */
    private PublishImageView findImageAt(int x, int y) {
        // Every tile is checked and the last match in list order wins. The right edge tested is
        // the layout's own, so a point counts anywhere right of a tile's left edge within its
        // vertical band, which selects the rightmost tile at or before the point in that row.
        PublishImageView result = null;
        for (PublishImageView v : images) {
            if (x >= v.getLeft() && x <= getRight() && y <= v.getBottom()
                    && y >= v.getTop()) {
                result = v;
            }
        }
        if (result == null) {
            return null;
        }
        return result;
    }

    public List<MediaResource> getDataList() {
        return dataList;
    }

    public int getHeightSpace() {
        return heightSpace;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getWidthSpace() {
        return widthSpace;
    }

    @Override
    public void onClick(View v) {
        // Both listeners fire for a tap, the general one first; the item callback needs
        // touchedImage from the last ACTION_DOWN.
        if (allowClick) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
            if (touchedImage != null && itemImgListener != null) {
                itemImgListener.onItemImgClick(touchedImage,
                        touchedImage.getPosition());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each tile goes to the rectangle setDataList computed, in this layout's coordinates; the
        // bounds passed in are not used.
        if (images != null && images.size() != 0) {
            for (PublishImageView view : images) {
                view.setLayoutParams(new ViewGroup.LayoutParams(view
                        .getImgWidth(), view.getImgHeight()));
                view.layout(view.getImgLeft(), view.getImgTop(), view
                                .getImgLeft() + view.getImgWidth(),
                        view.getImgTop() + view.getImgHeight());
            }
        }
    }

    /**
     * 测量所有childView并设置自身的宽和高
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMeasureMode = MeasureSpec.getMode(heightMeasureSpec);

        int w = 0;
        int h = 0;

        // Children are measured with the parent's specs, but their final size comes from the
        // explicit rectangles in onLayout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        if (rowInfos == null || rowInfos.size() == 0) {
            w = maxWidth;
            h = 0;
            maxHeight = h;
        } else {
            w = maxWidth;
            // Height is the bottom of the last row, which is the lowest row because rowInfos is
            // built in sorted order; with no rows it is 0.
            h = rowInfos.get(rowInfos.size() - 1).getBottom();
            maxHeight = h;
        }
        if (wMeasureMode == 1073741824) {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (hMeasureMode == 1073741824) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consume = false;
        // Only down and move are handled; every other action falls through to the return below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                allowClick = true;
                downX = (int) event.getX();
                downY = (int) event.getY();
                // The hit test runs once per gesture, and its result feeds both the return value
                // and onClick.
                touchedImage = findImageAt(downX, downY);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int deltaY = downY - (int) event.getY();
                downX = (int) event.getX();
                downY = (int) event.getY();
                // deltaY is measured against the previous event, not the first touch, so only a
                // jump of more than 2 px between two move events cancels the click.
                if (Math.abs(deltaY) > 2) {
                    allowClick = false;
                }
            }
            break;
        }
        // Returning true consumes the event before the view's own touch handling, which is what
        // turns a tap into onClick. So neither click listener fires unless the touch started on a
        // tile and an item listener is set.
        if (touchedImage == null || itemImgListener == null) {
            consume = true;
        } else {
            consume = false;
        }
        return consume;
    }

    /**
     * 设置图片数据并计算每张图片的位置
     */
    @SuppressLint("WrongCall")
    public void setDataList(List<MediaResource> list) {
        // Keeps the caller's list itself; the old tiles and child views are dropped before any new
        // tile is built.
        this.dataList = list;

        images.clear();
        removeAllViews();
        try {
            if (dataList != null && dataList.size() > 0) {
                for (int j = 0; j < list.size(); j++) {
                    PublishImageView view = null;
                    MediaResource mr = list.get(j);
                    LogToast.logError("dataList----", mr.toString());
                    view = new PublishImageView(context);
                    // A non-empty value is read as "row,column"; an empty one means the slot is
                    // derived from the image count and the index below.
                    String rowcount = mr.getRowCountAryAndroid();
                    if (TextUtils.isEmpty(rowcount)) {
                        // Up to three images share one row whose number equals the count, so two
                        // images both get row 2, in columns 0 and 1. With more than three, the
                        // first three fill row 3.
                        if (list.size() > 3 && j < 3) {
                            view.setRow(Integer.valueOf(3));
                            int line = j;
                            view.setLine(line);
                        } else if (list.size() > 3 && j > 2) {
                            // Images after the first three depend on count mod 3. With 6 images,
                            // indexes 3 to 5 go to row 4; with 4, index 3 goes alone to row 1;
                            // with 5, indexes 3 and 4 go to row 2. Rows 1 and 2 sort ahead of row
                            // 3, so those images show above the first three.
                            int rem = list.size() % 3;
                            if (rem == 0) {// 均分
                                view.setRow(Integer.valueOf(3 + j / 3));
                                // line 从0开始
                                int line = j % 3;
                                view.setLine(line);
                            } else if (rem == 1) {
                                if (j < list.size() - 2) {
                                    view.setRow(Integer.valueOf(3));
                                    // line 从0开始
                                    int line = j % 3;
                                    view.setLine(line);
                                } else {
                                    view.setRow(1);
                                    // line 从0开始
                                    int line = j % 3;
                                    view.setLine(line);
                                }
                            } else if (rem == 2) {// 尾部两张图片
                                if (j < list.size() - 2) {
                                    view.setRow(3 + j / 3);
                                    view.setLine(j % 3);
                                } else {
                                    view.setRow(2);
                                    // line 从0开始
                                    int line = j % 3;
                                    view.setLine(line);
                                }
                            }
                        } else if (list.size() <= 3) {
                            view.setRow(Integer.valueOf(list.size()));
                            int line = j;
                            view.setLine(line);
                        }
                    } else {// 图片实际位置
                        // A non-numeric piece makes Integer.valueOf throw. The exception is caught
                        // at the end of the method, after images was cleared but before any view
                        // is added, so no tiles are shown.
                        String[] rowCounts = rowcount.split(",");
                        if (rowCounts != null && rowCounts.length == 2) {
                            view.setRow(Integer.valueOf(rowCounts[0]));
                            // A column of 3 or more skips the resource entirely, so it gets no
                            // tile; a string without exactly two parts leaves row and column at 0.
                            if (Integer.valueOf(rowCounts[1]) >= 3) {
                                continue;
                            } else {
                                view.setLine(Integer.valueOf(rowCounts[1]));
                            }
                        }
                    }
                    // Provisional position; it is replaced by the sorted index below.
                    view.setPosition(j);
                    String imageSize = mr.getImageSize();
                    // The stored size seeds the tile's width, height and picSize; a null imageSize
                    // throws here and is handled like a parse failure.
                    String[] sizes = imageSize.split(",");
                    if (sizes != null && sizes.length == 2) {
                        view.setImgWidth(Integer.valueOf(sizes[0]));
                        view.setImgHeight(Integer.valueOf(sizes[1]));
                        view.setPicSize(new int[]{Integer.valueOf(sizes[0]),
                                Integer.valueOf(sizes[1])});
                    }
                    String thumImagePath = ImageUrls.resolveUrl(
                            mr.getFilePath(), ServerConfig.currentDomain);
                    view.loadImage(thumImagePath);
                    // Replaces the rate that loadImage just derived, so every tile's height equals
                    // its width in the sizing below.
                    view.setRate(1.0f);
                    images.add(view);
                }
                // The rest of the method relies on this order: a column 0 marks the start of a new
                // row, and rows are stacked in sorted order.
                Collections.sort(images, comparator);// 按照行列排序
                for (int i = 0; i < images.size(); i++) {
                    PublishImageView view = images.get(i);
                    view.setPosition(i);
                    // Reaching the first tile of a new row closes the previous row. Its tile count
                    // is the previous tile's column plus one, which assumes each row's columns run
                    // 0, 1, 2 without gaps.
                    if (view.getLine() == 0 && i > 0) {// 从下一行的开始
                        // Every tile of the closed row gets the same width and a left offset by
                        // column. With maxWidth 345 and widthSpace 15, a single tile is 345 wide;
                        // two tiles are 165 wide at left 0 and 180; three are 105 wide at left 0,
                        // 120 and 240. Height is width divided by rate, and a count above 3 leaves
                        // the sizes from imageSize.
                        for (PublishImageView tempView : images) {
                            if (tempView.getRow() == images.get(i - 1).getRow()) {
                                tempView.setRowSum(images.get(i - 1).getLine() + 1);
                                if (tempView.getRowSum() == 1) {
                                    tempView.setImgLeft(0);
                                    tempView.setImgWidth(maxWidth);
                                    tempView.setImgHeight((int) (maxWidth / tempView
                                            .getRate()));
                                } else if (tempView.getRowSum() == 2) {
                                    if (tempView.getLine() == 0) {
                                        tempView.setImgLeft(0);
                                        tempView.setImgWidth((maxWidth - widthSpace) / 2);
                                        tempView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / tempView
                                                .getRate()));
                                    } else if (tempView.getLine() == 1) {
                                        tempView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / tempView
                                                .getRate()));
                                        tempView.setImgWidth((maxWidth - widthSpace) / 2);
                                        tempView.setImgLeft((maxWidth - widthSpace) / 2
                                                + widthSpace);
                                    }
                                } else if (tempView.getRowSum() == 3) {
                                    if (tempView.getLine() == 0) {
                                        tempView.setImgLeft(0);
                                        tempView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                        tempView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / tempView
                                                .getRate()));
                                    } else if (tempView.getLine() == 1) {
                                        tempView.setImgLeft((maxWidth - widthSpace * 2) / 3
                                                + widthSpace);
                                        tempView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                        tempView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / tempView
                                                .getRate()));
                                    } else if (tempView.getLine() == 2) {
                                        tempView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / tempView
                                                .getRate()));
                                        tempView.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
                                        tempView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                    }
                                }
                            }
                        }
                    }
                    // The last row has no line-0 image after it, so it is closed when i reaches
                    // images.size() - 1, using the last image's line.
                    if (i == images.size() - 1) {// 从末尾的开始
                        // Same sizing rules as above, applied to the row of the last tile.
                        for (PublishImageView tempView : images) {
                            if (tempView.getRow() == view.getRow()) {
                                tempView.setRowSum(images.get(images.size() - 1)
                                        .getLine() + 1);
                                if (tempView.getRowSum() == 1) {
                                    tempView.setImgLeft(0);
                                    tempView.setImgWidth(maxWidth);
                                    tempView.setImgHeight((int) (maxWidth / tempView
                                            .getRate()));
                                } else if (tempView.getRowSum() == 2) {
                                    if (tempView.getLine() == 0) {
                                        tempView.setImgLeft(0);
                                        tempView.setImgWidth((maxWidth - widthSpace) / 2);
                                        tempView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / tempView
                                                .getRate()));
                                    } else if (tempView.getLine() == 1) {
                                        tempView.setImgHeight((int) ((maxWidth - widthSpace) / 2 / tempView
                                                .getRate()));
                                        tempView.setImgWidth((maxWidth - widthSpace) / 2);
                                        tempView.setImgLeft((maxWidth - widthSpace) / 2
                                                + widthSpace);
                                    }
                                } else if (tempView.getRowSum() == 3) {
                                    if (tempView.getLine() == 0) {
                                        tempView.setImgLeft(0);
                                        tempView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                        tempView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / tempView
                                                .getRate()));
                                    } else if (tempView.getLine() == 1) {
                                        tempView.setImgLeft((maxWidth - widthSpace * 2) / 3
                                                + widthSpace);
                                        tempView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                        tempView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / tempView
                                                .getRate()));
                                    } else if (tempView.getLine() == 2) {
                                        tempView.setImgHeight((int) ((maxWidth - widthSpace * 2) / 3 / tempView
                                                .getRate()));
                                        tempView.setImgLeft(((maxWidth - widthSpace * 2) / 3 + widthSpace) * 2);
                                        tempView.setImgWidth((maxWidth - widthSpace * 2) / 3);
                                    }
                                }
                            }
                        }
                    }
                }
                // 对图片进行行测量
                rowInfos.clear();
                // Row tops follow sorted order: the first row starts at 0, and each new row starts
                // heightSpace below the previous row's bottom.
                int lastrow = -1;
                for (PublishImageView view : images) {
                    final int rowInfosSize = rowInfos.size();
                    if (rowInfosSize == 0
                            && view.getRow() == images.get(0).getRow()) {// 如果是第一行元素
                        int top = 0;
                        int bottom = view.getImgHeight();
                        int rowSum = view.getRowSum();
                        RowInfo info = new RowInfo(top, bottom, rowSum);
                        view.setImgTop(0);
                        lastrow = view.getRow();
                        rowInfos.add(info);
                    } else if (view.getRow() > lastrow && lastrow != -1) {
                        lastrow = view.getRow();
                        int top = rowInfos.get(rowInfosSize - 1).getBottom()
                                + heightSpace;
                        int bottom = rowInfos.get(rowInfosSize - 1).getBottom()
                                + heightSpace + view.getImgHeight();
                        int rowSum = view.getRowSum();
                        RowInfo info = new RowInfo(top, bottom, rowSum);
                        view.setImgTop(info.getTop());
                        rowInfos.add(info);
                    } else {
                        view.setImgTop(rowInfos.get(rowInfosSize - 1).getTop());
                    }
                }
                // Views are attached only after every rectangle is known.
                for (PublishImageView view : images) {
                    addView(view);
                    LogToast.logError("view",
                            view.toString());
                }
                // Calls onLayout directly so the tiles get their rectangles at once instead of
                // waiting for the next layout pass; the lint suppression on this method covers
                // this call.
                onLayout(true, getLeft(), getTop(), getRight(), getBottom());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHeightSpace(int heightSpace) {
        this.heightSpace = heightSpace;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Stores the listener instead of registering it, because the layout itself stays the
     * registered click listener and forwards clicks to it in onClick.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnItemImgListener(OnItemImgListener l) {
        this.itemImgListener = l;
    }

    public void setWidthSpace(int widthSpace) {
        this.widthSpace = widthSpace;
    }
}
