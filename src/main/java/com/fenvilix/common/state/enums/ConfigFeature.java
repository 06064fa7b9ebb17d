/*
 * Lists the feature keys a configuration can name and checks case-insensitively whether a string
 * matches one: exists("wifioffload") is true, while a null or unknown string gives false.
 */
package com.fenvilix.common.state.enums;

public enum ConfigFeature {
    Antitheft,
    Parental,
    Malware,
    DataBackup,
    DataTransfer,
    Fraud,
    TradeIn,
    MessageCenter,
    Diagnostics,
    DeviceHealth,
    TechChecker,
    WifiOffload,
    MyAccount,
    Core,
    ;

    static ConfigFeature[] values = ConfigFeature.values();

    public static boolean exists(String test)
    {
        boolean exists = false;
        for(ConfigFeature featureExists : values) {
            if(featureExists.toString().equalsIgnoreCase(test)) {
                exists = true;
                break;
            }
        }
        return exists;
    }
}
