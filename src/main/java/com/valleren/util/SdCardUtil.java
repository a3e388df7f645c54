/*
 * Checks external storage: whether it is mounted and how many whole megabytes are free, with 10 MB
 * as the minimum check.
 */
package com.valleren.util;

import android.os.Environment;
import android.os.StatFs;

import com.valleren.core.log.LogToast;

public class SdCardUtil
{

	public static boolean isSdCardMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean hasFreeSpace(long minRequiredSpaceInMb)
	{
		return isSdCardMounted() && getAvailableSpaceMb() >= minRequiredSpaceInMb;
	}

	public static boolean hasMinimumFreeSpace()
	{
		return hasFreeSpace(10);
	}

	public static long getAvailableSpaceMb()
	{
		long sdCardAvailableSpace = 0;
		try
		{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Both factors are cast to long before multiplying so large cards do not overflow int,
			// then divided by 1024 twice for megabytes; any failure leaves 0, which reads as no
			// space.
			sdCardAvailableSpace = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks()) / 1024 / 1024;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sdCardAvailableSpace;
	}

	public static void logNoSpaceWarning()
	{
		LogToast.logError("", "SD卡不存在或空间不足");
	}

}
