/*
 * Registers this device with the backend and stores the credentials it returns. The constructor
 * builds a DeviceDTO describing the device, app, locale and user consents. doInBackground posts it
 * through CreateDeviceService. A non-null reply supplies the tag code and marketing name, saved in
 * settings, and the device key and secret, saved through KeysAdapter. onPostExecute then calls
 * succeed on the handler from execute's first argument, or fail after a null reply or a
 * RetrofitError.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.util.Calendar;
import java.util.Locale;

import retrofit.RetrofitError;

public class TagCodeTask extends AsyncTask<ITaskHandler, Void, Boolean> {
    ITaskHandler handler;
    Context context;
    SettingsAdapter settings;
    DeviceDTO device;

    /**
     * The description is a snapshot taken at construction, so locale, consents and times read here
     * are what gets sent, even if execute runs much later.
     */
    public TagCodeTask (Context context) {
        this.context = context;
        settings = new SettingsAdapter(context);

        device = new DeviceDTO();
        device.setProductCode(settings.getDeviceType());
        device.setCustomer(settings.getBrandId());
        device.setIMEI(DeviceUtils.getDeviceId(context));
        device.setCountry(Locale.getDefault().getCountry());
        device.setLanguage(Locale.getDefault().getLanguage());
        device.setTimezone(DeviceUtils.getDeviceTimeZone(context).getID());
        device.setName(DeviceUtils.getDeviceName());
        device.setOsVersion(DeviceUtils.getOs());
        device.setAppVersion(settings.getAppVersionName());
        // Birth date and last seen both receive the construction time.
        device.setBirthDate(Calendar.getInstance().getTime());
        device.setLastSeen(Calendar.getInstance().getTime());
        device.setMessageProtocolVersion(settings.getMessageProtocolVersion());
        device.setMarketingConsent(settings.getMarketingConsent());
        device.setLocationAgreed(settings.getLocationAgreed());


        ModelDTO model = new ModelDTO();

        model.setManufacturer(DeviceUtils.getDeviceManufacturer());
        model.setModelNumber(DeviceUtils.getDeviceModel());
        model.setStorage(StorageUtils.getStorage());
        model.setCarrier(DeviceUtils.getNetworkOperator(context));

        device.setModel(model);
    }

    @Override
    protected Boolean doInBackground(ITaskHandler... params) {

        handler = params[0];

        // Set to true only after the tag code, marketing name, key and secret have all been
        // stored.
        Boolean result = false;

        try {
            CreateDeviceService service = new CreateDeviceService(context);
            DeviceAccessDTO daDto = service.post(device);

            // A null reply is treated as failure, and nothing is written to settings or keys.
            if (daDto == null) {
                return false;
            } else {

                String sTag = daDto.getTagCode();
                String sMarketingName = daDto.getMarketingName();

                settings.setTagCode(sTag);
                settings.setMarketingName(sMarketingName);

                KeysAdapter keyAdapter = new KeysAdapter(context);
                keyAdapter.setDeviceKey(daDto.getAccessTokenDTO().getKey());
                keyAdapter.setDeviceSecret(daDto.getAccessTokenDTO().getSecret());

                result = true;
            }

        } catch (RetrofitError re) {
            // The error is only logged; result stays false, so the handler receives fail.
            Log.e("TagcodeTask", re.toString());
        }

        return result;
    }

    /**
     * The handler must have been passed to execute; it is read here without a null check.
     */
    @Override
    public void onPostExecute (Boolean result) {
        if (result)
            handler.succeed();
        else
            handler.fail();
    }
}
