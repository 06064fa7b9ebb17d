/*
 * Message pairing an old and a new device string. oldDevice travels as Source and newDevice as
 * DestinationDevice, the same element names that Banner and DeviceAndPasswordDto use for device
 * strings.
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

public class DevicePair extends DtoBase {
    String oldDevice;
    String newDevice;

    public DevicePair() {
    }

    public DevicePair(String data) {
        super(data);
    }

    @Override
    public void deserialize(String data) {
        this.oldDevice = getString("Source", data);
        // Either field becomes an empty string when its element is absent.
        this.newDevice = getString("DestinationDevice", data);
    }

    @Override
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Source>").append(this.oldDevice).append("</Source>")
                .append("<DestinationDevice>").append(this.newDevice).append("</DestinationDevice>");
        return wrap(sb.toString());
    }

    public String getOldDevice() {
        return oldDevice;
    }

    public void setOldDevice(String oldDevice) {
        this.oldDevice = oldDevice;
    }

    public String getNewDevice() {
        return newDevice;
    }

    public void setNewDevice(String newDevice) {
        this.newDevice = newDevice;
    }
}
