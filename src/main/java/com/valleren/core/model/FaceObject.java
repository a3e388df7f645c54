/*
 * Models one emoticon, which can come from a drawable resource looked up by name, from emoji text,
 * or from a file on disk with its metadata, plus a checked flag for selection. Static factories
 * build emoji faces from a char, a string or a Unicode code point, and newInstanceWithStr fills
 * fields from JSON through JsonUtils. All state is plain mutable fields exposed by getters and
 * setters.
 */
package com.valleren.core.model;

import android.content.Context;

import com.valleren.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @Description:表情图标基础类
 *
 **/

public class FaceObject implements Serializable {


	public static final int FACE_RESOURCE = 1;
	public static final int FACE_EMOJI = 2;

	public static final int FACE_CUSTOM = 3;
	/**
	 * The two-argument file constructor stores its type argument here, so id can hold a face type
	 * rather than an identifier.
	 */
	private int id;
	private boolean isChecked;
	/**
	 * 表情资源文件id
	 */
	private int resourceId;
	private String character;
	private String faceName;
	/**
	 * emoji表情文本
	 */
	private String emoji;

	private int souecePathType;
	private String fileName;
	private String filePath;
	private long fileSize;
	private long fileTime;
	private int fileType;
	/**
	 * 图片的尺寸
	 */
	private String imageSize;
	private String pageJSon;
	private String fileImagePath;

	public FaceObject() {
		super();
	}

	/**
	 * 本地映射构造方法
	 *
	 * @param context
	 * @param faceName
	 *            资源映射的名称，不带_big
	 * @param character
	 */
	public FaceObject(Context context, String faceName, String character) {
		super();
		this.character = character;
		this.faceName = faceName;
		try {
			// Resources.getIdentifier returns 0 when no drawable of that name exists, so a missing
			// image leaves resourceId at 0 rather than failing; for faceName "smile" the lookup is
			// for drawable "smile_big".
			int bigFaceId = context.getResources().getIdentifier(faceName + "_big", "drawable",
					context.getPackageName());
			this.resourceId = bigFaceId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public FaceObject(String filePath) {
		super();
		this.filePath = filePath;
	}

	public FaceObject(String filePath, int faceType) {
		super();
		this.filePath = filePath;
		this.id = faceType;
	}

	/**
	 * Emoji faces carry their text in emoji and a resourceId of 0, meaning no drawable; fromChar
	 * suits only characters in the Basic Multilingual Plane, since a char holds one UTF-16 unit.
	 */
	public static FaceObject fromChar(char ch) {
		FaceObject emoticon = new FaceObject();
		emoticon.setEmoji(Character.toString(ch));
		emoticon.setResourceId(0);
		return emoticon;
	}

	public static FaceObject fromChars(String chars) {
		FaceObject emoticon = new FaceObject();
		emoticon.setEmoji(chars);
		emoticon.setResourceId(0);
		return emoticon;
	}

	/**
	 * Unlike fromChar, this handles code points above U+FFFF by going through newString.
	 */
	public static FaceObject fromCodePoint(int codePoint) {
		FaceObject emoticon = new FaceObject();
		emoticon.setEmoji(newString(codePoint));
		emoticon.setResourceId(0);
		return emoticon;
	}

	/**
	 * Never returns null: a null JSON object gives an empty FaceObject, and an exception while
	 * filling is printed and the object is returned anyway.
	 */
	public static FaceObject newInstanceWithStr(JSONObject jsonObject) {
		FaceObject imageSource = new FaceObject();

		try {
			if (jsonObject != null) {
				JsonUtils.fillFieldsFromJson(jsonObject, imageSource);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageSource;
	}

	/**
	 * Character.charCount is 1 for code points below 0x10000, which fit in one char; larger ones
	 * become a surrogate pair, e.g. 0x1F600 gives a two-char string.
	 */
	public static final String newString(int codePoint) {
		if (Character.charCount(codePoint) == 1) {
			return String.valueOf((char) codePoint);
		} else {
			return new String(Character.toChars(codePoint));
		}
	}

	public String getCharacter() {
		return character;
	}

	public String getEmoji() {
		return emoji;
	}

	public String getFaceName() {
		return faceName;
	}

	public String getFileImagePath() {
		return fileImagePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getFileTime() {
		return fileTime;
	}

	public int getFileType() {
		return fileType;
	}

	public int getId() {
		return id;
	}

	public String getImageSize() {
		return imageSize;
	}

	public String getPageJSon() {
		return pageJSon;
	}

	public int getResourceId() {
		return resourceId;
	}

	public int getSouecePathType() {
		return souecePathType;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setCharacter(String character) {
		this.character = character;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setEmoji(String emoji) {
		this.emoji = emoji;
	}

	public void setFaceName(String faceName) {
		this.faceName = faceName;
	}

	public void setFileImagePath(String fileImagePath) {
		this.fileImagePath = fileImagePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileTime(long fileTime) {
		this.fileTime = fileTime;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	public void setPageJSon(String pageJSon) {
		this.pageJSon = pageJSon;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public void setSouecePathType(int souecePathType) {
		this.souecePathType = souecePathType;
	}

	@Override
	public String toString() {
		return "FaceObject{id=" + id + ", isChecked=" + isChecked + ", resourceId=" + resourceId + ", character='"
				+ character + "', faceName='" + faceName + "', emoji='" + emoji + "', souecePathType=" + souecePathType
				+ ", fileName='" + fileName + "', filePath='" + filePath + "', fileSize=" + fileSize + ", fileTime="
				+ fileTime + ", fileType=" + fileType + ", imageSize='" + imageSize + "', pageJSon='" + pageJSon
				+ "', fileImagePath='" + fileImagePath + "'}";
	}

}
