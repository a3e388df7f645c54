/* Stand-in for the small-video-record library's MediaRecorderConfig (com.mabeijianxi.smallvideorecord2.model):
   not a copy; the recording settings handed to the recorder screen in an Intent (Parcelable). */
package com.mabeijianxi.smallvideorecord2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable recorder settings made by Buidler, whose unset values stay false or 0. Its Parcel form
 * is eight ints, with fullScreen written as 1 or 0. writeToParcel and the Parcel constructor must
 * keep the same field order, or the values read back land in the wrong fields.
 */
public final class MediaRecorderConfig implements Parcelable {
    private final boolean fullScreen;
    private final int smallVideoWidth;
    private final int smallVideoHeight;
    private final int recordTimeMax;
    private final int recordTimeMin;
    private final int maxFrameRate;
    private final int videoBitrate;
    private final int captureThumbnailsTime;

    private MediaRecorderConfig(Buidler b) {
        fullScreen = b.fullScreen;
        smallVideoWidth = b.smallVideoWidth;
        smallVideoHeight = b.smallVideoHeight;
        recordTimeMax = b.recordTimeMax;
        recordTimeMin = b.recordTimeMin;
        maxFrameRate = b.maxFrameRate;
        videoBitrate = b.videoBitrate;
        captureThumbnailsTime = b.captureThumbnailsTime;
    }

    private MediaRecorderConfig(Parcel in) {
        fullScreen = in.readInt() != 0;
        smallVideoWidth = in.readInt();
        smallVideoHeight = in.readInt();
        recordTimeMax = in.readInt();
        recordTimeMin = in.readInt();
        maxFrameRate = in.readInt();
        videoBitrate = in.readInt();
        captureThumbnailsTime = in.readInt();
    }

    public boolean getFullScreen() { return fullScreen; }
    public int getSmallVideoWidth() { return smallVideoWidth; }
    public int getSmallVideoHeight() { return smallVideoHeight; }
    public int getRecordTimeMax() { return recordTimeMax; }
    public int getRecordTimeMin() { return recordTimeMin; }
    public int getMaxFrameRate() { return maxFrameRate; }
    public int getVideoBitrate() { return videoBitrate; }
    public int getCaptureThumbnailsTime() { return captureThumbnailsTime; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fullScreen ? 1 : 0);
        dest.writeInt(smallVideoWidth);
        dest.writeInt(smallVideoHeight);
        dest.writeInt(recordTimeMax);
        dest.writeInt(recordTimeMin);
        dest.writeInt(maxFrameRate);
        dest.writeInt(videoBitrate);
        dest.writeInt(captureThumbnailsTime);
    }

    public static final Creator<MediaRecorderConfig> CREATOR = new Creator<MediaRecorderConfig>() {
        @Override
        public MediaRecorderConfig createFromParcel(Parcel in) {
            return new MediaRecorderConfig(in);
        }

        @Override
        public MediaRecorderConfig[] newArray(int size) {
            return new MediaRecorderConfig[size];
        }
    };

    /** The library spells its builder this way. */
    public static class Buidler {
        private boolean fullScreen;
        private int smallVideoWidth;
        private int smallVideoHeight;
        private int recordTimeMax;
        private int recordTimeMin;
        private int maxFrameRate;
        private int videoBitrate;
        private int captureThumbnailsTime;

        public Buidler fullScreen(boolean v) { fullScreen = v; return this; }
        public Buidler smallVideoWidth(int v) { smallVideoWidth = v; return this; }
        public Buidler smallVideoHeight(int v) { smallVideoHeight = v; return this; }
        public Buidler recordTimeMax(int v) { recordTimeMax = v; return this; }
        public Buidler recordTimeMin(int v) { recordTimeMin = v; return this; }
        public Buidler maxFrameRate(int v) { maxFrameRate = v; return this; }
        public Buidler videoBitrate(int v) { videoBitrate = v; return this; }
        public Buidler captureThumbnailsTime(int v) { captureThumbnailsTime = v; return this; }

        public MediaRecorderConfig build() {
            return new MediaRecorderConfig(this);
        }
    }
}
