package com.valleren.plugin.im;

import android.content.Context;
import android.widget.ImageView;

import com.valleren.util.FileUtils2;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;

public class ImPreviewLoader {

	public static void loadImagePreview(Context context, ImageView iv, IM im) {
		// Each branch first checks whether resolveUrl yields an empty string for a path, and only
		// then checks whether the file exists on disk. The final else passes the resolved file
		// image path.
		if (im.getFileType() == 1
				&& StringUtil.isEmptyString(ImageUrls
						.resolveUrl(im.getTempFilePathOri()))
				&& FileUtils2.fileExists(im.getTempFilePathOri())) {
			ImageLoader.getInstance().display(context, iv,
					ImageUrls.resolveUrl(im.getTempFilePathOri()));
		} else {
			if (StringUtil.isEmptyString(ImageUrls.resolveUrl(im
					.getFileImagePath()))) {
				if (FileUtils2.fileExists(im.getFileImagePath())) {
					ImageLoader.getInstance()
							.display(context, iv,
									ImageUrls.resolveUrl(im.getFileImagePath()));
				} else {
					ImageLoader.getInstance().display(context, iv,
							ImageUrls.getMediumUrl(im.getFilePath()));
				}
			} else if(StringUtil.isEmptyString(ImageUrls.resolveUrl(im
					.getTempFilePath()))){
				if (FileUtils2.fileExists(im.getTempFilePath())) {
					ImageLoader.getInstance()
							.display(context, iv,
									ImageUrls.resolveUrl(im.getTempFilePath()));
				} else {
					ImageLoader.getInstance().display(context, iv,
							ImageUrls.getMediumUrl(im.getFilePath()));
				}
			}else if (StringUtil.isEmptyString(ImageUrls
					.resolveUrl(im
							.getFilePath()))) {
				ImageLoader.getInstance().display(context, iv,
						ImageUrls.getMediumUrl(im.getFilePath()));
			} else {
				ImageLoader.getInstance().display(context, iv,
						ImageUrls.resolveUrl(im
								.getFileImagePath()));
			}
		}
	}
}
