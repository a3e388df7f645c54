package com.valleren.util;

/**
 * 设备屏幕尺寸，与DensityUtil相同
 */
public class DeviceUtil extends DensityUtil {
}
