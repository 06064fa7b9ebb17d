/*
 * Builds one storage record per directory listed by StorageUtils. Each record gets a type label,
 * total and used bytes from StatFs, and the current time. API 18 and above read byte counts
 * directly; older versions multiply block counts by the block size. Any path whose StatFs call
 * throws is logged and left out, so the list may be shorter than the path array or empty.
 */
package com.fenvilix.healthchecker.device;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StatFs;
import android.util.Log;

import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.healthchecker.dtos.StorageInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class StorageReader
{
    private final String logTag = "com.fenvilix.healthchecker.StorageInfoManager";

    @SuppressLint("NewApi")
    public List<StorageInfo> getStorageInfos()
    {
        String[] paths = StorageUtils.getStorageDirectories();
        List<StorageInfo> lsi = new ArrayList<StorageInfo>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            for (String curPath : paths)
            {
                StorageInfo si = new StorageInfo();

                // Classifies by substring of the path; paths that match none of the four markers
                // use the raw path as the type.
                if (curPath.contains("extSD") || curPath.contains("extSd") || curPath.contains("external") || curPath.contains("removable"))
                    si.setType("External SD");
                else
                    si.setType(curPath);

                try
                {
                	StatFs statFs = new StatFs(curPath);
                	long availableBytes = statFs.getAvailableBytes();
                	long totalBytes= statFs.getTotalBytes();

                	si.setSizeBytes(totalBytes);
                	// Used space is total minus the bytes available to apps. For example, 64 GB
                	// total with 20 GB available records 44 GB used.
                	si.setUsedBytes(totalBytes - availableBytes);
                	si.setTimeStamp(new Date());
                	lsi.add(si);
                }
                catch (Exception ex)
                {
                    Log.e(logTag, ex.getMessage());
                }
            }
        }
        else  //get the stuff that was deprecated in API18
        {
            for (String curPath : paths)
            {
                StorageInfo si = new StorageInfo();

                if(curPath.contains("extSD") || curPath.contains("extSd") || curPath.contains("external") || curPath.contains("removable"))
                    si.setType("External SD");
                else
                    si.setType("Internal storage at: " + curPath);

                try
                {
                    StatFs statFs = new StatFs(curPath);
                    @SuppressWarnings("deprecation")
					long blockSize = statFs.getBlockSize();
                    @SuppressWarnings("deprecation")
					long availableBytes = (long) statFs.getAvailableBlocks() * blockSize;
                    @SuppressWarnings("deprecation")
					long totalBytes = (long) statFs.getBlockCount() * blockSize;

                    si.setSizeBytes(totalBytes);
                    si.setUsedBytes(totalBytes - availableBytes);
                    si.setTimeStamp(new Date());
                    lsi.add(si);
                }
                catch (Exception ex)
                {
                    Log.e(logTag, ex.getMessage());
                }
            }
        }

        return lsi;
    }
}
