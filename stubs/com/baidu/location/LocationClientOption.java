/* Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): not a copy; only keeps
   the values set (the stand-in client does not use them). */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private boolean openGps;
    private String coorType;
    private LocationMode locationMode;
    private boolean isNeedAddress;
    private int scanSpan;

    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setLocationMode(LocationMode mode) { this.locationMode = mode; }
    public void setIsNeedAddress(boolean isNeedAddress) { this.isNeedAddress = isNeedAddress; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
}
