/*
 * Message carrying a destination device string and a password as DestinationDevice and Pass
 * elements inside the shared envelope. getLocalDeviceString builds the identifier that Banner also
 * sends as its Source.
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

import android.content.Context;
import android.os.Build;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;

import java.io.IOException;

public class DeviceAndPasswordDto extends DtoBase {
    String device;
    String password;

    public DeviceAndPasswordDto() {
    }

    public DeviceAndPasswordDto(String data) {
        super(data);
    }

    @Override
    public void deserialize(String data) {
        this.device = getString("DestinationDevice", data);
        // A missing element yields an empty string, not null.
        this.password = getString("Pass", data);
    }

    @Override
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append("<DestinationDevice>").append(this.device).append("</DestinationDevice>");
        sb.append("<Pass>").append(this.password).append("</Pass>");
        return wrap(sb.toString());
    }

    public static String getLocalDeviceString() {
        Context ctx = (Context) Ioc.getInstance().get(TransferContext.class);
        // Gives 'Android_<device type resource>_<manufacturer>_<model>', with manufacturer and
        // model as reported by Build.
        return "Android_" + ctx.getString(R.string.device_type) + "_" + Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public String getDevice() throws IOException {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
