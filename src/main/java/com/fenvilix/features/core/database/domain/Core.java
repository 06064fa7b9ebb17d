package com.fenvilix.features.core.database.domain;

import android.content.Context;

import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.features.core.database.model.Login;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;

import java.util.Set;

/**
 * Writes what the server returns about a user into the local device and login store.
 */
public class Core {

    /**
     * Stores each device by tag code: a known tag code updates its row, a new one is inserted.
     */
    public void addDevices(Context context, Set<DeviceDTO> devices) {
        if (devices == null) return;
        DeviceDao dao = new DeviceDao(context);
        for (DeviceDTO dto : devices) {
            Device device = dao.getDevice(dto.getTagCode());
            if (device == null) device = new Device();
            device.tagCode = dto.getTagCode();
            device.name = dto.getName();
            device.lastSeen = dto.getLastSeen();
            device.setData(dto);
            if (device.id > 0) dao.update(device);
            else dao.insert(device);
        }
    }

    /**
     * Makes this email the one signed-in login, with the key, secret and expiry just issued.
     */
    public void saveLogin(Context context, String email, UserAccessDTO userAccess) {
        LoginDao dao = new LoginDao(context);
        dao.clearSignedIn();
        Login login = dao.getLogin(email);
        if (login == null) login = new Login();
        login.email = email;
        login.key = userAccess.getAccessTokenDTO().getKey();
        login.secret = userAccess.getAccessTokenDTO().getSecret();
        login.expiry = userAccess.getAccessTokenDTO().getExpiry();
        login.signedIn = true;
        if (login.id > 0) dao.update(login);
        else dao.insert(login);
    }
}
