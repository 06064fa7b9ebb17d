package com.fenvilix.features.core.database.model;

import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * A row of DEVICE_TABLE. The server's device record is kept as a JSON string in data.
 */
public class Device implements Serializable {
    public long id;
    public String tagCode;
    public String name;
    public String data;
    public Date lastSeen;
    public boolean myDevice;

    // Rebuilt from data after the device has been serialized into a play.
    transient DeviceDTO _data;

    public DeviceDTO getData() {
        if (_data == null) {
            _data = GsonProvider.getGson().fromJson(data, DeviceDTO.class);
        }
        return _data;
    }

    public void setData(DeviceDTO value) {
        _data = value;
        data = GsonProvider.getGson().toJson(_data);
    }
}
