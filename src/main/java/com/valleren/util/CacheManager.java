/*
 * Holds the face-panel data as a process-wide singleton and turns face tokens in text into inline
 * images. The emoji list is built once in the private constructor. Each page getter slices a list
 * into fresh pages on every call, so callers may change what they get. buildFaceSpan sizes one
 * image from a TextView's text size, and formatFace marks each known bracketed token of a
 * SpannableString in place.
 */
package com.valleren.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.valleren.core.model.FaceObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情面板的数据(图片表情、emoji，按页分好)与表情/链接的文本格式化
 */
public class CacheManager {
	// 图片表情每页6列3行，emoji每页9列3行
	private static final int FACE_PAGE_SIZE = 18;
	/**
	 * With 80 emoji code points, pages of 27 come out as 27, 27 and 26.
	 */
	private static final int EMOJI_PAGE_SIZE = 27;
	// emoji取Unicode表情符号区 U+1F600 - U+1F64F
	private static final int EMOJI_FIRST = 0x1F600;
	private static final int EMOJI_LAST = 0x1F64F;
	/**
	 * Needs at least one character other than a closing bracket between the brackets, so "[a][b]"
	 * gives two matches and "[]" gives none.
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\]]+\\]");

	private static CacheManager instance;

	// 表情字符(如"[微笑]")到图片表情
	private final HashMap<String, FaceObject> faceMap = new HashMap<String, FaceObject>();
	private final ArrayList<FaceObject> faces = new ArrayList<FaceObject>();
	private final ArrayList<FaceObject> emojis = new ArrayList<FaceObject>();

	private CacheManager() {
		// Both bounds are inclusive, and one entry is added per code point in ascending order.
		for (int codePoint = EMOJI_FIRST; codePoint <= EMOJI_LAST; codePoint++) {
			emojis.add(FaceObject.fromCodePoint(codePoint));
		}
	}

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	public ArrayList<ArrayList<FaceObject>> getFaces() {
		return paginate(faces, FACE_PAGE_SIZE);
	}

	public ArrayList<ArrayList<FaceObject>> getFaceList() {
		return getFaces();
	}

	public ArrayList<ArrayList<FaceObject>> getImageFaces() {
		return getFaces();
	}

	public ArrayList<ArrayList<FaceObject>> getEmojis() {
		return paginate(emojis, EMOJI_PAGE_SIZE);
	}

	public ArrayList<ArrayList<FaceObject>> getEmojiList() {
		return getEmojis();
	}

	public ArrayList<ArrayList<FaceObject>> getEmojiFaces() {
		return getEmojis();
	}

	private static ArrayList<ArrayList<FaceObject>> paginate(ArrayList<FaceObject> all, int pageSize) {
		ArrayList<ArrayList<FaceObject>> pages = new ArrayList<ArrayList<FaceObject>>();
		// Steps by pageSize and cuts the last page short with Math.min; an empty list gives no
		// pages, not one empty page.
		for (int i = 0; i < all.size(); i += pageSize) {
			// Copying the subList detaches each page from the source list, so edits on one side do
			// not show on the other.
			pages.add(new ArrayList<FaceObject>(all.subList(i, Math.min(i + pageSize, all.size()))));
		}
		return pages;
	}

	/**
	 * 表情字符character显示为图片resId，图片按textView的字号缩放；emoji没有表情字符(character为null)，得到空文本
	 */
	public SpannableString buildFaceSpan(Context context, int resId, String character, TextView textView) {
		// A null character gives an empty string, so the result is never null.
		SpannableString spannable = new SpannableString(character != null ? character : "");
		if (resId == 0 || character == null) {
			return spannable;
		}
		Drawable drawable = context.getResources().getDrawable(resId);
		if (drawable == null) {
			return spannable;
		}
		// The image side follows the text: 1.3 times the TextView text size, so 40px text gives a
		// 52px square; with no TextView it falls back to 20dp.
		int size = textView != null ? (int) (textView.getTextSize() * 1.3f) : DensityUtil.dpToPx(context, 20);
		drawable.setBounds(0, 0, size, size);
		// The span covers the whole token, so the token is drawn as one image.
		spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, character.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	public SpannableString getFaceSpannable(Context context, int resId, String character, TextView textView) {
		return buildFaceSpan(context, resId, character, textView);
	}

	/**
	 * 把文本中的表情字符(如"[微笑]")替换为图片表情，不认识的保持原样
	 */
	public SpannableString formatFace(Context context, SpannableString s) {
		if (s == null || faceMap.isEmpty()) {
			return s;
		}
		Matcher matcher = FACE_PATTERN.matcher(s);
		// Every image here gets one fixed 20dp size, unlike buildFaceSpan.
		int size = DensityUtil.dpToPx(context, 20);
		while (matcher.find()) {
			FaceObject face = faceMap.get(matcher.group());
			// Unknown tokens and faces with no resource keep their text.
			if (face == null || face.getResourceId() == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(face.getResourceId());
			if (drawable == null) {
				continue;
			}
			drawable.setBounds(0, 0, size, size);
			// Spans go onto the passed SpannableString itself, so the caller's object is changed
			// as well as returned.
			s.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	/**
	 * 文本中的链接显示为图标，点击在应用内打开
	 */
	public SpannableString linkify(Context context, SpannableString s, TextView textView, int maxLength) {
		if (s == null) {
			return null;
		}
		return TextLinkUtil.linkifyUrls(s, context, true);
	}
}
