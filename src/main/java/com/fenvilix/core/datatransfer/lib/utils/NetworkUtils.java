package com.fenvilix.core.datatransfer.lib.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fenvilix.core.datatransfer.lib.dialogs.ExceptionDialog;
import com.fenvilix.core.datatransfer.lib.exceptions.IsPublicAddressException;
import com.fenvilix.core.datatransfer.lib.exceptions.NoWifiException;
import com.fenvilix.framework.permissions.PermissionHelper;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The Wi-Fi state and the local address that the phone-to-phone transfer pairs on.
 */
public class NetworkUtils {

    private Context context;

    public NetworkUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * True when Wi-Fi is connected. Otherwise the "turn on Wi-Fi" error is shown and false is
     * returned.
     */
    public static boolean wifiCheck(Context context) {
        try {
            new NetworkUtils(context).wifiEnabled();
            return true;
        } catch (NoWifiException e) {
            ExceptionDialog.exceptionActivity(context, e);
            return false;
        }
    }

    public void wifiEnabled() throws NoWifiException {
        if (!PermissionHelper.isWifiAvailable(context)) throw new NoWifiException();
    }

    /**
     * The SSID without its quotes, or null when it can't be read.
     */
    public String getSsid() {
        WifiInfo info = getWifiInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The Wi-Fi IPv4 address, else the first private IPv4 address of a network interface. A
     * public address can't be used for the pairing and throws IsPublicAddressException.
     */
    public String getLocalIpAddress() throws IOException {
        InetAddress address = null;
        WifiInfo info = getWifiInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip != 0) {
            // WifiInfo holds the address in little-endian order
            address = InetAddress.getByAddress(new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } else {
            address = findInterfaceAddress();
        }
        if (address == null) throw new NoWifiException();
        if (!address.isSiteLocalAddress() && !address.isLoopbackAddress()) throw new IsPublicAddressException();
        return address.getHostAddress();
    }

    private InetAddress findInterfaceAddress() throws SocketException {
        InetAddress found = null;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                if (!(address instanceof Inet4Address) || address.isLoopbackAddress()) continue;
                if (address.isSiteLocalAddress()) return address;
                if (found == null) found = address;
            }
        }
        return found;
    }

    private WifiInfo getWifiInfo() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }
}
