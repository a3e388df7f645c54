/*
 * A parcelable photo record holding a name and a millisecond timestamp, ordered by time
 * difference. The parcel constructor reads the fields in the order writeToParcel writes them, name
 * then timestamp, so both must change together.
 */
package com.valleren.plugin.util.stickercamera;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoItem implements Parcelable, Comparable {
	public static final Parcelable.Creator<PhotoItem> CREATOR = new Parcelable.Creator() {
		public PhotoItem fromParcel(Parcel parcel) {
			return new PhotoItem(parcel);
		}
		public PhotoItem[] newPhotoArray(int size) {
			return new PhotoItem[size];
		}
		
		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}
		@Override
		public Object[] newArray(int size) {
			return newPhotoArray(size);
		}
	};
	private String name;
	private long timestamp;

	public PhotoItem(Parcel parcel) {
		name = parcel.readString();
		timestamp = parcel.readLong();
	}

	/**
	 * 获取一个photoitem与当前photoitem的时间差（秒）
	 */
	public int secondsSince(PhotoItem comperatePhotoItem) {
		if (comperatePhotoItem == null)
			return 1;
		// The other item's timestamp minus this one's, in whole seconds truncated toward zero.
		// Called on an item at 5000 ms with another at 2500 ms, it gives (2500 - 5000) / 1000 =
		// -2.
		return (int) ((comperatePhotoItem.getTimestamp() - timestamp) / 1000);
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public int compareTo(Object o) {
		// Positive when the other item is later, so a sort puts the newest items first. Items less
		// than a second apart compare as equal, and a null argument gives 1.
		return secondsSince((PhotoItem) o);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeLong(timestamp);
	}

}
