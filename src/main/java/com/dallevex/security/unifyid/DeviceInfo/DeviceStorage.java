/*
 * Reports storage and memory sizes in kilobytes. Each storage method multiplies the StatFs block
 * count by the block size and divides by 1024. Below API 18 both factors are 0, so those methods
 * return 0. The external-storage methods also return 0 when shared storage is not mounted.
 * getTotalMemoryKb reads total RAM from ActivityManager.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class DeviceStorage {

    public static long getExternalTotalKb() {
        long storageSize = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockSizeLong() : 0;
            long totalBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockCountLong() : 0;
            // Example: 1,000,000 blocks of 4096 bytes give 4,096,000,000 / 1024 = 4,000,000 KB.
            storageSize = (totalBlocks * blockSize) / 1024;
        }

        return storageSize;
    }


    public static long getExternalAvailableKb() {
        long availableSize = 0;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(path.getPath());
            long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockSizeLong() : 0;
            // Counts only the blocks available to apps, which can be fewer than all free blocks.
            long availableBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getAvailableBlocksLong() : 0;
            availableSize = (availableBlocks * blockSize) / 1024;
        }
        return availableSize;
    }

    /**
     * Unlike the external variants, the data-partition methods have no mount check and no try
     * block.
     */
    public static long getDataTotalKb() {
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockSizeLong() : 0;
        long totalBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockCountLong() : 0;

        return (totalBlocks * blockSize) / 1024;
    }

    public static long getDataAvailableKb() {
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getBlockSizeLong() : 0;
        long availableBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? statFs.getAvailableBlocksLong() : 0;

        return (availableBlocks * blockSize) / 1024;
    }

    public static long getTotalMemoryKb(Context context) {
        long totalMemSize = 0;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); //Activity管理系统服务
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            // Converts bytes to KB. Catching NoSuchFieldError as well covers runtimes whose
            // MemoryInfo has no totalMem field.
            totalMemSize = memInfo.totalMem / 1024;
        } catch (NoSuchFieldError | Exception e) {
            // 获取失败时返回 0
        }
        return totalMemSize;
    }
}
