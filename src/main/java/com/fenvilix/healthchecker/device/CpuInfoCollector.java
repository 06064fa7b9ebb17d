/*
 * Gathers CPU details into a new CpuInfo: the number of cpuN directories under the kernel's sysfs
 * CPU folder, the primary ABI string, and the maximum frequency of cpu0 in kHz. collect creates
 * the result object first, and then the three read methods fill it in. Because the public read
 * methods write into that shared field, calling them before collect fails on a null field.
 */
package com.fenvilix.healthchecker.device;

import android.os.Build;
import android.util.Log;

import com.fenvilix.healthchecker.dtos.CpuInfo;
import com.fenvilix.healthchecker.dtos.SpeedUnits;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

public class CpuInfoCollector {
    private CpuInfo info;

    public CpuInfoCollector() {
    }

    public CpuInfo collect(){
        info = new CpuInfo();
        readCoreCount();
        readCpuType();
        try {
            readCpuSpeed();
        } catch (IOException e) {
            info.setCpuSpeed(0L);
            e.printStackTrace();
        }

        return info;
    }

    public void readCoreCount(){
        int cores = countCores();
        info.setNumOfCores(cores);
    }

    public void readCpuType(){

        String cpuType = Build.CPU_ABI;
        info.setCpuType(cpuType);
    }

    public void readCpuSpeed() throws IOException {
        RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq","r");
        String line = reader.readLine();

        long speed = 0;
        if( line != null ){
            speed = Long.parseLong(line); //Note: The speed is measured in kHz
        }
        reader.close();

        info.setCpuSpeed(speed);
        info.setSpeedUnit(SpeedUnits.KHz);

    }


    private int countCores() {
        int cores = 1;

        try{
            class CpuCoreFilter implements FileFilter {
                @Override public boolean accept(File file) {
                    // Matches cpu0, cpu7 and so on, but not sibling entries such as cpufreq or
                    // cpuidle.
                    if( Pattern.matches("cpu[0-9]+", file.getName() )){
                        return true;
                    }
                    return false;
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuCoreFilter());
            // Fewer than two matches, or a null listing, throws here; the empty catch then leaves
            // the count at its default of 1.
            Log.i("CPU_FILTER", files[0].getAbsolutePath());
            Log.i("CPU_FILTER" + 1, files[1].getAbsolutePath());
            cores = files.length;

        }
        catch (Exception e) {}

        return cores;

    }
}
