/*
 * isMobileOn is true only while mobile data is actually connected, but isWifiOn is true whenever
 * the Wi-Fi radio is enabled, even with no network joined; each returns false when its system
 * service is unavailable.
 */
package com.lanretro.starmobile.beryllium.common.core.platform.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The radios' state, asked when the connectivity service refuses to tell the active network.
 */
public final class NetworkStatus {

    private NetworkStatus() {
    }

    public static boolean isMobileOn(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.getDataState() == TelephonyManager.DATA_CONNECTED;
    }

    public static boolean isWifiOn(Context context) {
        // The WifiManager is taken from the application context, not from the context passed in.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }
}
