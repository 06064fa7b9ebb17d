/*
 * Lists the device's hardware as Hardware entries. First come Wi-Fi, GPS, Bluetooth, NFC and
 * telephony, each added when the package manager reports the feature. Then comes one entry per
 * sensor from the sensor service, and then one per camera labelled front or back. collect fetches
 * the sensor service before anything else, and getSensors relies on that field, so calling
 * getSensors on its own before collect leaves it no manager to use.
 */
package com.fenvilix.healthchecker.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.fenvilix.healthchecker.dtos.Hardware;
import com.fenvilix.healthchecker.dtos.HardwareType;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class HardwareCollector {    //todo NFC is availability is just a boolean update this to check features and support
    /**
     * Set only by collect and null until then.
     */
    private SensorManager sensorManager;
    private Context context;

    public HardwareCollector(Context context){
        this.context = context;
    }

    public List<Sensor> getSensors(){

       return sensorManager.getSensorList(Sensor.TYPE_ALL);
    }

    public boolean hasWifi(){

            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    public boolean hasBluetooth(){

            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public boolean hasGps(){

            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    public boolean hasNfc(){

            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public boolean hasTelephony(){

            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * On API 9 and up this asks the camera API for the count. On older releases it counts the
     * back-camera and front-camera features, so the result is 0, 1 or 2.
     */
    @SuppressLint("InlinedApi")
    public int getCameraCount(){

        int count = 0;
        PackageManager packageManager = context.getPackageManager();
        if (Build.VERSION.SDK_INT > 8) {

            count = Camera.getNumberOfCameras();

        } else {
            boolean front = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                count = 1;
            }

            if (front) {

                count = count + 1;
            }
        }

        return count;
    }

    /**
     * The list order is fixed: feature entries, then sensors in the order the service returns
     * them, then cameras by index.
     */
    public List<Hardware> collect(){
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Hardware> hardwareList = new ArrayList<>();

        if(hasWifi()){
            Hardware hardware = new Hardware();
            hardware.setType("Wifi");
            hardware.setHardwareType(HardwareType.Wifi);

            hardwareList.add(hardware);
        }

        if(hasGps()){
            Hardware hardware = new Hardware();
            hardware.setType("GPS");
            hardware.setHardwareType(HardwareType.GPS);

            hardwareList.add(hardware);
        }

        if(hasBluetooth()){
            Hardware hardware = new Hardware();
            hardware.setType("Bluetooth");
            hardware.setHardwareType(HardwareType.Bluetooth);

            hardwareList.add(hardware);
        }

        if(hasNfc()){
            Hardware hardware = new Hardware();
            hardware.setType("NFC");
            // NFC is filed under the Sensor type, while telephony below goes under Radio.
            hardware.setHardwareType(HardwareType.Sensor);

            hardwareList.add(hardware);
        }

        if(hasTelephony()){
            Hardware hardware = new Hardware();
            hardware.setType("Telephony");
            hardware.setHardwareType(HardwareType.Radio);

            hardwareList.add(hardware);
        }

        List<Sensor> deviceSensors = getSensors();
        for(Sensor sensor: deviceSensors){
            Hardware hardware = new Hardware();

            hardware.setType(sensor.getName());
            hardware.setHardwareType(HardwareType.Sensor);
            // Only sensor entries get a manufacturer.
            hardware.setManufacturer(sensor.getVendor());

            hardwareList.add(hardware);
        }

        int cameraCount = getCameraCount();
        for(int i = 0; i < cameraCount; i++){
            Hardware hardware = new Hardware();
            // On API 9 and up each camera's facing is read. On older releases index 0 is the back
            // camera when that feature exists, and every other index is front. With only a front
            // camera the count is 1, so index 0 becomes Front Camera.
            if (Build.VERSION.SDK_INT > 8) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    hardware.setType("Front Camera");
                } else {
                    hardware.setType("Back Camera");
                }
            } else if (i == 0 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                hardware.setType("Back Camera");
            } else {
                hardware.setType("Front Camera");
            }
            // Every camera entry is typed as Sensor.
            hardware.setHardwareType(HardwareType.Sensor);

            hardwareList.add(hardware);
        }

        return hardwareList;
    }
}
