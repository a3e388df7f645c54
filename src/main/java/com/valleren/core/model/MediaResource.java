/*
 * Describes one media item with its source type, name, paths, size, time, file type, image size,
 * row count strings, text content and extra JSON. newInstanceWithStr fills it from JSON through
 * JsonUtils, and equals and hashCode define identity by most of these fields.
 */
package com.valleren.core.model;

import com.valleren.util.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @Description: 多媒体资源对象
 * 
 **/
public class MediaResource implements Serializable {
	private static final long serialVersionUID = -4551790723562012016L;
	public static final int SOURCE_PATH_TYPE_lOCAL = 0;
	public static final int SOURCE_PATH_TYPE_NET = 1;
	private int sourcePathType;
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
	private String rowCountAry;
	private String rowCountAryAndroid;
	private String content;
	private String shortPath;
	/** Extra JSON of the media; for file type 10 it holds a shared post. */
	private String extJson1;

	/**
	 * Never returns null: a null JSON object gives an empty instance, and an exception while
	 * filling is printed and the instance is still returned.
	 */
	public static MediaResource newInstanceWithStr(JSONObject jsonObject) {
		MediaResource imageSource = new MediaResource();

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
	 * Equality covers source type, size, time, file type, name, path, image size, both row count
	 * strings, content, short path and image path; pageJSon and extJson1 are ignored. Strings are
	 * compared by calling equals on this object's fields, so those fields must be set before
	 * comparing.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Comparing getClass means an instance of a subclass never equals a plain MediaResource.
		if (o == null || getClass() != o.getClass())
			return false;

		MediaResource that = (MediaResource) o;

		if (sourcePathType != that.sourcePathType)
			return false;
		if (fileSize != that.fileSize)
			return false;
		if (fileTime != that.fileTime)
			return false;
		if (fileType != that.fileType)
			return false;
		if (!fileName.equals(that.fileName))
			return false;
		if (!filePath.equals(that.filePath))
			return false;
		if (!imageSize.equals(that.imageSize))
			return false;
		if (!rowCountAryAndroid.equals(that.rowCountAryAndroid))
			return false;
		if (!rowCountAry.equals(that.rowCountAry))
			return false;
		if (!content.equals(that.content))
			return false;
		if (!shortPath.equals(that.shortPath))
			return false;
		return fileImagePath.equals(that.fileImagePath);
	}

	public String getContent() {
		return content;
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

	public String getImageSize() {
		return imageSize;
	}

	public String getPageJSon() {
		return pageJSon;
	}

	public String getRowCountAry() {
		return rowCountAry;
	}

	public String getRowCountAryAndroid() {
		return rowCountAryAndroid;
	}

	public String getShortPath() {
		return shortPath;
	}

	public int getSourcePathType() {
		return sourcePathType;
	}

	@Override
	public int hashCode() {
		// The usual 31-multiplier hash over a subset of the fields equals compares, leaving out
		// both row count strings, so equal objects still hash alike; each long is folded to an int
		// by XOR of its high and low 32 bits, e.g. fileSize 5 gives 5.
		int result = sourcePathType;
		result = 31 * result + fileName.hashCode();
		result = 31 * result + filePath.hashCode();
		result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
		result = 31 * result + (int) (fileTime ^ (fileTime >>> 32));
		result = 31 * result + fileType;
		result = 31 * result + imageSize.hashCode();
		result = 31 * result + fileImagePath.hashCode();
		result = 31 * result + content.hashCode();
		result = 31 * result + shortPath.hashCode();
		return result;
	}

	public void setContent(String content) {
		this.content = content;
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

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	public void setPageJSon(String pageJSon) {
		this.pageJSon = pageJSon;
	}

	public void setRowCountAry(String rowCountAry) {
		this.rowCountAry = rowCountAry;
	}

	public void setRowCountAryAndroid(String rowCountAryAndroid) {
		this.rowCountAryAndroid = rowCountAryAndroid;
	}

	public void setShortPath(String shortPath) {
		this.shortPath = shortPath;
	}

	public void setSourcePathType(int sourcePathType) {
		this.sourcePathType = sourcePathType;
	}

	/**
	 * Omits extJson1.
	 */
	@Override
	public String toString() {
		return "MediaResource{" + "sourcePathType=" + sourcePathType + ", fileName='" + fileName + '\''
				+ ", filePath='" + filePath + '\'' + ", fileSize=" + fileSize + ", fileTime=" + fileTime
				+ ", fileType=" + fileType + ", imageSize='" + imageSize + '\'' + ", pageJSon='" + pageJSon + '\''
				+ ", fileImagePath='" + fileImagePath + '\'' + ", rowCountAry='" + rowCountAry + '\''
				+ ", rowCountAryAndroid='" + rowCountAryAndroid + '\'' + ", content='" + content + '\'' + ", shortPath='"
				+ shortPath + '\'' + '}';
	}

	public String getExtJson1() {
		return extJson1;
	}

	public void setExtJson1(String extJson1) {
		this.extJson1 = extJson1;
	}
}
