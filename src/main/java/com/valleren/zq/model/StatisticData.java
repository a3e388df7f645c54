/*
 * Holds one day's group counts and passes them as a Parcelable, writing and reading the date and
 * then seven ints in the same order. pointX, pointY and touchRect are neither parcelled nor
 * serialized, so a copy made either way has them at 0 and null.
 */
package com.valleren.zq.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

// 群统计：某一天的各项数量；pointX/pointY/touchRect 为图表绘制时的位置
public class StatisticData implements Parcelable, Serializable {

    public String date;
    public int contentCount;
    public int dynamicCount;
    public int leavePersonCount;
    public int personCount;
    public int addPersonCount;
    public int pictureCount;
    public int voteCount;

    public transient int pointX;
    public transient int pointY;
    public transient RectF touchRect;

    public StatisticData() {
    }

    protected StatisticData(Parcel in) {
        // An empty parcel returns at once, leaving the date null and every count 0.
        if (in.dataAvail() == 0) {
            return;
        }
        // Reads must match writeToParcel field for field, so a new field has to go in at the same
        // position in both.
        date = in.readString();
        contentCount = in.readInt();
        dynamicCount = in.readInt();
        leavePersonCount = in.readInt();
        personCount = in.readInt();
        addPersonCount = in.readInt();
        pictureCount = in.readInt();
        voteCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeInt(contentCount);
        dest.writeInt(dynamicCount);
        dest.writeInt(leavePersonCount);
        dest.writeInt(personCount);
        dest.writeInt(addPersonCount);
        dest.writeInt(pictureCount);
        dest.writeInt(voteCount);
    }

    public static final Creator<StatisticData> CREATOR = new Creator<StatisticData>() {
        @Override
        public StatisticData createFromParcel(Parcel in) {
            return new StatisticData(in);
        }

        @Override
        public StatisticData[] newArray(int size) {
            return new StatisticData[size];
        }
    };
}
