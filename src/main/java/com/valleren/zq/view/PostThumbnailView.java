/*
 * Renders a compact preview of either a virtual-home post or an IM chat record in one layout. Both
 * entry points first hide all four frames. They then show the text frame, the image frame, or the
 * text frame plus the bottom frame according to a numeric type. The text is filled in, or a
 * medium-size image is loaded through ImageLoader. An unknown type leaves every frame hidden, so a
 * reused view shows blank rather than old content.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.model.MediaResource;
import com.valleren.plugin.im.IM;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;

public class PostThumbnailView extends RelativeLayout {

    private TextView contentText;//只有文字的正文
    private ImageView image;//单张图片
    private ImageView videoCover;//视频封面
    private Context context;
    private View textFrame;//文字内容框
    private View imageFrame;//图片内容框
    private View bottomFrame;//文字内容框下方的区域
    private VirtualHomePostInfo postInfo;

    public PostThumbnailView(Context context) {
        super(context);
        initView(context);
    }

    public PostThumbnailView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    public PostThumbnailView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_post_thumbnail, this);
        textFrame = findViewById(R.id.frame_with_text);
        imageFrame = findViewById(R.id.frame_with_image);
        bottomFrame = findViewById(R.id.bottom_frame);
        contentText = (TextView) findViewById(R.id.content_text);
        image = (ImageView) findViewById(R.id.image);
        videoCover = (ImageView) findViewById(R.id.video_cover);
    }

    /**
     * show post info in the view
     */
    public void setPostInfo(VirtualHomePostInfo vhpi) {
        postInfo = vhpi;
        int type = vhpi.getType();
        ArrayList<MediaResource> mediaResources = vhpi.getMediaList();
        // A type 1 post that carries media is shown as an image post. Example: type 1 with two
        // images becomes type 2, and the first image is shown.
        if (type == 1 && mediaResources != null && !mediaResources.isEmpty()) {
            type = 2;
        }
        // Resetting every frame before the switch stops a reused view from keeping frames from its
        // previous post.
        videoCover.setVisibility(View.GONE);
        imageFrame.setVisibility(View.GONE);
        bottomFrame.setVisibility(View.GONE);
        textFrame.setVisibility(View.GONE);
        switch (type) {
            case 1:
                textFrame.setVisibility(View.VISIBLE);
                contentText.setText(vhpi.getTitle());
                contentText.setMaxLines(4);//纯文字的正文框，显示4行
                contentText.setMinLines(4);
                break;
            case 2:
                imageFrame.setVisibility(View.VISIBLE);
                // Types 2 and 4 read the first media entry, so they need a non-null, non-empty
                // media list or this line throws.
                String imgUrl = ImageUrls.getMediumUrl(mediaResources.get(0).getFilePath());
                ImageLoader.getInstance().display(context, image, imgUrl);
                break;
            case 3:
                textFrame.setVisibility(View.VISIBLE);
                bottomFrame.setVisibility(View.VISIBLE);
                contentText.setText(vhpi.getTitle());
                // Setting both min and max lines fixes the text box at 3 lines whatever the text
                // length, leaving room for the bottom frame; the text-only case uses 4.
                contentText.setMaxLines(3);
                contentText.setMinLines(3);
                break;
            case 4:
                imageFrame.setVisibility(View.VISIBLE);
                // A video shows its cover image in the same image view; videoCover itself stays
                // hidden.
                String videoImgUrl = ImageUrls.getMediumUrl(mediaResources.get(0).getFileImagePath());
                ImageLoader.getInstance().display(context, image, videoImgUrl);
                break;
            default:
                break;
        }
    }

    /**
     * show IM's chat record info
     */
    public void setChatRecordInfo(IM im) {
        // File types map as follows: 0 is text, 1 is an image, 3 shows the from-account name with
        // the bottom frame, and 5 is a video cover. Any other type leaves all frames hidden.
        videoCover.setVisibility(View.GONE);
        imageFrame.setVisibility(View.GONE);
        bottomFrame.setVisibility(View.GONE);
        textFrame.setVisibility(View.GONE);
        if (im.getFileType() == 0) {
            textFrame.setVisibility(View.VISIBLE);
            contentText.setText(im.getMsg());
            contentText.setMaxLines(4);//纯文字的正文框，显示4行
            contentText.setMinLines(4);
        } else if (im.getFileType() == 1) {
            imageFrame.setVisibility(View.VISIBLE);
            String imgUrl = ImageUrls.getMediumUrl(im.getFilePath());
            ImageLoader.getInstance().display(context, image, imgUrl);
        } else if (im.getFileType() == 3) {
            textFrame.setVisibility(View.VISIBLE);
            bottomFrame.setVisibility(View.VISIBLE);
            contentText.setText(im.getFromAccountName());
            contentText.setMaxLines(3);
            contentText.setMinLines(3);
        } else if (im.getFileType() == 5) {
            imageFrame.setVisibility(View.VISIBLE);
            String videoImgUrl = ImageUrls.getMediumUrl(im.getFileImagePath());
            ImageLoader.getInstance().display(context, image, videoImgUrl);
        }
    }
}
