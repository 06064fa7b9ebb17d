/*
 * Handshake message describing a device: its transfer version and minimum version, image and
 * colour picks, device string and tag code, plus an optional trade-in price, currency and friendly
 * name. create fills it from local resources and settings before sending, and deserialize reads
 * the peer's copy. validateVersion then checks that each side meets the other's minimum. serialize
 * and deserialize share element names, some of which differ from the field names, such as Colour,
 * Price, CurrencyCode and SourceFriendlyName.
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.exceptions.VersionException;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.utils.KeyGen;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;

public class Banner extends DtoBase {

    String version;
    String minVersion;
    String source;
    int image;
    int color;
    String sourceTagCode;
    String oldDeviceName;
    /**
     * Set only by create; it is not serialized, so a Banner read from data keeps false.
     */
    Boolean sourceDevice = false;
    String sourcePrice;
    String sourceCurrencyCode;
    public Banner() {
    }

    public Banner(String data) {
        super(data);
    }

    public Banner create(){
        // This method and the version helpers look up the context through Ioc, so a
        // TransferContext must be registered before they run.
        Context ctx = (Context) Ioc.getInstance().get(TransferContext.class);

        setVersion(Banner.getLocalVersion());
        setMinVersion(Banner.getLocalMinVersion());
        setSource(DeviceAndPasswordDto.getLocalDeviceString());
        // Random values reduced modulo 3 for the image and modulo 6 for the colour, sent to the
        // peer as plain numbers.
        setImage(KeyGen.generalRandomNumber(1) % 3);
        setColor(KeyGen.generalRandomNumber(1) % 6);
        setSourceTagCode(new SettingsAdapter(ctx).getTagCode());

        OutcomeDao daoOutcome = new OutcomeDao(ctx);

        Outcome ie = daoOutcome.getItem(ConfigFeature.TradeIn.toString() + "_ESTIMATE");

        // Price and currency are filled only when a trade-in estimate outcome exists, is not FAIL,
        // and has both values; otherwise they stay null and serialize omits them.
        if (!(ie == null || ie.state == Outcome.State.FAIL)) {
            if (ie.getValue("CURRENCY_CODE") != null
                    && ie.getValue("PRICE") != null) {

                this.setSourcePrice(ie.getValue("PRICE").toString());
                this.setSourceCurrencyCode(ie.getValue("CURRENCY_CODE").toString());
            }
        }

        // Listed brands are fully upper-cased and others get only their first letter capitalized,
        // so 'lg' gives 'LG <model>' and 'samsung' gives 'Samsung <model>'.
        this.setOldDeviceName(
                (Build.MANUFACTURER.toUpperCase().equals("HTC") || Build.MANUFACTURER.toUpperCase().equals("LG") ||
                        Build.MANUFACTURER.toUpperCase().equals("ZTE") || Build.MANUFACTURER.toUpperCase().equals("ASUS") ||
                        Build.MANUFACTURER.toUpperCase().equals("OPPO")) ?
                        Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL :
                        Build.MANUFACTURER.substring(0, 1).toUpperCase() + Build.MANUFACTURER.substring(1) + " " + Build.MODEL
        );
        this.setSourceDevice(true);

        return this;
    }

    @Override
    public void deserialize(String data) {
        this.image = getInt("Image", data);
        this.version = getString("Version", data);
        this.minVersion = getString("MinVersion", data);
        this.color = getInt("Colour", data);
        this.source = getString("Source", data);
        this.sourceTagCode = getString("SourceTagCode", data);
        this.sourcePrice = getString("Price", data);

        // A decimal price is floored to a whole number, so '199.99' becomes '199'; prices without
        // a dot are kept as written.
        if(!TextUtils.isEmpty(this.sourcePrice)  && this.sourcePrice.contains("."))
            this.sourcePrice = String.valueOf((int)Math.floor(Double.valueOf(Double.parseDouble(this.sourcePrice))));

        this.sourceCurrencyCode = getString("CurrencyCode", data);
        this.oldDeviceName = getString("SourceFriendlyName", data);
    }

    @Override
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Image>").append(this.image).append("</Image>")
                .append("<Version>").append(this.version).append("</Version>")
                .append("<MinVersion>").append(this.minVersion).append("</MinVersion>")
                .append("<Colour>").append(this.color).append("</Colour>")
                .append("<Source>").append(this.source).append("</Source>")
                .append("<SourceTagCode>").append(this.sourceTagCode).append("</SourceTagCode>");

        // Optional elements are omitted when empty; on reading, a missing element comes back as an
        // empty string.
        if(!TextUtils.isEmpty(this.sourceCurrencyCode)) {
            sb.append("<CurrencyCode>").append(this.sourceCurrencyCode).append("</CurrencyCode>");
        }

        if(!TextUtils.isEmpty(this.sourcePrice)) {
            sb.append("<Price>").append(this.sourcePrice).append("</Price>");
        }

        if(!TextUtils.isEmpty(this.oldDeviceName)) {
            sb.append("<SourceFriendlyName>").append(oldDeviceName).append("</SourceFriendlyName>");
        }

        return wrap(sb.toString());
    }

    public String getOldDeviceName() {
        return oldDeviceName;
    }

    public void setOldDeviceName(String oldDeviceName) {
        this.oldDeviceName = oldDeviceName;
    }

    public Boolean isSourceDevice() {
        return sourceDevice;
    }

    public void setSourceDevice(Boolean sourceDevice) {
        this.sourceDevice = sourceDevice;
    }

    public String getSourcePrice() {
        return sourcePrice;
    }

    public void setSourcePrice(String mSourcePrice) {
        this.sourcePrice = mSourcePrice;
    }

    public String getSourceCurrencyCode() {
        return sourceCurrencyCode;
    }

    public void setSourceCurrencyCode(String sourceCurrencyCode) {
        this.sourceCurrencyCode = sourceCurrencyCode;
    }

    public static String getLocalVersion() {
        Context ctx = (Context) Ioc.getInstance().get(TransferContext.class);
        // Local version and minimum come from string resources, so changing what this device
        // accepts means changing those resources.
        return ctx.getString(R.string.ctx__dt_version);
    }

    public static String getLocalMinVersion() {
        Context ctx = (Context) Ioc.getInstance().get(TransferContext.class);
        return ctx.getString(R.string.ctx__dt_min_version);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getSourceTagCode() {
        return sourceTagCode;
    }

    public void setSourceTagCode(String sourceTagCode) {
        this.sourceTagCode = sourceTagCode;
    }

    /**
     * Checks the peer's version and minimum held in this object against the local resource values.
     */
    public void validateVersion() throws VersionException {
        String remotemin = this.getMinVersion();
        String remotever = this.getVersion();
        validateVersion(Banner.getLocalVersion(), remotemin, remotever, Banner.getLocalMinVersion());
    }

    /**
     * Both conditions must hold: the local version may not be below the peer's minimum, and the
     * peer's version may not be below the local minimum. cleanZeros runs first and throws if any
     * of the four values is null or empty.
     */
    public void validateVersion(String localver, String remotemin, String remotever, String localmin) throws VersionException {
        Context ctx = (Context) Ioc.getInstance().get(TransferContext.class);

        String cleanLocalVersion = this.cleanZeros(localver);
        String cleanRemoteMin = this.cleanZeros(remotemin);
        String cleanRemoteVersion = this.cleanZeros(remotever);
        String cleanLocalMin = this.cleanZeros(localmin);

        // Dot-separated components are compared numerically, so "1.10" sorts after "1.9".
        if (compareVersions(cleanLocalVersion, cleanRemoteMin) < 0) {
            throw new VersionException(ctx.getString(R.string.ctx__local_version_too_small));
        }

        if (compareVersions(cleanRemoteVersion, cleanLocalMin) < 0)
            throw new VersionException(ctx.getString(R.string.ctx__remote_version_too_small));
    }

    /**
     * Returns a negative, zero or positive result. A component that is not a number falls back to
     * string order, and if all shared components match, the version with more components is
     * larger, so '1.2' is below '1.2.1'.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int c;
            try {
                c = Long.compare(Long.parseLong(pa[i]), Long.parseLong(pb[i]));
            } catch (NumberFormatException e) {
                c = pa[i].compareTo(pb[i]);
            }
            if (c != 0)
                return c;
        }
        return Integer.compare(pa.length, pb.length);
    }

    /**
     * Strips trailing '.0' components repeatedly, so '2.0.0' becomes '2' and compares equal to
     * '2.0', while '2.10' is unchanged.
     */
    public String cleanZeros(String version) throws VersionException {
        Context ctx = (Context) Ioc.getInstance().get(TransferContext.class);

        if (TextUtils.isEmpty(version))
            throw new VersionException(ctx.getString(R.string.ctx__version_cannot_be_read));
        while (version.endsWith(".0"))
            version = version.substring(0, version.length() - 2);
        return version;
    }

}
