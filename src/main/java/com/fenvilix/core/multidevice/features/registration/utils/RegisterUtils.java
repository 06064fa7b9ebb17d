/*
 * Builds and persists the record describing this device. createDto gathers values from
 * registration settings, device and OS details, the default locale and the timezone into a
 * DeviceDTO with a nested ModelDTO. createDto never sets a tag code. storeDto and updateStoredDto
 * read the tag code from the DTO they are given. storeDto inserts a new local row marked as this
 * device and then saves its tag code to hub settings. updateStoredDto rewrites an existing row
 * without touching hub settings.
 */
package com.fenvilix.core.multidevice.features.registration.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;

import java.util.Calendar;
import java.util.Locale;

public class RegisterUtils {
  public static DeviceDTO createDto(Context context, String nickName) {
    RegSettings settings = new RegSettings(context);
    DeviceDTO device = new DeviceDTO();
    device.setProductCode(settings.getDeviceType());
    device.setCustomer(settings.getBrandId());
    device.setOsVersion(DeviceUtils.getOs());
    device.setAppVersion(settings.getAppVersionName());
    // The birth date and last seen time come from two separate Calendar calls, so they can differ
    // by a few milliseconds.
    device.setBirthDate(Calendar.getInstance().getTime());
    device.setLastSeen(Calendar.getInstance().getTime());
    device.setPhoneNumber(settings.getDevicePhoneNo());
    ModelDTO model = new ModelDTO();
    model.setManufacturer(DeviceUtils.getDeviceManufacturer());
    model.setModelNumber(DeviceUtils.getDeviceModel());
    model.setStorage(StorageUtils.getStorage());

    String carrier = DeviceUtils.getNetworkOperator(context);

    model.setCarrier(carrier);
    device.setModel(model);
    device.setMarketingConsent(settings.getMarketingConsent());
    device.setMessageProtocolVersion(settings.getMessageProtocolVersion());
    device.setLocationAgreed(settings.getLocationAgreed());
    // Country and language come from the device's default locale at build time, not from any
    // stored setting.
    device.setCountry(Locale.getDefault().getCountry());
    device.setLanguage(Locale.getDefault().getLanguage());
    device.setTimezone(DeviceUtils.getDeviceTimeZone(context).getID());
    device.setIMEI(DeviceUtils.getDeviceId(context));
    // A null or empty nickname falls back to manufacturer and model. For example, "Maker" and "M1"
    // give "Maker M1". An empty model number gives "Maker " trimmed to "Maker".
    if (!TextUtils.isEmpty(nickName)) {
      device.setName(nickName);
    } else {
      device.setName((model.getManufacturer() + " " + model.getModelNumber()).trim());
    }
    return device;
  }

  /**
   * Each call inserts a new row. The tag code reaches hub settings only after the insert call
   * returns.
   */
  public static void storeDto(Context context, DeviceDTO dto) {
    Device device = new Device();
    device.tagCode = dto.getTagCode();
    device.myDevice = true;
    device.setData(dto);
    device.lastSeen = dto.getLastSeen();
    device.name = dto.getName();
    new DeviceDao(context).insert(device);
    Hub.getSettings(context).setTagCode(device.tagCode);
  }

  /**
   * Same field mapping as storeDto, so keep the two in step. It updates the row stored under the
   * DTO's tag code, leaves hub settings alone and returns false when there is none.
   */
  public static boolean updateStoredDto(Context context, DeviceDTO dto) {
    DeviceDao dao = new DeviceDao(context);
    Device stored = dao.getDevice(dto.getTagCode());
    if (stored == null) {
      return false;
    }
    Device device = new Device();
    // Only the row id is carried over from the stored row. Every other field is rebuilt from the
    // DTO, so any stored field not set below is replaced by a fresh Device's value.
    device.id = stored.id;
    device.tagCode = dto.getTagCode();
    device.myDevice = true;
    device.setData(dto);
    device.lastSeen = dto.getLastSeen();
    device.name = dto.getName();
    // Returns whatever the DAO reports for the update.
    return dao.update(device);
  }
}
